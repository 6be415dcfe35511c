package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

/**
 * A metadata field of an asset file; wraps the simple field holding its value.
 */
public class UIAssetFileField implements IsSerializable, ICopyable {
	private UISimpleField<?> field;

	public UISimpleField<?> getField() {
		return field;
	}

	public void setField(UISimpleField<?> field) {
		this.field = field;
	}

	@Override
	public UIAssetFileField createCopy() {
		UIAssetFileField copy = new UIAssetFileField();
		copy.setField(field != null ? field.createCopy() : null);
		return copy;
	}
}
