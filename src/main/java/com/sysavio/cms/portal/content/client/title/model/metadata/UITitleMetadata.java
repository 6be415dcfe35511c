/*
 * Groups a title's root asset, status, validation messages and active flag for the UI, and
 * createCopy builds a copy that shares no asset tree or message objects with the original. Copying
 * descends into the root asset and each message through their own createCopy methods, while the
 * status object is shared between original and copy.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A UI class to encapsulate the metadata for a particular Title record.
 * 
 */
public class UITitleMetadata implements IsSerializable, ICopyable {
	private UIAsset rootAsset;
	private UITitleStatus titleStatus;
	/**
	 * Created with the object and reachable only through the getter, so callers add or remove
	 * messages on this list directly; there is no setter to replace it.
	 */
	private List<UITitleValidationMessage> validationMessages = new ArrayList<UITitleValidationMessage>();
	/**
	 * New metadata counts as active until setActive(false) is called.
	 */
	private boolean active = true;

	public UIAsset getRootAsset() {
		return rootAsset;
	}

	public void setRootAsset(UIAsset rootAsset) {
		this.rootAsset = rootAsset;
	}

	public UITitleStatus getTitleStatus() {
		return titleStatus;
	}

	public void setTitleStatus(UITitleStatus titleStatus) {
		this.titleStatus = titleStatus;
	}

	public List<UITitleValidationMessage> getValidationMessages() {
		return validationMessages;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	/**
	 * Create a deep copy of this object
	 */
	public UITitleMetadata createCopy() {
		UITitleMetadata result = new UITitleMetadata();
		// The status reference is shared, not copied, so both objects see any change made to that
		// status object.
		result.setTitleStatus(this.getTitleStatus());
		result.setActive(this.isActive());
		// A null root asset stays null in the copy instead of calling createCopy on it.
		if (this.getRootAsset() != null) {
			result.setRootAsset(this.getRootAsset().createCopy());
		}
		// Messages go into the copy's own list in the same order, each copied through its own
		// createCopy.
		for (UITitleValidationMessage otherMessage : this.getValidationMessages()) {
			result.getValidationMessages().add(otherMessage.createCopy());
		}
		return result;
	}

}
