/*
 * Declares the JAX-RS contract for the /titles resource: creating, reading, updating, deleting and
 * listing titles, plus thumbnails, asset file uploads, QC reports, work orders, offer references,
 * saved searches, status changes and user lists. Every method receives the servlet request, and
 * many also take the raw Authorization header and the JAX-RS Request, leaving authentication and
 * request handling to the implementing class. Literal sub-paths such as /countBySite and
 * /savedSearches share the root with the /{id} templates. JAX-RS ranks templates with more literal
 * characters first, so GET /titles/countBySite reaches countBySite rather than getTitle.
 */
package com.sysavio.cms.services.titles;

import java.util.List;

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
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONException;
import org.jboss.resteasy.annotations.providers.multipart.MultipartForm;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@Path("/titles")
public interface ITitleServiceNG {

    /**
     * POST /titles declares no entity parameter, so the XML body is reachable only through the
     * servlet request. providerId and contentClass are null when the query string leaves them out.
     */
    @POST
    @Consumes("application/xml")
    @Produces("application/xml")
    Response create( @Context HttpServletRequest request,
                     @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                     @QueryParam("providerId") String providerId,
                     @QueryParam("contentClass") String contentClass);

    /**
     * PUT /titles/{id}: a non-numeric id fails Long conversion, and JAX-RS answers 404 before the
     * method runs. sendEvent is the empty string, not null, when absent.
     */
    @Path("/{id}")
    @PUT
    @Consumes("application/xml")
    @Produces("application/xml")
    Response update( @Context HttpServletRequest request,
                     @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                     @PathParam("id") final Long id,
                     @DefaultValue("") @QueryParam("sendEvent") String sendEvent);

    /**
     * GET /titles/{id}: specification falls back to TTV when the query omits it.
     */
    @Path("/{id}")
    @GET
    @Produces("application/xml")
    Response getTitle( @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                       @Context Request jaxrsRequest,
                       @Context HttpServletRequest servletRequest,
                       @PathParam("id") final Long id,
                       @DefaultValue("TTV") @QueryParam("specification") String specification);

    /**
     * GET /titles pages through titles. start defaults to 0, count to 100, detail to list, sort to
     * lastModified and order to desc. Repeated query parameters fill the lists, so
     * ?siteId=3&siteId=4&filter=a gives siteIds [3, 4] and filters [a]. An absent list parameter
     * arrives as an empty list, while fields stays null when absent.
     */
    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    Response list( @Context HttpServletRequest request,
                   @Context javax.ws.rs.core.Request jaxrsRequest,
                   @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                   @DefaultValue("0") @QueryParam("start") Integer start,
                   @DefaultValue("100") @QueryParam("count") Integer count,
                   @DefaultValue("") @QueryParam("modifiedAfter") String modifiedAfter,
                   @DefaultValue("list") @QueryParam("detail") String detail,
                   @DefaultValue("lastModified") @QueryParam("sort") String sort,
                   @DefaultValue("desc") @QueryParam("order") String order,
                   @QueryParam("siteId") List<Integer> siteIds,
                   @QueryParam("siteHref") List<String> siteHrefs,
                   @QueryParam("filter") List<String> filters,
                   @QueryParam("partnerId") List<Long> partnerIds,
                   @QueryParam("fields") String fields,
                   @QueryParam("orFilter") List<String> orFilters);

    /**
     * GET /titles/countBySite answers JSON only. It takes the same partnerId, filter and orFilter
     * lists as list, without paging or sorting.
     */
    @GET
    @Path("/countBySite")
    @Produces("application/json")
    Response countBySite( @Context HttpServletRequest request,
                          @Context javax.ws.rs.core.Request jaxrsRequest,
                          @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                          @QueryParam("partnerId") List<Long> partnerIds,
                          @QueryParam("filter") List<String> filters,
                          @QueryParam("orFilter") List<String> orFilters);

    /**
     * DELETE /titles/{id} replies in plain text. retire is false unless the query sets it, and any
     * value other than true converts to false.
     */
    @Path("/{id}")
    @DELETE
    @Produces("text/plain")
    Response delete( @Context HttpServletRequest request,
                     @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                     @Context javax.ws.rs.core.Request jaxrsRequest,
                     @PathParam("id") Long id,
                     @DefaultValue("false") @QueryParam("retire") Boolean retire);

