package com.ericsson.neptune.rest.services;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/components")
public interface IComponentManagerResource {

	/**
	 * Retrieve a collection of all components from the CMS
	 * 
	 * @param httprequest
	 *            Http request
	 * @param request
	 *            Java representation of the request
	 * @param uriInfo
	 *            Context for security
	 * @param sec
	 *            Security info
	 * @return Response object with the representations of all components
	 */
	@Path("")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllComponents(@Context HttpServletRequest httprequest, @Context Request request, @Context UriInfo uriInfo,
		    @Context SecurityContext sec);
}
