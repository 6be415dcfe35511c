/*
 * Declares the JAX-RS GET endpoint at /categories, answering in XML or JSON, whose implementation
 * receives the servlet request, the JAX-RS Request and the raw Authorization header value.
 */
package com.sysavio.cms.services.titles;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/categories")
public interface ICategoryService {
    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    Response getCategories( @Context HttpServletRequest request,
                            @Context javax.ws.rs.core.Request jaxrsRequest,
                            @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader);

}