    /**
     * PUT /titles/{id}/target takes one or more siteId query values and declares neither a
     * produced media type nor a body parameter.
     */
    @Path("/{id}/target")
    @PUT
    Response targetTitle( @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                          @Context HttpServletRequest request,
                          @PathParam("id") Long id,
                          @QueryParam("siteId") List<Integer> siteIds);

    /**
     * GET /titles/{id}/siteTitles: type defaults to distribution when absent.
     */
    @Path("/{id}/siteTitles")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GET
    Response getChildTitles(
            @Context javax.ws.rs.core.Request jaxrsRequest,
            @Context HttpServletRequest request,
            @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
            @PathParam("id") Long id,
            @QueryParam("type") @DefaultValue("distribution") String type);

    /**
     * POST /titles/ingest has the same parameters as create, again with no entity parameter, under
     * its own literal path.
     */
    @Path("/ingest")
    @POST
    @Consumes("application/xml")
    @Produces("application/xml")
    Response ingest( @Context HttpServletRequest request,
                     @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                     @QueryParam("providerId") String providerId,
                     @QueryParam("contentClass") String contentClass);

    /**
     * The assetId template captures an optional slash-plus-digits group, and the slash is part of
     * the value. So /titles/5/12/thumbnail gives id 5 and assetId "/12", while /titles/5/thumbnail
     * leaves assetId without digits. size is null when absent.
     */
    @Path("/{id}{assetId : (/\\d+)?}/thumbnail")
    @GET
    @Produces({"image/*"})
    Response getThumbnail( @Context HttpServletRequest request,
                           @PathParam("id") long id,
                           @PathParam("assetId") String assetId,
                           @QueryParam("size") String size);

    /**
     * POST /titles/{id}/{assetId}/file takes multipart form data, and both ids must convert to
     * long. The whole form arrives as a MultipartFormDataInput whose parts can be read one by one,
     * as FileUploadUtil.uploadFile does.
     */
    @Path("/{id}/{assetId}/file")
    @POST
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    Response uploadFile(
            @Context HttpServletRequest request,
            @PathParam("id") long id,
            @PathParam("assetId") long assetId,
            @QueryParam("sendEvent") String sendEvent,
            @MultipartForm MultipartFormDataInput input) throws JSONException;

    /**
     * GET /titles/dueStatusSummary passes dueDate through as an unparsed string, null when absent,
     * with an optional list of partnerId values.
     */
    @Path("/dueStatusSummary")
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    Response getDueStatusSummary(
            @Context HttpServletRequest request,
            @Context javax.ws.rs.core.Request jaxrsRequest,
            @QueryParam("dueDate") String dueDate,
            @QueryParam("partnerId") List<Long> partnerIds);

    /**
     * PUT /titles/{id}/purgesitetitle accepts JSON or XML but declares no body parameter.
     */
    @PUT
    @Path("/{id}/purgesitetitle")
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    Response purgeSiteTitle(@Context HttpServletRequest request,
                            @Context javax.ws.rs.core.Request jaxrsRequest,
                            @PathParam("id") Long id);

    /**
     * GET /titles/{id}/{assetId}/qcreport returns XML. Unlike getThumbnail, assetId here is a
     * required numeric path segment.
     */
    @Path("/{id}/{assetId}/qcreport")
    @GET
    @Produces({"application/xml"})
    Response getQcReport( @Context HttpServletRequest request,
                          @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                          @PathParam("id") long id,
                          @PathParam("assetId") long assetId);

    //This endpoint will return title-related workorders
    @GET
    @Path("/{id}/workOrders")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    Response getWorkorders(@Context HttpServletRequest request,
                           @Context javax.ws.rs.core.Request jaxrsRequest,
                           @Context UriInfo uriInfo,
                           @PathParam("id") long id,
                           @QueryParam("start") @DefaultValue("0") int start,
                           @QueryParam("count") @DefaultValue("100") int count);

