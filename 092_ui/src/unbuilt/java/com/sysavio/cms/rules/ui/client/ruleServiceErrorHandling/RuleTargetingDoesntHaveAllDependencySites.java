/*
 * Exception with an optional message whose stack trace is never recorded, because fillInStackTrace
 * returns the instance without capturing frames.
 */
package com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class RuleTargetingDoesntHaveAllDependencySites extends NeptuneException {
	private static final long serialVersionUID = 1L;
    
	 public RuleTargetingDoesntHaveAllDependencySites(String message) 
	    {
	    	super(message);
	    }
	 
	 public RuleTargetingDoesntHaveAllDependencySites() 
	 {
		super();
	 }
	 
	/**
	 * Skipping the superclass call leaves getStackTrace empty unless setStackTrace is called
	 * later.
	 */
	public synchronized Throwable fillInStackTrace() 
	{ 
	  //Override to keep from having to track large stack traces
	  return this;
	}
   
}
