package com.sysavio.cms.portal.content.client.customfield.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**********************************************************
 * Class Purpose: Holds CustomFieldInformation
 * 						 
***********************************************************/

public class UICustomFieldAsset implements IsSerializable
{
	/**
	 * A node of the custom field tree. assetList holds child nodes and groupList holds this node's
	 * field groups.
	 */
	private String	displayName;

	private String	assetPath;

	private boolean	disabled;

	/**
	 * Both lists stay null, not empty, until the first add or set, so getters can return null.
	 */
	private List<UICustomFieldGroup>	groupList;

	private List<UICustomFieldAsset>	assetList;


	/**
	 * GWT RPC needs this no-arg constructor to rebuild instances.
	 */
	public UICustomFieldAsset()
	{
		super();
	}


	public void addGroup(	UICustomFieldGroup group	)
	{
		if(groupList == null)
		{
			groupList	=	new ArrayList<UICustomFieldGroup>();
		}
		groupList.add(group);
	}


	/**
	 * @return the disabled
	 */
	public boolean isDisabled()
	{
		return disabled;
	}


	/**
	 * @param disabled
	 *            the disabled to set
	 */
	public void setDisabled(	boolean disabled	)
	{
		this.disabled	=	disabled;
	}


	/**
	 * @return the groupList
	 */
	public List<UICustomFieldGroup> getGroupList()
	{
		// Returns the stored list itself, not a copy, or null when no group was ever added.
		return groupList;
	}


	/**
	 * @param groupList
	 *            the groupList to set
	 */
	public void setGroupList(	List<UICustomFieldGroup> groupList	)
	{
		// Keeps the given list by reference, so a later addGroup appends to the caller's list.
		this.groupList	=	groupList;
	}


	/**
	 * @return the displayName
	 */
	public String getDisplayName()
	{
		return displayName;
	}


	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(	String displayName	)
	{
		this.displayName	=	displayName;
	}


	/**
	 * @return the assetPath
	 */
	public String getAssetPath()
	{
		return assetPath;
	}


	/**
	 * @param assetPath
	 *            the assetPath to set
	 */
	public void setAssetPath(	String assetPath	)
	{
		this.assetPath	=	assetPath;
	}


	/**
	 * @return the assetList
	 */
	public List<UICustomFieldAsset> getAssetList()
	{
		return assetList;
	}


	/**
	 * @param assetList
	 *            the assetList to set
	 */
	public void setAssetList(	List<UICustomFieldAsset> assetList	)
	{
		this.assetList	=	assetList;
	}


	/**
	 * Creates the child list on first use, so a leaf node keeps assetList null.
	 */
	public void addAsset(	UICustomFieldAsset child	)
	{
		if(assetList == null)
		{
			assetList	=	new ArrayList<UICustomFieldAsset>();
		}
		assetList.add(child);
	}

}
