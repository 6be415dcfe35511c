/*
 * Parses a mark-in and a mark-out with the given format and accepts the pair only when mark-in is
 * strictly earlier. On failure it leaves a message describing the error.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

/** 
 * Validates mark-in/mark-out time values and keeps a message describing the last failure.
 */
public class Validator {
	
	private String message;


	
	public boolean validateMarkInMarkOut(DateTimeFormat dtFormat, String markIn, String markOut) {
		// The message is cleared first, so after a successful check getMessage returns an empty
		// string.
		this.message = "";
		Boolean isValid = true;
		try {
			Date markInTime = dtFormat.parse(markIn);
			Date markOutTime = dtFormat.parse(markOut);
			// Equal times fail too: "00:01:00" for both mark-in and mark-out is rejected.
			if (markInTime.getTime() >= markOutTime.getTime()) {
				isValid = false;
				message = "Invalid value: mark-out time has to be greater than mark-in time";
				}
		} catch (Exception e) {
			isValid = false;
			message = "Invalid format";
		}
		return isValid;
	}
	
	public String getMessage() {
		return this.message;
	}
}
