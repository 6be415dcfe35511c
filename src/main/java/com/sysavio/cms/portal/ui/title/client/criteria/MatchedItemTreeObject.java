/*
 * Tree item for a matched field that keeps a link to a parent XmlTreeObject. Its full display name
 * joins the matched label, the asset type and the display name with dots. The second constructor
 * copies asset type, display name, xpath and data type from an existing tree object.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class MatchedItemTreeObject extends XmlTreeObject{
	 private XmlTreeObject parent;
	 private TitleConstants myConstants = GWT.create(TitleConstants.class);
	public MatchedItemTreeObject(String assetType, String displayName,
			String xpath, UIFieldDataType dataType, XmlTreeObject parent) {
		super(assetType, displayName, xpath, dataType);
	    setParent(parent);
	}
	
	public MatchedItemTreeObject(XmlTreeObject userObject,
			XmlTreeObject parent) {
	    super(userObject.getAssetType(), userObject.getDisplayName(), userObject.getXpath(), userObject.getDataType());  	
	    setParent(parent);
	}
	public void setParent(XmlTreeObject parent) {
		this.parent = parent;
	}
	public XmlTreeObject getParent() {
		return parent;
	}
	
	@Override
	public String getFullDisplayName(){
		return myConstants.matched() +"."+this.getAssetType()+"."+getDisplayName();
	}

}
