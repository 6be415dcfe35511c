package com.sysavio.metadatamanager.search;

/**
 * Tables of the metadata store: the latest documents of original assets (MASTER), the latest
 * documents of asset copies (COPY) and every saved revision (REVISION).
 */
public enum MDMTable {
	MASTER("mdm_metadata"), COPY("mdm_metadata_copy"), REVISION("mdm_metadata_revision");

	private final String tableName;

	private MDMTable(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
