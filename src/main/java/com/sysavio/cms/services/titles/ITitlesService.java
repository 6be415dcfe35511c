/*
 * Declares two XML ingest endpoints under resteasy/titlesservice/ingestMetadata. The request body
 * arrives as a raw InputStream, with the provider and, optionally, the content class taken from
 * the path.
 */
package com.sysavio.cms.services.titles;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("resteasy")
public interface ITitlesService {

    /**
     * Matches .../{providerId}/{contentClass}. Each template variable matches exactly one path
     * segment, so this overload and the shorter one never catch the same request.
     */
    @Path("titlesservice/ingestMetadata/{providerId}/{contentClass}")
    @POST
    @Consumes("application/xml")
    @Produces("application/xml")
    Response ingestMetadata( @Context HttpServletRequest request,
                             @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                             @PathParam("providerId") String providerId,
                             @PathParam("contentClass") String contentClass,
                             @Context UriInfo uri,
                             InputStream is);

    /**
     * Used when the path ends at providerId, so no content class is given.
     */
    @Path("titlesservice/ingestMetadata/{providerId}")
    @POST
    @Consumes("application/xml")
    @Produces("application/xml")
    Response ingestMetadata( @Context HttpServletRequest request,
                             @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                             @PathParam("providerId") String providerId,
                             @Context UriInfo uri,
                             InputStream is);
}
