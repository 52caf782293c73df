/*
 * A setup-wizard page that reads the selected camera's stored password and then asks the user
 * either to set a first password or to confirm the existing one, with an option to change it.
 * enterPage shows a loading panel, queries the target device through the DCP utility, and swaps
 * the centre area with switchWorkArea to the set, confirm or failure panel. p_workarea records
 * which panel is showing, and actionPerformed uses it to decide which checks the Next button runs.
 * The set path and the change path run the same checks in the same order, then call savePassword
 * and resetDeviceHTTP before nextPage. device_pwd holds the latest device reply and is shared by
 * enterPage, checkConfirmPassword, savePassword and exitPage.
 */
package com.drarano.mydlink;

import com.drarano.dcp.DCPMessage;
import com.drarano.mydlink.ui.WizardPage;
import com.drarano.utility.Base64EncoderDecoder;
import com.drarano.utility.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The page is the listener for its own Back and Next buttons and for the change-password check
 * box, so every user action goes through actionPerformed.
 */
public class CameraStep3 extends WizardPage implements ActionListener{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Whichever panel is currently in BorderLayout.CENTER. It must only be replaced through
	 * switchWorkArea, which removes the old panel first, and actionPerformed compares it by
	 * identity with the panels below.
	 */
	private JPanel				p_workarea 				= null;
	/**
	 * The loading, set and confirm panels are built once in the constructor, and only one of them
	 * is attached at a time.
	 */
	private JPanel				p_load_password			= null;
	private JPanel				p_set_password			= null;
	private JPanel				p_confirm_password		= null;
	private JLabel				l_title					= null;	
	// Set Password
	private JPasswordField		pt_set_new_pwd 			= null;
	private JPasswordField		pt_set_confirm_pwd		= null;
	private JLabel				l_set_error				= null;
	// Confirm Password
	private JPanel				p_confirm_container		= null;
	private JPasswordField		pt_confirm_pwd			= null;
	private JCheckBox			c_change_pwd			= null;
	private JPanel				p_confirm_hidden		= null;
	private JPasswordField		pt_confirm_new_pwd		= null;
	private JPasswordField		pt_confirm_confirm_pwd	= null;
	/**
	 * Shown under the current-password field; l_confirm_error2 sits in the hidden panel under the
	 * new-password fields.
	 */
	private JLabel				l_confirm_error1		= null;
	private JLabel				l_confirm_error2		= null;
	// Control Buttons
	private JButton				b_back					= null;
	private JButton				b_next					= null;
	
	// Shown when the device's password can't be read (device not accessible)
	private JPanel             p_checkPasswordFail        = null;
	
	/**
	 * Latest reply from the device, whose P value is Base64 text. It stays null until a query
	 * returns something, and checkConfirmPassword treats null as the cue to query again.
	 */
	private DCPMessage				device_pwd				= null;
	
	/**
	 * Every panel and error label is created before anything is shown, so later switches only swap
	 * references. switchWorkArea enables and disables b_next, so it must not be called before the
	 * buttons below exist.
	 */
	public CameraStep3() {
		l_title = new JLabel("");
		l_title.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		Font f = new Font("sansserif", Font.BOLD, 24);
		l_title.setFont(f);
		l_title.setForeground(new Color (0, 173, 239));
		
		initLoadPasswordPanel();
		initSetPasswordPanel();
		initHiddenPanel();
		initConfirmPasswordPanel();
		initCheckPasswordFailPanel();
		
		setLayout(new BorderLayout());
		add(l_title, BorderLayout.NORTH);
		// The loading panel is the first centre area, matching what enterPage shows first.
		p_workarea = p_load_password;
		add(p_workarea, BorderLayout.CENTER);
		
		b_back = new JButton("Back");
		b_back.addActionListener(this);
		b_next = new JButton("Next");
		b_next.addActionListener(this);
		JPanel p_left = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The bottom bar and its two halves copy the page background so they blend with it.
		p_left.setBackground(getBackground());
		p_left.add(b_back);
		JPanel p_right = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p_right.setBackground(getBackground());
		p_right.add(b_next);
		JPanel p_bottom = new JPanel(new BorderLayout());
		p_bottom.setBackground(getBackground());
		p_bottom.add(p_left, BorderLayout.WEST);
		p_bottom.add(p_right, BorderLayout.EAST);
		add(p_bottom, BorderLayout.SOUTH);
	}
	
