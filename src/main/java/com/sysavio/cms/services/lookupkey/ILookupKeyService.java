/*
 * JAX-RS contract under /lookupkey for reading, creating and deleting a key by numeric id; the
 * request objects arrive through @Context injection.
 */
package com.sysavio.cms.services.lookupkey;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

@Path("/lookupkey")
public interface ILookupKeyService {

   @GET
   @Path("/{id}")
   @Produces({MediaType.APPLICATION_JSON})
   public Response get(@Context HttpServletRequest servletRequest, @PathParam("id") Long id, @Context Request request);

   /**
    * Takes no entity parameter, so the JSON body reaches the implementation only through the
    * injected request; no id is in the path.
    */
   @POST
   @Path("")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   public Response create(@Context HttpServletRequest servletRequest, @Context Request request);

   @DELETE
   @Path("/{id}")
   @Produces({MediaType.TEXT_PLAIN})
   public Response delete(@Context HttpServletRequest servletRequest, @PathParam("id") Long id, @Context Request request);

}
