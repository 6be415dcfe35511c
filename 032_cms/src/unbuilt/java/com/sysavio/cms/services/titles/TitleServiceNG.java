/*
 * Implements the REST operations on titles: reading one title in a chosen specification, listing
 * and counting titles through search filters, ingesting, creating, updating, deleting and
 * targeting titles, and serving thumbnails, QC reports, work orders, saved searches, offer
 * references, processing status and title users. Most endpoints first call
 * EndpointsAuthorizationUtil.authorizePermissions and return its response when it produces one,
 * then check partner access through PartnerUtils, then call the managers held in fields. Search
 * endpoints turn query filters into an ExpList through ExpListBuilder and wrap it in a TitleFilter
 * whose criteria mode is MASTER or SITE. Exceptions are mapped to 401, 400 or 500 responses.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.services.AuthorizationException;
import com.sysavio.cms.services.NotFoundException;
import com.sysavio.cms.services.RESTAuthentication;
import com.sysavio.cms.services.util.ConversionUtil;
import com.sysavio.cms.services.util.PaginableUrlBuilder;
import com.sysavio.cms.title.search.ITitleSearchPersistenceService;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.cms.util.PartnerUtils;
import com.sysavio.cms.util.ResponseTypeUtilities;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.util.binder.ECMFDocToAssetConverter;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.IPMMUIService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Processes;
import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * REST service for titles.
 */

public class TitleServiceNG implements ITitleServiceNG {
	
    /**
     * Injected by the JAX-RS runtime. Only listUsers reads it, passing it to ConversionUtil for
     * paging links. getWorkorders uses its own UriInfo parameter instead.
     */
    @Context
    private UriInfo uri;		
	
    private static final Logger logger = Logger.getLogger(TitleServiceNG.class);
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z");
    /**
     * XPath of the licensing window start field in the PACKAGE/TITLE section. getDueStatusSummary
     * sorts its searches by it in ascending order.
     */
    private static final String LIC_WINDOW_START = "/Fields/Rights/LicensingWindowStart";
    private static final String PACKAGE_TITLE = "PACKAGE/TITLE";

    
    
    /**
     * Permission names passed to EndpointsAuthorizationUtil.authorizePermissions. An endpoint may
     * name more than one; countBySite requires both TITLE_VIEW and SITES_VIEW.
     */
    public static final String TITLE_VIEW                          = "AssetManagement_View";
    public static final String TITLE_CREATE                        = "AssetManagement_Create";
    public static final String TITLE_MODIFY                        = "AssetManagement_Modify";
    private static final String TITLE_DELETE                       = "AssetManagement_Delete";
    private static final String SITES_VIEW				 		   = "Sites_View";
    private static final String SITE_TARGET						   = "Sites_Target";
    public static final String WORKORDER_VIEW					   = "WorkOrderManagement_View";
    /**
     * Value of every Cache-Control header these endpoints set. It can be typed Object because
     * ResponseBuilder.header accepts any object and writes its string form.
     */
    private static final Object NO_CACHE = "NO-CACHE";
    
    /**
     * Name of the title property holding semicolon-separated name:id pairs. getAssetName reads it
     * to map an asset id to the asset name that QC report property names contain.
     */
    private static final String LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY="LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY";
    
    /**
     * Collaborators are created or looked up once, when the instance is built, and reused by every
     * call on it. siteManager, searchService and titleManager come from InjectionUtil by name; the
     * services after them come from the ServiceRegistry default registry.
     */
    private JsonMarshaller jsonMarshaller = new JsonMarshaller();
    private XmlMarshaller xmlMarshaller = new XmlMarshaller();
	private ISiteManager siteManager = InjectionUtil.injectInstance(
			"cms/SiteManager/local", ISiteManager.class);
	private ITitleSearchService searchService = InjectionUtil.injectInstance(
			"cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
	private ITitleManager titleManager = InjectionUtil.injectInstance(
			"cms/TitleManagerProxy/local", ITitleManager.class);
    private ITitleIngestService titleIngestServiceInstance = 
         (ITitleIngestService) ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
    private ISpecificationManager specManager = 
       (ISpecificationManager) ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
    private IPartnerManagement partnerManagement = (IPartnerManagement) ServiceRegistry.getDefault()
            .lookup(IPartnerManagement.class);
    private IContentClassService contentClassService = 
       (IContentClassService) ServiceRegistry.getDefault().lookup(IContentClassService.class);
    private IElasticSearchService elasticSearchService = 
       (IElasticSearchService) ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
    private ITitleSearchPersistenceService titleSearchService = 
       (ITitleSearchPersistenceService) ServiceRegistry.getDefault().lookup(ITitleSearchPersistenceService.class);
    private IPMMUIService pmmUIService = (IPMMUIService) ServiceRegistry.getDefault()
            .lookup(IPMMUIService.class);
    /**
     * Static, so one partner user manager is shared by all instances. listUsers reads both the
     * title's users and the self-partner users from it.
     */
    private static final IPartnerUserManager parnterService = InjectionUtil.injectInstance(
    		"PartnerServices/PartnerUserManager", IPartnerUserManager.class);
    
    /**
     * Mutable holder for one row of the countBySite answer: the site's type label, link and name,
     * the number of matching titles on that site, and a link listing those titles. countBySite
     * fills one per site and serializes the list with jsonMarshaller.
     */
    public static class SiteTitleCount {
        public String type;
        public String siteHref;
        public String name;
        public Integer titleCount;
        public String titleHref;
        
    }            
    
    /**
     * Registers files uploaded through uploadFile against an asset of a title, using the caller's
     * login info.
     */
    private TitleHandler titleHandler = new TitleHandler();

	/**
	 * Returns one active title as an XML document in the requested specification, with caching
	 * headers. The steps run in a fixed order: permission check, activity check (404),
	 * specification lookup (400 when unknown), document building, partner authorization, then date
	 * preconditions. The ETag is the title's last-modified time in epoch milliseconds, the value
	 * update requires in its ETag header.
	 */
	@Override
	public Response getTitle(String authorizationHeader, Request request,
            HttpServletRequest servletReq, Long titleId,
            String specification) {
		try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletReq, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}
	    	// The alias ECMF, in any case, is served as TTV, so the TTV-only additions below also
	    	// apply to it. A null specification throws here and ends as a 500 in the generic
	    	// handler.
	    	if (specification.equalsIgnoreCase("ECMF")) specification = "TTV";
	    	if (!titleManager.isActive(titleId)) {
	    		return Response
	                    .status(Response.Status.NOT_FOUND)
	                    .header("Cache-Control", NO_CACHE)
	                    .type(MediaType.TEXT_PLAIN)
	                    .build();
	    	}
	    	Specification spec = null;
	    	// The internal specification is matched by its own alias first. Any other alias goes
	    	// to getSpecificationByAlias, and its null result becomes the 400 below.
	    	if (specManager.getInternalSpecification().getAlias().equals(specification)) {
	    		spec = specManager.getInternalSpecification();
	    	}
	    	else {
	            spec = specManager.getSpecificationByAlias(specification);
	    	}
	    	
	        if(spec == null){
	            return ResponseUtil.createBadRequestResponse("Unsupported spec: "+specification);
	        }
	        
            Title title = titleManager.get(titleId);
	        Document document = XmlUtil.convertTitle(spec, servletReq, title, null);
	    	// Only the exact, case-sensitive alias TTV gets extra elements before its first
	    	// metadata element. Every title gets missing-content entries. Site copies, detected by
	    	// a non-null original id, also get a master link, site link and name, and a
	    	// distribution status. Each element is inserted before the same metadata node, so they
	    	// appear in call order: missingContent items, masterTitleHref, siteHref, siteName,
	    	// distributionStatus, then metadata.
	    	if (specification.equals("TTV")) {
				Node metadataNode = document.getElementsByTagName("metadata").item(0);
				addMissingContent(title, document, metadataNode);
		    	if (title.getOriginalId() != null) {
					addMasterTitleHref(servletReq, title, document, metadataNode);
					addSiteInfo(servletReq, title, document, metadataNode);
					addDistributionStatus(title, document, metadataNode);
		    	}
	    	}
    		if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
    			return ResponseUtil.createUnauthorizedResponse();
    		}
    		
            // Date preconditions are evaluated against the title's last-modified time. Any builder
            // returned here is answered with 304 and no body.
            builder = request.evaluatePreconditions(title.getLastModifiedTime());
             
            if (builder != null){
                // preconditions failed
                return Response.status(Response.Status.NOT_MODIFIED)
                        .header("Cache-Control", NO_CACHE)
                        .build();
            }
            
            String docContents = XmlUtil.getDocumentContents(document);
            
            webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Last-Modified is written by a fresh GMT formatter. The ETag header carries the same
            // instant as epoch milliseconds.
            return Response.status(Response.Status.OK).header("Last-Modified",
                    newWebDateFormat().format(title.getLastModifiedTime())).
                    header("Cache-Control", NO_CACHE).
                    entity(docContents).
                    header("ETag", title.getLastModifiedTime().getTime()).
                    build();
		} catch (AuthorizationException ex) {
	        
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
	        
            return ResponseUtil.createUnauthorizedResponse();
		} catch (TranslationException ex) {
			
			// Failures while translating the title into the chosen specification are reported as
			// 400 with their message.
			return ResponseUtil.createBadRequestResponse(ex.getMessage());
		} catch (Exception ex) {
        	logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Reads the title's missingContent column through the search service and inserts one
	 * missingContent element per entry before metadataNode. ExpListBuilder splits the filter
	 * "id:EQUAL:<id>" into field id, operator EQUAL and the id value. The criteria mode is SITE
	 * for copies (non-null original id) and MASTER otherwise.
	 */
	private void addMissingContent(Title title, Document document,
			Node metadataNode) throws Exception {
    	ExpListBuilder expListBuilder = new ExpListBuilder();
    	expListBuilder.setAndFilters(Arrays.asList("id:EQUAL:" + title.getId()));
    	ExpList rootNode = expListBuilder.build();
		List searchcols = new ArrayList();
		searchcols.add(new SearchColumnExt(null, "missingContent", 
				FieldType.PMM_TITLE, "string", true, "missingContent"));
		SearchParametersBuilder bld = new SearchParametersBuilder();
		if (title.getOriginalId() != null) {
    		bld.setCriteriaMode(CriteriaMode.SITE);
		}
		else {
    		bld.setCriteriaMode(CriteriaMode.MASTER);
		}
		bld.setSearchColumns(searchcols);
    	SearchParameters params = bld.build();
    	TitleSearchResult result = elasticSearchService.advancedSearch(rootNode, params);
    	
    	List<String> missingContent;
    	// The column value may come back as a list of strings, a single string or something else.
    	// A list is used as is, and a non-blank string becomes a one-item list. A blank string,
    	// any other type, or no hit gives an empty list, so nothing is inserted. For example,
    	// "video" adds one element and "  " adds none.
    	if (result.getCount() > 0) {
        	Object value = result.getRow(title.getId()).getValue(0);
        	if (value instanceof List<?>) {
        		missingContent = (List<String>) value;
        	}
        	else if (value instanceof String) { 
            	missingContent	= new ArrayList<String>();
            	if (!((String) value).trim().equals("")) {
            		missingContent.add((String) value);
            	}
        	}
        	else missingContent	= new ArrayList<String>();
    	}
    	else missingContent	= new ArrayList<String>();
		
		for (String item: missingContent) {
			Element missingContentNode = document.createElement("missingContent");
			missingContentNode.setTextContent(item);
			metadataNode.getParentNode().insertBefore(missingContentNode, metadataNode);
		}
	}

	/**
	 * Inserts the name of the copy's distribution status enum before metadata. It depends on the
	 * site manager returning a DistributionSiteTitle for this id; a null one throws
	 * NullPointerException, which getTitle reports as 500.
	 */
	private void addDistributionStatus(Title title, Document document,
			Node metadataNode) {
		DistributionSiteTitle distSiteTitle = siteManager.getDistributionSiteTitle(title.getId());
		Element distributionStatus = document.createElement("distributionStatus");
		distributionStatus.setTextContent(distSiteTitle.getStatus().name());
		metadataNode.getParentNode().insertBefore(distributionStatus, metadataNode);
	}

	/**
	 * Resolves the distribution site for the copy through its DistributionSiteTitle, then inserts
	 * siteHref followed by siteName before metadata. HrefHelper builds the link from the site id
	 * and the request.
	 */
	private void addSiteInfo(HttpServletRequest servletReq, Title title, Document document,
			Node metadataNode) {
		DistributionSiteTitle distTitle = siteManager.getDistributionSiteTitle(title.getId());
		DistributionSite distSite = siteManager.getAssociatedDistributionSite(distTitle.getTitle().getId());
		Element siteHref = document.createElement("siteHref");
		Element siteName = document.createElement("siteName");
		siteHref.setTextContent(HrefHelper.buildSiteHref(distSite.getId(), servletReq));
		siteName.setTextContent(distSite.getName());
		metadataNode.getParentNode().insertBefore(siteHref, metadataNode);
		metadataNode.getParentNode().insertBefore(siteName, metadataNode);
	}

	/**
	 * Adds a link to the master title, built from the copy's original id, before metadata.
	 */
	private static void addMasterTitleHref(HttpServletRequest servletReq, Title title,
			Document document, Node metadataNode) {
		Element masterTitleHref = document.createElement("masterTitleHref");
		masterTitleHref.setTextContent(HrefHelper.buildGetHref(servletReq, title.getOriginalId()));
		metadataNode.getParentNode().insertBefore(masterTitleHref, metadataNode);
	}


	/**
	 * Returns a new formatter on each call, because SimpleDateFormat holds mutable state and must
	 * not be shared between threads. The pattern gives the HTTP date form: short day name, day,
	 * short month name, four-digit year, 24-hour time and zone. The GMT zone makes the zone text
	 * read GMT.
	 */
	private static SimpleDateFormat newWebDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/**
	 * Looks up the authorization service on each call and returns the user name it reports for the
	 * caller. Action sources and saved-search ownership checks use this name.
	 */
	private String getCurrentUser() {
        IAuthorizationService service = InjectionUtil.injectInstance("cms/AuthorizationService/local",
                IAuthorizationService.class);
        return service.getUserName();
	}

	/*
	 * Parser factory that does not resolve external entities.
	 */
	private static DocumentBuilderFactory newSecureDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException when the parser does not support a
		// feature; the exception propagates to the caller.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}
	
	/**
	 * Lists titles matching query filters, with paging, sorting and optional site restriction, as
	 * JSON or XML. Each TitleListParameterBuilder setter returns false and keeps an error response
	 * when its input is invalid, and the first failure is returned. The checks run in this order:
	 * partners, detail and paging, sites, modifiedAfter, sort. paramBld resolves site ids from
	 * siteIds and siteHrefs. Those ids go into the criteria through ExpListBuilder and also select
	 * SITE mode.
	 */
	@Override
	public Response list(HttpServletRequest httpRequest, Request rsRequest,
			String authorizationHeader,
			Integer start, 
			Integer count,
			String modifiedAfter,
			String detail,
			String sort, 
			String order,
			List<Integer> siteIds,
			List<String> siteHrefs,
			List<String> filters, 	
			List<Long> partners,
			String fields, List<String> orFilters) {

		Response.ResponseBuilder builder = null;
		builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
		if (builder != null) {
			return builder.build();
		}			
		
		TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
        if (!paramBld.setPartnerIds(partners)) {
            return paramBld.getErrorResponse();
        }
        try {
            if (!paramBld.setDetailAndPageInfo(detail, start, count)) {
                return paramBld.getErrorResponse();
            }
            if (!paramBld.setSiteIds(siteIds, siteHrefs)) {
                return paramBld.getErrorResponse();
            }
            if (!paramBld.setModifiedAfter(modifiedAfter)) {
                return paramBld.getErrorResponse();
            }
            if (!paramBld.setSortInfo(sort, order)) {
                return paramBld.getErrorResponse();
            }
            paramBld.setMediaType(rsRequest);
            
            ExpList rootNode;
            // Filter errors become 400 here. setModifiedAfter throws ParseException when a
            // non-blank modifiedAfter fails the date pattern. build throws
            // IllegalArgumentException, including NumberFormatException, for malformed conditions,
            // unknown aliases or values that fail their type check. For example, a filter "title"
            // with no colon is rejected, because the field must end at a colon at index 1 or
            // later.
            try {
                ExpListBuilder expListBuilder = new ExpListBuilder();
                expListBuilder.setAndFilters(filters);
                expListBuilder.setOrFilters(orFilters);
                expListBuilder.setModifiedAfter(modifiedAfter);
                expListBuilder.setSiteIds(paramBld.getSiteIds());
                rootNode = expListBuilder.build();
            } catch (ParseException ex) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            } catch (RuntimeException ex) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            TitleFilter titleFilter = new TitleFilter(rootNode, paramBld.getSortInfo(), paramBld.getPagingInfo());
            
            List searchColumns = paramBld.buildSearchColumns(fields);
            if (searchColumns == null) {
                return paramBld.getErrorResponse();
            }
            TitleSearchResult searchResults;
            // Both branches run the same search. They differ only in criteria mode: SITE when site
            // ids were resolved, MASTER otherwise.
            if (paramBld.getSiteIds() != null && !paramBld.getSiteIds().isEmpty()) {
        		titleFilter.setCriteriaMode(CriteriaMode.SITE);
                searchResults = searchService.getSearchResults(titleFilter, paramBld.getPartnerIds(), 
                		searchColumns);
            }
            else {
        		titleFilter.setCriteriaMode(CriteriaMode.MASTER);
                searchResults = searchService.getSearchResults(titleFilter, paramBld.getPartnerIds(), 
                		searchColumns);
            }
            // The page-link stub is built from the raw query values rather than the resolved site
            // ids. It is handed to the marshaller together with start, count and the list detail.
            String hrefStub = HrefHelper.buildHrefToPageStub(httpRequest, count,
                    detail, sort, order, modifiedAfter, siteIds, filters, fields);
            String output = null;
            if (paramBld.getMediaType().equals(MediaType.APPLICATION_JSON_TYPE)) {
                output = jsonMarshaller.getResultsAsJson(searchResults, httpRequest, searchColumns, start, count,
                        hrefStub, paramBld.getListDetail());
            } else {
                output = xmlMarshaller.getResultsAsXml(searchResults, httpRequest, searchColumns, start, count,
                        hrefStub, paramBld.getListDetail());
            }
            return Response.status(Response.Status.OK).header("Cache-Control", NO_CACHE)
                    .type(paramBld.getMediaType()).entity(output).build();
        } catch (IllegalArgumentException e) {
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        }catch (AuthorizationException e1) {
            return ResponseUtil.createUnauthorizedResponse();
        }  catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
        } catch(Exception ex) {
            
            // An IllegalArgumentException that arrives as the cause of another exception is still
            // treated as bad input (400). Everything else is logged and becomes 500.
            if(ex.getCause() instanceof IllegalArgumentException) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            logger.error("error happened", ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
	}
	
	/**
	 * Counts matching titles per site. The criteria come only from the AND and OR filter lists,
	 * always in SITE mode. getCountBySite returns a map from site id to title count, and each
	 * entry becomes a SiteTitleCount with the site's type label, name and links. The body is
	 * produced by jsonMarshaller.
	 */
	@Override
	public Response countBySite(HttpServletRequest httpRequest, Request rsRequest,
			String authorizationHeader,
			List<Long> partners,
			List<String> filters, 	
			List<String> orFilters) {
		
		Response.ResponseBuilder builder = null;
		builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, 
				builder, TITLE_VIEW, SITES_VIEW);
		if (builder != null) {
			return builder.build();
		}			
		
		TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
        if (!paramBld.setPartnerIds(partners)) {
            return paramBld.getErrorResponse();
        }
        try {
            ExpList rootNode;
            try {
                ExpListBuilder expListBuilder = new ExpListBuilder();
                expListBuilder.setAndFilters(filters);
                expListBuilder.setOrFilters(orFilters);
                // modifiedAfter is not set here, so no ParseException can arise. Only
                // RuntimeExceptions from build are mapped to 400.
                rootNode = expListBuilder.build();
            } catch (RuntimeException ex) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            TitleFilter titleFilter = new TitleFilter(rootNode);
    		titleFilter.setCriteriaMode(CriteriaMode.SITE);
    		
            Map<Long, Long> searchResults = searchService.getCountBySite(titleFilter, paramBld.getPartnerIds());
            logger.debug("SearchResults: "+searchResults);
            List<SiteTitleCount> siteCountSummary = new ArrayList<SiteTitleCount>();
            for (Map.Entry<Long, Long> entry : searchResults.entrySet()) {
                // Site ids and counts are narrowed to int, the type getSite and the titleCount
                // field take.
                int siteId = entry.getKey().intValue();
                int titleCount = entry.getValue().intValue();
                logger.debug(siteId+"/"+titleCount);
                
                SiteTitleCount siteTitleCount = new SiteTitleCount();
                Site site = siteManager.getSite(siteId);
                // The type label comes from the site's runtime class name. One specific class name
                // maps to cmsSenderSite; any other has its first letter lowered, so a class named
                // FooSite gives fooSite.
                String siteType = site.getClass().getSimpleName();
                if(siteType.equals("MediapathDistributionSite")){
                    siteType = "cmsSenderSite";
                }
                else{
                    siteType = Character.toLowerCase(siteType.charAt(0)) + siteType.substring(1);
                }
                
                siteTitleCount.type = siteType;
                siteTitleCount.name = site.getName();
                siteTitleCount.titleCount = titleCount;
                // Both links are built from the request. titleHref is the titles collection with
                // siteId=<id> as its query.
                siteTitleCount.siteHref = HrefHelper.buildServiceHref(httpRequest, "sites/"+siteId);
                siteTitleCount.titleHref = HrefHelper.buildServiceHref(httpRequest, "titles/?siteId="+siteId);
                
                siteCountSummary.add(siteTitleCount);
            }            
            String output = jsonMarshaller.getResultsAsJson(siteCountSummary);
            return Response.status(Response.Status.OK).header("Cache-Control", NO_CACHE)
                    .type(paramBld.getMediaType()).entity(output).build();
        } catch (IllegalArgumentException e) {
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        }catch (AuthorizationException e1) {
            return ResponseUtil.createUnauthorizedResponse();
        }  catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
        } catch(Exception ex) {
            if(ex.getCause() instanceof IllegalArgumentException) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            logger.error("error happened", ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
	}	
	
	/**
	 * Retires or deletes a title. After the permission, activity and partner checks, date
	 * preconditions are evaluated against the last-modified time, and any returned builder gives
	 * 412. retire=true retires the title with an action source naming the current user. Otherwise,
	 * copies go through the site manager and other titles through titleManager.delete. A null
	 * retire throws on unboxing and ends as a 500. Success is 204.
	 */
	@Override
	public Response delete(HttpServletRequest servletRequest, 
			String authorizationHeader, 
			Request request, Long titleId,
			Boolean retire) {
		try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_DELETE);
			if (builder != null) {
				return builder.build();
			}
	    	if (!titleManager.isActive(titleId)) {
	    		return Response
	                    .status(Response.Status.NOT_FOUND)
	                    .header("Cache-Control", NO_CACHE)
	                    .type("text/plain")
	                    .build();
	    	}
            Title title = titleManager.get(titleId);
    		if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
    			return ResponseUtil.createUnauthorizedResponse();
    		}
            builder = request.evaluatePreconditions(title.getLastModifiedTime());
            

            if (builder != null){
                return Response.status(Response.Status.PRECONDITION_FAILED).
                        header("Cache-Control", NO_CACHE).
                        build();
            }
	    	if (retire) {
	    		titleManager.retire(titleId, 
	    				new TitleActionSource("Content Management", 
	    						"Title Web Service", getCurrentUser()));
	    	}
	    	else if (title.isCopy()) {
	    		// Site copies are deleted through the site manager
	    		siteManager.deleteTitle(titleId);
	    	}
	    	else {
		    	titleManager.delete(titleId);
	    	}
            		
            return Response.status(Response.Status.NO_CONTENT).build();
		} catch (AuthorizationException ex) {
            
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
            
            return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
        	logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

    /**
     * Targets a title to sites and reports the targeted sites. Site ids come from the query list
     * plus any listed in an XML or JSON body. When there are none, the site manager chooses sites
     * by its rules. A body with another content type gets 400. An error whose message contains "No
     * site found" is also reported as 400 rather than 500.
     */
    @Override
    public Response targetTitle(String authorizationHeader, HttpServletRequest request,
        Long titleId, List<Integer> siteIds) {
        
        try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, SITE_TARGET);
			if (builder != null) {
				return builder.build();
			}
            String contentType = request.getContentType();
			int length = request.getContentLength();
            // Body site ids are appended to the ids from the query string. Each href's last path
            // segment is parsed as the id, so ".../sites/42" gives 42. An href ending in "/" or
            // with a non-numeric tail throws NumberFormatException, which ends as a 500.
            if (length > 0 && contentType != null && contentType.contains("application/xml")) {
            	if (siteIds == null) {
            		siteIds = new ArrayList<Integer>();
            	}
    		    DocumentBuilder db = newSecureDocumentBuilderFactory().newDocumentBuilder();
    		    Document doc = db.parse(request.getInputStream());
		    	XPathFactory factory = XPathFactory.newInstance();
		    	XPath xpath = factory.newXPath();
		    	// Reads the href attribute of each site element directly under a resourceList
		    	// root.
		    	NodeList nodes = (NodeList) xpath.evaluate("/resourceList/site/@href", doc, XPathConstants.NODESET);
		    	for (int i = 0; i < nodes.getLength(); i++) {
		    		String href = nodes.item(i).getTextContent();
		    		siteIds.add(Integer.parseInt(href.substring(href.lastIndexOf("/") + 1)));
		    	}
            }
            else if (length > 0 && contentType != null && contentType.contains("application/json")) {
            	if (siteIds == null) {
            		siteIds = new ArrayList<Integer>();
            	}
            	    JsonFactory factory = new JsonFactory(); 
            	    ObjectMapper mapper = new ObjectMapper(factory); 
            	    TypeReference<Map<String,Object>> typeRef 
            	            = new TypeReference<Map<String,Object>>() {};

            	            @SuppressWarnings("unchecked")
							Map<String,Object> o = mapper.readValue(request.getInputStream(), typeRef); 
            	            @SuppressWarnings("unchecked")
							Map<String, Object> resourceList = (Map<String, Object>) o.get("resourceList");
            	            // The site member may be one object or an array of objects, and both
            	            // shapes are accepted. A site of any other type adds nothing. A body
            	            // without resourceList leaves resourceList null, so containsKey throws
            	            // and the request ends in the generic 500 path.
            	            if (resourceList.containsKey("site") 
            	            	&& resourceList.get("site") instanceof Map<?, ?>) {
                	    		Map<String, Object> siteEntry = (Map<String, Object>) resourceList.get("site");
                	    		String href = siteEntry.get("@href").toString();
                	    		siteIds.add(Integer.parseInt(href.substring(href.lastIndexOf("/") + 1)));
            	            }
            	            else if (resourceList.containsKey("site") 
                        		&& resourceList.get("site") instanceof List<?>) {
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> sites= (List<Map<String, Object>>) resourceList.get("site");
            	    		for (Map<String, Object> site : sites) {
                    	    	String href = site.get("@href").toString();
                    	    	siteIds.add(Integer.parseInt(href.substring(href.lastIndexOf("/") + 1)));
            	    		}
            	            }
           
            }
            else if (length > 0) {
            	return ResponseUtil.createBadRequestResponse("Oh snap, you appear to have a body but didn't declare the content type as either xml or json.");
            }
            
            MediaType mediaType;
            // The response format follows only the Accept header: XML when it mentions
            // application/xml, and JSON otherwise, including when the header is missing.
            String acceptHeader = request.getHeader("Accept");
            if ( acceptHeader != null && acceptHeader.contains("application/xml")) {
                mediaType = MediaType.APPLICATION_XML_TYPE;
            } else {
                mediaType = MediaType.APPLICATION_JSON_TYPE;
            }
            
            Set<Site> sitesTargeted;
            // Explicit ids from the query or body bypass the targeting rules. An empty or null
            // list falls back to targetWithRules and its active sites. Either way the answer is
            // 202 Accepted.
            if (siteIds != null && !siteIds.isEmpty()) {
            	sitesTargeted = siteManager.target(titleId, siteIds);
            }
            else {
            	sitesTargeted = siteManager.targetWithRules(titleId).getActiveSites();
            }
            String output;
            if (mediaType.equals(MediaType.APPLICATION_XML_TYPE)) {
                output = XmlMarshaller.buildSiteXml(sitesTargeted, request);    
            }
            else {
                output = JsonMarshaller.buildSiteJson(sitesTargeted, request);
            }
            return Response.status(Response.Status.ACCEPTED).type(mediaType).entity(output).build();
			
		} catch (AuthorizationException ex) {
			
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
			
            return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
        	logger.error(ex);
        	if (ex.getMessage() != null && ex.getMessage().contains("No site found")) {
        		return ResponseUtil.createBadRequestResponse(ex.getMessage());
        	}
        	else {
				return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        	}
		}
    }
    
    /**
     * Lists the site copies of a master title. A missing or DELETED master gives 404. Each
     * DistributionSiteTitle is given its associated distribution site before marshalling, in JSON
     * or XML per the request.
     */
    @Override
    public Response getChildTitles(Request rsRequest,
        HttpServletRequest request, 
        String authorizationHeader,
        Long masterTitleId) {
    	try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, 
					TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}
			Title masterTitle = titleManager.get(masterTitleId);
        	if (masterTitle == null || masterTitle.getStatus() == TitleStatus.DELETED) {
        		return Response.status(Response.Status.NOT_FOUND
        		).type(MediaType.TEXT_PLAIN).build();
        	}
	    	List<DistributionSiteTitle> distributeTitles = siteManager.getDistributionSiteTitles(
	    			masterTitleId);
	        for(DistributionSiteTitle distTitle : distributeTitles){
	            DistributionSite site = siteManager.getAssociatedDistributionSite(
	            			distTitle.getTitle().getId());
	            distTitle.setDistributionSite(site);
	        }
	        MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(rsRequest);
	        String result;
	        if (mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {
	        	result = JsonMarshaller.getSiteTitlesResultAsJson(masterTitle, distributeTitles,
	        			request);
	        }
	        else {
	        	result = XmlMarshaller.getSiteTitlesResultAsXML(masterTitle, distributeTitles,
	        			request);
	        }
	        return Response.ok().entity(result).type(mediaType).build();
		} catch (AuthorizationException ex) {
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
        	logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
    }
    
    @Override
    public Response ingest(HttpServletRequest request, 
        String authorizationHeader,
        String providerId,
        String contentClassName) {
    	try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, 
					TITLE_CREATE);
			if (builder != null) {
				return builder.build();
			}
            // providerId must resolve through getSourceOrSelfPartner, or the request gets 400. The
            // caller must also be authorized for the resolved partner's id.
            Partner partnerId = partnerManagement.getSourceOrSelfPartner(providerId);
            if (partnerId == null){
                return ResponseUtil.createBadRequestResponse("Invalid Provider Id: "+providerId);
            }
    		if (!PartnerUtils.checkAuthorization(partnerId.getId())) {
    			return ResponseUtil.createUnauthorizedResponse();
    		}
            
            Document document;
            try {
                DocumentBuilderFactory factory = newSecureDocumentBuilderFactory();
                // Keeps the parser from loading the external DTD named in the DOCTYPE.
                factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                        Boolean.FALSE);
                document = factory.newDocumentBuilder().parse(request.getInputStream());
            } catch (Exception ex) {
            	logger.warn(ex);
                return ResponseUtil.createBadRequestResponse("Unable to parse request body as xml.");
            }
            // titleManager.getTitleIDs reads title ids from the parsed document. One non-null id
            // updates that title, no id or a single null id creates a new one, and more than one
            // gets 500.
            List<Long> ids = titleManager.getTitleIDs(document);
            
            // We really only expect one title id to be returned. But if there is more, it's an issue.
            if (ids.size() > 1) {
                return ResponseUtil.createInternalServerErrorResponse( 
                        "multiple entries for asset identifier");
            }
            ISavedTitle savedTitle;
            // canIngestMasterTitle runs only on the create path. Exceptions from it and from the
            // ingest service propagate to the handlers below, where a TitleIngestException, direct
            // or as a cause, becomes 400.
            if (ids.size() == 1 && ids.get(0) != null) {
                savedTitle = titleIngestServiceInstance.updateTitleForMetadata(document, ids.get(0),
            		newTitleActionSource());
            }
            else {
            	LicenseManager.getInstance().canIngestMasterTitle();
                savedTitle = titleIngestServiceInstance.createTitleForMetadata(document, 
                		providerId, contentClassName, newTitleActionSource());
            }
	    	// Normalization runs with the INGESTED event name before the second save. That save
	    	// runs first with false. On TitleValidationException it is repeated with true, and the
	    	// exception's messages are reported instead of the saved title's own.
	    	titleManager.normalize(savedTitle.getTitle(), TreEvent.INGESTED.name());
	        List messages;
	        try {
	            savedTitle = titleManager.update(savedTitle.getTitle(), false,
	                    newTitleActionSource());
	            messages = savedTitle.getValidationMessages();
	        } catch (TitleValidationException e) {
	            messages = e.getMessages();
	            savedTitle = titleManager.update(savedTitle.getTitle(), true,
                        newTitleActionSource());
	        }
            
            // Get the ingest info into xml format
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // A fresh DocumentBuilderFactory is used here only to create the empty document that
            // holds the validation-message element; nothing is parsed with it.
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            
            // root elements
            document = docBuilder.newDocument();
            Element e = XmlUtil.getValidationErrorMessages(messages, document);
            document.appendChild(e);
            
            String docContents = XmlUtil.getDocumentContents(document);
            
            // Answers 200 with the saved title's Last-Modified and a Location header pointing at
            // it, and no ETag.
            return Response.ok().entity(docContents).header("Last-Modified",
                    newWebDateFormat().format(savedTitle.getTitle().getLastModifiedTime())).
                    header("Location", HrefHelper.buildGetHref(request, savedTitle.getTitle().
                            getId())).build();
    	} catch (TitleIngestException ex) {
        	logger.warn(ex);
            return ResponseUtil.createBadRequestResponse(ex.getMessage());
    	} catch (AuthorizationException ex) {
            
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
            
            return ResponseUtil.createUnauthorizedResponse();
    	} catch (Exception ex) {
    		// A TitleIngestException that arrives as the cause of another exception is still
    		// reported as 400 with a warning log. Other failures are logged as errors and become
    		// 500.
    		if (ex.getCause() instanceof TitleIngestException) {
            	logger.warn(ex);
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
    		}
    		else {
            	logger.error(ex);
    			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
    		}
    	}
    }
    
    /**
     * Replaces a title's metadata from a cmsTitle XML body. Before saving it requires a revision
     * attribute on metadata/ECMFSpec and, when href is present, an href ending in this title id.
     * It also requires an ETag header equal to the title's last-modified epoch milliseconds,
     * partner access, a revision equal to the stored latest revision, and asset ids matching the
     * stored ones. The response repeats the saved title as XML with new Last-Modified, Location
     * and ETag headers.
     */
    @Override
    public Response update(HttpServletRequest request, 
            String authorizationHeader,
            Long titleId, String sendEvent) {
    	try {
            Response.ResponseBuilder builder = null;
            builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, 
            		TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }
            
            Document document;
            int revision;
            try {
                document = newSecureDocumentBuilderFactory().newDocumentBuilder().parse(
                        request.getInputStream());
                Node cmsTitle = XmlUtil.findFirstChildNode("cmsTitle", document); 
                Node ecmfSpec = XmlUtil.findFirstChildNode("metadata/ECMFSpec", cmsTitle);
                Node href = cmsTitle.getAttributes().getNamedItem("href");
                Node revisionStr = ecmfSpec.getAttributes().getNamedItem("revision");
                // A missing or empty revision gets 400. A non-numeric revision throws
                // NumberFormatException inside this try and is reported as the generic parse
                // failure.
                if (revisionStr == null || revisionStr.getTextContent().isEmpty()) {
                    return ResponseUtil.createBadRequestResponse("You need to provide a revision number.");
                }
                else {
                	revision = Integer.parseInt(revisionStr.getTextContent());
                }
                if (href != null) {
                    String hrefStr = href.getTextContent();
                    int start = hrefStr.lastIndexOf("/")+1;
                    if (start > 0 && !titleId.equals(Long.parseLong(hrefStr.substring(start)))) {
                        return ResponseUtil.createBadRequestResponse("TitleId doesn't match xml contents.");
                    }
                    // ignore href, they may have changed host which is fine.
                }
                // The document is re-rooted at the ECMFSpec element so the converter below
                // receives the specification content alone. The old root must be removed first,
                // because a DOM document accepts only one element child.
                document.removeChild(cmsTitle);
                document.appendChild(ecmfSpec);
            } catch (Exception ex) {
                logger.error(ex);
                return ResponseUtil.createBadRequestResponse("Unable to parse request body as xml.");
            }
            Title origTitle = titleManager.get(titleId);
            String etag = request.getHeader("ETag");
            // The client must send back the ETag from its last read. For example, ETag 1000 passes
            // only when the stored last-modified time is exactly 1000 ms; a missing or different
            // value gets 400.
            if (etag == null) {
        	    return ResponseUtil.createBadRequestResponse("please provide ETag.");
            } else {
        	    if (!etag.equals(String.valueOf(origTitle.getLastModifiedTime().getTime()))) {
        		    return ResponseUtil.createBadRequestResponse("Invalid ETag: " + etag);
        	    }
            }
            // The stored asset tree's ids are collected into assetMap for the check below. The
            // client revision must equal the latest stored revision, so revision 4 against stored
            // 5 is rejected, and the message names the current number.
            Integer sysRevisionNumber = origTitle.getAsset().getLatestRevisionNumber();
            Map<String, Long> assetMap = new HashMap<String, Long>();
            TitleUtil.getAllAssetIds(assetMap, origTitle.getAsset());
            if (!PartnerUtils.checkAuthorization(origTitle.getPartnerId())) {
    			return ResponseUtil.createUnauthorizedResponse();
            }
            if (revision != sysRevisionNumber) return ResponseUtil.createBadRequestResponse(
                    "Revision collision detected. The current revision is: "+sysRevisionNumber);
        	Specification spec = specManager.getInternalSpecification();
        	ECMFDocToAssetConverter binder = new ECMFDocToAssetConverter();
            List<Asset> assets = binder.convert(document);
            // Each converted asset must pass isValidateAgainstMap against the stored ids. Only
            // then does the first converted asset become the title's root asset.
            for(Asset asset : assets){
                if(!TitleUtil.isValidateAgainstMap(assetMap, asset)){
                    return ResponseUtil.createBadRequestResponse("Asset Ids don't match up with" +
                            " existing content. ");
                }
            }
            origTitle.setAsset(assets.get(0));
            ISavedTitle savedTitle = null;
            // sendEvent UIUPDATED, in any case, sends the save through the UI service with the
            // request's user name. Null or any other value uses updateTitle.
            String userName = EndpointsAuthorizationUtil.getUserName(request);
            if(sendEvent != null && sendEvent.equalsIgnoreCase("UIUPDATED")){
             	savedTitle = uiUpdateTitle(userName, origTitle);
            } else {
            	savedTitle = updateTitle(origTitle);
            }
            Document result = XmlUtil.convertTitle(spec, request, savedTitle.getTitle(), 
            		savedTitle.getValidationMessages());
            String docContents = XmlUtil.getDocumentContents(result);
            return Response.ok().entity(docContents).header("Last-Modified", 
            		newWebDateFormat().format(savedTitle.getTitle().getLastModifiedTime())).
            		header("Location", HrefHelper.buildGetHref(request, savedTitle.getTitle().getId())).
            		header("ETag", savedTitle.getTitle().getLastModifiedTime().getTime()).
            		build();
    	} 
    	catch (AuthorizationException ex) {
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
    	} catch (Exception ex) {
        	logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
    	}
    }

    /*
     * Runs in a transaction
     */
    @Transactional
    private ISavedTitle updateTitle(Title titleToSave) throws Exception { 
    	// Applies content-class metadata and the nationalize rule for the INGESTED event before
    	// saving. The save runs first with false. On validation failure it runs again with true,
    	// and the failure's messages are kept in the returned SaveResult for the response.
    	ISavedTitle result = null;
    	IRuleExecutionHandler reh = 
        		(IRuleExecutionHandler) new InitialContext().lookup("cms/EventHandler/local");
    	this.contentClassService.applyContentClassMetadataForIngest(titleToSave);
    	titleToSave = reh.runNationalizeRuler(titleToSave, TreEvent.INGESTED).getTitle();
		try {
			result = this.titleManager.update(titleToSave, false, newTitleActionSource());
		} 
		catch (TitleValidationException ex) {
			result = this.titleManager.update(titleToSave, true, newTitleActionSource());
			result = new SaveResult(result.getTitle(), ex.getMessages());
		}
		return result;
    }

    /*
     * Runs in a transaction
     */
    @Transactional
    private ISavedTitle uiUpdateTitle(String userName, Title titleToSave) throws Exception {
    	// Saves through the UI service with the component name and the caller's user name. The
    	// request key, action, asset id list, entity name and metadata request key are passed as
    	// null. When validation fails, the title is saved as a draft instead and the validation
    	// messages are attached to the result.
    	ISavedTitle result = null;
    	Long requestKey = null;
    	String listOfAssetIds = null;
    	String action = null;
    	String COMPONENT_NAME = "Content Management";
    	String ENTITY_NAME = null;
    	String meRequestKey = null;   
		try {
	    	result = this.pmmUIService.updateTitleMetadata(titleToSave, requestKey, action,
	        		listOfAssetIds, COMPONENT_NAME, ENTITY_NAME, userName, meRequestKey);
		} catch (TitleValidationException e) {
		    Title savedTitle = this.pmmUIService.updateTitleMetadataAsDraft(
		    		titleToSave, COMPONENT_NAME, ENTITY_NAME, userName);
		    result = new SaveResult(savedTitle, e.getMessages());
		}
		return result;
    }
    
	/**
	 * Action source recorded for saves made by this service: component, service label, and the
	 * current user from getCurrentUser.
	 */
	private ITitleActionSource newTitleActionSource() {
	    return new TitleActionSource("Content Management", 
        		"Metadata Title Service", getCurrentUser());
	}

    /**
     * Creates a new title from a cmsTitle XML body. The license checks and the permission check
     * share one try, so any exception there, including a failed license check, becomes 403 with
     * its message. The body is re-rooted at ECMFSpec and passed through stripOutEcmfIdentifiers
     * before conversion. The partner comes from providerId, and the content class from
     * contentClassName or the default. Creation runs with false, then again with true on
     * validation failure.
     */
    @Override
    public Response create(HttpServletRequest request, 
            String authorizationHeader,
            String providerId,
            String contentClassName) {
		try {
		    LicenseManager.getInstance().canCreateMasterTitles();
	    	LicenseManager.getInstance().canIngestMasterTitle();
	    	Response.ResponseBuilder builder = null;
            builder = EndpointsAuthorizationUtil.authorizePermissions(request, 
            		builder, TITLE_CREATE);
            if (builder != null) {
                return builder.build();
            }
		} catch (Exception ex) {
             return Response.status(Response.Status.FORBIDDEN).type(MediaType.TEXT_PLAIN).
            		 entity(ex.getMessage()).build();
		}
    	try {
            Document document;
            try {
                document = newSecureDocumentBuilderFactory().newDocumentBuilder().parse(
                    request.getInputStream());
                Node cmsTitle = XmlUtil.findFirstChildNode("cmsTitle", document); 
                Node ecmfSpec = XmlUtil.findFirstChildNode("metadata/ECMFSpec", cmsTitle);
                document.removeChild(cmsTitle);
                document.appendChild(ecmfSpec);
                XmlUtil.stripOutEcmfIdentifiers(document);
            } catch (Exception ex) {
                logger.error(ex);
                return ResponseUtil.createBadRequestResponse("Unable to parse request body as xml.");
            }
        	Specification spec = specManager.getInternalSpecification();
        	Title title = new Title();
            Partner partnerId = partnerManagement.getSourceOrSelfPartner(providerId);
            if (partnerId == null){
                return ResponseUtil.createBadRequestResponse("Invalid Provider Id: "+providerId);
            }
            title.setPartnerId(partnerId.getId());
    		if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
    			return ResponseUtil.createUnauthorizedResponse();
    		}
    		try{
                // getContentClassId throws IllegalArgumentException for an unknown name and
                // RuntimeException for a lookup failure. Both are answered here with 400 naming
                // the class.
                title.setContentClassId(getContentClassId(contentClassName));
    		} catch (Exception ex) {
            	logger.warn(ex);
                return ResponseUtil.createBadRequestResponse(
                		"Invalid Content Class: "+contentClassName);
			}
            ECMFDocToAssetConverter binder = new ECMFDocToAssetConverter();
            List<Asset> assets = binder.convert(document);
            title.setAsset(assets.get(0));
            ContentClass contentClass = null;
            try{
                contentClass = this.contentClassService.getContentClassById(title.getContentClassId());
                // For an offer content class, the root asset is cast to Group and given an empty
                // referenced-title list when it has none. If the root is not a Group, the
                // ClassCastException is logged and rethrown, ending as a 500.
                if(contentClass.getType() == ContentClass.Type.Offer){
                	// Set up the referencedTitleIds element on the asset when a new offer is created.
                	Group rootAsset = (Group) (Object) title.getAsset();
                	if(rootAsset.getReferencedTitleIds() == null){
                		rootAsset.setReferencedTitleIds(new ArrayList<Long>());
                	}
                }
            }catch(Exception e){
                logger.error("Exception while trying to add referencetitle element to the title" 
                        + e.getMessage());
                throw e;
            }
            // A ContentClassPersistenceException carried as the cause becomes 400. Any other
            // exception propagates to the 500 handler.
            try {
                this.contentClassService.applyContentClassMetadataForIngest(title);
            } catch (Exception ex) {
                if (ex.getCause() instanceof ContentClassPersistenceException) {
                    logger.warn(ex);
                    return ResponseUtil.createBadRequestResponse(ex.getMessage());
                }
                else {
                	throw ex;
                }
            }
            IRuleExecutionHandler reh = (IRuleExecutionHandler) new InitialContext().lookup("cms/EventHandler/local");
        	title = reh.runNationalizeRuler(title, TreEvent.INGESTED).getTitle();
            ISavedTitle savedTitle = null;
            List messages;
            // A TitlePersistenceException wrapped in an EJBException is reported as 400. Any other
            // EJBException is rethrown.
            try {
            	savedTitle = this.titleManager.create(title, false, newTitleActionSource());
                messages = savedTitle.getValidationMessages();
            } catch (TitleValidationException ex) {
                messages = ex.getMessages();
                savedTitle = this.titleManager.create(title, true, newTitleActionSource());
            } catch (EJBException ex) {
                if (ex.getCause() instanceof TitlePersistenceException) {
                    logger.warn(ex);
                    return ResponseUtil.createBadRequestResponse(ex.getMessage());
                }
            	else throw ex;
            }
    		Document result = XmlUtil.convertTitle(spec, request, 
    				savedTitle.getTitle(), messages);
    		String docContents = XmlUtil.getDocumentContents(result);
            return Response.ok().entity(docContents).header("Last-Modified", 
            	newWebDateFormat().format(savedTitle.getTitle().getLastModifiedTime())).
            	header("Location", HrefHelper.buildGetHref(request, savedTitle.getTitle().getId())).
            	header("ETag", savedTitle.getTitle().getLastModifiedTime().getTime()).
            	build();
    	} catch (AuthorizationException ex) {
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
    	} catch (Exception ex) {
        	logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
    	}
	}
    
	/*
	 * Default the id to the default content class and throw an exception if the name was specified
	 * and  a class for it cannot be found.
	 */
	private Long getContentClassId(String contentClassName) {
		try {
			if (contentClassName == null || contentClassName.isEmpty()) {
				return contentClassService.getDefaultContentClassId();
			}
			// A name that resolves to no id raises IllegalArgumentException. Lookup failures are
			// wrapped in RuntimeException with the original as cause.
			Long id = contentClassService.getContentClassIdByName(contentClassName);
			if (id == null) {
				String msg = "The content class[" + contentClassName + "] was not found.";
				throw new IllegalArgumentException(msg);
			}
			return id;
		}
		catch (ContentClassPersistenceException e) {
        	String msg = "Failed to get content class[" + contentClassName + 
        			"], error: " + e.getLocalizedMessage();
        	throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Serves a resized image for an asset of an active title. size defaults to large and accepts
	 * large or medium in any case. ServiceThumbnailHandler supplies the file, and null means 404.
	 * thumbnailModifiedChecker may answer 304 or 400. Otherwise the file is returned with its
	 * modification time as Last-Modified and as an ETag in milliseconds.
	 */
	@Override
	public Response getThumbnail(HttpServletRequest request, long titleId, 
    	String assetId, String size) {
    	try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, 
					TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}        
		    if (!titleManager.isActive(titleId)) {
		    	return Response
		                .status(Response.Status.NOT_FOUND)
		                .header("Cache-Control", NO_CACHE)
		                .type(MediaType.TEXT_PLAIN)
		                .build();
		    }
		    if (StringUtils.isEmpty(size)) {
		    	size = "large"; //set default thumbnail size
		    }
		    if (!size.equalsIgnoreCase("large") && !size.equalsIgnoreCase("medium")) {
		    	return ResponseUtil.createBadRequestResponse("Invalid size : " + size + 
		    			". The valid size param shall be \"large\" or \"medium\". ");    
	    	}
            ServiceThumbnailHandler sth = new ServiceThumbnailHandler(titleId, assetId, size);
            File resizedImageFile = sth.getResizeImageFile();
            if (resizedImageFile == null) {
    	    	return Response
    	                .status(Response.Status.NOT_FOUND)
    	                .header("Cache-Control", NO_CACHE)
    	                .type(MediaType.TEXT_PLAIN)
    	                .build();            	
            }
            Response response = thumbnailModifiedChecker(request, resizedImageFile);
            if (response != null) return response;
            webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return Response.ok(resizedImageFile)
            		.header("Last-Modified",
            		newWebDateFormat().format(resizedImageFile.lastModified()))
            		.header("Cache-Control", NO_CACHE)
            		.header("ETag", resizedImageFile.lastModified())
            		.build();
		} catch (AuthorizationException ex) {
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
        	logger.error("Failed to get a thumbnail.", ex);
    		return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
    	}

	}
	
	/**
	 * Uploads a multipart file for an asset and registers it on the title. The response is chosen
	 * in one chain of branches rather than early returns: 401 with a message when TITLE_MODIFY is
	 * missing, 404 JSON when the title is missing or inactive or the asset is not on it, and 500
	 * JSON when storing returns null or registration throws. Only registration failures are caught
	 * here.
	 */
	@Override
	public Response uploadFile(HttpServletRequest request,
            long titleId, long assetId,  
            MultipartFormDataInput input) throws JSONException {
    			Response response = null;
                Response.ResponseBuilder builder = null;
                builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, 
            		TITLE_MODIFY);
                if (builder != null) {
                    response = ResponseUtil.createUnauthorizedResponse("User must have permission" +
                    		" to modify a title in order to upload a file for an asset.");
                }
                else {
                	if (!titleManager.isExisting(titleId) || !titleManager.isActive(titleId)) {
                        response = ResponseUtil.createNotFountErrorWithJsonResponse("Title not found.");
                	}
                	else {
                		Title title = titleManager.get(titleId);
                		Asset asset = title.getAsset(assetId);
                		if (asset == null) {
                            response = ResponseUtil.createNotFountErrorWithJsonResponse("Asset not found.");
                		}
                		else {
            				// The file is stored using the provider id of the title's partner.
            				// Registration uses login info parsed from the raw Authorization
            				// header.
            				String providerId = getProviderId(title);
            				FileUploadUtil fileUploadUtil = new FileUploadUtil();
            				File uploadedFile = fileUploadUtil.uploadFile(providerId, titleId, assetId, input);
            				if (uploadedFile != null) {
                        		try {
									RESTAuthentication.LoginInfo loginInfo = RESTAuthentication.getLoginInfoForAuthorizationHeader(
											request.getHeader("Authorization"));
									titleHandler.registerFile(assetId, titleId, uploadedFile, loginInfo);
	                        		response = ResponseUtil.createJsonOkResponse(
	                    				"File uploaded and registered to titleId: " + titleId +
	                    					" on the asset + " + assetId);
								}
                        		catch (Exception e) {
                        			response = ResponseUtil.createInternalServerErrorWithJsonResponse(
                        				"Something went wrong trying to register the file");
                        			logger.error(e);
								}
            				}
            				else response = ResponseUtil.createInternalServerErrorWithJsonResponse(
            						"Something went wrong trying to upload the file");
                		}
                	}
                }
        		return response;
	}
	
	/**
	 * Maps the title's partner id to that partner's provider id, which uploadFile passes to
	 * FileUploadUtil.
	 */
	private String getProviderId(Title title) {
		Long partnerId = title.getPartnerId();
		Partner partner = partnerManagement.getPartner(partnerId);
		return partner.getProviderId();
			
	} 
	
	/**
	 * Returns null when the image should be sent, and a 304 response when it has not changed.
	 * Milliseconds are dropped from the file time because the header holds whole seconds. For
	 * example, a file time of 5,000,750 ms compares as 5,000,000, so a header holding that same
	 * second gives 304. A missing header means send; an unparseable one gives 400.
	 */
	private Response thumbnailModifiedChecker(HttpServletRequest request, File resizedImageFile){
		try {
			String ifModifiedSince = request.getHeader("If-Modified-Since");
			if (StringUtils.isEmpty(ifModifiedSince)) return null;
			Date ifModifiedSinceDate = newWebDateFormat().parse(ifModifiedSince);
			if ((new Date(resizedImageFile.lastModified() / 1000 * 1000)).compareTo(ifModifiedSinceDate) > 0) {
				return null;
			}
		    return Response
		            .status(Response.Status.NOT_MODIFIED)
		            .header("Cache-Control", NO_CACHE)
		            .type(MediaType.TEXT_PLAIN)
		            .build();	
		} catch (ParseException ex) {
	        return ResponseUtil.createBadRequestResponse("Format of \"If-Modified-Since\"" +
	" parameter in http request head is incorrect.");
		}
		
	}

    /**
     * Reports three master-title counts for a due date given as yyyy-MM-dd. The first counts
     * titles whose license window contains the date and that are completed and distributed. The
     * second counts titles in that window that are committed with neither processing nor
     * distribution failed. The third counts titles in the window whose processing or distribution
     * failed. All three are limited to the partners the caller may see and passed to the
     * marshaller in that order.
     */
    @Override
    public Response getDueStatusSummary(HttpServletRequest servletRequest, Request request,
       String dueDate,
       List<Long> partners) {
    	try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, 
					builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}
			List<Long> partnerIds;
			try {
				partnerIds = PartnerUtils.getAuthorizedPartnerIds(partners);
			} 
			catch (UnauthorizedUserException ex) {
				return ResponseUtil.createUnauthorizedResponse(ex.getMessage());
			}
            if (dueDate == null || dueDate.isEmpty()) {
                return ResponseUtil.createBadRequestResponse("Please enter the dueDate parameter.");
            } else {
        	    try {
        	       // Only parseability is checked. The original string, not the parsed date, goes
        	       // into the filter strings.
        	       SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        	       dateFormat.parse(dueDate);
        	    } catch (ParseException ex) {
        		    return ResponseUtil.createBadRequestResponse("The dueDate format should be yyyy-MM-dd.");
        	    }
            }
            // One TitleFilter serves all three searches: its sort and MASTER mode stay fixed while
            // its root node is replaced each time. The two date conditions bound the window, so
            // for due date D a title counts only when licenseStart <= D and licenseEnd >= D.
            long[] results = new long[3];
            SortingInfo sortInfo = new SortingInfo(LIC_WINDOW_START, SortOrder.ASCENDING, PACKAGE_TITLE,
        		       FieldType.ASSET);
            List<String> dueDateFilters = new ArrayList<String>();
            dueDateFilters.add("licenseStart:lessthanequal:" + dueDate);
            dueDateFilters.add("licenseEnd:greaterthanequal:" + dueDate);
            TitleFilter titleFilter = new TitleFilter();
            titleFilter.setSortInfo(sortInfo);
            titleFilter.setCriteriaMode(CriteriaMode.MASTER);
            List<String> filters = new ArrayList<String>();
            filters.addAll(dueDateFilters);
            filters.add("processingStatus:equal:" + TitleProcessingStatus.COMPLETED.toString());
            filters.add("distributionStatus:equal:" + TitleDistributionStatus.DISTRIBUTED.toString());
            titleFilter.setRootNode(SearchHelper.filterItems(filters, ""));
            results[0] = searchService.getTitleCount(titleFilter, partnerIds);
    
            filters.clear();
            filters.addAll(dueDateFilters);
            filters.add("status:equal:" + TitleStatus.COMMITTED.toString());
            filters.add("processingStatus:notequal:" + TitleProcessingStatus.FAILED.toString());
            filters.add("distributionStatus:notequal:" + TitleDistributionStatus.FAILED.toString());
            titleFilter.setRootNode(SearchHelper.filterItems(filters, ""));
            results[1] = searchService.getTitleCount(titleFilter, partnerIds);
            
            filters.clear();
            filters.add("processingStatus:equal:" + TitleProcessingStatus.FAILED.toString());
            filters.add("distributionStatus:equal:" + TitleDistributionStatus.FAILED.toString());
            // The third query nests an OR of the two failure conditions inside an AND with the
            // window conditions. A title with either failure, or both, inside the window is
            // counted once.
            ExpNode failedStatusNode = SearchHelper.filterItems(filters, "", "OR");
            
            ExpNode dateExpNode = SearchHelper.filterItems(dueDateFilters, "");
            ExpList rootNode = new ExpList("AND");
            rootNode.addItem(dateExpNode);
            rootNode.addItem(failedStatusNode);
            titleFilter.setRootNode(rootNode);
            results[2] = searchService.getTitleCount(titleFilter, partnerIds);           
            
            MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
            String output = mediaType == MediaType.APPLICATION_JSON_TYPE ?
    	       JsonMarshaller.buildDueJson(results) : 
        	   XmlMarshaller.buildDueXml(results);
            return Response.status(Response.Status.OK).header("Cache-Control", NO_CACHE)
                .type(mediaType).entity(output).build();
    	} catch (IllegalArgumentException ex) {
            return ResponseUtil.createBadRequestResponse(ex.getMessage());
    	} catch (AuthorizationException ex) {	
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
    	} catch (Exception ex) {
    		if (ex.getCause() instanceof IllegalArgumentException) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
    		}
    		else {
    			logger.error(ex);
    			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
    		}
    	}
    }
    
    
    
    
    /**
     * Purges the site copies of a title. A null or empty result map gives a bare 200. Otherwise
     * the map of site to message is returned in the negotiated format with status 500.
     */
    @Override
    public Response purgeSiteTitle(HttpServletRequest servletRequest, Request request,
        Long titleId) {
        try {
            Response.ResponseBuilder builder = null;
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }
            if (titleId == null) {
                return ResponseUtil.createBadRequestResponse("Title ID is null.");
            }
            
            Map<Site, String> result = siteManager.purgeSiteTitles(titleId);
            if (result == null || result.isEmpty()) {
                return Response.ok().header("Cache-Control", NO_CACHE).build();
            }
            
            MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
            String output = mediaType == MediaType.APPLICATION_JSON_TYPE ?
                jsonMarshaller.createPurgeErrorJson(result) :
                ConversionUtil.serialize(XmlUtil.createPurgeErrorDoc(result));
                
            return Response.serverError().entity(output).type(mediaType)
                .header("Cache-Control", NO_CACHE).build();
        } catch (AuthorizationException ex) {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            if (ex.getCause() instanceof IllegalArgumentException) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            else {
                logger.error("error", ex);
                return Response.serverError().entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build();
            }
        }
    }

    /**
     * Endpoint to get qc report for an asset of a title. the report is stored as the title's property. 
     * The report url is retrieved by property name. Please note that we will only return the latest qc report.
     */
	@Override
	public Response getQcReport(HttpServletRequest request, String authorizationHeader, long titleId, long assetId){
		// Any failure to load the title is swallowed, so an unknown id, a load error and an
		// inactive title all end as 404. The report is found in two steps: getAssetName maps the
		// asset id to its name, then getQcReportUri picks a property naming that asset and a
		// report. The URL's content is fetched, parsed as XML and returned as text, with the
		// title's timestamps as caching headers.
		try{
	        Response.ResponseBuilder responseBuilder = null;
	        responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(request, responseBuilder, TITLE_VIEW);
	        if(responseBuilder != null){
                return responseBuilder.build();
	        }
	        Title title = null;
            try{
            	title = titleManager.get(titleId);
    		} catch (Exception e) {
				// do nothing
			}
            
	        if(title == null || !title.getIsActive()){
                return Response.status(Response.Status.NOT_FOUND).header("Cache-Control", NO_CACHE).
                		type(MediaType.TEXT_PLAIN).build();
	        }
            
    		if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
    			return ResponseUtil.createUnauthorizedResponse();
    		}
    		
    		String assetName = getAssetName(titleId, assetId);
    		
    		if(assetName == null){
    			return Response.status(Response.Status.NOT_FOUND).entity("Invalid assetId: "+assetId).
    				type(MediaType.TEXT_PLAIN).build();
    		}
    		
	        URL reportUrl = getQcReportUri(titleId, assetName);
	        if(reportUrl == null){
                return Response.status(Response.Status.NOT_FOUND).header("Cache-Control", NO_CACHE).
                		type(MediaType.TEXT_PLAIN).build();
	        }
	        DocumentBuilderFactory factory = newSecureDocumentBuilderFactory();
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        URLConnection conn = reportUrl.openConnection();
	        Document doc = builder.parse(conn.getInputStream());
            
            String docContents = XmlUtil.getDocumentContents(doc);
            
            webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return Response.status(Response.Status.OK).header("Last-Modified",
                    newWebDateFormat().format(title.getLastModifiedTime())).
                    header("Cache-Control", NO_CACHE).
                    entity(docContents).
                    header("ETag", title.getLastModifiedTime().getTime()).
                    build();
		} catch (AuthorizationException ex) {
	        
            return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
	        
            return ResponseUtil.createUnauthorizedResponse();
		} 
		catch (Exception ex){
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

    /**
     * Splits the property into semicolon-separated name:id pairs and returns the name whose id
     * equals assetId as text. For example, "clipA:12;clipB:34" with assetId 34 gives clipB. Pairs
     * without exactly one colon are logged and skipped. A missing property or no match gives null.
     */
    private String getAssetName(Long titleId, long assetId){
    	String assetIdStr = String.valueOf(assetId);
    	String property = this.titleManager.getProperty(titleId, LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY);
    	if (property == null) {
    		return null;
    	}

		String[] nameAndIdPairs = property.split(";"); 

		for(String pair : nameAndIdPairs ){
			String[] items = pair.split(":");
			if(items.length != 2) {
				logger.error("invalid name and asset id pair :" + pair );
				continue;
			}
			if(items[1].equals(assetIdStr))
				return items[0];
		}
		
    	return null;
    }
    
	/**
	 * Returns the URL held by the first property whose name contains the asset name and also
	 * contains "report" in any case. Which match comes first depends on the map's iteration order.
	 * Malformed URLs are logged and the scan continues; no usable match gives null.
	 */
	private URL getQcReportUri(Long titleId, String assetName){
    	Map<String, String> properties = this.titleManager.getProperties(titleId);
    	for(String propertyName : properties.keySet()){
    		if(propertyName.contains(assetName) && propertyName.toLowerCase().contains("report")){
    			try{
        			return new URL(properties.get(propertyName));
    			}catch(MalformedURLException e){
    				logger.error(String.format("malformaed url, error:"+e.getMessage()));
    			}    			
    		}
    	}
    	
    	return null;
    }
	/**
	 * Lists work-order processes for an existing title through the workflow API, one page at a
	 * time. start must be 0 or more, and count must be from 0 to 100 inclusive. The query asks for
	 * summaries of the title's processes. The total and items are converted to JSON or XML, and
	 * the paging info uses the number of items actually returned as its count.
	 */
	@Override
	public Response getWorkorders(HttpServletRequest servletRequest, Request request,
			UriInfo uriInfo, long titleId, 
			int start, int count) {
		try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, WORKORDER_VIEW);
			if (builder != null) {
				return builder.build();
			}		
			if (start < 0) return ResponseUtil.createBadRequestResponse("The start can't be less than 0.");
			if (count < 0 || count > 100) return ResponseUtil.createBadRequestResponse(
					"The count must be postive and less than 100.");
			if(!this.titleManager.isExisting(titleId)) {
				return Response.status(Response.Status.NOT_FOUND)
				.header("Cache-Control", NO_CACHE).
				build();
			}
			Processes processes = createRequest();
			processes.query().titleId(String.valueOf(titleId)).detail("summary").start(start).count(count);
			ProcessListResponse response = processes.execute();
			int total = response.getTotal();
			List list = response.getItems();
            MediaType meidaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
            if (MediaType.APPLICATION_JSON_TYPE.equals(meidaType)) {
            	JSONObject obj = ConversionUtil.getJSONforWorkorders(list, uriInfo.getBaseUriBuilder().clone());
    			obj = addPageInfo(obj, uriInfo, total, start, list.size());
            	return Response.ok(obj.toString(), MediaType.APPLICATION_JSON)
            			.header("Cache-Control", NO_CACHE).build();
            }
            else {
				Document doc = ConversionUtil.getWorkorderListDoc(list, uriInfo.getBaseUriBuilder().clone());
    			doc = addPageInfo(doc, uriInfo, total, start, list.size());
                return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML)
            			.header("Cache-Control", NO_CACHE).build();
            }
		} catch (AuthorizationException ex) {
        	logger.error("error", ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBAccessException ex) {
        	logger.error("error", ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
        	logger.error("error", ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
    }

	/**
	 * Returns the current user's master-mode saved searches with a synthetic "Show all" entry of
	 * id 0 placed first. executeSavedSearch treats id 0 as a search over all titles.
	 */
	@Override
	public Response getSavedSearches(HttpServletRequest httpRequest, Request rsRequest,
			String authorizationHeader) {
		List<TitleSearch> searches = this.titleSearchService.getTitleSearchByUserName(
				this.getCurrentUser(), true, CriteriaMode.MASTER, 0, 0);
		searches.add(0, new TitleSearch(0, "Show all", "", true, null));
		MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(rsRequest);
		try {
			if (MediaType.APPLICATION_JSON_TYPE.equals(mediaType)) {
		    	JSONObject obj = ConversionUtil.getJSONforTitleSearchList(searches, httpRequest);
		    	return Response.ok(obj.toString(), MediaType.APPLICATION_JSON).header("Cache-Control", NO_CACHE).build();
		    }
		    else {
				Document doc = ConversionUtil.getXMLforTitleSearchList(searches, httpRequest);
		        return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML)
		    			.header("Cache-Control", NO_CACHE).build();
		    }
		} catch (Exception ex) {
        	logger.error("error", ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}

	}


	/**
	 * Runs a stored search, or the built-in all-titles search for id 0, with the request's paging,
	 * sort and fields, over the partners the caller may access. A search owned by someone else
	 * runs only when shared; otherwise an AuthorizationException gives 401. The stored filter
	 * keeps its criteria and mode, but its page and sort are replaced. An unknown search id gives
	 * 404 through TitleSearchNotFoundException.
	 */
	@Override
    @Transactional
	public Response executeSavedSearch(HttpServletRequest httpRequest, Request rsRequest,
			String authorizationHeader,
			Integer searchId, Integer start, Integer count, String detail, String fields, 
            String sortColumnName, String sortOrder) {
		Response.ResponseBuilder builder = null;
		builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
		if (builder != null) {
			return builder.build();
		}			
		TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
		try {
            if (!paramBld.setDetailAndPageInfo(detail, start, count)) {
                return paramBld.getErrorResponse();
            }
            paramBld.setMediaType(rsRequest);
            
            TitleFilter titleFilter = null;
            
            // Any sort order other than ASC, including none, is treated as DESC. Without a sort
            // column, results default to lastModified descending.
            if (sortColumnName != null && sortColumnName.trim().length() > 0) {
                if("ASC".equalsIgnoreCase(sortOrder)){
                    sortOrder = "ASC";
                }else{
                    sortOrder = "DESC";
                }
                paramBld.setSortInfo(sortColumnName, sortOrder);
            } else {
            	paramBld.setSortInfo("lastModified", "DESC");
            }
            
            if (searchId.equals(0)) { //built-in query searching all 
            	// With no setters called, ExpListBuilder adds no predicates, so the root is
            	// whatever SearchHelper.joinFilters returns for two null lists.
            	ExpNode rootNode = new ExpListBuilder().build();
            	titleFilter = new TitleFilter(rootNode, paramBld.getSortInfo(), paramBld.getPagingInfo());
            }
            else {
            	TitleSearch search = this.titleSearchService.getTitleSearch(searchId);
            	if (!search.getShared() && !this.getCurrentUser().equals(search.getUserName())) {
            		throw new AuthorizationException("You have no permission to execute this search");
            	}
            	titleFilter = search.getFilter();
            	titleFilter.setPageInfo(paramBld.getPagingInfo());
            	titleFilter.setSortInfo(paramBld.getSortInfo());
            }
            
            List searchColumns = paramBld.buildSearchColumns(fields);
            if (searchColumns == null) {
                return paramBld.getErrorResponse();
            }
            
            TitleSearchResult searchResults = searchService.getSearchResults(titleFilter,
            			PartnerUtils.getAuthorizedPartnerIds(), searchColumns);
            
            String hrefStub = HrefHelper.buildHrefToPageStub(httpRequest,
            			count, detail, fields);
            String output = null;
            if (paramBld.getMediaType().equals(MediaType.APPLICATION_JSON_TYPE)) {
                output = jsonMarshaller.getResultsAsJson(searchResults, 
                		httpRequest, searchColumns, start, count,
                        hrefStub, paramBld.getListDetail());
            } else {
                output = xmlMarshaller.getResultsAsXml(searchResults, 
                		httpRequest, searchColumns, start, count,
                        hrefStub, paramBld.getListDetail());
            }
            return Response.status(Response.Status.OK).header("Cache-Control", NO_CACHE)
                    .type(paramBld.getMediaType()).entity(output).build();
        }catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse(e.getMessage());
        } catch (IllegalArgumentException e) {
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        }catch (AuthorizationException e1) {
            return ResponseUtil.createUnauthorizedResponse();
        }catch (UnauthorizedUserException e) {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
        } catch(Exception ex) {
            if(ex.getCause() instanceof IllegalArgumentException) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            logger.error("error happened", ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
	}

	/**
	 * Adds start, count and total to the resourceList object, plus navigation links from
	 * PaginableUrlBuilder on the request's absolute path. first and prev are added only when not
	 * on the first page, and next and last only when not on the last.
	 */
	private JSONObject addPageInfo(JSONObject obj, UriInfo uriInfo, 
			int total, int start, int count) throws Exception {
		JSONObject list = (JSONObject) obj.get("resourceList");
		list.put("start", start);
		list.put("count", count);
		list.put("total", total);
		PaginableUrlBuilder urlBuilder = new PaginableUrlBuilder(
			uriInfo.getAbsolutePathBuilder()).
			total(total).
			start(start).
			count(count).
			build();
		if (!urlBuilder.isFirst()) {
			list.put("first", urlBuilder.first());
			list.put("prev", urlBuilder.prev());
		}
		if (!urlBuilder.isLast()) {
			list.put("next", urlBuilder.next());
			list.put("last", urlBuilder.last());
		}
		return obj;
	}

	/**
	 * XML form of the JSON variant: the same values and links are written as attributes of the
	 * document element.
	 */
	private Document addPageInfo(Document doc, UriInfo uriInfo, 
			int total, int start, int count) {
		doc.getDocumentElement().setAttribute("start", String.valueOf(start));
		doc.getDocumentElement().setAttribute("count", String.valueOf(count));
		doc.getDocumentElement().setAttribute("total", String.valueOf(total));
		PaginableUrlBuilder urlBuilder = new PaginableUrlBuilder(
			uriInfo.getAbsolutePathBuilder()).
			total(total).
			start(start).
			count(count).
			build();
		if (!urlBuilder.isFirst()) {
			doc.getDocumentElement().setAttribute("first", urlBuilder.first());
			doc.getDocumentElement().setAttribute("prev", urlBuilder.prev());
		}
		if (!urlBuilder.isLast()) {
			doc.getDocumentElement().setAttribute("next", urlBuilder.next());
			doc.getDocumentElement().setAttribute("last", urlBuilder.last());
		}
		return doc;
	}
	
    /**
     * Adds a non-offer title to an offer. Both ids must be active, or the request gets 404. The
     * first id must be an offer and the second must not be, or it gets 400.
     * TitleValidationException, TitlePersistenceException and other EJBExceptions become 400; for
     * an EJBException, its cause's message is used. Success answers 200.
     */
    @Override
    public Response addTitleToOffer(HttpServletRequest httpRequest, Request rsRequest,
            String authorizationHeader, Long offerId, 
            Long titleId) {
        try {
        	Response.ResponseBuilder builder = null;
        	builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_MODIFY);
        	if (builder != null) {
        		return builder.build();
        	}
            PartnerUtils.getAuthorizedPartnerIds();
            if (!this.titleManager.isActive(offerId)) {
                throw new NotFoundException("The given offer title Id is not active  [" + offerId + "]");
            }
            if (!this.titleManager.isActive(titleId)) {
                throw new NotFoundException("The given reference title Id is not active  [" + titleId + "]");
            }
            if (!this.titleManager.isOffer(offerId)) {
                return ResponseUtil.createBadRequestResponse("The given title Id is not an offer  [" + offerId + "]");   
            }
            if (this.titleManager.isOffer(titleId)) {
                return ResponseUtil.createBadRequestResponse("The given reference title Id is an offer  [" + titleId + "]");
            }
            this.titleManager.addTitleToOffer(titleId, offerId, this.newTitleActionSource());
            return ResponseUtil.createOKResponse();
        } catch (AuthorizationException ex) {
        	return ResponseUtil.createUnauthorizedResponse();
        }
        catch (TitleValidationException tex){
        	logger.error(tex);
        	return ResponseUtil.createBadRequestResponse(tex.getMessage());
        }
        catch (TitlePersistenceException tvex){
        	logger.error(tvex);
        	return ResponseUtil.createBadRequestResponse(tvex.getMessage());
        }
        catch (EJBAccessException ex) {
        	return ResponseUtil.createUnauthorizedResponse();
        }
        catch (EJBException e){
        	logger.error(e);
        	return ResponseUtil.createBadRequestResponse(e.getCause().getLocalizedMessage());
        }
        catch (NotFoundException ex){
            return ResponseUtil.createNotFoundResponse(ex.getMessage());
        }
        catch (Exception ex) {
        	logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
     }	
 
    /**
     * Returns the titles an active offer references, as JSON unless XML is negotiated. An id that
     * is not an offer gives 400, and an inactive one 404.
     */
    @Override
    public Response getOfferReferencedTitles(HttpServletRequest httpRequest, Request request,
            String authorizationHeader, Long offerId) {
        try {
            Response.ResponseBuilder builder = null;
            builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
            if (builder != null) {
                return builder.build();
            }
            PartnerUtils.getAuthorizedPartnerIds();
            if (!this.titleManager.isActive(offerId)) {
                throw new NotFoundException("The given offer Id is not active  [" + offerId + "]");
            }
            if (!this.titleManager.isOffer(offerId)) {
                return ResponseUtil.createBadRequestResponse("The given title Id is not an offer  [" + offerId + "]");   
            }
            Title offer = titleManager.get(offerId);
            MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequestJSONDefault(httpRequest);
            if (MediaType.APPLICATION_XML_TYPE.equals(mediaType)){
                String xmlResponse = ConversionUtil.getOfferReferencesXML(httpRequest, offer);
                return Response.ok(xmlResponse, MediaType.APPLICATION_XML)
                       .header("Cache-Control", NO_CACHE).build();                
            }
            else{
                String jsonResponse = ConversionUtil.getOfferReferencesJSON(httpRequest, offer);
                return Response.ok(jsonResponse, MediaType.APPLICATION_JSON)
                       .header("Cache-Control", NO_CACHE).build();                
            }
        } catch (AuthorizationException ex) {
            return ResponseUtil.createUnauthorizedResponse();
        }
        catch (TitleValidationException tex){
            logger.error(tex);
            return ResponseUtil.createBadRequestResponse(tex.getMessage());
        }
        catch (TitlePersistenceException tvex){
            logger.error(tvex);
            return ResponseUtil.createBadRequestResponse(tvex.getMessage());
        }
        catch (EJBAccessException ex) {
            return ResponseUtil.createUnauthorizedResponse();
        }
        catch (EJBException e){
            logger.error(e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        }
        catch (NotFoundException ex){
            return ResponseUtil.createNotFoundResponse(ex.getMessage());
        }
        catch (Exception ex) {
            logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    } 
    
    /**
     * Removes a title from an offer, with the same checks and error mapping as addTitleToOffer
     * except that an EJBException uses its own message. On success, control leaves the try, logs
     * at debug and answers 204.
     */
    @Override
    public Response removeTitleFromOffer(HttpServletRequest httpRequest, Request rsRequest,
            String authorizationHeader, Long offerId, 
            Long titleId) {
    	try {
        	Response.ResponseBuilder builder = null;
        	builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_MODIFY);
        	if (builder != null) {
        		return builder.build();
        	}
            PartnerUtils.getAuthorizedPartnerIds();
    		if (!this.titleManager.isActive(offerId)) {
    			throw new NotFoundException("The given offer title Id is not active  [" + offerId + "]");
    		}
    		if (!this.titleManager.isActive(titleId)) {
    			throw new NotFoundException("The given reference title Id is not active  [" + titleId + "]");
    		}
            if (!this.titleManager.isOffer(offerId)){
                return ResponseUtil.createBadRequestResponse(
                	        "The given title Id is not an offer  [" + offerId + "]");   
            }
            if (this.titleManager.isOffer(titleId)) {
                return ResponseUtil.createBadRequestResponse(
                        "The given reference title Id is an offer  [" + titleId + "]");
            }
    		this.titleManager.removeTitleFromOffer(titleId, offerId, newTitleActionSource());
    	} catch (AuthorizationException ex) {
    		return ResponseUtil.createUnauthorizedResponse();
    	}
    	catch (TitleValidationException tex){
    		logger.error(tex);
    		return ResponseUtil.createBadRequestResponse(tex.getMessage());
    	}
    	catch (TitlePersistenceException tvex){
    		logger.error(tvex);
    		return ResponseUtil.createBadRequestResponse(tvex.getMessage());
    	}
    	catch (EJBAccessException ex) {
    		return ResponseUtil.createUnauthorizedResponse();
    	}
    	catch (EJBException e){
    		logger.error(e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
    	}
    	catch (NotFoundException ex){
            return ResponseUtil.createNotFoundResponse(ex.getMessage());
    	}
    	catch (Exception ex) {
    		logger.error(ex);
    		return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
    	}
        logger.debug("Remove title "+titleId +" from offer "+offerId+" successful.");
		return ResponseUtil.createNoContentOKResponse();
    } 
    
    
	/**
	 * Builds a new workflow API client on each call and returns its processes endpoint, on which
	 * getWorkorders sets up the query.
	 */
	private Processes createRequest() {
	        return new API.Builder().build().processes();
	 }

    /**
     * Records a workflow outcome as the title's processing status. Ids must be non-null and
     * positive, or the request gets 400 JSON. A title that is not original is acknowledged with
     * 200 and left unchanged; an inactive original gets 400. The action source records the
     * work-order id in the user position.
     */
    @Override
    public Response updateProcessingStatus(@Context HttpServletRequest httpRequest, 
			@Context Request rsRequest, @HeaderParam("Authorization") String authorizationHeader,
        	@PathParam("titleId") Long titleId, @PathParam("workOrderId") Long workOrderId,
        	@PathParam("eventType") String eventType, String processingRequest) {

        try {
            if (titleId == null) {
                return ResponseUtil.createBadRequestJsonResponse(
                    ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, 
                                                               "Title ID can't be null."));    
            }

            if (workOrderId == null) {
                return ResponseUtil.createBadRequestJsonResponse(
                    ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, 
                                                               "Workorder Id can't be null."));   
            }
            
            if (titleId <= 0) {
                return ResponseUtil.createBadRequestJsonResponse(
                    ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, 
                                                               "Title ID can't be 0 or negative."));
            }

            if (workOrderId <= 0) {
                return ResponseUtil.createBadRequestJsonResponse(
                    ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, 
                                                               "Workorder ID can't be 0 or negative."));
            }
            if (!this.titleManager.isOriginalTitle(titleId)) {
                return ResponseUtil.createJsonOkResponse(
                        ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, null));
            }
            if (!this.titleManager.isActive(titleId)) {
                return ResponseUtil.createBadRequestJsonResponse(
                        ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, 
                                                                   "Title Id [" + titleId + "] is not active."));
            }
            
            // The body is optional, and its details member is only logged. Malformed JSON raises
            // JSONException, answered with 500.
            if (processingRequest != null && !processingRequest.isEmpty()) {
                JSONObject request = new JSONObject(processingRequest);
                if (!request.isNull("details")) {
                    String details = request.getString("details").toString();
                    logger.debug("Request Body:" + details);
                }
            }
            
            TitleProcessingStatus titleProcessingStatus = getProcessStatus(eventType);
            if (titleProcessingStatus == null) {
                return ResponseUtil.createJsonOkResponse(
                    ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, null));
            }
           
            TitleActionSource titleActionSource = new TitleActionSource("Workflow Service", 
                    "Title Processing Service", String.valueOf(workOrderId));
            logger.debug("Updating processing status of title " + titleId + 
                    " for workorder id " + workOrderId + " with status " + eventType);
            
            titleManager.saveProcessingStatus(titleId, titleProcessingStatus, titleActionSource);
            return ResponseUtil.createJsonOkResponse(
                    ConversionUtil.getJSONResponseForProcessingStatus(titleId, workOrderId, null));
       
        } catch(JSONException e){
            logger.error("JSon Exception.", e);
            return ResponseUtil.createInternalServerErrorResponse(e.getMessage());    
        } catch (Exception e) {
            logger.error("An error occurred during saving the title.", e);
            return ResponseUtil.createInternalServerErrorResponse(e.getMessage());    
        }
    }

    /**
     * Maps the event type to a status in any case: CANCELLED stores COMPLETED, FAILED stores
     * FAILED, and anything else gives null, which the caller answers with 200 and no update. A
     * null eventType throws and ends as a 500.
     */
    private TitleProcessingStatus getProcessStatus(String eventType) {
        TitleProcessingStatus titleProcessingStatus;
        if ( eventType.equalsIgnoreCase("CANCELLED") ) {
            titleProcessingStatus = TitleProcessingStatus.COMPLETED;
        }
        else if (eventType.equalsIgnoreCase("FAILED") ) {
            titleProcessingStatus = TitleProcessingStatus.FAILED;
        }
        else {
            titleProcessingStatus = null;
        }
        return titleProcessingStatus;
    }
    
    /**
     * Lists the users of a title, optionally with the self partner's users, sorted and paged. The
     * title must match exactly one master title in search (404 otherwise) and belong to a partner
     * the caller may access. A TreeSet ordered by lower-cased user name both sorts the users and
     * drops duplicates, so "Ann" and "ann" yield one entry, the one added first. total is counted
     * before paging.
     */
    @Override
    public Response listUsers(HttpServletRequest httpRequest, Request rsRequest,
          String authorizationHeader,
          Integer start, 
          Integer count,
          Boolean includeSelfPartnerUsers,
          Long titleId) {
        
        TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
        Set<PartnerUser> sortedUsersSet = new TreeSet<PartnerUser>(defaultUsersComparator());                
        try {
            Response.ResponseBuilder builder = null;
            builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
            if (builder != null) {
                return builder.build();
            }
            if (!paramBld.setDetailAndPageInfo("list", start, count)) { //always use list. no other values.
                return paramBld.getErrorResponse();
            }
            if (!isTitleExist(titleId)) {
				return ResponseUtil.createNotFoundResponse("Title Id: " + titleId + " is not found");
			}
            if (!PartnerUtils.checkAuthorization(titleManager.get(titleId).getPartnerId())) {
                return ResponseUtil.createUnauthorizedResponse();
            }
            
            sortedUsersSet.addAll(parnterService.getUsersByTitleId(titleId));
            if (includeSelfPartnerUsers) {
                sortedUsersSet.addAll(parnterService.getSelfPartnerUsers());
            }
            
            List<PartnerUser> users = new ArrayList<PartnerUser>(sortedUsersSet);
            int total = users.size();
            users = ConversionUtil.getCurrentPage(users, start, count);
                        
            MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequestJSONDefault(httpRequest);
            if (MediaType.APPLICATION_XML_TYPE.equals(mediaType)) {
                Document doc = ConversionUtil.getXMLforUsers(users, httpRequest, start, count, total, uri);
                return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML)
                		.header("Cache-Control", NO_CACHE).build();
            } else {
            	JSONObject obj = ConversionUtil.getJSONForUsers(users, httpRequest, start, count, total, uri);
                return Response.ok(obj.toString(), MediaType.APPLICATION_JSON)
                		.header("Cache-Control", NO_CACHE).build();
            } 
        } catch (Exception ex) {
            logger.error("Error occured while getting users for the titleId: " + titleId, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }
    
    /**
     * Compares user names case-insensitively by lower-casing both. A null user name throws
     * NullPointerException while the set is filled.
     */
    private Comparator<PartnerUser> defaultUsersComparator() {
    	return new Comparator<PartnerUser>() {
			@Override
			public int compare(PartnerUser o1, PartnerUser o2) {
				return o1.getUserName().toLowerCase().
					compareTo(o2.getUserName().toLowerCase());
			}
        };
    }

    /**
     * Builds a one-predicate filter from getTitleIdCriteria and searches in MASTER mode with empty
     * partner and column lists.
     */
    private boolean isTitleExist(Long titleId){
    	TitleFilter filter = new TitleFilter();
		filter.setRootNode(getTitleIdCriteria(titleId));
		filter.setCriteriaMode(CriteriaMode.MASTER);
		// The title exists when exactly one master title matches its id
		TitleSearchResult results = searchService.getSearchResults(filter,
				new ArrayList<Long>(0), new ArrayList());
		return results.getRows().size() == 1;
    }
    
	/**
	 * Predicate on the PMM_TITLE id field: EQUAL to the id given as a single-element string list,
	 * typed integer, with an empty section type and no negation. It uses the same constructor
	 * ExpListBuilder uses for non-negated conditions.
	 */
	private ExpValue getTitleIdCriteria(Long titleId) {
		List<String> titleIdsStr = Arrays.asList(String.valueOf(titleId));
        PredicateRightValue condition = new PredicateRightValue("id", "", 
        		FieldType.PMM_TITLE, titleIdsStr, 
        		LogicalOperator.EQUAL, "integer", false);
        return new ExpValue(condition);
	}
	
}
