/*
 * JAX-RS contract for listing resources: a GET on /resources that answers in JSON or XML. The
 * runtime injects the servlet request, the request used for content negotiation and the
 * Authorization header.
 */
package com.sysavio.cms.services.resourcemanagement;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

@Path("/resources")
public interface IResourceService {

    /**
     * The empty path binds this method to the class path itself.
     */
    @GET
    @Path("")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getResources(@Context HttpServletRequest servletRequest,
            @Context Request request, @HeaderParam("Authorization") String authHeader);
}
