/*
 * Provides the main window and the page controller. It hosts a header, a footer and five wizard
 * pages, links the pages in a fixed chain, and registers itself as the listener for every page.
 * When a page signals next or previous, the frame calls that page's exitPage as a veto. It then
 * swaps the neighbouring page into the centre and calls enterPage on a new thread after 200 ms. It
 * also owns one static DCPUtility that all pages reach through getDCPUtility. The constructor
 * starts it, and main builds and shows the frame.
 */
package com.drarano.mydlink;

import com.drarano.dcp.DCPUtility;
import com.drarano.mydlink.event.WizardPageEvent;
import com.drarano.mydlink.event.WizardPageListener;
import com.drarano.mydlink.ui.Footer;
import com.drarano.mydlink.ui.Header;
import com.drarano.mydlink.ui.WizardPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class SetupWizard extends JFrame implements WizardPageListener
{

	private static final long serialVersionUID = 1L;

	public static final String version = "Mac_Utility_v1.00.006";

	public CameraStep1 page1 = null;
	public CameraStep2 page2 = null;
	public CameraStep3 page3 = null;
	public CameraStep4 page4 = null;
	public CameraStep5 page5 = null;

	/**
	 * Shared by every page through getDCPUtility. It is created at most once while it is non-null.
	 */
	private static DCPUtility dcp = null;

	/**
	 * Set only at the end of the constructor, so getInstance returns null until a wizard has been
	 * fully built.
	 */
	private static SetupWizard instance = null;

	/**
	 * switchPage removes this page, but does not update it. Callers must assign the new page after
	 * calling switchPage.
	 */
	private WizardPage current_page = null;

	public SetupWizard()
	{

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The fixed 800x600 frame is centred on the screen. On a 1920x1080 screen, x = 960 - 400 =
		// 560 and y = 540 - 300 = 240.
		int x = (screen.width / 2) - (800 / 2);
		int y = (screen.height / 2) - (600 / 2);
		this.setLocation(x, y);

		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setTitle("Welcome to the D-Link Camera Setup Utility(BETA)");
		this.setResizable(false);
		this.setSize(new Dimension(800, 600));

		this.getContentPane().setLayout(new BorderLayout());

		Image img = ImageLoader.getInstance().load(this, "/images/header.gif");
		Header header = new Header(img, "D-Link Camera Setup Utility");
		header.shrinkVerticalSpace(8);
		this.getContentPane().add(header, BorderLayout.NORTH);

		page1 = new CameraStep1();
		page1.addWizardPageListener(this);

		page2 = new CameraStep2();
		page2.addWizardPageListener(this);

		page3 = new CameraStep3();
		page3.addWizardPageListener(this);

		page4 = new CameraStep4();
		page4.addWizardPageListener(this);

		page5 = new CameraStep5();
		page5.addWizardPageListener(this);

		// Forms the chain page1 → page5. page1 has no previous page and page5 has no next page, so
		// those calls do nothing there.
		page1.setNextPage(page2);
		page2.setPreviousPage(page1);
		page2.setNextPage(page3);
		page3.setPreviousPage(page2);
		page3.setNextPage(page4);
		page4.setPreviousPage(page3);
		page4.setNextPage(page5);
		page5.setPreviousPage(page4);

		// page1 is not yet a child, so removing it in switchPage has no effect. page1's enterPage
		// is not called at startup.
		current_page = page1;
		switchPage(page1);

		Footer footer = new Footer(
				"Copyright\u00a92009-2011 mydlink/D-Link Corporation Inc. All rights reserved.");
		this.getContentPane().add(footer, BorderLayout.SOUTH);
		initDCPUtility();
		// Runs after every page has been built. initDCPUtility creates dcp only if a page has not
		// already done so through getDCPUtility.
		dcp.start();
		instance = this;
	}

	private void switchPage(WizardPage p)
	{
		if (p != null)
		{
			if (current_page != null)
				this.getContentPane().remove(current_page);
			this.getContentPane().add(p, BorderLayout.CENTER);
			// updateUI refreshes the newly added page so that it is shown in place of the old one.
			p.updateUI();
		}
	}

	private static void initDCPUtility()
	{
		if (dcp == null)
		{
			dcp = new DCPUtility();
		}
	}

	public static DCPUtility getDCPUtility()
	{
		if (dcp == null)
			initDCPUtility();
		return dcp;
	}

	public static void main(String[] args)
	{
		SetupWizard wizard = new SetupWizard();
		wizard.setVisible(true);
	}

	@Override
	public boolean previous(WizardPageEvent e)
	{
		WizardPage p = (WizardPage) e.getSource();
		// A page whose exitPage returns false stays where it is.
		if ((p != null) && p.exitPage())
		{
			WizardPage pre_page = p.getPreviousPage();
			if (pre_page != null)
			{
				switchPage(pre_page);
				current_page = pre_page;

				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						// Runs off the event thread after a 200 ms delay, and reads current_page
						// as it stands at that moment.
						current_page.enterPage();
					}
				};

				t.start();
			}

		}
		// This method always returns false, whether or not the page changed.
		return false;
	}

	@Override
	public boolean next(WizardPageEvent e)
	{
		WizardPage p = (WizardPage) e.getSource();

		if ((p != null) && p.exitPage())
		{
			WizardPage next_page = p.getNextPage();
			if (next_page != null)
			{
				switchPage(next_page);
				current_page = next_page;
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						current_page.enterPage();
					}
				};
				t.start();
			}
			// Returns true once exitPage agrees, even when there is no next page to switch to.
			return true;

		}
		return false;
	}

	public static SetupWizard getInstance()
	{
		return instance;
	}
}
