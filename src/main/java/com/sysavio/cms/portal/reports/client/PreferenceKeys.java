/*
 * Non-instantiable class with no members, since its only constructor is private.
 */
package com.sysavio.cms.portal.reports.client;

public final class PreferenceKeys {

	private PreferenceKeys() {
		// intentionally private;
	}
}
