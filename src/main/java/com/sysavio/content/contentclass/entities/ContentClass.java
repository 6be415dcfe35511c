package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * A content class: the named template of assets and fields that a title of this class carries,
 * with the type that tells packages, series, categories and offers apart.
 */
public class ContentClass implements Serializable {

	private static final long serialVersionUID = 6204717613580431937L;

	/**
	 * Callers send the ordinal to the console, so the order of the constants is fixed.
	 */
	public enum Type { Package, Series, Category, Offer }

	/**
	 * Ordinal 0 is an ordinary content class; the console sends 1 and 2 for pre-roll and post-roll.
	 */
	public enum SpecialUsage { None, PreRoll, PostRoll }

	private Long id;
	private String name;
	private String description;
	private String version;
	private boolean isDefault;
	private Type type = Type.Package;
	private SpecialUsage specialUsage = SpecialUsage.None;
	private ContentClassMetadata metadata;

	public ContentClass() {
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * A title group (shown to users as an offer) references other titles.
	 */
	public boolean isTitleGroup() {
		return type == Type.Offer;
	}

	public SpecialUsage getSpecialUsage() {
		return specialUsage;
	}

	public void setSpecialUsage(SpecialUsage specialUsage) {
		this.specialUsage = specialUsage;
	}

	public ContentClassMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(ContentClassMetadata metadata) {
		this.metadata = metadata;
	}

	/**
	 * Content class names are unique (compared ignoring case), so two instances with the same name
	 * stand for the same content class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ContentClass)) return false;
		String otherName = ((ContentClass) obj).name;
		return name == null ? otherName == null : name.equalsIgnoreCase(otherName);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.toLowerCase().hashCode();
	}
}
