/*
 * Declares the POST endpoints under resteasy/customfieldsservice for custom fields. Export answers
 * XML, and import accepts an XML body that CustomFieldsService reads straight from the request
 * stream.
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
public interface ICustomFieldsService 
{
	@Path("customfieldsservice/customfieldsexport")
	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes()
	public Response customFieldsExport(@Context HttpServletRequest servletRequest);
	
	@Path("customfieldsservice/customfieldsimport")
	@POST
	@Consumes(MediaType.APPLICATION_XML)
	public Response customFieldsImport(@Context HttpServletRequest servletRequest);
}
