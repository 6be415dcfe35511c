package com.sysavio.metadatamanager.model;

/**
 * Kind of a file asset: the original (source) file, a file derived from it, or a historical one.
 */
public enum FileType {
	ORIGINAL, DERIVED, HISTORICAL
}
