/*
 * Asynchronous calls that fetch template names as strings and that send a work-order creation
 * message for title ids with a chosen template name. The second call is answered with a
 * WorkOrderCreateResponse.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;

import java.util.List;

public interface ITitleTemplateServiceAsync {
	public void getTemplates( AsyncCallback< List< String > > callback );
	
	public void sendWorkOrderCreateMessage( List< Long > titleIds, String templateName, AsyncCallback< WorkOrderCreateResponse > callback );
}
