package com.sysavio.cms.rules.ui.client.licenseassignment;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A contract licence that a licensing rule can assign; alreadyUsed when another rule assigns it.
 */
public class UiLicense implements IsSerializable {

	private Long id;
	private String name;
	private boolean alreadyUsed;

	public UiLicense() {
	}

	public UiLicense(Long id, String name, boolean alreadyUsed) {
		this.id = id;
		this.name = name;
		this.alreadyUsed = alreadyUsed;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isAlreadyUsed() {
		return alreadyUsed;
	}
}
