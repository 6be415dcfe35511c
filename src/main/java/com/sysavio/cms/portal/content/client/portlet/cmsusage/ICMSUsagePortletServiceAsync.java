/*
 * Asynchronous form of the usage service: getData returns nothing and passes the usage data to the
 * callback.
 */
package com.sysavio.cms.portal.content.client.portlet.cmsusage;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface ICMSUsagePortletServiceAsync
{

    /**
     * @see ICMSUsagePortletService#getData()
     */
    public void getData(AsyncCallback<CMSUsagePortletData> callback);
    
}
