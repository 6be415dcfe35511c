/*
 * Declares the JAX-RS endpoint for CIS: a POST to a one-segment path, the site ID, hands the raw
 * servlet request and response to processMessage.
 */
package com.ericsson.cms.services.CIS;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path ("")
public interface ICISService
{
  @POST
  @Path ("{siteId}")
  Response processMessage
  (@Context HttpServletRequest servletRequest, 
   @Context HttpServletResponse servletResponse,
   @PathParam ("siteId") String siteId);
}
