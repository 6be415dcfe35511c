package com.sysavio.cms.portal.content.client.title.view.compare;

import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;

/**
 * Operational data for the TitleCompareView
 */
public class TitleCompareViewInput {

    public String header;

    /**
     * Names used in the two XML preview headings, first and second title respectively.
     */
    public String displayName1;
    public String displayName2;

    // Browser geometry.
    public int restrictedHeight;
    public int restrictedWidth;

    public String specName;

    // Public data block for the view to make use of.
    public UITitleCompareData compareData;

}
