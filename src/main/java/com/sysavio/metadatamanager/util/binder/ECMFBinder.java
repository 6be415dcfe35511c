package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Binds asset trees to ECMF documents (ECMFSpec root) and back.
 */
public class ECMFBinder {

	public List<Asset> bind(Document doc) {
		return new ECMFDocToAssetConverter().convert(doc);
	}

	/**
	 * Only the first root asset is written (see ECMFAssetToDocConverter).
	 */
	public Document bind(List<Asset> assets) {
		return new ECMFAssetToDocConverter().convert(assets);
	}
}
