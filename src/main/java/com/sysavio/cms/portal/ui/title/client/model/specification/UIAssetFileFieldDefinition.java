/*
 * Wraps one simple field definition as a field of an asset file, exposing its name, display name
 * and datatype and keeping a back-link to the owning file definition.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * Asset file field is restricted to be just simple data type.
 */
public class UIAssetFileFieldDefinition implements IsSerializable {

	private UIAssetFileDefinition assetFileDefinition;
	private UISimpleFieldDefinition fieldDefinition;
	
	public UIAssetFileDefinition getAssetFileDefinition() {
		return assetFileDefinition;
	}
	public void setAssetFileDefinition(UIAssetFileDefinition assetFileDefinition) {
		this.assetFileDefinition = assetFileDefinition;
	}
	public String getName() {
		// These accessors return null instead of throwing until setFieldDefinition has run.
		return (fieldDefinition != null) ? fieldDefinition.getName() : null;
	}
	public String getDisplayName() {
		return (fieldDefinition != null) ? fieldDefinition.getDisplayName() : null;
	}
	public UIFieldDataType getDatatype() {
		return (fieldDefinition != null) ? fieldDefinition.getDatatype() : null;
	}
	public UISimpleFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}
	public void setFieldDefinition(UISimpleFieldDefinition fieldDefinition) {
		// Stores the reference only; the wrapper's link to its file definition is set by
		// UIAssetFileDefinition.addFieldDefinition.
		this.fieldDefinition = fieldDefinition;
	}
	
	
}
