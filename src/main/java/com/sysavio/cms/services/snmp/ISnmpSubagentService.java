/*
 * JAX-RS contract under /snmp that lets an SNMP subagent read a single MBean attribute, returned
 * as JSON.
 */
package com.sysavio.cms.services.snmp;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

/**
 * This interface provides CMS bean values to the Snmp subagent.
 *
 */
@Path("/snmp")
public interface ISnmpSubagentService {
	
    /**
     * GET /snmp/mbeanname?mbeanName=...&attribute=... with the MBean object name and the attribute
     * to read.
     */
    @Path("/mbeanname")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
	public Response getAttributeByMbeanName(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@HeaderParam("Authorization") String authorizationHeader,
			@QueryParam("mbeanName") String mbeanName,
			@QueryParam("attribute") String attribute);
}
