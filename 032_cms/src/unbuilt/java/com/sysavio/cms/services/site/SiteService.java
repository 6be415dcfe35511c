/*
 * Implements the site REST operations: creating, listing, reading, updating and deleting sites,
 * creating, associating and removing child sites, and redirecting to a site's title list. The
 * create, update and associate operations first check that a Content-Type or Accept header is
 * present. Every operation except the redirect then authorizes the caller for a view, create,
 * modify or delete permission before doing any work through the injected site manager, and the
 * create and update flows hand that work to transactional private steps. Request bodies arrive
 * either as bound Site objects or as JSON strings, which Jettison turns into an XML stream for
 * JAXB to unmarshal. Backend entities are converted back into resource objects with an href built
 * from the request URI, and failures gather in an Errors entity whose presence decides what
 * response is built.
 */
package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.resources.DistributionSite;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.services.resources.Site;
import com.sysavio.cms.services.validation.Messages;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.cms.util.ResponseBuilderWrapper;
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
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
 * Service implementation
 */
public class SiteService implements ISiteService {

	// Constants
	private static final String DEFAULT_MEDIA = "application/xml";
    /**
     * Content type set on responses from the JSON-string overloads and on custom-serialized JSON
     * lists, regardless of the Accept value.
     */
    private static final String JSON_MEDIA = "application/json";
	/**
	 * The logger is keyed on the interface name, so its log category is the interface's, not this
	 * class's.
	 */
	private static final Logger logger = Logger.getLogger(ISiteService.class.getName());
	/**
	 * Permission names passed to EndpointsAuthorizationUtil.authorizePermissions; creating a child
	 * site is checked against the create permission.
	 */
	private static final String PERMISSION_SITES_CREATE = "Sites_Create";
	private static final String PERMISSION_SITES_DELETE = "Sites_Delete";
	/**
	 * Both update and child-association operations are checked against this modify permission.
	 */
	private static final String PERMISSION_SITES_UPDATE = "Sites_Modify";
	private static final String PERMISSION_SITES_VIEW = "Sites_View";
	/**
	 * Top-level JSON key that marks a body as a distribution site; when present the body is
	 * unmarshalled with DistributionSite as the declared type instead of relying on the root
	 * element.
	 */
	private static final String DISTRIBUTION_SITE = "distributionSite";

	// Error messages
	private static final String INVALID_CONTENT_TYPE_ERROR = "Invalid Content Type.";
	/**
	 * These two are message keys resolved through Messages.getMessage, unlike the other constants,
	 * which are returned as literal text.
	 */
	private static final String SITES_VALIDATION_SITEID_NOT_FOUND = "Sites.validation.siteId.notFound";
	private static final String SITES_VALIDATION_SITEID = "Sites.validation.siteId";
	/**
	 * Added for any unexpected exception in the data step, including body-parsing and conversion
	 * failures, and paired with a 500 status.
	 */
	private static final String DATABASE_ERROR = "An error has occured while trying to read from the database.";
	private static final String UNAUTHORIZED_ERROR = "Caller is unauthorized to execute operation.";
	/**
	 * Returned with 400 whenever the requested site name is already used by another site.
	 */
	private static final String SITE_ALREADY_EXISTES = "Site with that name already exists.";

	/**
	 * Injected Helper
	 */
	private SiteServiceHelper helper = null;

	/**
	 * Injected SiteManager
	 */
	private ISiteManager siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local",ISiteManager.class);

	/**
	 * The validator for this service
	 */
	private SiteValidator validator = null;

	/**
	 * Shared mapper whose features are set again by each JSON-string overload before parsing; the
	 * settings persist on this instance between calls.
	 */
	ObjectMapper mapper = new ObjectMapper();

