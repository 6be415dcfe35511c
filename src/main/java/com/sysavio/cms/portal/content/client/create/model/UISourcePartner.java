package com.sysavio.cms.portal.content.client.create.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A source partner with the content classes under which a title may be created for it; carried
 * between the console and its RPC services.
 */
public class UISourcePartner implements IsSerializable, Comparable<UISourcePartner> {

	private List<UIContentClass> contentClasses = new ArrayList<UIContentClass>();
	private Long id;
	private String displayName;

	public UISourcePartner() {
	}

	public UISourcePartner(Long id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void addContentClass(UIContentClass contentClass) {
		contentClasses.add(contentClass);
	}

	/**
	 * The content classes as pairs of id (key) and name (value), in their current order.
	 */
	public List<KeyValuePair> getContentClassList() {
		List<KeyValuePair> pairs = new ArrayList<KeyValuePair>(contentClasses.size());
		for (UIContentClass cc : contentClasses) {
			pairs.add(new KeyValuePair(String.valueOf(cc.id), cc.name));
		}
		return pairs;
	}

	public void sortContentClasses() {
		Collections.sort(contentClasses);
	}

	/**
	 * @return the content class with this id, or null
	 */
	public UIContentClass findContentClass(long contentClassId) {
		for (UIContentClass cc : contentClasses) {
			if (cc.id == contentClassId) {
				return cc;
			}
		}
		return null;
	}

	/**
	 * Orders partners by display name; null names compare as equal.
	 */
	public int compareTo(UISourcePartner o) {
		if (displayName != null && o != null && o.displayName != null) {
			return displayName.compareTo(o.displayName);
		}
		return 0;
	}
}
