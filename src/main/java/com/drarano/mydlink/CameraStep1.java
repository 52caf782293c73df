/*
 * Builds the wizard's first, welcome page and moves the wizard on when Start is pressed. A bold
 * heading, a read-only wrapped message and the Start button are stacked in a grid on the left. The
 * product image loaded through ImageLoader sits on the right. actionPerformed is the only runtime
 * path, and it hands control to the inherited nextPage().
 */
package com.drarano.mydlink;

import com.drarano.mydlink.ui.WizardPage;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class CameraStep1
	extends WizardPage
	implements ActionListener
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Kept as a field so that actionPerformed can tell, by object identity, whether an event came
	 * from this button.
	 */
	JButton						b_start				= null;
	
	public CameraStep1()
	{
		this.setLayout( new BorderLayout() );
		
		JLabel l_welcome = new JLabel( "Welcome", JLabel.LEFT );
		// The heading, the message and the button row are all 360 px wide, so the left column
		// lines up.
		l_welcome.setPreferredSize( new Dimension( 360, 32 ) );
		Font f = new Font( "sansserif", Font.BOLD, 24 );
		l_welcome.setFont( f );
		l_welcome.setForeground( new Color( 0, 173, 239 ) );
		
		JTextArea t_message = new JTextArea();
		t_message.append( "Welcome to the D-Link Camera Setup Utility (BETA).\nThis wizard will guide you through the setup of your D-Link Camera." );
		t_message.setPreferredSize( new Dimension( 360, 48 ) );
		t_message.setEditable( false );
		t_message.setWrapStyleWord( true );
		t_message.setLineWrap( true );
		
		b_start = new JButton( "Start" );
		b_start.addActionListener( this );
		JPanel p_start = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		// The row's height is taken from the button's own preferred height, so the row is only as
		// tall as the button.
		p_start.setPreferredSize( new Dimension( 360, b_start
				.getPreferredSize().height ) );
		// Each inner panel copies the page background so that it does not show as a separate
		// block.
		p_start.setBackground( this.getBackground() );
		p_start.add( b_start );
		
		JPanel p_left = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		p_left.setLayout( gbl );
		p_left.setBackground( this.getBackground() );
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		// Only the first row gets the 40 px top gap. Every row shares the 30 px left indent.
		c1.insets = new Insets( 40, 30, 5, 5 );
		gbl.setConstraints( l_welcome, c1 );
		p_left.add( l_welcome );
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.insets = new Insets( 5, 30, 5, 5 );
		gbl.setConstraints( t_message, c2 );
		p_left.add( t_message );
		
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 2;
		c3.insets = new Insets( 5, 30, 5, 5 );
		gbl.setConstraints( p_start, c3 );
		p_left.add( p_start );
		
		JPanel temp = new JPanel( new BorderLayout() );
		temp.setBackground( this.getBackground() );
		// Placing the grid in NORTH of a BorderLayout keeps it at its preferred height at the top,
		// instead of letting GridBagLayout centre it vertically in the WEST area.
		temp.add( p_left, BorderLayout.NORTH );
		this.add( temp, BorderLayout.WEST );
		
		Image product = ImageLoader.getInstance().load( this,
				"/images/product.gif" );
		JLabel l_product = new JLabel( new ImageIcon( product ), JLabel.CENTER );
		// The empty border adds 40 px above the image and 100 px on its right, which keeps it
		// clear of the frame's right edge.
		l_product.setBorder( BorderFactory.createEmptyBorder( 40, 10, 10, 100 ) );
		this.add( l_product, BorderLayout.EAST );
		
	}
	
	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Events from any other source are ignored.
		if( e.getSource() == b_start )
		{
			nextPage();
		}
	}
	
}