    /**
     * Shares its path template with removeTitleFromOffer, which uses DELETE, so the HTTP method
     * alone selects between adding and removing a reference.
     */
    @Path("/{offerId}/referenced/{titleId}")
    @PUT
    Response addTitleToOffer(
        @Context HttpServletRequest request,
        @Context javax.ws.rs.core.Request jaxrsRequest,
        @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
        @PathParam("offerId") Long offerId,
        @PathParam("titleId") Long titleId);

    /**
     * GET /titles/{offerId}/referenced lists the referenced titles for one offerId.
     */
    @Path("/{offerId}/referenced")
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    Response getOfferReferencedTitles(@Context HttpServletRequest request,
                                      @Context javax.ws.rs.core.Request jaxrsRequest,
                                      @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                                      @PathParam("offerId") Long offerId);
    @Path("/{offerId}/referenced/{titleId}")
    @DELETE
    Response removeTitleFromOffer(
        @Context HttpServletRequest request,
        @Context javax.ws.rs.core.Request jaxrsRequest,
        @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
        @PathParam("offerId") Long offerId,
        @PathParam("titleId") Long titleId);

    /**
     * GET /titles/savedSearches: the literal path outranks the /{id} template, so savedSearches is
     * never taken for a title id.
     */
    @GET
    @Path("/savedSearches")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    Response getSavedSearches(@Context HttpServletRequest request,
                              @Context javax.ws.rs.core.Request jaxrsRequest,
                              @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader);
    
    /**
     * Paging defaults match list (start 0, count 100, detail list). Sorting uses sortBy and order
     * with no defaults, so both are null when absent, unlike list's sort and order.
     */
    @GET
    @Path("/savedSearches/{searchId}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    Response executeSavedSearch(@Context HttpServletRequest request,
                                @Context javax.ws.rs.core.Request jaxrsRequest,
                                @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                                @PathParam("searchId") Integer searchId,
                                @DefaultValue("0") @QueryParam("start") Integer start,
                                @DefaultValue("100") @QueryParam("count") Integer count,
                                @DefaultValue("list") @QueryParam("detail") String detail,
                                @QueryParam("fields") String fields,
                                @QueryParam("sortBy") String sortBy,
                                @QueryParam("order") String order);

    /**
     * Method to update Title processing status
     *
     * @param request
     * @param jaxrsRequest
     * @param authHeader
     * @param titleId
     * @param status
     * @return
     */
    @Path("/{titleId}/status/{status}")
    @PUT
    @Consumes( "application/json" )
    @Produces( "application/json" )
    Response updateProcessingStatus(@Context HttpServletRequest request,
                                    @Context javax.ws.rs.core.Request jaxrsRequest,
                                    @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                                    @PathParam("titleId") final Long titleId,
                                    @PathParam("status") final Integer status);

    /**
     * All three values come from path segments: titleId and workOrderId must convert to Long, and
     * eventType stays a raw string.
     */
    @Path("/{titleId}/workorderid/{workOrderId}/eventtype/{eventType}")
    @PUT
    @Consumes("application/json")
    @Produces("application/json")
    Response notifyDistributionRetry(
        @Context HttpServletRequest request,
        @Context Request jaxrsRequest,
        @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
        @PathParam("titleId") Long titleId,
        @PathParam("workOrderId") Long workOrderId,
        @PathParam("eventType") String eventType);

    /**
     * GET /titles/{titleId}/users pages with start 0 and count 100 by default.
     * includeSelfPartnerUsers is true unless the query sets it otherwise.
     */
    @GET
    @Path("/{titleId}/users")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    Response listUsers(@Context HttpServletRequest request,
                   @Context javax.ws.rs.core.Request jaxrsRequest,
                   @HeaderParam(HttpHeaders.AUTHORIZATION) String authHeader,
                   @DefaultValue("0") @QueryParam("start") Integer start,
                   @DefaultValue("100") @QueryParam("count") Integer count,
                   @DefaultValue("true") @QueryParam("includeSelfPartnerUsers")Boolean includeSelfPartnerUsers,
                   @PathParam("titleId") Long titleId);
}
