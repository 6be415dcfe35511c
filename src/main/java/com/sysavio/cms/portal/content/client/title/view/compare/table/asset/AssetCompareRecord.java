package com.sysavio.cms.portal.content.client.title.view.compare.table.asset;

import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifference;
import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifferenceType;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareRecord;

/**
 * A row of the asset (or file) comparison table: one asset that differs between the two titles.
 */
public class AssetCompareRecord extends TitleCompareRecord<UIAssetDifference> {

	private final TitleCompareViewMessages messages;

	public AssetCompareRecord(TitleCompareViewInput parentKey, UIAssetDifference key, TitleCompareViewMessages messages) {
		super(parentKey, key);
		this.messages = messages;
	}

	public String getAssetType() {
		String displayName = getKey().getAssetTypeDisplayName();
		return displayName != null ? displayName : getKey().getAssetType();
	}

	/**
	 * The value of the given metadata column of the asset (or file)
	 */
	public String getMetadataValue(String columnName) {
		return getKey().getMetadata() != null ? getKey().getMetadata().get(columnName) : null;
	}

	public String getFile1Id() {
		return getKey().getAsset1Id() != null ? String.valueOf(getKey().getAsset1Id()) : "";
	}

	public String getFile2Id() {
		return getKey().getAsset2Id() != null ? String.valueOf(getKey().getAsset2Id()) : "";
	}

	/**
	 * How the asset differs: missing from the first title, missing from the second, or with
	 * different metadata
	 */
	public String getDifferenceType() {
		UIAssetDifferenceType type = getKey().getDifferenceType();
		if (UIAssetDifferenceType.ASSET1_NOT_DEFINED.equals(type)) {
			return messages.asset1NotDefinedDifferenceType(getAssetType());
		}
		if (UIAssetDifferenceType.ASSET2_NOT_DEFINED.equals(type)) {
			return messages.asset2NotDefinedDifferenceType(getAssetType());
		}
		return messages.metadataDifferentDifferenceType();
	}
}
