/*
 * Holds the image path and CSS style names used by the title view as constants; the private
 * constructor prevents instances.
 */
package com.sysavio.cms.portal.content.client.title.view;

public final class TitleViewResources {
	public static final String DELETE_IMAGE_URL = "cms_contentmgmt_ui/resources/images/title_metadata_delete.gif";
	public static final String STYLE_DATATYPE_MISMATCH_LABEL = "content-AssetContent-datatypeMismatchLabel";
	public static final String STYLE_FIELD_DELETE_BUTTON = "content-AssetContent-deleteButton";
	
	private TitleViewResources () {
		
	}
}
