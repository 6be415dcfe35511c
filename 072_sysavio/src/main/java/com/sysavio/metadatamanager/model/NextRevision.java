package com.sysavio.metadatamanager.model;

/**
 * Holds the revision number that the next save of an asset tree gives to its assets and fields.
 */
public class NextRevision {

	private int revisionNumber;

	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}
}
