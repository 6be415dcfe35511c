package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree.AssetInfo;

/**
 * A client-side validation failure of one field of an asset: which asset, which field (display
 * name), the widget holding the bad value (to move the focus to it) and the error text.
 */
public class AssetValidationMessage {
	private final AssetInfo asset;
	private final String fieldName;
	private final Widget fieldWidget;
	private final String message;

	public AssetValidationMessage(AssetInfo asset, String fieldName, Widget fieldWidget, String message) {
		this.asset = asset;
		this.fieldName = fieldName;
		this.fieldWidget = fieldWidget;
		this.message = message;
	}

	public AssetInfo getAsset() {
		return asset;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Widget getFieldWidget() {
		return fieldWidget;
	}

	public String getMessage() {
		return message;
	}
}
