/*
 * Holds a title's root asset, status, validation messages and active flag, and can copy them.
 * createCopy shares the status enum value and copies the flag. It copies the root asset through
 * the asset's own createCopy when one is set, and it adds a copy of each validation message to the
 * new object's list.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Meta-data information of UITitle model.
 */
public class UITitleMetadata implements IsSerializable, ICopyable {
    /** Root asset. */
    private UIAsset rootAsset; // root asset
    /** Title status. */
    private UITitleStatus titleStatus; // enumeration of title status
    /** Validation messages. */
    private List<UITitleValidationMessage> validationMessages = new ArrayList<UITitleValidationMessage>();
    /** Active flag. */
    private boolean active = true;


    /**
     * @return root asset.
     */
    public UIAsset getRootAsset() {
        return rootAsset;
    }
    /**
     * @param rootAsset to set
     */
    public void setRootAsset(UIAsset rootAsset) {
        this.rootAsset = rootAsset;
    }
    /**
     * @return title status.
     */
    public UITitleStatus getTitleStatus() {
        return titleStatus;
    }
    /**
     * @param titleStatus to set.
     */
    public void setTitleStatus(UITitleStatus titleStatus) {
        this.titleStatus = titleStatus;
    }
    /**
     * Returns the list the object holds. There is no setter, so callers change the messages on
     * this list directly. The list starts empty and is never null within this class.
     */
    public List<UITitleValidationMessage> getValidationMessages() {
        return validationMessages;
    }
    /**
     * A new instance is active by default.
     */
    public boolean isActive() {
        return active;
    }
    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public UITitleMetadata createCopy() {
        final UITitleMetadata copy = new UITitleMetadata();

        copy.setTitleStatus(this.getTitleStatus());
        // This line is needed because a fresh instance starts with active set to true. Without it,
        // the copy of an inactive title would come back active.
        copy.setActive(this.isActive());

        // A missing root asset stays null in the copy.
        if (this.getRootAsset() != null) {
            copy.setRootAsset(this.getRootAsset().createCopy());
        }
        for (UITitleValidationMessage validationMessage : this.getValidationMessages()) {
            copy.getValidationMessages().add(validationMessage.createCopy());
        }

        return copy;
    }
}
