/*
 * Shows the final page of the wizard. It displays a number taken from the target device's info,
 * offers a button that opens the URL from that info in the system browser, and ends the program
 * when Finish is pressed. The constructor builds one grid panel whose number label starts empty.
 * enterPage fills that label each time the page is shown, so the page needs the target device info
 * set by the earlier pages. actionPerformed handles the two buttons: Finish exits the JVM, and the
 * other button opens the URI.
 */
package com.drarano.mydlink;

import com.drarano.mydlink.ui.WizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CameraStep5
	extends WizardPage
	implements ActionListener
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * p_device_info is the only panel here, so switchWorkArea always swaps the same panel back in.
	 */
	private JPanel				p_workarea			= null;
	private JPanel				p_device_info		= null;
	
	/**
	 * Stays empty until enterPage writes the number into it.
	 */
	private JLabel				l_8d				= null;
	private JButton				b_mydlink			= null;
	private JButton				b_finish			= null;
	
	public CameraStep5()
	{
		initDeviceInfoPanel();
		
		JLabel l_title = new JLabel( "Setup is complete!" );
		l_title.setBorder( BorderFactory.createEmptyBorder( 10, 10, 5, 10 ) );
		Font f = new Font( "sansserif", Font.BOLD, 24 );
		l_title.setFont( f );
		l_title.setForeground( new Color( 0, 173, 239 ) );
		this.setLayout( new BorderLayout() );
		this.add( l_title, BorderLayout.NORTH );
		
		this.p_workarea = p_device_info;
		this.add( p_workarea, BorderLayout.CENTER );
		
		b_finish = new JButton( "finish" );
		b_finish.addActionListener( this );
		
		JPanel p_bottom = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		p_bottom.setBackground( this.getBackground() );
		p_bottom.add( b_finish );
		this.add( p_bottom, BorderLayout.SOUTH );
	}
	
	private void initDeviceInfoPanel()
	{
		p_device_info = new JPanel( new BorderLayout() );
		p_device_info.setBackground( this.getBackground() );
		JTextArea t_message = new JTextArea();
		t_message
				.append( "Your camera is now ready to use! You can access your camera by clicking on 'mydlink' below." );
		// 780 px nearly fills the fixed 800 px wizard frame.
		t_message.setPreferredSize( new Dimension( 780, 24 ) );
		t_message.setEditable( false );
		t_message.setWrapStyleWord( true );
		t_message.setLineWrap( true );
		
		JLabel l_camera_info = new JLabel( "Camera Information:" );
		Font f = new Font( "sansserif", Font.BOLD, 12 );
		l_camera_info.setFont( f );
		
		JLabel l_mydlink_no = new JLabel( "mydlink No:" );
		l_8d = new JLabel( "" );
		l_8d.setForeground( new Color( 0, 173, 239 ) );
		ImageIcon icon_mydlink = new ImageIcon( ImageLoader.getInstance().load(
				this, "/images/icon_mydlink.gif" ) );
		b_mydlink = new JButton( icon_mydlink );
		b_mydlink.addActionListener( this );
		
		JPanel p_container = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		p_container.setLayout( gbl );
		p_container.setBackground( this.getBackground() );
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		// The message spans both grid columns. The rows below put labels in column 0, and the
		// number sits in column 1 of row 2.
		c1.gridwidth = 2;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.insets = new Insets( 5, 10, 2, 10 );
		gbl.setConstraints( t_message, c1 );
		p_container.add( t_message );
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.insets = new Insets( 2, 10, 2, 10 );
		gbl.setConstraints( l_camera_info, c2 );
		p_container.add( l_camera_info );
		
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 2;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.insets = new Insets( 0, 10, 0, 10 );
		gbl.setConstraints( l_mydlink_no, c3 );
		p_container.add( l_mydlink_no );
		
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 1;
		c4.gridy = 2;
		c4.fill = GridBagConstraints.HORIZONTAL;
		c4.insets = new Insets( 0, 10, 0, 10 );
		gbl.setConstraints( l_8d, c4 );
		p_container.add( l_8d );
		
		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 0;
		c5.gridy = 3;
		c5.fill = GridBagConstraints.HORIZONTAL;
		c5.insets = new Insets( 0, 10, 0, 10 );
		gbl.setConstraints( b_mydlink, c5 );
		p_container.add( b_mydlink );
		
		// NORTH pins the grid to the top of the panel instead of centring it.
		p_device_info.add( p_container, BorderLayout.NORTH );
	}
	
	private void switchWorkArea( JPanel p )
	{
		this.remove( p_workarea );
		p_workarea = p;
		this.add( p, BorderLayout.CENTER );
		this.updateUI();
	}
	
	@Override
	public boolean enterPage()
	{
		// The target's info must contain a U value, and that value must hold a dot. Without the
		// dot, indexOf returns -1 and substring throws.
		String mydlink_no = SetupWizard.getDCPUtility().getTargetDeviceInfo()
				.get( "U" );
		// Keeps only the part before the first dot, so "12345.abc" becomes "12345".
		mydlink_no = mydlink_no.substring( 0, mydlink_no.indexOf( "." ) );
		l_8d.setText( mydlink_no );
		switchWorkArea( p_device_info );
		return true;
	}
	
	@Override
	public boolean exitPage()
	{
		// This page never blocks leaving.
		return true;
	}
	
	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == b_finish )
		{
			// Ends the whole application with status 0. No page events follow.
			System.exit( 0 );
		}
		else if( e.getSource() == b_mydlink )
		{
			Desktop desktop = null;
			System.out.println( Desktop.isDesktopSupported() );
			// When Desktop is not supported, desktop stays null and the click does nothing.
			if( Desktop.isDesktopSupported() )
			{
				desktop = Desktop.getDesktop();
			}
			
			if( desktop != null )
			{
				try
				{
					// The URI comes from the target's W value. A malformed value is caught as
					// URISyntaxException and a failed browser launch as IOException. Both are only
					// printed.
					URI uri = new URI( SetupWizard.getDCPUtility()
							.getTargetDeviceInfo().get( "W" ) );
					desktop.browse( uri );
				}
				catch( URISyntaxException e1 )
				{
					e1.printStackTrace();
				}
				catch( IOException e2 )
				{
					e2.printStackTrace();
				}
			}
		}
	}
}
