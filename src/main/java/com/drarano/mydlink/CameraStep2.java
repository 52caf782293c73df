/*
 * Finds cameras on the network through the shared DCPUtility and lets the user pick one. The
 * centre area holds one of three panels at a time (searching, device table, or none found), and
 * switchWorkArea swaps between them. enterPage clears old results, disables both buttons, asks a
 * yes/no question, broadcasts a command four times 3 s apart, and then loads the utility's device
 * list into the table. Next makes the selected row the target, queries it with a command built
 * from its values, and only advances when the reply passes a check. Retry rescans the network
 * interfaces and reruns enterPage on a new thread.
 */
package com.drarano.mydlink;

import com.drarano.dcp.DCPMessage;
import com.drarano.dcp.DCPUtility;
import com.drarano.mydlink.ui.DeviceListModel;
import com.drarano.mydlink.ui.DeviceListRenderer;
import com.drarano.mydlink.ui.WizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class CameraStep2
	extends WizardPage
	implements ActionListener
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Holds whichever panel is currently in CENTER, so that switchWorkArea can remove it before
	 * adding the next one.
	 */
	private JPanel				p_workarea			= null;
	private JPanel				p_search			= null;
	private JPanel				p_device_list		= null;
	private JPanel				emptyDevicelist		= null;
	
	private JButton				b_retry				= null;
	private JButton				b_next				= null;
	
	private DeviceListModel		model				= null;
	private JTable				tb_device_list		= null;
	
	public CameraStep2()
	{
		model = new DeviceListModel();
		
		initSearchPanel();
		initCameraListPanel();
		initEmptyDeviceListPanel();
		JLabel l_title = new JLabel( "First, select your camera" );
		l_title.setBorder( BorderFactory.createEmptyBorder( 10, 10, 5, 10 ) );
		Font f = new Font( "sansserif", Font.BOLD, 24 );
		l_title.setFont( f );
		l_title.setForeground( new Color( 0, 173, 239 ) );
		this.setLayout( new BorderLayout() );
		this.add( l_title, BorderLayout.NORTH );
		
		// The search panel is shown first. enterPage switches away from it once discovery is done.
		p_workarea = p_search;
		this.add( p_workarea, BorderLayout.CENTER );
		
		b_retry = new JButton( "Retry" );
		b_retry.setForeground( new Color( 0, 173, 239 ) );
		b_retry.addActionListener( this );
		
		b_next = new JButton( "Next" );
		b_next.addActionListener( this );
		
		JPanel p_bottom = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		p_bottom.setBackground( this.getBackground() );
		p_bottom.add( b_retry );
		p_bottom.add( b_next );
		this.add( p_bottom, BorderLayout.SOUTH );
	}
	
	private void initSearchPanel()
	{
		p_search = new JPanel( new BorderLayout() );
		p_search.setBackground( this.getBackground() );
		
		Image progress = ImageLoader.getInstance().load( this,
				"/images/progress1.gif" );
		
		JLabel l_progress = new JLabel( new ImageIcon( progress ) );
		l_progress.setText( "Checking connection...Please wait..." );
		l_progress.setForeground( new Color( 0, 173, 239 ) );
		p_search.add( l_progress, BorderLayout.CENTER );
	}
	
	private void initCameraListPanel()
	{
		p_device_list = new JPanel( new BorderLayout() );
		p_device_list.setBackground( this.getBackground() );
		
		model = new DeviceListModel();
		tb_device_list = new JTable( model );
		tb_device_list.setSelectionBackground( new Color( 0, 173, 239 ) );
		tb_device_list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		Font f = new Font( "sansserif", Font.BOLD, 14 );
		tb_device_list.getTableHeader().setFont( f );
		tb_device_list.getTableHeader().setBackground( new Color( 0, 173, 239 ) );
		tb_device_list.getTableHeader().setForeground( Color.white );
		
		// The header is 30 px tall, and its width is the sum of the column widths at the moment
		// this line runs.
		tb_device_list.getTableHeader().setPreferredSize(
				new Dimension( tb_device_list.getColumnModel()
						.getTotalColumnWidth(), 30 ) );
		
		// Only column 1 uses DeviceListRenderer. The other columns keep the table's default
		// rendering.
		tb_device_list.getColumnModel().getColumn( 1 )
				.setCellRenderer( new DeviceListRenderer() );
		tb_device_list.setRowHeight( 20 );
		
		// These are the preferred widths for columns 0 to 3. The loop needs the model to have at
		// least four columns, or getColumn throws.
		int[] colwidth =
		{
				20, 160, 160, 160
		};
		
		for( int i = 0; i < colwidth.length; i++ )
		{
			TableColumn col = tb_device_list.getColumnModel().getColumn( i );
			col.setPreferredWidth( colwidth[ i ] );
		}
		
		JScrollPane sp = new JScrollPane( tb_device_list );
		// The 40 px side margins match the legend's border below, so the table and the legend line
		// up.
		sp.setBorder( BorderFactory.createEmptyBorder( 5, 40, 5, 40 ) );
		
		JPanel p_info = new JPanel( new FlowLayout() );
		p_info.setBackground( this.getBackground() );
		
		ImageIcon icon_new = new ImageIcon( ImageLoader.getInstance().load(
				this, "/images/icon_new.gif" ) );
		ImageIcon icon_reg = new ImageIcon( ImageLoader.getInstance().load(
				this, "/images/icon_reg.gif" ) );
		
		JLabel l_new = new JLabel( icon_new );
		l_new.setText( "Not Configured" );
		l_new.setForeground( Color.gray );
		
		JLabel l_reg = new JLabel( icon_reg );
		l_reg.setText( "Configured" );
		l_reg.setForeground( Color.gray );
		
		p_info.add( l_new );
		p_info.add( l_reg );
		
		p_info.setBorder( BorderFactory.createEmptyBorder( 5, 40, 5, 40 ) );
		
		p_device_list.add( sp, BorderLayout.CENTER );
		p_device_list.add( p_info, BorderLayout.SOUTH );
	}
	
	private void initEmptyDeviceListPanel()
	{
		emptyDevicelist = new JPanel( new BorderLayout() );
		emptyDevicelist.setBackground( this.getBackground() );
		// An ImageIcon with no image, so the label shows only its text.
		JLabel l_progress = new JLabel( new ImageIcon() );
		l_progress.setText( "No cameras found…" );
		l_progress.setForeground( new Color( 0, 173, 239 ) );
		emptyDevicelist.add( l_progress, BorderLayout.CENTER );
	}
	
	private void switchWorkArea( JPanel p )
	{
		this.remove( p_workarea );
		p_workarea = p;
		this.add( p, BorderLayout.CENTER );
		// updateUI refreshes the page so that the swapped panel is shown.
		this.updateUI();
	}
	
	@Override
	public boolean enterPage()
	{
		// Used as the number of broadcast rounds. With 4 rounds of 3000 ms each, the list is read
		// no sooner than about 12 s after the dialogs close.
		final int MAX_DEVICE_LIST = 4;
		// Clears devices and the target left from an earlier visit, so that Retry and re-entry
		// start from empty.
		resetDeviceStatus();
		setNextRetryButtonStatus( false );
		switchWorkArea( p_search );
		
		int result = JOptionPane
				.showConfirmDialog(
						getParent(),
						"Is the PWR/LNK LED on the side of your camera lit solid green?",
						"", JOptionPane.YES_NO_OPTION );
		
		// The answer only decides whether the warning is shown. Discovery runs either way.
		if( result == JOptionPane.NO_OPTION )
			JOptionPane.showMessageDialog( getParent(),
					"Please make sure your camera connect to network before continue!",
					"", JOptionPane.WARNING_MESSAGE );
		
		try
		{
			DCPUtility dcp = SetupWizard.getDCPUtility();
			
			// broadcast the discovery command several times to collect replies
			for( int i = 0; i < MAX_DEVICE_LIST; i++ )
			{
				
				dcp.setCommand( "27,1;M=FF:FF:FF:FF:FF:FF;D=ALL" );
				// The pause between sends leaves time for replies to collect in dcp before the
				// list is read.
				Thread.sleep( 3000 );
			}
			
			if( model != null )
			{
				// Replaces the table contents with every device dcp has gathered across all
				// rounds.
				model.setDeviceList( dcp.getDeviceList() );
				tb_device_list.updateUI();
				// With no devices, only Retry is enabled and the method returns early, so Next
				// stays disabled and the table panel is never shown.
				if( model.getRowCount() == 0 )
				{
					switchWorkArea( emptyDevicelist );
					b_retry.setEnabled( true );
					return true;
				}
				setNextRetryButtonStatus( true );
			}
		}
		catch( InterruptedException e )
		{
			// An interruption skips the model update. The device table panel below is then shown
			// with both buttons still disabled.
			e.printStackTrace();
		}
		switchWorkArea( p_device_list );
		return true;
	}
	
	@Override
	public boolean exitPage()
	{
		// The selected row, or -1 when nothing is selected, becomes the target. A false result
		// makes SetupWizard.next keep this page.
		int index = tb_device_list.getSelectedRow();
		SetupWizard.getDCPUtility().setTargetDevice( index );
		if( index == -1 )
			return false;
		else
			return true;
	}
	
	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == b_next )
		{
			int index = tb_device_list.getSelectedRow();
			// With no row selected, Next does nothing.
			if( index >= 0 )
			{
				SetupWizard.getDCPUtility().setTargetDevice( index );
				DCPMessage target = SetupWizard.getDCPUtility()
						.getTargetDevice();
				if( target != null )
				{
					// If the target returns "X" for M and "Y" for D, cmd is "2;M=X;D=Y".
					String cmd = "2;M=" + target.get( "M" ) + ";D="
							+ target.get( "D" );
					DCPMessage device_info = SetupWizard.getDCPUtility()
							.retryExecuteCommand( cmd, 5, 6 );
					// A null reply skips this check and the wizard advances. A reply whose W value
					// does not start with "http" shows an error and keeps the page.
					if( device_info != null
							&& !device_info.get( "W" ).startsWith( "http" ) )
					{
						JOptionPane
								.showMessageDialog(
										this.getParent(),
										"This device cannot connect to internet!",
										"", JOptionPane.ERROR_MESSAGE );
						return;
					}
					try
					{
						Thread.sleep( 3000 );
					}
					catch( InterruptedException e1 )
					{
						e1.printStackTrace();
					}
				}
				// This is reached even when target is null. SetupWizard.next then calls exitPage,
				// which sets the target again from the selection.
				nextPage();
			}
		}
		else if( e.getSource() == b_retry )
		{
			switchWorkArea( p_search );
			
			// The rescan and the roughly 12 s search run on a new thread, after a 200 ms pause
			// that follows the switch to the search panel.
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						sleep( 200 );
					}
					catch( InterruptedException e )
					{
						e.printStackTrace();
					}
					SetupWizard.getDCPUtility().getSender()
							.scanNetworkInterface();
					resetDeviceStatus();
					enterPage();
				}
			};
			t.start();
		}
	}
	
	/**
	 * Clears the table model, dcp's device list and its target together, so that the table rows
	 * and dcp stay in step.
	 */
	private void resetDeviceStatus()
	{
		// remove all devices
		model.setDeviceList( null );
		DCPUtility dcp = SetupWizard.getDCPUtility();
		dcp.clearDeviceList();
		// clear target device
		dcp.setTargetDevice( -1 );
		tb_device_list.clearSelection();
	}
	
	/**
	 * Next and Retry are always enabled or disabled together here. Only the empty-result path in
	 * enterPage enables Retry on its own.
	 */
	private void setNextRetryButtonStatus( boolean status )
	{
		b_next.setEnabled( status );
		b_retry.setEnabled( status );
	}
}
