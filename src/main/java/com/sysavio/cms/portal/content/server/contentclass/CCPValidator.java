/*
 * Checks a partner's field overrides against a content class and reports each override that no
 * longer fits. validate walks every asset and field in the partner metadata, and reportError looks
 * up the matching content-class asset, then the field, then its parent paths, and flags any that
 * are missing or disabled. For custom fields, the parent is a group found through the UI
 * specification: getCFName pulls the name out of the path and getCFGroupPath turns it into a group
 * path. Errors go into a list the caller supplies, and that list's size also sets the error cap.
 */
package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.CCPValidationError;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.TitleConfMetadata;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.Collection;
import java.util.List;

public class CCPValidator {

	/**
	 * The cap is checked against errors.size(), so entries already in the caller's list when
	 * validate starts count toward it.
	 */
	private static final int MAX_ERROR_COUNT = 5;
	private static final String CF_NAME_START = "[@name=";
	
	private UISpecification spec;
	/**
	 * Read once in the constructor and may be null; then every partner field that is checked is
	 * reported, because each asset lookup yields null.
	 */
	private ContentClassMetadata ccMeta;
	
	public CCPValidator(ContentClass cc, UISpecification spec) {
		this.spec = spec;
		this.ccMeta = cc.getMetadata();
	}

	/**
	 * Checks the partner's field overrides against the content class and adds an error
	 * for each overridden field whose asset, field or parent field is missing or disabled
	 * in the content class. At most MAX_ERROR_COUNT errors are collected.
	 * @param partner
	 * @param errors
	 */
	public void validate(ContentClassPartner partner, List<CCPValidationError> errors) {
		if (errors == null) return;
		if (partner == null) return;
		ContentClassMetadata partnerMeta = partner.getMetadata();
		if (partnerMeta == null) return;
		Collection<ContentClassAsset> partnerAssets = partnerMeta.getAssetList();
		if (partnerAssets == null) return;
		for (ContentClassAsset partnerAsset : partnerAssets) {
			String assetPath = partnerAsset.getPath();
			// A null ccMeta or an unknown asset path gives a null ccAsset, so reportError flags
			// every field of that partner asset.
			ContentClassAsset ccAsset = ccMeta == null ? null : ccMeta.getAsset(assetPath);
			Collection<ContentClassField> partnerFields = partnerAsset.getFieldList();
			if (partnerFields != null) {
				for (ContentClassField partnerField : partnerFields) {
					String fieldPath = partnerField.getPath();
					if (reportError(ccAsset, fieldPath)) {
						// Checked only once an error is found and before adding it, so the list
						// never grows past the cap here; with five entries already present, the
						// next error ends the whole validation.
						if (errors.size() >= MAX_ERROR_COUNT) return;
						CCPValidationError error = new CCPValidationError();
						error.partnerId = partner.getProviderId();
						error.assetPath = assetPath;
						error.fieldPath = fieldPath;
						errors.add(error);
					}
				}
			}
		}
	}
	
	private boolean reportError(ContentClassAsset ccAsset, String fieldPath) {
		// check asset
		if (ccAsset == null || ccAsset.isDisabled()) return true;
		// check field itself
		ContentClassField ccField = ccAsset.getField(fieldPath);
		if (ccField == null || ccField.isDisabled()) return true;
		// check parents
		String assetPath = ccAsset.getPath();
		// Custom field paths look like "/Fields/CustomFields/...[@name=X]"; their parent is the
		// group the UI specification assigns to X, not a path prefix.
		if (fieldPath.startsWith("/Fields/CustomFields/")) {
			// custom field
			String cfGroupPath = getCFGroupPath(assetPath, fieldPath);
			ccField = ccAsset.getField(cfGroupPath);
			if (ccField == null || ccField.isDisabled()) {
				return true;
			}
		}
		else {
			// Example: "/Fields/A/B/name" splits into "", "Fields", "A", "B", "name"; the loop
			// checks "/Fields/A" and then "/Fields/A/B". A top-level "/Fields/name" has three
			// elements, so no parent is checked.
			String[] elements = fieldPath.split("/");
			if (elements != null && elements.length > 2) {
				StringBuilder bld = new StringBuilder("/Fields");
				// skip 2 first elements (/Fields) and last element (field name)
				for (int i = 2; i < elements.length - 1; i++) {
					bld.append("/" + elements[i]);
					String parentFieldPath = bld.toString();
					ccField = ccAsset.getField(parentFieldPath);
					if (ccField == null || ccField.isDisabled()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the path carries no name. Otherwise, a group id "g1" gives
	 * "/Fields/CustomFields;g1".
	 */
	String getCFGroupPath(String assetPath, String cfPath) {
		String cfName = getCFName(cfPath);
		if (cfName == null) return null;
		TitleConf asset = spec.findAssetByPath(assetPath);
		TitleConfMetadata md = asset.getTitleConfMetadata();
		String groupId = md.customFields.getGroupIdByFieldName(cfName);
		String groupPath = "/Fields/CustomFields;" + groupId;
		return groupPath;
	}
	
	String getCFName(String cfPath) {
		int idx = cfPath.indexOf(CF_NAME_START);
		if (idx < 0) return null;
		int start = idx + CF_NAME_START.length();
		int end = cfPath.indexOf(']', start);
		if (end <= start) return null;
		return cfPath.substring(start, end);
	}
}