	/*
	 *  Creates a new site.
	 *
	 * @param servletRequest HttpServletRequest
	 * @param authorizationHeader authorizationHeader
	 * @param contentType contentType
	 * @param accept accept
	 * @param request	request
	 * @param uriInfo uriInfo
	 * @param sec sec
	 * @param siteRequest A site object.
	 * @return Response
	 *
	 */
	@Override
	public Response createSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept,
			Request request, UriInfo uriInfo, SecurityContext sec, Site siteRequest) {

		// A null builder means no response has been decided yet; any builder assigned during the
		// header, validation and authorization checks is returned at once below.
		ResponseBuilder builder = null;
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site siteTosave = null;
		// Both fields are replaced on every call; doCreateSite, convertResponseSite and the
		// validator error lists read these fields, so they must be assigned before those steps
		// run.
		helper = new SiteServiceHelper();
		validator = new SiteValidator();

		//Validate Content Type
		if (!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		} else if (!validator.isValidRequest(siteRequest)) {
			errors.getErrors().addAll(validator.getValidationErrors());
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		} else {
			// authorizePermissions is given the still-null builder; a non-null result is treated
			// as a finished denial response and returned unchanged, while null lets the request
			// continue.
			try {
				//Authorize
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
			} catch (Exception e) {
				// Any exception thrown while authorizing becomes a 401 with a generic message.
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builder = Response.status(Response.Status.UNAUTHORIZED);
				builder.entity(errors);
			}
		}
		// Stops here for a bad header, a failed validation or a denied caller, so nothing reaches
		// the site manager in those cases.
		if (builder != null) {
			return builder.build();
		}
		try {
			// Create Site
			if (!validator.isValidPartner(siteRequest, null)) {
				errors.getErrors().addAll(validator.getValidationErrors());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
			else{
				// The request is converted to a backend entity first; doCreateSite needs both the
				// entity, for saving and the name check, and the original request, for partner,
				// activation and plugin data.
				siteTosave = helper.convertSite(siteRequest);
				builder = doCreateSite(siteRequest, siteTosave, errors);
			}
		} catch (Exception e) {
			// Any exception, including one from conversion or saving, is logged and answered with
			// 500 and the generic database message.
			errors.getErrors().add(DATABASE_ERROR);
			logger.error(e);
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		}
		// A non-null builder here means doCreateSite or the partner check rejected the request;
		// the Errors body is attached only when messages were collected.
		if (builder != null) {
			//Set Errors
			if (errors.getErrors().size() > 0) {
				builder.entity(errors);
			}
		}
		else {
			// Success answers 200 with the saved site in full detail; its href is the request path
			// plus the new id, so a POST to sites with id 42 yields an href ending in sites/42.
			builder = Response.ok(convertResponseSite(siteTosave, uriInfo));
		}

		return builder.build();
	}

	/*
	 *  Creates a new site from a JSON body.
	 *
	 * @param servletRequest HttpServletRequest
	 * @param authorizationHeader authorizationHeader
	 * @param contentType contentType
	 * @param accept accept
	 * @param request	request
	 * @param uriInfo uriInfo
	 * @param sec sec
	 * @param jsonString The site as JSON.
	 * @return Response
	 *
	 */

	@Override
	public Response createSite(HttpServletRequest servletRequest,
			String authorizationHeader, String contentType, String accept, Request request, UriInfo uriInfo,
			SecurityContext sec, String jsonString) {

		// Same flow as the Site overload, but validation happens only after the JSON body is
		// parsed, which itself happens after authorization.
		ResponseBuilder builder = null;
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site siteTosave = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		Site site = null;

		// Only the presence of a Content-Type or Accept header is checked; the body is not
		// validated until after authorization here.
		if (!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		} else {
			try {
				//Authorize
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builder = Response.status(Response.Status.UNAUTHORIZED);
				builder.entity(errors);
			}
		}
		// Returns early on a missing header or a denied caller before the body is parsed at all.
		if (builder != null) {
			return builder.build();
		}
		try {
			// JAXB binds the Site resource; the JSON is read through a Jettison stream reader that
			// presents JSON keys as XML elements.
			JAXBContext jc = JAXBContext.newInstance(Site.class);
			// Create Site
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
			mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
			mapper.setSerializationInclusion(Include.NON_NULL);
			// Malformed JSON throws JSONException here and is answered with 400 below rather than
			// 500.
			JSONObject obj = new JSONObject(jsonString);

			Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
			// The service namespace is mapped to an empty prefix so unprefixed JSON keys match the
			// namespaced JAXB elements.
			xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
			Configuration config = new Configuration(xmlToJsonNamespaces);
			MappedNamespaceConvention con = new MappedNamespaceConvention(config);
			XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
			Unmarshaller unmarshaller = jc.createUnmarshaller();

			// A body shaped as {"distributionSite": {...}} is unmarshalled with DistributionSite
			// as the declared type; any other root is unmarshalled by its root element and cast to
			// Site, and a cast failure lands in the 500 catch.
			if (obj.has(DISTRIBUTION_SITE)){
				JAXBElement<DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
				site = element.getValue();
			} else {
				site = (Site)unmarshaller.unmarshal(xmlStreamReader);
			}

			// The partner check runs only when the request check passes; both report through the
			// same validator error list.
			if (!validator.isValidRequest(site) || !validator.isValidPartner(site, null)) {
				errors.getErrors().addAll(validator.getValidationErrors());
				builder = Response.status(Response.Status.BAD_REQUEST);
			}
			else{
				// From here on the path matches the Site overload: convert, then the transactional
				// create.
				siteTosave = helper.convertSite(site);
				builder = doCreateSite(site, siteTosave, errors);
			}
		} catch (JSONException e) {
			errors.getErrors().add("Invalid JSON body.");
			logger.error(e);
			builder = Response.status(Response.Status.BAD_REQUEST);
		} catch (Exception e) {
			errors.getErrors().add(DATABASE_ERROR);
			logger.error(e);
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		}
		if (builder != null) {
			//Set Errors
			if (errors.getErrors().size() > 0) {
				// Error bodies from this overload are typed as JSON regardless of the Accept
				// header.
				builder.entity(errors).type(MediaType.APPLICATION_JSON);
			}
		}
		else {
			// Success returns the new site in full detail, typed as JSON.
			builder = Response.ok(convertResponseSite(siteTosave, uriInfo)).type(MediaType.APPLICATION_JSON);
		}
		return builder.build();
	}

	/*
	 *  Creates a new site, transactional call.
	 *
	 * @param siteRequest A site object.
	 * @param siteTosave A site object in the backend format.
	 * @return an error response builder, or null on success
	 */
	@Transactional
	private ResponseBuilder doCreateSite(Site siteRequest,
			com.ericsson.cms.sites.core.entities.Site siteTosave, Errors errors) {

		// Name must be unique
		com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(siteTosave.getName());
		// Uniqueness is checked on the converted entity's name; a match with any stored site
		// rejects the create with 400 before anything is saved.
		if (existingSite != null) {
			errors.getErrors().add(SITE_ALREADY_EXISTES);
			return Response.status(Response.Status.BAD_REQUEST);
		}
		else if (siteTosave instanceof TrackingSite){
			// Tracking sites need a parent, so they are created only through createChildSite,
			// which attaches one.
			errors.getErrors().add("Tracking Site must be created as a child site.");
			return Response.status(Response.Status.BAD_REQUEST);
		}
		else{
			// Saving comes first; the id passed to activateSite is read from the entity
			// afterwards, and partner, activation, plugin association and the update notification
			// all follow the save in that order.
			siteManager.save(siteTosave);
			helper.setPartner(siteTosave, siteRequest);
			activateSite(siteRequest, siteTosave.getId());
			helper.associatePlugins(siteTosave, siteRequest);
			helper.notifyUpdate(siteTosave);

		}

		// Null tells the caller the create succeeded and a 200 response with the new site should
		// be built.
		return null;

	}

	/* Performs the activation or inactivation site if not null.
	 *
	 * @param site site
	 * @param siteId siteId
	 * @return
	 */
	private void activateSite(Site site, int siteId) {
		// Activation is a three-state Boolean: null leaves the stored state untouched, true
		// activates and false inactivates, and either of these is applied to the given id.
		if (site.isActivated() != null) {
			if (site.isActivated())
				siteManager.activate(siteId); //propagate activate to all designated child sites
			else
				siteManager.inactivate(siteId); //propagate inactivate to all designated child sites
		}
	}

	/*  Sets the visibility to the activation state of site.
	 *  Overrides the call to taxonomy with backend call.
	 *
	 * @param backSite A site object in the backend format.
	 * @param site  A site object.
	 * @param cascadeActivate whether to update activation on all child sites.
	 * @return
	 */
	private  void activateSite(com.ericsson.cms.sites.core.entities.Site backSite, Site site, String cascadeActivate) {

		// A missing or empty cascadeActivate behaves like "false": only this site's own state
		// changes, through the no-cascade calls.
		if (cascadeActivate == null || cascadeActivate.isEmpty()) {
			if (site.isActivated() != null) {
				if (site.isActivated())
					siteManager.activateNoCascade(backSite.getId());
				else
					siteManager.inactivateNoCascade(backSite.getId());
			}
		}
		else
		{
			// Boolean.valueOf yields true only for "true" in any letter case; a value such as
			// "yes" or "1" is treated as false and takes the no-cascade path.
			Boolean cascade = Boolean.valueOf(cascadeActivate);
			if (!cascade) {
				if (site.isActivated() != null) {
					if (site.isActivated())
						siteManager.activateNoCascade(backSite.getId());
					else
						siteManager.inactivateNoCascade(backSite.getId());
				}
			}
			else
				activateSite(site,backSite.getId());
		}
	}

	/**
	 * Lists sites, optionally filtered by type, at the requested detail level, and serializes the
	 * list as XML or in a custom JSON form.
	 */
	@Override
	@Transactional
	public Response getTypeList(HttpServletRequest servletRequest, String authorizationHeader, Date expires,
			String accept, Request request, String siteType, String detail, UriInfo uriInfo,
			SecurityContext sec) {

		ResponseBuilder builder = null;
		ResourceList list = new ResourceList();
		Errors errors = new Errors();
		helper = new SiteServiceHelper();

				// The detail value must match a SiteListDetail constant name exactly; an unknown
				// name is rejected with 400 before the caller is even authorized.
				SiteListDetail siteListDetail = null;
				try {
					siteListDetail = SiteListDetail.valueOf(detail);
				} catch (IllegalArgumentException e) {
					errors.getErrors().add("Invalid 'detail' parameter");
					builder = Response.status(Response.Status.BAD_REQUEST);
					builder.entity(errors);
					return builder.build();
				}

		// Only an exact JSON or XML Accept value is honored; anything else is answered as XML.
		String mediaType = defineMediaType(accept);

		try {
			//Authorize
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
			if (builder != null){
				return builder.build();
			}else {
				try {
					// An empty or missing type lists every site; a type matching none of the four
					// names below leaves the list empty and returns 200.
					if (siteType != null && !siteType.isEmpty()){
						//Get Sites by type
						if (siteType.equalsIgnoreCase("distribution")) {
							// "distribution" returns plain distribution sites only;
							// getDistSitesOnly drops the mediapath subtype.
							Date startTime = new Date();
							List<com.ericsson.cms.sites.core.entities.DistributionSite> allDistSites = siteManager.getAllDistributionSites();
							List<com.ericsson.cms.sites.core.entities.DistributionSite> distSites = getDistSitesOnly(allDistSites);
							Date endTime = new Date();
							logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + distSites.size());
							startTime = new Date();
							for (com.ericsson.cms.sites.core.entities.DistributionSite site : distSites) {
								list.getSites().add(convertResponseSite(site, uriInfo,siteListDetail));
							}
							endTime = new Date();
							logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + distSites.size());
						}
						else if (siteType.equalsIgnoreCase("cmssender")) {
							Date startTime = new Date();
							List<com.ericsson.cms.sites.core.entities.Site> mediapathList = getAllMediapathSites();
							Date endTime = new Date();
							logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + mediapathList.size());
							startTime = new Date();
							for (com.ericsson.cms.sites.core.entities.Site site : mediapathList) {
								list.getSites().add(convertResponseSite(site, uriInfo,siteListDetail));
							}
							endTime = new Date();
							logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + mediapathList.size());
						} else if (siteType.equalsIgnoreCase("logical")) {
							Date startTime = new Date();
							List<com.ericsson.cms.sites.core.entities.Site> logicalList = getAllLogicalSites();
							Date endTime = new Date();
							logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + logicalList.size());
							startTime = new Date();
							for (com.ericsson.cms.sites.core.entities.Site site : logicalList) {
								list.getSites().add(convertResponseSite(site, uriInfo,siteListDetail));
							}
							endTime = new Date();
							logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + logicalList.size());
						} else if (siteType.equalsIgnoreCase("tracking")) {
							Date startTime = new Date();
							List<com.ericsson.cms.sites.core.entities.Site> trackingList = siteManager.getAllTrackingSites();
							Date endTime = new Date();
							logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + trackingList.size());
							startTime = new Date();
							for (com.ericsson.cms.sites.core.entities.Site site : trackingList) {
								list.getSites().add(convertResponseSite(site, uriInfo,siteListDetail));
							}
							endTime = new Date();
							logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + trackingList.size());
						}
					}
					else{

						//Get All Sites
						Date startTime = new Date();
						// Without a type filter every stored site is loaded; the timing logs
						// bracket the load and the conversion loop separately.
						List<com.ericsson.cms.sites.core.entities.Site> siteList = siteManager.getAllSites();
						Date endTime = new Date();
						logger.debug("Time to retrieve all sites from db - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + siteList.size() );
						startTime = new Date();
						if (siteList != null){
							for (com.ericsson.cms.sites.core.entities.Site site : siteList) {
								// In treeSummary mode tracking and distribution sites that have
								// parents are skipped, so those sites appear only when they have
								// no parent.
								if (siteListDetail != null && siteListDetail.equals(SiteListDetail.treeSummary) && (site instanceof TrackingSite || site instanceof com.ericsson.cms.sites.core.entities.DistributionSite)
										&& !site.getSiteParents().isEmpty())
									continue;
								list.getSites().add(convertResponseSite(site, uriInfo,siteListDetail));
							}
						}
						endTime = new Date();
						logger.debug("Time to process sites and access lazy loaded properties - time: " + (endTime.getTime() - startTime.getTime()) + "; siteCount: " + (siteList == null? "null" : siteList.size()));
					}

			        // Need to perform a custom serialization for JSON to match other services
					if (mediaType.toLowerCase().startsWith(MediaType.APPLICATION_JSON)) {
				        JAXBContext jc = JAXBContext.newInstance(ResourceList.class);
				        Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
				        xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
				        xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");
				        Configuration config = new Configuration(xmlToJsonNamespaces);
				        config.setSupressAtAttributes(true);
				        MappedNamespaceConvention con = new MappedNamespaceConvention(config);
				        StringWriter writer = new StringWriter();
				        XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);
				        Marshaller marshaller = jc.createMarshaller();
				        marshaller.marshal(list, xmlStreamWriter);
						// The serialized string is returned as the entity with the JSON media type
						// set explicitly.
						builder = Response.ok(writer.toString()).type(JSON_MEDIA);
					}
					else {
						builder = Response.ok(list).type(mediaType);
					}

				} catch (Exception e) {
					// Any failure while loading, converting or serializing gives 500 in the
					// negotiated media type.
					errors.getErrors().add(DATABASE_ERROR);
					logger.error(e);
					builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
				}
			}
		} catch (Exception e) {
			// This outer catch receives only exceptions from authorization, since the inner try
			// catches everything after it.
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}
		// Errors are attached to whichever status was chosen; on success the list entity set above
		// is kept.
		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	/*
	 * Implementation of the operation to get sites response
	 *
	 * @param siteId
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @return Response
	 */
	@Override
	@Transactional
	public Response getSite(HttpServletRequest servletRequest, String authorizationHeader, String accept,
			String siteId, Date ifModifiedSince, Request request, UriInfo uriInfo, SecurityContext sec) {

		com.ericsson.cms.sites.core.entities.Site site = null;
		Site siteTo = null;
		ResponseBuilder builder = null;
		Errors errors = new Errors();
		helper = new SiteServiceHelper();
		// The media type is fixed from Accept before authorization so every error response below
		// carries it.
		String mediaType = defineMediaType(accept);

		try {
			//Authorize
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
			if (builder != null){
				return builder.build();
			}
			else {
				try {
					// A non-numeric id such as "abc" throws NumberFormatException and is answered
					// with 400.
					site = siteManager.getSite(Integer.valueOf(siteId));
					if (site != null) {
						siteTo = helper.convertFromBackendSite(site, uriInfo);
						// The request path already ends with the site id, so the href is the
						// request URI itself with no id appended.
						setHref(siteTo, uriInfo);
						builder = Response.ok(siteTo).type(mediaType);
					} else {
						errors.getErrors().add("Site not found");
						builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
					}
				} catch (NumberFormatException e) {
					errors.getErrors().add("Invalid siteId");
					builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
				} catch (Exception e) {
					// Other failures return the exception's own localized message with a 500.
					errors.getErrors().add(e.getLocalizedMessage());
					builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
				}
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}
		//Set Errors
		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	/*
	 * Implementation of the operation to update a site
	 *
	 * @param authorizationHeader
	 * @param contentType
	 * @param accept
	 * @param ifModifiedSince
	 * @param cascadeActivate
	 * @param siteId
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @param siteRequest
	 * @return Response
	 */
	@Override
	public Response updateSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType,
			String accept, Date ifModifiedSince, String cascadeActivate, String siteId,
			Request request,
			UriInfo uriInfo, SecurityContext sec, Site siteRequest) {

		// The wrapper lets doUpdateSite set a response builder in place; a builder still null
		// after the update means success.
		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site backSite = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		//Validate Content Type
		if (!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		}
		else{
		    // An empty site id is rejected with 400 before authorization is attempted.
		    if (StringUtils.isEmpty(siteId)) {
			    errors.getErrors().add("Invalid siteId.");
			    builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			    builderWrapper.entity(errors);
		    }
		    else{
			    try {
				    //Authorize
				    builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_UPDATE));

			    } catch (Exception e) {
				    errors.getErrors().add(UNAUTHORIZED_ERROR);
				    // Only this 401 path sets the XML type directly; other early errors take the
				    // type from the wrapper's default handling.
				    builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED).type(DEFAULT_MEDIA));
				    builderWrapper.entity(errors);
			    }
		    }
		}
		// Returns early on a bad header, empty id or denied caller, before any lookup.
		if (builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}

		try {

				// Update Site
				backSite = doUpdateSite(siteId, siteRequest, cascadeActivate, builderWrapper, errors, DEFAULT_MEDIA);
			}
		catch (Exception e) {
			// Exceptions from the update step, such as a non-numeric site id, become 500 with the
			// generic database message.
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to update site: ", e);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
		}
		if (builderWrapper.getResponseBuilder() != null) {
			if (errors.getErrors().size() > 0)
				builderWrapper.entity(errors).type(DEFAULT_MEDIA);
		}
		else{
			// Success answers 200 with the updated site; its href is the request path itself,
			// which already names the site.
			builderWrapper.setResponseBuilder(Response.ok(convertUpdateResponseSite(backSite, uriInfo)).type(DEFAULT_MEDIA));
		}
		return builderWrapper.build();
	}

	/**
	 * JSON-string variant of the update: same checks and update step, but the body is parsed after
	 * authorization and every parse failure, malformed JSON included, ends in the 500 catch.
	 */
	@Override
	public Response updateSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType,
			String accept, Date ifModifiedSince, String cascadeActivate, String siteId,
			Request request, UriInfo uriInfo, SecurityContext sec,
			String siteString) {
		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site backSite = null;
		Site siteRequest = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		//Validate Content Type
		if (!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		}
		else{
		    if (StringUtils.isEmpty(siteId)) {
			    errors.getErrors().add("Invalid siteId.");
			    builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			    builderWrapper.entity(errors);
		    }
		    else {
			    try {
				    //Authorize
				    builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_UPDATE));
			    } catch (Exception e) {
				    errors.getErrors().add(UNAUTHORIZED_ERROR);
				    builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED));
				    builderWrapper.entity(errors);
			    }
		    }
		}

		// Returns early before the body is parsed when a header is missing, the id is empty or the
		// caller is denied.
		if (builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}


		try {
			   JAXBContext jc = JAXBContext.newInstance(Site.class);
				// Parse Site
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
				mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
				mapper.setSerializationInclusion(Include.NON_NULL);
				JSONObject obj = new JSONObject(siteString);

				Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
				xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
				Configuration config = new Configuration(xmlToJsonNamespaces);
				MappedNamespaceConvention con = new MappedNamespaceConvention(config);
				XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
				Unmarshaller unmarshaller = jc.createUnmarshaller();

				// The same distributionSite key test as in create picks the declared type for
				// unmarshalling.
				if (obj.has(DISTRIBUTION_SITE)){
					JAXBElement<DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
					siteRequest = element.getValue();
				} else {
					siteRequest = (Site)unmarshaller.unmarshal(xmlStreamReader);
				}
							// Update Site
				backSite = doUpdateSite(siteId, siteRequest, cascadeActivate, builderWrapper, errors, JSON_MEDIA);
			}
		catch (Exception e) {
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to update site: ", e);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
		}
		if (builderWrapper.getResponseBuilder() != null) {
			if (errors.getErrors().size() > 0)
				builderWrapper.entity(errors).type(JSON_MEDIA);
		}
		else{
			// Success and error bodies from this overload are both typed as JSON.
			builderWrapper.setResponseBuilder(Response.ok(convertUpdateResponseSite(backSite, uriInfo)).type(JSON_MEDIA));
		}
		return builderWrapper.build();

	}

	/**
	 * Transactional call to update a site.
	 * @param siteId
	 * @param site
	 * @param cascadeActivate
	 * @param builderWrapper
	 * @param errors
	 * @param mediaType
	 * @return the backend site
	 */
	@Transactional
	private com.ericsson.cms.sites.core.entities.Site doUpdateSite(String siteId, Site site, String cascadeActivate,
			ResponseBuilderWrapper builderWrapper, Errors errors, String mediaType) {

		// The id must parse as an integer; a NumberFormatException propagates to the caller's
		// catch.
		com.ericsson.cms.sites.core.entities.Site backSite = siteManager.getSite(Integer.valueOf(siteId));
		if (backSite == null) {
			// An unknown id gives 404 with the localized not-found message.
			errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID_NOT_FOUND));
			builderWrapper.setResponseBuilder(Response.status(Response.Status.NOT_FOUND));
		}
		else if (!backSite.getName().equalsIgnoreCase(site.getName())
				&& siteManager.getSiteByName(site.getName()) != null) {
			// The name lookup runs only when the name changes ignoring case; renaming "News" to
			// "news" skips it, while renaming to a name held by another site gives 400.
			errors.getErrors().add(SITE_ALREADY_EXISTES);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
		}
		else if (!validator.isValidType(site, backSite)) {
			// The requested type must fit the stored site's type, as decided by the validator.
			errors.getErrors().add("Invalid Site Type");
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
		}
		else if (validator.isValidRequest(site) && validator.isValidPartner(site, backSite)) {
			// The cycle check runs only when the request declares dependencies; a cycle through
			// this site's own id is rejected with the validator's messages.
			if (validator.hasDependsOn(site) && validator.isCyclicDependency(Integer.valueOf(siteId), site)) {
				errors.getErrors().addAll(validator.getValidationErrors());
				builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			}
			else {
				// The request is copied onto the stored entity and saved, then the partner,
				// activation with the cascade choice, plugins and the update notification are
				// applied in that order.
				helper.updateSite(site, backSite);
				siteManager.save(backSite);
				helper.updatePartner(backSite, site);
				activateSite(backSite, site, cascadeActivate);
				helper.associatePlugins(backSite, site);
				helper.notifyUpdate(backSite);
			}
		}
		else {
			// Failed request or partner checks report the validator's collected messages with 400.
			errors.getErrors().addAll(validator.getValidationErrors());
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
		}
		// The stored site is returned even when a check failed; callers decide success only from
		// the wrapper's builder.
		return backSite;
	}

	/*
	 * Implementation of the operation to delete a site
	 *
	 * @param authorizationHeader
	 * @param accept
	 * @param siteId
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @return Response
	 */
	@Override
	public Response deleteSite(HttpServletRequest servletRequest, String authorizationHeader, String accept,
			String siteId, Request request, UriInfo uriInfo, SecurityContext sec) {

		ResponseBuilder builder = null;
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site site = null;
		// Delete responses carry the media type negotiated from Accept; no Content-Type check is
		// made here.
		String mediaType = defineMediaType(accept);
		try {
			//Authorize
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);
			if (builder != null){
				return builder.build();
			}
			else {
				try {
					// Delete Site
					site = siteManager.getSite(Integer.valueOf(siteId));
					// A missing site gives 404; a non-numeric id throws and is reported as 500 by
					// the catch below.
					if (site == null) {
						errors.getErrors().add("Site not found");
						builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
					} else {
						// The site is deleted by the id read from the loaded entity.
						siteManager.delete(site.getId());
					}
				} catch (Exception e) {
					errors.getErrors().add(DATABASE_ERROR);
					logger.error("Failed to delete site: " + e);
					builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
				}
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}
		// With no errors a fresh 204 builder replaces the null one, so success returns no body.
		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		} else {
			builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
		}
		return builder.build();
	}

	/*
	 * Associates Child Site
	 *
	 * @param accept
	 * @param siteId
	 * @param resourceList
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @return Response
	 */
	@Override
	@Transactional
	public Response associateChildSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType,
			String accept, String siteId, ResourceList resourceList, Request request, UriInfo uriInfo, SecurityContext sec) {

		// Associates existing sites, named by href, as tracking children of the given site.
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();

		helper = new SiteServiceHelper();
		validator = new SiteValidator();

		//Validate Content Type
		if (validContentType(contentType, accept)){


			// Authorization runs only after the header check above has passed.
			try {
				//Authorize
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);

				if (builder != null){
					return builder.build();
				}
				else {
					try {

						//Get Site and Child Site
						if (siteId != null && !siteId.isEmpty() && validator.isValidInteger(siteId)){
							// The parent id must be non-empty and a valid integer; otherwise 400
							// with the localized site-id message.
							com.ericsson.cms.sites.core.entities.Site backSite = siteManager.getSite(Integer.valueOf(siteId));
							if (backSite == null) {
								errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID_NOT_FOUND));
								builder = Response.status(Response.Status.NOT_FOUND);
							} else {
								// A set holds the ids, so an href listed twice associates that
								// site once.
								Set<Integer> trackingSiteIds = new HashSet<Integer>();
								List<Site> trackingList = resourceList.getSites();
								// A body with no site list skips association and still returns 200
								// echoing the request.
								if (trackingList != null) {
									for (Site site : trackingList) {
										// Each id is taken from the site's href; hrefs yielding no
										// id or a non-integer are skipped silently.
										String idStr = helper.getIdFromHref(site.getHref());
										if (idStr != null && validator.isValidInteger(idStr)){
											trackingSiteIds.add(Integer.valueOf(idStr));
										}
									}
									// The validator judges the whole set against the parent; any
									// failure rejects all of it with 400.
									if (!validator.isValidAssociationRequest(Integer.valueOf(siteId), trackingSiteIds)) {
										errors.getErrors().addAll(validator.getValidationErrors());
										builder = Response.status(Response.Status.BAD_REQUEST);
										builder.entity(errors);
									}
									else{
										// Association is done by the manager in one call for the
										// full id set.
										siteManager.associateTrackingSites(trackingSiteIds, Integer.valueOf(siteId));

									}

								}
							}
						}
						else {
							errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID));
							builder = Response.status(Response.Status.BAD_REQUEST);
						}
					} catch (Exception e) {
						errors.getErrors().add(DATABASE_ERROR);
						logger.error("Failed to associate child site: ", e);
						builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
					}
				}
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builder = Response.status(Response.Status.UNAUTHORIZED);
			}
			if (errors.getErrors().size() > 0) {
				builder.entity(errors);
			} else {
				// Success echoes the request's resource list unchanged.
				builder = Response.ok(resourceList);
			}
		}
		else {
			// A request with neither Content-Type nor Accept is rejected before authorization.
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		}
		return builder.build();
	}

	/**
	 * JSON variant of the association: ids are read straight from the JSON array, and the reply
	 * lists the parent's children after the change.
	 */
	@Override
	@Transactional
	public Response associateChildSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType,
			String accept, String siteId, String jsonString, Request request, UriInfo uriInfo, SecurityContext sec) {

		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		ResourceList list = new ResourceList();

		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		// Accept wins over Content-Type when choosing the media type for error responses.
		String mediaType = getMediaType(contentType, accept);

		//Validate Content Type
		if (validContentType(contentType, accept)){


			try {
				//Authorize
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);

				if (builder != null){
					return builder.build();
				}
				else {
					try {
				        JAXBContext jc = JAXBContext.newInstance(ResourceList.class);
				        JSONObject obj = new JSONObject(jsonString);

				        Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
				        xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
				        Configuration config = new Configuration(xmlToJsonNamespaces);
				        MappedNamespaceConvention con = new MappedNamespaceConvention(config);
				        XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
				        Unmarshaller unmarshaller = jc.createUnmarshaller();
				        // The unmarshalled list is used only to check that the body produced a
				        // resource list; the ids come from the raw JSON below.
				        ResourceList resourceList = (ResourceList)unmarshaller.unmarshal(xmlStreamReader);

				        // The body must have a resourceList key whose site value is an array; a
				        // single object or a missing key throws, and the catch answers 500.
				        JSONObject resList = (JSONObject)obj.get("resourceList");
				        JSONArray sites = resList.getJSONArray("site");
				        Set<Integer> trackingSiteIds = new HashSet<Integer>();
				        for (int i = 0; i < sites.length(); i++) {
				        	JSONObject jsonSite = (JSONObject)sites.get(i);
				        	// Each array entry must carry a string href; the id is extracted the
				        	// same way as in the object overload.
				        	String href = (String)jsonSite.get("href");
				        	if (href != null) {
				        		String idStr = helper.getIdFromHref(href);
				        		if (idStr != null && validator.isValidInteger(idStr)){
				        			trackingSiteIds.add(Integer.valueOf(idStr));
				        		}
				        	}
				        }

						//Get Site and Child Site
						if (resourceList != null && siteId != null && validator.isValidInteger(siteId)){
							com.ericsson.cms.sites.core.entities.Site backSite = siteManager.getSite(Integer.valueOf(siteId));
							if (backSite == null) {
								errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID_NOT_FOUND));
								builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
							}
							else
							{
								if (!validator.isValidAssociationRequest(Integer.valueOf(siteId), trackingSiteIds)) {
									{
										errors.getErrors().addAll(validator.getValidationErrors());
										builder = Response.status(Response.Status.BAD_REQUEST);
										builder.entity(errors);
									}
								}
								else
								{
									// After associating, the parent is read again so its children
									// reflect the new associations.
									siteManager.associateTrackingSites(trackingSiteIds, Integer.valueOf(siteId));
							        com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite(Integer.valueOf(siteId));
							        Set<com.ericsson.cms.sites.core.entities.Site> siteList = site.getSiteChildren();
							        if (siteList != null) {
							            for (com.ericsson.cms.sites.core.entities.Site site2 : siteList) {
							            	// Each child is returned with only its href set, built
							            	// from the request path and the child id.
							            	list.getSites().add(convertResponceResourceList(site2, uriInfo));
							            }
							        }

								}
							}
						}
						else {
							errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID));
							builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
						}
					} catch (Exception e) {
						errors.getErrors().add(DATABASE_ERROR);
						logger.error(e);
						builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
					}
				}
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builder = Response.status(Response.Status.UNAUTHORIZED);
			}
			if (errors.getErrors().size() > 0) {
				// Both the error and the success bodies of this overload are typed as JSON.
				builder.entity(errors).type(JSON_MEDIA);
			} else {
				builder = Response.ok(list).type(JSON_MEDIA);
			}
		}
		else {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		}
		return builder.build();

	}

	/*
	 * Creates a child site under the given parent site
	 *
	 * @param siteId
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @param childSite
	 * @return Response
	 */
	@Override
	public Response createChildSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType,
			String accept, String siteId, 
			Request request, UriInfo uriInfo, SecurityContext sec, Site childSite) {

		// Wrapper shared with doCreateChildSite so the transactional step can set an error
		// response in place.
		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site site = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		// Accept wins over Content-Type; the chosen type is handed to the creation step.
		String mediaType = getMediaType(contentType, accept);

		//Validate Content Type
		if (!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		}
		else{
			try {
				//Authorize
				builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_CREATE));
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED));
				builderWrapper.entity(errors);
			}
		}
		// Returns early on a missing header or a denied caller before any lookup.
		if (builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}

		try {
			// Create child site
			site = doCreateChildSite(childSite, siteId, builderWrapper, errors, mediaType);
		}
		catch (Exception e) {
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to create child site: ", e);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
		}
		if (builderWrapper.getResponseBuilder() != null) {
			if (errors.getErrors().size() > 0)
				builderWrapper.entity(errors);
		}
		else{
			// Success returns the new child in full detail with an href made of the request path
			// plus the child's id.
			builderWrapper.setResponseBuilder(Response.ok(convertResponseSite(site, uriInfo)));
		}
		return builderWrapper.build();
	}

	/**
	 * JSON variant of child creation; the body is parsed after authorization, and any parse
	 * failure is answered with 500 typed by the negotiated media type.
	 */
	@Override
	public Response createChildSite(HttpServletRequest servletRequest,
			String authorizationHeader, String contentType, String accept, String siteId, Request request, UriInfo uriInfo,
			SecurityContext sec, String jsonString) {

		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site site = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		String mediaType = getMediaType(contentType, accept);

		if (!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		}
		else{
			try {
				//Authorize
				builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_CREATE));
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED).type(mediaType));
				builderWrapper.entity(errors);
			}
		}
		if (builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}


		try {

			   // The JSON body is read with the same namespace mapping and distributionSite key
			   // test as the other JSON overloads.
			   JAXBContext jc = JAXBContext.newInstance(Site.class);
				// Parse Site
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
				mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
				mapper.setSerializationInclusion(Include.NON_NULL);
				JSONObject obj = new JSONObject(jsonString);

				Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
				xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
				Configuration config = new Configuration(xmlToJsonNamespaces);
				MappedNamespaceConvention con = new MappedNamespaceConvention(config);
				XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
				Unmarshaller unmarshaller = jc.createUnmarshaller();

				Site childSite;
				if (obj.has(DISTRIBUTION_SITE)){
					JAXBElement<DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
					childSite = element.getValue();
				} else {
					childSite = (Site)unmarshaller.unmarshal(xmlStreamReader);
				}

						// Create child site
				site = doCreateChildSite(childSite,siteId,builderWrapper,errors, mediaType);
			}
		catch (Exception e) {
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to create child site: ", e);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType));
		}
		if (builderWrapper.getResponseBuilder() != null) {
			if (errors.getErrors().size() > 0)
				builderWrapper.entity(errors).type(JSON_MEDIA);
		}
		else{
			builderWrapper.setResponseBuilder(Response.ok(convertResponseSite(site, uriInfo)).type(JSON_MEDIA));
		}
		return builderWrapper.build();
	}

	/**
	 * Transactional call to create child site.
	 * @param childSite
	 * @param siteId
	 * @param builderWrapper
	 * @param errors
	 * @return
	 */
	@Transactional
	private com.ericsson.cms.sites.core.entities.Site doCreateChildSite(Site childSite, String siteId,ResponseBuilderWrapper builderWrapper, Errors errors, String mediaType){

		// Stays null whenever a check fails, which callers ignore because the wrapper then holds
		// an error builder.
		com.ericsson.cms.sites.core.entities.Site site = null;

		//Get Site and Child Site
		if (!StringUtils.isEmpty(siteId) && validator.isValidInteger(siteId)){
			// A null childSite skips all checks and is answered with 400.
			if (childSite != null){
				// The parent must exist; otherwise 404 with a parent-not-found message.
				com.ericsson.cms.sites.core.entities.Site backSite = siteManager.getSite(Integer.valueOf(siteId));
				if (backSite == null) {
					errors.getErrors().add("Parent Site not found");
					builderWrapper.setResponseBuilder(Response.status(Response.Status.NOT_FOUND));
				}
				else {
					// The request, child-specific and partner checks run in order and stop at the
					// first failure; all report through the validator's message list.
					if (validator.isValidRequest(childSite) && validator.isValidCreateChildRequest(Integer.valueOf(siteId), childSite)
							&& validator.isValidPartner(childSite, null)) {
						// The child is converted before the name check because the check uses the
						// converted entity's name.
						site = helper.convertSite(childSite);
						//Name must be unique across all sites
						com.ericsson.cms.sites.core.entities.Site existingSite = siteManager.getSiteByName(site.getName());
						// A duplicate name anywhere, not just under this parent, gives 400.
						if (existingSite != null) {
							errors.getErrors().add(SITE_ALREADY_EXISTES);
							builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
						}
						else {
							// Two parent and child pairings create a site: a tracking site under a
							// distribution or mediapath distribution parent, or a distribution or
							// mediapath site under a logical parent.
							if (site instanceof TrackingSite && (backSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite || backSite instanceof MediapathDistributionSite)){
								siteManager.createTrackingSite((TrackingSite)site, Integer.valueOf(siteId));
							}
							else if ((site instanceof com.ericsson.cms.sites.core.entities.DistributionSite || site instanceof MediapathDistributionSite) && backSite instanceof LogicalSite) {
								// A distribution child gets a partner record built from the
								// request, passed to the manager along with the parent id.
								SitePartner partner = helper.createSitePartner(childSite);
								siteManager.createDistributionSite((com.ericsson.cms.sites.core.entities.DistributionSite)site, Integer.valueOf(siteId), partner);
							}
							// Activation and plugin association use the id read from the entity
							// after the create call.
							activateSite(childSite, site.getId());
							helper.associatePlugins(site, childSite);
						}

					} else {
						errors.getErrors().addAll(validator.getValidationErrors());
						builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
					}
				}
			} else {
				// A null child body gives 400 without looking up the parent.
				errors.getErrors().add("Invalid child site.");
				builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			}
		} else{
			// An empty or non-integer parent id gives 400 with the localized site-id message.
			errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID));
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
		}

		return site;

	}

	/*
	 * Implementation of the operation to delete a child
	 *
	 * @param authorizationHeader
	 * @param accept
	 * @param siteId
	 * @param childSiteId
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @return Response
	 */
	@Override
	@Transactional
	public Response deleteChildSite(HttpServletRequest servletRequest, String authorizationHeader, String accept,
			String siteId, String childSiteId, Request request, UriInfo uriInfo, SecurityContext sec) {

		ResponseBuilder builder = null;
		Errors errors = new Errors();
		com.ericsson.cms.sites.core.entities.Site parentSite = null;
		// Accept alone decides the media type of every response here.
		String mediaType = defineMediaType(accept);

		try {
			//Authorize
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);
			if (builder != null){
				return builder.build();
			}
			else {
				try {
					// Both ids must parse as integers; a parse failure goes to the catch and
					// becomes 500.
					parentSite = siteManager.getSite(Integer.valueOf(siteId));
					if (parentSite == null) {
						errors.getErrors().add("Parent Site not found");
						builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
					} else {
						com.ericsson.cms.sites.core.entities.Site childSite = siteManager.getSite(Integer.valueOf(childSiteId));
						if (childSite == null) {
							errors.getErrors().add("Child Site not found");
							builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
						}
						else if (childSite instanceof TrackingSite && parentSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite
								&& isChildOf(parentSite, childSite)){
							// A tracking site with more than one parent is only detached from this
							// parent; one with a single parent is deleted outright.
							if (((TrackingSite)childSite).getParents().size() > 1)
								siteManager.dissociateTrackingSite(childSite.getId(), parentSite.getId());
							else
								siteManager.delete(childSite.getId());
						}
						else if (childSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite && parentSite instanceof LogicalSite
								&& isChildOf(parentSite, childSite)){
							// A distribution site under its logical parent is deleted, since it has
							// no other parent to remain under.
							siteManager.delete(childSite.getId());
						}
						else{
							// Any other pairing, or a child not listed under this parent, gives
							// 404 and nothing is changed.
							errors.getErrors().add("Cannot delete site. Sites might not be associated");
							builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
						}
					}
				} catch (Exception e) {
					errors.getErrors().add(DATABASE_ERROR);
					logger.error("Failed to delete child site: ", e);
					builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
				}
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}
		if (errors.getErrors().size() > 0) {
			builder.entity(errors).type(mediaType);
		} else {
			// With no errors the reply is 204 with no body.
			builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
		}
		return builder.build();
	}

	/**
	 * Tests membership by comparing ids, not object identity; a parent whose child set is null has
	 * no children, so the result is false.
	 */
	private boolean isChildOf(com.ericsson.cms.sites.core.entities.Site parentSite, com.ericsson.cms.sites.core.entities.Site childSite) {
		Set<com.ericsson.cms.sites.core.entities.Site> children = parentSite.getSiteChildren();
		if (children != null) {
			for (com.ericsson.cms.sites.core.entities.Site child : children) {
				// Ids are boxed only to compare with equals; children with ids 7 and 7 match, 7
				// and 8 do not.
				if (Integer.valueOf(child.getId()).equals(Integer.valueOf(childSite.getId()))) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Get child site list
	 *
	 * @param accept
	 * @param siteId
	 * @param request
	 * @param uriInfo
	 * @param sec
	 * @return Response
	 */
	@Override
	@Transactional
	public Response listSiteChildren(HttpServletRequest servletRequest, String authorizationHeader, String accept, String siteId,
			Request request, UriInfo uriInfo, SecurityContext sec) {

		// Lists a site's direct children, serialized as XML or in the custom JSON form.
		ResponseBuilder builder = null;
		ResourceList list = new ResourceList();
		helper = new SiteServiceHelper();

		String mediaType = defineMediaType(accept);
		Errors errors = new Errors();

		try {
			//Authorize
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
			if (builder != null){
				return builder.build();
			}
			else {
				try {
					    // A non-numeric id throws and is answered by the catch below with 500.
					    com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite(Integer.valueOf(siteId));
					    if (site == null) {
					    	errors.getErrors().add("Site not found");
					    	// A missing site returns 404 at once with the errors attached.
					    	return Response.status(Response.Status.NOT_FOUND).entity(errors).type(mediaType).build();
					    }
				        Set<com.ericsson.cms.sites.core.entities.Site> siteList = site.getSiteChildren();
				        if (siteList != null) {
				            for (com.ericsson.cms.sites.core.entities.Site site2 : siteList) {
				            	// Each child is converted in full detail with an href of the
				            	// request path plus its id.
				            	list.getSites().add(convertResponseSite(site2, uriInfo));
				            }
				        }

			        // Need to perform a custom serialization for JSON to match other services
					if (mediaType.startsWith(MediaType.APPLICATION_JSON)) {
				        JAXBContext jc = JAXBContext.newInstance(ResourceList.class);
				        Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
				        xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
				        xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");
				        Configuration config = new Configuration(xmlToJsonNamespaces);
				        config.setSupressAtAttributes(true);
				        MappedNamespaceConvention con = new MappedNamespaceConvention(config);
				        StringWriter writer = new StringWriter();
				        XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);
				        Marshaller marshaller = jc.createMarshaller();
				        marshaller.marshal(list, xmlStreamWriter);
						// The JSON form is the same Jettison serialization used for the type list.
						builder = Response.ok(writer.toString()).type(JSON_MEDIA);
					}
					else {
						builder = Response.ok(list).type(mediaType);
					}

				} catch (Exception e) {
					// Any failure while converting or serializing gives 500.
					errors.getErrors().add(DATABASE_ERROR);
					logger.error(e);
					builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
				}
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}
		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}


	/**
	 * Redirects to the title list filtered by the given site.
	 * @param request the incoming request
	 * @param id the site id
	 * @return a see-other response to the titles resource
	 */
	@Override
	public Response redirectTitleList(HttpServletRequest servletRequest, String authorizationHeader,
			HttpServletRequest request, String id) {

		// Builds a titles URL from the part of the request URL before the first "/sites", the
		// original query and the site id.
		String queryString = request.getQueryString();
		String url = request.getRequestURL().toString();;
		int endIndex = url.indexOf("/sites");
		StringBuffer sb = new StringBuffer(url.subSequence(0, endIndex));
		sb.append("/titles?");
		if (queryString != null) {
			// An existing query is kept ahead of the site id; query "page=2" for site 7 gives
			// titles?page=2&siteId=7.
			sb.append(queryString).append("&");
		}
		sb.append("siteId=").append(id);
		try {
			// Answers 303 See Other pointing at the titles resource.
			return Response.seeOther(new URI(sb.toString())).build();
		} catch (URISyntaxException e) {
			// Noting to really do, just return internal server error
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}

	}

	/**
	 * Builds a reference holding only an href; no other site fields are filled in.
	 */
	@Transactional
	private  Site convertResponceResourceList(com.ericsson.cms.sites.core.entities.Site site2, UriInfo request) {
		Site siteTo = new Site();
		String slash = "/";
		// Drops the separator when the path already ends with a slash, so the id is never preceded
		// by two slashes.
		if (request.getPath().endsWith("/"))
			slash = "";
		// The path's leading slash is cut because the base URI ends with one; base URI ending in
		// api/ and path /sites/3/children give api/sites/3/children/12 for child 12.
		String href = request.getBaseUri() + request.getPath().substring(1) + slash + site2.getId();
		siteTo.setHref(href);
		return siteTo;
	}

	/**
	 * Defaults the detail level to full, as used for single-site and children replies.
	 */
	@Transactional
	private  Site convertResponseSite(com.ericsson.cms.sites.core.entities.Site site, UriInfo request) {
		return convertResponseSite(site, request, SiteListDetail.full);
	}

	@Transactional
	private  Site convertResponseSite(com.ericsson.cms.sites.core.entities.Site site, UriInfo request, SiteListDetail siteListDetail) {
		// Depends on the helper field set by the calling operation; the href is built from the
		// request path plus this site's id.
		Site siteTo = helper.convertFromBackendSite(site, request, siteListDetail);
		String slash = "/";
		if (request.getPath().endsWith("/"))
			slash = "";
		String href = request.getBaseUri() + request.getPath().substring(1) + slash + site.getId();
		siteTo.setHref(href);
		return siteTo;
	}
	/**
	 * Used after an update, where the request path already names the site, so no id is appended.
	 */
	@Transactional
	private  Site convertUpdateResponseSite(com.ericsson.cms.sites.core.entities.Site site, UriInfo request) {
		Site siteTo = helper.convertFromBackendSite(site, request);
		String href = request.getBaseUri() + request.getPath().substring(1);
		siteTo.setHref(href);
		return siteTo;
	}

	/**
	 * Get all logical sites in a transaction.
	 * @return
	 */
	@Transactional
	private  List <com.ericsson.cms.sites.core.entities.Site> getAllLogicalSites() {
		// Only top-level sites are scanned, so a logical site that has a parent is not returned.
		List <com.ericsson.cms.sites.core.entities.Site> logicalSites = new ArrayList <com.ericsson.cms.sites.core.entities.Site>();
		List <com.ericsson.cms.sites.core.entities.Site> topSites = siteManager.getTopLevelSites();
		for (com.ericsson.cms.sites.core.entities.Site site : topSites) {
			if (site instanceof LogicalSite)
				logicalSites.add(site);
		}
		return logicalSites;
	}

	/**
	 * Get all mediapath distribution sites in a transaction.
	 * @return
	 */
	@Transactional
	private  List <com.ericsson.cms.sites.core.entities.Site> getAllMediapathSites() {
		// Despite the name of the local list, all distribution sites are scanned and only the
		// mediapath subtype is kept.
		List <com.ericsson.cms.sites.core.entities.Site> sites = new ArrayList <com.ericsson.cms.sites.core.entities.Site>();
		List <com.ericsson.cms.sites.core.entities.DistributionSite> topSites = siteManager.getAllDistributionSites();
		for (com.ericsson.cms.sites.core.entities.Site site : topSites) {
			if (site instanceof MediapathDistributionSite)
				sites.add(site);
		}
		return sites;
	}

	/**
	 * Filters the mediapath distribution sites out of the given distribution sites.
	 * @param allDistSites
	 * @return
	 */
	private  List <com.ericsson.cms.sites.core.entities.DistributionSite> getDistSitesOnly(List<com.ericsson.cms.sites.core.entities.DistributionSite> allDistSites) {
		// A null input yields an empty list rather than null, so callers can iterate and take its
		// size safely.
		List <com.ericsson.cms.sites.core.entities.DistributionSite> sites = new ArrayList <com.ericsson.cms.sites.core.entities.DistributionSite>();
		if (allDistSites != null){
			for (com.ericsson.cms.sites.core.entities.DistributionSite site : allDistSites) {
				if (!(site instanceof MediapathDistributionSite))
					sites.add(site);
			}
			return sites;
		}
		return sites;
	}

	/**
	 * Accept takes precedence; Content-Type is used only when Accept is null, and null is returned
	 * when both are.
	 */
	private String getMediaType(String contentType, String accept) {
		if (accept != null) {
			return accept;
		}
		if (contentType != null){
			return contentType;
		}
		return null;
	}

	/*
	 * Set href
	 *
	 * @param siteTo site
	 * @param request request
	 * @return
	 */
	private void setHref(Site siteTo, UriInfo request) {
		// The href is the request URI without the leading slash of the path, for requests whose
		// path already names the site.
		String href = request.getBaseUri() + request.getPath().substring(1);
		siteTo.setHref(href);
	}

	/**
	 * Only presence is checked: either header being non-null passes, whatever its value.
	 */
	private boolean validContentType(String contentType, String accept) {
		if (contentType == null && accept == null)
			return false;
		else
			return true;
	}

	/*
	 * Define Media Type
	 *
	 * @param accept
	 * @return mediaType
	 */
	private String defineMediaType(String accept) {

		// Only an exact JSON or XML value, ignoring case, is kept; null, other types or a value
		// with parameters such as a charset fall back to XML.
		if (accept != null && (accept.equalsIgnoreCase(MediaType.APPLICATION_JSON) || accept.equalsIgnoreCase(MediaType.APPLICATION_XML)))
			return accept;
		return "application/xml";
	}

}
