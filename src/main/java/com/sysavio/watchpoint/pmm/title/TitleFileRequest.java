package com.sysavio.watchpoint.pmm.title;

import java.io.Serializable;

/**
 * A file to register with an asset of a title: the file and, for a derived file, the original it
 * was made from, its lookup key, the user asking and the title event to send.
 */
public class TitleFileRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long titleId;
	private Long assetId;
	private String filePath;
	private String originalFilePath;
	private String lookupKey;
	private String username;
	private String event;

	public Long getTitleId() {
		return titleId;
	}

	public TitleFileRequest setTitleId(Long titleId) {
		this.titleId = titleId;
		return this;
	}

	public Long getAssetId() {
		return assetId;
	}

	public TitleFileRequest setAssetId(Long assetId) {
		this.assetId = assetId;
		return this;
	}

	public String getFilePath() {
		return filePath;
	}

	public TitleFileRequest setFilePath(String filePath) {
		this.filePath = filePath;
		return this;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public TitleFileRequest setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
		return this;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public TitleFileRequest setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public TitleFileRequest setUsername(String username) {
		this.username = username;
		return this;
	}

	/**
	 * @return the title event to send once the file is registered (e.g. "UIUPDATED"), or null.
	 */
	public String getEvent() {
		return event;
	}

	public TitleFileRequest setEvent(String event) {
		this.event = event;
		return this;
	}
}
