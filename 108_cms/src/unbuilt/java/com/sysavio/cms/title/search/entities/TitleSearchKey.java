/*
 * Maps each constant to a fixed string key, which toString returns instead of the constant name.
 */
package com.sysavio.cms.title.search.entities;

public enum TitleSearchKey {
	TITLE_PROVIDER_ID("_titleProviderID"),
	DEFAULT_SYSTEM_ID("01"),
	DEFAULT_PROVIDER("Default"),
	METADATA_NAME("name"),
	METADATA_VALUE("value"),
	
	/**
	 * Shares the key "name" with METADATA_NAME, so mapping a key string back to a constant is
	 * ambiguous; valueOf still needs the constant name.
	 */
	TITLE_NAME("name"),
	TITLE_PARENT("parent"),
	TITLE_ROOT("rootTitle"),
	TITLE_SPEC("specification"),
	
	METADATA_TITLE("title"),
	
	LIST_TYPE("titlelisttypeid"),
	
	METADATA("metadata"),
	COMPLETE_METADATA("completeMetadata"),
	TITLE_LISTS("titlelists"),
	PROGRESS_ITEMS("progressItems"),
	
	TITLE_EXTERNAL_LOCATION("externalLocation"),
	TITLE_SEARCH_TYPE("titleSearchType"),
	TITLE_ACTIVE("isActive"),
	
	TITLE_ID("id");

	private String key;
	
	private TitleSearchKey(String key){
		this.key=key;
	}
	
	public String toString(){
		return key;
	}
}
