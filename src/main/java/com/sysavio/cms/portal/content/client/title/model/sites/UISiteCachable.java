/*
 * Holds one site's id, external id, name, active flag and site type for transfer over GWT RPC.
 * Each field is a reference type, so each one, the active flag included, stays null until it is
 * set.
 */
package com.sysavio.cms.portal.content.client.title.model.sites;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UISiteCachable implements IsSerializable {

	/**
	 * A boxed Boolean, so three states are possible: true, false and unset (null).
	 */
	private Boolean active;
	private Integer id;
	private String externalId;
	private String name;
	private UISiteType type;

	public UISiteCachable() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	/**
	 * Unboxing a null result into a boolean throws a NullPointerException.
	 */
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public UISiteType getType() {
		return type;
	}

	public void setType(UISiteType type) {
		this.type = type;
	}
}
