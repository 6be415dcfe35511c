package com.sysavio.cms.portal.ui.title.client.model.uiservice;

public class TitleListActionInput implements IActionInput {
    private String spec;
    private Integer siteId;

    /**
     * Tells whether a site filter was applied. If this is true then siteId is the site
     * whose tracking records are used by this action.
     */
    private boolean isTrackingSite;

    /**
     * Leaves siteId null and isTrackingSite false, meaning no site filter applies.
     */
    public TitleListActionInput(String spec) {
        this.spec = spec;
    }

    public TitleListActionInput(String spec, Integer siteId, boolean isTrackingSite) {
        this.spec = spec;
        this.siteId = siteId;
        this.isTrackingSite = isTrackingSite;
    }

    public String getSpec() {
        return spec;
    }

    /**
     * Null when the one-argument constructor was used. Unboxing it without a check would throw.
     */
    public Integer getSiteId() {
        return siteId;
    }

    public boolean isTrackingSite() {
        return isTrackingSite;
    }
}
