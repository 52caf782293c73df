/*
 * Callback contract for reacting when a wizard page requests backward or forward navigation.
 */
package com.drarano.mydlink.event;

import java.util.EventListener;

public interface WizardPageListener extends EventListener
{
	boolean previous(WizardPageEvent e);
	
	boolean next(WizardPageEvent e);
}
