/*
 * Keeps a title's progress items together with its latest version string. createCopy copies the
 * version and builds a new list that holds a fresh copy of every item.
 */
package com.sysavio.cms.portal.content.client.title.model.history;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

import java.util.ArrayList;
import java.util.List;

/** History for a UI Title. */
public class UITitleHistory implements IsSerializable, ICopyable {
    /** The list of progress entries. */
    List<UIProgressItem> progressItems = new ArrayList<UIProgressItem>();
    /** The latest title version. */
    private String latestTitleVersion;

    /**
     * Returns the list the object holds, not a copy. createCopy adds each item to the copy's list
     * through this getter.
     */
    public List<UIProgressItem> getProgressItems() {
        return progressItems;
    }

    public void setProgressItems(final List<UIProgressItem> progressItems) {
        // A null argument is replaced with an empty list, so the setter never stores null and the
        // loop in createCopy needs no null check.
        this.progressItems = progressItems != null ? progressItems : new ArrayList<UIProgressItem>();
    }

    public String getLatestTitleVersion() {
        return latestTitleVersion;
    }

    public void setLatestTitleVersion(final String latestTitleVersion) {
        this.latestTitleVersion = latestTitleVersion;
    }

    @Override
    public UITitleHistory createCopy() {
        final UITitleHistory copy = new UITitleHistory();

        copy.setLatestTitleVersion(this.getLatestTitleVersion());

        for (final UIProgressItem progressItem : this.getProgressItems()) {
            copy.getProgressItems().add(progressItem.createCopy());
        }

        return copy;
    }
}
