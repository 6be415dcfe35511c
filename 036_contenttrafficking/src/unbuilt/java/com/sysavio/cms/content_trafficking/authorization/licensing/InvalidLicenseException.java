/*
 * Checked exception for license failures whose getMessage returns only the text held in its own
 * message field. The cause-only and no-argument constructors leave that field null, so getMessage
 * returns null for them until setMessage is called.
 */
package com.sysavio.cms.content_trafficking.authorization.licensing;

public class InvalidLicenseException extends Exception {

	private static final long serialVersionUID = 1665211975260013030L;
	private String message = null;

	public InvalidLicenseException() {
		super();
	}

	public InvalidLicenseException(String message, Throwable cause) {
		super(message, cause);
		this.message = message;
	}

	public InvalidLicenseException(String message) {
		super(message);
		this.message = message;
	}

	public InvalidLicenseException(Throwable cause) {
		super(cause);
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
