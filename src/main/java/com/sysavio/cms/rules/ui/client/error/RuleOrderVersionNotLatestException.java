package com.sysavio.cms.rules.ui.client.error;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Version Exception specifically for rule order. 
 *
 */
public class RuleOrderVersionNotLatestException extends NeptuneException {

	/**
	 * This type adds no state; callers tell it apart from other NeptuneExceptions by its class
	 * alone.
	 */
	private static final long serialVersionUID = 1L;

}
