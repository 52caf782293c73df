/*
 * Declares a listener that supplies a command string, receives DCPEvent objects, takes a result
 * string and clears its command.
 */
package com.drarano.dcp.event;

import java.util.EventListener;

public interface DCPListener extends EventListener
{
	public String getCommand();
	
	public boolean receive(DCPEvent e);
	
	public void setResult(String result);
	
	public void clearCommand();

}
