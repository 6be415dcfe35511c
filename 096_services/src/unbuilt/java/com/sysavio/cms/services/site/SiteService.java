/*
 * Serves the site REST operations: creating top-level and child sites, attaching existing sites
 * under a parent, listing, reading, updating and deleting sites, and redirecting a site's titles
 * query. Each public method follows one path: check the headers, check the caller's permission
 * through EndpointsAuthorizationUtil, parse the body, then hand off to a private helper. A body
 * arrives either as a resource object or as JSON that Jettison turns into an XML stream for JAXB.
 * The helpers validate with SiteValidator, convert with SiteServiceHelper and call ISiteManager.
 * In the create and update paths a refusal is a non-null response builder plus an Errors list, and
 * success is a null builder that the caller replaces with a 200. The helper and validator fields
 * are replaced at the start of the endpoints that use them and are read by the private helpers, so
 * they must be assigned first.
 */
package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.resources.DistributionSite;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.resources.ResourceList;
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
 * Presentation Layer extracting and validating data from Sites resources and
 * calls the appropriate method of the Business Layer. In addition, exceptions
 * are translated from lower layers.
 */
public class SiteService implements ISiteService {

  /** The Constant DEFAULT_MEDIA. */
  private static final String DEFAULT_MEDIA = "application/xml";

  /** The Constant JSON_MEDIA. */
  private static final String JSON_MEDIA = "application/json";

  /** The logger. */
  private static final Logger logger = Logger.getLogger(ISiteService.class.getName());

  /** The permission cms sites create. */
  private static final String PERMISSION_SITES_CREATE = "Sites_Create";

  /** The permission cms sites delete. */
  private static final String PERMISSION_SITES_DELETE = "Sites_Delete";

  /** The permission cms sites update. */
  private static final String PERMISSION_SITES_UPDATE = "Sites_Modify";
  
  /**The permission cms site view */
  private static final String PERMISSION_SITES_VIEW = "Sites_View";

  /** The distribution site. */
  private static final String DISTRIBUTION_SITE = "distributionSite";

  /**
   * Put in a 400 body when validContentType fails, which happens only when both the Content-Type
   * and Accept headers are absent.
   */
  private static final String INVALID_CONTENT_TYPE_ERROR = "Invalid Content Type.";

  /**
   * A message key, not text: Messages.getMessage turns it into the not-found text used when a site
   * id has no stored site.
   */
  private static final String SITES_VALIDATION_SITEID_NOT_FOUND = "Sites.validation.siteId.notFound";

  /**
   * Message key for a site id that is missing, empty or not an integer, resolved through
   * Messages.getMessage.
   */
  private static final String SITES_VALIDATION_SITEID = "Sites.validation.siteId";

  /**
   * Generic text for every 500 raised in this class. That includes JSON parse, unmarshalling and
   * marshalling failures as well as storage errors, because each of those catch blocks adds the
   * same text.
   */
  private static final String DATABASE_ERROR = "An error has occured while trying to read from the database.";

  /**
   * Used only when authorizePermissions throws; a denial it returns as a builder is passed on
   * unchanged.
   */
  private static final String UNAUTHORIZED_ERROR = "Caller is unauthorized to execute operation.";

  /**
   * Added when getSiteByName finds a site with the requested name, in both create paths and in
   * doUpdateSite on a rename.
   */
  private static final String SITE_ALREADY_EXISTES = "Site with that name already exists.";

  /**
   * The helper.
   */
  private SiteServiceHelper helper = null;

  /**
   * The manager.
   */
  private ISiteManager siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

  /**
   * The validator.
   */
  private SiteValidator validator = null;

  /**
   * The object mapper used for JSON Control.
   */
  private ObjectMapper mapper = new ObjectMapper();

