/*
 * Links a title id to an original id and a version string. All three are null until set through
 * their setters.
 */
package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIComparedTitle implements IsSerializable {

	private Long id;
	/**
	 * Both the original id and the original version stay null unless they are set.
	 */
	private Long originalId;
	private String originalVersion;

	public UIComparedTitle() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Long originalId) {
		this.originalId = originalId;
	}

	public String getOriginalVersion() {
		return originalVersion;
	}

	public void setOriginalVersion(String originalVersion) {
		this.originalVersion = originalVersion;
	}
}
