package com.sysavio.metadatamanager.model;

/**
 * Holds the revision number that the next save of an asset tree gives to its assets and fields.
 */
public class NextRevision {

	/** A new asset's first revision is 1, as Asset and RootAssetRevision begin (0 reads as latest). */
	private int revisionNumber = 1;

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}
}
