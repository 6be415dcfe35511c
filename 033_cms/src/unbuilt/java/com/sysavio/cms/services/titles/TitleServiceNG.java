/*
 * Exposes titles over REST: reading, listing, counting, creating, ingesting, updating, deleting,
 * retiring and targeting titles, plus thumbnails, QC reports, work orders, saved searches, offer
 * references, partner users and two status callbacks. Most endpoints first ask
 * EndpointsAuthorizationUtil for the required permission and return its builder if it is non-null,
 * then check partner authorization on the loaded title before calling the injected title, site,
 * search and content-class services. Exceptions are mapped to HTTP results: authorization failures
 * to unauthorized, argument and parse problems to bad request, the rest to server error. The
 * static web date format is shared by all requests and is used only inside blocks synchronized on
 * it. Responses carry a no-cache header, and single-title responses add Last-Modified and an ETag
 * equal to the title's last modified time in epoch milliseconds.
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
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.services.AuthorizationException;
import com.sysavio.cms.services.NotFoundException;
import com.sysavio.cms.services.RESTAuthentication;
import com.sysavio.cms.services.data.CMSTitle;
import com.sysavio.cms.services.data.TrackingSite;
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
import com.sysavio.watchpoint.pmm.core.PMMException;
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
import com.sysavio.watchpoint.pmm.title.ITitleFileManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleFileRequest;
import com.sysavio.watchpoint.pmm.title.TitleOperationTypeEnum;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.ProcessingStatusUpdater;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Processes;
import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements ITitleServiceNG; each instance holds its own collaborators, resolved in the
 * constructor, while the logger, date format and partner user manager are static and shared by all
 * instances.
 */
public class TitleServiceNG implements ITitleServiceNG
{
	@Context
	private UriInfo uri;
	
	private static final Logger logger = Logger.getLogger(TitleServiceNG.class);
	/**
	 * SimpleDateFormat keeps mutable state, so every format, parse and time zone change on this
	 * shared instance runs inside a block synchronized on it. The pattern gives a short day name,
	 * day, short month, four-digit year, 24-hour time and zone name, the layout of HTTP date
	 * headers once the zone is GMT.
	 */
	private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");

	/**
	 * Sort column and asset path used only by getDueStatusSummary, which orders its counts by
	 * licensing window start on the PACKAGE/TITLE asset.
	 */
	private static final String LIC_WINDOW_START = "/Fields/Rights/LicensingWindowStart";
	private static final String PACKAGE_TITLE = "PACKAGE/TITLE";
	
	/**
	 * Permission names passed to authorizePermissions; a caller lacking the named permission gets
	 * the rejection response built by that utility.
	 */
	public static final String TITLE_VIEW = "AssetManagement_View";
	public static final String TITLE_CREATE = "AssetManagement_Create";
	public static final String TITLE_MODIFY = "AssetManagement_Modify";
	private static final String TITLE_DELETE = "AssetManagement_Delete";
	
	/**
	 * Site permissions: countBySite needs SITES_VIEW together with TITLE_VIEW, and targetTitle
	 * needs SITE_TARGET alone.
	 */
	private static final String SITES_VIEW = "Sites_View";
	private static final String SITE_TARGET = "Sites_Target";
	
	public static final String WORKORDER_VIEW = "WorkOrderManagement_View";
	
	private static final String NO_CACHE = "NO-CACHE";
	/**
	 * Title property whose value getAssetName reads as semicolon-separated name:assetId pairs.
	 */
	private static final String LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY = "LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY";

	private static final String LAST_MODIFIED = "Last-Modified";
	private static final String CACHE_CONTROL = "Cache-Control";
	
	private static final String MISSING_CONTENT = "missingContent";
	private static final String ERROR_HAPPENED = "error happened";
	private static final String CONTENT_MANAGEMENT = "Content Management";
	private static final String LOCATION = "Location";
	private static final String UNABLE_TO_PARSE_REQUEST_BODY = "Unable to parse request body as xml.";
	private static final String ERROR = "Error";
	
	/**
	 * Messages shared by the two status callbacks, which report them in a JSON body rather than as
	 * an error status.
	 */
	private static final String TITLE_ID_IS_NULL = "Title id is null.";
	private static final String TITLE_ID_IS_ZERO_OR_NEGATIVE = "Title id is 0 or negative.";
	
	private JsonMarshaller jsonMarshaller;
	private XmlMarshaller xmlMarshaller;
    
    private ISiteManager siteManager;
    private ITitleSearchService searchService;
    private ITitleManager titleManager;
    private ITitleFileManager titleFileManager;
    private ITitleIngestService titleIngestServiceInstance;
	private ISpecificationManager specManager;
	private IPartnerManagement partnerManagement;
	private IContentClassService contentClassService;
	private IElasticSearchService elasticSearchService;
	private ITitleSearchPersistenceService titleSearchService;
	private IPMMUIService pmmUIService;
	
	/**
	 * Looked up once when the class loads and shared by every instance; listUsers uses it to fetch
	 * partner users for a title and self-partner users.
	 */
	private static final IPartnerUserManager parnterService = 
			(IPartnerUserManager)InjectionUtil.injectInstance("PartnerServices/PartnerUserManager",IPartnerUserManager.class);
	
