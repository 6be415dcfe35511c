/*
 * Manages a site hierarchy over REST: logical sites hold distribution or mediapath sites, which in
 * turn hold tracking sites, and the endpoints create, link, unlink, delete, read, list and update
 * them. A typical call checks that Content-Type or Accept is present, asks
 * EndpointsAuthorizationUtil for the needed Sites permission, runs SiteValidator checks, converts
 * the request with SiteServiceHelper and then writes through ISiteManager. Writes are followed by
 * activation, plugin association and, for top-level creates and updates, notifyUpdate. The helper
 * and validator fields are replaced at the start of each call, and the private converters read
 * helper, so a call must set it before converting.
 */
package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.services.resources.Site;
import com.sysavio.cms.services.validation.Messages;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
 * REST endpoints for sites. Each operation comes in an XML form taking a JAXB Site or
 * ResourceList, and a JSON form taking the raw body string. Jettison's mapped convention turns
 * that string into the same JAXB types. Every call collects its messages in an Errors entity and
 * sends it with the status set last. When there are no messages, the success response is built at
 * the end.
 */
public class SiteService implements ISiteService {
    /**
     * Fallback type for defineMediaType, returned when Accept is absent or is not an exact,
     * case-insensitive match for XML or JSON.
     */
    private static final String DEFAULT_MEDIA = MediaType.APPLICATION_XML;
    /**
     * JSON Media Type.
     */
    private static final String JSON_MEDIA = MediaType.APPLICATION_JSON;
    /**
     * Logger.
     */
    private static final Logger logger = Logger.getLogger(ISiteService.class.getName());
    /**
     * Sites Create Permission string.
     */
    private static final String PERMISSION_SITES_CREATE = "Sites_Create";
    /**
     * Sites Delete Permission string.
     */
    private static final String PERMISSION_SITES_DELETE = "Sites_Delete";
    /**
     * Sites Modify Permission string.
     */
    private static final String PERMISSION_SITES_UPDATE = "Sites_Modify";
    /**
     * Sites View Permission string.
     */
    private static final String PERMISSION_SITES_VIEW = "Sites_View";
    /**
     * SiteService Helpper Object.
     */
    private SiteServiceHelper helper = null;
    /**
     * Backend store for sites. Every read, save, delete, association and activation in this class
     * goes through it, and it is assigned only in the constructor.
     */
    private ISiteManager siteManager = null;
    /**
     * Used only by deleteSite, to call NotifyCluster after a distribution or logical site has been
     * deleted.
     */
    private ISitesDepCacheService sitesDepSvc = null;
    /**
     * Holds the messages of its most recent failed check. Each call copies them with
     * getValidationErrors right after a check fails, and every call that validates recreates it
     * first.
     */
    private SiteValidator validator = null;
    /**
     * The JSON createSite configures this shared instance, while the JSON createChildSite and
     * updateSite each configure a local ObjectMapper of their own.
     */
    ObjectMapper mapper = new ObjectMapper();


    public SiteService() {
        // Both managers are looked up by name once, when the service is built. The helper and
        // validator, by contrast, are created anew at the start of each call.
        siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
    }

