/*
 * Holds one tree node's data: asset type, display name, xpath and field data type. Two objects are
 * equal only when both their asset types and xpaths are equal; display name and data type do not
 * count.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class XmlTreeObject {
	private UIFieldDataType dataType;
	private String displayName;
	private String xpath;
	private String assetType;
	
	public XmlTreeObject(String assetType, String displayName, String xpath, UIFieldDataType dataType){
		this.assetType = assetType;
		this.displayName = displayName;
		this.dataType = dataType;
		this.xpath = xpath;
	}
	
	public UIFieldDataType getDataType(){
		return dataType;
	}
	
	public void setDataType(UIFieldDataType dataType){
		this.dataType = dataType;
	}
	
	
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getXpath(){
		return xpath;
	}
	
	public void setXpath(String xpath){
		this.xpath = xpath;
	}
	
	public String getAssetType(){
		return this.assetType;
	}
	
	public void setAssetType(String assetType){
		this.assetType = assetType;
	}
	
	/**
	 * Asset type and display name joined by a dot; for example, "movie" and "Title" give
	 * "movie.Title".
	 */
	public String getFullDisplayName(){
		return assetType + "." + displayName;
	}
	
	
	/**
	 * Only assetType and xpath are compared, so nodes that differ only in display name or data
	 * type count as equal.
	 */
	public boolean equals(Object obj){
		if(obj instanceof XmlTreeObject){
			XmlTreeObject otherVal = (XmlTreeObject)obj;
			boolean assetTypeEqual = otherVal.assetType.equals(assetType);
			boolean xpathEqual = otherVal.xpath.equals(xpath);
			if(assetTypeEqual && xpathEqual){
				return true;
			}
			else{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Combines the same two fields as equals, counting a null as 0: 31 times the asset type's hash
	 * plus the xpath's hash. Changing either field while the object is a key in a hash collection
	 * makes it unfindable.
	 */
	public int hashCode(){
		int result = (assetType == null) ? 0 : assetType.hashCode();
		result = 31 * result + ((xpath == null) ? 0 : xpath.hashCode());
		return result;
	}
	
	/**
	 * Display name, asset type and xpath, separated by pipes.
	 */
	public String toString(){
		return displayName + "|" + assetType + "|" + xpath;
	}
	
}
