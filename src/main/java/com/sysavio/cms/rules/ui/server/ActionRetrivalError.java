package com.sysavio.cms.rules.ui.server;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/*
 * Represents a error when retriving actions from marvin, generally 
 * this should say that someone put in bad data in an 
 * annotation
 */
public class ActionRetrivalError extends NeptuneException{

	private static final long serialVersionUID = 1999374043070196585L;

	/**
	 * Leaves the message unset. The message form is used when action annotations and method
	 * signatures disagree.
	 */
	public ActionRetrivalError()
	{
		
	}
	public ActionRetrivalError(String message)
	{
		super(message);
	}
}
