/*
 * Callback form of IListGeoRedundancy; the portlet's reload passes its callback here.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IListGeoRedundancyAsync {
	void getData(AsyncCallback<GeoRedundancyPortletData> callback);
}
