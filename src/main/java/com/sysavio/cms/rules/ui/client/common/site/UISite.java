package com.sysavio.cms.rules.ui.client.common.site;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A site as the rules screens show it: a logical site with its distribution sites as children,
 * or a distribution site. A site that no longer exists is shown as deleted.
 */
public class UISite implements IsSerializable {

	private int id;
	private String name;
	private SiteType siteType;
	private boolean active;
	private boolean selected;
	private boolean deleted;
	private List<UISite> children = new ArrayList<UISite>();

	public UISite() {
	}

	public UISite(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * A site kept in a revision; deleted when it no longer exists.
	 */
	public UISite(int id, String name, boolean deleted) {
		this(id, name);
		this.deleted = deleted;
	}

	public UISite(int id, String name, SiteType siteType, boolean active) {
		this(id, name);
		this.siteType = siteType;
		this.active = active;
	}

	public UISite(int id, String name, SiteType siteType, boolean active, boolean selected) {
		this(id, name, siteType, active);
		this.selected = selected;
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

	public SiteType getSiteType() {
		return siteType;
	}

	public void setSiteType(SiteType siteType) {
		this.siteType = siteType;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public List<UISite> getChildren() {
		return children;
	}

	public void setChildren(List<UISite> children) {
		this.children = children;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UISite && ((UISite) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
