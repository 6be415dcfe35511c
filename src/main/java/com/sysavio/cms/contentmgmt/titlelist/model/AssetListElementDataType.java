/*
 * Kinds of value an asset list element's data can hold.
 */
package com.sysavio.cms.contentmgmt.titlelist.model;

public enum AssetListElementDataType {
	STRING,
	INTEGER,
	IMAGE,
}
