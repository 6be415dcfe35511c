/*
 * JAX-RS contract for GET /cms/health returning plain text; the servlet request and JAX-RS Request
 * are injected through @Context, so callers supply no parameters.
 */
package com.sysavio.cms.services.health;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

@Path("/cms")
public interface ICMSHealthService {

   @GET
   @Path("/health")
   @Produces({ MediaType.TEXT_PLAIN})
   public Response getHealth(@Context final HttpServletRequest servletRequest, @Context final Request request);

}
