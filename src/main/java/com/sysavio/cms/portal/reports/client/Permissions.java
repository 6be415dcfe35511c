/*
 * Non-instantiable class with no members; the private constructor blocks creation.
 */
package com.sysavio.cms.portal.reports.client;

public final class Permissions {
	
	private Permissions() {

	}

}
