/*
 * Declares the REST contract for MSO records under the "msos" path: create, fetch, list, update
 * and delete MSOs, look up a site by name, and attach or detach sites. Create and update come in
 * XML and JSON pairs; the XML versions bind the body to an Mso object and the JSON versions
 * receive it as a raw String. Every method also receives the Authorization header, the servlet
 * request, Request, UriInfo and SecurityContext. Identifiers here are strings rather than the
 * numeric ids used by the partner service, and several methods take HTTP date headers that the
 * runtime converts to java.util.Date, leaving them null when the header is absent.
 */
package com.sysavio.cms.services.mso;

import com.sysavio.cms.services.resources.Mso;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

/**
 * MSO REST API interface
 */
@Path("msos")
public interface IMSOService {

	/**
	 * JSON create: unlike the other methods here, mimeType is filled from the Content-Type header
	 * rather than Accept, so it describes the incoming body.
	 */
	@POST
	@Path("")
	@Consumes({ "application/json" })
	@Produces({ "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response createMSO(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Content-Type") String mimeType, @Context Request request, @Context UriInfo uriInfo,
			@Context SecurityContext sc, String msoV);

	/**
	 * XML create: JAXB unmarshals the body into an Mso before the call; mimeType again comes from
	 * Content-Type.
	 */
	@POST
	@Path("")
	@Consumes({ "application/xml" })
	@Produces({ "application/xml" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response createMSO(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Content-Type") String mimeType, @Context Request request, @Context UriInfo uriInfo,
			@Context SecurityContext sc, @Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }) Mso mso);

	/**
	 * ifModifiedSince is null when the client sends no If-Modified-Since header; the Request
	 * object is available for evaluating such preconditions.
	 */
	@Path("{msoId}")
	@GET
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
	public Response getMSO(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType, @PathParam("msoId") String msoId,
			@HeaderParam("If-Modified-Since") java.util.Date ifModifiedSince, @Context Request request,
			@Context UriInfo uriInfo, @Context SecurityContext sc);

	/**
	 * "sites/{siteName}" has two segments, so it never collides with the one-segment {msoId}
	 * template, although a bare "msos/sites" request matches getMSO with msoId "sites".
	 */
	@Path("sites/{siteName}")
	@GET
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
	public Response getSite(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType, @PathParam("siteName") String siteName,
			@HeaderParam("If-Modified-Since") java.util.Date ifModifiedSince, @Context Request request,
			@Context UriInfo uriInfo, @Context SecurityContext sc);

	/**
	 * Reads the Expires header from the request as a Date, null when absent. Unlike getMSO,
	 * getSite and getList, href is not remapped to an element in this JSON output.
	 */
	@Path("{msoId}/sites")
	@GET
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response getAssociatedSites(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType, @PathParam("msoId") String msoId,
			@HeaderParam("Expires") java.util.Date expires, @Context Request request, @Context UriInfo uriInfo,
			@Context SecurityContext sc);

	@Path("{msoId}/sites/{siteId}")
	@POST
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response associateSite(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType, @PathParam("msoId") String msoId,
			@PathParam("siteId") String siteId, @Context Request request, @Context UriInfo uriInfo,
			@Context SecurityContext sc);

	/**
	 * Undoes associateSite at the same path; the Accept header still lets the implementation pick
	 * the response format.
	 */
	@Path("{msoId}/sites/{siteId}")
	@DELETE
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response deleteSiteAssociation(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType, @PathParam("msoId") String msoId,
			@PathParam("siteId") String siteId, @Context Request request, @Context UriInfo uriInfo,
			@Context SecurityContext sc);

	/**
	 * XML update: ifUnmodifiedSince carries the conditional If-Unmodified-Since header as a Date,
	 * null when absent, and the body is unmarshalled into an Mso.
	 */
	@Path("{msoId}")
	@PUT
	@Consumes({ "application/xml" })
	@Produces({ "application/xml" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response updateMSO(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType,
			@HeaderParam("If-Unmodified-Since") java.util.Date ifUnmodifiedSince, @PathParam("msoId") String msoId,
			@Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sc, Mso mso);

	/**
	 * JSON update: same headers and path as the XML variant, with the body passed as a raw String
	 * for the implementation to parse.
	 */
	@Path("{msoId}")
	@PUT
	@Consumes({ "application/json" })
	@Produces({ "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response updateMSO(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType,
			@HeaderParam("If-Unmodified-Since") java.util.Date ifUnmodifiedSince, @PathParam("msoId") String msoId,
			@Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sc, String msoV);

	@Path("{msoId}")
	@DELETE
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") })
	public Response deleteMSO(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Accept") String mimeType, @PathParam("msoId") String msoId, @Context Request request,
			@Context UriInfo uriInfo, @Context SecurityContext sc);

	/**
	 * Lists MSOs at the collection root; JAX-RS binds parameters by annotation, so Expires
	 * preceding Accept here has no effect on matching.
	 */
	@Path("")
	@GET
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
	public Response getList(@Context HttpServletRequest httpRequest,
			@HeaderParam("Authorization") String authentication,
			@HeaderParam("Expires") java.util.Date expires, @HeaderParam("Accept") String mimeType,
			@Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sc);

}
