package com.drarano.dcp.event;

import java.util.EventObject;

/**
 * Carries only its source object; adds no fields beyond EventObject.
 */
public class DCPEvent extends EventObject {
	
	private static final long serialVersionUID = -2596627176309411953L;

	/**
	 * Constructs a DCPEvent
	 * 
	 * @param source - the object source
	 */
	public DCPEvent(Object source)
	{
		super(source);
	}
	

}
