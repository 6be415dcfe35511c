package com.sysavio.cms.portal.content.client.portlet.cmsusage;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Service interface for the CMS usage portlet.
 * 
 */
@RemoteServiceRelativePath("service/portlet/CMSUsagePortletService")
public interface ICMSUsagePortletService extends RemoteService
{

    
    /**
     * Gets the CMS usage data
     * 
     * @return The CMSUsagePortletData
     * @throws NeptuneException Thrown when an unrecoverable error occurs
     */
    public CMSUsagePortletData getData() 
            throws NeptuneException;

    
}
