package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;

public class UIActionTitle implements IsSerializable {

    /**
     * Identifies a stored title by id and version. When metadata is set, useMetadataModel() makes
     * it take precedence, so this pair is ignored and may stay null.
     */
    private Long titleId;
    private String version;
    private UITitleMetadata metadata;


    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public UITitleMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(UITitleMetadata metadata) {
        this.metadata = metadata;
    }


    /**
     * @return true if the metadata field is set and should be used instead of the title id and version
     */
    public boolean useMetadataModel() {
        return metadata != null;
    }
}
