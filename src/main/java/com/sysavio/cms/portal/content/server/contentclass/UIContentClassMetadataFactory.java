/*
 * Converts content-class metadata entities into flat UI model objects. Each asset becomes a
 * UIContentClassAssetFlat keyed by its path, and each of its fields a UIContentClassFieldFlat
 * keyed by field path, with options turned into display-name/value pairs. The partner overload
 * builds on the metadata overload, then adds the provider id and name.
 */
package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAssetFlat;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldFlat;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ContentClassPartner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes in CCMetadata (per-vendor or per-partner) and creates a UI class for it
 */
public class UIContentClassMetadataFactory {

	public UIContentClassMetadataFactory() {
	}

	/**
	 * A null metadata or null asset list yields an empty UI metadata object, not null, so the
	 * partner overload can set provider details on the result without a check.
	 */
	public UIContentClassMetadata createUIMetadata(ContentClassMetadata metadata) {
		UIContentClassMetadata uiMetadata = new UIContentClassMetadata();
	
		Collection<ContentClassAsset> assets = (metadata == null) ? null : metadata.getAssetList();
		if (assets != null) {
			for (ContentClassAsset asset: assets) {
				UIContentClassAssetFlat uiAsset = createAsset(asset);
				uiMetadata.putAsset( asset.getPath(), uiAsset );
			}
		}
	
		return uiMetadata;
	}

	public UIContentClassMetadata createUIMetadata(ContentClassPartner partner) {
		// Unlike the metadata overload, a null partner returns null, so callers must check the
		// result.
		if (partner == null) {
			return null;
		}
		
		UIContentClassMetadata uiMetadata = createUIMetadata( partner.getMetadata() );
	
		uiMetadata.setProviderId( partner.getProviderId() );
		uiMetadata.setProviderName( partner.getPartnerName() );
		
		return uiMetadata;
	}
	
	private UIContentClassAssetFlat createAsset(ContentClassAsset asset) {
		if (asset == null) {
			return null;
		}
		
		UIContentClassAssetFlat uiAsset = new UIContentClassAssetFlat();
	
		Collection<ContentClassField> fields = asset.getFieldList();
		if (fields != null) {
			Map<String, UIContentClassFieldFlat> fieldMap = new HashMap<String, UIContentClassFieldFlat>();
			for (ContentClassField field: fields) {
				UIContentClassFieldFlat uiField = createField(field);
				// Fields sharing a path overwrite one another in the HashMap, so the last one in
				// list order wins.
				fieldMap.put(field.getPath(), uiField);
			}
		
			// With a null field list setFields is never called, so the asset keeps its default
			// fields value.
			uiAsset.setFields(fieldMap);
		}
		
		return uiAsset;
	}
	
	private UIContentClassFieldFlat createField(ContentClassField field) {
		UIContentClassFieldFlat uiField = null;
		if (field != null) {
			uiField = new UIContentClassFieldFlat();
		
			uiField.setValue( field.getDefaultValue() );
			uiField.setLocked( field.isLocked() );
			uiField.setDisabledOptionKeys( field.getDisabledOptionKeys() );
		
			List<ContentClassOption> options = field.getOptions();
			// A null or empty options list leaves suggested values unset rather than set to an
			// empty list.
			if ( (options != null) && (!options.isEmpty()) ) {
				List<KeyValuePair> kvps = new ArrayList<KeyValuePair>();
				for (ContentClassOption option: options) {
					// The display name goes first and the value second, so an option shown as
					// "Red" with value "r" becomes the pair ("Red", "r").
					KeyValuePair kvp = new  KeyValuePair( option.getDisplayName(), option.getValue() );
					kvps.add( kvp );
				}
			
				uiField.setSuggestedValues( kvps );
			}
		}
		
		return uiField;
	}
}