	private void initLoadPasswordPanel() {
		p_load_password = new JPanel(new BorderLayout());
		p_load_password.setBackground(getBackground());
		Image progress = ImageLoader.getInstance().load(this, "/images/progress1.gif");
		JLabel l_progress = new JLabel(new ImageIcon(progress));
		l_progress.setText("Loading the password ...");
		l_progress.setForeground(new Color(0, 173, 239));
		p_load_password.add(l_progress, BorderLayout.CENTER);
	}
	
	// Panel shown when the device is not accessible
	private void initCheckPasswordFailPanel() {
		p_checkPasswordFail = new JPanel(new BorderLayout());
		p_checkPasswordFail.setBackground(getBackground());
		JLabel l_progress = new JLabel(new ImageIcon());
		l_progress.setText("Please make sure your camera or computer connect to network before continue!");
		l_progress.setForeground(new Color(0, 173, 239));
		p_checkPasswordFail.add(l_progress, BorderLayout.CENTER);
	}
	
	/**
	 * Builds the form for a device with no stored password: a fixed admin field, new and confirm
	 * password fields, a hint and l_set_error, laid out in a two-column GridBagLayout.
	 */
	private void initSetPasswordPanel() {
		p_set_password = new JPanel(new BorderLayout());
		p_set_password.setBackground(getBackground());
		Font f_label = new Font("sansserif", Font.BOLD, 12);
		Font f_comment = new Font("sansserif", Font.BOLD, 10);
		
		JLabel l_message = new JLabel("Please enter a password to secure your camera.");
		l_message.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		p_set_password.add(l_message, BorderLayout.NORTH);
		
		JPanel p_container = new JPanel();
		p_container.setBackground(new Color(242, 250, 253));
		// Setup GridBagLayout
		GridBagLayout gbl = new GridBagLayout();
		p_container.setLayout(gbl);
		// Admin ID label
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.insets = new Insets(5, 10, 5, 5);
		JLabel l_admin_id = new JLabel("Admin ID:");
		l_admin_id.setFont(f_label);
		l_admin_id.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_admin_id, c1);
		p_container.add(l_admin_id);
		// Admin ID text field
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 1;
		c2.gridy = 0;
		c2.insets = new Insets(5, 5, 5, 10);
		// The account name is fixed: the field is disabled and not editable, and its text is never
		// read.
		JTextField t_admin_id = new JTextField("admin");
		t_admin_id.setEnabled(false);
		t_admin_id.setEditable(false);
		t_admin_id.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(t_admin_id, c2);
		p_container.add(t_admin_id);
		// New Password label
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 1;
		c3.insets = new Insets(5, 10, 5, 5);
		JLabel l_new_password = new JLabel("New Password:");
		l_new_password.setFont(f_label);
		l_new_password.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_new_password, c3);
		p_container.add(l_new_password);
		// New Password text field
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 1;
		c4.gridy = 1;
		c4.insets = new Insets(5, 5, 5, 10);
		pt_set_new_pwd = new JPasswordField();
		pt_set_new_pwd.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(pt_set_new_pwd, c4);
		p_container.add(pt_set_new_pwd);
		// notes
		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 0;
		c5.gridy = 2;
		// The hint spans both columns, so its long text is not squeezed into the label column.
		c5.gridwidth = 2;
		c5.fill = GridBagConstraints.HORIZONTAL;
		c5.insets = new Insets(5, 10, 5, 5);
		JLabel l_pwd_message = new JLabel("(Must be at least 6 characters long and must contain at least 2 letters, case-sensitive.)");
		l_pwd_message.setFont(f_comment);
		l_pwd_message.setForeground(Color.gray);
		gbl.setConstraints(l_pwd_message, c5);
		p_container.add(l_pwd_message);
		// Confirm New Password label
		GridBagConstraints c6 = new GridBagConstraints();
		c6.gridx = 0;
		c6.gridy = 3;
		c6.insets = new Insets(5, 10, 5, 5);
		JLabel l_confirm_pwd = new JLabel("Confirm new password:");
		l_confirm_pwd.setFont(f_label);
		l_confirm_pwd.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_confirm_pwd, c6);
		p_container.add(l_confirm_pwd);
		// Confirm New Password text field
		GridBagConstraints c7 = new GridBagConstraints();
		c7.gridx = 1;
		c7.gridy = 3;
		c7.insets = new Insets(5, 5, 5, 10);
		pt_set_confirm_pwd = new JPasswordField();
		pt_set_confirm_pwd.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(pt_set_confirm_pwd, c7);
		p_container.add(pt_set_confirm_pwd);
		// error message
		GridBagConstraints c8 = new GridBagConstraints();
		c8.gridx = 0;
		c8.gridy = 4;
		c8.gridwidth = 2;
		c8.fill = GridBagConstraints.HORIZONTAL;
		c8.insets = new Insets(5, 10, 5, 5);
		l_set_error = new JLabel("");
		l_set_error.setFont(f_comment);
		l_set_error.setForeground(Color.red);
		gbl.setConstraints(l_set_error, c8);
		p_container.add(l_set_error);
		
		// Wrapping the grid in a left-aligned FlowLayout and then in the NORTH of a BorderLayout
		// keeps the form at its preferred size in the top left instead of stretching it over the
		// page.
		JPanel tmp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tmp1.setBackground(new Color(242, 250, 253));
		tmp1.add(p_container);
		
		JPanel tmp2 = new JPanel(new BorderLayout());
		tmp2.setBackground(getBackground());
		tmp2.setBorder(BorderFactory.createEmptyBorder(0, 10, 5,10));
		tmp2.add(tmp1, BorderLayout.NORTH);
		p_set_password.add(tmp2, BorderLayout.CENTER);
	}
	
	/**
	 * Builds the extra new-password fields for changing an existing password. It is not attached
	 * here; updateHiddenPanel attaches it when the check box is ticked.
	 */
	private void initHiddenPanel() {
		p_confirm_hidden = new JPanel();
		p_confirm_hidden.setBackground(new Color(242, 250, 253));
		GridBagLayout gbl = new GridBagLayout();
		p_confirm_hidden.setLayout(gbl);
		Font f_label = new Font("sansserif", Font.BOLD, 12);
		Font f_comment = new Font("sansserif", Font.BOLD, 10);
		// New Password label
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.weightx = 0;
		c1.insets = new Insets(5, 10, 5, 5);
		JLabel l_new_password = new JLabel("New Password:");
		l_new_password.setFont(f_label);
		l_new_password.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_new_password, c1);
		p_confirm_hidden.add(l_new_password);
		// New Password text field
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 1;
		c2.gridy = 0;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.insets = new Insets(5, 5, 5, 10);
		pt_confirm_new_pwd = new JPasswordField();
		pt_confirm_new_pwd.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(pt_confirm_new_pwd, c2);
		p_confirm_hidden.add(pt_confirm_new_pwd);
		
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 1;
		c3.gridwidth = 3;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.insets = new Insets(5, 10, 5, 5);
		JLabel l_pwd_message = new JLabel("(Must be at least 6 characters long and must contain at least 2 letters, case-sensitive.)");
		l_pwd_message.setFont(f_comment);
		l_pwd_message.setForeground(Color.gray);
		gbl.setConstraints(l_pwd_message, c3);
		p_confirm_hidden.add(l_pwd_message);
		
		// Confirm New Password label
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 0;
		c4.gridy = 2;
		c4.weightx = 0;
		c4.insets = new Insets(5, 10, 5, 5);
		JLabel l_confirm_pwd = new JLabel("Confirm new password:");
		l_confirm_pwd.setFont(f_label);
		l_confirm_pwd.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_confirm_pwd, c4);
		p_confirm_hidden.add(l_confirm_pwd);
		// Confirm New Password text field
		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 1;
		c5.gridy = 2;
		c5.fill = GridBagConstraints.HORIZONTAL;
		c5.insets = new Insets(5, 5, 5, 10);
		pt_confirm_confirm_pwd = new JPasswordField();
		pt_confirm_confirm_pwd.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(pt_confirm_confirm_pwd, c5);
		p_confirm_hidden.add(pt_confirm_confirm_pwd);
		
		GridBagConstraints c6 = new GridBagConstraints();
		c6.gridx = 0;
		c6.gridy = 3;
		c6.gridwidth = 2;
		c6.fill = GridBagConstraints.HORIZONTAL;
		c6.insets = new Insets(5, 10, 5, 5);
		// The placeholder text never shows, because enterPage calls clearErrorMessage before the
		// confirm panel appears.
		l_confirm_error2 = new JLabel("Error message here!");
		l_confirm_error2.setFont(f_comment);
		l_confirm_error2.setForeground(Color.red);
		gbl.setConstraints(l_confirm_error2, c6);
		p_confirm_hidden.add(l_confirm_error2);
	}
	
	/**
	 * Builds the form for a device that already has a password: the current-password field,
	 * l_confirm_error1 and the change check box, wrapped in p_confirm_container so the hidden
	 * panel can later be placed below them.
	 */
	private void initConfirmPasswordPanel() {
		p_confirm_password = new JPanel(new BorderLayout());
		p_confirm_password.setBackground(getBackground());
		Font f_label = new Font("sansserif", Font.BOLD, 12);
		Font f_comment = new Font("sansserif", Font.BOLD, 10);
		
		JLabel l_message = new JLabel("Please enter a password to secure your camera.");
		l_message.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		p_confirm_password.add(l_message, BorderLayout.NORTH);
		
		JPanel p_container = new JPanel();
		p_container.setBackground(new Color(242, 250, 253));
		// Setup GridBagLayout
		GridBagLayout gbl = new GridBagLayout();
		p_container.setLayout(gbl);
		// Admin ID label
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.weightx = 0;
		c1.insets = new Insets(5, 10, 5, 5);
		JLabel l_admin_id = new JLabel("Admin ID:");
		l_admin_id.setFont(f_label);
		l_admin_id.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_admin_id, c1);
		p_container.add(l_admin_id);
		// Admin ID text field
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 1;
		c2.gridy = 0;
		c2.insets = new Insets(5, 5, 5, 10);
		JTextField t_admin_id = new JTextField("admin");
		t_admin_id.setEnabled(false);
		t_admin_id.setEditable(false);
		t_admin_id.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(t_admin_id, c2);
		p_container.add(t_admin_id);
		// Password label
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 1;
		c3.weightx = 0;
		c3.insets = new Insets(5, 10, 5, 5);
		JLabel l_new_password = new JLabel("Password:");
		l_new_password.setFont(f_label);
		l_new_password.setPreferredSize(new Dimension(160, 24));
		gbl.setConstraints(l_new_password, c3);
		p_container.add(l_new_password);
		// Password text field
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 1;
		c4.gridy = 1;
		c4.insets = new Insets(5, 5, 5, 10);
		pt_confirm_pwd = new JPasswordField();
		pt_confirm_pwd.setPreferredSize(new Dimension(200, 24));
		gbl.setConstraints(pt_confirm_pwd, c4);
		p_container.add(pt_confirm_pwd);
		// error message
		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 1;
		c5.gridy = 2;
		c5.gridwidth = 2;
		c5.fill = GridBagConstraints.HORIZONTAL;
		c5.insets = new Insets(5, 5, 5, 10);
		l_confirm_error1 = new JLabel("Error1 here");
		l_confirm_error1.setFont(f_comment);
		l_confirm_error1.setForeground(Color.red);
		gbl.setConstraints(l_confirm_error1, c5);
		p_container.add(l_confirm_error1);
		// check box
		GridBagConstraints c6 = new GridBagConstraints();
		c6.gridx = 0;
		c6.gridy = 3;
		c6.gridwidth = 3;
		c6.fill = GridBagConstraints.HORIZONTAL;
		c6.insets = new Insets(5, 10, 5, 5);
		c_change_pwd = new JCheckBox("I want to change the password");
		c_change_pwd.setFont(f_label);
		c_change_pwd.setForeground(new Color(0, 173, 239));
		// Toggling the box reaches actionPerformed, which calls updateHiddenPanel.
		c_change_pwd.addActionListener(this);
		gbl.setConstraints(c_change_pwd, c6);
		p_container.add(c_change_pwd);
		
		JPanel tmp3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tmp3.setBackground(new Color(242, 250, 253));
		tmp3.add(p_container);
		p_confirm_container = new JPanel(new BorderLayout());
		p_confirm_container.add(tmp3, BorderLayout.NORTH);
		
		
		JPanel tmp1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tmp1.setBackground(new Color(242, 250, 253));
		tmp1.add(p_confirm_container);
		
		JPanel tmp2 = new JPanel(new BorderLayout());
		tmp2.setBackground(getBackground());
		tmp2.setBorder(BorderFactory.createEmptyBorder(0, 10, 5,10));
		tmp2.add(tmp1, BorderLayout.NORTH);
		p_confirm_password.add(tmp2, BorderLayout.CENTER);
	}	
	
	/**
	 * Makes p_confirm_hidden's presence match the check box. Swing's add first detaches a
	 * component from its current parent, so toggling the box repeatedly never attaches it twice.
	 */
	private void updateHiddenPanel() {
		if(c_change_pwd.isSelected())
			p_confirm_container.add(p_confirm_hidden, BorderLayout.SOUTH);
		else
			p_confirm_container.remove(p_confirm_hidden);
		
		// updateUI resets the UI delegate, which also revalidates and repaints, so the added or
		// removed panel shows up.
		p_confirm_container.updateUI();
	}
	
	/**
	 * Next is enabled for every panel except the loading and failure panels, so the user can't
	 * advance without a usable device reply. The title only changes for the set and confirm
	 * panels; on the other two it keeps its earlier text, which is empty on the first visit.
	 */
	private void switchWorkArea(JPanel p) {
		b_next.setEnabled(true);
		if(p==p_load_password||p==p_checkPasswordFail)
			b_next.setEnabled(false);
		
		// The old panel must be removed first, or it would stay in the container alongside the new
		// one.
		remove(p_workarea);
		if(p==p_set_password)
			l_title.setText("Set your camera's password");
		else
		if(p==p_confirm_password)
			l_title.setText("Confirm your Camera's password");
		
		p_workarea = p;
		add(p_workarea, BorderLayout.CENTER);
		updateUI();
	}
	
	/**
	 * Called when the wizard enters this page. It returns false, leaving the failure panel
	 * showing, when the utility's last result has no P= field. Otherwise an empty P value selects
	 * the set panel and any other value selects the confirm panel.
	 */
	public boolean enterPage() {
		switchWorkArea(p_load_password);
		DCPMessage target = SetupWizard.getDCPUtility().getTargetDevice();
		if(target != null){
			// The query is built from the target's M and D values: for example M=abc and D=xyz
			// give 2;M=abc;D=xyz.
			String cmd = "2;M="+target.get("M")+";D="+target.get("D");
			device_pwd = SetupWizard.getDCPUtility().retryExecuteCommand(cmd, 5, 10);
		}
		
		// No password in the reply: the device is not accessible
		if(SetupWizard.getDCPUtility().getResult().indexOf("P=")<0){
			switchWorkArea(p_checkPasswordFail);
			return false;
		}
		
		// Reaching this point means the last result contained P=. An empty P selects first-time
		// setup.
		if(device_pwd.get("P").equals("")){
			// Errors are cleared on every entry, so messages from an earlier visit, and the
			// placeholder texts, are never shown.
			clearErrorMessage();
			switchWorkArea(p_set_password);
		}
		else{
			clearErrorMessage();
			switchWorkArea(p_confirm_password);
		}
		return true;
	}
	
	/**
	 * Passes the latest reply back to the utility for the pages that follow. After a save, this is
	 * the reply to the save command.
	 */
	public boolean exitPage() {
		SetupWizard.getDCPUtility().setTargetDeviceInfo(device_pwd);
		return true;
	}

	/**
	 * Next runs the checks for the visible panel in a fixed order, shows the first failure's
	 * message, and calls nextPage only when every check passes. On the confirm panel with the box
	 * cleared, the correct current password is enough.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == b_next) {
			clearErrorMessage();
			// Next is disabled on these panels; this guard also stops an event that arrives
			// anyway.
			if(p_workarea==p_load_password||p_workarea==null||p_workarea==p_checkPasswordFail) return;
			if(p_workarea==p_set_password) {
				// The empty check comes first. With both fields empty the match check would pass,
				// so this check gives the specific message.
				if(checkSetEmptyPassword()) {
					l_set_error.setText("Please enter a password for your camera");
					return;
				}
				if(checkSetConfirmPassword()){
					l_set_error.setText("The passwords don't match. Please try again.");
					return;
				}
				// Characters are checked before length, so a short password with a space reports
				// the character error.
				if(checkSetInvalidCharacter()){
					l_set_error.setText("The password has invalid character(s).");
					return;
				}
				if(checkSetPasswordLength()){
					l_set_error.setText("Password must be at least 6 characters long and must contain at least 2 letters.");
					return;
				}
				if(!savePassword(new String(pt_set_new_pwd.getPassword()))){
					l_set_error.setText("There was a problem saving your settings." +
								"Click  Next to try again.");
					return;
				}
				// Runs only after the device has confirmed the save.
				resetDeviceHTTP();
			}
			else if(p_workarea==p_confirm_password) {
				// checkConfirmPassword returns true both for a wrong password and for an
				// unreachable device. In the second case it has already set its own message and
				// device_pwd is still null, so the incorrect-password text is skipped.
				if(checkConfirmPassword()){
					if(device_pwd != null)
						l_confirm_error1.setText("Incorrect password. Please try again.");
					return;
				}
				// The new password is checked and saved only when the change box is ticked.
				// Otherwise a correct current password goes straight to nextPage.
				if(c_change_pwd.isSelected()){
					if(checkConfirmEmptyPassword()) {
						l_confirm_error2.setText("Please enter a password for your camera.");
						return;
					}
					if(checkConfirmConfirmPassword()) {
						l_confirm_error2.setText("The passwords don't match. Please try again.");
						return;
					}
					if(checkConfirmInvalidCharacter()) {
						l_confirm_error2.setText("The password has invalid character(s).");
						return;
					}
					if(checkConfirmPasswordLength()) {
						l_confirm_error2.setText("Password must be at least 6 characters long and must contain at least 2 letters.");
						return;
					}
					if(!savePassword(new String(pt_confirm_new_pwd.getPassword()))) {
						l_confirm_error2.setText("There was a problem saving your settings." +
									"Click  Next to try again.");
						return;
					}
					resetDeviceHTTP();
				}
				
			}
			// Reached only when every check for the visible panel has passed.
			nextPage();
		}
		else if(e.getSource() == b_back) {
			previousPage();
		}
		else if(e.getSource() == c_change_pwd){
			updateHiddenPanel();
		}
	}
	
	private void clearErrorMessage() {
		l_set_error.setText("");
		l_confirm_error1.setText("");
		l_confirm_error2.setText("");
	}
	
	/**
	 * Each check method returns true on failure; this one fails when the new-password field is
	 * empty.
	 */
	private boolean checkSetEmptyPassword() {
		if(pt_set_new_pwd.getPassword().length == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * The comparison is exact and case-sensitive: abc123 against ABC123 fails.
	 */
	private boolean checkSetConfirmPassword() {
		String new_pwd = new String(pt_set_new_pwd.getPassword());
		String confirm_pwd = new String(pt_set_confirm_pwd.getPassword());
		if(!new_pwd.equals(confirm_pwd))
			return true;
		else
			return false;
	}
	
	/**
	 * Accepts only printable ASCII from '!' to '~' and rejects the double quote, so a space, a tab
	 * or a letter such as é fails.
	 */
	private boolean checkSetInvalidCharacter() {
		for(int i=0; i<pt_set_new_pwd.getPassword().length; i++){
			char c = pt_set_new_pwd.getPassword()[i];
			// For example, "pass word" fails at the space, which is below '!'.
			if(c<'!' || c>'~' || c=='\"')
				return true;
		}
		return false;
	}
	
	/**
	 * Fails when the password is shorter than 6 characters or has fewer than two ASCII letters.
	 * For example, abc12 fails on length, 123456a fails on letters, and 1a2b34 passes.
	 */
	private boolean checkSetPasswordLength() {
		String new_pwd = new String(pt_set_new_pwd.getPassword());
		if(pt_set_new_pwd.getPassword().length<6)
			return true;
		// matches must cover the whole string, so the leading and trailing .* let the two letters
		// sit anywhere, with anything between them.
		if(!new_pwd.matches(".*[a-zA-Z].*[a-zA-Z].*"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true when the typed password differs from the device's P value after Base64
	 * decoding. With no reply held, it queries the device again; if that still gives nothing, it
	 * sets both error labels and returns true.
	 */
	private boolean checkConfirmPassword() {
		Base64EncoderDecoder dec = new Base64EncoderDecoder();
		if(device_pwd != null){
			String verify_pwd = dec.decode(device_pwd.get("P"));
			String pwd = new String(pt_confirm_pwd.getPassword());
			if(!verify_pwd.equals(pwd))
				return true;
			else
				return false;
		}
		else{
			// Fallback when no reply object is held: it sends the same query as enterPage, passing
			// 6 instead of 10 as the last argument to retryExecuteCommand.
			DCPMessage target = SetupWizard.getDCPUtility().getTargetDevice();
			if(target != null){
				String cmd = "2;M="+target.get("M")+";D="+target.get("D");
				Log.log("checkConfirmPassword", cmd);
				device_pwd = SetupWizard.getDCPUtility().retryExecuteCommand(cmd, 5, 6);
			}
			
			if(device_pwd != null){
				String verify_pwd = dec.decode(device_pwd.get("P"));
				String pwd = new String(pt_confirm_pwd.getPassword());
				if(!verify_pwd.equals(pwd))
					return true;
				else
					return false;
			}
			else{
				// Both labels get the network message, but l_confirm_error2 is only visible while
				// the hidden panel is attached.
				l_confirm_error1.setText("Please make sure your camera or computer connect to network before continue!");
				l_confirm_error2.setText("Please make sure your camera or computer connect to network before continue!");
				
				return true;
			}
		}
	}
	
	private boolean checkConfirmEmptyPassword() {
		if(pt_confirm_new_pwd.getPassword().length == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Fails when the new and confirm fields in the hidden panel differ, compared exactly as in
	 * checkSetConfirmPassword.
	 */
	private boolean checkConfirmConfirmPassword() {
		String new_pwd = new String(pt_confirm_new_pwd.getPassword());
		String confirm_pwd = new String(pt_confirm_confirm_pwd.getPassword());
		if(!new_pwd.equals(confirm_pwd))
			return true;
		else
			return false;
	}
	
	
	
	/**
	 * Applies the same character rule as checkSetInvalidCharacter to the new password in the
	 * hidden panel.
	 */
	private boolean checkConfirmInvalidCharacter() {
		for(int i=0; i<pt_confirm_new_pwd.getPassword().length; i++){
			char c = pt_confirm_new_pwd.getPassword()[i];
			if(c<'!' || c>'~' || c=='\"')
				return true;
		}
		return false;
	}
	
	/**
	 * Takes the length from the confirm field and the letters from the new field.
	 * checkConfirmConfirmPassword has already run by this point, so the two fields hold the same
	 * text.
	 */
	private boolean checkConfirmPasswordLength() {
		String new_pwd = new String(pt_confirm_new_pwd.getPassword());
		if(pt_confirm_confirm_pwd.getPassword().length<6)
			return true;
		if(!new_pwd.matches(".*[a-zA-Z].*[a-zA-Z].*"))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Sends the Base64-encoded password as P, along with the target's M and D, and counts the save
	 * as done only when the reply echoes the same encoded value. device_pwd is overwritten with
	 * whatever reply comes back, null included. Returns false when there is no target, no reply or
	 * a different P.
	 */
	private boolean savePassword(String password) {
		Base64EncoderDecoder enc = new Base64EncoderDecoder();
		DCPMessage target = SetupWizard.getDCPUtility().getTargetDevice();
		if(target!=null){
			String cmd = "2;M="+target.get("M")+";D="+target.get("D")+";P="+enc.encode(password);
			device_pwd = SetupWizard.getDCPUtility().retryExecuteCommand(cmd, 5, 10);
			// The null check must come first, because a null reply means the command returned
			// nothing.
			if(device_pwd!=null && device_pwd.get("P").equals(enc.encode(password))){
				// the encoded password is left out of the log
				Log.log("savePassword success", "2;M="+target.get("M")+";D="+target.get("D"));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends one further command with N=1 and L=1, but only when the target's D value is one of a
	 * fixed list of model names; any other device gets nothing. It returns true in every case.
	 */
	private boolean resetDeviceHTTP() {
		DCPMessage target = SetupWizard.getDCPUtility().getTargetDevice();
		if(target != null){
			String model = target.get("D");
			if(model.equals("DCS-1100")||
				model.equals("DCS-1100L")||
				model.equals("DCS-1130")||
				model.equals("DCS-1130L")||
				model.equals("DCS-5230")||
				model.equals("DCS-5230L")||
				model.equals("DCS-942L")){
				
				// Built from the same M and D as the save, and its reply is not examined.
				String cmd ="9;M="+target.get("M")+";D="+target.get("D")+";N=1;L=1";
				SetupWizard.getDCPUtility().retryExecuteCommand(cmd, 5, 10);
			}
		}
		return true;
	}
}
