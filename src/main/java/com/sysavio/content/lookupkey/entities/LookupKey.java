/*
 * A mutable bean that JAXB binds through its fields, so the XML element names follow the field
 * names, not the getters. LookupKeyManagerHibernate also loads, saves and queries it.
 */
package com.sysavio.content.lookupkey.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A lookup key: a name that titles carry in the custom field LookupKey, offered for the asset
 * types it lists.
 */
@XmlRootElement(name = "LookupKey")
@XmlAccessorType(XmlAccessType.FIELD)
public class LookupKey implements Serializable {

	private static final long serialVersionUID = -2171484853546712345L;

	/**
	 * Null until the key is first saved; LookupKeyManagerHibernate.save uses a null id to choose
	 * save over merge.
	 */
	private Long id;
	private String name;
	private String description;
	/**
	 * Starts empty rather than null. The getter returns this same set, so callers change it in
	 * place.
	 */
	private Set<String> assetTypes = new HashSet<String>();

	/**
	 * JAXB needs this no-argument constructor.
	 */
	public LookupKey() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<String> getAssetTypes() {
		return assetTypes;
	}

	public void setAssetTypes(Set<String> assetTypes) {
		this.assetTypes = assetTypes;
	}
}
