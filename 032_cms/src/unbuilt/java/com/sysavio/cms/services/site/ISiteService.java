/*
 * Declares the JAX-RS contract for the sites resource: creating, reading, updating, listing and
 * deleting sites, and handling the child sites under a parent. Most write operations come in pairs
 * on the same path and verb. One member takes JSON as a raw String, and the other takes XML that
 * JAXB binds to Site or ResourceList. The runtime picks between them by the request Content-Type.
 * Every method gets the raw Authorization header and returns a Response, so status and body are
 * left to the implementing class.
 */
package com.sysavio.cms.services.site;

import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.services.resources.Site;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

/**
 * Root path segment; each method path below is relative to it, so an empty method path maps to the
 * collection URI itself.
 */
@Path("sites")
public interface ISiteService {

	@POST
	@Path("")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName=""),
			@XmlNsMap(namespace="http://www.w3.org/2001/XMLSchema-instance",jsonName="")},
			attributesAsElements = {"href"}
	)
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	public Response createSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security,
			String json);

	/**
	 * XML twin of the JSON create on the same URI and verb; JAX-RS chooses between the two by
	 * Content-Type, and here JAXB binds the body to Site before the call.
	 */
	@POST
	@Path("")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces({MediaType.APPLICATION_XML})
	public Response createSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security,
			Site site);

	/**
	 * XML update of the site named by siteId. If-Unmodified-Since and cascadeActivation are each
	 * null when the client omits them, and cascadeActivation stays an unparsed String.
	 */
	@PUT
	@Path("{siteId}")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName="")}
	)
	@Consumes(MediaType.APPLICATION_XML)
	@Produces({MediaType.APPLICATION_XML})
	public Response updateSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@HeaderParam(value="If-Unmodified-Since") Date ifUnmodifiedSince,
			@QueryParam(value="cascadeActivation") String cascadeActivation,
			@PathParam(value="siteId") String siteId,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security,
			Site site);

	@PUT
	@Path("{siteId}")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName="")}
	)
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	public Response updateSite(@Context HttpServletRequest httpRequest, 
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@HeaderParam(value="If-Unmodified-Since") Date ifUnmodifiedSince,
			@QueryParam(value="cascadeActivation") String cascadeActivation,
			@PathParam(value="siteId") String siteId,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security,
			String json);

	/**
	 * Lists sites on the collection URI, as XML or JSON chosen from Accept. The type parameter is
	 * null when absent, while detail falls back to the string full, which matches the
	 * SiteListDetail constant of that name.
	 */
	@GET
	@Path("")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName=""),
			@XmlNsMap(namespace="http://www.w3.org/2001/XMLSchema-instance",jsonName="")},
			attributesAsElements = {"href"}
	)
	@Produces({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	public Response getTypeList(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Expires") Date expires,
			@HeaderParam(value="Accept") String accept,
			@Context Request request,
			@QueryParam(value="type") String type,
			@DefaultValue("full") @QueryParam(value="detail") String detail,
			@Context UriInfo uriInfo,
			@Context SecurityContext security);

	/**
	 * Reads one site; If-Modified-Since is null when absent, and this mapping renames only the
	 * service namespace but still writes href as a field.
	 */
	@GET
	@Path("{siteId}")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName="")},
			attributesAsElements = {"href"}
	)
	@Produces({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	public Response getSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId,
			@HeaderParam(value="If-Modified-Since") Date ifModifiedSince,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security);

	@DELETE
	@Path("{siteId}")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName="")}
	)
	public Response deleteSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security);

	
	/**
	 * Both ids come from the path, e.g. DELETE sites/A/children/B targets child B under parent A.
	 */
	@DELETE
	@Path("{siteId}/children/{childSiteId}")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName="")}
	)
	public Response deleteChildSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId,
			@PathParam(value="childSiteId") String childSiteId,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security);
	
	/**
	 * PUT on a site's children collection; the XML body is unmarshalled into a ResourceList, whose
	 * entries may be sites among other types.
	 */
	@PUT
	@Path("{siteId}/children")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces({MediaType.APPLICATION_XML})
	public Response associateChildSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId,
			ResourceList resourceList,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security);

	
	@PUT
	@Path("{siteId}/children")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName=""),
			@XmlNsMap(namespace="http://www.w3.org/2001/XMLSchema-instance",jsonName="")},
			attributesAsElements = {"href"}
	)
	public Response associateChildSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId,
			String resourceList,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security);

	/**
	 * Lists the children of one site as XML or JSON, chosen from Accept.
	 */
	@GET
	@Path("{siteId}/children")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName=""),
			@XmlNsMap(namespace="http://www.w3.org/2001/XMLSchema-instance",jsonName="")},
			attributesAsElements = {"href"}
	)
	@Produces({MediaType.APPLICATION_XML,MediaType.APPLICATION_JSON})
	public Response listSiteChildren(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId,
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security);


	@GET
	@Path("{siteId}/titles")
	public Response redirectTitleList(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@Context HttpServletRequest servletRequest,
			@PathParam(value="siteId") String siteId);
	
	/**
	 * POST to a parent's children collection with a raw JSON body, mapped the same way as
	 * createSite.
	 */
	@POST
	@Path("{siteId}/children")
	@Mapped(
			namespaceMap = { 
			@XmlNsMap(namespace="http://satv.ericsson.org/cms/services",jsonName=""),
			@XmlNsMap(namespace="http://www.w3.org/2001/XMLSchema-instance",jsonName="")},
			attributesAsElements = {"href"}
	)
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces({MediaType.APPLICATION_JSON})
	public Response createChildSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId, 
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security,
			String json);

	/**
	 * XML twin: JAXB binds the body to Site, and Content-Type decides which of the two POST
	 * methods runs.
	 */
	@POST
	@Path("{siteId}/children")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces({MediaType.APPLICATION_XML})
	public Response createChildSite(@Context HttpServletRequest httpRequest,
			@HeaderParam(value = "Authorization") String basicAuthentication,
			@HeaderParam(value="Content-Type") String contentType,
			@HeaderParam(value="Accept") String accept,
			@PathParam(value="siteId") String siteId, 
			@Context Request request,
			@Context UriInfo uriInfo,
			@Context SecurityContext security,
			Site site);

}
