package com.sysavio.watchpoint.pmm.title.provider.xport;

/**
 * Title search fields that the Xport provider passes to its search procedures; toString gives the
 * field name in the search criteria.
 */
public enum TitleSearchFields {
	SPECIFICATION("specification"),
	TITLE_PROVIDER_ID("providerId"),
	TITLE_ASSET_ID("assetId"),
	TITLE_BRIEF("titleBrief"),
	TITLE_LICENSE_START_DATE_WINDOW("licenseStartDate"),
	TITLE_LICENSE_END_DATE_WINDOW("licenseEndDate");

	private final String field;

	private TitleSearchFields(String field) {
		this.field = field;
	}

	@Override
	public String toString() {
		return field;
	}
}
