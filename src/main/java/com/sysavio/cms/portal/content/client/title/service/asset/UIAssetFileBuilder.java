package com.sysavio.cms.portal.content.client.title.service.asset;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;

/**
 * Builder responsible for building the asset file and the asset file field objects.
 */
class UIAssetFileBuilder {

	public UIAssetFileBuilder() {
	}

	/**
	 * Method used to build the asset file object for the provided asset file definition.
	 * 
	 * @param fileDefinition
	 * 	The asset file definition.
	 * @return
	 * 	The new asset file object.
	 */
	public UIAssetFile build(UIAssetFileDefinition fileDefinition) {
		return buildFile(fileDefinition);
	}

	/**
	 * Method used to build the field for the provided definition.
	 * 
	 * @param fieldDefinition
	 * 	The file field definition.
	 * @return
	 * 	The newly created field.
	 */
	public UIAssetFileField build(UIAssetFileFieldDefinition fieldDefinition) {
		return buildField(fieldDefinition);
	}

	/**
	 * Method used to create the asset file.
	 * 
	 * @param definition
	 * 	The asset file definition.
	 * @return
	 * 	The new asset file object.
	 */
	private UIAssetFile buildFile(UIAssetFileDefinition definition) {
		UIAssetFile file = new UIAssetFile();

		return file;
	}

	/**
	 * Method used to create the asset file field.
	 * 
	 * @param definition
	 * 	The asset file field definition.
	 * @return
	 * 	The new asset file field object.
	 */
	private UIAssetFileField buildField(UIAssetFileFieldDefinition definition) {
		UIAssetFileField fileField = new UIAssetFileField();
		// A fresh field builder for each file field, since the field builder keeps per-build
		// state.
		UIFieldBuilder fieldBuilder = new UIFieldBuilder();
		// The cast requires the wrapped definition to produce a simple field. A complex field
		// definition makes this throw ClassCastException. Sub fields are requested here, but
		// simple fields have none, so the flag has no effect.
		UISimpleField<?> field = (UISimpleField<?>) fieldBuilder.build(definition.getFieldDefinition());
		fileField.setField(field);
		return fileField;
	}

}
