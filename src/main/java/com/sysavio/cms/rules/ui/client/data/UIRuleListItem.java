package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.rules.ui.client.common.site.UISite;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the rule set listing: id, name, status, sites, last update (formatted), uuid and
 * order. For targeting rule sets it also tells whether all the sites that the chosen sites depend
 * on are chosen too.
 */
public class UIRuleListItem implements IsSerializable {

	private int id;
	private String name;
	private boolean enabled;
	private List<UISite> sites = new ArrayList<UISite>();
	private String updateDate;
	private String uuid;
	private int order;
	private boolean allDepSitesSelected = true;

	public UIRuleListItem() {
	}

	public UIRuleListItem(int id, String name, boolean enabled, List<UISite> sites, String updateDate, String uuid) {
		this.id = id;
		this.name = name;
		this.enabled = enabled;
		this.sites = sites;
		this.updateDate = updateDate;
		this.uuid = uuid;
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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<UISite> getSites() {
		return sites;
	}

	public void setSites(List<UISite> sites) {
		this.sites = sites;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean areAllDepSitesSelected() {
		return allDepSitesSelected;
	}

	public void setAllDepSitesSelected(boolean allDepSitesSelected) {
		this.allDepSitesSelected = allDepSitesSelected;
	}
}