  /*
   * (non-Javadoc)
   * 
   * @see com.sysavio.cms.services.site.ISiteService#associateChildSite(javax
   * .servlet.http.HttpServletRequest, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.String,
   * com.sysavio.cms.services.resources.ResourceList,
   * javax.ws.rs.core.Request, javax.ws.rs.core.UriInfo,
   * javax.ws.rs.core.SecurityContext)
   */
  @Override
  @Transactional
  public Response associateChildSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, String siteId,
      ResourceList resourceList, Request request, UriInfo uriInfo, SecurityContext sec) {
    // The private associateChildSite reads both fields, so they are replaced before delegating; a
    // validator left null would fail on its first use there.
    helper = new SiteServiceHelper();

    validator = new SiteValidator();

    // The XML variant types every one of its outcomes as application/xml, whatever the Accept
    // header asks for.
    if (!validContentType(contentType, accept)) {
      Errors errors = new Errors();
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      return Response.status(Response.Status.BAD_REQUEST).entity(errors).type(DEFAULT_MEDIA).build();
    }
    // A non-null builder from authorizePermissions is a ready error response for a caller without
    // Sites_Modify. Null lets the call go on.
    Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_SITES_UPDATE);

    // if there is an error response- then return.
    if (builder != null) {
      return builder.type(DEFAULT_MEDIA).build();
    }
    try {

      // Any exception from lookup, validation or association is caught below and reported as a 500
      // carrying the generic database text.
      builder = associateChildSite(resourceList, siteId, uriInfo);

    }

    catch (Exception e) {
      Errors errors = new Errors();
      errors.getErrors().add(DATABASE_ERROR);
      logger.error("Failed to associate child site: ", e);
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errors).type(DEFAULT_MEDIA).build();

    }

    // The private helper leaves the media type unset, so it is fixed here for the 200 and for its
    // 400 and 404 outcomes alike.
    return builder.type(DEFAULT_MEDIA).build();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sysavio.cms.services.site.ISiteService#associateChildSite(javax
   * .servlet.http.HttpServletRequest, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.String, java.lang.String,
   * javax.ws.rs.core.Request, javax.ws.rs.core.UriInfo,
   * javax.ws.rs.core.SecurityContext)
   */
  @Override
  @Transactional
  public Response associateChildSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, String siteId,
      String jsonString, Request request, UriInfo uriInfo, SecurityContext sec) {
    // Same flow as the XML overload, but the body is a raw JSON string and every response is typed
    // application/json.
    helper = new SiteServiceHelper();
    ResourceList resourceList = null;
    validator = new SiteValidator();

    if (!validContentType(contentType, accept)) {
      Errors errors = new Errors();
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      return Response.status(Response.Status.BAD_REQUEST).entity(errors).type(JSON_MEDIA).build();
    }
    Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_SITES_UPDATE);

    // if there is an error response- then return.
    if (builder != null) {
      return builder.type(JSON_MEDIA).build();
    }
    try {
      // The body must have the shape {"resourceList":{"site":[{"href":...}]}}. Only href is copied
      // into each resource Site, and a missing key or a site value that is not an array makes
      // Jettison throw, which ends in the 500 below.
      JSONObject obj = new JSONObject(jsonString); // query transformed in JSON
                                                   // object
      JSONArray sitesArray = obj.getJSONObject("resourceList").getJSONArray("site");
      // A ResourceList is rebuilt by hand so that both overloads share the same private
      // association code.
      resourceList = new ResourceList();
      for (int i = 0; i < sitesArray.length(); i++) {
        com.sysavio.cms.services.resources.Site site = new com.sysavio.cms.services.resources.Site();
        site.setHref(sitesArray.getJSONObject(i).getString("href"));
        resourceList.getSites().add(site);
      }

      builder = associateChildSite(resourceList, siteId, uriInfo);
    }

    catch (Exception e) {
      Errors errors = new Errors();
      errors.getErrors().add(DATABASE_ERROR);
      // Logs the exception object alone, without a context message.
      logger.error(e);
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errors).type(JSON_MEDIA).build();
    }
    return builder.type(JSON_MEDIA).build();
  }

  /**
   * Associate child site.
   * 
   * @param resourceList
   *          the resource list
   * @param siteId
   *          the site id
   * @param uriInfo
   *          the uri info
   * @return the response. response builder
   */
  private Response.ResponseBuilder associateChildSite(ResourceList resourceList, String siteId, UriInfo uriInfo) {
    // Checks run in a fixed order and each failure returns at once with nothing changed. First the
    // parent id must be an integer (400), then it must exist (404), then it must be a DISTRIBUTION
    // or LOGICAL site (400). After that every href must yield an integer id (400), and the
    // validator must accept the id set (400).
    Errors errors = new Errors();
    if ((siteId == null) || siteId.isEmpty() || !validator.isValidInteger(siteId)) {
      errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID));
      return Response.status(Response.Status.BAD_REQUEST).entity(errors);
    }
    // isValidInteger has already passed, so Integer.valueOf receives integer text here.
    Site backSite = siteManager.getSite(Integer.valueOf(siteId));
    if (backSite == null) {
      errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID_NOT_FOUND));
      return Response.status(Response.Status.NOT_FOUND).entity(errors);
    }

    if (backSite.getType() != SiteType.DISTRIBUTION && backSite.getType() != SiteType.LOGICAL) {
      errors.getErrors().add(Messages.getMessage("Sites.association.invalidParentSite"));
      return Response.status(Response.Status.BAD_REQUEST).entity(errors);
    }

    // A null list is rejected. An empty list passes on to the validator as an empty id set.
    List<com.sysavio.cms.services.resources.Site> siteList = resourceList.getSites();
    if (siteList == null) {
      errors.getErrors().add(Messages.getMessage("Sites.association.resourceListIsEmpty"));
      return Response.status(Response.Status.BAD_REQUEST).entity(errors);
    }
    // A Set collapses duplicate hrefs, so two entries that both end in site 7 produce the single
    // id 7.
    Set<Integer> siteIds = new HashSet<Integer>(siteList.size());
    for (com.sysavio.cms.services.resources.Site site : siteList) {
      // The helper pulls the id text from each href. A null result or non-integer text rejects the
      // whole request before any association is made.
      String idStr = helper.getIdFromHref(site.getHref());
      if ((idStr == null) || !validator.isValidInteger(idStr)) {
        errors.getErrors().add(Messages.getMessage("Sites.association.invalidSiteIdInResourceList"));
        return Response.status(Response.Status.BAD_REQUEST).entity(errors);
      }
      siteIds.add(Integer.valueOf(idStr));
    }

    // The validator sees the parent entity and the full id set; the errors it collected are copied
    // into the 400 body.
    if (!validator.isValidAssociationRequest(backSite, siteIds)) {
      errors.getErrors().addAll(validator.getValidationErrors());
      return Response.status(Response.Status.BAD_REQUEST).entity(errors);
    }
    // Distribution parents take the ids as tracking children, and logical parents take them
    // through associateLogicalSite. The two manager calls take the parent id in opposite argument
    // positions.
    if (backSite.getType() == SiteType.DISTRIBUTION) {
      siteManager.associateTrackingSites(siteIds, backSite.getId());
    } else if (backSite.getType() == SiteType.LOGICAL) {
      siteManager.associateLogicalSite(backSite.getId(), siteIds);
    }

    ResourceList madeResourceList = new ResourceList();
    // The parent is read again after association, and the response lists all of its current
    // children, not only the ones added by this request.
    Site site = siteManager.getSite(Integer.valueOf(siteId));
    Set<Site> children = site.getSiteChildren();
    if (children != null) {
      for (Site childSite : children) {
        madeResourceList.getSites().add(convertResponceResourceList(childSite, uriInfo));
      }
    }

    // The builder is returned without a media type; both public overloads set it.
    return Response.ok(madeResourceList);
  }

  /**
   * Convert responce resource list.
   * 
   * @param site
   *          the site
   * @param request
   *          the request
   * 
   * @return the com.sysavio.cms.services.resources. site
   */
  @Transactional
  private com.sysavio.cms.services.resources.Site convertResponceResourceList(Site site, UriInfo request) {
    // Builds a resource Site that holds only an href, used to list children after an association.
    com.sysavio.cms.services.resources.Site siteTo = new com.sysavio.cms.services.resources.Site();
    String slash = "/";
    // The slash is skipped when the request path already ends in one. For example, the paths
    // /sites/5/children and /sites/5/children/ with child id 9 both give the base URI plus
    // sites/5/children/9, because substring(1) drops the path's first character.
    if (request.getPath().endsWith("/")) {
      slash = "";
    }
    String href = request.getBaseUri() + request.getPath().substring(1) + slash + site.getId();
    siteTo.setHref(href);
    return siteTo;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#createChildSite(javax.servlet
   * .http.HttpServletRequest, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.String, javax.ws.rs.core.Request,
   * javax.ws.rs.core.UriInfo, javax.ws.rs.core.SecurityContext,
   * com.sysavio.cms.services.resources.Site)
   */
  @Override
  public Response createChildSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, String siteId, Request request,
      UriInfo uriInfo, SecurityContext sec, com.sysavio.cms.services.resources.Site metadata) {

   
    // The wrapper starts with a null builder. A builder set on it at any step means the request
    // ends with that status instead of a 200.
    ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
    Errors errors = new Errors();
    Site siteTosave = null;
    helper = new SiteServiceHelper();

    validator = new SiteValidator();
    
    // getMediaType prefers Accept over Content-Type and may return null. In this overload it is
    // only passed on to doCreateChildSite.
    String mediaType = getMediaType(contentType, accept);


    // The header check comes first, so a request with neither header gets 400 without any
    // permission check.
    if (!validContentType(contentType, accept)) {
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
      builderWrapper.entity(errors);
    } else {

      try {
        // The current builder, still null here, is passed in. A denial comes back as a builder,
        // and an exception from the check becomes a 401.
        builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_CREATE));

      } catch (Exception e) {
        errors.getErrors().add(UNAUTHORIZED_ERROR);
        builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED));
        builderWrapper.entity(errors);
      }
    }


    // Any refusal so far is returned before the body is touched.
    if (builderWrapper.getResponseBuilder() != null) {
      return builderWrapper.build();
    }

    try {
      // doCreateChildSite reports a refusal by setting a builder on the wrapper and adding to
      // errors. It can still return a converted site, for example on a name clash, so success is
      // judged by the wrapper and not by the return value.
      siteTosave = doCreateChildSite(metadata, siteId, builderWrapper, errors, mediaType);
    } catch (Exception e) {
      errors.getErrors().add(DATABASE_ERROR);
      logger.error("Failed to create child site: ", e);
      builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
    }

    // A status set without errors keeps its bare builder; otherwise the Errors list becomes the
    // entity.
    if (builderWrapper.getResponseBuilder() != null) {
      if (errors.getErrors().size() > 0) {
        builderWrapper.entity(errors);
      }
    } else {
      // On success the 200 body is the created site, with an href ending in the id it was given by
      // the manager.
      builderWrapper.setResponseBuilder(Response.ok(convertResponseSite(siteTosave, uriInfo)));
    }

    return builderWrapper.build();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#createChildSite(javax.servlet
   * .http.HttpServletRequest, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.String, javax.ws.rs.core.Request,
   * javax.ws.rs.core.UriInfo, javax.ws.rs.core.SecurityContext, java.lang.String)
   */
  @Override
  public Response createChildSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, String siteId, Request request,
      UriInfo uriInfo, SecurityContext sec, String jsonString) {
    // JSON counterpart of the overload above: it parses the string through Jettison and JAXB, and
    // types its 200 and error bodies as application/json.
    ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
    Errors errors = new Errors();
    Site siteTosave = null;
    helper = new SiteServiceHelper();

    validator = new SiteValidator();

    String mediaType = getMediaType(contentType, accept);
    

    if (!validContentType(contentType, accept)) {
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
      builderWrapper.entity(errors);
    } else {

      try {
        builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(), PERMISSION_SITES_CREATE));
      } catch (Exception e) {
        errors.getErrors().add(UNAUTHORIZED_ERROR);
        // The 401 here is typed with the media type picked by getMediaType, that is Accept first,
        // then Content-Type.
        builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED).type(mediaType));
        builderWrapper.entity(errors);
      }
    }

    if (builderWrapper.getResponseBuilder() != null) {
      return builderWrapper.build();
    }

    try {
      // A JAXB context is built for the resource Site class on each call; it also serves the
      // DistributionSite subtype unmarshalled below.
      JAXBContext jc = JAXBContext.newInstance(com.sysavio.cms.services.resources.Site.class);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);

      mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
      mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

      com.sysavio.cms.services.resources.Site childSite; 
      // Jettison's MappedXMLStreamReader presents the parsed JSON object as an XML event stream,
      // so the JAXB annotations of the resource classes drive parsing.
      JSONObject obj = new JSONObject(jsonString); // query transformed in JSON
      // object
      Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
      // Mapping the service namespace to an empty prefix lets unprefixed JSON keys bind to the
      // namespaced JAXB elements.
      xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
      Configuration config = new Configuration(xmlToJsonNamespaces);
      MappedNamespaceConvention con = new MappedNamespaceConvention(config);
      XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
      Unmarshaller unmarshaller = jc.createUnmarshaller();

      // A top-level distributionSite key selects unmarshalling by declared type into the
      // DistributionSite resource, returned as a JAXBElement. Any other root must be an element
      // the context knows as a resource Site, or the cast fails and the request ends in the 500
      // below.
      if (obj.has(DISTRIBUTION_SITE)) {
        @SuppressWarnings("unchecked")
        JAXBElement<DistributionSite> element = (JAXBElement<DistributionSite>) unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
        childSite = element.getValue();
      } else {
        childSite = (com.sysavio.cms.services.resources.Site) unmarshaller.unmarshal(xmlStreamReader);
      }
      // The parsed child goes through the same creation helper as the XML overload, with the
      // path's parent id.
      siteTosave = doCreateChildSite(childSite, siteId, builderWrapper, errors, mediaType);
    } catch (Exception e) {
      // Parse, unmarshal and creation failures all land here as a 500 with the generic database
      // text.
      errors.getErrors().add(DATABASE_ERROR);
      logger.error("Failed to create child site: ", e);
      builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType));
    }

    if (builderWrapper.getResponseBuilder() != null) {
      if (errors.getErrors().size() > 0) {
        // Error bodies are forced to application/json. A status set without errors keeps whatever
        // type it already had.
        builderWrapper.entity(errors).type(JSON_MEDIA);
      }
    } else {
      builderWrapper.setResponseBuilder(Response.ok(convertResponseSite(siteTosave, uriInfo)).type(JSON_MEDIA));
    }

    return builderWrapper.build();
  }

  /**
   * Helper to have a db call to create a child site.
   *
   * @param childSite the child site
   * @param siteId the site id
   * @param builderWrapper the builder wrapper
   * @param errors the errors
   * @param mediaType the media type
   * @return the backend site
   */
  @Transactional
  private Site doCreateChildSite(com.sysavio.cms.services.resources.Site childSite, String siteId, ResponseBuilderWrapper builderWrapper, Errors errors, String mediaType) {
    // Stays null when the request is refused before conversion. Once conversion has run it holds
    // the entity, even if a later check refuses it.
    Site backSite = null;

    // StringUtils.isEmpty treats both null and "" as empty, so either gives the siteId 400 in the
    // last else branch.
    if (!StringUtils.isEmpty(siteId) && validator.isValidInteger(siteId)) {

      if (childSite != null) {

        // The parent must exist before the child is validated; a missing parent gives 404 with a
        // plain-text message.
        Site siteParent = siteManager.getSite(Integer.valueOf(siteId));
        
        if (siteParent == null) {
          errors.getErrors().add("Parent Site not found");
          builderWrapper.setResponseBuilder(Response.status(Response.Status.NOT_FOUND));
        } else {// site parent found

          // The three checks short-circuit, so a request that fails isValidRequest is never
          // checked for parent fit or partner. The 400 body then carries whatever errors the
          // validator has collected.
          if (validator.isValidRequest(childSite) 
              && validator.isValidCreateChildRequest(Integer.valueOf(siteId), childSite)
              && validator.isValidPartner(childSite, null)) {

            // The request is converted before the name lookup because the name is read from the
            // backend entity.
            backSite = helper.convertSite(childSite);
            
            // Names are unique across all sites: any existing site with the same name blocks
            // creation, whatever its parent.
            Site existingSite = siteManager.getSiteByName(backSite.getName());
            if (existingSite != null) {
              errors.getErrors().add(SITE_ALREADY_EXISTES);
              builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
            } else {

              // creation of the child
              if (backSite instanceof TrackingSite && (siteParent instanceof com.ericsson.cms.sites.core.entities.DistributionSite || siteParent instanceof MediapathDistributionSite)) {
                // Tracking sites are created under a parent of either distribution class, and the
                // parent id is passed so the manager can link them.
                siteManager.createTrackingSite((TrackingSite) backSite, Integer.valueOf(siteId));

              } else if ((backSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite || backSite instanceof MediapathDistributionSite) 
                  && siteParent instanceof LogicalSite) {
                // A distribution child of a logical parent carries a partner built from the
                // request, which is handed to the manager together with the parent id.
                SitePartner partner = helper.createSitePartner(childSite);
                siteManager.createDistributionSite((com.ericsson.cms.sites.core.entities.DistributionSite) backSite, Integer.valueOf(siteId), partner);
              }
              // Activation uses the id assigned during creation, so it must follow the create
              // call. A null activated flag leaves the site as created.
              activateSite(childSite, backSite.getId());

              // Plugins are associated last, after the site exists and its activation state is
              // set.
              helper.associatePlugins(backSite, childSite);
            }

          } else {
            // Whichever validation failed, its collected errors become the 400 body.
            errors.getErrors().addAll(validator.getValidationErrors());
            builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
          }


        }
      } else {
        // A null body gives 400 once the parent id has been checked.
        errors.getErrors().add("Child site is missing");
        builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
      }

    } else {
      // A missing or non-integer parent id gives 400 before any lookup.
      errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID));
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
    }


    // Callers look at the wrapper's builder to decide success; this value is used only to build
    // the 200 body.
    return backSite;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#createSite(javax.servlet.http
   * .HttpServletRequest, java.lang.String, java.lang.String, java.lang.String,
   * javax.ws.rs.core.Request, javax.ws.rs.core.UriInfo,
   * javax.ws.rs.core.SecurityContext,
   * com.sysavio.cms.services.resources.Site)
   */
  @Override
  public Response createSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, Request request, UriInfo uriInfo,
      SecurityContext sec, com.sysavio.cms.services.resources.Site metadata) {
    // XML counterpart of createSite: the body arrives already bound to a resource Site.
    Response.ResponseBuilder builder = null;
    Errors errors = new Errors();
    Site siteTosave = null;
    helper = new SiteServiceHelper();
    validator = new SiteValidator();
    
   
    if (!validContentType(contentType, accept)) {
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      builder = Response.status(Response.Status.BAD_REQUEST);
      builder.entity(errors);
    } else {
      // In this overload the body is validated before the permission check, so a malformed body
      // gets 400 even from a caller without Sites_Create.
      if (!validator.isValidRequest(metadata)) {
        errors.getErrors().addAll(validator.getValidationErrors());
        builder = Response.status(Response.Status.BAD_REQUEST);
        builder.entity(errors);
      } else {
        try {
          // A denial is returned as a builder; an exception from the check becomes 401.
          builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
        } catch (Exception e) {
          errors.getErrors().add(UNAUTHORIZED_ERROR);
          builder = Response.status(Response.Status.UNAUTHORIZED);
          builder.entity(errors);
        }
      }

    }
    // Any refusal from the header, body or permission checks ends the request here.
    if (builder != null) {
      return builder.build();
    }

    try {
      // Partner validation runs inside the try, so an exception from the validator becomes a 500
      // rather than escaping.
      if (!validator.isValidPartner(metadata, null)) {
        errors.getErrors().addAll(validator.getValidationErrors());
        builder = Response.status(Response.Status.BAD_REQUEST);
      } else {
        siteTosave = helper.convertSite(metadata);
        // doCreateSite returns null on success and a status builder on refusal.
        builder = doCreateSite(metadata, siteTosave, errors);
      }
    } catch (Exception e) {
      errors.getErrors().add(DATABASE_ERROR);
      logger.error(e);
      builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
    }
    // A refusal without listed errors keeps its bare status; otherwise the Errors list is
    // attached.
    if (builder != null) {
      if (errors.getErrors().size() > 0) {
        builder.entity(errors);
      }
    } else {
      // A null builder means the save went through; the 200 body is the stored site with an href
      // that ends in its id.
      builder = Response.ok(convertResponseSite(siteTosave, uriInfo));
    }
    return builder.build();

  }

  /**
   * Create a new Site
   * 
   * @param servletRequest
   *          the servlet request
   * @param authorizationHeader
   *          the authorization header
   * @param contentType
   *          The type of content being sent to the service
   * @param accept
   *          The accept header
   * @param request
   *          the request
   * @param uriInfo
   *          the uri info
   * @param sec
   *          the sec
   * @param jsonString
   *          the json string
   * @return the response
   */
  @Override
  public Response createSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, Request request, UriInfo uriInfo,
      SecurityContext sec, String jsonString) {
    // JSON counterpart of createSite. The body is parsed after authorization, and both request and
    // partner checks run after parsing.
    Response.ResponseBuilder builder = null;
    Errors errors = new Errors();
    Site siteTosave = null;
    helper = new SiteServiceHelper();
    validator = new SiteValidator();
    
    if (!validContentType(contentType, accept)) {
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      builder = Response.status(Response.Status.BAD_REQUEST);
      builder.entity(errors);
    } else {

      try {
        // Denials pass through as builders; exceptions from the check become 401.
        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE);
      } catch (Exception e) {
        errors.getErrors().add(UNAUTHORIZED_ERROR);
        builder = Response.status(Response.Status.UNAUTHORIZED);
        builder.entity(errors);
      }
    }

    if (builder != null) {
      return builder.build();
    }
    try {

      // Same Jettison-to-JAXB parsing as createChildSite, keyed on a distributionSite root.
      JAXBContext jc = JAXBContext.newInstance(com.sysavio.cms.services.resources.Site.class);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);

      mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
      mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

      com.sysavio.cms.services.resources.Site site = null;

      JSONObject obj = new JSONObject(jsonString); // query transformed in JSON
      // object
      Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
      xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
      Configuration config = new Configuration(xmlToJsonNamespaces);
      MappedNamespaceConvention con = new MappedNamespaceConvention(config);
      XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
      Unmarshaller unmarshaller = jc.createUnmarshaller();

      // a distribution site is unmarshalled into its own resource type
      if (obj.has(DISTRIBUTION_SITE)) {
        @SuppressWarnings("unchecked")
        JAXBElement<DistributionSite> element = (JAXBElement<DistributionSite>) unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
        site = element.getValue();
      } else {
        site = (com.sysavio.cms.services.resources.Site) unmarshaller.unmarshal(xmlStreamReader);
      }

      // The || short-circuits, so partner checks run only on a request that passed isValidRequest.
      if (!validator.isValidRequest(site) || !validator.isValidPartner(site, null)) {
        errors.getErrors().addAll(validator.getValidationErrors());
        builder = Response.status(Response.Status.BAD_REQUEST);
      } else {
        siteTosave = helper.convertSite(site);

        // Creation, partner, activation and plugins are handled by the shared helper; this method
        // only builds the response.
        builder = doCreateSite(site, siteTosave, errors);
      }

    } catch (Exception e) {
      errors.getErrors().add(DATABASE_ERROR);
      logger.error(e);
      builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
    }

    if (builder != null) {
      if (errors.getErrors().size() > 0) {
        // Error bodies are typed application/json; a bare status keeps its type.
        builder.entity(errors).type(JSON_MEDIA);
      }
    } else {
      // The 200 is typed JSON no matter which media type the headers asked for.
      builder = Response.ok(convertResponseSite(siteTosave, uriInfo)).type(JSON_MEDIA);
    }
    return builder.build();

  }
  
  
  /**
   * Helper method for the database
   *
   * @param site the site
   * @param siteTosave the site tosave
   * @param errors the errors
   * @return the response. response builder
   */
  @Transactional
  private Response.ResponseBuilder doCreateSite(com.sysavio.cms.services.resources.Site site, Site siteTosave, Errors errors) {
    

    // A null result means the site was stored; a non-null one is a 400 whose reason has been added
    // to errors.
    Response.ResponseBuilder builder;
    // Uniqueness is checked against the converted entity's name before anything is written.
    Site existingSite = siteManager.getSiteByName(siteTosave.getName());
    
    if (existingSite != null) {
      errors.getErrors().add(SITE_ALREADY_EXISTES);
      builder = Response.status(Response.Status.BAD_REQUEST);
    } else {
      // Tracking sites need a parent, so only createChildSite can create them.
      if(siteTosave instanceof TrackingSite){
        errors.getErrors().add("Tracking Site must be created as a child site.");
        builder = Response.status(Response.Status.BAD_REQUEST);
      }
      
      else{
        // creating site
        siteManager.save(siteTosave);
        // The save comes first so the entity has an id. Partner, activation and plugin association
        // all refer to the stored site, and notifyUpdate runs last once its state is settled.
        helper.setPartner(siteTosave, site);
        activateSite(site, siteTosave.getId());
        helper.associatePlugins(siteTosave, site);
        helper.notifyUpdate(siteTosave);
        // Null signals success to both createSite overloads.
        builder = null;
      }
  
    }
    return builder;

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#deleteChildSite(javax.servlet
   * .http.HttpServletRequest, java.lang.String, java.lang.String,
   * java.lang.String, java.lang.String, javax.ws.rs.core.Request,
   * javax.ws.rs.core.UriInfo, javax.ws.rs.core.SecurityContext)
   */
  @Override
  @Transactional
  public Response deleteChildSite(HttpServletRequest servletRequest, String authorizationHeader, String accept, String siteId, String childSiteId, Request request,
      UriInfo uriInfo, SecurityContext sec) {
    // Deletes or unlinks a child site under a parent; the success response is 204 with no body.
    Response.ResponseBuilder builder = null;
    Errors errors = new Errors();
    Site parentSite = null;
    Site childSite = null;
    // defineMediaType accepts only exact XML or JSON types and otherwise falls back to
    // application/xml.
    String mediaType = defineMediaType(accept);
  
    try {
      // The outer catch turns any exception from the permission check into 401. Everything after
      // it is handled by the inner try.
      builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);

      if (builder != null) {
        return builder.build();
      }
      try {
        // A non-numeric id makes Integer.valueOf throw, and the inner catch reports that as a 500.
        parentSite = siteManager.getSite(Integer.valueOf(siteId));
        if (parentSite == null) {
          errors.getErrors().add("Parent Site not found");
          builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);

        } else {

          childSite = siteManager.getSite(Integer.valueOf(childSiteId));

          if (childSite == null) {
            errors.getErrors().add("Child Site not found");
            builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
          } else if (childSite instanceof TrackingSite && parentSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite && isChildOf(parentSite, childSite)) {
            TrackingSite ts = (TrackingSite)childSite; 
            // A tracking site can have several parents. With more than one, only this parent's
            // link is removed; with exactly one, the site itself is deleted.
            if (ts.getParents().size() > 1) {
              siteManager.dissociateTrackingSite(childSite.getId(), parentSite.getId());
            } else {
              siteManager.delete(childSite.getId());
            }
          } else if (childSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite && parentSite instanceof LogicalSite && isChildOf(parentSite, childSite)) {
            // A distribution site that is a child of the logical parent is deleted outright.
            siteManager.delete(childSite.getId());
          } else {
            // Any other pairing, including two existing sites that are not linked, gives 404.
            errors.getErrors().add("Cannot delete site. Sites might not be associated");
            builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
          }
        }
      } catch (Exception e) {
        errors.getErrors().add(DATABASE_ERROR);
        logger.error("Failed to delete child site: ", e);
        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
      }
    } catch (Exception e) {
      errors.getErrors().add(UNAUTHORIZED_ERROR);
      builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
    }
    // Success is decided by an empty errors list. The 204 then replaces whatever builder was
    // there.
    if (errors.getErrors().size() > 0) {
      builder.entity(errors).type(mediaType);
    } else {
        builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
    }
    
    return builder.build();

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#deleteSite(javax.servlet.http
   * .HttpServletRequest, java.lang.String, java.lang.String, java.lang.String,
   * javax.ws.rs.core.Request, javax.ws.rs.core.UriInfo,
   * javax.ws.rs.core.SecurityContext)
   */
  @Override
  public Response deleteSite(HttpServletRequest servletRequest, String authorizationHeader, String accept, String siteId, Request request, UriInfo uriInfo,
      SecurityContext sec) {
    // Deletes a site by id with no check on its parents or children; the success response is 204.
    Response.ResponseBuilder builder = null;
    Errors errors = new Errors();
    Site site = null;
    String mediaType = defineMediaType(accept);

    try {
      builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE);
      if (builder != null) {
        return builder.build();
      }
      try {

        // A non-numeric siteId makes Integer.valueOf throw, and the inner catch turns that into a
        // 500.
        site = siteManager.getSite(Integer.valueOf(siteId));

        if (site == null) {

          errors.getErrors().add("Site not found");
          builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
        } else {
          siteManager.delete(site.getId());
        }
      } catch (Exception e) {
        errors.getErrors().add(DATABASE_ERROR);
        // Only the exception's string form is logged, without its stack trace.
        logger.error(new StringBuilder("Failed to delete site: ").append(e).toString());
        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
      }

    } catch (Exception e) {
      errors.getErrors().add(UNAUTHORIZED_ERROR);
      builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
    }
    
    // An error builder gets the Errors entity; otherwise a 204 is built.
    if (errors.getErrors().size() > 0) {
      builder.entity(errors);
    } else {
      builder = Response.status(Response.Status.NO_CONTENT).type(mediaType);
    }

    return builder.build();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#getSite(javax.servlet.http
   * .HttpServletRequest, java.lang.String, java.lang.String, java.lang.String,
   * java.util.Date, javax.ws.rs.core.Request, javax.ws.rs.core.UriInfo,
   * javax.ws.rs.core.SecurityContext)
   */
  @Override
  @Transactional
  public Response getSite(HttpServletRequest servletRequest, String authorizationHeader, String accept, String siteId, Date lastModified, Request request,
      UriInfo uriInfo, SecurityContext sec) {
    // Reads one site, converts it to the resource form and returns it with 200, or 404 if the id
    // has no site.
    Response.ResponseBuilder builder = null;
    Errors errors = new Errors();
    helper = new SiteServiceHelper();
    String mediaType = defineMediaType(accept);

    try {
      builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);

      if (builder != null) {
        return builder.build();

      }

      try {
        // parseInt throws NumberFormatException for non-numeric text; the catch for it must stay
        // ahead of the general one to yield 400.
        Site site = siteManager.getSite(Integer.parseInt(siteId));

        if (site != null) {
          // The converter receives uriInfo so it can build links for the site.
          com.sysavio.cms.services.resources.Site siteTo = helper.convertFromBackendSite(site, uriInfo);

          // The href is replaced by the request URL itself, because the request already addresses
          // this site.
          setHref(siteTo, uriInfo);

          builder = Response.ok(siteTo).type(mediaType);
        } else {
          errors.getErrors().add("Site not found");
          builder = Response.status(Response.Status.NOT_FOUND).type(mediaType);
        }
      } catch (NumberFormatException e) {
        // A non-numeric siteId gives 400 instead of the 500 used by the delete methods.
        errors.getErrors().add("Invalid siteId");
        builder = Response.status(Response.Status.BAD_REQUEST).type(mediaType);
      }

      catch (Exception e) {

        // The exception's localized message becomes the error text, so the body shows the
        // underlying failure and not the generic database text.
        errors.getErrors().add(e.getLocalizedMessage());
        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
      }

    } catch (Exception e) {
      errors.getErrors().add(UNAUTHORIZED_ERROR);
      builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
    }
    // Errors replace the site as the entity; a 200 keeps the site.
    if (errors.getErrors().size() > 0) {

      builder.entity(errors);
    }

    return builder.build();
  }

  /**
   * Sets the href for the Site object.
   * 
   * @param siteTo
   *          The object for which to add the href
   * @param request
   *          the request
   */
  private void setHref(com.sysavio.cms.services.resources.Site siteTo, UriInfo request) {
    // Base URI plus the request path without its first character, with no id appended.
    String href = request.getBaseUri() + request.getPath().substring(1);

    siteTo.setHref(href);

  }

  /**
   * Accept wins over Content-Type. For example, an Accept of application/json with a Content-Type
   * of application/xml gives application/json, and two nulls give null.
   */
  private String getMediaType(String contentType, String accept) {
    if (accept != null) {
      return accept;
    } else if (contentType != null) {
      return contentType;
    }
    
    return null;
  }
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#getTypeList(javax.servlet.
   * http.HttpServletRequest, java.lang.String, java.util.Date, java.lang.String,
   * javax.ws.rs.core.Request, java.lang.String, java.lang.String,
   * javax.ws.rs.core.UriInfo, javax.ws.rs.core.SecurityContext)
   */
  @Override
  @Transactional
  public Response getTypeList(HttpServletRequest servletRequest, String authorizationHeader, Date expires, String accept, Request request, String siteType,
      String detail, UriInfo uriInfo, SecurityContext sec) {

    // Lists sites filtered by type, with the level of detail chosen by the detail parameter, as
    // XML or as Jettison JSON.
    Response.ResponseBuilder builder = null;
    ResourceList list = new ResourceList();
    Errors errors = new Errors();
    helper = new SiteServiceHelper();
    SiteListDetail siteListDetail = null;
    
    try {
      // valueOf needs the exact constant name, such as full or treeSummary. Any other text gives
      // 400 before authorization, with no media type set.
      siteListDetail = SiteListDetail.valueOf(detail);
    } catch (IllegalArgumentException e) {    
      errors.getErrors().add("Invalid 'detail' parameter");
      builder = Response.status(Response.Status.BAD_REQUEST);
      builder.entity(errors);
      return builder.build();         
    }
    
    // Computed after the detail check, so that 400 goes out untyped.
    String mediaType = defineMediaType(accept);

    try {

      // A denial returns at once; an exception from the check becomes 401.
      builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);

      if (builder != null) {
        return builder.build();

      }
      try {
        // siteType is matched against four words, ignoring case. An unmatched value leaves the
        // list empty and still returns 200.
        if ((siteType != null) && !siteType.isEmpty()) {
          if (siteType.equalsIgnoreCase("distribution")) {
            Date startTime = new Date();
            List<com.ericsson.cms.sites.core.entities.DistributionSite> allDistSites = siteManager.getAllDistributionSites();
            // The distribution type excludes MediapathDistributionSite instances, which are served
            // by cmssender instead.
            List<com.ericsson.cms.sites.core.entities.DistributionSite> distSites = getDistSitesOnly(allDistSites);
            Date endTime = new Date();
            // These debug timings measure the database read and the conversion loop separately;
            // conversion is timed apart because it touches lazily loaded properties.
            logger.debug(new StringBuilder()
                .append("Time to retrieve all sites from db - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(distSites.size())
                .toString());
            
            startTime = new Date();
            for (Site site : distSites) {
              // Each site is converted at the requested detail level, with an href that ends in
              // its id.
              list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
            }
            endTime = new Date();
            logger.debug(new StringBuilder()
                .append("Time to process sites and access lazy loaded properties - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(distSites.size())
                .toString());

          } else if (siteType.equalsIgnoreCase("cmssender")) {
            Date startTime = new Date();
            // cmssender lists only MediapathDistributionSite instances from among all distribution
            // sites.
            List<Site> mediapathList = getAllMediapathSites();
            Date endTime = new Date();
            logger.debug(new StringBuilder()
                .append("Time to retrieve all sites from db - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(mediapathList.size())
                .toString());
            
            startTime = new Date();
            for (Site site : mediapathList) {
              list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
            }
            endTime = new Date();
            logger.debug(new StringBuilder()
                .append("Time to process sites and access lazy loaded properties - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(mediapathList.size())
                .toString());
          } else if (siteType.equalsIgnoreCase("logical")) {
            Date startTime = new Date();
            // Only top-level logical sites are listed; logical sites that sit under a parent are
            // not in the source list.
            List<Site> logicalList = getAllLogicalSites();
            Date endTime = new Date();
            logger.debug(new StringBuilder()
                .append("Time to retrieve all sites from db - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(logicalList.size())
                .toString());
            
            startTime = new Date();
            for (Site site : logicalList) {
              list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
            }
            endTime = new Date();
            logger.debug(new StringBuilder()
                .append("Time to process sites and access lazy loaded properties - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(logicalList.size())
                .toString());
          } else if (siteType.equalsIgnoreCase("tracking")) {
            Date startTime = new Date();
            // All tracking sites are listed, whatever their parents.
            List<TrackingSite> trackingList = siteManager.getAllTrackingSites();
            Date endTime = new Date();
            logger.debug(new StringBuilder()
                .append("Time to retrieve all sites from db - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(trackingList.size())
                .toString());
            
            startTime = new Date();
            for (Site site : trackingList) {
              list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
            }
            endTime = new Date();
            logger.debug(new StringBuilder()
                .append("Time to process sites and access lazy loaded properties - time: ")
                .append((endTime.getTime() - startTime.getTime()))
                .append("; siteCount: ")
                .append(trackingList.size())
                .toString());
          }

        } else {

          Date startTime = new Date();
          // With no siteType, every site is read and the detail level decides which ones are
          // shown.
          List<Site> siteList = siteManager.getAllSites();
          Date endTime = new Date();
          logger.debug(new StringBuilder()
              .append("Time to retrieve all sites from db - time: ")
              .append((endTime.getTime() - startTime.getTime()))
              .append("; siteCount: ")
              .append(siteList.size())
              .toString());
          
          startTime = new Date();
          if (siteList != null) {
            for (Site site : siteList) {
              // a tree summary lists child sites only under their parents
              if (siteListDetail != null && siteListDetail.equals(SiteListDetail.treeSummary) 
                  && (site instanceof TrackingSite || site instanceof com.ericsson.cms.sites.core.entities.DistributionSite)
                  && !site.getSiteParents().isEmpty()) {
                // Only tracking and distribution sites that have a parent are skipped. Sites of
                // other classes, and parentless ones, stay in the list, and with any other detail
                // every site is listed.
                continue;
              } else {
                list.getSites().add(convertResponseSite(site, uriInfo, siteListDetail));
              }
            }
          }
          endTime = new Date();
          // The count prints null when the manager returned no list.
          logger.debug(new StringBuilder()
              .append("Time to process sites and access lazy loaded properties - time: ")
              .append((endTime.getTime() - startTime.getTime()))
              .append("; siteCount: ")
              .append((siteList == null ? "null" : siteList.size()))
              .toString());
        }

        // mediaType comes from defineMediaType. Lowercasing lets an Accept of APPLICATION/JSON
        // take the JSON branch.
        if (mediaType.toLowerCase().startsWith(JSON_MEDIA)) {
          JAXBContext jc = JAXBContext.newInstance(ResourceList.class);

          Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
          xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
          // The schema-instance namespace is also mapped to no prefix, so type attributes written
          // by JAXB come out without a prefix.
          xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");
          Configuration config = new Configuration(xmlToJsonNamespaces);
          // With @ attributes suppressed, Jettison writes XML attributes as plain JSON keys,
          // without the leading @ sign.
          config.setSupressAtAttributes(true);

          MappedNamespaceConvention con = new MappedNamespaceConvention(config);
          StringWriter writer = new StringWriter();
          XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);

          Marshaller marshaller = jc.createMarshaller();
          // The list is marshalled into the writer, and the resulting JSON text becomes the
          // response entity.
          marshaller.marshal(list, xmlStreamWriter);

          builder = Response.ok(writer.toString()).type(JSON_MEDIA);
        }

        else {
        	// For XML the list object itself is the entity, left for the JAX-RS provider to
        	// marshal.
        	builder=Response.ok(list).type(mediaType);
        }
      } catch (Exception e) {
        // Storage and marshalling failures alike give 500.
        errors.getErrors().add(DATABASE_ERROR);
        logger.error(e);
        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
      }

    } catch (Exception e) {
      errors.getErrors().add(UNAUTHORIZED_ERROR);
      builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
    }

    // Errors replace the list as the entity whenever any error was recorded.
    if (errors.getErrors().size() > 0) {
      builder.entity(errors);
    }
    return builder.build();

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#listSiteChildren(javax.servlet
   * .http.HttpServletRequest, java.lang.String, java.lang.String,
   * java.lang.String, javax.ws.rs.core.Request, javax.ws.rs.core.UriInfo,
   * javax.ws.rs.core.SecurityContext)
   */
  @Override
  @Transactional
  public Response listSiteChildren(HttpServletRequest servletRequest, String authorizationHeader, String accept, String siteId, Request request, UriInfo uriInfo,
      SecurityContext sec) {
    // Lists the direct children of one site in full detail, as XML or Jettison JSON.
    Response.ResponseBuilder builder = null;
    ResourceList list = new ResourceList();
    helper = new SiteServiceHelper();
    String mediaType = defineMediaType(accept);
    Errors errors = new Errors();

    try {

      builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);

      if (builder != null) {
        return builder.build();

      }
      try {

        // A non-numeric id throws inside the inner try and becomes a 500.
        Site site = siteManager.getSite(Integer.valueOf(siteId));
        if (site == null) {
          errors.getErrors().add("Site not found");
          // A missing site returns at once, typed and with its Errors entity.
          return Response.status(Response.Status.NOT_FOUND).entity(errors).type(mediaType).build();
        }
        Set<Site> siteList = site.getSiteChildren();
        if (siteList != null) {
          for (Site site2 : siteList) {

            // Each child's href is the request path plus the child's id.
            list.getSites().add(convertResponseSite(site2, uriInfo));
          }
        }

        // Unlike getTypeList, this comparison is case-sensitive, so an Accept of APPLICATION/JSON
        // takes the entity branch with that type.
        if (mediaType.startsWith(JSON_MEDIA)) {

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

          builder = Response.ok(writer.toString()).type(JSON_MEDIA);
        }

        else {
        	builder=Response.ok(list).type(mediaType);
        }
      } catch (Exception e) {
        // Failures while reading or marshalling give 500 with the generic text.
        errors.getErrors().add(DATABASE_ERROR);
        logger.error(e);
        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(mediaType);
      }

    }

    catch (Exception e) {
      errors.getErrors().add(UNAUTHORIZED_ERROR);
      builder = Response.status(Response.Status.UNAUTHORIZED).type(mediaType);
    }

    if (errors.getErrors().size() > 0) {
      builder.entity(errors);
    }
    return builder.build();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#redirectTitleList(javax.servlet
   * .http.HttpServletRequest, java.lang.String,
   * javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  @Override
  public Response redirectTitleList(HttpServletRequest servletRequest, String authorizationHeader, HttpServletRequest request, String siteId) {

    // Redirects a site's title listing to the titles resource, with the site id added as a query
    // parameter.
    String queryString = request.getQueryString();
    String url = request.getRequestURL().toString();
    // The request URL must contain /sites. If it does not, indexOf returns -1 and subSequence
    // throws, and nothing here catches that.
    int endIndex = url.indexOf("/sites");
    StringBuffer sb = new StringBuffer(url.subSequence(0, endIndex));
    sb.append("/titles?");
    if (queryString != null) {
      sb.append(queryString).append("&");
    }
    // For example, a URL ending in /sites/7/titles with query a=1 becomes the same prefix plus
    // /titles?a=1&siteId=7.
    sb.append("siteId=").append(siteId);
    URI titleURI;
    try {
      titleURI = new URI(sb.toString());
      // seeOther answers 303, pointing the client at the titles URI.
      return Response.seeOther(titleURI).build();
    } catch (URISyntaxException e) {
      // An unparsable redirect target gives a bare 500.
      return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#updateSite(javax.servlet.http
   * .HttpServletRequest, java.lang.String, java.lang.String, java.lang.String,
   * java.util.Date, java.lang.String, java.lang.String, javax.ws.rs.core.Request,
   * javax.ws.rs.core.UriInfo, javax.ws.rs.core.SecurityContext,
   * com.sysavio.cms.services.resources.Site, java.lang.Boolean)
   */
  @Override
  public Response updateSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, Date lastModified,
      String cascadeActivate, String siteId, Request request, UriInfo uriInfo, SecurityContext sec, com.sysavio.cms.services.resources.Site site, Boolean triggerDistributionOptionChange) {
    // XML update: validates headers and id, checks Sites_Modify, and hands the resource body to
    // doUpdateSite.
    ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
    Errors errors = new Errors();
    Site backSite = null;
    helper = new SiteServiceHelper();
    validator = new SiteValidator();

    if (!validContentType(contentType, accept)) {
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
      builderWrapper.entity(errors);
    } else if (StringUtils.isEmpty(siteId)) {
      // Only an empty or null siteId is caught here; non-numeric text reaches doUpdateSite, whose
      // parseInt throws, and that becomes a 500.
      errors.getErrors().add("Invalid siteId.");
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
      builderWrapper.entity(errors);
    } else {

      try {
        builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(),
            PERMISSION_SITES_UPDATE));
      } catch (Exception e) {
        errors.getErrors().add(UNAUTHORIZED_ERROR);
        // The 401 is typed application/xml like every response of this overload.
        builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED).type(DEFAULT_MEDIA));
        builderWrapper.entity(errors);
      }
    }

    if (builderWrapper.getResponseBuilder() != null) {
      return builderWrapper.build();
    }
    try {
      // DEFAULT_MEDIA is passed on, though doUpdateSite sets statuses without types; this method
      // types the errors itself.
      backSite = doUpdateSite(siteId, site, cascadeActivate, builderWrapper, errors, DEFAULT_MEDIA, triggerDistributionOptionChange);
    } catch (Exception e) {
      errors.getErrors().add(DATABASE_ERROR);
      logger.error("Failed to update site: ", e);
      // Also catches NumberFormatException from a non-numeric siteId and the unboxing failure of a
      // null trigger flag.
      builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
    }

    if (builderWrapper.getResponseBuilder() != null) {
      if (errors.getErrors().size() > 0) {
        builderWrapper.entity(errors).type(DEFAULT_MEDIA);
      }
    } else {
      // The 200 body's href is the request URL itself, since the update was addressed to the site.
      builderWrapper.setResponseBuilder(Response.ok(convertUpdateResponseSite(backSite, uriInfo)).type(DEFAULT_MEDIA));
    }
    return builderWrapper.build();

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.sysavio.cms.services.site.ISiteService#updateSite(javax.servlet.http
   * .HttpServletRequest, java.lang.String, java.lang.String, java.lang.String,
   * java.util.Date, java.lang.String, java.lang.String, javax.ws.rs.core.Request,
   * javax.ws.rs.core.UriInfo, javax.ws.rs.core.SecurityContext, java.lang.String,
   * java.lang.Boolean)
   */
  @Override
  public Response updateSite(HttpServletRequest servletRequest, String authorizationHeader, String contentType, String accept, Date lastModified,
      String cascadeActivate, String siteId, Request request, UriInfo uriInfo, SecurityContext sec, String siteString, Boolean triggerDistributionOptionChange) {
    // JSON update: parses the string through Jettison and JAXB, then shares doUpdateSite with the
    // XML overload.
    ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
    Errors errors = new Errors();
    Site backSite = null;
    helper = new SiteServiceHelper();
    validator = new SiteValidator();

    if (!validContentType(contentType, accept)) {
      errors.getErrors().add(INVALID_CONTENT_TYPE_ERROR);
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
      builderWrapper.entity(errors);
    } else if (StringUtils.isEmpty(siteId)) {
      errors.getErrors().add("Invalid siteId.");
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
      builderWrapper.entity(errors);
    } else {
      try {
        builderWrapper.setResponseBuilder(EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builderWrapper.getResponseBuilder(),
            PERMISSION_SITES_UPDATE));
      } catch (Exception e) {
        errors.getErrors().add(UNAUTHORIZED_ERROR);
        builderWrapper.setResponseBuilder(Response.status(Response.Status.UNAUTHORIZED));
        builderWrapper.entity(errors);
      }
    }

    if (builderWrapper.getResponseBuilder() != null) {
      return builderWrapper.build();
    }
    try {
      // Same parsing as the JSON create methods; a distributionSite root selects the
      // DistributionSite resource type.
      JAXBContext jc = JAXBContext.newInstance(com.sysavio.cms.services.resources.Site.class);
            
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);

      mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
      mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

      com.sysavio.cms.services.resources.Site site; 
      JSONObject obj = new JSONObject(siteString); // query transformed in JSON
      // object
      Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
      xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
      Configuration config = new Configuration(xmlToJsonNamespaces);
      MappedNamespaceConvention con = new MappedNamespaceConvention(config);
      XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
      Unmarshaller unmarshaller = jc.createUnmarshaller();

      if (obj.has(DISTRIBUTION_SITE)) {
        @SuppressWarnings("unchecked")
        JAXBElement<DistributionSite> element = (JAXBElement<DistributionSite>) unmarshaller.unmarshal(xmlStreamReader, DistributionSite.class);
        site = element.getValue();
      } else {
        site = (com.sysavio.cms.services.resources.Site) unmarshaller.unmarshal(xmlStreamReader);
      }
      
      // JSON_MEDIA is passed here; the JSON typing of errors happens below.
      backSite = doUpdateSite(siteId, site, cascadeActivate, builderWrapper, errors, JSON_MEDIA, triggerDistributionOptionChange);

    } catch (Exception e) {
      errors.getErrors().add(DATABASE_ERROR);
      logger.error("Failed to update site: ", e);      
      builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
   }

    if (builderWrapper.getResponseBuilder() != null) {
      if (errors.getErrors().size() > 0) {
        builderWrapper.entity(errors).type(JSON_MEDIA);
      }
    } else {
      // The 200 is typed JSON whatever the Accept header asked for.
      builderWrapper.setResponseBuilder(Response.ok(convertUpdateResponseSite(backSite, uriInfo)).type(JSON_MEDIA));
    }
    return builderWrapper.build();

  }

  /**
   * Helper method to use calls to the database for the updateSite method.
   *
   * @param siteId the site id
   * @param site the site
   * @param cascadeActivate the cascade activate
   * @param builderWrapper the builder wrapper
   * @param errors the errors
   * @param mediaType the media type
   * @return the backend site
   */
  @Transactional
  private Site doUpdateSite(String siteId, com.sysavio.cms.services.resources.Site site, String cascadeActivate, ResponseBuilderWrapper builderWrapper,
      Errors errors, String mediaType, Boolean triggerDistributionOptionChange) {
    
    // parseInt throws for non-numeric text; the caller catches it as a 500.
    Site backSite = siteManager.getSite(Integer.parseInt(siteId));
    
    if (backSite == null) {
      errors.getErrors().add(Messages.getMessage(SITES_VALIDATION_SITEID_NOT_FOUND));
      builderWrapper.setResponseBuilder(Response.status(Response.Status.NOT_FOUND));
    } else if (!backSite.getName().equalsIgnoreCase(site.getName()) && (siteManager.getSiteByName(site.getName()) != null)) {
      // A rename is refused only when the new name differs from the current one ignoring case and
      // another site already holds it. Keeping the name, even with different case, passes.
      errors.getErrors().add(SITE_ALREADY_EXISTES);
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));

    } else if (!validator.isValidType(site, backSite)) {
      // isValidType compares the requested type with the stored site, so a site's type cannot be
      // changed through update.
      errors.getErrors().add("Invalid Site Type");
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
    } else if (validator.isValidRequest(site) && validator.isValidPartner(site, backSite)) {
      
      // The cyclic-dependency check runs only when the request declares dependencies; both checks
      // use the validator's errors.
      if(validator.hasDependsOn(site) && validator.isCyclicDependency(Integer.valueOf(siteId), site)){
        errors.getErrors().addAll(validator.getValidationErrors());
        builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
        
      } else{
        // Distribution option changes go to the manager only for a DISTRIBUTION type, a true
        // trigger flag and an explicit activated=true. The trigger flag is unboxed, so a null flag
        // with a DISTRIBUTION type throws.
        if (SiteType.DISTRIBUTION.name().equals(site.getType()) && triggerDistributionOptionChange && site.isActivated() != null && site.isActivated()) {
          backSite.setActive(site.isActivated());
          // The stored entity, marked active, is compared with a fresh conversion of the request
          // before updateSite copies the request into it.
          siteManager.handleDistributionOptionChanges((com.ericsson.cms.sites.core.entities.DistributionSite) backSite,
              (com.ericsson.cms.sites.core.entities.DistributionSite) helper.convertSite(site));
        }        
        // Request values are copied onto the stored entity so that the save below writes them.
        helper.updateSite(site, backSite);
        
        siteManager.save(backSite);
        
        // The partner is updated after the save; activation, plugin association and notification
        // follow, in that order.
        helper.updatePartner(backSite, site);
        // The three-argument activateSite decides between cascading and non-cascading activation
        // from the query parameter.
        activateSite(backSite, site, cascadeActivate);
        helper.associatePlugins(backSite, site);
        helper.notifyUpdate(backSite);
      }
    } else {
      // The 400 carries whatever the validator collected from request or partner validation.
      errors.getErrors().addAll(validator.getValidationErrors());
      builderWrapper.setResponseBuilder(Response.status(Response.Status.BAD_REQUEST));
    }

  
    // Returned even when the update is refused; callers decide by the wrapper's builder.
    return backSite;
  }

  /**
   * Activates a site.
   * 
   * @param site
   *          the site
   * @param siteId
   *          the site id
   */
  private void activateSite(com.sysavio.cms.services.resources.Site site, int siteId) {
    {

      // A null activated flag leaves the site's state unchanged.
      if (site.isActivated() != null) {
        if (site.isActivated()) {
          // Uses the plain activate and inactivate calls, which the three-argument overload uses
          // only when cascading is requested.
          siteManager.activate(siteId);
        } else {
          siteManager.inactivate(siteId);
        }

      }

    }

  }

  /**
   * Activate a site operation providing cascade activate parameter.
   * 
   * @param backSite
   *          the back site
   * @param site
   *          the site
   * @param cascadeActivate
   *          the cascade activate
   */
  private void activateSite(Site backSite, com.sysavio.cms.services.resources.Site site, String cascadeActivate) {
    // Boolean.valueOf gives true only for "true" in any case. For example, "TRUE" cascades, while
    // "false", "no" and "yes" take the non-cascading branch.
    if (cascadeActivate != null && !cascadeActivate.isEmpty()) {
      Boolean cascade = Boolean.valueOf(cascadeActivate);
      if (!cascade) {
        if (site.isActivated() != null) {
          if (site.isActivated()) {
            siteManager.activateNoCascade(backSite.getId());
          } else {
            siteManager.inactivateNoCascade(backSite.getId());
          }

        }
      } else {
        // Cascading goes through the two-argument activateSite.
        activateSite(site, backSite.getId());
      }
    } else {
      // With no cascadeActivate parameter the default is non-cascading, the same as an explicit
      // false.
      if (site.isActivated() != null) {
        if (site.isActivated()) {
          siteManager.activateNoCascade(backSite.getId());
        } else {
          siteManager.inactivateNoCascade(backSite.getId());
        }

        
      }
    }
    

  }

  /**
   * Tells whether the child site is among the children of the parent site.
   */
  private boolean isChildOf(Site parentSite, Site childSite) {
    // Children are matched by id value, so distinct entity instances for the same id still match.
    // A null child set gives false.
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
   * Gets the logical sites among the top level sites.
   *
   * @return the list
   */
  @Transactional
  private List<Site> getAllLogicalSites() {

    // Only top-level sites are searched, so logical sites that have a parent are left out.
    List<Site> sites = siteManager.getTopLevelSites();
    List<Site> list = new ArrayList<Site>();

      for (Site site : sites) {
        if (site instanceof LogicalSite) {
          list.add(site);
        }
      }

    return list;
  }


  /**
   * Gets the Mediapath sites among the distribution sites.
   *
   * @return the list
   */
  @Transactional
  private List<Site> getAllMediapathSites() {

    // Keeps only the MediapathDistributionSite instances among all distribution sites.
    List<com.ericsson.cms.sites.core.entities.DistributionSite> sites = siteManager.getAllDistributionSites();
    List<Site> list = new ArrayList<Site>();
    for (Site site : sites) {
      if (site instanceof MediapathDistributionSite) {
        list.add(site);
      }

    }
    return list;
  }


  /**
   * Filters out the Mediapath sites from the given distribution sites.
   *
   * @param allDistSites the all dist sites
   * @return the dist sites only
   */
  private List<com.ericsson.cms.sites.core.entities.DistributionSite> getDistSitesOnly(List<com.ericsson.cms.sites.core.entities.DistributionSite> allDistSites) {
    {
      // A null input yields an empty list, so callers can always read its size.
      List<com.ericsson.cms.sites.core.entities.DistributionSite> sites = new ArrayList<com.ericsson.cms.sites.core.entities.DistributionSite>();

      if (allDistSites != null) {
        for (com.ericsson.cms.sites.core.entities.DistributionSite site : allDistSites) {
          if (!(site instanceof MediapathDistributionSite)) {
            sites.add(site);
          }
        }
        return sites;
      } else {
        return sites;
      }

    }
  }

  /**
   * Convert back site to resources site.
   * 
   * @param site
   *          the site
   * @param request
   *          the request
   * 
   * @return the com.sysavio.cms.services.resources. site
   */
  @Transactional
  private com.sysavio.cms.services.resources.Site convertResponseSite(Site site, UriInfo request) {

    // Used for single sites and child lists, so those always carry full detail.
    return convertResponseSite(site, request, SiteListDetail.full);
  }

  /**
   * Convert back site to resources site.
   *
   * @param site the site
   * @param request the request
   * @param siteListDetail the site list detail
   * @return the com.sysavio.cms.services.resources. site
   */
  @Transactional
  private com.sysavio.cms.services.resources.Site convertResponseSite(Site site, UriInfo request, SiteListDetail siteListDetail) {

    // For example, a path of /sites and id 12 give the base URI plus sites/12, and a path of
    // /sites/ gives the same result.
    com.sysavio.cms.services.resources.Site siteTo = helper.convertFromBackendSite(site, request, siteListDetail);
    String slash = "/";
    if (request.getPath().endsWith("/")) {
      slash = "";
    }
    String href = request.getBaseUri() + request.getPath().substring(1) + slash + site.getId();
    siteTo.setHref(href);

    return siteTo;
  }

  /**
   * Convert back site to UPDATE resources site.
   * 
   * @param site
   *          the site
   * @param request
   *          the request
   * 
   * @return the com.sysavio.cms.services.resources. site
   */
  @Transactional
  private com.sysavio.cms.services.resources.Site convertUpdateResponseSite(Site site, UriInfo request) {
    // No id is appended, because the update request path already names the site.
    com.sysavio.cms.services.resources.Site siteTo = helper.convertFromBackendSite(site, request);
    String href = request.getBaseUri() + request.getPath().substring(1);
    siteTo.setHref(href);
    return siteTo;

  }

  /**
   * Define media type.
   * 
   * @param accept
   *          the accept
   * @return the string
   */
  private String defineMediaType(String accept) {
    // Only an exact match, ignoring case, replaces the default. For example, application/json;
    // charset=UTF-8 and null both give application/xml.
    String mediaType = DEFAULT_MEDIA;
    if ((accept != null) && (accept.equalsIgnoreCase(JSON_MEDIA) || accept.equalsIgnoreCase(DEFAULT_MEDIA))) {
      mediaType = accept;
    }
    return mediaType;
  }

  /**
   * Validate supported content types.
   * 
   * @param contentType
   *          the content type
   * @param accept
   *          the accept
   * @return true, if successful
   */
  private boolean validContentType(String contentType, String accept) {
    // Only two null headers fail. Any value passes, so a request with only text/plain as
    // Content-Type is accepted.
    if ((contentType == null) && (accept == null)) {
      return false;
    }
    return true;
  }



}
