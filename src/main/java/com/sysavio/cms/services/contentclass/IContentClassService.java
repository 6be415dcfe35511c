/*
 * Declares four POST endpoints under resteasy/contentclassservice for exporting and importing
 * content classes and for listing their ids and types. Each endpoint receives only the raw servlet
 * request through @Context and produces XML, so the implementation must read and parse the body
 * itself.
 */
package com.sysavio.cms.services.contentclass;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("resteasy")
public interface IContentClassService {

    @POST
    @Path("contentclassservice/contentclassexport")
    @Consumes
    @Produces("application/xml")
    public Response contentClassExport(@Context HttpServletRequest servletRequest);
    
    @POST
    @Path("contentclassservice/contentclassimport")
    @Consumes
    @Produces("application/xml")
    public Response contentClassImport(@Context HttpServletRequest servletRequest);
    
    @POST
    @Path("contentclassservice/contentclassids")
    @Consumes
    @Produces("application/xml")
    public Response getContentClassIds(@Context HttpServletRequest servletRequest);
    
    @POST
    @Path("contentclassservice/contentclasstypes")
    @Consumes
    @Produces("application/xml")
    public Response getContentClassTypes(@Context HttpServletRequest servletRequest);
}
