package com.sysavio.metadatamanager.model;

/**
 * Visits an asset through Asset.accept, which passes the real object even when it is reached
 * through a lazy-loading proxy.
 */
public interface IAssetVisitor {

	void unWrap(Asset asset);
}
