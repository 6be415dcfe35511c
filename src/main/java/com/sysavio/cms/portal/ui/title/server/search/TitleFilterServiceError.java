/*
 * Checked error raised when a watchpoint title filter cannot be converted into the UI model.
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class TitleFilterServiceError extends NeptuneException {
	
	private static final long serialVersionUID = 9049942319431291167L;

	public TitleFilterServiceError(){}
	public TitleFilterServiceError(String string){
		// A local Exception records where the error was created, and its stack trace is copied
		// onto this error.
		Exception e = new Exception(string);
		setStackTrace(e.getStackTrace());
	}
}
