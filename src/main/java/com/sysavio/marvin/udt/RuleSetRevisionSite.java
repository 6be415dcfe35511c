package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.List;

/**
 * A site as kept in a rule set revision: id, name, type (LOGICAL or DISTRIBUTION) and the
 * distribution sites under a logical one.
 */
public class RuleSetRevisionSite implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String siteType;
	private List<RuleSetRevisionSite> children;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiteType() {
		return siteType;
	}

	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}

	public List<RuleSetRevisionSite> getChildren() {
		return children;
	}

	public void setChildren(List<RuleSetRevisionSite> children) {
		this.children = children;
	}
}
