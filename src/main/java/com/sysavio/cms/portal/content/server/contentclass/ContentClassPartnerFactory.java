/*
 * Converts a UIContentClassPartner into a ContentClassPartner entity that holds only the partner's
 * overrides. It walks the same asset tree as ContentClassFactory, but keeps only plain fields with
 * non-default partner values. For those it copies just the lock flag, default value, attribute
 * flag and disabled option keys. Group entries are never stored, and assets left without fields
 * are skipped while their children are still visited. CCPValidator.validate later walks the
 * metadata built here.
 */
package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;

import java.util.List;
import java.util.Set;

public class ContentClassPartnerFactory {

	public ContentClassPartnerFactory() {
	}

	public ContentClassPartner createContentClassPartner(UIContentClassPartner uiccp) {
		// The entity is keyed by the content class id and the partner id taken from the UI model.
		ContentClassPartner ccp = new ContentClassPartner(uiccp.getContentClassId(), uiccp.getPartnerId());
		ccp.setMetadata( createContentClassMetadata(uiccp.getRootAsset()) );
		return ccp;
	}
	
	private ContentClassMetadata createContentClassMetadata(UIContentClassAsset rootUIAsset) {
		if (rootUIAsset == null) return null;
		ContentClassMetadata metadata = new ContentClassMetadata();
		addAssets(metadata, rootUIAsset);
		return metadata;
	}

	private ContentClassField createField(UIContentClassField uiField) {
		ContentClassField field = new ContentClassField(uiField.getPath());
		field.setLocked( uiField.isLocked() );
		field.setDefaultValue( uiField.getValue() );
		field.setAttribute( uiField.isAttribute() );
		// no options for PartnerContentClass: only disabled keys
		Set<String> uiKeys = uiField.getFilteredSuggestedValueKeys();
		if (uiKeys != null && !uiKeys.isEmpty()) {
			field.addDisabledOptionKeys( uiKeys );
		}
		return field;
	}

	private void addContentClassFields(ContentClassAsset asset, List<UIContentClassField> uiFields) {
		if (uiFields == null || uiFields.isEmpty()) return;
		for (UIContentClassField uiField : uiFields) {
			if (uiField instanceof UIContentClassFieldGroup) {
				UIContentClassFieldGroup uiGroup = (UIContentClassFieldGroup) uiField;
				// the group itself is not added, only its fields
				addContentClassFields(asset, uiGroup.getFields());
			}
			else {
				if (uiField.hasNonDefaultPartnerValues()) {
					ContentClassField field = createField(uiField);
					// Unlike ContentClassFactory, this uses addField, so parent entries are not
					// added here. CCPValidator checks parents against the content class instead.
					asset.addField(field);
				}
			}
		}
	}
	
	private ContentClassAsset createAsset(UIContentClassAsset uiAsset) {
		ContentClassAsset asset = new ContentClassAsset(uiAsset.getPath());
		// Only the path is copied; no asset-level limits or flags are carried for a partner.
		return asset;
	}
	
	private void addAssets(ContentClassMetadata metadata, UIContentClassAsset uiAsset) {
		// add the asset to meta only if it is not empty (some field has non-default partner values)
		ContentClassAsset asset = createAsset(uiAsset);
		addContentClassFields(asset, uiAsset.getFields());
		if (!asset.isEmpty()) {
			metadata.addAsset(asset);
		}
		// Children are visited even when this asset was skipped, so an override deep in the tree
		// can appear without its ancestor assets.
		List<UIContentClassAsset> children = uiAsset.getAssets();
		if (children != null && !children.isEmpty()) {
			for (UIContentClassAsset childAsset : children) {
				addAssets(metadata, childAsset);
			}
		}
	}
}
