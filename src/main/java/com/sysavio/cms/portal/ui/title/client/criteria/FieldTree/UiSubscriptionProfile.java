package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node for a metadata enhancement subscription profile; its children are the profile's
 * fields, and its asset type is the profile id.
 */
public class UiSubscriptionProfile extends BaseFieldTreeObject {

	private static final long serialVersionUID = 1L;

	private Long profileId;

	private List<UiSubscriptionFields> subscriptionFields = new ArrayList<UiSubscriptionFields>();

	public UiSubscriptionProfile() {
		// for serialization
	}

	public UiSubscriptionProfile(String name, Long profileId) {
		super(null, UIDataType.COMPLEX, String.valueOf(profileId), name, null, null);
		this.profileId = profileId;
	}

	public Long getProfileId() {
		return profileId;
	}

	public List<UiSubscriptionFields> getSubscriptionFields() {
		return subscriptionFields;
	}

	public void addField(UiSubscriptionFields field) {
		subscriptionFields.add(field);
	}

	/**
	 * The profile's fields.
	 */
	@Override
	public List<IFieldTreeObject> getChildren() {
		return new ArrayList<IFieldTreeObject>(subscriptionFields);
	}

	@Override
	public UIFieldType getFieldType() {
		return UIFieldType.ENHANCEMENT;
	}

	@Override
	public boolean supportsActions() {
		return false;
	}
}
