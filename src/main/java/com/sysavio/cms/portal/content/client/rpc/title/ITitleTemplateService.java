package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * An interface which provides methods to retrieve usable templates for use in work order creation.
 */
@RemoteServiceRelativePath (value="service/content/titleTemplateProvider")
public interface ITitleTemplateService extends RemoteService {

    /**
     * Return a list of template names which are available for use by clients for work order creation.
     * 
     * @return templates.
     * @throws NeptuneException
     */
    public List<String> getTemplates() throws NeptuneException;

    /**
     * Send messages to combine Title data into Work Orders.
     * 
     * @param titleIds
     * @param template
     * 
     * @return
     *      A simple report of queued and failed work orders.
     */
    public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> titleIds, String template) throws NeptuneException ;
}
