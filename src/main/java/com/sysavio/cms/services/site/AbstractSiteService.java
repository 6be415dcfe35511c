package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.EntitiesAssociatedException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.resources.DistributionSite;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.services.util.HrefHelper;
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
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
* AbstractSiteService defines an abstract base class that is meant to
* be extended by the site Service classes. It validates the incoming
* request, checks the caller's permissions and invokes the site manager.
*
* Transaction Demarcation: methods annotated with @Transactional are
* run inside a JTA transaction by the transaction aspect.
*/
abstract class AbstractSiteService {

	/**
	 * Bound to an empty JSON prefix wherever Jettison reads or writes, so JSON keys carry plain
	 * element names.
	 */
	private static final String NAMESPACE = "http://satv.ericsson.org/cms/services";
	
	private final static String DEFAULT_MEDIA = MediaType.APPLICATION_XML;
	private final static String JSON_MEDIA = MediaType.APPLICATION_JSON;
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractSiteService.class.getName()));
	private final static String PERMISSION_SITES_CREATE = "Sites_Create";
	private final static String PERMISSION_SITES_DELETE = "Sites_Delete";
	private final static String PERMISSION_SITES_UPDATE = "Sites_Modify";
	private final static String PERMISSION_SITES_VIEW = "Sites_View";
	private static final String DISTRIBUTION_SITE = "distributionSite";
	private static final String INVALID_CONTENT_TYPE_ERROR = "Invalid Content Type.";
	private static final String SITES_VALIDATION_SITEID_NOT_FOUND = "Sites.validation.siteId.notFound";
	private static final String SITES_VALIDATION_SITEID = "Sites.validation.siteId";
	private static final String DATABASE_ERROR = "An error has occured while trying to read from the database.";
	private static final String UNAUTHORIZED_ERROR = "Caller is unauthorized to execute operation.";
	private static final String SITE_ALREADY_EXISTES = "Site with that name already exists.";
	protected static final String API_VERSION_COMPATIBLE = "API version not compatible";
	private static final String LOG_RETRIEVE_ALL_SITES_FROM_DB_TIME = "Time to retrieve all sites from db - time: %d; siteCount: %s";
	private static final String LOG_PROCESS_SITES_TIME = "Time to process sites and access lazy loaded properties - time: %d; siteCount: %d";

	private SiteServiceHelper helper = null;
	/**
	 * Looked up once when the service instance is constructed, through the injection name shown.
	 */
	private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",  ISiteManager.class);
	private SiteValidator validator = null;
	private ObjectMapper mapper = new ObjectMapper();
	
	/**
	* Identifies which site will be the parent site, finds all of the
	* site instances to be children, and then creates a link between
	* each of them. If any of these sites are invalid then the entire
	* operation fails.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param siteId a String that represents the Site Id which is to be "parent" 
	*        site. 
	* @param resourceList ResourceList object with site object list of the sites that will
	*        be the Child.
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @return returns a ResourceList object.
	*/
	@Transactional
	public Response associateChildSite(HttpServletRequest servletRequest, String contentType, String accept, 
		String siteId, ResourceList resourceList, Request request, UriInfo uriInfo, SecurityContext sec) {

		Errors errors = new Errors();
		// helper and validator are replaced at the start of each public entry point. The private
		// methods read these fields, so a new entry point must set them first.
		helper = new SiteServiceHelper();
		validator = new SiteValidator();

		// Both headers must be present; their values are not compared here.
		if(!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			return Response.status(Response.Status.BAD_REQUEST).entity(errors).type(DEFAULT_MEDIA).build();
		}

		// validate permissions
		ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_SITES_UPDATE);
		// A non-null builder from the authorization check ends the call as is. Null lets the
		// operation proceed.
		if(builder != null){
			return builder.type(DEFAULT_MEDIA).build();
		}

		try {
			builder = associateChildSite(resourceList, siteId, uriInfo);
		} catch (Exception e) {
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to associate child site: ", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errors).type(DEFAULT_MEDIA).build();
		}

		return builder.type(DEFAULT_MEDIA).build();
	}
	
	/**
	* Identifies which site will be the parent site, finds all of the
	* site instances to be children, and then creates a link between
	* each of them. If any of these sites are invalid then the entire
	* operation fails.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param siteId a String that represents the Site Id which is to be "parent" 
	*        site. 
	* @param jsonString json string with the sites that will be the Child.
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @return returns a ResourceList object.
	*/
	@Transactional
	public Response associateChildSite(HttpServletRequest servletRequest, String contentType, String accept, 
		String siteId, String jsonString, Request request, UriInfo uriInfo, SecurityContext sec) {

		helper = new SiteServiceHelper();
		validator = new SiteValidator();

		if(!validContentType(contentType, accept)) {
			Errors errors = new Errors();
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			return Response.status(Response.Status.BAD_REQUEST).entity(errors).type(JSON_MEDIA).build();
		}

		// validate permissions
		ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_SITES_UPDATE);
		if(builder != null){
			return builder.type(JSON_MEDIA).build();
		}

		try {
			JSONObject obj = new JSONObject(jsonString);
			// Expects {"resourceList":{"site":[{"href":...}]}}. A missing key or a non-JSON body
			// throws and is answered by the catch below as 500.
			JSONArray sitesArray = obj.getJSONObject("resourceList").getJSONArray("site");
			ResourceList resourceList = new ResourceList();
			for (int i = 0; i < sitesArray.length(); i++) {
				com.sysavio.cms.services.resources.Site site = new com.sysavio.cms.services.resources.Site();
				// Only href is read from each element; other fields are ignored.
				site.setHref(sitesArray.getJSONObject(i).getString("href"));
				resourceList.getSites().add(site);
			}
			builder = associateChildSite(resourceList, siteId, uriInfo);
		} catch (Exception e) {
			Errors errors = new Errors();
			errors.getErrors().add(DATABASE_ERROR);
			logger.error(e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errors).type(JSON_MEDIA).build();
		}

		return builder.type(JSON_MEDIA).build();
	}
	
	/**
	 * Parent must be an existing DISTRIBUTION or LOGICAL site, and every child href must carry an
	 * integer id. Each failure returns an error builder without touching the store. On success it
	 * returns 200 with hrefs of all the parent's children.
	 */
	private ResponseBuilder associateChildSite(ResourceList resourceList, String siteId, UriInfo uriInfo) {
	
		Errors errors = new Errors();
			
		//validate siteId
		if(!StringUtils.isEmpty(siteId) && validator.isValidInteger(siteId)){

			//valid siteId
			Site backSite = siteManager.getSite(Integer.valueOf(siteId));
			
			// validated site with siteId - Exists - site must be found
			if ( backSite != null ) {
				
				// check back site type - allowed only one of   SiteType.DISTRIBUTION or SiteType.LOGICAL
				if ( backSite.getType() != SiteType.DISTRIBUTION && backSite.getType() != SiteType.LOGICAL ) {
					// SiteId not Distribute or Logical
					errors.getErrors().add(Messages.getMessage("Sites.association.invalidParentSite"));
					return Response.status(Response.Status.BAD_REQUEST).entity(errors);				 
				}
				
				List<com.sysavio.cms.services.resources.Site> siteList = resourceList.getSites();
				
				// Only a null list is rejected here. An empty list passes validateSiteList with no
				// ids and is left to isValidAssociationRequest.
				if ( siteList == null ) {
					// no child sites given
					errors.getErrors().add(Messages.getMessage("Sites.association.resourceListIsEmpty"));
					return Response.status(Response.Status.BAD_REQUEST).entity(errors);									
				}

				// A set, so the same href listed twice is associated once.
				Set<Integer> siteIds = new HashSet<Integer>(siteList.size());
								
				ResponseBuilder siteListerrorBuilder = validateSiteList(errors, siteList, siteIds);
				
				if ( siteListerrorBuilder != null ) {
					return siteListerrorBuilder; 
				}
				
				// validate request
				if(!validator.isValidAssociationRequest(backSite, siteIds)){
					errors.getErrors().addAll(validator.getValidationErrors());
					return Response.status(Response.Status.BAD_REQUEST).entity(errors);
				}
				
				// validate to associate
				if ( backSite.getType() == SiteType.DISTRIBUTION ) {
					// back site Distribution
					siteManager.associateTrackingSites(siteIds, backSite.getId());
				} else if ( backSite.getType() == SiteType.LOGICAL ) {
					siteManager.associateLogicalSite(backSite.getId(), siteIds);
				}
				
				ResourceList list = new ResourceList();
				// The parent is read again after association, so the response lists all of its
				// children, old ones included, not just those in the request.
				Site site = siteManager.getSite(Integer.valueOf(siteId));
				Set<Site> children = site.getSiteChildren();
				
				if ( children != null ) {
					for(Site child : children){
						list.getSites().add( convertResponseResourceList( child, uriInfo ) );
					}
				}

				return Response.ok(list);
				
			} else {
				
				// site not found
				errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID_NOT_FOUND));
				return Response.status(Response.Status.NOT_FOUND).entity(errors);

			}
		}else {
			
			// siteId invalid
			errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID));
			return Response.status(Response.Status.BAD_REQUEST).entity(errors);
			
		}

	}

	/**
	 * Fills siteIds from the id part of each href and returns null when every entry is valid. The
	 * first href without an integer id stops the loop with a 400 builder.
	 */
	private ResponseBuilder validateSiteList(Errors errors, List<com.sysavio.cms.services.resources.Site> siteList, Set<Integer> siteIds) {

		
		for ( com.sysavio.cms.services.resources.Site site: siteList ) {
			
			String idStr = helper.getIdFromHref(site.getHref());
			
			if (  idStr == null || !validator.isValidInteger(idStr) ) {				
				errors.getErrors().add(Messages.getMessage("Sites.association.invalidSiteIdInResourceList"));
				return Response.status(Response.Status.BAD_REQUEST).entity(errors);
			} else {
				siteIds.add(Integer.valueOf(idStr));					
			}
		}
		
		return null;
	}

	/**
	* Creates the child site and associates it with the parent site if
	* the validation passes.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param siteId a String that represents the Site Id which is to be "parent" 
	*        site. 
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @param childSite the site to be created.
	* @return returns a Site object.
	*/
	public Response createChildSite(HttpServletRequest servletRequest, String contentType, String accept, String siteId,
		Request request, UriInfo uriInfo, SecurityContext sec, com.sysavio.cms.services.resources.Site childSite) {

		// A null builder in the wrapper means no error so far. The 200 response is built only if
		// it is still null after doCreateChildSite.
		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		Site site = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		
		String mediaType = getMediaType(contentType, accept);
		
		if(!validContentType(contentType, accept)) {
			
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
			
		} else {
			// validate permissions
			try {
				builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_CREATE));
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED));
				builderWrapper.entity(errors);
			}
		}
	
	
		if(builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}		
		
		try {
			// Errors from doCreateChildSite arrive as a set builder plus entries in errors.
			site = doCreateChildSite(childSite, siteId, builderWrapper, errors, mediaType);
		} catch (Exception e) {
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to create child site: ", e);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
		}

		// Errors are attached only when some were recorded; a bare status builder is sent
		// otherwise.
		if(builderWrapper.getResponseBuilder() != null) {
			if(!errors.getErrors().isEmpty()){
				builderWrapper.entity(errors);
			}
		}else{
			builderWrapper.setResponseBuilder(Response.ok(convertResponseSite(site, uriInfo)));
		}

		return builderWrapper.build();
	}

	/**
	* Creates the child site and associates it with the parent site if
	* the validation passes.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param siteId a String that represents the Site Id which is to be "parent" 
	*        site. 
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @param siteChild json string of the site to be created.
	* @return returns a Site object.
	*/
	public Response createChildSite(HttpServletRequest servletRequest, String contentType, String accept, String siteId,
		Request request, UriInfo uriInfo, SecurityContext sec, String siteChild) {

		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		Site site = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		
		String mediaType = getMediaType(contentType, accept);
	
		if(!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		} else {
			// validate permissions
			try {
				builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_CREATE));
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED).type(mediaType));
				builderWrapper.entity(errors);
			}
		}
		
		
		if(builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}		
		
		try {
			// The JSON body is turned into XML events by Jettison and then unmarshalled by JAXB
			// into the resource classes, so the XML binding governs the JSON shape.
			JAXBContext jc = JAXBContext.newInstance(com.sysavio.cms.services.resources.Site.class);
			
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
			mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			
			JSONObject obj = new JSONObject(siteChild);
			Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
			// The services namespace maps to an empty prefix, so JSON keys are plain element names
			// without a namespace.
			xmlToJsonNamespaces.put(NAMESPACE, "");
			Configuration config = new Configuration(xmlToJsonNamespaces);
			MappedNamespaceConvention con = new MappedNamespaceConvention(config);
			XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			com.sysavio.cms.services.resources.Site childSite;
			// A top-level "distributionSite" key forces DistributionSite as the declared type.
			// Otherwise the root element chooses the class, and the cast fails for a root that is
			// not a Site.
			if (obj.has(DISTRIBUTION_SITE)) {
				JAXBElement<DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
				childSite = element.getValue();
			} else {
				childSite = (com.sysavio.cms.services.resources.Site) unmarshaller.unmarshal(xmlStreamReader);
			}
			
			site = doCreateChildSite(childSite, siteId, builderWrapper, errors, mediaType);
		} catch (Exception e) {
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to create child site: ", e);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType));
		}

		if(builderWrapper.getResponseBuilder() != null) {
			if(!errors.getErrors().isEmpty()){
				builderWrapper.entity(errors).type(JSON_MEDIA);
			}
		}else{
			builderWrapper.setResponseBuilder(Response.ok(convertResponseSite(site, uriInfo)).type(JSON_MEDIA));
		}


		return builderWrapper.build();
	}

	/**
	 * Reports failure by setting the wrapper's builder and adding to errors, and returns the
	 * converted site, or null when nothing was converted. Only two pairs create a site: tracking
	 * under distribution, and distribution under logical.
	 */
	@Transactional
	private Site doCreateChildSite(com.sysavio.cms.services.resources.Site childSite, String siteId, ResponseBuilderWrapper builderWrapper, Errors errors, String mediaType) {
		
		Site site = null;
		
		//validate siteId - root.
		if(!StringUtils.isEmpty(siteId) && validator.isValidInteger(siteId)){

			if(childSite != null){

				Site backSite = siteManager.getSite(Integer.valueOf(siteId));
				if(backSite == null) {
					//parent site not found
					errors.getErrors().add("Parent Site not found");
					builderWrapper.setResponseBuilder(Response.status(Response.Status.NOT_FOUND));
				}else{
					if(validator.isValidRequest(childSite) && validator.isValidCreateChildRequest(Integer.valueOf(siteId), childSite) && validator.isValidPartner(childSite, null)){

						// site can be created here
						site = helper.convertSite(childSite);
						
						// Names are unique across all sites, not just among the parent's children.
						Site existingSite = siteManager.getSiteByName(site.getName());
						if(existingSite != null){
							errors.getErrors().add(SITE_ALREADY_EXISTES);
							builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
						} else{

							if (site instanceof TrackingSite && backSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite) {
								siteManager.createTrackingSite((TrackingSite) site, Integer.valueOf(siteId));	
							} else if (site instanceof com.ericsson.cms.sites.core.entities.DistributionSite && backSite instanceof LogicalSite) {
								// Only distribution children get a partner built from the request.
								SitePartner partner = helper.createSitePartner(childSite);
								siteManager.createDistributionSite((com.ericsson.cms.sites.core.entities.DistributionSite) site, Integer.valueOf(siteId), partner);
							}
							// Activation needs the id assigned by the create call above.
							activateSite(childSite, site.getId());
							
							// create the plugins if any are specified.
							helper.associatePlugins(site, childSite);
						}	
					}else{
						errors.getErrors().addAll(validator.getValidationErrors());
						builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
					}
				}
			} else {
				errors.getErrors().add("Child site is missing.");
				builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			}
		} else {
			errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID));
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
		}
		
		return site;
	}

	/**
	* Creates a site.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @param site the site to be created.
	* @return returns a Response object.
	*/
	public Response createSite(HttpServletRequest servletRequest, String contentType, String accept, Request request,
		UriInfo uriInfo, SecurityContext sec, com.sysavio.cms.services.resources.Site site) {

		ResponseBuilder builder = null;
		Errors errors = new Errors();
		Site siteTosave = null;
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		// Check order: headers present, request valid, API version, then permissions. The partner
		// is checked only after all of these pass.
		if(!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		}else if(!validator.isValidRequest(site)){
			// validate input
			errors.getErrors().addAll(validator.getValidationErrors());
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		} else if(!isAPIVersionCompatible(site)){
			// compatible version.
			errors.getErrors().add(API_VERSION_COMPATIBLE);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		} else {

			// validate permissions
			try {
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builder = Response.status(Response.Status.UNAUTHORIZED);
				builder.entity(errors);
			}
		}

		if(builder != null){
			return builder.build();
		}

		try {
			if ( !validator.isValidPartner( site, null ) ) {
				errors.getErrors().addAll(validator.getValidationErrors());
				builder = Response.status(Response.Status.BAD_REQUEST);
			} else {
				// transaction starts here.
				siteTosave = helper.convertSite(site);
				builder = doCreateSite(site, siteTosave, errors);
			}
		} catch (Exception e){
			errors.getErrors().add(DATABASE_ERROR);
			logger.error(e);
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		}

		if(builder != null) {
			if(!errors.getErrors().isEmpty()){
				builder.entity(errors);
			}
		} else {
			builder = Response.ok(convertResponseSite(siteTosave, uriInfo));
		}

		return builder.build();
	}

	/**
	* Creates a site.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @param siteJson json string of the site to be created.
	* @return returns a Response object.
	*/
	public Response createSite(HttpServletRequest servletRequest, String contentType, String accept, Request request,
		UriInfo uriInfo, SecurityContext sec, String siteJson) {

		ResponseBuilder builder = null;
		Errors errors = new Errors();
		Site siteTosave = null;
		
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
				
		if(!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
		} else {
			// validate permissions
			try {
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builder = Response.status(Response.Status.UNAUTHORIZED);
				builder.entity(errors);
			}
		}

		if(builder != null){
			return builder.build();
		}
		
		try {
			JAXBContext jc = JAXBContext.newInstance(com.sysavio.cms.services.resources.Site.class);
			JSONObject obj = new JSONObject(siteJson);
			Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
			xmlToJsonNamespaces.put(NAMESPACE, "");
			Configuration config = new Configuration(xmlToJsonNamespaces);
			MappedNamespaceConvention con = new MappedNamespaceConvention(config);
			XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			com.sysavio.cms.services.resources.Site site;
			if (obj.has(DISTRIBUTION_SITE)) {
				JAXBElement<DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
				site = element.getValue();
			} else {
				site = (com.sysavio.cms.services.resources.Site) unmarshaller.unmarshal(xmlStreamReader);
			}
			
			// Validation and API version checks run after permissions here, because the site
			// exists only once the JSON has been parsed.
			if(!validator.isValidRequest(site) || !validator.isValidPartner(site, null)){
				errors.getErrors().addAll(validator.getValidationErrors());
				builder = Response.status(Response.Status.BAD_REQUEST);
			} else if(!isAPIVersionCompatible(site)){
				// compatible version.
				errors.getErrors().add(API_VERSION_COMPATIBLE);
				builder = Response.status(Response.Status.BAD_REQUEST);
			} else{
				// transaction starts here.
				siteTosave = helper.convertSite(site);
				builder = doCreateSite(site, siteTosave, errors);
			}
		} catch (JSONException e){
			errors.getErrors().add("Invalid JSON body.");
			logger.error(e);
			builder = Response.status(Response.Status.BAD_REQUEST);
		} catch (Exception e){
			errors.getErrors().add(DATABASE_ERROR);
			logger.error(e);
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		}

		if(builder != null) {
			if(!errors.getErrors().isEmpty()){
				builder.entity(errors).type(JSON_MEDIA);
			}
		} else {
			builder = Response.ok(convertResponseSite(siteTosave, uriInfo)).type(JSON_MEDIA);
		}

		return builder.build();
	}

	/**
	 * Returns null on success and a 400 builder on a duplicate name or a tracking site. Tracking
	 * sites are created only as children of a distribution site through doCreateChildSite.
	 */
	@Transactional
	private ResponseBuilder doCreateSite(com.sysavio.cms.services.resources.Site site, Site siteTosave, Errors errors) {
		ResponseBuilder builder = null;
		Site existingSite = siteManager.getSiteByName(siteTosave.getName());
		
		if(existingSite != null){
			errors.getErrors().add(SITE_ALREADY_EXISTES);
			builder = Response.status(Response.Status.BAD_REQUEST);
		}else if (siteTosave instanceof TrackingSite) {
			errors.getErrors().add("Tracking Site must be created as a child site.");
			builder = Response.status(Response.Status.BAD_REQUEST);
		} else {

			// Saved first so getId() returns the stored id, which activation, partner and plugin
			// steps use.
			siteManager.save(siteTosave);
			helper.setPartner(siteTosave, site );
			activateSite(site, siteTosave.getId());

			// create the plugins if any are specified.
			helper.associatePlugins(siteTosave, site);

			// Notification goes out last, after partner, activation and plugins have been applied.
			helper.notifyUpdate(siteTosave);
		}
		
		return builder;
	}

	/**
	* Deletes a child site, or dissociates it from the parent site
	* when it still has other parents.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param accept the expected media type to be generated
	* @param siteId a String that represents the parent Site Id.
	* @param childSiteId a String that represents the Id of the child site
	*        to be deleted.
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @return returns a Response object.
	*/
	@Transactional
	public Response deleteChildSite(HttpServletRequest servletRequest, String accept, String siteId,
			String childSiteId, Request request, UriInfo uriInfo, SecurityContext sec) {
		
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		String mediaType = defineMediaType(accept);
	
		// validate permissions
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);
		
			if(builder != null){
				return builder.build();
			}	

			Response.ResponseBuilder deleteErrorBuilder = deleteChildSite(siteId,childSiteId,errors,mediaType);
			if (deleteErrorBuilder != null){
		 		builder = deleteErrorBuilder;
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}
		
		// Success is signalled by an empty errors list: the helper returns null then, and 204 No
		// Content is built.
		if (!errors.getErrors().isEmpty() && builder != null){
			builder.entity(errors).type(mediaType);
		}else{
			builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
		}
		return builder.build();
	}
	

	/**
	 * Returns null on success and an error builder otherwise. Messages go into the caller's errors
	 * list.
	 */
	private Response.ResponseBuilder deleteChildSite(String siteId, String childSiteId, Errors errors, String mediaType) {
		try{
			
			// A non-numeric siteId or childSiteId makes Integer.valueOf throw. The catch below
			// then answers 500 with the database error text.
			Site parentSite = siteManager.getSite(Integer.valueOf(siteId));
			if(parentSite == null){
				errors.getErrors().add("Parent Site not found");
				return Response.status(Response.Status.NOT_FOUND).type(mediaType);
			}
			
			Site childSite = siteManager.getSite(Integer.valueOf(childSiteId));
			if(childSite == null){
				errors.getErrors().add("Child Site not found");
				return Response.status(Response.Status.NOT_FOUND).type(mediaType);
			}

			/*
			A tracking site that has other parents is only dissociated from this
			distribution site; otherwise the child site is deleted.
			*/
			if(childSite instanceof TrackingSite  && parentSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite && isChildOf(parentSite, childSite)){

				TrackingSite trackingSite = (TrackingSite) childSite;
				// A tracking site with several parents is only unlinked from this distribution
				// site. With one parent, which is this one, the site itself is deleted.
				if(trackingSite.getParents().size() > 1){
					siteManager.dissociateTrackingSite(childSite.getId(), parentSite.getId());
				}else{
					siteManager.delete(childSite.getId());
				}

			}else if(childSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite && parentSite instanceof LogicalSite && isChildOf(parentSite, childSite)){
				// A distribution site under a logical site is always deleted, with no
				// dissociate-only path.
				siteManager.delete(childSite.getId());
			}else{
				// Any other parent and child type pair gives 404 and changes nothing.
				errors.getErrors().add("Cannot delete site. Sites might not be associated");
				return Response.status(Response.Status.NOT_FOUND).type(mediaType);
			}

			
		}catch(Exception e){
			errors.getErrors().add(DATABASE_ERROR);
			logger.error("Failed to delete child site: ", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
		}
		return null;
				
	}

	private boolean isChildOf(Site parentSite, Site childSite) {
		Set<Site> children = parentSite.getSiteChildren();
		if (children != null) {
			for (Site child : children) {
				if (Integer.valueOf(child.getId()).equals(Integer.valueOf(childSite.getId()))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	* Deletes a site.
	*
	* @param servletRequest the HttpServletRequest. 
	* @param accept the expected media type to be generated
	* @param siteId a String that represents the Site Id associated
	*        with the site to be deleted.
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @return returns a Response object.
	*/
	public Response deleteSite(HttpServletRequest servletRequest, String accept, String siteId, Request request,
		UriInfo uriInfo, SecurityContext sec) {

		ResponseBuilder builder = null;
		Errors errors = new Errors();
		String mediaType = defineMediaType(accept);

		try {
			// validate permissions
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);
			
			if(builder != null ){
				return builder.build();
			}
			
			try {
				// The helper returns the builder it was given, which is null here, on success. The
				// null then leads to 204 below.
				builder = deleteSite(siteId, builder, errors, mediaType);
			} catch (Exception e) {
				errors.getErrors().add(DATABASE_ERROR);
				logger.error("Failed to delete site: " + e);
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}

        if (!errors.getErrors().isEmpty() && builder != null){
        	builder.entity(errors);
        }else{
        	builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
        }
        
		return builder.build();
	}

	/**
	 * Deletes the site by its stored id; an unknown id adds "Site not found" and gives 404.
	 */
	private Response.ResponseBuilder deleteSite(String siteId, Response.ResponseBuilder builder, Errors errors, String mediaType)
			throws EntitiesAssociatedException {
		Site site = siteManager.getSite(Integer.valueOf(siteId));
		if(site == null){
			errors.getErrors().add("Site not found");
			builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
		}else{
			siteManager.delete(site.getId());
		}
		return builder;
	}

	/**
	* Gets a single site based on the site's associated unique ID.
	* 
	* @param servletRequest the HttpServletRequest. 
	* @param accept specifies what type of output is expected by the client.
	*        Supported values are "application/xml" and "application/json";
	*        anything else gives "application/xml".
	* @param siteId a String that represents the site's unique Id
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @return Response Object. This object will contain either a
	*         Resources.Site object or an Errors object.
	*/
	@Transactional
	public Response getSite(HttpServletRequest servletRequest, String accept, String siteId,
		Request request, UriInfo uriInfo, SecurityContext sec) {

		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		helper = new SiteServiceHelper();
		String mediaType = defineMediaType(accept);
		
		// validate permissions
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);

			if(builder != null) {
				return builder.build();
			}

			try {
				// Unlike the other lookups, a non-numeric siteId here gives 400 "Invalid siteId"
				// rather than 500.
				Site site = siteManager.getSite(Integer.parseInt(siteId));
				
				if(site != null) {
					
					com.sysavio.cms.services.resources.Site siteTo = helper.convertFromBackendSite(site, uriInfo);
					// The href uses the siteId string exactly as the caller sent it.
					setHref(siteTo, uriInfo, siteId);					
					transformResponseSite( siteTo );
					builder = Response.ok( siteTo ).type( mediaType );

				} else {
					errors.getErrors().add("Site not found");
					builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
				}
			} catch (NumberFormatException e) {
				errors.getErrors().add("Invalid siteId");
				builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
			} catch (Exception e) {
				// Any other failure returns the exception's own message in the 500 body.
				errors.getErrors().add(e.getLocalizedMessage());
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}

		// Errors are attached to whichever builder the branches above left.
		if(!errors.getErrors().isEmpty()){
			builder.entity(errors);
		}

		return builder.build();
	}

	/**
	* Returns all sites of a specified type or all types when no type
	* is specified. 
	* 
	* @param servletRequest the HttpServletRequest. 
	* @param expires not used.
	* @param accept specifies what type of output is expected by the client.
	*        Supported values are "application/xml" and "application/json";
	*        anything else gives "application/xml".
	* @param request the javax.ws.rs.core.Request object.
	* @param siteType optional site type ("distribution", "logical" or
	*        "tracking"). When not specified, all sites across all site types
	*        will be returned.
	* @param detail the name of the SiteListDetail level.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @return Response Object. This object will contain either a
	*         ResourceList object or an Errors object.
	*/
	@Transactional
	public Response getTypeList(HttpServletRequest servletRequest, Date expires, String accept,
		Request request, String siteType, String detail, UriInfo uriInfo, SecurityContext sec) {

		ResponseBuilder builder = null;
		ResourceList list = new ResourceList();
		Errors errors = new Errors();
		helper = new SiteServiceHelper();
		SiteListDetail siteListDetail = null;
		
		try {
			// detail must equal a SiteListDetail constant name exactly, including case; an
			// unmatched name gives 400. This check runs before permissions, and that response
			// carries no media type.
			siteListDetail = SiteListDetail.valueOf(detail);
		} catch (IllegalArgumentException iae) {
			errors.getErrors().add("Invalid 'detail' parameter");
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(errors);
			return builder.build();
		}
				
		String mediaType = defineMediaType(accept);

		// validate permissions
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
			if(builder != null){
				return builder.build();
			}

			builder = getTypeList(siteType, uriInfo, list, errors, siteListDetail, mediaType);

		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}

		return builder.build();
	}

	private ResponseBuilder getTypeList(String siteType, UriInfo uriInfo, ResourceList list, Errors errors, SiteListDetail siteListDetail, String mediaType) {
		ResponseBuilder builder;
		try {
			// siteType matches ignoring case. A non-empty value other than the three names adds
			// nothing, so the answer is 200 with an empty list.
			if (StringUtils.isNotEmpty(siteType)) {
				 if (siteType.equalsIgnoreCase ( "distribution" )) {
						getTypeListForDistributionSite(uriInfo, list, siteListDetail);
					} else if (siteType.equalsIgnoreCase ( "logical" )) {
						getTypeListForLogicalSite(uriInfo, list, siteListDetail);
					} else if (siteType.equalsIgnoreCase ( "tracking" )) {
						getTypeListForTrackingSite(uriInfo, list, siteListDetail);
					}
			} else {
				getTypeListForAllSites(uriInfo, list, siteListDetail);
			}
			// The prefix check runs on the lower-cased media type; JSON is sent as a pre-rendered
			// string and XML as the list object.
			if (mediaType.toLowerCase().startsWith(MediaType.APPLICATION_JSON)) {
				builder = Response.ok(handleJsonForResouceList(list)).type(MediaType.APPLICATION_JSON);
			} else {
				builder = Response.ok(list).type(mediaType);
			}
		} catch(Exception e){
			errors.getErrors().add(DATABASE_ERROR);
			logger.error(e);
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
		}
		return builder;
	}

	private void getTypeListForAllSites(UriInfo uriInfo, ResourceList list, SiteListDetail siteListDetail ) {
		
		Date startTime = new Date();
		List<Site> siteList = siteManager.getAllSites();
		Date endTime = new Date();
		// Elapsed time is in milliseconds, from the difference of the two Date values.
		logger.debug(String.format(LOG_RETRIEVE_ALL_SITES_FROM_DB_TIME, endTime.getTime() - startTime.getTime(), siteList.size()));
		startTime = new Date();
		for (Site site : siteList) {
			
			/*
			 * For the tree summary, Tracking and Distribution sites that have a parent
			 * are left out of the top level of the response.
			 */
			if (( siteListDetail != null && siteListDetail.equals(SiteListDetail.treeSummary))
				&& (( site instanceof TrackingSite || site instanceof com.ericsson.cms.sites.core.entities.DistributionSite )) 
				&& !site.getSiteParents().isEmpty()){
				continue;
			}
			
			list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
		}
		endTime = new Date();
		logger.debug(String.format(LOG_PROCESS_SITES_TIME, endTime.getTime() - startTime.getTime(), siteList.size()));
	}

	private void getTypeListForTrackingSite(UriInfo uriInfo, ResourceList list, SiteListDetail siteListDetail ) {
		Date startTime = new Date();
		List<Site> trackingList = siteManager.getAllTrackingSites();
		Date endTime = new Date();
		logger.debug(String.format(LOG_RETRIEVE_ALL_SITES_FROM_DB_TIME, endTime.getTime() - startTime.getTime(), trackingList.size()));
		startTime = new Date();
		
		for(Site site : trackingList){
			list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
		}
		endTime = new Date();
		logger.debug(String.format(LOG_PROCESS_SITES_TIME, endTime.getTime() - startTime.getTime(), trackingList.size()));
	}

	private void getTypeListForLogicalSite(UriInfo uriInfo, ResourceList list, SiteListDetail siteListDetail ) {
		Date startTime = new Date();
		// Logical sites are taken from the top-level sites only, filtered by type.
		List<Site> logicalList = getAllLogicalSites();
		Date endTime = new Date();
		logger.debug(String.format(LOG_RETRIEVE_ALL_SITES_FROM_DB_TIME, endTime.getTime() - startTime.getTime(), logicalList.size()));
		startTime = new Date();
		
		for (Site site : logicalList) {
			list.getSites().add( convertResponseSite(site, uriInfo, siteListDetail));
		}
		endTime = new Date();
		logger.debug(String.format(LOG_PROCESS_SITES_TIME, endTime.getTime() - startTime.getTime(), logicalList.size()));

	}

	private void getTypeListForDistributionSite(UriInfo uriInfo, ResourceList list, SiteListDetail siteListDetail ) {
		Date startTime = new Date();
		List<Site> allDistSites = siteManager.getAllDistributionSites();
		Date endTime = new Date();
		logger.debug(String.format(LOG_RETRIEVE_ALL_SITES_FROM_DB_TIME, endTime.getTime() - startTime.getTime(), allDistSites.size()));
		startTime = new Date();
		
		for(Site site : allDistSites){
			list.getSites().add( convertResponseSite(site, uriInfo, siteListDetail));
		}
		endTime = new Date();
		logger.debug(String.format(LOG_PROCESS_SITES_TIME, endTime.getTime() - startTime.getTime(), allDistSites.size()));

	}


	/**
	* Returns all children of the site with the specified siteId. 
	* 
	* @param servletRequest the HttpServletRequest. 
	* @param accept specifies what type of output is expected by the client.
	*        Supported values are "application/xml" and "application/json";
	*        anything else gives "application/xml".
	* @param siteId the site's unique Id whose children will be
	*        retrieved.
	* @param request the javax.ws.rs.core.Request object.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @return Response Object. This object will contain a ResourceList
	*         object on success.
	*/
	@Transactional
	public Response listSiteChildren(HttpServletRequest servletRequest, String accept,
			String siteId, Request request,
			UriInfo uriInfo, SecurityContext sec) {
		
		Response.ResponseBuilder builder = null;
		ResourceList list = new ResourceList();
		helper = new SiteServiceHelper();
		String mediaType = defineMediaType(accept);
		Errors errors = new Errors();
		
		try {
			// validate permissions
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);

			if(builder != null){
				return builder.build();
			}

			try {
				Site site = siteManager.getSite(Integer.valueOf(siteId));
				if(site == null){
					errors.getErrors().add("Site not found");
					return Response.status(Response.Status.NOT_FOUND).entity(errors).type(mediaType).build();
				}
				Set<Site> siteList = site.getSiteChildren();
				
				if(siteList != null){				
					for(Site site2 : siteList){
						list.getSites().add(convertResponseSite(site2, uriInfo));
					}
				}
		
				if (mediaType.startsWith(MediaType.APPLICATION_JSON)) {
					builder = Response.ok(handleJsonForResouceList(list)).type(MediaType.APPLICATION_JSON);
				} else {
					builder = Response.ok(list).type(mediaType);
				}
			} catch (Exception e){
				errors.getErrors().add(DATABASE_ERROR);
				logger.error(e);
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
			}
		} catch (Exception e) {
			errors.getErrors().add(UNAUTHORIZED_ERROR);
			builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
		}

		return builder.build();
	}

	/**
	 * Sends 303 See Other to the title list URL. The URL is built from the versioned base of the
	 * request URL, the original query string and siteId appended as a parameter. Only the second
	 * request argument is read.
	 */
	public Response redirectTitleList(HttpServletRequest servletRequest, HttpServletRequest request, String siteId){
		String queryString = request.getQueryString();
		StringBuffer sb = new StringBuffer(HrefHelper.getVersionUrlFromAbsoluteUrl(request.getRequestURL().toString(), "/content/sites"));
		sb.append("/content/titles").append("?");
		if (queryString != null) {
			sb.append(queryString).append("&");
		}
		sb.append("siteId=").append(siteId);
		
		try {
			return Response.seeOther(new URI(sb.toString())).build();
		} catch (URISyntaxException e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
		
	}

	/**
	* Updates an existing Site instance.
	* 
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param cascadeActivate a String that determines if the activation of 
	*        a Site Instance is propagated to the children sites.
	* @param siteId a String that represents a Site Id to be updated.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @param site a Site object with the new values of the site.
	* @return Response Object representing the resource site updated, or an error message 
	*         if the operation failed.
	*/
	public Response updateSite(HttpServletRequest servletRequest, String contentType, String accept,
		String cascadeActivate, String siteId, UriInfo uriInfo, SecurityContext sec, com.sysavio.cms.services.resources.Site site) {

		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		helper = new SiteServiceHelper();
		validator = new SiteValidator();


		// Check order: headers present, siteId non-empty, API version, then permissions. Only the
		// permission check can throw, and a throw there gives 401.
		if(!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		}else if(StringUtils.isEmpty(siteId)){
			errors.getErrors().add("Invalid siteId.");
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		}else if(!isAPIVersionCompatible(site)){
			// compatible version.
			errors.getErrors().add(API_VERSION_COMPATIBLE);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		} else {
			// validate permissions
			try {
				builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_UPDATE));
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED).type(DEFAULT_MEDIA));
				builderWrapper.entity(errors);
			}
		}
		
		if(builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}
		
		try {
			updateSiteXml(builderWrapper, cascadeActivate, siteId, uriInfo, site);	
		} catch (Exception e) {
			// A fresh wrapper discards any builder set before the failure. The body carries the
			// root cause message, or the exception's message when it has no cause.
			builderWrapper = new ResponseBuilderWrapper(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
			logger.error("Failed to update site: ", e);
			Throwable rootCause = ExceptionUtils.getRootCause(e);
			errors.getErrors().add(rootCause != null ? rootCause.getMessage() : e.getMessage());
			builderWrapper.entity(errors);
		}

		// This path always answers XML, whatever the accept header said.
		return builderWrapper.getResponseBuilder().type(MediaType.APPLICATION_XML).build();
	}
	
	@Transactional
	public void updateSiteXml(ResponseBuilderWrapper builderWrapper, String cascadeActivate, String siteId, UriInfo uriInfo, com.sysavio.cms.services.resources.Site site) {
		Errors errors = new Errors();

		Site backSite = doUpdateSite(siteId, site, cascadeActivate, builderWrapper, errors, MediaType.APPLICATION_XML);
		// The 200 response is set only when doUpdateSite left no error builder and found the site.
		if ( builderWrapper.getResponseBuilder() == null && backSite != null ) {
			builderWrapper.setResponseBuilder(Response.ok ( convertUpdateResponseSite(backSite, uriInfo)) );
		} else if ( builderWrapper.getResponseBuilder() != null && !errors.getErrors().isEmpty() ) {
			builderWrapper.entity(errors);
		}
	}
	
	/**
	* Updates an existing Site instance.
	* 
	* @param servletRequest the HttpServletRequest. 
	* @param contentType specifies the Content Type of the payload.
	* @param accept specifies what type of output is expected by the client.
	* @param cascadeActivate a String that determines if the activation of 
	*        a Site Instance is propagated to the children sites.
	* @param siteId a String that represents a Site Id to be updated.
	* @param uriInfo UriInfo object used to generate URIs.
	* @param sec The javax.ws.rs.core.SecurityContext object.
	* @param siteJson json string with the new values of the site.
	* @return Response Object representing the resource site updated, or an error message 
	*         if the operation failed.
	*/
	public Response updateSite(HttpServletRequest servletRequest, String contentType, String accept,
		String cascadeActivate, String siteId, UriInfo uriInfo, SecurityContext sec, String siteJson) {

		ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
		Errors errors = new Errors();
		helper = new SiteServiceHelper();
		validator = new SiteValidator();
		
		// Unlike the XML variant, the API version is checked after the body is parsed, because the
		// site is not available yet.
		if(!validContentType(contentType, accept)) {
			errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		} else if(StringUtils.isEmpty(siteId)){
			errors.getErrors().add("Invalid siteId.");
			builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
			builderWrapper.entity(errors);
		} else {
			// validate permissions
			try {
				builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_UPDATE));
			} catch (Exception e) {
				errors.getErrors().add(UNAUTHORIZED_ERROR);
				builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED));
				builderWrapper.entity(errors);
			}
		}


		if(builderWrapper.getResponseBuilder() != null){
			return builderWrapper.build();
		}

		try {
			JAXBContext jc = JAXBContext.newInstance(com.sysavio.cms.services.resources.Site.class);
			
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
			mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			
			JSONObject obj = new JSONObject(siteJson);
			Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
			xmlToJsonNamespaces.put(NAMESPACE, "");
			Configuration config = new Configuration(xmlToJsonNamespaces);
			MappedNamespaceConvention con = new MappedNamespaceConvention(config);
			XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			com.sysavio.cms.services.resources.Site site;
			if (obj.has(DISTRIBUTION_SITE)) {
				JAXBElement<DistributionSite> element = unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
				site = element.getValue();
			} else {
				site = (com.sysavio.cms.services.resources.Site) unmarshaller.unmarshal(xmlStreamReader);
			}
			
			if(!isAPIVersionCompatible(site)){
				// compatible version.
				errors.getErrors().add(API_VERSION_COMPATIBLE);
				builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
				builderWrapper.entity(errors);
			} else {
				updateSiteJson(builderWrapper, cascadeActivate, siteId, uriInfo, site);
			}
			
		} catch (Exception e) {
			builderWrapper = new ResponseBuilderWrapper(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
			logger.error("Failed to update site: ", e);
			Throwable rootCause = ExceptionUtils.getRootCause(e);
			errors.getErrors().add(rootCause != null ? rootCause.getMessage() : e.getMessage());
			builderWrapper.entity(errors);
		}

		// This path always answers JSON, whatever the accept header said.
		return builderWrapper.getResponseBuilder().type(JSON_MEDIA).build();
	}
	
	@Transactional
	public void updateSiteJson(ResponseBuilderWrapper builderWrapper, String cascadeActivate, String siteId, UriInfo uriInfo, com.sysavio.cms.services.resources.Site site) {
		Errors errors = new Errors();

		Site backSite = doUpdateSite(siteId, site, cascadeActivate, builderWrapper, errors, MediaType.APPLICATION_JSON);
		// The 200 response is set only when doUpdateSite left no error builder and found the site.
		if ( builderWrapper.getResponseBuilder() == null && backSite != null ) {
			builderWrapper.setResponseBuilder(Response.ok ( convertUpdateResponseSite(backSite, uriInfo)) );
		} else if ( builderWrapper.getResponseBuilder() != null && !errors.getErrors().isEmpty() ) {
			builderWrapper.entity(errors);
		}
	}
	
	@Transactional
	private Site doUpdateSite(String siteId, com.sysavio.cms.services.resources.Site site, String cascadeActivate, ResponseBuilderWrapper builderWrapper, Errors errors, String mediaType) {
		
		// parseInt throws NumberFormatException for a non-numeric siteId. The callers only checked
		// that it is non-empty, so this surfaces through their catch as a 500 carrying the root
		// cause message.
		Site backSite = siteManager.getSite( Integer.parseInt(siteId) );
		
		if( backSite == null ) {
			errors.getErrors().add( Messages.getMessage( SITES_VALIDATION_SITEID_NOT_FOUND ) );
			builderWrapper.setResponseBuilder( Response.status( Response.Status.NOT_FOUND ) );
		} else if(!backSite.getName().equalsIgnoreCase(site.getName()) && siteManager.getSiteByName(site.getName()) != null){
			errors.getErrors().add(SITE_ALREADY_EXISTES);
			builderWrapper.setResponseBuilder( Response.status( Response.Status.BAD_REQUEST ) );
		} else if(!validator.isValidType(site, backSite)){
			errors.getErrors().add("Invalid Site Type");
			builderWrapper.setResponseBuilder( Response.status( Response.Status.BAD_REQUEST ) );
		} else if(!validator.isValidRequest ( site ) || !validator.isValidPartner( site, backSite )) {
				errors.getErrors().addAll(validator.getValidationErrors());
				builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
		} else if(validator.hasDependsOn(site)&& validator.isCyclicDependency(Integer.valueOf(siteId), site)){					
				errors.getErrors().addAll(validator.getValidationErrors());
				builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
		}else {
			
			// For an activated distribution site, the manager compares the stored site with a
			// converted copy of the request. This runs before helper.updateSite copies the request
			// into backSite; after the copy both sides would hold the new values.
			if (site instanceof DistributionSite && BooleanUtils.isTrue(site.isActivated())) {
				backSite.setActive(site.isActivated());
				siteManager.handleDependsOnAndDistributionOptionChanges(
						(com.ericsson.cms.sites.core.entities.DistributionSite) backSite,
						(com.ericsson.cms.sites.core.entities.DistributionSite) helper.convertSite(site));
			}
			
			// Order matters: copy the fields, save, then partner, activation and plugins, and
			// notify last. The later steps work on the saved backSite.
			helper.updateSite( site, backSite );
			siteManager.save( backSite );

			// prepare for updating site partner.
			helper.updatePartner( backSite, site );

			activateSite( backSite, site, cascadeActivate );

			// create the plugins if any are specified.
			helper.associatePlugins(backSite, site);

			helper.notifyUpdate ( backSite );
		}
		
		return backSite;
	}

	/**
	 * Applies the request's activated flag to the stored site with the cascading manager calls.
	 * Null means no change; true activates and false inactivates.
	 */
	private void activateSite(com.sysavio.cms.services.resources.Site site, int siteId) {
		if(site.isActivated() != null){
			if(site.isActivated()){
				siteManager.activate(siteId);
			}else{
				siteManager.inactivate(siteId);
			}					
		}	
	}
	
	/**
	 * Only a cascadeActivate that Boolean.parseBoolean reads as true cascades, and it matches
	 * "true" in any case. Any other non-empty value ("yes", "1", "false") and a null or empty
	 * value all take the no-cascade calls. A null activated flag leaves the site's state as it is
	 * in every branch.
	 */
	private void activateSite(Site backSite, com.sysavio.cms.services.resources.Site site, String cascadeActivate) {

		if(cascadeActivate != null && !cascadeActivate.isEmpty()){
			boolean cascade = Boolean.parseBoolean(cascadeActivate);

			if(!cascade){
				if(site.isActivated() != null){
					// no cascade
					if(site.isActivated()){
						siteManager.activateNoCascade(backSite.getId());
					}else{
						siteManager.inactivateNoCascade(backSite.getId());
					}
				}
			}else{
				activateSite(site, backSite.getId());
			}
		}else {
			if(site.isActivated() != null){
				// no cascade
				if(site.isActivated()){
					siteManager.activateNoCascade(backSite.getId());
				}else{
					siteManager.inactivateNoCascade(backSite.getId());
				}
			}
		}
		
	}
	
	/**
	 * Renders the list as JSON by marshalling through a Jettison stream writer. The services and
	 * XML Schema instance namespaces both map to no prefix, and attribute keys lose the "@"
	 * prefix.
	 */
	private String handleJsonForResouceList(ResourceList list) throws JAXBException {
		JAXBContext jc = JAXBContext.newInstance(ResourceList.class);

		Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
		xmlToJsonNamespaces.put(NAMESPACE, "");
		xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");
		Configuration config = new Configuration(xmlToJsonNamespaces);
		config.setSupressAtAttributes(true);

		MappedNamespaceConvention con = new MappedNamespaceConvention(config);
		StringWriter writer = new StringWriter();
		XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);
		Marshaller marshaller = jc.createMarshaller();
		
		marshaller.marshal(list, xmlStreamWriter);
		return writer.toString();
	}
	
	@Transactional
	private com.sysavio.cms.services.resources.Site convertResponseResourceList( Site site2, UriInfo request ) {
		com.sysavio.cms.services.resources.Site siteTo = new com.sysavio.cms.services.resources.Site();
		// Only the href is filled in; the child's other fields are not converted.
		String href = HrefHelper.buildHref ( request, "/content/sites", site2.getId() );
		siteTo.setHref ( href );
		return siteTo;
	}
	
	@Transactional
	private com.sysavio.cms.services.resources.Site convertResponseSite(Site site, UriInfo request) {
		// Single-site responses always use the full detail level.
		return convertResponseSite(site, request, SiteListDetail.full);
	}
	@Transactional	
	private com.sysavio.cms.services.resources.Site convertResponseSite(Site site, UriInfo request, SiteListDetail siteListDetail) {
				
		com.sysavio.cms.services.resources.Site siteTo = helper.convertFromBackendSite(site, request, siteListDetail);
		String href = HrefHelper.buildHref(request, "/content/sites", site.getId());
		
		siteTo.setHref(href);
		transformResponseSite ( siteTo );			
		return siteTo;
	}

	@Transactional
	private com.sysavio.cms.services.resources.Site convertUpdateResponseSite(Site site, UriInfo request) {
		
		com.sysavio.cms.services.resources.Site siteTo = helper.convertFromBackendSite(site, request);
		String href = HrefHelper.buildHref(request, "/content/sites", site.getId());
		
		siteTo.setHref(href);
		transformResponseSite ( siteTo );
		return siteTo;
	}
	/**
	 * This method invokes Site Manager to find all Logical Sites among the top level sites.
	 * 
	 * @return the Logical Sites found among the top level sites
	 */
	@Transactional
	private List<Site> getAllLogicalSites () {
		List<Site> logicalSites = new ArrayList<Site>();
		
		List<Site> topSites = siteManager.getTopLevelSites ();
		
		for (Site site : topSites) {
			if (site instanceof LogicalSite) {
				logicalSites.add (site);
			}
		}
		return logicalSites;
	}
	
	/**
	 * Accept wins when present; otherwise contentType is used, which may itself be null.
	 */
	private String getMediaType(String contentType, String accept) {
		
		if ( accept != null ) {
			return accept;				
		} else {
			return contentType;
		}
	}
	
	private void setHref(com.sysavio.cms.services.resources.Site siteTo, UriInfo request, String siteId) {
		String href = HrefHelper.buildHref(request, "/content/sites", siteId);
		siteTo.setHref(href);
	}

	/**
	 * Only checks that both headers are non-null; any values pass.
	 */
	private boolean validContentType(String contentType, String accept) {
		
		if(contentType == null || accept == null){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Check if the Site version if compatible with implementation
	 * 
	 * @param site
	 * @return boolean
	 */
	abstract boolean isAPIVersionCompatible (com.sysavio.cms.services.resources.Site site);
	
	/**
	 * Applied to every site sent back, so implementations see each outgoing resource site.
	 */
	abstract void transformResponseSite ( com.sysavio.cms.services.resources.Site site );	
	
	/**
	 * Keeps accept only when it equals the JSON or XML type ignoring case, returning it in the
	 * caller's case. Anything else, including null, becomes XML.
	 */
	private String defineMediaType(String accept) {

		if (accept != null) {
			
			if ( accept.equalsIgnoreCase(MediaType.APPLICATION_JSON) || accept.equalsIgnoreCase(MediaType.APPLICATION_XML) ) {
				return accept;
			} else {
				return DEFAULT_MEDIA;
			}
			
		} else {
			return DEFAULT_MEDIA;
		}
	}
}
