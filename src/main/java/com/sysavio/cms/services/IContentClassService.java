/*
 * Declares four POST endpoints under resteasy/contentclassservice, for export, import and listing
 * content class ids and types, each answering XML. Every method takes only the servlet request, so
 * any input is read from it by the implementation.
 */
package com.sysavio.cms.services;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("resteasy")
public interface IContentClassService
{
	@Path("contentclassservice/contentclassexport")
	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes()
	Response contentClassExport(@Context HttpServletRequest servletRequest);

	@Path("contentclassservice/contentclassimport")
	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes()
	Response contentClassImport(@Context HttpServletRequest servletRequest);

	@Path("contentclassservice/contentclassids")
	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes()
	Response getContentClassIds(@Context HttpServletRequest servletRequest);

	@Path("contentclassservice/contentclasstypes")
	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes()
	Response getContentClassTypes(@Context HttpServletRequest servletRequest);
}
