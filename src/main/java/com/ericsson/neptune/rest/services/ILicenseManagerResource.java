/*
 * JAX-RS contract for licensing lookups under /licensing, with JSON output: one GET returns all
 * properties and another returns a single property chosen by the key query parameter.
 */
package com.ericsson.neptune.rest.services;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/licensing")
public interface ILicenseManagerResource {

   @Path("")
   @GET
   @Produces(MediaType.APPLICATION_JSON)
   public Response getProperties(@Context HttpServletRequest httpRequest, @Context Request request, @Context UriInfo uriInfo,
         @Context SecurityContext sec);

   /**
    * Key defaults to TSTVLicense when the query parameter is missing, and the path segment is a
    * template whose value is bound to no parameter.
    */
   @GET
   @Path("{getProperty}")
   @Produces(MediaType.APPLICATION_JSON)
   public Response getProperty(@DefaultValue("TSTVLicense") @QueryParam("key") String key, @Context HttpServletRequest httpRequest,
         @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sec);
   
}
