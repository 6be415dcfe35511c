package com.ericsson.cms.tools.ui.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A link of the tools portlet: where it goes and the text shown.
 */
public class Link implements IsSerializable {

    private String href;
    private String displayName;

    public Link() {
    }

    public Link(String href, String displayName) {
        this.href = href;
        this.displayName = displayName;
    }

    public String getHref() {
        return href;
    }

    public String getDisplayName() {
        return displayName;
    }
}
