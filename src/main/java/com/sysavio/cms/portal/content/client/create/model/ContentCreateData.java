/*
 * Holds the source partners offered by the content create view, each with its own content classes,
 * and crosses the GWT RPC boundary as one object. Partners are added one at a time. sort orders
 * them and then each partner's classes. Lookups first find a partner by numeric id, given as a
 * string or a long, and then ask that partner for a content class.
 */
package com.sysavio.cms.portal.content.client.create.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**********************************************************
 * Class Purpose: 		 Model data object for content create view
 * 						 
***********************************************************/



public class ContentCreateData implements IsSerializable
{

	private List<UISourcePartner>	sourcePartnerList	=	new ArrayList<UISourcePartner>();



	/**
	 * Returns the live list, so changes made by the caller show up in this object.
	 */
	public List<UISourcePartner> getSourcePartnerList()
	{
		return sourcePartnerList;
	}


	public void addSourcePartner(	UISourcePartner sourcePartner	)
	{
		sourcePartnerList.add(sourcePartner);
	}


	public UISourcePartner getSourcePartnerById(	String sourePartnerId	)
	{
		try
		{
			// Example: "42" becomes 42 and the first partner with id 42 is returned. "abc" throws
			// NumberFormatException, which is caught below, so the method returns null.
			long id	=	Long.parseLong(sourePartnerId);
			for(UISourcePartner partner:	sourcePartnerList)
			{
				if(partner.getId() == id)
				{
					return partner;
				}
			}
		}
		catch(Exception ex)
		{
			// an unparsable id matches no partner
		}
		return null;
	}


	public void sort()
	{
		Collections.sort(sourcePartnerList);
		for(UISourcePartner sp:	sourcePartnerList)
		{
			sp.sortContentClasses();
		}
	}


	public UIContentClass findContentClass(	long partnerId, long contentClassId	)
	{
		UISourcePartner sp	=	findPartner(partnerId);
		if(sp != null)
		{
			return sp.findContentClass(contentClassId);
		}
		return null;
	}


	private UISourcePartner findPartner(	long partnerId	)
	{
		for(UISourcePartner sp:	sourcePartnerList)
		{
			if(sp.getId() == partnerId)
			{
				return sp;
			}
		}
		return null;
	}

}
