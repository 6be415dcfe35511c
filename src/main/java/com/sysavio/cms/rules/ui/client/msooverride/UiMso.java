/*
 * An MSO as the override editor shows it. Equality and hash code go by id alone, so two instances
 * with the same id but different names or deleted flags count as the same in sets and maps.
 */
package com.sysavio.cms.rules.ui.client.msooverride;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An MSO that an MSO override rule set applies to; deleted when it no longer exists.
 */
public class UiMso implements IsSerializable {

	private int id;
	private String name;
	private boolean deleted;

	public UiMso() {
	}

	public UiMso(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public UiMso(int id, String name, boolean deleted) {
		this(id, name);
		this.deleted = deleted;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public boolean equals(Object o) {
		// Name and deleted are ignored here. hashCode returns the id, so equal objects always have
		// equal hashes.
		return o instanceof UiMso && ((UiMso) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
