/*
 * Event object carrying the wizard page that asked to move back or forward.
 */
package com.drarano.mydlink.event;

import java.util.EventObject;

public class WizardPageEvent extends EventObject 
{
	private static final long serialVersionUID = 1L;

	public WizardPageEvent(Object source)
	{
		super(source);
	}
}