	/**
	 * Resolves every collaborator once, through two lookup styles: named instances through
	 * InjectionUtil and type lookups through the ServiceRegistry. Endpoint methods use these
	 * fields directly, so they depend on all lookups having succeeded here.
	 */
	public TitleServiceNG() {
		jsonMarshaller = new JsonMarshaller();
		xmlMarshaller = new XmlMarshaller();
		siteManager = (ISiteManager)InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		searchService = (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
		titleManager = (ITitleManager)InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		titleFileManager = (ITitleFileManager)InjectionUtil.injectInstance("cms/TitleFileManagerProxy/local", ITitleFileManager.class);
		titleIngestServiceInstance = (ITitleIngestService)ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
		specManager = (ISpecificationManager)ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
		partnerManagement = (IPartnerManagement)ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		contentClassService = (IContentClassService)ServiceRegistry.getDefault().lookup(IContentClassService.class);
		elasticSearchService = (IElasticSearchService)ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
		titleSearchService = (ITitleSearchPersistenceService)ServiceRegistry.getDefault().lookup(ITitleSearchPersistenceService.class);
		pmmUIService = (IPMMUIService)ServiceRegistry.getDefault().lookup(IPMMUIService.class);
	}

	/**
	 * Returns one title as XML in the requested specification. Order of steps: permission check,
	 * ECMF renamed to TTV, 404 for an inactive title, spec lookup (unknown gives 400), conversion,
	 * TTV-only extra elements, partner check, conditional-request check, then 200 with
	 * Last-Modified and ETag. For a TTV site copy the inserted siblings end up before metadata in
	 * this order: missingContent items, masterTitleHref, siteHref, siteName, distributionStatus.
	 */
	@Override
	public Response getTitle(String authorizationHeader, Request request,
			HttpServletRequest servletReq, Long titleId, String specification)
	{
		try
		{
			Response.ResponseBuilder builder = null;
			
			// authorizePermissions returns null when the caller holds the permission; a non-null
			// builder already holds the rejection and is returned as is.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletReq, builder, TITLE_VIEW);
			if (builder != null)
			{
				return builder.build();
			}
			
			// ECMF requests are served with the TTV specification, and because the variable itself
			// is reassigned they also get the TTV-only additions below.
			if ("ECMF".equalsIgnoreCase(specification))
				specification = "TTV";
			
			// Activity is checked before the spec lookup, so an inactive title answers 404 even
			// when the spec is also unknown.
			if (titleManager.isActive(titleId) == false)
			{
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE)
						.type(MediaType.TEXT_PLAIN).build();
			}
			
			Specification spec;
			// The internal specification is matched by its alias first; every other alias goes to
			// getSpecificationByAlias, whose null result is answered below as an unsupported spec.
			if (specManager.getInternalSpecification().getAlias().equals(specification))
				spec = specManager.getInternalSpecification();
			else				
				spec = specManager.getSpecificationByAlias(specification);
			
			if (spec == null)
			{
				return ResponseUtil.createBadRequestResponse("Unsupported spec: " + specification);
			}
			
			Title title = titleManager.get(titleId);
			// No validation messages are attached when reading; update and create pass theirs to
			// the same converter.
			Document document = XmlUtil.convertTitle(spec, servletReq, title, null);
			
			//add missingContent element when specification is TTV.
			if ( "TTV".equals(specification) )
			{
				// Takes the first metadata element of the converted document; every added element
				// is inserted in front of it as a sibling, so they share its parent.
				Node metadataNode = document.getElementsByTagName("metadata").item(0);
				addMissingContent(title, document, metadataNode);
				
				// A non-null original id marks a site copy; master href, site info and
				// distribution status are only added for copies, while missing content is added
				// for masters too.
				if(title.getOriginalId() != null)
				{
					addMasterTitleHref(servletReq, title, document, metadataNode);
					addSiteInfo(servletReq, title, document, metadataNode);
					addDistributionStatus(title, document, metadataNode);
				}
			}
			
			// Partner authorization runs after the document has been built, but an unauthorized
			// caller still receives only the unauthorized response.
			if(!PartnerUtils.checkAuthorization(title.getPartnerId()))
				return ResponseUtil.createUnauthorizedResponse();
			
            // evaluatePreconditions compares the request's conditional date headers with the last
            // modified time; any non-null builder it returns is answered here with 304 and no
            // body.
            builder = request.evaluatePreconditions(title.getLastModifiedTime());
            if (builder != null)
            {
            	return Response.status(Response.Status.NOT_MODIFIED)
            			.header(CACHE_CONTROL, NO_CACHE)
                        .build();
            }

			String docContents = XmlUtil.getDocumentContents(document);
			// Sets GMT on the shared formatter under its lock, before formatWebDate takes the same
			// lock to write Last-Modified.
			synchronized (webDateFormat) { webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); }
			// The ETag is the last modified time in epoch milliseconds, the same string update
			// compares against the ETag request header.
			return Response.status(Response.Status.OK)
					.header(LAST_MODIFIED, formatWebDate(title.getLastModifiedTime()))
					.header(CACHE_CONTROL, NO_CACHE)
					.entity(docContents)
					.header(HttpHeaders.ETAG, title.getLastModifiedTime().getTime())
					.build();
		} 
		catch(com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch(EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (TranslationException ex)
		{
			// A TranslationException becomes 400 with its message; any other exception is logged
			// and becomes 500.
			return ResponseUtil.createBadRequestResponse(ex.getMessage());
		}
		catch (Exception ex)
		{
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Reads the missingContent column for this one title from the search index and inserts one
	 * missingContent element per value before metadata. The indexed value may be a list (one
	 * element per entry), a string (one element unless blank) or anything else (no elements). For
	 * example, a list of two strings yields two elements, the string "  " yields none, and zero
	 * hits also yield none.
	 */
	private void addMissingContent(Title title, Document document, Node metadataNode) throws Exception
	{
		// Search on title id
		ExpListBuilder expListBuilder = new ExpListBuilder();
		// Filters use the field:OPERATOR:value form read by ExpListBuilder, so title 42 becomes
		// "id:EQUAL:42".
		expListBuilder.setAndFilters(Arrays.asList("id:EQUAL:" + title.getId()));
		ExpList rootNode = expListBuilder.build();

		// Specify returned column
		List<SearchColumnExt> searchcols = new ArrayList<SearchColumnExt>();
		// The single requested column; its position makes it getValue(0) in the result row.
		searchcols.add(new SearchColumnExt(null, MISSING_CONTENT, FieldType.PMM_TITLE, "string", true, "missingContent"));

	    //Parameterize search
		SearchParametersBuilder bld = new SearchParametersBuilder();
		// Site copies are searched in SITE mode and masters in MASTER mode, matching how getTitle
		// tells them apart by original id.
		if ( title.getOriginalId() != null )
			bld.setCriteriaMode(CriteriaMode.SITE);
		else
			bld.setCriteriaMode(CriteriaMode.MASTER);
		bld.setSearchColumns(searchcols);
		SearchParameters params = bld.build();

		//Search
		TitleSearchResult result = elasticSearchService.advancedSearch(rootNode, params);

		@SuppressWarnings("rawtypes")
		List missingContent;
		if ( result.getCount() > 0 )
		{
		    // The row is fetched by title id; with one requested column, index 0 is the
		    // missingContent value.
		    Object value = result.getRow(title.getId()).getValue(0);
		    if ( value instanceof List )
			{
			    missingContent = (List)value;
			}
			else if( value instanceof String )
			{
				missingContent = new ArrayList<String>();
				// A blank string means nothing is missing; a non-blank one is kept untrimmed as a
				// single entry.
				if ( ! "".equals(((String) value).trim()))
					missingContent.add((String)value);
			}
		    else
		    {
				missingContent = new ArrayList<String>();
		    }
		}
		else
		{
			missingContent = new ArrayList<String>();
		}
		
		// Each element is treated as a String; the raw list comes straight from the index when the
		// value was already a List.
		for (String item : (List<String>)missingContent ) 
		{
			Element missingContentNode = document.createElement(MISSING_CONTENT);
			missingContentNode.setTextContent(item);
			metadataNode.getParentNode().insertBefore(missingContentNode, metadataNode);
		}
	}
	
	/**
	 * Writes the enum name of the copy's distribution site title status, for example FAILED or
	 * IN_PROGRESS, into a distributionStatus element before metadata.
	 */
	private void addDistributionStatus(Title title, Document document, Node metadataNode)
	{
		DistributionSiteTitle distSiteTitle = siteManager.getDistributionSiteTitle(title.getId());
		Element distributionStatus = document.createElement("distributionStatus");
		distributionStatus.setTextContent(distSiteTitle.getStatus().name());
		metadataNode.getParentNode().insertBefore(distributionStatus, metadataNode);
	}
	
	/**
	 * Finds the copy's distribution site title, then the distribution site associated with that
	 * site title's own title id, and inserts siteHref followed by siteName before metadata, which
	 * keeps siteHref first in document order.
	 */
	private void addSiteInfo(HttpServletRequest servletReq, Title title, Document document, Node metadataNode)
	{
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
	 * The href points at the title whose id is this copy's original id; it is inserted before
	 * metadata like the other additions.
	 */
	private static void addMasterTitleHref(HttpServletRequest servletReq, Title title, Document document, Node metadataNode)
	{
		Element masterTitleHref = document.createElement("masterTitleHref");
		masterTitleHref.setTextContent(HrefHelper.buildGetHref(servletReq, title.getOriginalId()));
		metadataNode.getParentNode().insertBefore(masterTitleHref, metadataNode);
	}
	
	/**
	 * Looks up the authorization service on every call and returns the current caller's user name;
	 * it feeds action sources, retire and the saved search owner check.
	 */
	private String getCurrentUser(){
		IAuthorizationService service = (IAuthorizationService)InjectionUtil.injectInstance("cms/AuthorizationService/local",IAuthorizationService.class);
		return service.getUserName();
	}

	/**
	 * Lists titles matching filters, sites, partners and a modified-after date, as JSON or XML.
	 * TitleListParameterBuilder validates in a fixed order (partners, detail and paging, sites,
	 * modifiedAfter, sort) and the first failure returns its stored error response. The filter
	 * expression is then built, site ids are split into distribution and tracking ids, and the
	 * search runs in MASTER mode unless sites were given, in which case SITE mode is used.
	 */
	@Override
	public Response list(HttpServletRequest httpRequest, Request rsRequest, String authorizationHeader, Integer start,
			Integer count, String modifiedAfter, String detail, String sort, String order, List<Integer> siteIds, List<String> siteHrefs,
			List<String> filters, List<Long> partners, String fields, List<String> orFilters)
	{
        ResponseBuilder builder = null;

		builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
		if (builder != null)
		{
			return builder.build();
		}

		TitleListParameterBuilder paramBld = new TitleListParameterBuilder();

		// Runs before the try, so an exception thrown while checking partners is not turned into a
		// response by the handlers below.
		if (paramBld.setPartnerIds(partners) == false)
			return paramBld.getErrorResponse();
		
		try
        {
			if (paramBld.setDetailAndPageInfo(detail, start, count) == false)
				return paramBld.getErrorResponse();

			if (paramBld.setSiteIds(siteIds, siteHrefs) == false)
				return paramBld.getErrorResponse();
			
            if (paramBld.setModifiedAfter(modifiedAfter) == false)
				return paramBld.getErrorResponse();

			if (paramBld.setSortInfo(sort, order) == false)
				return paramBld.getErrorResponse();

			// The media type is taken from the request here and later decides between the JSON and
			// XML marshaller and the response type.
			paramBld.setMediaType(rsRequest);

			ExpList rootNode;

			try
			{
            	ExpListBuilder expListBuilder = new ExpListBuilder();
            	expListBuilder.setAndFilters(filters);
            	expListBuilder.setOrFilters(orFilters);
            	expListBuilder.setModifiedAfter(modifiedAfter);
				// differentiateSites always returns two lists, distribution ids at index 0 and
				// tracking ids at index 1, built from the ids paramBld accepted from siteIds and
				// siteHrefs.
				List<List<java.lang.Integer>> siteList = differentiateSites(paramBld.getSiteIds());				
				expListBuilder.setSiteIds(siteList.get(0));
				expListBuilder.setTrackingSiteIds(siteList.get(1));
				rootNode = expListBuilder.build();
			}
			catch (ParseException ex)
			{
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			catch (RuntimeException ex)
            {
            	return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }

            TitleFilter titleFilter = new TitleFilter(rootNode, paramBld.getSortInfo(), paramBld.getPagingInfo());
            
            // A null list means the fields parameter was rejected; the matching error response is
            // kept in paramBld.
            List<SearchColumnExt> searchColumns = paramBld.buildSearchColumns(fields);
        	if (searchColumns == null)
        	{
        		return paramBld.getErrorResponse();
        	}
        	
			// With no site ids the search covers master titles; any site id switches it to site
			// copies.
			if (paramBld.getSiteIds() == null || paramBld.getSiteIds().isEmpty())
			{
				titleFilter.setCriteriaMode(CriteriaMode.MASTER);
			}
			else
			{
				titleFilter.setCriteriaMode(CriteriaMode.SITE);
			}

            TitleSearchResult searchResults = searchService.getSearchResults(titleFilter, paramBld.getPartnerIds(), searchColumns);

        	// The href stub rebuilds the request's own parameters so the marshallers can add page
        	// links around the current start.
        	String hrefStub = HrefHelper.buildHrefToPageStub(httpRequest, count, detail, sort, order, modifiedAfter, siteIds, filters, fields);

        	String output;

    		if (paramBld.getMediaType().equals(MediaType.APPLICATION_JSON_TYPE))
    			output = jsonMarshaller.getResultsAsJson(searchResults, httpRequest, searchColumns, start, count, hrefStub, paramBld.getListDetail());
    		else
    			output = xmlMarshaller.getResultsAsXml(searchResults, httpRequest, searchColumns, start, count, hrefStub, paramBld.getListDetail());

    		return Response.status(Response.Status.OK).header(CACHE_CONTROL, NO_CACHE).type(paramBld.getMediaType()).entity(output)
        			.build();
        }
		catch (IllegalArgumentException e)
		{
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		}
		catch (com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			// An exception wrapping an IllegalArgumentException is still treated as a bad request,
			// like a direct one.
			if (ex.getCause() instanceof IllegalArgumentException)
			{
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			else
			{
				logger.error(ERROR_HAPPENED, ex);
				return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
			}
		}
	}
	
	
	/**
	 * Splits site ids by site type, dropping ids of other types and ids the site manager does not
	 * return. For input [3, 7, 9] where 3 is a distribution site, 7 a tracking site and 9 unknown,
	 * the result is [[3], [7]]. Null, empty or unmatched input gives two empty lists, so callers
	 * can always index 0 and 1.
	 */
	private List<List<Integer>> differentiateSites(List<Integer> filterSiteIds)
	{
		List<Integer> dSites = new ArrayList<Integer>(50);
		List<Integer> tSites = new ArrayList<Integer>(50);
		
		if( filterSiteIds != null && !filterSiteIds.isEmpty())
		{
			List<Site> sites = siteManager.getSitesByIds(filterSiteIds);
			if( sites != null && !sites.isEmpty())
			{
				for(Site s : sites)
				{
					if(s.getType() == SiteType.DISTRIBUTION)
						dSites.add(s.getId());
					else if(s.getType() == SiteType.TRACKING)
						tSites.add(s.getId());
				}
				return Arrays.asList(dSites, tSites);
			}
			else
				return Arrays.asList(dSites, tSites);
		}
		else
			return Arrays.asList(dSites, tSites);		
	}
	

	/**
	 * Counts matching titles per site. Requires both TITLE_VIEW and SITES_VIEW, builds the filter
	 * expression, searches in SITE mode and turns each site id to count entry into a
	 * SiteTitleCount with type, name, count and two hrefs. The body is always produced by the JSON
	 * marshaller.
	 */
	@Override
	public Response countBySite(HttpServletRequest httpRequest, Request rsRequest, String authorizationHeader, List<Long> partners,
			List<String> filters, List<String> orFilters)
	{
        ResponseBuilder builder = null;

		builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW, SITES_VIEW);
		if (builder != null)
		{
			return builder.build();
		}

		TitleListParameterBuilder paramBld = new TitleListParameterBuilder();

		if (paramBld.setPartnerIds(partners) == false)
			return paramBld.getErrorResponse();

		try
        {
			ExpList rootNode;

			try
			{
            	ExpListBuilder expListBuilder = new ExpListBuilder();
            	expListBuilder.setAndFilters(filters);
            	expListBuilder.setOrFilters(orFilters);
				rootNode = expListBuilder.build();
			}
			catch (RuntimeException ex)
            {
            	return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }

            TitleFilter titleFilter = new TitleFilter(rootNode);
            titleFilter.setCriteriaMode(CriteriaMode.SITE);
            
            Map<Long, Long> searchResults = searchService.getCountBySite(titleFilter, paramBld.getPartnerIds()); 
            logger.debug("SearchResults: " + searchResults);
            List<SiteTitleCount> siteCountSummary = new ArrayList<SiteTitleCount>();
            for(Map.Entry<Long, Long> entry : searchResults.entrySet()) 
            {
            	// Site ids and counts arrive as Long and are narrowed with intValue for the site
            	// lookup and the output field.
            	int siteId = entry.getKey().intValue();
            	int titleCount = entry.getValue().intValue();
            	logger.debug(siteId+"/"+titleCount);
            	
            	SiteTitleCount siteTitleCount = new SiteTitleCount();
            	// One site lookup per map entry; the type label comes from the site object's class
            	// name.
            	Site site = siteManager.getSite(siteId);
            	String siteType = site.getClass().getSimpleName();
            	// One site class name is reported as cmsSenderSite; any other simple class name
            	// gets its first letter lowercased, so a class named DistributionSite would give
            	// distributionSite.
            	if ("MediapathDistributionSite".equals(siteType))
                    siteType = "cmsSenderSite";
                else
                    siteType = Character.toLowerCase(siteType.charAt(0)) + siteType.substring(1);
            	
            	siteTitleCount.type = siteType;
            	siteTitleCount.name = site.getName();
            	siteTitleCount.titleCount = titleCount;
            	// Both links are relative to the service root, so site 5 gives "sites/5" and
            	// "titles/?siteId=5".
            	siteTitleCount.siteHref = HrefHelper.buildServiceHref(httpRequest, "sites/" + siteId);
        		siteTitleCount.titleHref = HrefHelper.buildServiceHref(httpRequest, "titles/?siteId=" + siteId);
            	
            	siteCountSummary.add(siteTitleCount);
            }
        	String output = jsonMarshaller.getResultsAsJson(siteCountSummary);

    		return Response.status(Response.Status.OK).header(CACHE_CONTROL, NO_CACHE).type(paramBld.getMediaType()).entity(output)
        			.build();
        }
		catch (IllegalArgumentException e)
		{
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		}
		catch (com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			if (ex.getCause() instanceof IllegalArgumentException)
			{
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			else
			{
				logger.error(ERROR_HAPPENED, ex);
				return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
			}
		}
	}

	/**
	 * Retires or deletes a title. After the permission check, an inactive title gives 404, a
	 * caller without rights to the title's partner gets unauthorized, and failed preconditions
	 * give 412. Retire records an action source with the current user; otherwise a site copy is
	 * removed through the site manager and a master through the title manager. Success answers
	 * 204.
	 */
	@Override
	public Response delete(HttpServletRequest servletRequest, String authorizationHeader, Request request, Long titleId, Boolean retire)
	{
		try
		{
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_DELETE);
			if (builder != null)
			{
				return builder.build();
			}

			if (titleManager.isActive(titleId) == false)
			{
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE)
						.type(MediaType.TEXT_PLAIN).build();
			}
			
			Title title = titleManager.get(titleId);
			
			if(!PartnerUtils.checkAuthorization(title.getPartnerId()))
				return ResponseUtil.createUnauthorizedResponse();

            // Here a non-null builder from evaluatePreconditions, for example because the title
            // changed after the client's If-Unmodified-Since date, is answered as 412 instead of
            // 304.
            builder = request.evaluatePreconditions(title.getLastModifiedTime());
			if (builder != null)
			{
				return Response.status(Response.Status.PRECONDITION_FAILED).header(CACHE_CONTROL, NO_CACHE).build();
			}

			if (retire)
			{
				titleManager.retire(titleId, new TitleActionSource(CONTENT_MANAGEMENT, "Title Web Service", getCurrentUser()));
			}
			else if(title.isCopy())//delete site content
			{
			    siteManager.deleteTitle(titleId);
			}
			else //delete master content
			{
				titleManager.delete(titleId);
			}

			return Response.status(Response.Status.NO_CONTENT).build();
		}
		catch (com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Targets a title to sites and returns the targeted sites with 202. Site ids come from the
	 * query and may be extended from an XML or JSON body; each href contributes the number after
	 * its last slash, so ".../sites/12" adds 12. With no ids at all the site manager's rules
	 * choose the sites and only active ones are returned; otherwise the given ids are targeted.
	 */
	@Override
	public Response targetTitle(String authorizationHeader, HttpServletRequest request, Long titleId, List<Integer> siteIds)
	{
		try
		{
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, SITE_TARGET);
			if (builder != null)
			{
				return builder.build();
			}
			
			String contentType = request.getContentType();
			int length = request.getContentLength();
			// A body is read only when its length is positive; contains() also accepts content
			// types with parameters such as a charset.
			if(length > 0 && contentType != null && contentType.contains(MediaType.APPLICATION_XML)) {	
			    // siteIds is null when the query had none, so a list is created before body ids
			    // are appended.
			    if(siteIds == null) {
			        siteIds = new ArrayList<>();
			    }
			    DocumentBuilder db = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder();
		        Document doc = db.parse(request.getInputStream());
		        XPathFactory factory = XPathFactory.newInstance();
		        XPath xpath = factory.newXPath();
		        // Reads every href attribute of site elements directly under a resourceList root.
		        NodeList nodes = (NodeList)xpath.evaluate("/resourceList/site/@href", doc, XPathConstants.NODESET);
		        for(int i = 0; i < nodes.getLength(); i++) {
		            String href = nodes.item(i).getTextContent();
		            // A non-numeric tail throws NumberFormatException, which reaches the general
		            // handler below and becomes 500.
		            siteIds.add(Integer.parseInt(href.substring(href.lastIndexOf('/') + 1)));
		        }
		    }
			else if(length > 0 && contentType != null && contentType.contains(MediaType.APPLICATION_JSON)) {	
			    if(siteIds == null) {
                    siteIds = new ArrayList<>();
                }
			    JsonFactory factory = new JsonFactory(); 
			    ObjectMapper mapper = new ObjectMapper(factory);
			    TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {};
			    Map<String, Object> o = mapper.readValue(request.getInputStream(), typeRef);
			    // Expected shape: an object whose resourceList holds site either as one object
			    // with an @href member or as an array of such objects.
			    Map<String, Object> resourceList = (Map<String, Object>)o.get("resourceList");			    
			    if(resourceList.containsKey("site") && resourceList.get("site") instanceof Map)
			    {
			        Map<String, Object> siteEntry = (Map<String, Object>)resourceList.get("site");
			        String href = siteEntry.get("@href").toString();
			        siteIds.add(Integer.parseInt(href.substring(href.lastIndexOf('/') + 1)));
			    }
			    else if(resourceList.containsKey("site") && resourceList.get("site") instanceof List) {
			        List<Map<String, Object>> sites = (List<Map<String, Object>>)resourceList.get("site");
			        for(Map<String, Object> site : sites) {
			            String href = site.get("@href").toString();
			            siteIds.add(Integer.parseInt(href.substring(href.lastIndexOf('/') + 1)));
			        }
			    }
			}
			else if(length > 0)
			    return ResponseUtil.createBadRequestResponse("Oh snap, you appear to have a body but didn't declare the content type as either xml or json.");
			
			String acceptHeader = request.getHeader("Accept");
			MediaType mediaType;
			// The reply is XML only when Accept mentions application/xml; otherwise JSON,
			// including when Accept is absent.
			if(acceptHeader != null && acceptHeader.contains(MediaType.APPLICATION_XML)) {	
			    mediaType = MediaType.APPLICATION_XML_TYPE;
			}
			else {
			    mediaType = MediaType.APPLICATION_JSON_TYPE;
			}
		    Set<com.ericsson.cms.sites.core.entities.Site> sitesTargeted;
			if(siteIds == null || siteIds.isEmpty()) {
			    sitesTargeted = siteManager.targetWithRules(titleId).getActiveSites();
			}
			else {
			    sitesTargeted = siteManager.target(titleId, siteIds);
			}
			
    		String output;
    		if (mediaType.equals(MediaType.APPLICATION_XML_TYPE))
    			output = XmlMarshaller.buildSiteXml(sitesTargeted, request);
    		else
    			output = JsonMarshaller.buildSiteJson(sitesTargeted, request);

        	return Response.status(Response.Status.ACCEPTED).type(mediaType).entity(output).build();
		}
		catch (com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			logger.error(ex);
			// Failures whose message contains "No site found" are reported as 400; every other
			// failure is 500.
			if(ex.getMessage() != null && ex.getMessage().contains("No site found"))
			    return ResponseUtil.createBadRequestResponse(ex.getMessage());
			else
			    return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Returns the site copies of a title with their distribution status and, when type is "all",
	 * their tracking sites. A missing or DELETED title gives 404; the output format follows the
	 * request's media type.
	 */
	@Override
	public Response getChildTitles(Request rsRequest, HttpServletRequest request, String authorizationHeader, Long titleId, String type)
	{
		try
		{
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_VIEW);
			if (builder != null)
			{
				return builder.build();
			}

			Title masterTitle = titleManager.get(titleId);
			
			if (masterTitle == null || masterTitle.getStatus() == TitleStatus.DELETED)
			{
				return Response.status(Response.Status.NOT_FOUND).type(MediaType.TEXT_PLAIN).build();
			}
			
			List<CMSTitle> cmsTitles = getCMSTitleList(titleId, type);
			
			MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(rsRequest);

			String result;
			if (mediaType.equals(MediaType.APPLICATION_JSON_TYPE))
				result = JsonMarshaller.getSiteTitlesResultAsJson(cmsTitles, request, type); 
			else 
				result = XmlMarshaller.getSiteTitlesResultAsXML(cmsTitles, request, type); 

			return Response.ok().entity(result).type(mediaType).build();
		}
		catch (com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}
	
	/**
	 * Treats titleId first as a master and collects its distribution site titles; when none come
	 * back, falls back to the single distribution site title registered for titleId, if there is
	 * one, and converts whatever was found.
	 */
	@Transactional
	private List<CMSTitle> getCMSTitleList(Long titleId, String type)
	{
		List<DistributionSiteTitle> distributeTitles = siteManager.getDistributionSiteTitles(titleId);
		if (distributeTitles == null || distributeTitles.isEmpty())
		{
		    distributeTitles = new ArrayList<>();
			DistributionSiteTitle siteTitle = siteManager.getDistributionSiteTitle(titleId);
    		if (siteTitle != null)
    		{
    			distributeTitles.add(siteTitle);
    		}  
		}

		return getCMSTitles(distributeTitles, type);
	}

	/**
	 * Converts each distribution site title into a CMSTitle carrying the copy's id, status name
	 * and site id and name. Tracking sites are looked up only when type equals "all" exactly,
	 * case-sensitive; StringUtils.equals treats a null type as not equal, so null skips them. An
	 * empty or null input returns an immutable empty list.
	 */
	private List<CMSTitle> getCMSTitles(List<DistributionSiteTitle> distributeTitles, String type)
	{
		if (distributeTitles == null || distributeTitles.isEmpty())
		{
			return Collections.emptyList();
		}

		List<CMSTitle> cmsTitles = new ArrayList<CMSTitle>(distributeTitles.size());
		
		for(DistributionSiteTitle distTitle : distributeTitles)
		{
			CMSTitle siteTitle = new CMSTitle();
			// The entry is added before it is filled; the later setters change the same object, so
			// the list sees them.
			cmsTitles.add(siteTitle);
			siteTitle.setId(distTitle.getTitle().getId()).setDistributionStatus(distTitle.getStatus().name());
			
			siteTitle.setSite(new com.sysavio.cms.services.data.Site(
					distTitle.getDistributionSite().getId().intValue(), distTitle.getDistributionSite().getName()));

			if (!StringUtils.equals("all", type))
			{
				continue;
			}

			List<TrackingSiteTitle> tTitles =
					siteManager.getTrackingSiteTitles(distTitle.getTitle().getId());

			if (tTitles != null && !tTitles.isEmpty())
			{
				for(TrackingSiteTitle tt : tTitles)
				{
					TrackingSite ts = new TrackingSite();
					ts.setId(tt.getTrackingSite().getId()).setName(tt.getTrackingSite().getName()).setStatus(tt.getStatus().name());  
					siteTitle.getTrackingSite().add(ts);
				}
			}
		}
		return cmsTitles;
	}

	/**
	 * Ingests metadata XML for a provider, updating the existing title when the document's
	 * identifiers match exactly one title and creating one otherwise. After create or update the
	 * title is normalized with the INGESTED event and saved; if validation fails it is saved again
	 * as a draft. The reply is 200 with a document of validation messages, plus Last-Modified and
	 * a Location pointing at the title.
	 */
	@Override
	public Response ingest(HttpServletRequest request, String authorizationHeader, String providerId, String contentClassName)
	{
		try
        {
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_CREATE);
			if (builder != null)
			{
				return builder.build();
			}

			Partner partnerId;
			
			try{
				// Unknown providers surface as PMMException and are answered with 400 carrying its
				// message.
				partnerId = partnerManagement.getSourceOrSelfPartner(providerId);
			}
			catch (PMMException pmme)
			{
				return ResponseUtil.createBadRequestResponse(pmme.getMessage());
			}
			
			if(!PartnerUtils.checkAuthorization(partnerId.getId()))
				return ResponseUtil.createUnauthorizedResponse();

	        Document document;
			try
			{
				document = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder().parse(request.getInputStream());
			} catch (Exception ex)
			{
				logger.warn(ex);
				return ResponseUtil.createBadRequestResponse(UNABLE_TO_PARSE_REQUEST_BODY);       
			}

			List<Long> ids = titleManager.getTitleIDs(document);
			ISavedTitle savedTitle;

			// More than one title matching the document's identifiers is reported as 500 with a
			// fixed message, before any change is made.
			if (ids.size() > 1)
			{
				return ResponseUtil.createInternalServerErrorResponse("multiple entries for asset identifier");
			}
			else
			{
				if (ids.size() == 1 && ids.get(0) != null)
				{
					savedTitle = titleIngestServiceInstance.updateTitleForMetadata(document, ids.get(0), newTitleActionSource());
				}
				else
				{
					// The license check runs only on the create path; updates of existing titles
					// skip it.
					checkLicense(contentClassName);
					savedTitle = titleIngestServiceInstance.createTitleForMetadata(document, providerId, contentClassName, newTitleActionSource());
				}

				// Normalization with the INGESTED event name runs on the saved title before the
				// final update below.
				titleManager.normalize(savedTitle.getTitle(), TreEvent.INGESTED.name());
	
				List<String> messages;
				try
				{
					// false saves as a regular title; a TitleValidationException leads to a second
					// update with true (draft), keeping the exception's messages, so an invalid
					// ingest is still stored and still answered with 200.
					savedTitle = titleManager.update(savedTitle.getTitle(), false, newTitleActionSource());
					messages = savedTitle.getValidationMessages();
				} 
				catch (TitleValidationException e)
				{
					messages = e.getMessages();
					savedTitle = titleManager.update(savedTitle.getTitle(), true, newTitleActionSource());
				}
	
				// A fresh document that holds only the validation messages element becomes the
				// response body.
				document = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder().newDocument();
				Element e = XmlUtil.getValidationErrorMessages(messages, document);
	
				document.appendChild(e);
	
				String docContents = XmlUtil.getDocumentContents(document);
	
				return Response.ok().entity(docContents)
				        .header(LAST_MODIFIED, formatWebDate(savedTitle.getTitle().getLastModifiedTime()))
				        .header(LOCATION, HrefHelper.buildGetHref(request, savedTitle.getTitle().getId()))
				        .build();
			}
        } catch (TitleIngestException ex)
        {
        	logger.warn(ex);
        	return ResponseUtil.createBadRequestResponse(ex.getMessage());
        }
        catch(com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch(EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
        catch (Exception ex)
		{
			// An exception wrapping TitleIngestException is treated like a direct one: logged as a
			// warning and answered with 400.
			if (ex.getCause() instanceof TitleIngestException)
			{
				logger.warn(ex);
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
				
			}
			else
			{
				logger.error(ex);
				return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
			}
		}
	}
	
	/**
	 * Replaces a title's metadata from a cmsTitle document. The body must carry metadata/ECMFSpec
	 * with a revision attribute and may carry an href that must name titleId. The request must
	 * then send an ETag header equal to the title's current one, pass partner authorization and
	 * match the current revision, and every asset id in the new content must exist in the current
	 * title. UIUPDATED routes the save through the UI service, any other value through
	 * updateTitle; the response has the new ETag.
	 */
	@Override
	public Response update(HttpServletRequest request, String authorizationHeader
			, Long titleId, String sendEvent)
	{
		try
		{
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_MODIFY);
			if (builder != null)
			{
				return builder.build();
			}
			
			Document document;
			int revision;
			try
			{
				document = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder().parse(request.getInputStream());
				Node cmsTitle = XmlUtil.findFirstChildNode("cmsTitle", document);
				Node ecmfSpec = XmlUtil.findFirstChildNode("metadata/ECMFSpec", cmsTitle);
				Node href = cmsTitle.getAttributes().getNamedItem("href");
				Node revisionStr = ecmfSpec.getAttributes().getNamedItem("revision");
				// A missing or empty revision gives 400; a non-numeric one throws here and is
				// answered by the catch below as an unparseable body.
				if(revisionStr == null || revisionStr.getTextContent().isEmpty())
					return ResponseUtil.createBadRequestResponse("You need to provide a revision number.");
				else
					revision = Integer.parseInt(revisionStr.getTextContent());

                if(href != null) {
                    String hrefStr = href.getTextContent();
                    // start is 0 when the href has no slash, which skips the comparison; for href
                    // ".../titles/42" and titleId 43 the request is refused.
                    int start =  hrefStr.lastIndexOf('/') + 1;
                    if(start > 0 && !titleId.equals(Long.parseLong(hrefStr.substring(start)))) {
                        return ResponseUtil.createBadRequestResponse("TitleId doesn't match xml contents.");
                    }
                }

				// Removing cmsTitle and appending ECMFSpec makes ECMFSpec the document element,
				// the form the asset converter below receives.
				document.removeChild(cmsTitle);				
				document.appendChild(ecmfSpec);				
			} 
			catch (Exception ex)
			{
				logger.error(ex);
				return ResponseUtil.createBadRequestResponse(UNABLE_TO_PARSE_REQUEST_BODY);
			}
			
			Title origTitle = titleManager.get(titleId);
			// The header named ETag is compared as a string with the epoch milliseconds of the
			// last modified time, the value getTitle and create send back.
			String etag = request.getHeader(HttpHeaders.ETAG);
			
			if(etag == null)
			    return ResponseUtil.createBadRequestResponse("please provide ETag.");
			else if (!etag.equals(String.valueOf(origTitle.getLastModifiedTime().getTime())))
			    return ResponseUtil.createBadRequestResponse("Invalid ETag: " + etag);			
			
			Integer sysRevisionNumber = origTitle.getAsset().getLatestRevisionNumber();
			
			Map<String, Long> assetMap = new HashMap<>();
			// Fills the map with the ids of the current asset tree; each converted asset must pass
			// isValidateAgainstMap against it.
			TitleUtil.getAllAssetIds(assetMap, origTitle.getAsset());
			if(!PartnerUtils.checkAuthorization(origTitle.getPartnerId()))
				return ResponseUtil.createUnauthorizedResponse();
			// Compares the client's revision with the latest stored one; a mismatch answers 400
			// and names the current revision so the client can reload.
			if(revision != sysRevisionNumber)
				return ResponseUtil.createBadRequestResponse("Revision collision detected. The current revision is: " + sysRevisionNumber);
			else{
				Specification spec = specManager.getInternalSpecification();
				ECMFDocToAssetConverter binder = new ECMFDocToAssetConverter();
				List<Asset> assets = binder.convert(document);
				// Only ever need the processed asset
				for(Asset asset : assets) {
				    if(!TitleUtil.isValidateAgainstMap(assetMap, asset))
				        return ResponseUtil.createBadRequestResponse("Asset Ids don't match up with existing content. ");
				}
				// Only the first converted asset replaces the title's asset.
				origTitle.setAsset(assets.get(0));
				
				ISavedTitle savedTitle;
				String userName = EndpointsAuthorizationUtil.getUserName(request);

				// UIUPDATED is matched without regard to case; a null or other value uses the
				// ingest-style update.
				if(sendEvent != null && sendEvent.equalsIgnoreCase("UIUPDATED"))
					savedTitle = uiUpdateTitle(userName, origTitle);
				else
					savedTitle = updateTitle(origTitle);
				
				// The saved title is rendered in the internal specification together with any
				// validation messages from a draft save.
				Document result = XmlUtil.convertTitle(spec, request, savedTitle.getTitle(), savedTitle.getValidationMessages());
				String docContents = XmlUtil.getDocumentContents(result);
				
				return Response.ok().entity(docContents)
						.header(LAST_MODIFIED, formatWebDate(savedTitle.getTitle().getLastModifiedTime()))
						.header(LOCATION, HrefHelper.buildGetHref(request, savedTitle.getTitle().getId()))
						.header(HttpHeaders.ETAG, savedTitle.getTitle().getLastModifiedTime().getTime())
						.build();
			}
		}
        catch(com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch(EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}	
	}	
	
	/**
	 * Applies content class metadata, runs the nationalize rules for the INGESTED event, then
	 * saves as a regular title. On TitleValidationException it saves again as a draft and returns
	 * a SaveResult carrying the exception's messages, so callers always get a saved title. The
	 * rule handler is looked up on every call.
	 */
	@Transactional
	private ISavedTitle updateTitle(Title titleToSave)
	            throws Exception {
	    ISavedTitle result = null;
	    IRuleExecutionHandler reh = (IRuleExecutionHandler) InjectionUtil.injectInstance("cms/EventHandler/local",
	            IRuleExecutionHandler.class);
	    
	    // Apply content class metadata
        contentClassService.applyContentClassMetadataForIngest(titleToSave);
	    
	    titleToSave = reh.runNationalizeRuler(titleToSave, TreEvent.INGESTED).getTitle();
	    try {
	        result = titleManager.update(titleToSave, false, newTitleActionSource());
	    }
	    catch (TitleValidationException ex) {
	        // Save as draft
	        result = titleManager.update(titleToSave, true, newTitleActionSource());
	        // Reset the save result with the validation errors from the ex
	        result = new SaveResult(result.getTitle(), ex.getMessages());
	    }
	    return result;
	}

    /**
     * Saves through the UI service with the request key, action, asset id list, entity name and
     * second request key all null. On TitleValidationException the title is saved as a draft
     * through the same service and the exception's messages are wrapped with it.
     */
    @Transactional
    private ISavedTitle uiUpdateTitle(String userName, Title titleToSave) throws Exception
    {
        ISavedTitle result = null;
        String ENTITY_NAME = null;
        String meRequestKey = null;
        Long requestKey= null;
        String listOfAssetIds = null;
        String action = null;
        try
        {
            result = pmmUIService.updateTitleMetadata(titleToSave, requestKey, action, listOfAssetIds, CONTENT_MANAGEMENT, ENTITY_NAME, userName, meRequestKey);
        }
        catch(TitleValidationException e)
        {
            Title savedTitle = pmmUIService.updateTitleMetadataAsDraft(titleToSave, CONTENT_MANAGEMENT, ENTITY_NAME, userName);
            result = new SaveResult(savedTitle, e.getMessages());
        }
        return result;
    }
	/**
	 * Action source used for creates, updates and offer changes, tagged with the service name and
	 * the current user from getCurrentUser.
	 */
	private ITitleActionSource newTitleActionSource() {
		return new TitleActionSource(CONTENT_MANAGEMENT, "Metadata Title Service", getCurrentUser());
	}
	
	/**
	 * Creates a new master title from a cmsTitle document. License and permission are checked
	 * first, and any exception there becomes 403. Then: parse and unwrap the body, resolve and
	 * authorize the partner, resolve the content class, convert the asset, prepare offer classes,
	 * apply content class metadata, run the nationalize rules, and create, falling back to a draft
	 * when validation fails. The reply holds the rendered title with Last-Modified, Location and
	 * ETag.
	 */
	@Override
	public Response create(HttpServletRequest request, String authorizationHeader, String providerId, String contentClassName)
	{
	    try {
	        // The license check runs before the permission check, and exceptions from either are
	        // answered with 403 and their message.
	        checkLicense(contentClassName);

			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_CREATE);
			if (builder != null)
			{
				return builder.build();
			}
	    }
	    catch(final Exception ex) {
	        return Response.status(Response.Status.FORBIDDEN)
                        .type(MediaType.TEXT_PLAIN)
                        .entity(ex.getMessage())
                        .build();
	    }
	    
		try
        {
			Document document;
			try
			{
				document = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder().parse(request.getInputStream());
				// Strip the asset identifiers from the request
				Node cmsTitle = XmlUtil.findFirstChildNode("cmsTitle", document);
				Node ecmfSpec = XmlUtil.findFirstChildNode("metadata/ECMFSpec", cmsTitle);
				document.removeChild(cmsTitle);				
				document.appendChild(ecmfSpec);
				
				XmlUtil.stripOutEcmfIdentifiers(document);
			}
			catch (Exception ex)
			{
				logger.error(ex);
				return ResponseUtil.createBadRequestResponse(UNABLE_TO_PARSE_REQUEST_BODY);
			}

			Specification spec = specManager.getInternalSpecification();

			Title title = new Title();
			Partner partnerId;
			
			try{
				partnerId = partnerManagement.getSourceOrSelfPartner(providerId);
			}
			catch (PMMException pmme)
			{
				return ResponseUtil.createBadRequestResponse(pmme.getMessage());
			}
			
			title.setPartnerId(partnerId.getId());
			
			if(!PartnerUtils.checkAuthorization(title.getPartnerId()))
				return ResponseUtil.createUnauthorizedResponse();
			
			try
			{
			    // getContentClassId throws IllegalArgumentException for an unknown name and
			    // RuntimeException for a lookup failure; both are answered as an invalid content
			    // class.
			    title.setContentClassId(getContentClassId(contentClassName));
			}
			catch (Exception ex)
			{
			    logger.warn(ex);
			    return ResponseUtil.createBadRequestResponse("Invalid Content Class: " + contentClassName);
			}
			
			ECMFDocToAssetConverter binder = new ECMFDocToAssetConverter();
			List<Asset> assets = binder.convert(document);
			// Only ever need the processed asset
			title.setAsset(assets.get(0));
			
			ContentClass contentClass = null;
			try {
				// if offer type of content class, set its group to have referenceTitle element
				contentClass = contentClassService.getContentClassById(title.getContentClassId());
				// Offer content classes need a non-null referencedTitleIds list on the root asset,
				// which is treated as a Group; any exception here is logged and rethrown to the
				// outer handler.
				if (contentClass.getType() == ContentClass.Type.Offer) {
					Group rootAsset = (Group) title.getAsset();
					if (rootAsset.getReferencedTitleIds() == null) {
						rootAsset.setReferencedTitleIds(new ArrayList<Long>());
					}
				}
			} catch ( Exception e) {
				logger.error("Exception while trying to add referencetitle element to the title" + e.getMessage());
				throw e;
			}
			try
			{
			    contentClassService.applyContentClassMetadataForIngest(title);
			}
			catch (Exception ex)
			{
                // Only content-class persistence failures, arriving as a cause, are client errors;
                // anything else is rethrown to the outer handler.
                if (ex.getCause() instanceof ContentClassPersistenceException)
                {
                    logger.warn(ex);
                    return ResponseUtil.createBadRequestResponse(ex.getMessage());
                }
                else
                {
                    throw ex;
                }
			}

			IRuleExecutionHandler reh = (IRuleExecutionHandler) InjectionUtil.injectInstance(
			        "cms/EventHandler/local", IRuleExecutionHandler.class);
			title = reh.runNationalizeRuler(title, TreEvent.INGESTED).getTitle();
			ISavedTitle savedTitle = null;
			List<String> messages;
			try{
				// The metrics log is written after both the regular and the draft create.
				savedTitle = titleManager.create(title, false, newTitleActionSource());
				com.sysavio.watchpoint.pmm.title.TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Ingested);
				messages = savedTitle.getValidationMessages();
			} catch ( TitleValidationException ex){
				messages = ex.getMessages();
				savedTitle = titleManager.create(title, true, newTitleActionSource());
				com.sysavio.watchpoint.pmm.title.TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Ingested);
			}
			catch(EJBException ex) {
                // An EJBException wrapping TitlePersistenceException becomes 400; others are
                // rethrown, and an EJBAccessException rethrown this way still reaches the outer
                // unauthorized handler.
                if (ex.getCause() instanceof TitlePersistenceException) {
                    logger.warn(ex);
                    return ResponseUtil.createBadRequestResponse(ex.getMessage());
                }
                else {
                    throw ex;
                }
            }
            
            Document result = XmlUtil.convertTitle(spec, request, savedTitle.getTitle(), messages);
            String docContents = XmlUtil.getDocumentContents(result);
            
            return Response.ok().entity(docContents)
                    .header(LAST_MODIFIED, formatWebDate(savedTitle.getTitle().getLastModifiedTime()))
                    .header(LOCATION, HrefHelper.buildGetHref(request, savedTitle.getTitle().getId()))
                    .header(HttpHeaders.ETAG, savedTitle.getTitle().getLastModifiedTime().getTime())
                    .build();

        }
    	catch(com.sysavio.cms.services.AuthorizationException e)
    	{
    		return ResponseUtil.createUnauthorizedResponse();
    	}
    	catch(EJBAccessException e)
    	{
    		return ResponseUtil.createUnauthorizedResponse();
    	}
        catch (Exception ex)
        {
            logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
	}
	
	/**
	 * Resolves the content class id: a null or empty name gives the default class; a known name
	 * gives its id. For an unknown name such as Movie it throws IllegalArgumentException with "The
	 * content class[Movie] was not found."; a persistence failure is wrapped in a RuntimeException
	 * that keeps the cause.
	 */
	private Long getContentClassId(String contentClassName) {
		try {
			if (contentClassName == null || contentClassName.isEmpty())
				return contentClassService.getDefaultContentClassId();
			
			Long id = contentClassService.getContentClassIdByName(contentClassName);
			
			if ( id == null ) {
				final String msg = 
						"The content class[" + contentClassName + "] was not found.";
				throw new IllegalArgumentException(msg);
			}
			
			return id;
		} catch (ContentClassPersistenceException e) {
			final String msg = 
					"Failed to get content class[" + contentClassName + "], error: " + 
					e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
	}
	
    /**
     * Serves a resized thumbnail for an asset of an active title. size defaults to large and must
     * be large or medium in any case. A missing image gives 404; a current If-Modified-Since gives
     * 304; otherwise the file is returned with Last-Modified and ETag both taken from its
     * modification time.
     */
    @Override
    public Response getThumbnail(HttpServletRequest request, long titleId, String assetId, String size) {

        try
        {
            ResponseBuilder builder = null;

            builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_VIEW);
            if (builder != null)
            {
                return builder.build();
            }

            if (titleManager.isActive(titleId) == false)
            {
                return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE)
                        .type(MediaType.TEXT_PLAIN).build();
            }
            
            if (StringUtils.isEmpty(size))
            {
            	size = "large";
            }
            
            // For example size "SMALL" is refused with 400, while "Medium" is accepted.
            if (!"large".equalsIgnoreCase(size) && !"medium".equalsIgnoreCase(size))
            {
            	return ResponseUtil.createBadRequestResponse("Invalid size : " + size + ". " 
            			+"The valid size param shall be \"large\" or \"medium\". ");
            }

	        ServiceThumbnailHandler sth = new ServiceThumbnailHandler(titleId, assetId, size);
            File resizedImageFile = sth.getResizeImageFile();
            
            if (resizedImageFile == null) {
                return Response.status(Response.Status.NOT_FOUND)
                        .header(CACHE_CONTROL, NO_CACHE)
                        .type(MediaType.TEXT_PLAIN)
                        .build();
            }
            else {
                // A non-null result is either 304 or 400 for an unreadable header and is returned
                // as is; null means the full image should be sent.
                Response response = thumbnailModifiedChecker(request, resizedImageFile);
                if(response != null) {
                    return response;
                }
                synchronized (webDateFormat) { webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); }
                // formatWebDate receives the file's modification time as a long, which
                // DateFormat.format accepts as epoch milliseconds.
                return Response.ok(resizedImageFile)
                        .header(LAST_MODIFIED, formatWebDate(resizedImageFile.lastModified()))
                        .header(CACHE_CONTROL, NO_CACHE)
                        .header(HttpHeaders.ETAG, resizedImageFile.lastModified())
                        .build();
            }
        }
        catch(com.sysavio.cms.services.AuthorizationException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        }
        catch(EJBAccessException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        }
        catch(Exception ex)
        {
            logger.error("Failed to get a thumbnail.", ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

	
    /**
     * Uploads a file for one asset of a title and registers it with the title file manager.
     * Without modify permission it answers unauthorized with its own message rather than the
     * builder's response. The title must exist and be active and the asset must belong to it. The
     * stored file's absolute path, the user name from the Authorization header and the sendEvent
     * value go into the registration request; failures give JSON error responses.
     */
    @Override
    public Response uploadFile(HttpServletRequest request, long titleId, long assetId, String sendEvent,
            MultipartFormDataInput input) throws JSONException {
        Response response;
        ResponseBuilder builder = null;
        builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_MODIFY);
        if (builder != null) {
            response = ResponseUtil.createUnauthorizedResponse("User must have permission to modify a title in order to upload a file for an asset.");
        }
        else if (titleManager.isExisting(titleId) && titleManager.isActive(titleId)) {
            Title title = titleManager.get(titleId);
            Asset asset = title.getAsset(assetId);
            if (asset == null) {
                response = ResponseUtil.createNotFountErrorWithJsonResponse("Asset not found.");
            }
            else {
                String providerId = getProviderId(title);
                FileUploadUtil fileUploadUtil = new FileUploadUtil();
                // The provider id of the title's partner is passed to the upload utility with the
                // title and asset ids; a null file means the upload failed.
                File uploadedFile = fileUploadUtil.uploadFile(providerId, titleId, assetId, input);
                if (uploadedFile != null) {
                    try {
                        // The user name is decoded from the Authorization header here, unlike
                        // update, which asks EndpointsAuthorizationUtil.
                        RESTAuthentication.LoginInfo loginInfo = RESTAuthentication.getLoginInfoForAuthorizationHeader(request.getHeader(HttpHeaders.AUTHORIZATION));
                        String userName = loginInfo.getUsername();
                        TitleFileRequest fileRequest = new TitleFileRequest()
                                .setAssetId(assetId).setTitleId(titleId)
                                .setFilePath(uploadedFile.getAbsolutePath()).setUsername(userName)
                                .setEvent(sendEvent);
                        titleFileManager.registerFile(fileRequest);
                        response = ResponseUtil.createJsonOkResponse("File uploaded and registered to titleId: " + titleId + " on the asset + " + assetId);
                    }
                    catch(Exception e) {
                        response = ResponseUtil.createInternalServerErrorWithJsonResponse("Something went wrong trying to register the file");
                        logger.error(e);
                    }
                }
                else {
                    response = ResponseUtil.createInternalServerErrorWithJsonResponse("Something went wrong trying to upload the file");
                }
            }
        }
        else {
            response = ResponseUtil.createNotFountErrorWithJsonResponse("Title not found.");
        }
        return response;
    }

    /**
     * Resolves the title's partner and returns its provider id for the upload utility.
     */
    private String getProviderId(Title title) {
        Long partnerId = title.getPartnerId();
        Partner partner = partnerManagement.getPartner(partnerId);
        return partner.getProviderId();
    }

    /**
     * Accepts Object so both Date values and epoch-millisecond longs can be formatted; the lock
     * serializes use of the shared formatter.
     */
    private static String formatWebDate(Object date) {
        synchronized (webDateFormat) {
            return webDateFormat.format(date);
        }
    }

    /**
     * Parses with the same pattern under the same lock; the zone name in the text sets the zone of
     * the parsed date.
     */
    private static Date parseWebDate(String text) throws ParseException {
        synchronized (webDateFormat) {
            return webDateFormat.parse(text);
        }
    }

    /**
     * Decides whether a thumbnail can be answered with 304. Returns null when there is no
     * If-Modified-Since header or the file is newer, 304 otherwise, and 400 when the header cannot
     * be parsed.
     */
    private Response thumbnailModifiedChecker(HttpServletRequest request, File resizedImageFile) {
        try {
            String ifModifiedSince = request.getHeader("If-Modified-Since");
            if(StringUtils.isEmpty(ifModifiedSince)){
                return null;
            }
            Date ifModifiedSinceDate = parseWebDate(ifModifiedSince);
            // Compares whole seconds because HTTP dates carry no milliseconds: a file time of
            // 10,500 ms against a header of 10,000 ms gives 10 > 10, false, so the reply is 304.
            if(resizedImageFile.lastModified() / 1000 > ifModifiedSinceDate.getTime() / 1000) {
                return null;
            }
            else {
                return Response.status(Response.Status.NOT_MODIFIED)
                        .header(CACHE_CONTROL, NO_CACHE)
                        .type(MediaType.TEXT_PLAIN)                          
                        .build();
            }
        }
        catch(ParseException e) {
            return ResponseUtil.createBadRequestResponse("Format of \"If-Modified-Since\" parameter in http request head is incorrect.");
        }
    }

    /**
     * Counts master titles whose license window covers a yyyy-MM-dd due date, in three groups:
     * results[0] completed and distributed; results[1] committed with neither processing nor
     * distribution failed; results[2] processing failed or distribution failed. The search is
     * limited to the partners the caller may see and sorted by licensing window start. The three
     * counts are marshalled as JSON or XML.
     */
    @Override
    public Response getDueStatusSummary(HttpServletRequest servletRequest, Request request,
            String dueDate, List<Long> partners)
    {
        try
        {
            ResponseBuilder builder = null;

            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_VIEW);
            if (builder != null)
            {
                return builder.build();
            }

            List<Long> partnerIds;
            
            try
            {
                // Reduces the requested partners to those the caller may see; an
                // UnauthorizedUserException is answered with unauthorized and its message.
                partnerIds = PartnerUtils.getAuthorizedPartnerIds(partners);
            }
            catch(UnauthorizedUserException ex)
            {
                return ResponseUtil.createUnauthorizedResponse(ex.getMessage());
            }

            if (dueDate == null || dueDate.isEmpty()) {
                return ResponseUtil.createBadRequestResponse("Please enter the dueDate parameter.");
            }
            
            try {
                // Parsing only checks the format; the original string, not the parsed date, is
                // what goes into the filters.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.parse(dueDate);
            }
            catch(ParseException e) {
                return ResponseUtil.createBadRequestResponse("The dueDate format should be yyyy-MM-dd.");
            }
            
            long[] results = new long[3];
            
            
            SortingInfo sortInfo = null;
            sortInfo  = new SortingInfo(LIC_WINDOW_START, SortOrder.ASCENDING, PACKAGE_TITLE, FieldType.ASSET);
            
            
            List<String> dueDateFilters = new ArrayList<String>();
            // A title is due when licenseStart is at or before the due date and licenseEnd is at
            // or after it.
            dueDateFilters.add("licenseStart:lessthanequal:" + dueDate);
            dueDateFilters.add("licenseEnd:greaterthanequal:" + dueDate);
            
            TitleFilter titleFilter = new TitleFilter();
            titleFilter.setSortInfo(sortInfo);
            titleFilter.setCriteriaMode(CriteriaMode.MASTER);
            
            
            List<String> filters = new ArrayList<String>();
            
            filters.addAll(dueDateFilters);
            filters.add("processingStatus:equal:" + TitleProcessingStatus.COMPLETED.toString());
            filters.add("distributionStatus:equal:" + TitleDistributionStatus.DISTRIBUTED.toString());
            
            // The two-argument filterItems builds the first count's expression from the filter
            // strings; the OR group below passes "OR" to the three-argument form instead.
            titleFilter.setRootNode(SearchHelper.filterItems(filters, ""));
            
            results[0] = searchService.getTitleCount(titleFilter, partnerIds);

            
            // The filter list and TitleFilter are reused; only the root node changes between
            // counts, so the MASTER mode and sort info carry over.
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
            
            ExpNode failedStatusNode = SearchHelper.filterItems(filters, "", "OR");
            ExpNode dateExpNode = SearchHelper.filterItems(dueDateFilters, "");
            
            // The date window is ANDed with the OR of the two failure states, so a due title with
            // failed processing is counted even when its distribution succeeded.
            ExpList rootNode = new ExpList("AND");
            rootNode.addItem(dateExpNode);
            rootNode.addItem(failedStatusNode);
            
            
            titleFilter.setRootNode(rootNode);
            
            results[2] = searchService.getTitleCount(titleFilter, partnerIds);
            
            MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
            
            String output;
            
            if (mediaType == MediaType.APPLICATION_JSON_TYPE)
                output = JsonMarshaller.buildDueJson(results);
            else
                output =  XmlMarshaller.buildDueXml(results);
            
            return Response.status(Response.Status.OK).header(CACHE_CONTROL, NO_CACHE).type(mediaType).entity(output)
                    .build();

        }
        catch (IllegalArgumentException ex)
        {
            return ResponseUtil.createBadRequestResponse(ex.getMessage());
        }
        catch (com.sysavio.cms.services.AuthorizationException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        }
        catch (EJBAccessException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex)
        {
            if (ex.getCause() instanceof IllegalArgumentException)
            {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            else
            {
                logger.error(ex);
                return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
            }
        }

    }

	/**
	 * Purges the site copies of a title. A null id gives 400; an empty or null result map means
	 * every purge succeeded and answers 200 with no body. Entries in the map are returned as a
	 * JSON or XML error list with status 500. Unexpected exceptions give 500 with plain text, or
	 * 400 when they wrap an IllegalArgumentException.
	 */
	@Override
	public Response purgeSiteTitle(HttpServletRequest servletRequest, Request request, Long titleId)
	{
		try
		{
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_MODIFY);
			if (builder != null)
			{
				return builder.build();
			}
			
			if ( titleId == null )
			{
				return ResponseUtil.createBadRequestResponse(TITLE_ID_IS_NULL);
			}
			
			Map<Long, String> result = siteManager.purgeSiteTitles(titleId);
			
			if ( result == null || result.isEmpty() )
			{
				return Response.ok().header(CACHE_CONTROL, NO_CACHE).build();
			}
			else
			{
				MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
				
				String output;
				
				if (mediaType == MediaType.APPLICATION_JSON_TYPE)
				{
					output = jsonMarshaller.createPurgeErrorJson(result);
				}
				else
				{
					output = ConversionUtil.serialize(XmlUtil.createPurgeErrorDoc(result));
				}
				
                return Response.serverError()
                        .entity(output).type(mediaType)
                        .header(CACHE_CONTROL, NO_CACHE).build();
			}
		}
		catch(com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch(EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			if (ex.getCause() instanceof IllegalArgumentException)
			{
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			else
			{
				logger.error(ERROR, ex);
                return Response.serverError().entity(ex.getMessage()).type(MediaType.TEXT_PLAIN).build();
			}
		}
	}

    /**
     * Returns the QC report of one asset as XML. The title must load, be active and belong to an
     * authorized partner; the asset id is mapped to an asset name, and the report URL is found
     * among the title's properties. The report is downloaded and parsed as XML, then returned with
     * the title's Last-Modified and ETag rather than the report's own.
     */
    @Override
    public Response getQcReport(HttpServletRequest request, String authorizationHeader, long titleId,
            long assetId)
    {
        try
        {
            ResponseBuilder responseBuilder = null;
            responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(request, responseBuilder, TITLE_VIEW);
            if (responseBuilder != null)
            {
                return responseBuilder.build();
            }

            // Find the title and return 404 if not found or if deleted
            Title title = null;
            try
            {
            	// A failed lookup is only logged, so it ends in the 404 below instead of 500.
            	title = titleManager.get(titleId);
            }catch(Exception e){
            	logger.error(e);
            }
            
            if (title == null || !title.getIsActive())
            {
                return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type(MediaType.TEXT_PLAIN).build();
            }
            
            if(!PartnerUtils.checkAuthorization(title.getPartnerId()))
                return ResponseUtil.createUnauthorizedResponse();

            String assetName = getAssetName(titleId, assetId);
            if (assetName == null) {
                return Response
                        .status(Response.Status.NOT_FOUND)
                        .entity("Invalid assetId: " + assetId)
                        .type(MediaType.TEXT_PLAIN)
                        .build();
            }

            // Find the QC report URL and return 404 if it is not found
            URL reportUrl = getQcReportUri(titleId, assetName);
            if (reportUrl == null)
            {
                return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type(MediaType.TEXT_PLAIN).build();
            }

            DocumentBuilder builder = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder();
            // The report is fetched during the request over the URL's own protocol;
            // try-with-resources closes the stream even when parsing fails.
            URLConnection conn = reportUrl.openConnection();	  
            Document doc;
            try (InputStream in = conn.getInputStream()) {
                doc = builder.parse(in);
            }
            String docContents = XmlUtil.getDocumentContents(doc);
            synchronized (webDateFormat) { webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); }
            
            return Response.status(Response.Status.OK)
            		.header(LAST_MODIFIED, formatWebDate(title.getLastModifiedTime()))
                    .header(CACHE_CONTROL, NO_CACHE)
                    .entity(docContents).header(HttpHeaders.ETAG, title.getLastModifiedTime().getTime())
                    .build();
        }
        catch(com.sysavio.cms.services.AuthorizationException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        }
        catch(EJBAccessException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        }
        catch (Exception ex)
        {
            logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Maps an asset id to its name through a semicolon-separated name:id property. For
     * "main:101;trailer:102" and assetId 102 it returns "trailer". Pairs that do not split into
     * exactly two parts are logged and skipped, and null means no pair matched.
     */
    private String getAssetName(Long titleId, long assetId) {
        String assetIdStr = String.valueOf(assetId);
        String property = titleManager
                .getProperty(titleId, LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY);
        String[] nameAndIdPairs = property.split(";");
        for (String pair : nameAndIdPairs) {
            String[] items = pair.split(":");
            if (items.length != 2) {
                logger.error("invalid name and asset id pair :" + pair);
                continue;
            }
            if (items[1].equals(assetIdStr)) {
                return items[0];
            }
        }
        return null;
    }

    /**
     * Returns the URL stored in the first property whose name contains the asset name and,
     * ignoring case, the word report. Matching is by substring and in the map's iteration order,
     * so asset "main" would also match a key such as "domain_report". A malformed URL is logged
     * and the search goes on; null means no usable property.
     */
    private URL getQcReportUri(Long titleId, String assetName)
    {
        Map<String, String> properties = titleManager.getProperties(titleId);

    	for (String propertyName : properties.keySet())
    	{
			if (propertyName.contains(assetName)&&
					propertyName.toLowerCase().contains("report"))
			{
				try
				{
					return new URL(properties.get(propertyName));
				}
				catch(MalformedURLException e)
				{
					logger.error(String.format("malformaed url, error:" + e.getMessage()));
				}
			}
		}
    	return null;
    }

	/**
	 * Lists a title's work orders from the workflow API, a page at a time. start must not be
	 * negative and count must be 0 to 100; the title only needs to exist, not to be active. The
	 * process query is filtered by title id with summary detail, and the reply adds start, count,
	 * total and paging links in JSON or XML.
	 */
	@Override
	public Response getWorkorders(HttpServletRequest servletRequest, Request request, UriInfo uriInfo, long titleId, int start, int count)
	{
		try
		{
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, WORKORDER_VIEW);
			if (builder != null)
			{
				return builder.build();
			}

			if(start < 0) 
				return ResponseUtil.createBadRequestResponse("The start can't be less than 0.");

			if( count < 0 || count > 100 ) 
				return ResponseUtil.createBadRequestResponse("The count must be postive and less than 100.");

			if( !titleManager.isExisting(titleId) )
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).build();

			// A new workflow API client is built for every request.
			Processes processes = createRequest();
        	processes.query().titleId(String.valueOf(titleId)).detail("summary").start(start).count(count);

        	ProcessListResponse response = processes.execute();
        	int total = response.getTotal();
        	List list = response.getItems();

        	MediaType meidaType =  ResponseTypeUtilities.getMediaTypeFromRequest(request);

        	if( MediaType.APPLICATION_JSON_TYPE.equals(meidaType) )
        	{
        		JSONObject obj = ConversionUtil.getJSONforWorkorders(list, uriInfo.getBaseUriBuilder().clone());
        		// count in the page info is the number of items actually returned, which can be
        		// lower than the requested count on the last page.
        		obj = addPageInfo(obj, uriInfo,total, start,list.size());
        		return Response.ok(obj.toString(), MediaType.APPLICATION_JSON).header(CACHE_CONTROL, NO_CACHE).build();
        	}
        	else
        	{
        		Document doc = ConversionUtil.getWorkorderListDoc(list, uriInfo.getBaseUriBuilder().clone());
        		doc = addPageInfo(doc,uriInfo,total,start,list.size());
        		return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML).header(CACHE_CONTROL, NO_CACHE).build();
        	}
		}
		catch (com.sysavio.cms.services.AuthorizationException ex)
		{
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (EJBAccessException ex)
		{
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Lists the current user's saved searches in MASTER mode, preceded by a "Show all" entry with
	 * id 0 that executeSavedSearch runs as an empty filter. No permission check is made here, and
	 * the lookup runs before the try, so its exceptions are not mapped to a response by this
	 * method.
	 */
	@Override
	public Response getSavedSearches(HttpServletRequest httpRequest, Request rsRequest, String authorizationHeader)
	{
		List<TitleSearch> searches = titleSearchService.getTitleSearchByUserName(getCurrentUser(), true, CriteriaMode.MASTER, 0, 0); 
		// Inserting at index 0 requires the returned list to accept additions.
		searches.add(0, new TitleSearch(0, "Show all", "", true, null));
		
		MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(rsRequest);
		
		try
		{
    		if (MediaType.APPLICATION_JSON_TYPE.equals(mediaType))
    		{
    			JSONObject obj = ConversionUtil.getJSONforTitleSearchList(searches, httpRequest);
    			return Response.ok(obj.toString(), MediaType.APPLICATION_JSON).header(CACHE_CONTROL, NO_CACHE).build();
    		}
    		else
    		{
    			Document doc = ConversionUtil.getXMLforTitleSearchList(searches, httpRequest);
    			return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML).header(CACHE_CONTROL, NO_CACHE).build();
    		}
	    }
		catch (Exception ex)
	    {
	      logger.error(ERROR, ex);
	      return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
	    }
	}

	/**
	 * Runs a saved search, or all titles when searchId is 0, with the request's paging and detail.
	 * Without a sort column the sort is lastModified descending; with one, any order other than
	 * ASC becomes DESC. A stored search that is not shared runs only for its owner, otherwise the
	 * caller gets unauthorized. The stored filter's paging and sort are replaced by the request's,
	 * and results are limited to the caller's authorized partners.
	 */
	@Override
	@Transactional
	public Response executeSavedSearch(HttpServletRequest httpRequest, Request rsRequest, String authorizationHeader, 
			Integer searchId, Integer start, Integer count, String detail, String fields, String sortColumnName, String sortOrder)
	{
        ResponseBuilder builder = null;

		builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
		if (builder != null)
		{
			return builder.build();
		}

		TitleListParameterBuilder paramBld = new TitleListParameterBuilder();

		try
        {
			if (paramBld.setDetailAndPageInfo(detail, start, count) == false)
				return paramBld.getErrorResponse();

			paramBld.setMediaType(rsRequest);
			
			if (sortColumnName != null && sortColumnName.trim().length() > 0){
				if ("ASC".equalsIgnoreCase(sortOrder)){
					sortOrder = "ASC";
				} else {
					sortOrder = "DESC";
				}
				paramBld.setSortInfo(sortColumnName, sortOrder);
			}
			else{
				paramBld.setSortInfo("lastModified", "DESC");
			}
			
			TitleFilter titleFilter;
			if ( searchId.equals(0) )
			{
				// An ExpListBuilder with no filters produces the root expression for the "Show
				// all" entry.
				ExpNode rootNode = new ExpListBuilder().build();
				titleFilter = new TitleFilter(rootNode, paramBld.getSortInfo(), paramBld.getPagingInfo()); 
			}
			else
			{
				TitleSearch search = titleSearchService.getTitleSearch(searchId);
				
				if(!search.getShared() && !getCurrentUser().equals(search.getUserName()))
					throw new com.sysavio.cms.services.AuthorizationException("You have no permission to execute this search");
				
	            // The stored filter object is changed in place with this request's paging and sort
	            // before it is searched.
	            titleFilter = search.getFilter();
	            titleFilter.setPageInfo(paramBld.getPagingInfo());
	            titleFilter.setSortInfo(paramBld.getSortInfo());
			}
			
            List<SearchColumnExt> searchColumns = paramBld.buildSearchColumns(fields);
        	if (searchColumns == null)
        	{
        		return paramBld.getErrorResponse();
        	}
        	
            TitleSearchResult searchResults = searchService.getSearchResults(titleFilter, PartnerUtils.getAuthorizedPartnerIds(), searchColumns);

        	String hrefStub = HrefHelper.buildHrefToPageStub(httpRequest, count, detail, fields);

        	String output;

    		if (paramBld.getMediaType().equals(MediaType.APPLICATION_JSON_TYPE))
    			output = jsonMarshaller.getResultsAsJson(searchResults, httpRequest, searchColumns, start, count, hrefStub, paramBld.getListDetail());
    		else
    			output = xmlMarshaller.getResultsAsXml(searchResults, httpRequest, searchColumns, start, count, hrefStub, paramBld.getListDetail());

    		return Response.status(Response.Status.OK).header(CACHE_CONTROL, NO_CACHE).type(paramBld.getMediaType()).entity(output)
        			.build();
        }
		catch (TitleSearchNotFoundException e)
		{
			return ResponseUtil.createNotFoundResponse(e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		}
		catch (com.sysavio.cms.services.AuthorizationException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (UnauthorizedUserException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (EJBAccessException e)
		{
			return ResponseUtil.createUnauthorizedResponse();
		}
		catch (Exception ex)
		{
			if (ex.getCause() instanceof IllegalArgumentException)
			{
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			else
			{
				logger.error(ERROR_HAPPENED, ex);
				return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
			}
		}
	}	
	
    /**
     * Adds start, count and total to the JSON resourceList object and asks PaginableUrlBuilder for
     * links. first and prev are added only when the builder reports that the page is not the
     * first, next and last only when it is not the last. The same object is returned.
     */
    private JSONObject addPageInfo(JSONObject obj, UriInfo uriInfo, int total, int start, int count) throws Exception 
    {
        JSONObject list = (JSONObject)obj.get("resourceList");
        list.put("start", start);
        list.put("count", count);
        list.put("total", total);
        PaginableUrlBuilder urlBuilder = new PaginableUrlBuilder(uriInfo.getAbsolutePathBuilder())
                .total(total)
                .start(start)
                .count(count)
                .build();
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
     * XML counterpart of the JSON version: the same values and links are written as attributes of
     * the document element.
     */
    private Document addPageInfo(Document doc, UriInfo uriInfo, int total, int start, int count)
    {
        doc.getDocumentElement().setAttribute("start", String.valueOf(start));
        doc.getDocumentElement().setAttribute("count", String.valueOf(count));
        doc.getDocumentElement().setAttribute("total", String.valueOf(total));

        PaginableUrlBuilder urlBuilder = new PaginableUrlBuilder(uriInfo.getAbsolutePathBuilder())
                .total(total)
                .start(start)
                .count(count)
                .build();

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
	 * Adds a title to an offer. Both ids must be active (404 otherwise), offerId must be an offer
	 * and titleId must not be one (400 otherwise). Validation and persistence failures give 400;
	 * any other EJBException gives 400 with its cause's localized message.
	 */
	@Override
	public Response addTitleToOffer(HttpServletRequest httpRequest, Request rsRequest, String authorizationHeader,
			Long offerId, Long titleId) {
        try
        {
        	ResponseBuilder builder = null;
        	
        	builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_MODIFY);
        	if (builder != null)
        	{
        		return builder.build();
        	}
        	
        	// The returned partner list is not used; the call is made only for its effect before
        	// the title checks.
        	PartnerUtils.getAuthorizedPartnerIds();
        	
        	if (!titleManager.isActive(offerId))
        	{
        		throw new NotFoundException("The given offer title Id is not active "+" [" + offerId + "]");
        	}
        	if (!titleManager.isActive(titleId))
        	{
        		throw new NotFoundException("The given reference title Id is not active "+" [" + titleId + "]");
        	}
        	
        	if (!titleManager.isOffer(offerId))
        	{
        		return ResponseUtil.createBadRequestResponse("The given title Id is not an offer "+" [" + offerId + "]");
        	}
        	
        	if (titleManager.isOffer(titleId))
        	{
        		return ResponseUtil.createBadRequestResponse("The given reference title Id is an offer "+" [" + titleId + "]");
        	}
        	
			titleManager.addTitleToOffer(titleId, offerId, newTitleActionSource());
			
			return ResponseUtil.createOKResponse();
        } catch (com.sysavio.cms.services.AuthorizationException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (TitleValidationException tex)
        {
            logger.error(tex);
            return ResponseUtil.createBadRequestResponse(tex.getMessage());
        } catch (TitlePersistenceException tvex)
        {
            logger.error(tvex);
            return ResponseUtil.createBadRequestResponse(tvex.getMessage());
        } catch (EJBAccessException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (EJBException e)
        {
            logger.error(e);
            return ResponseUtil.createBadRequestResponse(e.getCause().getLocalizedMessage());
        } catch (NotFoundException ex)
        {
            return ResponseUtil.createNotFoundResponse(ex.getMessage());
        } catch (Exception ex)
        {
            logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }

	}

	/**
	 * Returns the titles referenced by an offer in JSON by default, or XML when the request asks
	 * for it. The offer must be active (404) and must be an offer (400).
	 */
	@Override
	public Response getOfferReferencedTitles(HttpServletRequest httpRequest, Request request, String authorizationHeader,
			Long offerId) {
		try
        {
			ResponseBuilder builder = null;

			builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
			if (builder != null)
			{
				return builder.build();
			}
			
			PartnerUtils.getAuthorizedPartnerIds();
			
	    	if (!titleManager.isActive(offerId))
        	{
        		throw new NotFoundException("The given offer Id is not active "+" [" + offerId + "]");
        	}

	    	if (!titleManager.isOffer(offerId))
	    	{
	    		return ResponseUtil.createBadRequestResponse("The given title Id is not an offer "+" [" + offerId + "]");
	    	}

	    	Title offer = titleManager.get(offerId);
			
	    	MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequestJSONDefault(httpRequest);
	    	if (MediaType.APPLICATION_XML_TYPE.equals(mediaType)) {
	    	    String xmlResponse = ConversionUtil.getOfferReferencesXML(httpRequest, offer);
	    	    return Response.ok(xmlResponse, MediaType.APPLICATION_XML)
                 .header(CACHE_CONTROL, NO_CACHE)
                 .build();
	    	}else { 
	    		String jsonResponse = ConversionUtil.getOfferReferencesJSON(httpRequest, offer);
	    		return Response.ok(jsonResponse, MediaType.APPLICATION_JSON)
                        .header(CACHE_CONTROL, NO_CACHE)
                        .build();
	    	}
	    	
        } catch (com.sysavio.cms.services.AuthorizationException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (TitleValidationException tex)
        {
            logger.error(tex);
            return ResponseUtil.createBadRequestResponse(tex.getMessage());
        } catch (TitlePersistenceException tvex)
        {
            logger.error(tvex);
            return ResponseUtil.createBadRequestResponse(tvex.getMessage());
        } catch (EJBAccessException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (EJBException e)
        {
            logger.error(e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (NotFoundException ex)
        {
            return ResponseUtil.createNotFoundResponse(ex.getMessage());
        } catch (Exception ex)
        {
            logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
	}

	/**
	 * Removes a title from an offer after the same activity and offer checks as addTitleToOffer.
	 * Every catch branch returns, so only a successful removal reaches the debug log and the 204
	 * after the try.
	 */
	@Override
	public Response removeTitleFromOffer(HttpServletRequest httpRequest, Request rsRequest, String authorizationHeader,
			Long offerId, Long titleId) {
		try
        {
        	ResponseBuilder builder = null;
        	
        	builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_MODIFY);
        	if (builder != null)
        	{
        		return builder.build();
        	}
        	
        	PartnerUtils.getAuthorizedPartnerIds();
        	
        	if (!titleManager.isActive(offerId))
        	{
        		throw new NotFoundException("The given offer title Id is not active "+" [" + offerId + "]");
        	}
        	if (!titleManager.isActive(titleId))
        	{
        		throw new NotFoundException("The given reference title Id is not active "+" [" + titleId + "]");
        	}
        	
			if (!titleManager.isOffer(offerId))
			{
				return ResponseUtil.createBadRequestResponse("The given title Id is not an offer "+" [" + offerId + "]");
			}

        	if (titleManager.isOffer(titleId))
        	{
        		return ResponseUtil.createBadRequestResponse("The given reference title Id is an offer "+" [" + titleId + "]");
        	}
			
			titleManager.removeTitleFromOffer(titleId, offerId, newTitleActionSource());
        } catch (com.sysavio.cms.services.AuthorizationException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (TitleValidationException tex)
        {
            logger.error(tex);
            return ResponseUtil.createBadRequestResponse(tex.getMessage());
        } catch (TitlePersistenceException tvex)
        {
            logger.error(tvex);
            return ResponseUtil.createBadRequestResponse(tvex.getMessage());
        } catch (EJBAccessException e)
        {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (EJBException e)
        {
            logger.error(e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        }  catch (NotFoundException ex)
        {
            return ResponseUtil.createNotFoundResponse(ex.getMessage());
        }  catch (Exception ex)
        {
            logger.error(ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
		
        logger.debug("Remove title " + titleId + " from offer " + offerId + " successful.");
		return ResponseUtil.createNoContentOKResponse();
	}
	
	/**
	 * Builds a fresh workflow API client and returns its processes resource for one query.
	 */
	private Processes createRequest()
	{
	  return new API.Builder().build().processes();
	}
	
	/**
	 * Per-site entry of the countBySite reply; its public fields are what the JSON marshaller
	 * writes.
	 */
	public static class SiteTitleCount
	{
		public String type; 
		public String siteHref;
		public String name;
		public Integer titleCount;
		public String titleHref;
	}

	/**
	 * Callback that sets the processing status of a master title from a numeric code. No
	 * permission check is made, and every rejection still comes back as an ok JSON response with a
	 * message. Inputs are checked in order: nulls, non-positive id, negative code, inactive title,
	 * unknown code, missing title. Site copies are acknowledged without change.
	 */
	@Override
	public Response updateProcessingStatus(HttpServletRequest httpRequest, Request rsRequest, String authorizationHeader, 
			Long titleId, Integer statusCode) {
		logger.info("Received request to update processing status.");
		logger.debug("Request parameters: titleId = " + titleId + ", statusCode = " + statusCode + '.');
		
		// Null checks come before the numeric comparisons, which unbox the values and would
		// otherwise throw.
		if (Objects.isNull(titleId))
		{
		    logger.warn(TITLE_ID_IS_NULL);
			return getOkResponseForUpdateProcessingStatus(titleId, statusCode, TITLE_ID_IS_NULL);
		}
		if (Objects.isNull(statusCode)) {
			logger.warn("Status code is null.");
			return getOkResponseForUpdateProcessingStatus(titleId, statusCode, "Status code is null.");
		}
		if (titleId <= 0) {
            logger.warn(TITLE_ID_IS_ZERO_OR_NEGATIVE);
            return getOkResponseForUpdateProcessingStatus(titleId, statusCode, TITLE_ID_IS_ZERO_OR_NEGATIVE);
        }
		if (statusCode < 0) {
            logger.warn("Status code is negative.");
            return getOkResponseForUpdateProcessingStatus(titleId, statusCode, "Status code is negative.");
        }
		
		if (!titleManager.isActive(titleId)) {
			logger.warn("Received a request to update processing status of an inactive title [" +
					titleId + "]. It might be soft/hard deleted.");
			// An inactive title that still exists is reported as soft deleted; one that no longer
			// exists as not active.
			if (titleManager.isExisting(titleId)) {
				return getOkResponseForUpdateProcessingStatus(titleId, statusCode, "The title is soft deleted in the system.");
			} else {
				return getOkResponseForUpdateProcessingStatus(titleId, statusCode, "Title Id [" + titleId + "] is not active.");
			}
		}
		
		// The code is matched against enum ordinals: 0 picks the first TitleProcessingStatus, and
		// a code equal to or above the number of constants gives null and the invalid-status
		// message.
		final TitleProcessingStatus titleProcessingStatus = getProcessStatus(statusCode);
		if (Objects.isNull(titleProcessingStatus)) {
		    // not a valid title processing status
		    return getOkResponseForUpdateProcessingStatus(titleId, statusCode, "Title processing status is invalid.");
		}
		
		Title title = titleManager.get(titleId);
		if (Objects.isNull(title)) {
			return getOkResponseForUpdateProcessingStatus(titleId, statusCode, "Can't get title with title id [" + titleId + ']');
		}
		
		if (title.isCopy())
		{
		    return getOkResponseForUpdateProcessingStatus(titleId, statusCode, 
		            "Update Process Status only handles master titles, it does nothing since this request is from a site title.");
		}
		else
		{
    		// Only master titles reach this update; the reply echoes the title id and code with no
    		// message.
    		ProcessingStatusUpdater.updateProcessingStatus(titleId, titleProcessingStatus);
    		return getOkResponseForUpdateProcessingStatus(titleId, statusCode);
    	}
	}
	
	/**
	 * Callback for distribution retries on a site copy. After null and range checks on all three
	 * inputs and an activity check, a master title is acknowledged without action. The copy's
	 * distribution status must be FAILED or IN_PROGRESS. eventType FAILED, in any case, runs the
	 * site manager's failure action for the work order; CANCELLED clears the copy's site title
	 * attempts. A missing title or distribution site title gives a response with ok set to false,
	 * while other rejections come back as ok with a message.
	 */
	@Override
	public Response notifyDistributionRetry(HttpServletRequest httpRequest, Request rsRequest,
			String authorizationHeader, Long titleId, Long workOrderId, String eventType)
	{
	    logger.info("Received request to retry distribution.");
        logger.debug("Request parameters: titleId = " + titleId + ", workOrderId = " +
                workOrderId + ", eventType = " + eventType + '.');

	    if (Objects.isNull(titleId)) {
	        logger.warn(TITLE_ID_IS_NULL);
	        return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, TITLE_ID_IS_NULL);
	    }
	    
	    if (titleId <= 0) {
	        logger.warn(TITLE_ID_IS_ZERO_OR_NEGATIVE);
	        return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, TITLE_ID_IS_ZERO_OR_NEGATIVE);
	    }
	    
	    if (Objects.isNull(workOrderId)) {
	        logger.warn("Work order id is null.");
	        return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, "Work order id is null.");
	    }
	    
	    if (workOrderId <= 0) {
	        logger.warn("Work order id is 0 or negative.");
	        return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, "Work order id is 0 or negative.");
	    }
	    
	    if (Objects.isNull(eventType))
        {
            logger.warn("Event type is null.");
            return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, "Event type is null.");
        }
	    
	    if (!titleManager.isActive(titleId))
	    {
            logger.warn("Received a request to update processing status of an inactive title [" +
                    titleId + "]. It might be soft/hard deleted.");
            if (titleManager.isExisting(titleId)) {
                return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
                        "The title is soft deleted in the system.");
            } else {
                return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
                        "Title Id [" + titleId + "] is not active.");
            }
	    }
	    
	    final Title title = titleManager.get(titleId);
	    
        if (Objects.isNull(title))
        {
            return getBadResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
                    "Can't get title with title id [" + titleId + ']');
        }
        
        if (!title.isCopy())
        {
            return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
                    "Notify Distribution Retry only handles site titles, it does nothing since this request is from a master title.");
        }
        
        DistributionSiteTitle siteTitle = siteManager.getDistributionSiteTitle(titleId);
        
        if (Objects.isNull(siteTitle))
        {
            return getBadResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
                    "DistributionSiteTitle for site title id [" + titleId + "] is null.");
        }
        
        // A null status, or any status other than FAILED and IN_PROGRESS, is acknowledged with a
        // message and nothing is changed.
        if (Objects.isNull(siteTitle.getStatus()) ||
                (DistributionStatus.FAILED != siteTitle.getStatus() && DistributionStatus.IN_PROGRESS != siteTitle.getStatus()))
        {
            return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
                    "Distribution status should be FAILED or IN PROGRESS instead of :" + siteTitle.getStatus());
        }
        else
        {
            // The id comes from the distribution site title's own title and is used for both
            // actions below.
            Long siteTitleId = siteTitle.getTitle().getId();
            
            if("FAILED".equalsIgnoreCase(eventType)) {
                siteManager.ExecuteActionOnFailure(siteTitleId, workOrderId, null);
            } else if("CANCELLED".equalsIgnoreCase(eventType)) {
                siteManager.removeSiteTitleAttempts(siteTitleId);
            }
            else {
                logger.warn("Event type is " + eventType + " but only FAILED and CANCELLED are valid.");
                return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
                        "Event type must be FAILED or CANCELLED.");
            }
            return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType);
        }
	}
	
	/**
	 * Linear scan over the enum constants; the Integer is unboxed for each comparison with an
	 * ordinal, so a null code must be rejected first, as updateProcessingStatus does.
	 */
	private TitleProcessingStatus getProcessStatus(Integer statusCode) {
        for (TitleProcessingStatus status : TitleProcessingStatus.values()) {
            if (statusCode == status.ordinal()) {
                return status;
            }
        }
        return null;
    }

    /**
     * Lists users linked to a title, optionally with the self-partner users, sorted by lower-cased
     * user name and paged. Paging is validated with list detail, the title must be found in
     * master, site or series search (404 otherwise), and the caller must be authorized for its
     * partner. total is the count before paging; the page is cut by getCurrentPage and returned as
     * JSON unless XML is requested.
     */
    @Override
    public Response listUsers(HttpServletRequest httpRequest, Request rsRequest,
            String authorizationHeader, Integer start, Integer count, Boolean includeSelfPartnerUsers, Long titleId) {

        ResponseBuilder builder = null;
        builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
        if (builder != null) {
            return builder.build();
        }

        TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
        // The comparator also defines equality in the TreeSet, so users whose names differ only in
        // case, such as Ann and ann, collapse into one entry.
        Set<PartnerUser> sortedUsersSet = new TreeSet<PartnerUser>(defaultUsersComparator());
        
        try{
            if(paramBld.setDetailAndPageInfo("list", start, count) == false) {
                return paramBld.getErrorResponse();
            }
            if(!isTitleExist(titleId)) {
                return ResponseUtil.createNotFoundResponse("Title Id: " + titleId + " is not found");
            }
            if(!PartnerUtils.checkAuthorization(titleManager.get(titleId).getPartnerId())) {
                return ResponseUtil.createUnauthorizedResponse();
            }
            sortedUsersSet.addAll(parnterService.getUsersByTitleId(titleId));
            // includeSelfPartnerUsers is unboxed here; self-partner users are merged into the same
            // set, so duplicates with the title's users are dropped.
            if(includeSelfPartnerUsers) {
                sortedUsersSet.addAll(parnterService.getSelfPartnerUsers());
            }
            List<PartnerUser> users = new ArrayList<PartnerUser>(sortedUsersSet);
            int total = users.size();
            
            users = ConversionUtil.getCurrentPage(users, start, count);
            
            MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequestJSONDefault(httpRequest);
            
            if (MediaType.APPLICATION_XML_TYPE.equals(mediaType)) {
                Document doc = ConversionUtil.getXMLforUsers(users, httpRequest, start, count, total, uri);
                return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML).header(CACHE_CONTROL, NO_CACHE)
                    .build();
            }
            else {
                JSONObject obj = ConversionUtil.getJSONForUsers(users, httpRequest, start, count, total, uri);
                return Response.ok(obj.toString(), MediaType.APPLICATION_JSON).header(CACHE_CONTROL, NO_CACHE).build();
            }
        }
        catch (Exception ex) {
            logger.error("Error occured while getting users for the titleId: " + titleId, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }
    
    /**
     * Orders users by user name ignoring case, using lowerCase on both names.
     */
    private Comparator<PartnerUser> defaultUsersComparator() {
        return new Comparator<PartnerUser>() {
            @Override
            public int compare(PartnerUser o1, PartnerUser o2) {
                return o1.getUserName().toLowerCase().compareTo(o2.getUserName().toLowerCase());
            }
        };
    }
    
    /**
     * Returns true as soon as an id search finds a row, trying MASTER, then SITE, then SERIES
     * mode. Each search passes an empty partner list and no result columns.
     */
    private boolean isTitleExist(Long titleId) {
        TitleFilter filter = new TitleFilter();
        filter.setRootNode(getTitleIdCriteria(titleId));
        // Search in master, site and series collection.
        filter.setCriteriaMode(CriteriaMode.MASTER);
        TitleSearchResult results = searchService.getSearchResults(filter, new ArrayList<Long>(0), new ArrayList<SearchColumnExt>());
        if(results.getRows().size() < 1) {
            filter.setCriteriaMode(CriteriaMode.SITE);
            results = searchService.getSearchResults(filter, new ArrayList<Long>(0), new ArrayList<SearchColumnExt>());
        }
        if(results.getRows().size() < 1) {
            filter.setCriteriaMode(CriteriaMode.SERIES);
            results = searchService.getSearchResults(filter, new ArrayList<Long>(0), new ArrayList<SearchColumnExt>());
        }
        return results.getRows().size() >= 1;
    }
    
    /**
     * Builds a single EQUAL predicate on the integer-typed id field of the title, with the id as
     * the only right-hand value.
     */
    private ExpValue getTitleIdCriteria(Long titleId) {
        List<String> titleIdsStr = Arrays.asList(String.valueOf(titleId));
        PredicateRightValue condition = new PredicateRightValue("id", "", FieldType.PMM_TITLE, titleIdsStr, LogicalOperator.EQUAL, "integer", false);
        return new ExpValue(condition);
    }
    
    /**
     * Any result of canIngestMasterTitle is discarded, so this method affects callers only through
     * exceptions that propagate from the license manager.
     */
    private void checkLicense(String contentClassName) {
		LicenseManager.getInstance().canIngestMasterTitle(
				LicenseFilter.newBuilder().setContentClassName(contentClassName).build());
    }
    
    /**
     * Acknowledgement with a message, used for every early exit of updateProcessingStatus; the ok
     * flag is left at the builder's default.
     */
    private Response getOkResponseForUpdateProcessingStatus(Long titleId, Integer statusCode, String msg) {
        return JsonResponseBuilder.newInstance().setTitle(titleId).setStatusCode(statusCode).setMsg(msg).build();
    }
    
    /**
     * Acknowledgement without a message, sent after a successful status update.
     */
    private Response getOkResponseForUpdateProcessingStatus(Long titleId, Integer statusCode) {
        return JsonResponseBuilder.newInstance().setTitle(titleId).setStatusCode(statusCode).build();
    }
    
    /**
     * The only builder that sets ok to false; it reports the error under errorMsg rather than msg.
     */
    private Response getBadResponseForNotifyDistributionRetry(Long titleId, Long workOrderId,
            String eventType, String errorMsg) {
        return JsonResponseBuilder.newInstance().setOk(false).setTitle(titleId).setWorkOrderId(workOrderId)
                .setEventType(eventType).setErrorMsg(errorMsg).build();
    }
    
    /**
     * Acknowledgement with a message for notifyDistributionRetry exits that are not treated as
     * errors.
     */
    private Response getOkResponseForNotifyDistributionRetry(Long titleId, Long workOrderId, 
            String eventType, String msg) {
        return JsonResponseBuilder.newInstance().setTitle(titleId).setWorkOrderId(workOrderId)
                .setEventType(eventType).setMsg(msg).build();
    }
    
    /**
     * Acknowledgement without a message, sent after a retry or cancel action has been performed.
     */
    private Response getOkResponseForNotifyDistributionRetry(Long titleId, Long workOrderId, 
            String eventType) {
        return JsonResponseBuilder.newInstance().setTitle(titleId).setWorkOrderId(workOrderId)
                .setEventType(eventType).build();
    }
}
