/*
 * Declares the REST contract for partners under the "partners" path: create, fetch, list, update
 * and delete partners, link users and child tenants to a partner, and list a partner's content
 * classes. Create and update are each declared twice, one taking XML bound to a Partner object and
 * one taking JSON as a raw String, so the runtime picks the method from the request's
 * Content-Type. Every method receives the servlet request, the Authorization header and the JAX-RS
 * Request and UriInfo objects, so authentication and link building are left to the implementation,
 * which also sets status and body on the returned Response.
 */
package com.sysavio.cms.services.partner;

import com.sysavio.cms.services.resources.Partner;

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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

/**
 * Service to manage Partners
 */
@Path("partners")
public interface IPartnerService {

    /**
     * XML variant of create: the JAX-RS runtime unmarshals the body into a Partner through JAXB
     * before the call, and only application/xml is accepted or produced.
     */
    @POST
    @Path("")
    @Consumes({ "application/xml" })
    @Produces({ "application/xml" })
    public Response create(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, @HeaderParam("Accept") String mimeType,
    			@Context Request request, @Context UriInfo uriInfo, Partner partner);

    @POST
    @Path("")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
    public Response create(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, @HeaderParam("Accept") String mimeType,
    			@Context Request request, @Context UriInfo uriInfo, String partner);    
    
	/**
	 * The id segment must convert to Long; under JAX-RS rules a non-numeric segment fails that
	 * conversion and gives 404 before this method runs. The Accept header is also passed as
	 * mimeType so the implementation can choose XML or JSON.
	 */
	@GET
	@Path("{id}")
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
	public Response get(@Context HttpServletRequest httpRequest, @PathParam("id") Long id,  @HeaderParam("Authorization") String authentication, 
                @HeaderParam("Accept") String mimeType, @Context Request request, @Context UriInfo uriInfo);

	/**
	 * The literal segment "all" is preferred over the {id} template in JAX-RS matching, so
	 * "partners/all" reaches this method rather than get. The tenants and filter query parameters
	 * are raw strings and are null when absent.
	 */
	@GET
	@Path("all")
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
	public Response list(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, 
                @HeaderParam("Accept") String mimeType, @QueryParam("tenants") String ids, @QueryParam("filter") String filter, @Context Request request, @Context UriInfo uriInfo);

	/**
	 * Bound to the bare collection path with no query parameters, unlike list, which is reached
	 * through "all" and takes tenant and filter arguments.
	 */
	@GET
	@Path("")
	@Produces({ "application/xml", "application/json" })
	@Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
	public Response listAssociatedPartners(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, 
                @HeaderParam("Accept") String mimeType, @Context Request request, @Context UriInfo uriInfo);

    /**
     * XML variant of update: same binding as the XML create, with the target partner taken from
     * the numeric id segment.
     */
    @PUT
    @Path("{id}")
    @Consumes({ "application/xml" })
    @Produces({ "application/xml" })
    public Response update(@Context HttpServletRequest httpRequest, @PathParam("id") Long id, @HeaderParam("Authorization") String authentication, 
                @HeaderParam("Accept") String mimeType, @Context Request request, @Context UriInfo uriInfo, Partner partner);

    /**
     * JSON variant of update: the body is passed as a raw String for the implementation to parse,
     * mirroring the JSON create.
     */
    @PUT
    @Path("{id}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @Mapped(namespaceMap = { @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "") }, attributesAsElements={"href"})
    public Response update(@Context HttpServletRequest httpRequest, @PathParam("id") Long id, @HeaderParam("Authorization") String authentication, 
                @HeaderParam("Accept") String mimeType, @Context Request request, @Context UriInfo uriInfo, String partner);

    @PUT
    @Path("{id}/users/{userName}")
    public Response associateUserToPartner(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, @PathParam("id") Long id, @PathParam("userName") String userName, @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sc);

    /**
     * The child is addressed by a string tenantExternalId rather than a numeric id like the
     * partner itself; the SecurityContext is passed for caller checks.
     */
    @PUT
    @Path("{id}/child/{childId}")
    public Response associateChildToPartner(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, @PathParam("id") Long id, @PathParam("childId") String tenantExternalId, @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sc);
    
    /**
     * Removes the link made by associateChildToPartner, using the same path shape under DELETE.
     */
    @DELETE
    @Path("{id}/child/{childId}")
    public Response disAssociateChildFromPartner(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, @PathParam("id") Long id, @PathParam("childId") String tenantExternalId, @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sc);    
    
    /**
     * Removes the link made by associateUserFromPartner's PUT counterpart at the same path.
     */
    @DELETE
    @Path("{id}/users/{userName}")
    public Response disassociateUserFromPartner(@Context HttpServletRequest httpRequest, @HeaderParam("Authorization") String authentication, @PathParam("id") Long id, @PathParam("userName") String userName, @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext sc);
    
    /**
     * Takes no Accept header, unlike the other partner methods, so the response format is not
     * negotiated from it here.
     */
    @DELETE
    @Path("{id}")
    public Response delete(@Context HttpServletRequest httpRequest, @PathParam("id") Long id, @HeaderParam("Authorization") String authentication, @Context Request request, @Context UriInfo uriInfo);    
    
    @GET
    @Path("{id}/contentClasses")
    public Response listContentClasses(@Context HttpServletRequest httpRequest, @PathParam("id") Long id, @HeaderParam("Authorization") String authentication, @HeaderParam("Accept") String mimeType, @Context Request request, @Context UriInfo uriInfo);
}
