/*
 * Implements the work order REST interface as stubs: both lookups ignore every argument and answer
 * HTTP 410 Gone as plain text, so no work order data is read or returned.
 */
package com.sysavio.cms.services.workorder;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Rest endpoint used to retrieve information about Work Order.
 * All operations respond with status GONE.
 */
public class WorkorderService implements IWorkorderService {

    /** The Constant WORKORDER_VIEW. */
    public static final String WORKORDER_VIEW = "WorkOrderManagement_View";
    
    /**
     * The titleId query values arrive here as externalTitleIds and, like the paging values rowNum
     * and count, go unused.
     */
    @Override
    public Response getWorkorders(HttpServletRequest servletRequest, Request request, UriInfo uri, List<Long> externalTitleIds, String start,
		String end, List<Long> templates, int rowNum, int count) {
		return Response.status(Response.Status.GONE).type("text/plain").build();
	}

	@Override
	public Response getWorkorder(HttpServletRequest servletRequest, Request request, long workorderId) {
		return Response.status(Response.Status.GONE).type("text/plain").build();
	}
	
}