    /**
     * Links existing tracking sites to the parent named by siteId, under the Sites_Modify
     * permission. Each child href is reduced to an id, isValidAssociationRequest checks the whole
     * id set at once, and a single associateTrackingSites call links them all. Failures run in
     * this order: 400 for missing headers, the permission answer, 400 for a bad id, 404 for an
     * unknown parent, 400 for a failed association check and 500 for any exception.
     */
    @Override
    @Transactional
    public Response associateChildSite(HttpServletRequest servletRequest,
                                  String authorizationHeader, String contentType, String accept, String siteId, ResourceList resourceList,
                                  Request request, UriInfo uriInfo, SecurityContext sec) {
        // Stays null until a branch picks a status. authorizePermissions receives it, and any
        // non-null builder it returns is sent as the response at once.
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site backSite = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();

        // A request with neither header gets 400 here, before the caller's permissions are looked
        // at.
        if (!validContentType(contentType, accept)) {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(errors);
        } else {

            // The outer catch turns an exception escaping the authorization call into 401.
            // Failures after that point are caught by the inner try and reported as 500.
            try {
            	// Check that this service caller has permission to execute
            	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);
    			if(builder != null) {
    				return builder.build();
    			}

                // isValidInteger screens siteId before the Integer.valueOf calls below, so an id
                // it rejects gets 400. An exception from those calls would instead land in the 500
                // catch.
                try {
                    // validate site id request
                    if (siteId == null || siteId.isEmpty() || !validator.isValidInteger(siteId)) {
                        errors.getErrors().add(Messages.getMessage("Sites.validation.siteId"));
                        builder = Response.status(Response.Status.BAD_REQUEST);
                    } else {
                        // Get parent site
                        backSite = siteManager.getSite(Integer.valueOf(siteId));
                        // The fetched parent serves only this existence test. This method does not
                        // look at its type.
                        if (backSite == null) {
                            errors.getErrors().add(Messages.getMessage("Sites.validation.siteId.notFound"));
                            builder = Response.status(Response.Status.NOT_FOUND);
                        } else {

                            // Filled only from hrefs that give a valid integer id. HashSet
                            // iteration order is unspecified, so the ids reach
                            // associateTrackingSites in no particular order.
                            Set<Integer> trackingSiteIds = new HashSet<Integer>();
                            // Get list of children to associate
                            List<Site> trackingList = resourceList.getSites();
                            // With no site list, nothing is associated and the request's own list
                            // is returned with 200.
                            if (trackingList != null) {
                                // An href that yields no integer id is skipped without an error.
                                // The set collapses duplicates, so a child listed twice is
                                // associated once.
                                for (Site site : trackingList) {
                                    // Get child site id from href
                                    String idStr = helper.getIdFromHref(site.getHref());
                                    if (idStr != null && validator.isValidInteger(idStr)) {
                                        trackingSiteIds.add(Integer.valueOf(idStr));
                                    }
                                }

                                // verify request
                                if (!validator.isValidAssociationRequest(Integer.valueOf(siteId), trackingSiteIds)) {
                                    // add errors
                                    errors.getErrors().addAll(validator.getValidationErrors());
                                    // The validator's messages are copied into this call's Errors
                                    // before the status is chosen. The same Errors object is
                                    // attached as the entity again at the end.
                                    builder = Response.status(Response.Status.BAD_REQUEST);
                                    builder.entity(errors);
                                } else {

                                    // associate children to site
                                    siteManager.associateTrackingSites(trackingSiteIds, Integer.valueOf(siteId));

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached by any exception from the lookup, the id parsing, the validator or
                    // the association, not only by database errors. The exception is logged, and
                    // the caller sees only this fixed text.
                    errors.getErrors().add("An error has occured while trying to read from the database.");
                    logger.error(e);
                    builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                }

            } catch (Exception e) {
                // Only exceptions thrown by authorizePermissions, or by the inner catch block
                // itself, reach this 401.
                errors.getErrors().add("Caller is unauthorized to execute operation.");
                builder = Response.status(Response.Status.UNAUTHORIZED);
            }

            // Every error branch above sets builder, so the Errors entity is attached to whichever
            // status was set last.
            if (errors.getErrors().size() > 0) {
                builder.entity(errors);
            }
            else {
                // On success the request's own list is echoed with its hrefs as sent, including
                // any that were skipped for giving no id. The stored children are not read back.
                builder = Response.ok(resourceList);
            }

        }
        // Every path reaching this line has set builder, either in a branch above or through
        // Response.ok.
        return builder.build();
    }

    /**
     * JSON form of the association. The body is parsed twice, once through JAXB and once as raw
     * JSON. The ids are collected before siteId is checked, so a malformed body gives 500 even
     * when siteId is also bad. On success the parent is reloaded, and every child it now has is
     * returned as an href-only entry, always as JSON.
     */
    @Override
    @Transactional
    public Response associateChildSite(HttpServletRequest servletRequest,
                                  String authorizationHeader, String contentType, String accept, String siteId, String jsonString,
                                  Request request, UriInfo uriInfo, SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site backSite = null;
        // Response list. It is filled only after a successful association and stays empty on every
        // error path.
        ResourceList list = new ResourceList();
        Set<Integer> trackingSiteIds = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();
        // Accept is preferred over Content-Type. The type this gives to error statuses is replaced
        // with JSON when the response is finished.
        String mediaType = getMediaType(contentType, accept);

        if (!validContentType(contentType, accept)) {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(errors);
        } else {

            try {
            	// Check that this service caller has permission to execute
            	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);
    			if(builder != null) {
    				return builder.build();
    			}

                try {
                    // Unmarshall JSON string into object
                    JAXBContext jc = JAXBContext.newInstance(ResourceList.class);

                    // The service namespace is mapped to no prefix so that plain JSON keys bind to
                    // the namespaced JAXB elements. The body is read twice: through JAXB into
                    // resourceList, used only for the null check below, and as raw JSON to collect
                    // the hrefs.
                    JSONObject obj = new JSONObject(jsonString);
                    Map xmlToJsonNamespaces = new HashMap();
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);
                    // The reader presents the JSON object as a stream of XML events, so the JAXB
                    // unmarshaller sees the same element structure an XML body would give.
                    XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
                    Unmarshaller unmarshaller = jc.createUnmarshaller();

                    // The result is cast to ResourceList. A body whose root binds to another JAXB
                    // type throws ClassCastException and ends in the 500 branch.
                    ResourceList resourceList = (ResourceList) unmarshaller.unmarshal(xmlStreamReader);

                    // Jettison's get throws when the key is absent, so a body without a top-level
                    // resourceList key fails here with 500.
                    JSONObject resList = (JSONObject) obj.get("resourceList");

                    // The children are read with getJSONArray, so the body must hold them as an
                    // array under resourceList.site. A single object or a missing key throws and
                    // ends in the 500 below.
                    JSONArray sites = resList.getJSONArray("site");
                    trackingSiteIds = new HashSet<Integer>();

                    // An href that yields no integer id is skipped without an error. The set
                    // collapses duplicates, so a child listed twice is associated once.
                    for (int i = 0; i < sites.length(); i++) {
                        // Each array element must be a JSON object. Anything else fails this cast
                        // and ends in the 500 branch.
                        JSONObject jsonSite = (JSONObject) sites.get(i);

                        // get throws for an entry with no href key, so every entry in the array
                        // must carry one.
                        String href = (String) jsonSite.get("href");
                        if (href != null) {
                            String idStr = helper.getIdFromHref(href);
                            if (idStr != null && validator.isValidInteger(idStr)) {
                                trackingSiteIds.add(Integer.valueOf(idStr));
                            }
                        }
                    }

                    // Unlike the XML form, an empty siteId is left to isValidInteger, and a null
                    // resourceList is reported with the same siteId message.
                    if (resourceList == null || siteId == null || !validator.isValidInteger(siteId)) {
                        errors.getErrors().add(Messages.getMessage("Sites.validation.siteId"));
                        // mediaType is non-null here, because validContentType has already
                        // required one of the two headers.
                        builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
                    } else {
                        // Get parent site
                        backSite = siteManager.getSite(Integer.valueOf(siteId));
                        if (backSite == null) {
                            errors.getErrors().add(Messages.getMessage("Sites.validation.siteId.notFound"));
                            builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
                        } else {

                            // verify request
                            if (!validator.isValidAssociationRequest(Integer.valueOf(siteId), trackingSiteIds)) {
                                // add errors
                                errors.getErrors().addAll(validator.getValidationErrors());
                                // This status carries no media type of its own. The final step
                                // sets JSON on it like on every other error.
                                builder = Response.status(Response.Status.BAD_REQUEST);
                                builder.entity(errors);
                            } else {

                                // associate children to site
                                siteManager.associateTrackingSites(trackingSiteIds, Integer.valueOf(siteId));
                                // The parent is read again after the association, so the response
                                // lists all of its children, including earlier ones. Each child is
                                // returned as an entry carrying only its href.
                                com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite(Integer.valueOf(siteId));
                                Set<com.ericsson.cms.sites.core.entities.Site> siteList = site.getSiteChildren();
                                if (siteList != null) {
                                    for (com.ericsson.cms.sites.core.entities.Site site2 : siteList) {
                                        // convertResponceResourceList gives each child only an
                                        // href. For base URI B, request path /sites/5/children and
                                        // child id 12, it yields B followed by
                                        // sites/5/children/12.
                                        list.getSites().add(convertResponceResourceList(site2, uriInfo));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    errors.getErrors().add("An error has occured while trying to read from the database.");
                    logger.error(e);
                    builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                }

            } catch (Exception e) {
                errors.getErrors().add("Caller is unauthorized to execute operation.");
                builder = Response.status(Response.Status.UNAUTHORIZED);
            }

            if (errors.getErrors().size() > 0) {
                // The JSON variants always answer in JSON, whatever the Accept header asks for.
                builder.entity(errors).type(MediaType.APPLICATION_JSON);
            }
            else {
                // The success body is the child list built above. The request body is not echoed,
                // unlike in the XML form.
                builder = Response.ok(list).type(MediaType.APPLICATION_JSON);
            }

        }
        return builder.build();
    }

    /**
     * Creates a new site under the parent named by siteId, under the Sites_Create permission. The
     * request, the id, the parent and the child request are checked, and the name must be unused.
     * The converted entity is then created through a manager call chosen by parent and child type:
     * tracking under distribution or mediapath, or distribution or mediapath under logical with a
     * partner. The new site's activation state and plugins are then set, and the response is the
     * entity converted back with full detail.
     */
    @Override
    @Transactional
    public Response createChildSite(HttpServletRequest servletRequest,
                                  String authorizationHeader, String contentType, String accept, String siteId, Request request,
                                  UriInfo uriInfo, SecurityContext sec, Site metadata) {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site childSite = null;
        com.ericsson.cms.sites.core.entities.Site backSite = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();
        // Only the 400s for a failed child-request check and a taken name carry this type. The
        // other responses in this method set none.
        String mediaType = getMediaType(contentType, accept);

        try {

        	// Here the permission check runs before the content-type check, the reverse of the
        	// other create and update calls.
        	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
			if(builder != null) {
				return builder.build();
			}

            // This try covers validation and lookup. Its catch reports the same fixed 500 text as
            // the inner catch around the create.
            try {

                // validate request
                if (!validContentType(contentType, accept)) {
                    errors.getErrors().add("Invalid Content Type.");
                    builder = Response.status(Response.Status.BAD_REQUEST);
                } else {

                    // The request body is judged on its own before siteId is looked at, so a bad
                    // body combined with a bad id reports only the body's messages.
                    if (!validator.isValidRequest(metadata)) {
                        errors.getErrors().addAll(validator.getValidationErrors());
                        builder = Response.status(Response.Status.BAD_REQUEST);
                        builder.entity(errors);
                    } else {

                        // validate site id request
                        if (siteId == null || siteId.isEmpty() || !validator.isValidInteger(siteId)) {
                            errors.getErrors().add(Messages.getMessage("Sites.validation.siteId"));
                            builder = Response.status(Response.Status.BAD_REQUEST);
                        } else {
                            // Get parent site
                            backSite = siteManager.getSite(Integer.valueOf(siteId));
                            if (backSite == null) {
                                // Unlike the siteId message above, this text is a literal rather
                                // than a Messages lookup.
                                errors.getErrors().add("Parent Site not found");
                                builder = Response.status(Response.Status.NOT_FOUND);
                            } else {
                                // verify request
                                if (!validator.isValidCreateChildRequest(Integer.valueOf(siteId), metadata)) {
                                    // add errors
                                    errors.getErrors().addAll(validator.getValidationErrors());
                                    builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
                                    builder.entity(errors);
                                } else {

                                    try {
                                        // verify name is unique
                                        com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(metadata.getName());
                                        if (existingSite != null) {
                                            errors.getErrors().add("Site with that name already exists.");
                                            builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
                                        } else {
                                            // isValidPartner is given null as the existing site,
                                            // since nothing is stored yet. Its messages decide the
                                            // 400 below.
                                            if (validator.isValidPartner(metadata, null)) {
                                                // convertSite chooses the backend entity subtype
                                                // from the request, and the instanceof tests below
                                                // depend on that choice.
                                                childSite = helper.convertSite(metadata);

                                                // associate
                                                if (childSite instanceof TrackingSite && (backSite instanceof DistributionSite || backSite instanceof MediapathDistributionSite)) {
                                                    // The tracking site is created with the parent id in
                                                    // a single manager call.
                                                    siteManager.createTrackingSite((TrackingSite) childSite, Integer.valueOf(siteId));
                                                }
                                                else {
                                                    if ((childSite instanceof DistributionSite || childSite instanceof MediapathDistributionSite) && backSite instanceof LogicalSite) {

                                                        // The partner is built from the request resource,
                                                        // not from the converted entity.
                                                        SitePartner partner = helper.createSitePartner(metadata);

                                                        // The cast also takes a MediapathDistributionSite,
                                                        // which this class treats as a kind of
                                                        // DistributionSite (it filters such sites out of
                                                        // DistributionSite lists).
                                                        siteManager.createDistributionSite((DistributionSite) childSite, Integer.valueOf(siteId), partner);
                                                    }
                                                }
                                                activateSite(metadata, childSite.getId());
                                                // Plugins are attached last, to the same entity
                                                // object that was passed to the create call.
                                                helper.associatePlugins(childSite, metadata);
                                            }
                                            else {
                                                errors.getErrors().addAll(validator.getValidationErrors());
                                                builder = Response.status(Response.Status.BAD_REQUEST);
                                                builder.entity(errors);
                                            }

                                        }

                                    } catch (Exception e) {
                                        // Failures in the name lookup, conversion, creation,
                                        // activation or plugin steps are reported here with 500.
                                        errors.getErrors().add("An error has occured while trying to read from the database.");
                                        logger.error(e);
                                        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                                    }

                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                errors.getErrors().add("An error has occured while trying to read from the database.");
                logger.error(e);
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }
        } catch (Exception e) {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }
        else {
            // childSite is the entity that was passed to the create call. It is converted with
            // full detail and given an href of the request path plus its id.
            builder = Response.ok(convertResponseSite(childSite, uriInfo));
        }

        return builder.build();

    }

    /**
     * JSON form of child creation. The header check and the permission come first, and then the
     * body is bound with JAXB through Jettison. The checks run in the order parent, request, child
     * request, partner, name, which differs from the XML form. The manager call chosen by type,
     * activation and plugins match the XML form, and every finished response is typed JSON.
     */
    @Override
    @Transactional
    public Response createChildSite(HttpServletRequest servletRequest,
                                  String authorizationHeader, String contentType, String accept, String siteId, Request request,
                                  UriInfo uriInfo, SecurityContext sec, String jsonString) {
        Response.ResponseBuilder builder = null;
        ObjectMapper mapper = new ObjectMapper();
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site site = null;
        com.ericsson.cms.sites.core.entities.Site backSite = null;
        // The request resource. It may be a resources DistributionSite when the body is rooted at
        // distributionSite.
        Site childSite = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();
        String mediaType = getMediaType(contentType, accept);

        if (!validContentType(contentType, accept)) {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(errors);
        } else {

            try {

            	// Check that this service caller has permission to execute
            	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
    			if(builder != null) {
    				return builder.build();
    			}

                try {
                    // Unmarshall JSON string into object
                    JAXBContext jc = JAXBContext.newInstance(Site.class);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
                    mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
                    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

                    // Malformed JSON throws here and is answered with 500.
                    JSONObject obj = new JSONObject(jsonString);
                    Map xmlToJsonNamespaces = new HashMap();
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);
                    XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
                    Unmarshaller unmarshaller = jc.createUnmarshaller();

                    // A body rooted at distributionSite is bound by declared type to the resources
                    // DistributionSite class. Any other root goes through the context's
                    // root-element mapping and is cast to Site.
                    if (obj.has("distributionSite")) {
                        // Binding by declared type reads the root element's content as that class
                        // whatever the root is named, and getValue unwraps the result.
                        JAXBElement<com.sysavio.cms.services.resources.DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, com.sysavio.cms.services.resources.DistributionSite.class);
                        childSite = element.getValue();
                    } else {
                        // The cast fails for a root bound to a non-Site type, which ends in the
                        // 500 catch.
                        childSite = (Site) unmarshaller.unmarshal(xmlStreamReader);
                    }

                    // siteId gets no isValidInteger check in this form. A non-numeric value makes
                    // Integer.valueOf throw NumberFormatException, which the 500 catch answers.
                    if (childSite == null || siteId == null || siteId.isEmpty()) {
                        // do nothing
                    } else {

                        // Get parent site
                        backSite = siteManager.getSite(Integer.valueOf(siteId));
                        // A missing parent is recorded, but checking goes on. A later failed check
                        // can replace the 404 status with 400 while both messages are returned.
                        if (backSite == null) {
                            errors.getErrors().add("Parent Site not found");
                            builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
                        }

                        // validate request
                        if (!validator.isValidRequest(childSite)) {
                            // The request check runs even when the parent was missing, so its
                            // messages can join the not-found message.
                            errors.getErrors().addAll(validator.getValidationErrors());
                            builder = Response.status(Response.Status.BAD_REQUEST);
                        } else {

                            // verify request
                            if (!validator.isValidCreateChildRequest(Integer.valueOf(siteId), childSite)) {
                                // add errors
                                errors.getErrors().addAll(validator.getValidationErrors());
                                builder = Response.status(Response.Status.BAD_REQUEST);
                                builder.entity(errors);
                            } else {

                                // null again stands for "no stored site", as in the XML form.
                                if (!validator.isValidPartner(childSite, null)) {
                                    errors.getErrors().addAll(validator.getValidationErrors());
                                    builder = Response.status(Response.Status.BAD_REQUEST);
                                    builder.entity(errors);
                                } else {

                                    // Conversion happens only after every validator check has
                                    // passed, and the uniqueness lookup uses the converted
                                    // entity's name.
                                    site = helper.convertSite(childSite);
                                    // verify name is unique
                                    com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(site.getName());
                                    if (existingSite != null) {
                                        errors.getErrors().add("Site with that name already exists.");
                                        builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
                                    } else {
                                        // associate
                                        if (site instanceof TrackingSite && (backSite instanceof DistributionSite || backSite instanceof MediapathDistributionSite)) {
                                            siteManager.createTrackingSite((TrackingSite) site, Integer.valueOf(siteId));
                                        }
                                        else {
                                            if ((site instanceof DistributionSite || site instanceof MediapathDistributionSite) && backSite instanceof LogicalSite) {

                                                SitePartner partner = helper.createSitePartner(childSite);

                                                siteManager.createDistributionSite((DistributionSite) site, Integer.valueOf(siteId), partner);
                                            }
                                        }
                                        // Activation reads isActivated from the request resource
                                        // but applies it to the id of the newly created entity.
                                        activateSite(childSite, site.getId());
                                        helper.associatePlugins(site, childSite);
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    errors.getErrors().add("An error has occured while trying to read from the database.");
                    logger.error(e);
                    // The media type set here is overwritten with JSON when the errors are
                    // attached below.
                    builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
                }

            } catch (Exception e) {
                errors.getErrors().add("Caller is unauthorized to execute operation.");
                builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
            }
            if (errors.getErrors().size() > 0) {
                builder.entity(errors).type(MediaType.APPLICATION_JSON);
            }
            else {
                // return new site
                builder = Response.ok(convertResponseSite(site, uriInfo)).type(MediaType.APPLICATION_JSON);
            }

        }
        return builder.build();
    }

    /**
     * Creates a top-level site. The body is validated before the permission check and then
     * converted. A taken name or a tracking site is refused with 400. Otherwise the partner check
     * gates save, partner attachment, activation, plugins and notifyUpdate, in that order. The
     * response is the saved entity with full detail and an href ending in its id.
     */
    @Override
    @Transactional
    public Response createSite(HttpServletRequest servletRequest,
                               String authorizationHeader, String contentType, String accept, Request request,
                               UriInfo uriInfo, SecurityContext sec, Site metadata) {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site site = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();

        if (!validContentType(contentType, accept)) {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
        } else {

            // The body is validated before the permission check here, so an invalid body gets 400
            // whatever the caller's permissions.
            if (!validator.isValidRequest(metadata)) {
                errors.getErrors().addAll(validator.getValidationErrors());
                builder = Response.status(Response.Status.BAD_REQUEST);
                builder.entity(errors);
            } else {

            	try {
                    // Check that this service caller has permission to execute
                    builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
        			if(builder != null) {
        				return builder.build();
        			}

                    try {
                        // Conversion comes before the name check because the lookup uses the
                        // converted entity's name.
                        site = helper.convertSite(metadata);

                        // verify name is unique
                        com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(site.getName());
                        if (existingSite != null) {
                            errors.getErrors().add("Site with that name already exists.");
                            builder = Response.status(Response.Status.BAD_REQUEST);
                        } else if (site instanceof TrackingSite) {
                            // A tracking site exists only under a parent, so a top-level create
                            // refuses it. createChildSite is the way to add one.
                            errors.getErrors().add("Tracking Site must be created as a child site.");
                            builder = Response.status(Response.Status.BAD_REQUEST);
                        } else {
                            // Partner validation runs only after the name and type checks have
                            // passed, with null standing for the site that is not yet stored.
                            if (validator.isValidPartner(metadata, null)) {
                                // Create site
                                siteManager.save(site);

                                // setPartner runs after save, so the partner is attached to a site
                                // that has already been stored.
                                helper.setPartner(site, metadata);

                                activateSite(metadata, site.getId());
                                helper.associatePlugins(site, metadata);
                                // notifyUpdate runs only after the partner, the activation state
                                // and the plugins are all in place.
                                helper.notifyUpdate(site);
                            }
                            else {
                                errors.getErrors().addAll(validator.getValidationErrors());
                                builder = Response.status(Response.Status.BAD_REQUEST);
                                builder.entity(errors);
                            }

                        }
                    } catch (Exception e) {
                        errors.getErrors().add("An error has occured while trying to read from the database.");
                        logger.error(e);
                        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                    }

                } catch (Exception e) {
                    errors.getErrors().add("Caller is unauthorized to execute operation.");
                    builder = Response.status(Response.Status.UNAUTHORIZED);
                }

                if (errors.getErrors().size() > 0) {
                    builder.entity(errors);
                }
                else {
                    // return new site
                    builder = Response.ok(convertResponseSite(site, uriInfo));
                }

            }
        }
        return builder.build();

    }

    /**
     * JSON form of top-level creation. Unlike the XML form, the permission check comes before the
     * header check, and the body is validated after both. The partner check here comes before
     * conversion and before the name and tracking checks. The response is always typed JSON.
     */
    @Override
    @Transactional
    public Response createSite(HttpServletRequest servletRequest,
                               String authorizationHeader, String contentType, String accept, Request request,
                               UriInfo uriInfo, SecurityContext sec, String jsonString) {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        // Request resource bound from JSON. It feeds validation, partner setup, activation and
        // plugins.
        Site site = null;
        // Backend entity that is saved and then returned in the response.
        com.ericsson.cms.sites.core.entities.Site siteTosave = null;
        Site responseSite = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();

        try {

        	// Check that this service caller has permission to execute
        	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
			if(builder != null) {
				return builder.build();
			}

            try {

                // validate request
                if (!validContentType(contentType, accept)) {
                    errors.getErrors().add("Invalid Content Type.");
                    builder = Response.status(Response.Status.BAD_REQUEST);
                } else {

                    // Unmarshall JSON string into object
                    JAXBContext jc = JAXBContext.newInstance(Site.class);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
                    mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
                    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

                    JSONObject obj = new JSONObject(jsonString);
                    Map xmlToJsonNamespaces = new HashMap();
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);
                    XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
                    Unmarshaller unmarshaller = jc.createUnmarshaller();

                    // A body rooted at distributionSite is bound by declared type to the resources
                    // DistributionSite class. Any other root goes through the context's
                    // root-element mapping and is cast to Site.
                    if (obj.has("distributionSite")) {
                        JAXBElement<com.sysavio.cms.services.resources.DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, com.sysavio.cms.services.resources.DistributionSite.class);
                        site = element.getValue();
                    } else {
                        site = (Site) unmarshaller.unmarshal(xmlStreamReader);
                    }

                    // validate request
                    if (!validator.isValidRequest(site)) {
                        // add errors
                        errors.getErrors().addAll(validator.getValidationErrors());
                        // No entity is set in this branch. The Errors body is attached by the
                        // final step.
                        builder = Response.status(Response.Status.BAD_REQUEST);
                    } else {
                        if (!validator.isValidPartner(site, null)) {
                            errors.getErrors().addAll(validator.getValidationErrors());
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            builder.entity(errors);
                        } else {

                            // Conversion waits until both validator checks have passed.
                            siteTosave = helper.convertSite(site);

                            // check name is unique
                            com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(siteTosave.getName());
                            if (existingSite != null) {
                                errors.getErrors().add("Site with that name already exists.");
                                builder = Response.status(Response.Status.BAD_REQUEST);
                            } else {
                                // The tracking refusal comes after the name check, so a tracking
                                // site with a taken name reports only the name message.
                                if (siteTosave instanceof TrackingSite) {
                                    // A tracking site exists only under a parent, so a top-level
                                    // create refuses it even after it has passed validation.
                                    errors.getErrors().add("Tracking Site must be created as a child site.");
                                    builder = Response.status(Response.Status.BAD_REQUEST);
                                } else {
                                    // Create site
                                    siteManager.save(siteTosave);
                                    // The partner is taken from the request resource and set on
                                    // the entity that was just saved.
                                    helper.setPartner(siteTosave, site);

                                    activateSite(site, siteTosave.getId());
                                    helper.associatePlugins(siteTosave, site);
                                    helper.notifyUpdate(siteTosave);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                errors.getErrors().add("An error has occured while trying to read from the database.");
                logger.error(e);
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }

        } catch (Exception e) {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors).type(MediaType.APPLICATION_JSON);
        }
        else {
            // siteTosave is the entity that was passed to save. It is converted with full detail
            // and given an href ending in its id.
            responseSite = convertResponseSite(siteTosave, uriInfo);
            builder = Response.ok(responseSite).type(MediaType.APPLICATION_JSON);
        }

        return builder.build();
    }

    /**
     * Removes a child from a parent under the Sites_Delete permission. A tracking child under a
     * distribution parent is either unlinked or deleted, depending on how many parents it has. A
     * distribution child under a logical parent is deleted. Any other pairing, or a pair that
     * isChildOf does not find linked, gives 404. There is no Content-Type check, and success
     * answers 204.
     */
    @Override
    @Transactional
    public Response deleteChildSite(HttpServletRequest servletRequest,
                               String authorizationHeader, String accept, String siteId, String childSiteId, Request request,
                               UriInfo uriInfo, SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site parentSite = null;
        // Accept decides the type of every response here, falling back to XML.
        String mediaType = defineMediaType(accept);

        try {

        	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);
			if(builder != null) {
				return builder.build();
			}

            // siteId and childSiteId are parsed without isValidInteger. A non-numeric value throws
            // NumberFormatException and is answered with 500.
            try {
                // Get parent site
                parentSite = siteManager.getSite(Integer.valueOf(siteId));
                if (parentSite == null) {
                    errors.getErrors().add("Parent Site not found");
                    builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
                } else {
                    // The child is looked up by its own id first. Whether it belongs to this
                    // parent is settled by isChildOf below.
                    com.ericsson.cms.sites.core.entities.Site childSite = siteManager.getSite(Integer.valueOf(childSiteId));
                    if (childSite == null) {
                        errors.getErrors().add("Child Site not found");
                        builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
                    } else {
                        // dissociate or delete the child
                        if (childSite instanceof TrackingSite && parentSite instanceof DistributionSite && isChildOf(childSite, parentSite)) {

                            // A tracking site can hang under several distribution parents. While
                            // it has more than one, only the link to this parent is removed.
                            // Removing it from its last parent deletes the tracking site itself.
                            // Example: with parents {4, 9}, deleting through parent 4 leaves the
                            // tracking site under 9; deleting it again through 9 removes it.
                            if (((TrackingSite) childSite).getParents().size() > 1) {
                                siteManager.dissociateTrackingSite(childSite.getId(), parentSite.getId());
                            }
                            else {
                                siteManager.delete(childSite.getId());
                            }

                        }
                        else {
                            if (childSite instanceof DistributionSite && parentSite instanceof LogicalSite && isChildOf(childSite, parentSite)) {
                                // A distribution child is deleted outright, with no count of its
                                // parents.
                                siteManager.delete(childSite.getId());
                            }
                            else {
                                // This 404 covers both a wrong type pairing and two sites that are
                                // not linked.
                                errors.getErrors().add("Cannot delete site. Sites might not be associated");
                                builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                errors.getErrors().add("An error has occured while trying to read from the database.");
                logger.error(e);
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
            }

        } catch (Exception e) {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors).type(mediaType);
        }
        else {
            builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
        }

        return builder.build();
    }

    /**
     * Walks the child's parent list, looking for the parent's id. A null or empty list gives
     * false. The (int) casts make the comparison numeric even if getId returns a boxed Integer,
     * where == would compare references.
     */
    private boolean isChildOf(com.ericsson.cms.sites.core.entities.Site child, com.ericsson.cms.sites.core.entities.Site parent) {
        if (child.getSiteParents() != null) {
            for (com.ericsson.cms.sites.core.entities.Site p : child.getSiteParents()) {
                if ((int) p.getId() == (int) parent.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes a site by id, whatever its type, under the Sites_Delete permission, and answers 204.
     * Deleting a distribution or logical site also calls NotifyCluster on the dependency cache
     * service.
     */
    @Override
    public Response deleteSite(HttpServletRequest servletRequest,
                               String authorizationHeader, String accept, String siteId, Request request, UriInfo uriInfo,
                               SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site site = null;
        String mediaType = defineMediaType(accept);

        try {

        	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);
			if(builder != null) {
				return builder.build();
			}

            // A non-numeric siteId throws in Integer.valueOf and is answered with 500, not 400.
            try {
                // Get site
                site = siteManager.getSite(Integer.valueOf(siteId));
                if (site == null) {
                    errors.getErrors().add("Site not found");
                    builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
                } else {

                    // Delete site
                    siteManager.delete(site.getId());

                    // Only distribution and logical sites trigger NotifyCluster. The type is read
                    // from the entity loaded before the delete.
                    if (site.getType() == SiteType.DISTRIBUTION || site.getType() == SiteType.LOGICAL) {
                        sitesDepSvc.NotifyCluster();
                    }

                }
            } catch (Exception e) {
                errors.getErrors().add("An error has occured while trying to read from the database.");
                logger.error(e);
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
            }

        } catch (Exception e) {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }
        else {
            builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
        }

        return builder.build();
    }

    /**
     * Returns one site under the Sites_View permission. The helper converts the stored entity, and
     * setHref replaces its href with the request's own path. A non-numeric siteId gives 400. Other
     * failures give 500 with the exception's own message. Both success and error responses use the
     * type derived from Accept.
     */
    @Override
    @Transactional
    public Response getSite(HttpServletRequest servletRequest, String authorizationHeader,
                            String accept, String siteId, Date lastModified, Request request, UriInfo uriInfo, SecurityContext sec) {

        com.ericsson.cms.sites.core.entities.Site site = null;
        Site siteTo = null;
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        helper = new SiteServiceHelper();
        String mediaType = defineMediaType(accept);

        try {

        	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
			if(builder != null) {
				return builder.build();
			}

            try {
                site = siteManager.getSite(Integer.valueOf(siteId));

                if (site == null) {
                    errors.getErrors().add("Site not found");
                    builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
                } else {
                    // The two-argument conversion is used here, without a SiteListDetail.
                    siteTo = helper.convertFromBackendSite(site, uriInfo);
                    setHref(siteTo, uriInfo);
                    builder = Response.ok(siteTo).type(mediaType);
                }
            } catch (NumberFormatException e) {
                // Only this method maps a bad number to 400, by catching NumberFormatException
                // ahead of the general handler.
                errors.getErrors().add("Invalid siteId");
                builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
            } catch (Exception e) {
                // The exception's own text goes back to the caller instead of a fixed message, and
                // nothing is logged.
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
            }
        } catch (Exception e) {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }

        return builder.build();
    }

    /**
     * Lists sites, either all of them or one type, at the requested detail. detail is parsed
     * first, then the permission is checked, then siteType picks the source: all sites, top-level
     * logical sites, plain distribution sites, mediapath sites or all tracking sites. Each site is
     * converted with the chosen detail. The list goes out as hand-built JSON text or as the
     * ResourceList entity for XML. Each branch logs its fetch and conversion times at debug level.
     */
    @Override
    @Transactional
    public Response getTypeList(HttpServletRequest servletRequest, String authorizationHeader, Date expires, 
    		String accept, Request request, String siteType, String detail, UriInfo uriInfo, SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        ResourceList list = new ResourceList();
        Errors errors = new Errors();
        helper = new SiteServiceHelper();
        SiteListDetail siteListDetail = null;
        try {
            // detail must spell a SiteListDetail constant exactly, letter case included. A
            // mismatch returns 400 before the permission check and without a media type.
            siteListDetail = SiteListDetail.valueOf(detail);
        } catch (IllegalArgumentException e) {
            errors.getErrors().add("Invalid 'detail' parameter");
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(errors);
            return builder.build();
        }
        String mediaType = defineMediaType(accept);

        try {

        	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
			if(builder != null) {
				return builder.build();
			}

            try {
                // A null or empty siteType selects every site, children included. treeSummary then
                // trims the children out.
                if (siteType == null || siteType.isEmpty()) {
                    Date startTime = new Date();
                    List<com.ericsson.cms.sites.core.entities.Site> siteList = siteManager.getAllSites();
                    Date endTime = new Date();

                    // Both timings are in milliseconds, taken from Date.getTime. They are logged
                    // only at debug level.
                    logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + siteList.size());
                    // The second timing covers the conversion of the fetched sites.
                    startTime = new Date();

                    if (siteList != null) {
                        // With treeSummary, a tracking or distribution site that has parents is
                        // left out, while a logical site is always kept. Example: logical L
                        // holding distribution D, which holds tracking T, lists only L. In any
                        // other detail mode all three are listed.
                        for (com.ericsson.cms.sites.core.entities.Site site : siteList) {
                            // in tree summary only top-level sites are listed
                            if (!(siteListDetail != null && siteListDetail.equals(SiteListDetail.treeSummary) && (site instanceof TrackingSite || site instanceof DistributionSite) && !(site.getSiteParents().isEmpty()))) {
                                list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
                            }
                        }
                    }
                    endTime = new Date();
                    logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: "
                                 + (siteList == null ? "null" : siteList.size()));

                }
                else {
                    // siteType is matched ignoring case. A value matching none of the four names
                    // selects nothing and returns an empty list with 200.
                    if (siteType.equalsIgnoreCase("logical")) {
                        Date startTime = new Date();
                        // Only top-level sites are searched, so the logical list holds top-level
                        // logical sites only.
                        List<com.ericsson.cms.sites.core.entities.Site> logicalList = getAllLogicalSites();
                        Date endTime = new Date();

                        logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + logicalList.size());
                        startTime = new Date();

                        for (com.ericsson.cms.sites.core.entities.Site site : logicalList) {
                            // The type branches apply no treeSummary filter. siteListDetail is
                            // only passed on to the conversion.
                            list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
                        }

                        endTime = new Date();
                        logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: "
                                     + logicalList.size());
                    }
                    else {
                        if (siteType.equalsIgnoreCase("distribution")) {
                            Date startTime = new Date();
                            List<DistributionSite> allDistSites = siteManager.getAllDistributionSites();
                            // Mediapath sites are removed here, so "distribution" lists only plain
                            // distribution sites. The mediapath sites are listed under "cmssender"
                            // instead.
                            List<DistributionSite> distSites = getDistSitesOnly(allDistSites);
                            Date endTime = new Date();

                            logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + distSites.size());
                            startTime = new Date();

                            for (com.ericsson.cms.sites.core.entities.Site site : distSites) {
                                list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
                            }

                            endTime = new Date();
                            logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: "
                                         + distSites.size());
                        }
                        else {
                            if (siteType.equalsIgnoreCase("cmssender")) {
                                Date startTime = new Date();
                                List<com.ericsson.cms.sites.core.entities.Site> mediapathList = getAllMediapathSites();
                                Date endTime = new Date();

                                logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: "
                                             + mediapathList.size());
                                startTime = new Date();

                                for (com.ericsson.cms.sites.core.entities.Site site : mediapathList) {
                                    list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
                                }

                                endTime = new Date();
                                logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: "
                                             + mediapathList.size());
                            }
                            else {
                                if (siteType.equalsIgnoreCase("tracking")) {
                                    Date startTime = new Date();
                                    // Every tracking site is listed, whatever parents it has,
                                    // because this branch has no treeSummary filter.
                                    List<com.ericsson.cms.sites.core.entities.Site> trackingList = siteManager.getAllTrackingSites();
                                    Date endTime = new Date();

                                    logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: "
                                                 + trackingList.size());
                                    startTime = new Date();

                                    for (com.ericsson.cms.sites.core.entities.Site site : trackingList) {
                                        list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
                                    }

                                    endTime = new Date();
                                    logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: "
                                                 + trackingList.size());
                                }
                            }
                        }
                    }

                }

                // The JSON is built by hand. Both the service namespace and the XML Schema
                // instance namespace map to no prefix, and attributes are written without the "@"
                // marker. Attributes, type markers included, therefore come out as plain keys.
                if (mediaType.toLowerCase().startsWith(MediaType.APPLICATION_JSON)) {
                    // convert to json
                    JAXBContext jc = JAXBContext.newInstance(ResourceList.class);

                    // defineMediaType keeps the caller's letter case, so the test above lowercases
                    // first. An Accept of Application/JSON comes back unchanged and still takes
                    // this JSON branch.
                    Map xmlToJsonNamespaces = new HashMap();
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");

                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    config.setSupressAtAttributes(true);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);

                    StringWriter writer = new StringWriter();

                    XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);

                    Marshaller marshaller = jc.createMarshaller();

                    // Marshalling writes the JSON text into the StringWriter, and that text
                    // becomes the response entity as a plain string.
                    marshaller.marshal(list, xmlStreamWriter);

                    builder = Response.ok(writer.toString()).type(MediaType.APPLICATION_JSON);

                }
                else {
                    // For XML the ResourceList itself is the entity, and JAX-RS marshals it with
                    // the type derived from Accept.
                    builder = Response.ok(list).type(mediaType);
                }
            } catch (Exception e) {
                errors.getErrors().add("An error has occured while trying to read from the database.");
                logger.error(e);
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
            }
        } catch (Exception e) {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }

        return builder.build();
    }

    /**
     * Lists the direct children of one site with full detail under the Sites_View permission. It
     * returns JSON text or the ResourceList entity, depending on Accept. An unknown parent returns
     * 404 at once. A non-numeric siteId throws in Integer.valueOf and gives 500.
     */
    @Override
    @Transactional
    public Response listSiteChildren(HttpServletRequest servletRequest,
                                     String authorizationHeader, String accept, String siteId, Request request, UriInfo uriInfo, SecurityContext sec) {
        Response.ResponseBuilder builder = null;
        ResourceList list = new ResourceList();
        helper = new SiteServiceHelper();
        String mediaType = defineMediaType(accept);
        Errors errors = new Errors();

        try {

        	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
			if(builder != null) {
				return builder.build();
			}

            try {
                com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite(Integer.valueOf(siteId));
                if (site == null) {
                    errors.getErrors().add("Site not found");
                    // This is the only early return after the permission check, and it builds the
                    // 404 with its Errors body directly.
                    return Response.status(Response.Status.NOT_FOUND).entity(errors).type(mediaType).build();
                }
                // The children come as a Set, so the list follows that set's iteration order.
                Set<com.ericsson.cms.sites.core.entities.Site> siteList = site.getSiteChildren();
                if (siteList != null) {
                    for (com.ericsson.cms.sites.core.entities.Site site2 : siteList) {
                        list.getSites().add(convertResponseSite(site2, uriInfo));
                    }
                }

                // Same JSON conversion as in getTypeList. Here the media type is tested as given,
                // without lowercasing.
                if (mediaType.startsWith(MediaType.APPLICATION_JSON)) {
                    // convert to json
                    JAXBContext jc = JAXBContext.newInstance(ResourceList.class);

                    Map xmlToJsonNamespaces = new HashMap();
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");

                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    config.setSupressAtAttributes(true);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);

                    StringWriter writer = new StringWriter();

                    XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);

                    Marshaller marshaller = jc.createMarshaller();

                    marshaller.marshal(list, xmlStreamWriter);

                    builder = Response.ok(writer.toString()).type(MediaType.APPLICATION_JSON);

                }
                else {
                    builder = Response.ok(list).type(mediaType);
                }

            } catch (Exception e) {
                errors.getErrors().add("An error has occured while trying to read from the database.");
                logger.error(e);
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
            }
        } catch (Exception e) {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }

        return builder.build();
    }

    /**
     * Answers with a 303 redirect to the titles listing, filtered by this site. No permission
     * check is made, and the URL is built from the second request argument, not from
     * servletRequest.
     */
    @Override
    public Response redirectTitleList(HttpServletRequest servletRequest,
                                      String authorizationHeader, HttpServletRequest request, String siteId) {
        String queryString = request.getQueryString();

        // Everything from the first "/sites" onward is replaced by "/titles", the original query
        // string is kept, and siteId is added to it. Example: path ".../api/sites/7/titles" with
        // query "page=2" becomes ".../api/titles?page=2&siteId=7". The answer is a 303 See Other.
        String url = request.getRequestURL().toString();
        int endIndex = url.indexOf("/sites");
        StringBuffer sb = new StringBuffer(url.subSequence(0, endIndex));
        sb.append("/titles?");
        // Without an incoming query, only siteId follows the question mark, for example
        // ".../api/titles?siteId=7".
        if (queryString != null) {
            sb.append(queryString).append("&");
        }
        // siteId is appended exactly as given, without URL encoding.
        sb.append("siteId=").append(siteId);

        try {
            return Response.seeOther(new URI(sb.toString())).build();
        } catch (URISyntaxException e) {
            // A string that the URI constructor rejects yields 500 with no body.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Updates the stored site named by siteId from the request, under the Sites_Modify permission.
     * The checks run in order, each only adding messages and picking a status: lookup and rename
     * uniqueness, type compatibility, the request, the partner, and a dependency-cycle check when
     * the site declares dependencies. With no messages, the request is copied onto the stored
     * entity and saved, followed by partner, activation, plugins and notifyUpdate.
     */
    @Override
    @Transactional
    public Response updateSite(HttpServletRequest servletRequest,
                               String authorizationHeader, String contentType, String accept, Date lastModified, String cascadeActivate, String siteId,
                               Request request, UriInfo uriInfo, SecurityContext sec, Site site) {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site backSite = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();
        if (!validContentType(contentType, accept)) {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(errors);
        } else {

            try {
                
            	// Check that this service caller has permission to execute
            	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);
    			if(builder != null) {
    				return builder.build();
    			}

                try {
                    // verify siteId exists
                    if (siteId != null && !siteId.isEmpty()) {

                        // A non-numeric siteId throws here and is answered with 500.
                        backSite = siteManager.getSite(Integer.valueOf(siteId));
                        if (backSite == null) {
                            errors.getErrors().add(Messages.getMessage("Sites.validation.siteId.notFound"));
                            builder = Response.status(Response.Status.NOT_FOUND);
                        }
                        else {
                            // check if name has been changed
                            if (!backSite.getName().equalsIgnoreCase(site.getName())) {
                                // verify name is unique
                                com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(site.getName());
                                // Renames that differ only in letter case skip the uniqueness
                                // lookup, because the comparison above ignores case. Example:
                                // renaming "North" to "NORTH" goes straight through.
                                if (existingSite != null) {
                                    errors.getErrors().add("Site with that name already exists.");
                                    builder = Response.status(Response.Status.BAD_REQUEST);
                                }
                            }
                        }
                    }

                    // verify site type
                    if (!validator.isValidType(site, backSite)) {
                        // A failed type check skips the request, partner and cycle checks.
                        errors.getErrors().add("Invalid Site Type");
                        builder = Response.status(Response.Status.BAD_REQUEST);
                    }
                    else {
                        // validate request
                        if (!validator.isValidRequest(site)) {
                            // add errors
                            errors.getErrors().addAll(validator.getValidationErrors());
                            builder = Response.status(Response.Status.BAD_REQUEST);
                            builder.entity(errors);
                        } else {

                            // Unlike creation, the partner check is given the stored site rather
                            // than null.
                            if (!validator.isValidPartner(site, backSite)) {
                                errors.getErrors().addAll(validator.getValidationErrors());
                                builder = Response.status(Response.Status.BAD_REQUEST);
                                builder.entity(errors);
                            } else {
                                // The cycle check runs only when the request declares
                                // dependencies, and it is keyed by the numeric siteId.
                                if (validator.hasDependsOn(site)) {
                                    // check for circular dependency
                                    if (validator.isCyclicDependency(Integer.valueOf(siteId), site)) {
                                        // add errors
                                        errors.getErrors().addAll(validator.getValidationErrors());
                                        builder = Response.status(Response.Status.BAD_REQUEST);
                                    }
                                }

                            }
                        }
                    }

                    // The checks above only add messages and pick a status, so several messages
                    // can come back together. The update runs only when none were added.
                    // helper.updateSite copies the request onto the stored entity. The save must
                    // come before the partner, activation and plugin steps, and notifyUpdate runs
                    // last, once every change is in place.
                    if (errors.getErrors().size() == 0) {
                        // update site

                        helper.updateSite(site, backSite);
                        siteManager.save(backSite);
                        helper.updatePartner(backSite, site);

                        // Activation follows the save and partner update so it acts on the stored
                        // entity by its id. cascadeActivate decides whether child sites are
                        // affected.
                        activateSite(backSite, site, cascadeActivate);

                        helper.associatePlugins(backSite, site);
                        helper.notifyUpdate(backSite);

                    }

                } catch (Exception e) {
                    errors.getErrors().add("An error has occured while trying to read from the database.");
                    logger.error(e);
                    builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                }

            } catch (Exception e) {
                errors.getErrors().add("Caller is unauthorized to execute operation.");
                // The XML update always answers in XML, including the 401 and error responses,
                // whatever the Accept header asks for.
                builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            }

            if (errors.getErrors().size() > 0) {
                builder.entity(errors).type(MediaType.APPLICATION_XML);
            }
            else {
                // The response shows the stored entity after the update, not the request body.
                builder = Response.ok(convertUpdateResponseSite(backSite, uriInfo)).type(MediaType.APPLICATION_XML);
            }
        }
        return builder.build();
    }

    /**
     * JSON form of the update. The header check and the permission come first. The body is then
     * bound through Jettison and JAXB as in the JSON creates. The checks, the update sequence and
     * the cascade handling match the XML form, and every finished response is typed JSON.
     */
    @Override
    @Transactional
    public Response updateSite(HttpServletRequest servletRequest,
                               String authorizationHeader, String contentType, String accept, Date lastModified, String cascadeActivate, String siteId,
                               Request request, UriInfo uriInfo, SecurityContext sec, String siteString) {
        Response.ResponseBuilder builder = null;
        ObjectMapper mapper = new ObjectMapper();
        Errors errors = new Errors();
        com.ericsson.cms.sites.core.entities.Site backSite = null;
        Site site = null;
        helper = new SiteServiceHelper();
        validator = new SiteValidator();

        if (!validContentType(contentType, accept)) {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(errors);
        } else {

            try {

            	// Check that this service caller has permission to execute
            	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);
    			if(builder != null) {
    				return builder.build();
    			}

                try {
                    // Unmarshall JSON string into object
                    JAXBContext jc = JAXBContext.newInstance(Site.class);
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
                    mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
                    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

                    JSONObject obj = new JSONObject(siteString);
                    Map xmlToJsonNamespaces = new HashMap();
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);
                    XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
                    Unmarshaller unmarshaller = jc.createUnmarshaller();

                    // A body rooted at distributionSite is bound by declared type to the resources
                    // DistributionSite class. Any other root goes through the context's
                    // root-element mapping and is cast to Site.
                    if (obj.has("distributionSite")) {
                        JAXBElement<com.sysavio.cms.services.resources.DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, com.sysavio.cms.services.resources.DistributionSite.class);
                        site = element.getValue();
                    } else {
                        site = (Site) unmarshaller.unmarshal(xmlStreamReader);
                    }

                    // A missing body or siteId skips the lookup and adds no message. backSite then
                    // stays null for the type and request checks below.
                    if (site == null || siteId == null || siteId.isEmpty()) {
                        // do nothing
                    } else {

                        // verify site exists
                        backSite = siteManager.getSite(Integer.valueOf(siteId));
                        if (backSite == null) {
                            errors.getErrors().add(Messages.getMessage("Sites.validation.siteId.notFound"));
                            // This 404 carries no media type until the final step sets JSON.
                            builder = Response.status(Response.Status.NOT_FOUND);
                        }
                        else {
                            // check if name has been changed
                            if (!backSite.getName().equalsIgnoreCase(site.getName())) {
                                // verify name is unique
                                com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(site.getName());
                                if (existingSite != null) {
                                    errors.getErrors().add("Site with that name already exists.");
                                    builder = Response.status(Response.Status.BAD_REQUEST);
                                }
                            }
                        }
                    }

                    // verify site type
                    if (!validator.isValidType(site, backSite)) {
                        errors.getErrors().add("Invalid Site Type");
                        builder = Response.status(Response.Status.BAD_REQUEST);
                    }
                    else {
                        // validate request
                        if (!validator.isValidRequest(site)) {
                            // add errors
                            errors.getErrors().addAll(validator.getValidationErrors());
                            builder = Response.status(Response.Status.BAD_REQUEST);

                        } else {

                            if (!validator.isValidPartner(site, backSite)) {
                                errors.getErrors().addAll(validator.getValidationErrors());
                                builder = Response.status(Response.Status.BAD_REQUEST);
                                builder.entity(errors);
                            } else {
                                if (validator.hasDependsOn(site)) {
                                    // check for circular dependency
                                    if (validator.isCyclicDependency(Integer.valueOf(siteId), site)) {
                                        // add errors
                                        errors.getErrors().addAll(validator.getValidationErrors());
                                        builder = Response.status(Response.Status.BAD_REQUEST);
                                    }
                                }
                            }
                        }
                    }

                    // Same guard as in the XML form: any message at all stops the update.
                    if (errors.getErrors().size() == 0) {
                        // update site
                        helper.updateSite(site, backSite);
                        siteManager.save(backSite);
                        helper.updatePartner(backSite, site);

                        activateSite(backSite, site, cascadeActivate);

                        helper.associatePlugins(backSite, site);
                        helper.notifyUpdate(backSite);
                    }

                } catch (Exception e) {
                    errors.getErrors().add("An error has occured while trying to read from the database.");
                    logger.error(e);
                    builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                }

            } catch (Exception e) {
                errors.getErrors().add("Caller is unauthorized to execute operation.");
                builder = Response.status(Response.Status.UNAUTHORIZED);
            }

            if (errors.getErrors().size() > 0) {
                builder.entity(errors).type(MediaType.APPLICATION_JSON);
            }
            else {
                builder = Response.ok(convertUpdateResponseSite(backSite, uriInfo)).type(MediaType.APPLICATION_JSON);
            }

        }
        return builder.build();
    }

    /**
     * isActivated is a Boolean with three states. Null keeps the state as stored, true activates
     * and false inactivates. The id must already exist, so callers run this only after the site
     * has been saved or created.
     */
    private void activateSite(Site site, int siteId) {
        // isActivated is read twice. The null test comes first, so the unboxing in the next test
        // only happens for a non-null value.
        if (site.isActivated() != null) {
            if (site.isActivated()) {
                siteManager.activate(siteId);
            }
            else {
                siteManager.inactivate(siteId);
            }
        }
    }

    /**
     * Tri-state update with a cascade switch. A null or empty cascadeActivate, or any value
     * Boolean.valueOf reads as false (everything except "true" in any letter case, so "yes" counts
     * as false), uses the no-cascade calls. Those change only this site's state. Only "true" goes
     * through activateSite(Site, int), which uses the same activate and inactivate calls as site
     * creation. In every branch a null isActivated in the request leaves the stored state
     * untouched.
     */
    private void activateSite(com.ericsson.cms.sites.core.entities.Site backSite, Site site, String cascadeActivate) {
        if (cascadeActivate == null || cascadeActivate.isEmpty()) {

            if (site.isActivated() != null) {
                if (site.isActivated()) {
                    siteManager.activateNoCascade(backSite.getId());
                }
                else {
                    siteManager.inactivateNoCascade(backSite.getId());
                }
            }
        } else {

            Boolean cascade = Boolean.valueOf(cascadeActivate);

            if (!cascade) {
                if (site.isActivated() != null) {
                    if (site.isActivated()) {
                        siteManager.activateNoCascade(backSite.getId());
                    }
                    else {
                        siteManager.inactivateNoCascade(backSite.getId());
                    }
                }
            }
            else {
                activateSite(site, backSite.getId());
            }
        }
    }

    /**
     * Builds a Site that holds only an href, without calling the helper. substring(1) drops the
     * path's first character, and a slash is added only when the path lacks a trailing one. The
     * paths /sites/5/children and /sites/5/children/ therefore both give the base URI plus
     * sites/5/children/12 for child 12.
     */
    @Transactional
    private Site convertResponceResourceList(com.ericsson.cms.sites.core.entities.Site site2, UriInfo request) {
        Site siteTo = new Site();
        String slash = "/";
        if (request.getPath().endsWith("/")) {
            slash = "";
        }
        String href = request.getBaseUri() + request.getPath().substring(1) + slash + site2.getId();
        siteTo.setHref(href);

        return siteTo;
    }

    /**
     * Defaults to full detail. It reads the helper field, so the calling method must have set
     * helper first.
     */
    @Transactional
    private Site convertResponseSite(com.ericsson.cms.sites.core.entities.Site site, UriInfo request) {
        return convertResponseSite(site, request, SiteListDetail.full);
    }

    @Transactional
    private Site convertResponseSite(com.ericsson.cms.sites.core.entities.Site site, UriInfo request, SiteListDetail siteListDetail) {
        // Full conversion by the helper, with the href built the same way: base URI, request path
        // without its first character, then the site id, with a slash only if the path lacks a
        // trailing one.
        Site siteTo = helper.convertFromBackendSite(site, request, siteListDetail);
        String slash = "/";
        if (request.getPath().endsWith("/")) {
            slash = "";
        }
        String href = request.getBaseUri() + request.getPath().substring(1) + slash + site.getId();
        siteTo.setHref(href);

        return siteTo;
    }

    @Transactional
    private Site convertUpdateResponseSite(com.ericsson.cms.sites.core.entities.Site site, UriInfo request) {
        // Example: base URI B and path /sites/5 give B followed by sites/5.
        Site siteTo = helper.convertFromBackendSite(site, request);
        // No id is appended because the update request path already names the site.
        String href = request.getBaseUri() + request.getPath().substring(1);
        siteTo.setHref(href);

        return siteTo;
    }

    @Transactional
    private List<com.ericsson.cms.sites.core.entities.Site> getAllLogicalSites() {
        List<com.ericsson.cms.sites.core.entities.Site> logicalSites = new ArrayList<com.ericsson.cms.sites.core.entities.Site>();

        // The result keeps the LogicalSite entries of this top-level list, in their original
        // order.
        List<com.ericsson.cms.sites.core.entities.Site> topSites = siteManager.getTopLevelSites();
        for (com.ericsson.cms.sites.core.entities.Site site : topSites) {
            if (site instanceof LogicalSite) {
                logicalSites.add(site);
            }
        }

        return logicalSites;
    }

    @Transactional
    private List<com.ericsson.cms.sites.core.entities.Site> getAllMediapathSites() {
        List<com.ericsson.cms.sites.core.entities.Site> sites = new ArrayList<com.ericsson.cms.sites.core.entities.Site>();

        // Mediapath sites are picked out of the full distribution-site list, not out of the
        // top-level sites.
        List<? extends com.ericsson.cms.sites.core.entities.Site> topSites = siteManager.getAllDistributionSites();
        // Keeps the MediapathDistributionSite entries, in the order of the distribution list.
        for (com.ericsson.cms.sites.core.entities.Site site : topSites) {
            if (site instanceof MediapathDistributionSite) {
                sites.add(site);
            }
        }

        return sites;
    }

    private List<DistributionSite> getDistSitesOnly(List<DistributionSite> allDistSites) {
        // Keeps every entry that is not a MediapathDistributionSite. A null input gives an empty
        // list.
        List<DistributionSite> sites = new ArrayList<DistributionSite>();
        if (allDistSites != null) {
            for (DistributionSite site : allDistSites) {
                if (!(site instanceof MediapathDistributionSite)) {
                    sites.add(site);
                }
            }

            return sites;
        }
        else {
            return sites;
        }
    }

    /**
     * Define the Media type that should be used for the response. If an Accept header was passed then it is
     * used. If only a Content-Type was passed then it is used instead. Otherwise, null is returned.
     * 
     * @param contentType
     * @param accept
     * @return
     */
    private String getMediaType(String contentType, String accept) {
        String mediaType = null;
        if (accept != null) {
            mediaType = accept;
        }
        else {
            if (contentType != null) {
                mediaType = contentType;
            }
        }

        return mediaType;
    }

    /**
     * @param siteTo
     */
    private void setHref(Site siteTo, UriInfo request) {
        // The request path addresses the site itself, so no id is appended here.
        String href = request.getBaseUri() + request.getPath().substring(1);
        siteTo.setHref(href);
    }

    private boolean validContentType(String contentType, String accept) {
        // This checks only that a header is present. Either header set passes, whatever its value.
        if (contentType == null && accept == null) {
            return false;
        }
        else {
            return true;
        }
    }

    private String defineMediaType(String accept) {
        if (accept != null) {
            // A value is kept only if, after lowercasing, it equals application/json or
            // application/xml exactly, and it is then returned in the caller's own case. Anything
            // else falls back to XML, including a type with parameters such as "application/json;
            // charset=utf-8" or a list of types.
            if (accept.toLowerCase().equals(JSON_MEDIA) || accept.toLowerCase().equals(DEFAULT_MEDIA)) {
                return accept;
            }
            else {
                return DEFAULT_MEDIA;
            }
        }
        else {
            return DEFAULT_MEDIA;
        }
    }
}
