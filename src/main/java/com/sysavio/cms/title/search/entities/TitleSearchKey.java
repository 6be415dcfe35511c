package com.sysavio.cms.title.search.entities;

/**
 * This enum includes search keys that can be applied to a Title Filter
 */
public enum TitleSearchKey {

	TITLE_LISTS("titlelists"),
	PROGRESS_ITEMS("progressItems"),
	TITLE_ID("id"),
	;
	
	TitleSearchKey(String key) {
		this.key = key;
	}
	
	private String key;

	/**
	 * Returns the key, for example "id" for TITLE_ID, rather than the constant name.
	 */
	@Override
	public String toString() {
		return key;
	}
}
