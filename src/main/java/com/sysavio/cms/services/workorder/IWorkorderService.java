package com.sysavio.cms.services.workorder;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Work Order Rest interface definition.
 */
@Deprecated
@Path("/workorders")
public interface IWorkorderService {

/**
 * Retrieve all work order statuses.
 *
 * @param servletRequest the servlet request
 * @param request the Request HTTP
 * @param uri the uri info
 * @param titleId the id of the Title for the work order.
 * @param start start date
 * @param end end date
 * @param templates the templates
 * @param rowNum number of row to be skipped for the query
 * @param count number of row to be retrieved
 * @return list of work orders
 */
	@GET
    @Path("")
    @Produces({"application/xml", "application/json" })
	Response getWorkorders(@Context HttpServletRequest servletRequest, @Context Request request, @Context UriInfo uri, 
    		@QueryParam("titleId") final List<Long> titleId, 
    		@QueryParam("start") String start, @QueryParam("end") String end,
    		@QueryParam("template") List<Long> templates, @QueryParam("rowNum") @DefaultValue("0") int rowNum,
            @QueryParam("count") @DefaultValue("-1") int count);
  
    /**
     * Retrieve work order info.
     *
     * @param servletRequest the servlet request
     * @param request the Request HTTP
     * @param workorderId work order id
     * @return the work order info
     */
	@GET
	@Path("{id}")
    @Produces({"application/xml", "application/json" })
    Response getWorkorder(@Context HttpServletRequest servletRequest, @Context Request request, @PathParam("id") final long workorderId);

}
