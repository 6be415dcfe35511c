/*
 * Describes one field difference between two sides. It holds plain and qualified names, a display
 * name, a list of display-name parts, a list of indices, the two values as strings and an optional
 * asset difference. All of these are read and written through plain accessors.
 */
package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIFieldDifference implements IsSerializable {

	/**
	 * Both lists start empty, not null. Their getters return the lists themselves, so callers can
	 * add to them in place. The setters store whatever list they are given, which may be null.
	 */
	private List<Integer> indices = new ArrayList<Integer>();
	private List<String> qualifiedDisplayName = new ArrayList<String>();
	private String displayName;
	/**
	 * The two compared values are held as strings. Either may be null until it is set.
	 */
	private String field1Value;
	private String field2Value;
	private String name;
	private String qualifiedName;
	/**
	 * Null unless a setter supplies one.
	 */
	private UIAssetDifference assetDifference;

	public UIFieldDifference() {
	}

	public UIAssetDifference getAssetDifference() {
		return assetDifference;
	}

	public void setAssetDifference(UIAssetDifference assetDifference) {
		this.assetDifference = assetDifference;
	}

	public String getField1Value() {
		return field1Value;
	}

	public void setField1Value(String field1Value) {
		this.field1Value = field1Value;
	}

	public List<String> getQualifiedDisplayName() {
		return qualifiedDisplayName;
	}

	public void setQualifiedDisplayName(List<String> qualifiedDisplayName) {
		this.qualifiedDisplayName = qualifiedDisplayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<Integer> getIndices() {
		return indices;
	}

	public void setIndices(List<Integer> indices) {
		this.indices = indices;
	}

	public String getField2Value() {
		return field2Value;
	}

	public void setField2Value(String field2Value) {
		this.field2Value = field2Value;
	}
}
