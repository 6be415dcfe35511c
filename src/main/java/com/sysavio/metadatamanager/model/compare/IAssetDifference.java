package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

import java.util.List;

/**
 * The differences between two matching assets; an asset present on one side only is undefined on
 * the other.
 */
public interface IAssetDifference {

	boolean isAsset1Defined();

	boolean isAsset2Defined();

	Asset getAsset1();

	Asset getAsset2();

	boolean hasFieldDifferences();

	List<IFieldDifference> getFieldDifferences();

	boolean hasChildAssetDifferences();

	List<IAssetDifference> getChildAssetDifferences();
}
