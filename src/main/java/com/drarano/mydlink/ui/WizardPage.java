/*
 * White panel forming one step in a wizard whose pages are linked both ways through the previous
 * and next setters. previousPage and nextPage create an event with this page as its source and
 * pass it to each registered listener in registration order.
 */
package com.drarano.mydlink.ui;

import com.drarano.mydlink.event.WizardPageEvent;
import com.drarano.mydlink.event.WizardPageListener;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JPanel;

public class WizardPage extends JPanel
{
	private static final long serialVersionUID = 1L;
	
	public WizardPage()
	{
		super();
		setBackground(Color.white);
		
		// Field initializers run before this body, so the list is created here, before any
		// listener can be added.
		listener_list = new Vector<WizardPageListener>();
	}
	
	private WizardPage previous_page = null;
	/**
	 * The default entry and exit hooks always return true.
	 */
	public boolean enterPage()
	{
		return true;
	}
	public boolean exitPage()
	{
		return true;
	}
	public void setPreviousPage(WizardPage p)
	{
		previous_page = p;
	}
	public WizardPage getPreviousPage()
	{
		return previous_page;
	}
	
	private WizardPage next_page = null;
	public void setNextPage(WizardPage p)
	{
		next_page = p;
	}
	public WizardPage getNextPage()
	{
		return next_page;
	}
	
	private Vector<WizardPageListener> listener_list = null;
	public void addWizardPageListener(WizardPageListener l)
	{
		listener_list.add(l);
	}
	public void previousPage()
	{
		WizardPageEvent e = new WizardPageEvent(this);
		
		// A listener registered twice is called twice.
		for(int i=0; i<listener_list.size(); i++)
		{
			listener_list.elementAt(i).previous(e);
		}
	}
	public void nextPage()
	{
		WizardPageEvent e = new WizardPageEvent(this);
		
		for(int i=0; i<listener_list.size(); i++)
		{
			listener_list.elementAt(i).next(e);
		}
	}
}
