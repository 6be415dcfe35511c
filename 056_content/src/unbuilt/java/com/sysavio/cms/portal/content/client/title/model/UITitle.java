/*
 * Client-side title model that groups an id, metadata and history, and can be sent through GWT
 * RPC. createCopy builds a new instance with the same id, and gets its metadata and history from
 * each part's own createCopy.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;

public class UITitle implements IsSerializable, ICopyable {
    private Long id;
    private UITitleMetadata metadata;
    private UITitleHistory history;

    /**
     * @return Title Resource Id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param titleId Title ResourceId to set
     */
    public void setId(Long titleId) {
        this.id = titleId;
    }

    /**
     * @return title's metadata
     */
    public UITitleMetadata getMetadata() {
        return metadata;
    }

    /**
     * @param metadata to set
     */
    public void setMetadata(UITitleMetadata metadata) {
        this.metadata = metadata;
    }

    public UITitleHistory getHistory() {
        return history;
    }

    public void setHistory(UITitleHistory history) {
        this.history = history;
    }

    @Override
    public UITitle createCopy() {
        final UITitle copy = new UITitle();
        // The Long id is immutable, so the copy can share the same reference.
        copy.setId(this.getId());

        // A null part stays null in the copy, because calling createCopy on it would throw a
        // NullPointerException.
        if (this.getMetadata() != null) {
            copy.setMetadata(this.getMetadata().createCopy());
        }
        if (this.getHistory() != null) {
            copy.setHistory(this.getHistory().createCopy());
        }

        return copy;
    }
}
