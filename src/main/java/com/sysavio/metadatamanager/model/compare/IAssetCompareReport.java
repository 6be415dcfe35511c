package com.sysavio.metadatamanager.model.compare;

/**
 * The result of comparing two asset trees.
 */
public interface IAssetCompareReport {

	/**
	 * @return the differences of the two root assets and, below them, of their children
	 */
	IAssetDifference getDifference();
}
