package com.sysavio.cms.portal.content.client.create.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UISourcePartner implements IsSerializable {

	private List<KeyValuePair> contentClassList = new ArrayList<KeyValuePair>();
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

	public List<KeyValuePair> getContentClassList() {
		return contentClassList;
	}

	public void setContentClassList(List<KeyValuePair> contentClassList) {
		this.contentClassList = contentClassList;
	}
}
