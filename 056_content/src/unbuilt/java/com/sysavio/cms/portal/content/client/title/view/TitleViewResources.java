package com.sysavio.cms.portal.content.client.title.view;

/**
 * Package wide resources.
 * 
 */
public final class TitleViewResources {
    // Delete asset button images for metadata tab
    public static final String DELETE_IMAGE_URL = "cms_contentmgmt_ui/resources/images/title_metadata_delete.gif";
    public static final String DATATYPE_MISMATCH_LABEL_STYLE = "fieldLabel-datatypeError";
    /**
     * Holds only constants, and the private constructor blocks instantiation.
     */
    private TitleViewResources() {
    }
}
