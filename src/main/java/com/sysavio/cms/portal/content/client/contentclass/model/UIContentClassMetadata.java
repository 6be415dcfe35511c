/*
 * Holds content-class metadata for GWT RPC: flat assets keyed by path, plus built-in provider name
 * and provider id fields. findField looks up a field in an asset by path and falls back to the
 * built-in provider fields when the asset lacks them or isn't registered.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

public class UIContentClassMetadata implements IsSerializable {
	public static final String PATH_PROVIDER_NAME = "/Fields/ProviderInfo/Name";
	public static final String PATH_PROVIDER_ID = "/Fields/ProviderInfo/Identifier/Id";
	
	/**
	 * Created up front, so the provider setters, getters and findField's fallback never see null.
	 */
	private UIContentClassFieldFlat providerNameField = new UIContentClassFieldFlat();
	private UIContentClassFieldFlat providerIdField = new UIContentClassFieldFlat();
	private Map<String,UIContentClassAssetFlat> assets = new HashMap<>();
	
	public UIContentClassMetadata() {
	}
	
	public void setProviderName(String providerName) {
		providerNameField.setValue(providerName);
	}
	
	public String getProviderName() {
		return providerNameField.getValue();
	}
	
	public void setProviderId(String providerId) {
		providerIdField.setValue(providerId);
	}
	
	public String getProviderId() {
		return providerIdField.getValue();
	}
	
	public void putAsset(String path, UIContentClassAssetFlat asset) {
		assets.put(path, asset);
	}
	
	public UIContentClassAssetFlat getAsset(String path) {
		return assets.get(path);
	}
	
	/**
	 * Example: findField("a", PATH_PROVIDER_ID) gives asset a's own field if it has one, otherwise
	 * providerIdField.
	 */
	public UIContentClassFieldFlat findField(String assetPath, String fieldPath) {
		if ((assetPath == null) || (fieldPath == null)) return null;
		if (assets != null) {
			UIContentClassAssetFlat asset = assets.get(assetPath);
			if (asset != null) {
				if (fieldPath.equals(UIContentClassMetadata.PATH_PROVIDER_ID)) {
					return (asset.getFieldByPath(fieldPath) == null) ? providerIdField : asset.getFieldByPath(fieldPath);
				}
				if (fieldPath.equals(UIContentClassMetadata.PATH_PROVIDER_NAME)) {
					return (asset.getFieldByPath(fieldPath) == null) ? providerNameField : asset.getFieldByPath(fieldPath);
				}
				// Other paths in a known asset get no fallback and may give null.
				return asset.getFieldByPath(fieldPath);
			}
		}
		// Reached when no asset is registered under assetPath.
		if (fieldPath.equals(UIContentClassMetadata.PATH_PROVIDER_ID)) {
			return providerIdField;
		}
		if (fieldPath.equals(UIContentClassMetadata.PATH_PROVIDER_NAME)) {
			return providerNameField;
		}
		return null;
	}
}
