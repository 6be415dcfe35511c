/*
 * Converts a client-side UIContentClass into a ContentClass entity. createContentClass maps the
 * numeric type and special-usage ids to enums, then builds the metadata from the root UI asset.
 * addAssets walks the asset tree recursively: it creates each asset, fills it with fields, adds it
 * to the one flat metadata object, and then descends into the child assets. Field groups are
 * always kept and descended into, while plain fields are kept only when they are enabled or carry
 * non-default values. The factory holds no state, so one instance can be reused.
 */
package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;

import java.util.List;
import java.util.Set;

public class ContentClassFactory {

	public ContentClassFactory() {
	}
	
	public ContentClass createContentClass(UIContentClass uicc) {
		ContentClass cc = new ContentClass();
		cc.setId( uicc.getId() );
		// Any id other than 0, 1 or 2 falls back to Package, so an unexpected value is not
		// rejected.
		switch (uicc.getTypeId()) {
			case 0: cc.setType( ContentClass.Type.Package ); break;
			case 1: cc.setType( ContentClass.Type.Series ); break;
			case 2: cc.setType( ContentClass.Type.Category ); break;
			default: cc.setType( ContentClass.Type.Package ); // default to Package
		}
		cc.setName( uicc.getName() );
		cc.setDescription( uicc.getDescription() );
		cc.setDefault( uicc.isDefault() );
		// Ids other than 1 and 2 leave special usage at whatever ContentClass starts with.
		switch (uicc.getSpecialUsageId()) {
			case 1: cc.setSpecialUsage( ContentClass.SpecialUsage.PreRoll ); break;
			case 2: cc.setSpecialUsage( ContentClass.SpecialUsage.PostRoll ); break;
		}
		// A null root asset gives the content class null metadata, which CCPValidator then treats
		// as having no assets.
		cc.setMetadata( createContentClassMetadata(uicc.getRootAsset()) );
		return cc;
	}
	
	private ContentClassMetadata createContentClassMetadata(UIContentClassAsset rootUIAsset) {
		if (rootUIAsset == null) return null;
		ContentClassMetadata metadata = new ContentClassMetadata();
		addAssets(metadata, rootUIAsset);
		return metadata;
	}

	/**
	 * Copies every per-field setting from the UI field. Suggested values become options, and the
	 * filtered keys become disabled option keys.
	 */
	private ContentClassField createField(UIContentClassField uiField) {
		ContentClassField field = new ContentClassField(uiField.getPath());
		field.setDisabled( uiField.isDisabled() );
		field.setLocked( uiField.isLocked() );
		field.setRequired( uiField.isRequired() );
		field.setMin( uiField.getMin() );
		field.setMax( uiField.getMax() );
		field.setIncludeInBatch( uiField.isIncludeInBatch() );
		field.setAutofillable( uiField.isAutofillable() );
		field.setAutofillProvider( uiField.getAutofillProvider() );
		field.setDisplayPattern( uiField.getDisplayFormat() );
		field.setDefaultValue( uiField.getValue() );
		field.setAttribute( uiField.isAttribute() );
		field.setRequired( uiField.isRequired() );
		List<KeyValuePair> uiOptions = uiField.getSuggestedValues();
		if (uiOptions != null && !uiOptions.isEmpty()) {
			for (KeyValuePair kvp : uiOptions) {
				// The option constructor gets the pair's value first and its key second.
				field.addOption( new ContentClassOption(kvp.getValue(), kvp.getKey()) );
			}
		}
		Set<String> uiKeys = uiField.getFilteredSuggestedValueKeys();
		if (uiKeys != null && !uiKeys.isEmpty()) {
			field.addDisabledOptionKeys( uiKeys );
		}
		return field;
	}
	
	private void addContentClassFields(ContentClassAsset asset, List<UIContentClassField> uiFields) {
		if (uiFields == null || uiFields.isEmpty()) return;
		for (UIContentClassField uiField : uiFields) {
			// A group gets its own field entry, whether or not it is enabled, before its members
			// are added. A child found disabled through its group is therefore flagged by the
			// validator's parent check.
			if (uiField instanceof UIContentClassFieldGroup) {
				UIContentClassFieldGroup uiGroup = (UIContentClassFieldGroup) uiField;
				ContentClassField field = createField(uiField);
				asset.addFieldAndParents(field);
				addContentClassFields(asset, uiGroup.getFields());
			}
			else {
				// A disabled field left at its defaults produces no entry, so the validator treats
				// it the same as a missing field.
				if (uiField.isEnabled() || uiField.hasNonDefaultValues()) {
					ContentClassField field = createField(uiField);
					asset.addFieldAndParents(field);
				}
			}
		}
	}
	
	private ContentClassAsset createAsset(UIContentClassAsset uiAsset) {
		ContentClassAsset asset = new ContentClassAsset(uiAsset.getPath());
		asset.setDisabled( uiAsset.isDisabled() );
		asset.setMin( uiAsset.getMin() );
		asset.setMax( uiAsset.getMax() );
		asset.setBatchMin( uiAsset.getBatchMin() );
		asset.setBatchMax( uiAsset.getBatchMax() );
		asset.setRequiresFile( uiAsset.isRequiresFile() );
		asset.setHideFileView( uiAsset.isHideFileView() );
		return asset;
	}
	
	/**
	 * Each asset is added to the metadata before its children are visited, so parents come before
	 * descendants in a depth-first walk.
	 */
	private void addAssets(ContentClassMetadata metadata, UIContentClassAsset uiAsset) {
		ContentClassAsset asset = createAsset(uiAsset);
		addContentClassFields(asset, uiAsset.getFields());
		metadata.addAsset(asset);
		List<UIContentClassAsset> children = uiAsset.getAssets();
		if (children != null && !children.isEmpty()) {
			for (UIContentClassAsset childAsset : children) {
				addAssets(metadata, childAsset);
			}
		}
	}
}
