/*
 * Declares a read-only JAX-RS resource at "rules" that lists rule sets or fetches one by id,
 * answering XML or JSON. In JSON output the Mapped annotation maps the services namespace to no
 * prefix and writes href attributes as elements.
 */
package com.sysavio.cms.services;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

@Path("rules")
public interface IRuleServiceNG
{
	/**
	 * When the Accept header is missing it defaults to JSON. q, md and filter default to empty
	 * strings and detail to "Summary", while package has no default and arrives null when absent.
	 */
	@GET
	@Path("")
	@Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Mapped(namespaceMap = @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = ""), attributesAsElements =
	{ "href" })
	public Response list(	@Context HttpServletRequest request,
							@Context UriInfo uriInfo,
							@DefaultValue("application/json") @HeaderParam("Accept") String acceptHeader,
							@QueryParam("package") String packageID,
							@DefaultValue("") @QueryParam("q") String q,
							@DefaultValue("") @QueryParam("md") String md,
							@DefaultValue("") @QueryParam("filter") String filter,
							@DefaultValue("Summary") @QueryParam("detail") String detail);

	/**
	 * The id path segment is converted to Integer by the runtime before the method is called.
	 */
	@GET
	@Path("/{id}")
	@Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Mapped(namespaceMap = @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = ""), attributesAsElements =
	{ "href" })
	public Response get(@Context HttpServletRequest request,
						@DefaultValue("application/json") @HeaderParam("Accept") String acceptHeader,
						@PathParam("id") Integer ruleSetId);
}
