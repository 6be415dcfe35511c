package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;

/**
 * Tree node for a field of a metadata enhancement subscription profile. Its asset type is the
 * profile id and its full name is "profile.field". Enhancement fields can be tested but are never
 * the target of an action.
 */
public class UiSubscriptionFields extends BaseFieldTreeObject {

	private static final long serialVersionUID = 1L;

	private UiSubscriptionProfile profile;

	public UiSubscriptionFields() {
		// for serialization
	}

	public UiSubscriptionFields(UIDataType dataType, String displayName, String fieldIdentifier,
			UiSubscriptionProfile profile, String complexType) {
		super(fieldIdentifier, dataType, String.valueOf(profile.getProfileId()), displayName, complexType, null);
		this.profile = profile;
	}

	@Override
	public String getFullDisplayName() {
		return profile.getSimpleDisplayName() + "." + displayName;
	}

	@Override
	public UIFieldType getFieldType() {
		return UIFieldType.ENHANCEMENT;
	}

	@Override
	public boolean supportsActions() {
		return false;
	}

	@Override
	public boolean supportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		return !isActionTarget(criteriaType) && super.supportsCriteriaType(criteriaType, mode);
	}
}
