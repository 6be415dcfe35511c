/*
 * Holds one metadata value of a title, located by an xpath string and tagged with its asset type.
 * LastModifiedPortlet joins the non-empty values of these objects into a title's link text.
 */
package com.sysavio.cms.portal.content.client.model.portlet.modified;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class TitleMetadata implements IsSerializable {

	private String assetType;
	private String value;
	private String xpath;

	public TitleMetadata() {
	}

	/**
	 * The arguments come in the order xpath, value, assetType.
	 */
	public TitleMetadata(String xpath, String value, String assetType) {
		this.xpath = xpath;
		this.value = value;
		this.assetType = assetType;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}
}
