package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The rule set packages; the names are those of the rule packages on the server (TrePackage) and
 * of the history tokens (Rules.NORMALIZATION...).
 */
public enum Packages implements IsSerializable {
	VALIDATION, NORMALIZATION, TARGETING, PROCESSING, PRIORITIZATION, LICENSING, MSOOVERRIDE;

	/**
	 * The package with this name, ignoring case, or null when there is none.
	 */
	public static Packages lookup(String name) {
		if (name == null) {
			return null;
		}
		for (Packages p : values()) {
			if (p.name().equalsIgnoreCase(name.trim())) {
				return p;
			}
		}
		return null;
	}
}
