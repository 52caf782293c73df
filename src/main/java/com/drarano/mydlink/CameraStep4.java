/*
 * Builds a setup wizard page that links the target camera to an online portal account, either by
 * signing in to an existing account or by creating a new one. The constructor builds three panels
 * and shows the select panel. The select panel shows the sign-in form or the sign-up form below
 * its radio buttons, depending on which button is picked. Next first validates the chosen form
 * locally. It then posts form-encoded data to the portal and carries the Set-Cookie header from
 * sign-in or sign-up into the add-device request; on success it sets a flag on the camera through
 * the DCP utility and moves on. Each check method returns true when it found a problem and wrote a
 * message into an error label, so true means stay on this page.
 */
package com.drarano.mydlink;

import com.drarano.dcp.DCPMessage;
import com.drarano.dcp.DCPUtility;
import com.drarano.mydlink.ui.WizardPage;
import com.drarano.utility.Base64EncoderDecoder;
import com.drarano.utility.Log;
import com.drarano.utility.Tool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Acts as its own listener for Back, Next and both radio buttons; actionPerformed tells them apart
 * by event source.
 */
public class CameraStep4 extends WizardPage implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The panel currently in the page's centre; switchWorkArea removes it from the container
	 * before adding another, so the old panel is not left behind.
	 */
	private JPanel p_workarea = null;

	/**
	 * Holds the intro text and radio buttons at NORTH and, in its CENTER, whichever of p_binding
	 * or p_sign_up matches the selected radio button.
	 */
	private JPanel p_select = null;

	private JRadioButton rb_yes = null;

	private JRadioButton rb_no = null;

	private JPanel p_binding = null;

	private JPanel p_sign_up = null;

	private JTextField t_bind_account = null;

	private JPasswordField pt_bind_pwd = null;

	/**
	 * Single error line for the sign-in form, shared by the local checks and by replies from the
	 * portal.
	 */
	private JLabel l_bind_error = null;

	/**
	 * General sign-up error line for portal and network replies; field errors go to the per-field
	 * labels below.
	 */
	private JLabel l_signup_error = null;

	private JTextField t_signup_account = null;

	private JPasswordField pt_signup_pwd = null;

	private JPasswordField pt_signup_confirm_pwd = null;

	private JTextField t_signup_fname = null;

	private JTextField t_signup_lname = null;

	private JCheckBox c_signup_eula = null;

	private JLabel l_signup_acc_error = null;

	private JLabel l_signup_pwd_error = null;

	private JLabel l_signup_confirm_pwd_error = null;

	private JLabel l_signup_fname_error = null;

	private JLabel l_signup_lname_error = null;

	private JLabel l_signup_eula_error = null;

	private JButton b_back = null;

	private JButton b_next = null;

	/**
	 * All three panels must exist before p_select is installed below and before any radio button
	 * event asks updateHiddenPanel to swap forms.
	 */
	public CameraStep4() {

		initBindingPanel();
		initSignUpPanel();
		initSelectPanel();

		JLabel l_title = new JLabel("Let's add your camera to your mydlink account");
		l_title.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		Font f = new Font("sansserif", Font.BOLD, 24);
		l_title.setFont(f);
		l_title.setForeground(new Color(0, 173, 239));

		setLayout(new BorderLayout());
		add(l_title, BorderLayout.NORTH);

		// p_workarea must name the panel actually added here, because switchWorkArea removes
		// whatever it names.
		p_workarea = p_select;

		add(p_workarea, BorderLayout.CENTER);

		b_back = new JButton("Back");
		b_back.addActionListener(this);
		b_next = new JButton("Next");
		b_next.addActionListener(this);

		JPanel p_left = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p_left.setBackground(this.getBackground());
		p_left.add(b_back);

		JPanel p_right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p_right.setBackground(this.getBackground());
		p_right.add(b_next);

		JPanel p_bottom = new JPanel(new BorderLayout());
		p_bottom.setBackground(this.getBackground());
		p_bottom.add(p_left, BorderLayout.WEST);
		p_bottom.add(p_right, BorderLayout.EAST);

		add(p_bottom, BorderLayout.SOUTH);
	}

	private void initSelectPanel() {
		p_select = new JPanel(new BorderLayout());
		p_select.setBackground(this.getBackground());

		JTextArea t_message = new JTextArea();
		t_message
				.append("Adding your camera to your camera-portal.example account will allow you to access your camera through the internet.");
		// A fixed preferred size gives the wrapped text a 780 by 24 box in the grid instead of a
		// size computed from its content.
		t_message.setPreferredSize(new Dimension(780, 24));
		t_message.setEditable(false);
		t_message.setWrapStyleWord(true);
		t_message.setLineWrap(true);

		JLabel l_question = new JLabel("Do you have a mydlink account?");
		Font f = new Font("sansserif", Font.BOLD, 12);
		l_question.setFont(f);

		rb_yes = new JRadioButton("Yes, I already have a mydlink account.");
		rb_yes.addActionListener(this);
		rb_no = new JRadioButton("No, I need to sign up for a new account.");
		rb_no.addActionListener(this);

		// The group makes the two choices exclusive; neither starts selected, so Next does nothing
		// until one is picked.
		ButtonGroup group = new ButtonGroup();
		group.add(rb_yes);
		group.add(rb_no);

		JPanel p_container = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		p_container.setLayout(gbl);
		p_container.setBackground(this.getBackground());

		// Every row sits in column 0 with horizontal fill, so the rows stack and stretch to the
		// widest one.
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.insets = new Insets(5, 10, 2, 10);
		gbl.setConstraints(t_message, c1);
		p_container.add(t_message);

		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.insets = new Insets(2, 10, 2, 10);
		gbl.setConstraints(l_question, c2);
		p_container.add(l_question);

		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 2;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.insets = new Insets(0, 10, 0, 10);
		gbl.setConstraints(rb_yes, c3);
		p_container.add(rb_yes);

		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 0;
		c4.gridy = 3;
		c4.fill = GridBagConstraints.HORIZONTAL;
		c4.insets = new Insets(0, 10, 0, 10);
		gbl.setConstraints(rb_no, c4);
		p_container.add(rb_no);

		p_select.add(p_container, BorderLayout.NORTH);
	}

	/**
	 * Builds the sign-in form: a message row, e-mail and password rows with labels in column 0 and
	 * fields in column 1, and an error row. The light-blue container goes into a left-aligned
	 * FlowLayout and then at NORTH of a bordered panel, so it keeps its preferred size instead of
	 * stretching to fill the page.
	 */
	private void initBindingPanel() {
		p_binding = new JPanel(new BorderLayout());
		p_binding.setBackground(new Color(242, 250, 253));

		Font f_label = new Font("sansserif", Font.BOLD, 12);
		Font f_comment = new Font("sansserif", Font.BOLD, 10);

		JPanel p_container = new JPanel();
		p_container.setBackground(new Color(242, 250, 253));
		GridBagLayout gbl = new GridBagLayout();
		p_container.setLayout(gbl);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// Spanning three columns lets the message run across both the label and field columns.
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 10, 2, 5);
		JLabel l_message = new JLabel(
				"Please enter your mydlink signin e-mail address and password:");
		gbl.setConstraints(l_message, c);
		p_container.add(l_message);

		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 1;
		c1.weightx = 0.0;
		c1.insets = new Insets(2, 10, 2, 5);
		JLabel l_admin_id = new JLabel("E-mail:");
		l_admin_id.setFont(f_label);
		l_admin_id.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_admin_id, c1);
		p_container.add(l_admin_id);

		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 1;
		c2.gridy = 1;
		c2.insets = new Insets(2, 5, 2, 10);
		t_bind_account = new JTextField("");
		t_bind_account.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(t_bind_account, c2);
		p_container.add(t_bind_account);

		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 2;
		c3.weightx = 0.0;
		c3.insets = new Insets(2, 10, 2, 5);
		JLabel l_new_password = new JLabel("Password:");
		l_new_password.setFont(f_label);
		l_new_password.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_new_password, c3);
		p_container.add(l_new_password);

		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 1;
		c4.gridy = 2;
		c4.insets = new Insets(2, 5, 2, 10);
		pt_bind_pwd = new JPasswordField();
		pt_bind_pwd.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(pt_bind_pwd, c4);
		p_container.add(pt_bind_pwd);

		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 0;
		c5.gridy = 3;
		c5.gridwidth = 3;
		c5.fill = GridBagConstraints.HORIZONTAL;
		c5.insets = new Insets(5, 10, 5, 10);
		// Starts empty, so the row shows no text until actionPerformed or checkBindSigninMydlink
		// sets a message.
		l_bind_error = new JLabel("");
		l_bind_error.setFont(f_comment);
		l_bind_error.setForeground(Color.red);
		gbl.setConstraints(l_bind_error, c5);
		p_container.add(l_bind_error);

		JPanel tmp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tmp1.setBackground(new Color(242, 250, 253));
		tmp1.add(p_container);

		JPanel tmp2 = new JPanel(new BorderLayout());
		tmp2.setBackground(this.getBackground());
		tmp2.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		tmp2.add(tmp1, BorderLayout.NORTH);

		p_binding.add(tmp2, BorderLayout.CENTER);
	}

	/**
	 * Builds the sign-up form, with rows in grid order: e-mail, its error, password, its error,
	 * the length hint, retype, its error, first name, its error, last name, its error, the terms
	 * checkbox (row 12), the terms error (row 13) and the general error (row 14). Each field error
	 * label sits in column 1 under its field and spans two columns.
	 */
	private void initSignUpPanel() {
		p_sign_up = new JPanel(new BorderLayout());
		p_sign_up.setBackground(new Color(242, 250, 253));

		l_signup_error = new JLabel("");

		Font f_label = new Font("sansserif", Font.BOLD, 12);
		Font f_comment = new Font("sansserif", Font.BOLD, 10);

		JPanel p_container = new JPanel();
		p_container.setBackground(new Color(242, 250, 253));
		GridBagLayout gbl = new GridBagLayout();
		p_container.setLayout(gbl);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 10, 2, 5);
		JLabel l_message = new JLabel(
				"Please enter the following information to sign up for a mydlink account:");
		gbl.setConstraints(l_message, c);
		p_container.add(l_message);

		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 1;
		c1.weightx = 0.0;
		c1.insets = new Insets(2, 10, 2, 5);
		JLabel l_admin_id = new JLabel("E-mail:");
		l_admin_id.setFont(f_label);
		l_admin_id.setPreferredSize(new Dimension(160, 20));
		gbl.setConstraints(l_admin_id, c1);
		p_container.add(l_admin_id);

		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 1;
		c2.gridy = 1;
		c2.insets = new Insets(2, 5, 2, 10);
		t_signup_account = new JTextField("");
		t_signup_account.setPreferredSize(new Dimension(200, 20));
		gbl.setConstraints(t_signup_account, c2);
		p_container.add(t_signup_account);

		GridBagConstraints ce1 = new GridBagConstraints();
		ce1.gridx = 1;
		ce1.gridy = 2;
		ce1.gridwidth = 2;
		ce1.fill = GridBagConstraints.HORIZONTAL;
		ce1.insets = new Insets(2, 10, 2, 10);
		l_signup_acc_error = new JLabel("");
		l_signup_acc_error.setFont(f_comment);
		l_signup_acc_error.setForeground(Color.red);
		gbl.setConstraints(l_signup_acc_error, ce1);
		p_container.add(l_signup_acc_error);

		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 3;
		c3.weightx = 0.0;
		c3.insets = new Insets(2, 10, 2, 5);
		JLabel l_new_password = new JLabel("Password:");
		l_new_password.setFont(f_label);
		l_new_password.setPreferredSize(new Dimension(160, 20));
		gbl.setConstraints(l_new_password, c3);
		p_container.add(l_new_password);

		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 1;
		c4.gridy = 3;
		c4.insets = new Insets(2, 5, 2, 10);
		pt_signup_pwd = new JPasswordField();
		pt_signup_pwd.setPreferredSize(new Dimension(200, 20));
		gbl.setConstraints(pt_signup_pwd, c4);
		p_container.add(pt_signup_pwd);

		GridBagConstraints ce2 = new GridBagConstraints();
		ce2.gridx = 1;
		ce2.gridy = 4;
		ce2.gridwidth = 2;
		ce2.fill = GridBagConstraints.HORIZONTAL;
		ce2.insets = new Insets(2, 10, 2, 10);
		l_signup_pwd_error = new JLabel("");
		l_signup_pwd_error.setFont(f_comment);
		l_signup_pwd_error.setForeground(Color.red);
		gbl.setConstraints(l_signup_pwd_error, ce2);
		p_container.add(l_signup_pwd_error);

		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 1;
		c5.gridy = 5;
		c5.gridwidth = 2;
		c5.fill = GridBagConstraints.HORIZONTAL;
		c5.insets = new Insets(2, 10, 2, 10);
		// The hint states the six-character minimum that checkSignupPassword enforces.
		JLabel l_pwd_message = new JLabel(
				"At least 6 characters, and is case-sensitive.");
		l_pwd_message.setFont(f_comment);
		l_pwd_message.setForeground(Color.gray);
		gbl.setConstraints(l_pwd_message, c5);
		p_container.add(l_pwd_message);

		GridBagConstraints c6 = new GridBagConstraints();
		c6.gridx = 0;
		c6.gridy = 6;
		c6.weightx = 0.0;
		c6.insets = new Insets(2, 10, 2, 5);
		JLabel l_confirm_password = new JLabel("Retype Password:");
		l_confirm_password.setFont(f_label);
		l_confirm_password.setPreferredSize(new Dimension(160, 20));
		gbl.setConstraints(l_confirm_password, c6);
		p_container.add(l_confirm_password);

		GridBagConstraints c7 = new GridBagConstraints();
		c7.gridx = 1;
		c7.gridy = 6;
		c7.insets = new Insets(2, 5, 2, 10);
		pt_signup_confirm_pwd = new JPasswordField();
		pt_signup_confirm_pwd.setPreferredSize(new Dimension(200, 20));
		gbl.setConstraints(pt_signup_confirm_pwd, c7);
		p_container.add(pt_signup_confirm_pwd);

		GridBagConstraints ce3 = new GridBagConstraints();
		ce3.gridx = 1;
		ce3.gridy = 7;
		ce3.gridwidth = 2;
		ce3.fill = GridBagConstraints.HORIZONTAL;
		ce3.insets = new Insets(2, 10, 2, 10);
		l_signup_confirm_pwd_error = new JLabel("");
		l_signup_confirm_pwd_error.setFont(f_comment);
		l_signup_confirm_pwd_error.setForeground(Color.red);
		gbl.setConstraints(l_signup_confirm_pwd_error, ce3);
		p_container.add(l_signup_confirm_pwd_error);

		GridBagConstraints c8 = new GridBagConstraints();
		c8.gridx = 0;
		c8.gridy = 8;
		c8.weightx = 0.0;
		c8.insets = new Insets(2, 10, 2, 5);
		JLabel l_fname = new JLabel("First Name:");
		l_fname.setFont(f_label);
		l_fname.setPreferredSize(new Dimension(160, 20));
		gbl.setConstraints(l_fname, c8);
		p_container.add(l_fname);

		GridBagConstraints c9 = new GridBagConstraints();
		c9.gridx = 1;
		c9.gridy = 8;
		c9.insets = new Insets(2, 5, 2, 10);
		t_signup_fname = new JTextField();
		t_signup_fname.setPreferredSize(new Dimension(200, 20));
		gbl.setConstraints(t_signup_fname, c9);
		p_container.add(t_signup_fname);

		GridBagConstraints ce4 = new GridBagConstraints();
		ce4.gridx = 1;
		ce4.gridy = 9;
		ce4.gridwidth = 2;
		ce4.fill = GridBagConstraints.HORIZONTAL;
		ce4.insets = new Insets(2, 10, 2, 10);
		l_signup_fname_error = new JLabel("");
		l_signup_fname_error.setFont(f_comment);
		l_signup_fname_error.setForeground(Color.red);
		gbl.setConstraints(l_signup_fname_error, ce4);
		p_container.add(l_signup_fname_error);

		GridBagConstraints c10 = new GridBagConstraints();
		c10.gridx = 0;
		c10.gridy = 10;
		c10.weightx = 0.0;
		c10.insets = new Insets(2, 10, 2, 5);
		JLabel l_lname = new JLabel("Last Name:");
		l_lname.setFont(f_label);
		l_lname.setPreferredSize(new Dimension(160, 20));
		gbl.setConstraints(l_lname, c10);
		p_container.add(l_lname);

		GridBagConstraints c11 = new GridBagConstraints();
		c11.gridx = 1;
		c11.gridy = 10;
		c11.insets = new Insets(2, 5, 2, 10);
		t_signup_lname = new JTextField();
		t_signup_lname.setPreferredSize(new Dimension(200, 20));
		gbl.setConstraints(t_signup_lname, c11);
		p_container.add(t_signup_lname);

		GridBagConstraints ce5 = new GridBagConstraints();
		ce5.gridx = 1;
		ce5.gridy = 11;
		ce5.gridwidth = 2;
		ce5.fill = GridBagConstraints.HORIZONTAL;
		ce5.insets = new Insets(2, 10, 2, 10);
		l_signup_lname_error = new JLabel("");
		l_signup_lname_error.setFont(f_comment);
		l_signup_lname_error.setForeground(Color.red);
		gbl.setConstraints(l_signup_lname_error, ce5);
		p_container.add(l_signup_lname_error);

		GridBagConstraints c12 = new GridBagConstraints();
		c12.gridx = 0;
		c12.gridy = 12;
		c12.gridwidth = 2;
		c12.fill = GridBagConstraints.HORIZONTAL;
		c12.insets = new Insets(2, 5, 2, 10);
		c_signup_eula = new JCheckBox(
				"I accept the mydlink terms and conditions.(http://www.camera-portal.example/termsOfUse)");
		gbl.setConstraints(c_signup_eula, c12);
		p_container.add(c_signup_eula);

		// This row 14 label is added before the row 13 label, but GridBagLayout places by gridy,
		// not by add order, so the general error still shows below the terms error.
		GridBagConstraints c50 = new GridBagConstraints();
		c50.gridx = 0;
		c50.gridy = 14;
		c50.gridwidth = 3;
		c50.fill = GridBagConstraints.HORIZONTAL;
		c50.insets = new Insets(5, 10, 5, 10);
		l_signup_error = new JLabel("");
		l_signup_error.setFont(f_comment);
		l_signup_error.setForeground(Color.red);
		gbl.setConstraints(l_signup_error, c50);
		p_container.add(l_signup_error);

		GridBagConstraints ce6 = new GridBagConstraints();
		ce6.gridx = 0;
		ce6.gridy = 13;
		ce6.gridwidth = 3;
		ce6.fill = GridBagConstraints.HORIZONTAL;
		ce6.insets = new Insets(2, 10, 2, 10);
		l_signup_eula_error = new JLabel("");
		l_signup_eula_error.setFont(f_comment);
		l_signup_eula_error.setForeground(Color.red);
		gbl.setConstraints(l_signup_eula_error, ce6);
		p_container.add(l_signup_eula_error);

		JPanel tmp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tmp1.setBackground(new Color(242, 250, 253));
		tmp1.add(p_container);

		JPanel tmp2 = new JPanel(new BorderLayout());
		tmp2.setBackground(this.getBackground());
		tmp2.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		tmp2.add(tmp1, BorderLayout.NORTH);

		p_sign_up.add(tmp2, BorderLayout.CENTER);
	}

	/**
	 * Removing before adding keeps a single centre panel. updateUI makes Swing lay out and repaint
	 * the page, so the swap appears at once.
	 */
	private void switchWorkArea(JPanel p) {
		remove(p_workarea);
		p_workarea = p;
		add(p, BorderLayout.CENTER);
		updateUI();
	}

	/**
	 * Removing the other form first leaves only the chosen one in p_select's centre;
	 * Container.remove does nothing for a panel that is not a child. If neither button is
	 * selected, no form is swapped in.
	 */
	private void updateHiddenPanel() {
		if (rb_yes.isSelected()) {
			p_select.remove(p_sign_up);
			p_select.add(p_binding, BorderLayout.CENTER);
		} else if (rb_no.isSelected()) {
			p_select.remove(p_binding);
			p_select.add(p_sign_up, BorderLayout.CENTER);
		}
		updateUI();
	}

	/**
	 * Clears stale error text and puts the select panel back in the centre each time the wizard
	 * enters this page; it always returns true.
	 */
	public boolean enterPage() {
		clearErrorMessage();
		switchWorkArea(p_select);
		return true;
	}

	/**
	 * Always returns true, so leaving the page is never blocked here.
	 */
	public boolean exitPage() {
		return true;
	}

	/**
	 * For Next, errors are cleared and the checks for the chosen mode run in order, stopping at
	 * the first one that returns true; nextPage is reached only when all of them pass. The ||
	 * chains short-circuit, so an empty e-mail never reaches the format check. With neither radio
	 * button selected, Next returns without moving.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == b_next) {
			clearErrorMessage();
			if (rb_yes.isSelected()) {
				// Local sign-in failures share one generic message, unlike the per-field messages
				// of the sign-up form.
				if (checkBindEmptyAccount() || checkBindAccountFormat()
						|| checkBindEmptyPassword()) {
					l_bind_error
							.setText("Please make sure you enter your e-mail address and password correctly.");
					return;
				}
				if (checkBindSigninMydlink()) {
					return;
				}
			} else if (rb_no.isSelected()) {
				// The empty-field check runs first so that only the first missing field gets a
				// message.
				if (checkSignupEmptyField()) {
					return;
				}
				// Short-circuiting means a bad e-mail stops before the password check, so only one
				// error shows.
				if (checkSignupAccountFormat() || checkSignupPassword()) {
					return;
				}
				// Reached only when the form is locally valid; this is where the network calls
				// happen.
				if (checkSignupCreateAccount()) {
					return;
				}
			} else {
				return;
			}
			nextPage();
		}

		else if (e.getSource() == b_back) {
			previousPage();
		} else if (e.getSource() == rb_yes || e.getSource() == rb_no) {
			updateHiddenPanel();
		}
	}

	/**
	 * Empties all eight error labels; it runs on page entry and before each Next, so messages from
	 * an earlier attempt don't linger.
	 */
	private void clearErrorMessage() {
		l_bind_error.setText("");
		l_signup_error.setText("");
		l_signup_acc_error.setText("");
		l_signup_pwd_error.setText("");
		l_signup_confirm_pwd_error.setText("");
		l_signup_fname_error.setText("");
		l_signup_lname_error.setText("");
		l_signup_eula_error.setText("");
	}

	/**
	 * Returns true when the sign-in e-mail field is empty.
	 */
	private boolean checkBindEmptyAccount() {
		if (t_bind_account.getText().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Format is decided by Tool.isEmailFormatValid; it is reached only for non-empty text.
	 */
	private boolean checkBindAccountFormat() {
		String account = t_bind_account.getText();
		if (!Tool.isEmailFormatValid(account)) {
			return true;
		}
		return false;
	}

	private boolean checkBindEmptyPassword() {
		// getPassword returns a char array, and a length of 0 means the field is empty.
		if (pt_bind_pwd.getPassword().length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the fields top to bottom and stops at the first empty one, so with both names blank
	 * only the first-name error shows. Text is not trimmed, so a field holding only spaces counts
	 * as filled.
	 */
	private boolean checkSignupEmptyField() {
		if (t_signup_account.getText().length() == 0) {
			l_signup_acc_error
					.setText("Please enter your mydlink signin e-mail address.");
			return true;
		}
		if (pt_signup_pwd.getPassword().length == 0) {
			l_signup_pwd_error.setText("Please enter your password.");
			return true;
		}
		if (pt_signup_confirm_pwd.getPassword().length == 0) {
			l_signup_confirm_pwd_error.setText("Please retype your password.");
			return true;
		}
		if (t_signup_fname.getText().length() == 0) {
			l_signup_fname_error.setText("Please enter your first name.");
			return true;
		}
		if (t_signup_lname.getText().length() == 0) {
			l_signup_lname_error.setText("Please enter your last name.");
			return true;
		}
		if (!c_signup_eula.isSelected()) {
			l_signup_eula_error
					.setText("You must accept the terms and conditions to continue.");
			return true;
		}
		return false;
	}

	private boolean checkSignupAccountFormat() {
		String account = t_signup_account.getText();

		if (!Tool.isEmailFormatValid(account)) {
			l_signup_acc_error.setText("Invalid email address.");
			return true;
		}
		return false;
	}

	/**
	 * The order of checks is mismatch, then length, then characters. Example: "abc12" typed in
	 * both fields passes the match test, fails the length test (5 < 6) and shows "Invalid
	 * Password".
	 */
	private boolean checkSignupPassword() {
		String new_pwd = new String(pt_signup_pwd.getPassword());
		String confirm_pwd = new String(pt_signup_confirm_pwd.getPassword());

		if (!new_pwd.equals(confirm_pwd)) {
			l_signup_confirm_pwd_error.setText("Passwords don't match");
			return true;
		}

		if (new_pwd.length() < 6) {
			l_signup_pwd_error.setText("Invalid Password");
			return true;
		}

		// Only printable ASCII without spaces or double quotes is allowed
		for (int i = 0; i < pt_signup_pwd.getPassword().length; i++) {
			char c = pt_signup_pwd.getPassword()[i];
			// The range '!' to '~' (33 to 126) excludes space, control characters and anything
			// outside ASCII, and the double quote is rejected on its own; "pass word1" fails at
			// the space.
			if (c < '!' || c > '~' || c == '\"') {
				l_signup_pwd_error.setText("The password has invalid character(s).");
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts the credentials to site + "/account/?signin", where site is the value under key W of
	 * the target device info, and keeps the Set-Cookie header. Only a last response line starting
	 * with "success:" counts as signed in. It then calls addDeviceToMydlinkPortal with that cookie
	 * and maps the outcome to a message. It returns false only for SUCCESS when
	 * setRegisterFlagUntilTrue also returns true.
	 */
	private boolean checkBindSigninMydlink() {

		Log.log("checkBindSigninMydlink()", "Use old account");
		// Each pair is URL-encoded by generateParam, and generateData joins the pairs with '&'
		// into the request body.
		Vector<String> params = new Vector<String>();
		params.add(generateParam("client", "wizard"));
		params.add(generateParam("wizard_version", SetupWizard.version));
		params.add(generateParam("lang", "english"));
		params.add(generateParam("email", t_bind_account.getText()));
		params.add(generateParam("password", new String(pt_bind_pwd
				.getPassword())));

		Base64EncoderDecoder enc = new Base64EncoderDecoder();

		String mydlink_no = SetupWizard.getDCPUtility()
				.getTargetDeviceInfo().get("U");
		mydlink_no = mydlink_no.substring(0, mydlink_no.indexOf("."));

		String device_pwd = SetupWizard.getDCPUtility().getTargetDeviceInfo()
				.get("P");
		device_pwd = enc.decode(device_pwd);

		String site = SetupWizard.getDCPUtility()
				.getTargetDeviceInfo().get("W");
		try {
			// Signin mydlink portal to get cookie value of login info
			URL sign_url = new URL(site + "/account/?signin");
			URLConnection conn = sign_url.openConnection();

			// setDoOutput(true) lets the body be written; for an HTTP URL this sends the request
			// as a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write(generateData(params));
			// The body is flushed before getInputStream, which sends the request and waits for the
			// reply.
			wr.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			StringBuffer cookie = new StringBuffer("");

			// getHeaderField returns a single value even when several Set-Cookie headers arrive,
			// and that value is what the add-device request sends back.
			if (conn.getHeaderField("Set-Cookie") != null) {
				cookie.setLength(0);
				cookie.append(conn.getHeaderField("Set-Cookie"));
			} else {
				cookie = new StringBuffer("");
			}

			String line;
			String data = "";
			// Only the last line of the body is kept, so the success test and the messages look at
			// that line alone; an empty body leaves data as "".
			while ((line = rd.readLine()) != null) {
				data = line;
			}

			wr.close();
			rd.close();

			Log.log(site + "/account/?signin response", data);
			if (!data.startsWith("success:")) {
				Log.log(site + "/account/?signin fail", data);

				// Any failing reply that contains "fail" gets a fixed message; otherwise the raw
				// reply text is shown to the user.
				if (data.indexOf("fail") > -1) {
					l_bind_error.setText("Invalid e-mail and password combination.");
				} else {
					l_bind_error.setText(data);
				}
				return true;
			}

			// The sign-in cookie carries the session into the add-device request.
			addDeviceResultResponse result = addDeviceToMydlinkPortal(cookie);

			switch (result.getType()) {
			case SUCCESS:
				Log.log("SUCCESS", "Bind device to old account success.");
				if (!setRegisterFlagUntilTrue()) {
					l_bind_error.setText("Lost connection with your device.");
					return true;
				}
				break;
			case NORESPONSE:
				Log.log("checkBindSigninMydlink()", "NORESPONSE");
				l_bind_error.setText("Add device error.");
				return true;
			case DEVICEBINDED:
				Log.log("addDeviceToMydlinkPortal()", "DEVICEBINDED");
				// Shows the text after the first ']'; with no ']', indexOf gives -1 and the whole
				// reply is shown. For example, "[x]Limit reached" becomes "Limit reached".
				l_bind_error.setText(result.getData().substring(
						result.getData().indexOf("]") + 1));
				return true;
			case MAX99:
				Log.log("addDeviceToMydlinkPortal()", "MAX99");
				l_bind_error.setText(result.getData().substring(
						result.getData().indexOf("]") + 1));
				return true;
			case LOSEDEVICE:
				Log.log("checkBindSigninMydlink()", "NORESPONSE");
				l_bind_error.setText("Lost connection with your device.");
				return true;
			default:
				Log.log("addDeviceToMydlinkPortal()", result.getData());
				l_bind_error.setText(result.getData().substring(
						result.getData().indexOf("]") + 1));

				return true;
			}
		} catch (MalformedURLException e) {
			l_bind_error.setText("Unable connect to mydlink portal.");
			e.printStackTrace();

			return true;
		} catch (IOException e) {
			l_bind_error
					.setText("Please make sure your computer connect to network before continue!");
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * Creates the account first and, on failure, shows whatever addAccountToMydlinkPortal wrote
	 * into response: the portal's reply or a network message. After that it runs the same
	 * add-device and flag flow as sign-in, reporting into l_signup_error.
	 */
	private boolean checkSignupCreateAccount() {
		Log.log("checkSignupCreateAccount()", "Create new account");

		// Both buffers belong to this method and are filled by addAccountToMydlinkPortal, which
		// lets it hand back two strings along with its boolean.
		StringBuffer cookie = new StringBuffer();
		StringBuffer response = new StringBuffer();

		if (!addAccountToMydlinkPortal(cookie, response)) {
			l_signup_error.setText(response.toString());
			return true;
		}
		addDeviceResultResponse result = addDeviceToMydlinkPortal(cookie);

		switch (result.getType()) {
		case SUCCESS:
			Log.log("SUCCESS", "Bind device to new account success.");
			if (!setRegisterFlagUntilTrue()) {
				l_signup_error.setText("Lost connection with your device.");
				return true;
			}
			break;
		case NORESPONSE:
			Log.log("SignUP", "NORESPONSE");
			l_signup_error.setText("Add device error.");
			return true;
		case DEVICEBINDED:
			Log.log("addDeviceToMydlinkPortal()", "DEVICEBINDED");
			l_signup_error.setText(result.getData().substring(
					result.getData().indexOf("]") + 1));
			return true;
		case MAX99:
			Log.log("addDeviceToMydlinkPortal()", "MAX99");
			l_signup_error.setText(result.getData().substring(
					result.getData().indexOf("]") + 1));
			return true;
		case LOSEDEVICE:
			Log.log("checkBindSigninMydlink()", "NORESPONSE");
			l_signup_error.setText("Lost connection with your device.");
			return true;
		default:
			Log.log("addDeviceToMydlinkPortal()", result.getData());
			l_signup_error.setText(result.getData().substring(
					result.getData().indexOf("]") + 1));
			return true;
		}
		return false;
	}

	private String generateParam(String key, String value) {
		String result = "";

		if (key != null && value != null) {
			try {
				result = URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Joins the pairs with '&' in vector order; ["a=1", "b=2", "c=3"] gives "a=1&b=2&c=3", and an
	 * empty vector gives "".
	 */
	private String generateData(Vector<String> params) {
		String result = "";

		if (params.size() > 0) {
			result = params.elementAt(0);
			for (int i = 1; i < params.size(); i++) {
				result += "&" + params.elementAt(i);
			}
		} else {
			return result;
		}

		return result;
	}

	/**
	 * Sends "2;M=...;D=...;G=1", built from the target device's M and D values, up to ten times,
	 * and reads back the message from getClass2Message. It succeeds the first time that reply has
	 * G equal to "1". With no target device the loop never runs and the method returns false.
	 */
	private boolean setRegisterFlagUntilTrue() {
		DCPMessage target = SetupWizard.getDCPUtility().getTargetDevice();
		DCPUtility dcp = SetupWizard.getDCPUtility();
		// Ten tries at most: a camera that never takes G=1 is taken as lost.
		for (int tries = 0; target != null && tries < 10; tries++) {
			String cmd = "2;M=" + target.get("M") + ";D=" + target.get("D")
					+ ";G=1";
			dcp.executeCommand(cmd, 5);

			DCPMessage result = SetupWizard.getDCPUtility().getClass2Message();

			// The raw result text must contain "G=" before get("G") is asked, so the comparison
			// only runs on replies that carry that key.
			if (result != null && dcp.getResult().indexOf("G=") > -1) {
				if (result.get("G").equals("1")) {
					Log.log("setRegisterFlagUntilTrue()", "set G=1 success.");
					return true;
				} else {
					Log.log("setRegisterFlagUntilTrue()", "set G=1 fail.");
				}
			}
		}
		return false;
	}

	/**
	 * Posts the sign-up form to site + "/signin/". It copies the Set-Cookie header into the
	 * caller's cookie buffer and appends the whole reply body to response. It returns true only
	 * when the body starts with "success:". On an IOException, which includes a malformed URL, it
	 * appends a network message and returns false.
	 */
	private boolean addAccountToMydlinkPortal(StringBuffer cookie,
			StringBuffer response) {
		try {
			Vector<String> params = new Vector<String>();
			params.add(generateParam("client", "wizard"));
			params.add(generateParam("wizard_version", SetupWizard.version));
			params.add(generateParam("lang", "english"));
			params.add(generateParam("action", "sign-up"));
			params.add(generateParam("accept", "accept"));
			params.add(generateParam("email", t_signup_account.getText()));
			params
					.add(generateParam("password", new String(pt_signup_pwd
							.getPassword())));
			params.add(generateParam("password_verify", new String(
					pt_signup_confirm_pwd.getPassword())));
			params.add(generateParam("name_first", t_signup_fname.getText()));
			params.add(generateParam("name_last", t_signup_lname.getText()));

			String site = SetupWizard.getDCPUtility()
					.getTargetDeviceInfo().get("W");

			// Create new account and get cookie value of login info
			URL sign_url = new URL(site + "/signin/");
			URLConnection conn = sign_url.openConnection();

			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write(generateData(params));
			wr.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));

			// setLength(0) and append edit the caller's buffer in place; this is how the cookie
			// reaches checkSignupCreateAccount.
			if (conn.getHeaderField("Set-Cookie") != null) {
				cookie.setLength(0);
				cookie.append(conn.getHeaderField("Set-Cookie"));
			} else {
				cookie = new StringBuffer("");
			}
			Log.log("cookie", cookie.length() > 0 ? "received" : "none");

			String line;
			StringBuffer data = new StringBuffer();
			// All lines are joined without separators, so the success test sees the start of the
			// first line and the error label gets the whole body.
			while ((line = rd.readLine()) != null) {
				data.append(line);
			}
			response.append(data);

			wr.close();
			rd.close();

			Log.log(site + "/signin/ response", data.toString());
			if (!data.toString().startsWith("success:")) {
				return false;
			}

		} catch (IOException e) {
			response
					.append("Please make sure your computer connect to network before continue!");
			return false;
		}

		return true;
	}

	/**
	 * Outcomes that addDeviceToMydlinkPortal assigns; the callers' switch default handles any
	 * value they don't list.
	 */
	private enum addDeviceResult {
		SUCCESS, NORESPONSE, DEVICEBINDED, MAX99, LOSEDEVICE, MAGIC
	};

	/**
	 * Pairs the portal's reply text with an outcome. The one-argument constructor leaves type null
	 * until setType is called, and addDeviceToMydlinkPortal calls it right after constructing. As
	 * an inner class, each instance belongs to a CameraStep4.
	 */
	public class addDeviceResultResponse {
		private String data;
		private addDeviceResult type;

		public addDeviceResultResponse(String data, addDeviceResult type) {
			setData(data);
			setType(type);
		}

		public addDeviceResultResponse(String data) {
			setData(data);
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getData() {
			return this.data;
		}

		public void setType(addDeviceResult type) {
			this.type = type;
		}

		public addDeviceResult getType() {
			return this.type;
		}
	}

	/**
	 * If a target device exists, the device info is first refreshed by sending "2;M=...;D=..."
	 * through retryExecuteCommand and storing the reply; a null reply returns LOSEDEVICE. The
	 * method then takes the value under U up to its first dot, Base64-decodes P and reads Y and W.
	 * It posts these to W + "/account/?add" with the cookie header and classifies the last line of
	 * the reply.
	 */
	private addDeviceResultResponse addDeviceToMydlinkPortal(StringBuffer cookie) {
		Log.log("addDeviceResultResponse cookie", cookie.length() > 0 ? "present" : "none");
		addDeviceResultResponse response = null;
		DCPUtility dcp = SetupWizard.getDCPUtility();
		DCPMessage target = dcp.getTargetDevice();
		if (target != null) {
			Log
					.log("addDeviceToMydlinkPortal()",
							"Get device information before adding device to portal.");
			String cmd = "2;M=" + target.get("M") + ";D=" + target.get("D");
			DCPMessage device_pwd = dcp.retryExecuteCommand(cmd, 5, 10);

			if (device_pwd == null) {
				response = new addDeviceResultResponse(
						"Lost connection with your device.");
				response.setType(addDeviceResult.LOSEDEVICE);
				return response;
			}
			// The reads below use this refreshed info, so they must come after it.
			SetupWizard.getDCPUtility().setTargetDeviceInfo(device_pwd);
		}

		Base64EncoderDecoder enc = new Base64EncoderDecoder();
		String mydlink_no = dcp.getTargetDeviceInfo().get("U");
		mydlink_no = mydlink_no.substring(0, mydlink_no.indexOf("."));

		String device_pwd = dcp.getTargetDeviceInfo().get("P");
		device_pwd = enc.decode(device_pwd);

		String dfp = dcp.getTargetDeviceInfo().get("Y");

		String site = dcp.getTargetDeviceInfo().get("W");

		// Bind camera to mydlink account
		Vector<String> params = new Vector<String>();
		params.add(generateParam("client", "wizard"));
		params.add(generateParam("wizard_version", SetupWizard.version));
		params.add(generateParam("lang", "english"));
		params.add(generateParam("dlife_no", mydlink_no));
		params.add(generateParam("device_password", device_pwd));
		// dfp is sent only when the device reported a non-empty value under Y.
		if (!dfp.equals(""))
			params.add(generateParam("dfp", dfp));

		try {
			URL bind_url = new URL(site + "/account/?add");

			URLConnection conn = bind_url.openConnection();
			// The Cookie header must be set before getOutputStream opens the connection;
			// setRequestProperty throws IllegalStateException once connected.
			conn.setRequestProperty("Cookie", cookie.toString());
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write(generateData(params));
			wr.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			String line;
			String data = "";
			while ((line = rd.readLine()) != null) {
				data = line;
			}

			wr.close();
			rd.close();

			Log.log(site + "/account/?add response", data);

			response = new addDeviceResultResponse(data);

			// A reply of eight digits, a colon, then letters, digits or hyphens is SUCCESS;
			// "12345678:ab-12" matches. Because this test runs first, a success line containing
			// "99" is never taken as MAX99. Otherwise any "99" gives MAX99, the "already
			// registered" text gives DEVICEBINDED, and anything else gives NORESPONSE.
			if (data.matches("[0-9]{8}:[A-Za-z0-9-]+")) {
				response.setType(addDeviceResult.SUCCESS);
				return response;
			} else if (data.indexOf("99") > -1) {
				response.setType(addDeviceResult.MAX99);
				return response;
			} else if (data
					.indexOf("This device is already registered with another mydlink account") > -1) {
				response.setType(addDeviceResult.DEVICEBINDED);
				return response;
			} else {
				response.setType(addDeviceResult.NORESPONSE);
				return response;
			}

		} catch (IOException e) {
			// response is still null here, because it is created only after the reads and closes,
			// so a network failure becomes NORESPONSE with a connection message.
			e.printStackTrace();
			if (response == null) {
				response = new addDeviceResultResponse(
						"Please make sure your computer connect to network before continue!");
				response.setType(addDeviceResult.NORESPONSE);
			}
		}
		return response;
	}

}
