/*
 * Implements the title REST endpoints: reading, listing, counting, creating, ingesting, updating,
 * deleting and targeting titles, plus thumbnails, QC reports, work orders, saved searches, offer
 * references, processing-status and distribution-retry callbacks. Most endpoints follow one path:
 * check permissions through EndpointsAuthorizationUtil and return its response when one is built,
 * validate input, check the title's partner with PartnerUtils, call a title, site or search
 * service, then marshal the result as XML or JSON. Exceptions are mapped to 401, 400 or 500
 * responses. Some services are looked up from ServiceRegistry when the instance is built; others
 * are injected on first use by getters that cache them in fields.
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
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.cms.sites.core.SiteNotFoundException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.target.RetargetToFailedSitesResult;
import com.ericsson.cms.sites.core.target.TitleTargetHelper;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.services.RESTAuthentication;
import com.sysavio.cms.services.data.CMSTitle;
import com.sysavio.cms.services.data.TrackingSite;
import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.services.exception.NotFoundException;
import com.sysavio.cms.services.titles.wpcl.PostIngestMessageBuilder;
import com.sysavio.cms.services.util.ConversionUtil;
import com.sysavio.cms.services.util.HrefHelper;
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
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.image.ResizeImageResult;
import com.sysavio.content.image.ThumbnailGenerationException;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.ECMFDocToAssetConverter;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.IPMMUIService;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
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
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.TitleFileRequest;
import com.sysavio.watchpoint.pmm.title.TitleOperationTypeEnum;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.ProcessingStatusUpdater;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Processes;
import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;

import java.io.IOException;
import java.io.OutputStream;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.util.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TitleServiceNG implements ITitleServiceNG {

	/**
	 * Filled in by the JAX-RS runtime; only listUsers reads it, while getWorkorders uses the
	 * UriInfo passed as a parameter.
	 */
	@Context
	private UriInfo uri;
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleServiceNG.class));

	/**
	 * Several handlers set this instance's zone to GMT, but every Last-Modified header is
	 * formatted by a fresh formatter from newWebDateFormat.
	 */
	private final SimpleDateFormat webDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");

	/**
	 * Each call returns a new formatter, so no SimpleDateFormat, which is not thread-safe, is
	 * shared between concurrent requests. The pattern produces HTTP-style dates in GMT, and
	 * thumbnailModifiedChecker parses If-Modified-Since with the same pattern.
	 */
	private static SimpleDateFormat newWebDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/**
	 * Sort column and table used only by getDueStatusSummary, which orders its counting searches
	 * by licensing window start.
	 */
	private static final String LIC_WINDOW_START = "/Fields/Rights/LicensingWindowStart";
	private static final String PACKAGE_TITLE = "PACKAGE/TITLE";
	/**
	 * Permission names passed to EndpointsAuthorizationUtil; each endpoint checks the one matching
	 * its action, and countBySite requires both TITLE_VIEW and SITES_VIEW.
	 */
	public static final String TITLE_VIEW = "AssetManagement_View";
	public static final String TITLE_CREATE = "AssetManagement_Create";
	public static final String TITLE_MODIFY = "AssetManagement_Modify";
	private static final String TITLE_DELETE = "AssetManagement_Delete";
	private static final String SITES_VIEW = "Sites_View";
	private static final String SITE_TARGET = "Sites_Target";
	public static final String WORKORDER_VIEW = "WorkOrderManagement_View";
	private static final String NO_CACHE = "NO-CACHE";
	/**
	 * Title property read by getAssetName; its value is a list of "name:assetId" pairs separated
	 * by semicolons.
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
	private static final String TITLE_ID_IS_NULL = "Title id is null.";
	/**
	 * The callback endpoints return these messages inside a JSON body instead of rejecting the
	 * request.
	 */
	private static final String TITLE_ID_IS_ZERO_OR_NEGATIVE = "Title id is 0 or negative.";

	private JsonMarshaller jsonMarshaller = new JsonMarshaller();
	private XmlMarshaller xmlMarshaller = new XmlMarshaller();
	private ISiteManager siteManager;
	private ISiteTitleManager siteTitleManager;

	/**
	 * Each lazy getter injects its service through InjectionUtil on first call and returns the
	 * cached field afterwards, so callers must go through the getter rather than the field.
	 */
	private ISiteManager getSiteManager() {
		if (siteManager == null) {
			siteManager = InjectionUtil
					.injectInstance("cms/SiteManager/local", ISiteManager.class);
		}
		return siteManager;
	}

	private ISiteTitleManager getSiteTitleManager() {
		if (siteTitleManager == null) {
			siteTitleManager = InjectionUtil
					.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);
		}
		return siteTitleManager;
	}

	private ITitleSearchService searchService;
	private ITitleManager titleManager;
	private ITitleFileManager titleFileManager;
	/**
	 * These services are looked up from the default ServiceRegistry when the instance is created,
	 * unlike the injected ones above.
	 */
	private ITitleIngestService titleIngestServiceInstance = ServiceRegistry.getDefault()
			.lookup(ITitleIngestService.class);
	private ISpecificationManager specManager = ServiceRegistry.getDefault()
			.lookup(ISpecificationManager.class);
	private IPartnerManagement partnerManagement = ServiceRegistry.getDefault()
			.lookup(IPartnerManagement.class);
	private IContentClassService contentClassService = ServiceRegistry.getDefault()
			.lookup(IContentClassService.class);
	private IElasticSearchService elasticSearchService = ServiceRegistry.getDefault()
			.lookup(IElasticSearchService.class);
	private ITitleSearchPersistenceService titleSearchService = ServiceRegistry.getDefault()
			.lookup(ITitleSearchPersistenceService.class);
	private IPMMUIService pmmUIService = ServiceRegistry.getDefault().lookup(IPMMUIService.class);
	/**
	 * Used to send the NORMALIZED status after create, ingest and update, and the
	 * processing-failed status in setE2EProcessFailedFlag.
	 */
	private ITitleStatusService statusService = new TitleStatusService();

	private ITitleSearchService getTitleSearchService() {
		if (searchService == null) {
			searchService = InjectionUtil
					.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
		}
		return searchService;
	}

	private ITitleManager getTitleManager() {
		if (titleManager == null) {
			titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		}
		return titleManager;
	}

	private ITitleFileManager getTitleFileManager() {
		if (titleFileManager == null) {
			titleFileManager = InjectionUtil
					.injectInstance("cms/TitleFileManagerProxy/local", ITitleFileManager.class);
		}
		return titleFileManager;
	}

	private IPartnerUserManager partnerService;

	private IAuthorizationService authorizationService;

	private IPartnerUserManager getPartnerService() {
		if (partnerService == null) {
			partnerService = InjectionUtil
					.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
		}
		return partnerService;
	}

	private IAuthorizationService getAuthorizationService() {
		if (authorizationService == null) {
			authorizationService = InjectionUtil
					.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
		}
		return authorizationService;
	}

	/**
	 * Converts an ECMF document into a list of assets; create and update keep only the first asset
	 * as the title's root asset.
	 */
	private ECMFDocToAssetConverter binder = new ECMFDocToAssetConverter();

	/**
	 * Returns a title rendered in the requested specification. Order matters: permissions, then
	 * 404 for an inactive title, then 400 for an unknown spec, then the document is built, and
	 * only after that the partner check and the conditional-GET check run.
	 */
	@Override
	public Response getTitle(Request request, HttpServletRequest servletReq, Long titleId, String specification) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletReq, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}

			String spec = specification;
			// The comparison ignores case, so "ecmf" and "ECMF" are both served as TTV and get the
			// TTV enrichment below.
			if ("ECMF".equalsIgnoreCase(spec)) {
				spec = "TTV";
			}

			if (!getTitleManager().isActive(titleId)) {
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type("text/plain")
						.build();
			}

			Specification titleSpec;
			// The internal specification is matched by its alias first; any other alias goes
			// through getSpecificationByAlias, and a null result becomes a 400.
			if (specManager.getInternalSpecification().getAlias().equals(spec)) {
				titleSpec = specManager.getInternalSpecification();
			} else {
				titleSpec = specManager.getSpecificationByAlias(spec);
			}
			if (titleSpec == null) {
				return ResponseUtil.createBadRequestResponse(new StringBuilder("Unsupported spec: ").append(spec).toString());
			}

			Title title = getTitleManager().get(titleId);
			Document document = XmlUtil.convertTitle(titleSpec, servletReq, title, null);

			// This comparison is case-sensitive, unlike the ECMF check; missingContent,
			// masterTitleHref, siteHref, siteName and distributionStatus are each inserted before
			// the metadata element, so they appear in that order ahead of it.
			if ("TTV".equals(spec)) {
				Node metadata = document.getElementsByTagName("metadata").item(0);
				addMissingContent(title, document, metadata);

				// A title with an original id is treated as a site title here and in
				// addMissingContent, which switches the search to SITE mode for it.
				if (title.getOriginalId() != null) {
					addMasterTitleHref(servletReq, title, document, metadata);
					addSiteInfo(servletReq, title, document, metadata);
					addDistributionStatus(title, document, metadata);
				}
			}

			if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
				return ResponseUtil.createUnauthorizedResponse();
			}

			// JAX-RS returns a builder when the request's conditional headers are satisfied
			// against the last-modified time; any such builder is answered here with 304 and no
			// body.
			builder = request.evaluatePreconditions(title.getLastModifiedTime());
			if (builder != null) {
				return Response.status(Response.Status.NOT_MODIFIED).header(CACHE_CONTROL, NO_CACHE).build();
			}

			String docContents = XmlUtil.getDocumentContents(document);
			webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The ETag is the last-modified time in milliseconds; update later requires the client
			// to echo exactly this number in its ETag header.
			return Response.status(Response.Status.OK)
					.header(LAST_MODIFIED, newWebDateFormat().format(title.getLastModifiedTime()))
					.header(CACHE_CONTROL, NO_CACHE)
					.entity(docContents)
					.header("ETag", title.getLastModifiedTime().getTime())
					.build();

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (TranslationException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createBadRequestResponse(ex.getMessage());
		} catch (Exception ex) {
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Looks up the title's missingContent values in the search index with a one-column search on
	 * the title id, in SITE or MASTER mode by whether the title has an original id. The value may
	 * come back as a list or a single string; a blank string or any other type yields no entries.
	 * Example: the string "video" adds one missingContent element with text "video" before the
	 * metadata element.
	 */
	private void addMissingContent(Title title, Document document, Node metadata) throws Exception {
		ExpListBuilder expListBuilder = new ExpListBuilder();
		expListBuilder.setAndFilters(Arrays.asList(new StringBuilder("id:EQUAL:").append(title.getId()).toString()));
		ExpList rootNode = expListBuilder.build();

		List searchcols = new ArrayList<>();
		searchcols.add(new SearchColumnExt(null, MISSING_CONTENT, FieldType.PMM_TITLE, "string", true, MISSING_CONTENT));
		SearchParametersBuilder bld = new SearchParametersBuilder();
		if (title.getOriginalId() != null) {
			bld.setCriteriaMode(CriteriaMode.SITE);
		} else {
			bld.setCriteriaMode(CriteriaMode.MASTER);
		}
		bld.setSearchColumns(searchcols);
		SearchParameters params = bld.build();
		TitleSearchResult result = elasticSearchService.advancedSearch(rootNode, params);

		List<String> missingContents;
		if (result.getCount() > 0) {
			// Column 0 is the only search column requested, missingContent.
			Object objMissingContent = result.getRow(title.getId()).getValue(0);
			if (objMissingContent instanceof List) {
				missingContents = (List<String>) objMissingContent;
			} else if (objMissingContent instanceof String) {
				missingContents = new ArrayList<>();
				if (!"".equals(((String) objMissingContent).trim())) {
					missingContents.add((String) objMissingContent);
				}
			} else {
				missingContents = new ArrayList<>();
			}
		} else {
			missingContents = new ArrayList<>();
		}

		for (String mc : missingContents) {
			Element elem = document.createElement(MISSING_CONTENT);
			elem.setTextContent(mc);
			metadata.getParentNode().insertBefore(elem, metadata);
		}
	}

	/**
	 * Writes the distribution status name of the title's own distribution site title; getTitle
	 * calls this only for titles with an original id.
	 */
	private void addDistributionStatus(Title title, Document document, Node metadata) {
		DistributionSiteTitle distSiteTitle = getSiteManager().getDistributionSiteTitle(title.getId());

		Element elem = document.createElement("distributionStatus");
		elem.setTextContent(distSiteTitle.getStatus().name());
		metadata.getParentNode().insertBefore(elem, metadata);
	}

	/**
	 * Finds the distribution site of the title's distribution record and inserts siteHref and then
	 * siteName before the metadata element, so siteHref comes first in the document.
	 */
	@Transactional
	private void addSiteInfo(HttpServletRequest servletReq, Title title, Document document, Node metadata) {
		DistributionSiteTitle distTitle = getSiteManager().getDistributionSiteTitle(title.getId());
		DistributionSite distSite = getSiteManager().getAssociatedDistributionSite(distTitle.getTitle().getId());

		Element elem = document.createElement("siteHref");
		Element elem1 = document.createElement("siteName");
		elem.setTextContent(HrefHelper.buildSiteHref(distSite.getId(), servletReq));
		elem1.setTextContent(distSite.getName());
		metadata.getParentNode().insertBefore(elem, metadata);
		metadata.getParentNode().insertBefore(elem1, metadata);
	}

	/**
	 * Links a site title to its master title by building a GET href from the original id.
	 */
	private static void addMasterTitleHref(HttpServletRequest servletReq, Title title, Document document,
			Node metadata) {
		Element elem = document.createElement("masterTitleHref");
		elem.setTextContent(HrefHelper.buildTitleGetHref(servletReq, title.getOriginalId()));
		metadata.getParentNode().insertBefore(elem, metadata);
	}

	private String getCurrentUser() {
		return getAuthorizationService().getUserName();
	}

	/**
	 * Lists titles with paging, sorting, filters, partners and site restrictions. Each
	 * TitleListParameterBuilder setter returns false and stores an error response on bad input,
	 * and the first failure is returned. The search runs in SITE mode when site ids are given and
	 * in MASTER mode otherwise, and the output is JSON or XML by the media type the builder takes
	 * from the request.
	 */
	@Override
	public Response list(
			HttpServletRequest servletRequest, Request request, Integer start, Integer count,
			String modifiedAfter, String detail, String sort, String order, List<Integer> siteIds,
			List<String> siteHrefs, List<String> filters, List<Long> partners, String fields, List<String> orFilters) {

		ResponseBuilder builder = null;
		builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_VIEW);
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
			paramBld.setMediaType(request);

			List<Site> sites = new ArrayList<>();
			// Fills sites with the Site entities for the requested ids; requested ids that match
			// no site at all give a 404.
			if (!validateSiteFilter(paramBld.getSiteIds(), sites)) {
				return ResponseUtil.createNotFountErrorWithJsonResponse("Site(s) not found");
			}

			ExpList rootNode;
			try {
				ExpListBuilder expListBuilder = new ExpListBuilder();
				expListBuilder.setAndFilters(filters);
				expListBuilder.setOrFilters(orFilters);
				expListBuilder.setModifiedAfter(modifiedAfter);
				// Index 0 holds distribution site ids and index 1 tracking site ids, with logical
				// sites already expanded into their children.
				List<List<Integer>> siteList = differentiateSites(sites);
				expListBuilder.setSiteIds(siteList.get(0));
				expListBuilder.setTrackingSiteIds(siteList.get(1));
				rootNode = expListBuilder.build();
			} catch (ParseException | RuntimeException ex) {
				logger.error(ERROR, ex);
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}

			TitleFilter titleFilter = new TitleFilter(rootNode, paramBld.getSortInfo(), paramBld.getPagingInfo());
			List searchColumns = paramBld.buildSearchColumns(fields);
			if (searchColumns == null) {
				return paramBld.getErrorResponse();
			}

			if (paramBld.getSiteIds() != null && !paramBld.getSiteIds()
					.isEmpty()) {
				titleFilter.setCriteriaMode(CriteriaMode.SITE);
			} else {
				titleFilter.setCriteriaMode(CriteriaMode.MASTER);
			}

			TitleSearchResult searchResults = getTitleSearchService()
					.getSearchResults(titleFilter, paramBld.getPartnerIds(), searchColumns);
			String hrefStub = HrefHelper
					.buildHrefToPageStub(servletRequest, count, detail, sort, order, modifiedAfter, siteIds, filters, fields);
			String output;
			if (paramBld.getMediaType()
					.equals(MediaType.APPLICATION_JSON_TYPE)) {
				output = jsonMarshaller
						.getResultsAsJson(searchResults, servletRequest, searchColumns, start, count, hrefStub,
								paramBld.getListDetail());
			} else {
				output = xmlMarshaller
						.getResultsAsXml(searchResults, servletRequest, searchColumns, start, count, hrefStub,
								paramBld.getListDetail(), getTitleManager(), specManager);
			}

			return Response.status(Response.Status.OK)
					.header(CACHE_CONTROL, NO_CACHE)
					.type(paramBld.getMediaType())
					.entity(output)
					.build();

		} catch (IllegalArgumentException e) {
			logger.error(ERROR, e);
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		} catch (AuthorizationException | EJBAccessException e1) {
			logger.error(ERROR, e1);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			// An exception caused by an IllegalArgumentException is answered as a 400 without
			// being logged.
			if (ex.getCause() instanceof IllegalArgumentException) {
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			logger.error(ERROR_HAPPENED, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Always returns exactly two lists, distribution ids first and tracking ids second, both empty
	 * when no sites are given.
	 */
	private List<List<Integer>> differentiateSites(List<Site> sites) {
		List<Integer> dSites = new ArrayList<>(50);
		List<Integer> tSites = new ArrayList<>(50);
		if (sites.isEmpty()) {
			return Arrays.asList(dSites, tSites);
		}

		filterSites(dSites, tSites, sites);
		return Arrays.asList(dSites, tSites);
	}

	/**
	 * Sorts sites by type into the two id lists, skipping ids already present. Logical sites are
	 * reloaded to read their children, and all children found at one level are processed in a
	 * single recursive call. Example: a logical site with children D1 (distribution) and T1
	 * (tracking) yields dSites [D1] and tSites [T1].
	 */
	@Transactional
	private void filterSites(List<Integer> dSites, List<Integer> tSites, List<Site> sites) {
		final Set<Site> childSites = new HashSet<>();
		for (Site site : sites) {
			if ((site.getType() == SiteType.DISTRIBUTION) && !dSites.contains(site.getId())) {
				dSites.add(site.getId());
				continue;
			}
			if ((site.getType() == SiteType.TRACKING) && !tSites.contains(site.getId())) {
				tSites.add(site.getId());
				continue;
			}
			if (site.getType() == SiteType.LOGICAL) {
				Site curSite = getSiteManager().getSite(site.getId());
				childSites.addAll(curSite.getSiteChildren());
			}
		}

		if (!childSites.isEmpty()) {
			filterSites(dSites, tSites, new ArrayList<>(childSites));
		}
	}

	/**
	 * Counts matching titles per site in SITE mode and returns one JSON entry per site with its
	 * type, name, count and links to the site and to its title list.
	 */
	@Override
	public Response countBySite(HttpServletRequest servletRequest, Request request, List<Long> partners,
			List<String> filters, List<String> orFilters) {

		ResponseBuilder builder = null;
		builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_VIEW, SITES_VIEW);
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
				rootNode = expListBuilder.build();
			} catch (RuntimeException ex) {
				logger.error(ex);
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}

			TitleFilter titleFilter = new TitleFilter(rootNode);
			titleFilter.setCriteriaMode(CriteriaMode.SITE);

			Map<Long, Long> searchResults = getTitleSearchService().getCountBySite(titleFilter, paramBld.getPartnerIds());
			logger.debug(new StringBuilder("SearchResults: ").append(searchResults).toString());
			List<SiteTitleCount> siteCountSummary = new ArrayList<>();
			for (Map.Entry<Long, Long> summary : searchResults.entrySet()) {
				int siteId = summary.getKey().intValue();
				int titleCount = summary.getValue().intValue();

				logger.debug(new StringBuilder(String.valueOf(siteId)).append("/").append(titleCount).toString());

				SiteTitleCount stc = new SiteTitleCount();

				Site site = getSiteManager().getSite(siteId);
				// The type is the entity's simple class name with its first letter lowered, e.g.
				// "DistributionSite" becomes "distributionSite".
				String siteType = site.getClass().getSimpleName();
				siteType = new StringBuilder(String.valueOf(Character.toLowerCase(siteType.charAt(0))))
						.append(siteType.substring(1)).toString();

				stc.setType(siteType);
				stc.setName(site.getName());
				stc.setTitleCount(titleCount);
				stc.setSiteHref(HrefHelper
						.buildContentServiceHref(servletRequest, new StringBuilder("sites/").append(siteId).toString()));
				stc.setTitleHref(HrefHelper
						.buildContentServiceHref(servletRequest, new StringBuilder("titles/?siteId=").append(siteId).toString()));

				siteCountSummary.add(stc);
			}

			String output = jsonMarshaller.getResultsAsJson(siteCountSummary);

			return Response.status(Response.Status.OK)
					.header(CACHE_CONTROL, NO_CACHE)
					.type(paramBld.getMediaType())
					.entity(output)
					.build();

		} catch (IllegalArgumentException e) {
			logger.error(ERROR, e);
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			if (ex.getCause() instanceof IllegalArgumentException) {
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			logger.error(ERROR_HAPPENED, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Returns true without touching sites when no ids are requested; otherwise adds the sites
	 * found and returns true when at least one id matched.
	 */
	@Transactional
	private boolean validateSiteFilter(List<Integer> filterSiteIds, List<Site> sites) {
		if (CollectionUtils.isEmpty(filterSiteIds)) {
			return true;
		}
		sites.addAll(getSiteManager().getSitesByIds(filterSiteIds));
		return !sites.isEmpty();
	}

	/**
	 * Deletes or retires a title. After the permission, existence and partner checks, any builder
	 * from the conditional-header check gives 412 before anything is changed. With retire set the
	 * title is retired; otherwise a copy is deleted through the site title manager and any other
	 * title through the title manager, both passing the force flag. Success is 204.
	 */
	@Override
	public Response delete(
			HttpServletRequest servletRequest, Request request, Long titleId, Boolean retire,
			Boolean isForceDelete) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_DELETE);
			if (builder != null) {
				return builder.build();
			}

			if (!getTitleManager().isActive(titleId)) {
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type("text/plain")
						.build();
			}

			Title title = getTitleManager().get(titleId);

			if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
				return ResponseUtil.createUnauthorizedResponse();
			}

			builder = request.evaluatePreconditions(title.getLastModifiedTime());

			if (builder != null) {
				return Response.status(Response.Status.PRECONDITION_FAILED).header(CACHE_CONTROL, NO_CACHE).build();
			}

			if (retire) {
				getTitleManager()
						.retire(titleId, new TitleActionSource(CONTENT_MANAGEMENT, "Title Web Service", getCurrentUser()));
			} else {
				if (title.isCopy()) {
					getSiteTitleManager().deleteTitle(titleId, isForceDelete);
				} else {
					getTitleManager().delete(titleId, isForceDelete);
				}
			}

			return Response.status(Response.Status.NO_CONTENT)
					.build();

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Targets a title to sites. EJB exceptions are unwrapped by handleEjbExceptions so a missing
	 * site becomes a 400 rather than a 500.
	 */
	@Override
	public Response targetTitle(HttpServletRequest request, Long titleId, List<Integer> siteIds,
			Boolean targetToFailedSite) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, SITE_TARGET);
			if (builder != null) {
				return builder.build();
			}
			return targetTitleInside(request, titleId, siteIds, targetToFailedSite);

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (EJBException e) {
			return handleEjbExceptions(e);
		} catch (Exception ex) {
			logger.error("TargetTitle Error", ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Only a SiteNotFoundException cause is treated as a client error; every other EJB failure is
	 * a 500 with the wrapper's message.
	 */
	private Response handleEjbExceptions(EJBException e) {
		logger.error(ERROR, e);
		Throwable t = e.getCause();
		if (t instanceof SiteNotFoundException) {
			return ResponseUtil.createBadRequestResponse(t.getMessage());
		} else {
			return ResponseUtil.createInternalServerErrorResponse(e.getMessage());
		}
	}

	/**
	 * Retargeting to failed sites picks its own sites, so combining it with explicit site ids is
	 * rejected with 400.
	 */
	private Response targetTitleInside(HttpServletRequest request, Long titleId, List<Integer> siteIds,
			Boolean targetToFailedSite)
			throws SAXException, IOException, XPathExpressionException {
		if (targetToFailedSite && !CollectionUtils.isEmpty(siteIds)) {
			return ResponseUtil.createBadRequestResponse(
					"Retarget title(s) to failed site(s) is not applicable with specific site ids.");
		}

		return targetToFailedSite ?
						retargetToFailedSites(request, titleId) :
						targetTitleToSites(request, titleId, siteIds);
	}

	/**
	 * Answers 202 when the title is among the retargeted ids, otherwise a 500 with the recorded
	 * failure for that title, or a generic message when it is in neither result.
	 */
	private Response retargetToFailedSites(HttpServletRequest request, Long titleId) {
		RetargetToFailedSitesResult result = new RetargetToFailedSitesResult();
		result = TitleTargetHelper.getInstance().targetToFailedSites(titleId, result);
		if (result.getTargetedTitleIds().contains(titleId)) {
			return Response.status(Response.Status.ACCEPTED)
					.type(getMediaType(request))
					.entity(new StringBuilder("Title ").append(titleId).append(" is successfully retargeted to failed sites.").toString())
					.build();
		}
		if (result.getFailedIds().containsKey(titleId)) {
			return ResponseUtil.createInternalServerErrorResponse(result.getFailedIds().get(titleId));
		}
		return ResponseUtil.createInternalServerErrorResponse(new StringBuilder("Unable to retarget title ")
																											.append(titleId)
																											.append(" to failed sites.")
																											.toString());
	}

	/**
	 * Copies the query's site ids so adding body ids never changes the caller's list. A non-empty
	 * body must be XML or JSON, and its ids are appended to the query ids; a body of any other
	 * type is a 400. Example: query ids [3] and a JSON body naming ".../sites/7" target [3, 7].
	 */
	private Response targetTitleToSites(HttpServletRequest request, Long titleId, List<Integer> siteIds)
			throws SAXException, IOException, XPathExpressionException {
		List<Integer> siteIdsToTarget = (siteIds == null) ? null : new ArrayList<>(siteIds);
		String contentType = request.getContentType();
		int length = request.getContentLength();
		if (length > 0 && contentType != null && contentType.contains("application/xml")) {
			siteIdsToTarget = collectSiteIdsFromXmlInput(request, siteIdsToTarget);
		} else if (length > 0 && contentType != null && contentType.contains("application/json")) {
			siteIdsToTarget = collectSiteIdsFromJsonInput(request, siteIdsToTarget);
		} else if (length > 0) {
			return ResponseUtil.createBadRequestResponse("Content-Type for either XML or JSON is required.");
		}

		return targetAndResponse(request, titleId, siteIdsToTarget);
	}

	/**
	 * With no ids at all, the site manager picks sites through targetWithRules and only its active
	 * sites are reported; otherwise the title is targeted to exactly the given ids.
	 */
	private Response targetAndResponse(HttpServletRequest request, Long titleId, List<Integer> siteIdsToTarget) {
		Set<Site> sitesTargeted;
		if (siteIdsToTarget == null || siteIdsToTarget.isEmpty()) {
			sitesTargeted = getSiteManager().targetWithRules(titleId).getActiveSites();
		} else {
			sitesTargeted = getSiteManager().target(titleId, siteIdsToTarget);
		}
		return buildTargetedResponse(request, sitesTargeted);
	}

	private List<Integer> collectSiteIdsFromJsonInput(HttpServletRequest request, List<Integer> siteIds)
			throws IOException {
		List<Integer> siteIdsToTarget = (siteIds == null) ? new ArrayList<>() : siteIds;
		JsonFactory factory = new JsonFactory();
		ObjectMapper mapper = new ObjectMapper(factory);

		TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {
		};

		Map<String, Object> o = mapper.readValue(request.getInputStream(), typeRef);
		Map resourceList = (Map) o.get("resourceList");

		// A resourceList without a site entry leaves the ids unchanged.
		if (!resourceList.containsKey("site")) {
			return siteIdsToTarget;
		}

		if (resourceList.get("site") instanceof Map) {
			Map s = (Map) resourceList.get("site");
			String href = s.get("@href")
					.toString();
			siteIdsToTarget.add(Integer.parseInt(href.substring(href.lastIndexOf('/') + 1)));
		} else if (resourceList.get("site") instanceof List) {
			List sites = (List) resourceList.get("site");
			for (Map s : (List<Map>) sites) {
				String href = s.get("@href")
						.toString();
				siteIdsToTarget.add(Integer.parseInt(href.substring(href.lastIndexOf('/') + 1)));
			}
			return siteIdsToTarget;
		} else {
			return siteIdsToTarget;
		}

		return siteIdsToTarget;
	}

	/**
	 * Reads every site href attribute under resourceList and appends the number after its last
	 * slash, as the JSON variant does.
	 */
	private List<Integer> collectSiteIdsFromXmlInput(HttpServletRequest request, List<Integer> siteIds)
			throws SAXException, IOException, XPathExpressionException {
		List<Integer> siteIdsToTarget = siteIds;
		if (siteIdsToTarget == null) {
			siteIdsToTarget = new ArrayList<>();
		}

		DocumentBuilder db = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder();
		Document doc = db.parse(request.getInputStream());

		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();

		NodeList nodes = ((NodeList) xpath.evaluate("/resourceList/site/@href", doc, XPathConstants.NODESET));

		for (int i = 0; i < nodes.getLength(); i++) {
			String href = nodes.item(i)
					.getTextContent();
			siteIdsToTarget.add(Integer.parseInt(href.substring(href.lastIndexOf('/') + 1)));
		}
		return siteIdsToTarget;
	}

	/**
	 * Defaults to JSON; any Accept header containing "application/xml" selects XML, even when JSON
	 * is listed too.
	 */
	private MediaType getMediaType(HttpServletRequest request) {
		MediaType mediaType = MediaType.APPLICATION_JSON_TYPE;

		String acceptHeader = request.getHeader("Accept");
		if (acceptHeader != null && acceptHeader.contains("application/xml")) {
			mediaType = MediaType.APPLICATION_XML_TYPE;
		}

		return mediaType;
	}

	/**
	 * The targeted sites are returned with 202 in the format chosen from the Accept header.
	 */
	private Response buildTargetedResponse(HttpServletRequest request, Set<Site> sitesTargeted) {
		MediaType mediaType = getMediaType(request);
		String output;
		if (mediaType.equals(MediaType.APPLICATION_XML_TYPE)) {
			output = XmlMarshaller.buildSiteXml(sitesTargeted, request);
		} else {
			output = JsonMarshaller.buildSiteJson(sitesTargeted, request);
		}

		return Response.status(Response.Status.ACCEPTED)
				.type(mediaType)
				.entity(output)
				.build();
	}


	/**
	 * Lists the distribution site titles of a title, with their tracking sites when type is "all".
	 * A missing or DELETED title gives 404; the output format comes from the request's media type.
	 */
	@Override
	public Response getChildTitles(Request rsRequest, HttpServletRequest request, Long titleId, String type) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}

			Title masterTitle = getTitleManager().get(titleId);
			if (masterTitle == null || masterTitle.getStatus() == TitleStatus.DELETED) {
				return Response.status(Response.Status.NOT_FOUND)
						.type("text/plain")
						.build();
			}

			final List<CMSTitle> cmsTitles = getCMSTitleList(titleId, type);

			MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(rsRequest);
			String result;
			if (mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {
				result = JsonMarshaller.getSiteTitlesResultAsJson(cmsTitles, request, type);
			} else {
				result = XmlMarshaller.getSiteTitlesResultAsXML(cmsTitles, request, type);
			}

			return Response.ok()
					.entity(result)
					.type(mediaType)
					.build();

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Looks the id up as a master title first; when it has no site titles, the id is tried as a
	 * site title itself, so a site title id returns a one-entry list for its own record.
	 */
	@Transactional
	private List<CMSTitle> getCMSTitleList(Long titleId, String type) {
		List<DistributionSiteTitle> distributeTitles = getSiteManager().getDistributionSiteTitlesByMasterTitleId(titleId);
		if (distributeTitles == null || distributeTitles.isEmpty()) {
			distributeTitles = new ArrayList<>();
			DistributionSiteTitle siteTitle = getSiteManager().getDistributionSiteTitle(titleId);
			if (siteTitle != null) {
				distributeTitles.add(siteTitle);
			}
		}
		return getCMSTitles(distributeTitles, type);
	}

	/**
	 * Each entry carries the site title id, its distribution status name and its distribution
	 * site. Tracking sites are added only when type equals "all" exactly, since StringUtils.equals
	 * is case-sensitive.
	 */
	private List<CMSTitle> getCMSTitles(List<DistributionSiteTitle> distributeTitles, String type) {
		if (distributeTitles == null || distributeTitles.isEmpty()) {
			return Collections.emptyList();
		}
		List<CMSTitle> cmsTitles = new ArrayList<>(distributeTitles.size());
		for (DistributionSiteTitle distTitle : distributeTitles) {
			CMSTitle siteTitle = new CMSTitle();
			cmsTitles.add(siteTitle);
			siteTitle.setId(distTitle.getTitle()
					.getId())
					.setDistributionStatus(distTitle.getStatus()
							.name());
			siteTitle.setSite(new com.sysavio.cms.services.data.Site(distTitle.getDistributionSite()
					.getId()
					.intValue(), distTitle.getDistributionSite()
					.getName()));
			if (!StringUtils.equals("all", type)) {
				continue;
			}

			List<TrackingSiteTitle> tTitles = getSiteManager()
					.getTrackingSiteTitles(distTitle.getTitle()
							.getId());
			if (tTitles == null || tTitles.isEmpty()) {
				continue;
			}
			for (TrackingSiteTitle tt : tTitles) {
				TrackingSite ts = new TrackingSite();
				ts.setId(tt.getTrackingSite()
						.getId())
						.setName(tt.getTrackingSite()
								.getName())
						.setStatus(tt.getStatus()
								.name());
				siteTitle.getTrackingSite()
						.add(ts);
			}
		}
		return cmsTitles;
	}

	/**
	 * Ingests a metadata document for a provider. A TitleIngestException, thrown directly or found
	 * as the root cause, becomes a 400; other failures become a 500 with the root cause's message.
	 */
	@Override
	public Response ingest(
			HttpServletRequest request, String providerId, String contentClassName,
			Boolean sendWorkflowMsg, String selectorKey) {
		try {
			ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(request, null, TITLE_CREATE);
			if (builder != null) {
				return builder.build();
			}

			return doIngest(request, providerId, contentClassName, sendWorkflowMsg, selectorKey);

		} catch (TitleIngestException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createBadRequestResponse(ex.getMessage());

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();

		} catch (Exception ex) {
			logger.error("fail to ingest title.", ex);
			Throwable rootCause = ExceptionUtils.getRootCause(ex);
			if (rootCause instanceof TitleIngestException) {
				return ResponseUtil.createBadRequestResponse(rootCause.getMessage());
			}
			return ResponseUtil.createInternalServerErrorResponse(rootCause.getMessage());
		}
	}

	/**
	 * Creates a title, or updates one when the document carries exactly one existing title id. The
	 * order is fixed: partner lookup and authorization, body parse, id check, license check
	 * (create path only), create or update, normalize, save, NORMALIZED status. The response body
	 * holds only the validation messages, with Last-Modified and Location pointing at the saved
	 * title.
	 */
	@Transactional
	public Response doIngest(HttpServletRequest request, String providerId, String contentClassName,
			Boolean sendWorkflowMsg, String selectorKey)
			throws TitleIngestException, TitleValidationException, TransformerException, TitleDocumentActionException {
		Partner partner;
		try {
			partner = partnerManagement.getSourceOrSelfPartner(providerId);
		} catch (PMMException pmme) {
			logger.error(ERROR, pmme);
			return ResponseUtil.createBadRequestResponse(pmme.getMessage());
		}
		if (!PartnerUtils.checkAuthorization(partner.getId())) {
			return ResponseUtil.createUnauthorizedResponse();
		}

		Document document;
		try {
			document = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder()
					.parse(request.getInputStream());
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createBadRequestResponse(UNABLE_TO_PARSE_REQUEST_BODY);
		}

		List<Long> ids = getTitleManager().getTitleIDs(document);
		// More than one title id in the document is answered with 500, not 400.
		if (ids.size() > 1) {
			return ResponseUtil.createInternalServerErrorResponse("multiple entries for asset identifier");
		}

		ISavedTitle savedTitle;
		ITitleActionSource source = newTitleActionSource();
		if (ids.size() == 1 && ids.get(0) != null) {
			savedTitle = titleIngestServiceInstance.updateTitleForMetadata(document, ids.get(0), source);
		} else {
			checkLicense(contentClassName);
			savedTitle = titleIngestServiceInstance.createTitleForMetadata(document, providerId, contentClassName, source);
		}

		NormalizedItem normalizedItem = getTitleManager()
				.normalizeTitle(savedTitle.getTitle(), TreEvent.INGESTED.name());
		List<TitleValidationMessage> messages;
		try {
			// The save is first tried with false; on a TitleValidationException the same title is
			// saved again with true and the exception's messages are reported instead of the save
			// result's.
			savedTitle = getTitleManager().update(savedTitle.getTitle(), false, source);
			messages = savedTitle.getValidationMessages();
		} catch (TitleValidationException e) {
			logger.info(e);
			messages = e.getMessages();
			savedTitle = getTitleManager().update(savedTitle.getTitle(), true, source);
		}
		statusService.sendStatus(savedTitle.getTitle(), "NORMALIZED", normalizedItem.getNormalizationChangeInfo(),
				true, source.getComponentName(), source.getEntityName(), source.getID());

		document = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder()
				.newDocument();
		final Element e = XmlUtil.getValidationErrorMessages(messages, document);
		document.appendChild(e);

		String docContents = XmlUtil.getDocumentContents(document);

		// savedTitle and messages are reassigned above, so final copies are needed for the lambda
		// to capture them.
		final List<TitleValidationMessage> callBackMessages = messages;
		final ISavedTitle callBackSavedTitle = savedTitle;
		// the workflow message is only sent once the transaction has committed
		TransactionalRegister.getInstance()
				.registerCommitCallback(ignored -> {
					// A failure here is only logged, since the response has already been built by
					// the time the commit callback runs.
					try {
						sendWorkflowMsgIfEnabled(providerId, contentClassName, sendWorkflowMsg, selectorKey,
								callBackSavedTitle, callBackMessages);
					} catch (Exception ex) {
						logger.error(new StringBuilder("Send workflow message failed in ingest api with error: ")
								.append(ex.getMessage())
								.toString());
					}
				});

		return Response.ok()
				.entity(docContents)
				.header(LAST_MODIFIED, newWebDateFormat().format(savedTitle.getTitle()
						.getLastModifiedTime()))
				.header(LOCATION, HrefHelper.buildTitleGetHref(request, savedTitle.getTitle()
						.getId()))
				.build();
	}

	/**
	 * Sends a post-ingest workflow message only when the flag is Boolean.TRUE, so a null flag
	 * counts as false, and only when a saved title exists. The message carries the title id and
	 * status, provider and content class, a random UUID, whether validation passed, the joined
	 * validation messages and the selector key.
	 */
	private void sendWorkflowMsgIfEnabled(String providerId, String contentClassName, Boolean sendWorkflowMsg,
			String selectorKey, ISavedTitle savedTitle, List<TitleValidationMessage> messages)
			throws Exception {
		if (Boolean.TRUE.equals(sendWorkflowMsg) && savedTitle != null) {
			boolean validationSuccess = !TitleUtil.validationFailed(messages);
			String validationMessage = TitleUtil.joinValidationMessages(messages);
			PostIngestMessageBuilder postIngestMessageBuilder = new PostIngestMessageBuilder(savedTitle.getTitle()
					.getId(),
					savedTitle.getTitle()
							.getStatus()
							.toString(),
					providerId, contentClassName, null, null, UUID.randomUUID()
					.toString(),
					validationSuccess,
					validationMessage, selectorKey);
			IMessage msg = postIngestMessageBuilder.build();
			logger.info(new StringBuilder("Sending message:").append(msg.getPayload()
					.getContent())
					.toString());
			WorkflowCreationSender.send(msg);
		}
	}

	/**
	 * Updates a title from a cmsTitle document with optimistic checks: the body's revision must
	 * equal the title's latest revision and the ETag header must equal the title's last-modified
	 * milliseconds as returned by getTitle. Asset ids in the body must all belong to the existing
	 * title. The saved title is returned in the internal specification with fresh Last-Modified,
	 * Location and ETag headers.
	 */
	@Override
	public Response update(HttpServletRequest request, Long titleId, String sendEvent, String contentClassName,
			Boolean sendWorkflowMsg, String selectorKey) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			Document document;
			Node cmsTitle;
			int revision;
			try {
				document = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder()
						.parse(request.getInputStream());
				cmsTitle = XmlUtil.findFirstChildNode("cmsTitle", document);

				Node ecmfSpec = XmlUtil.findFirstChildNode("metadata/" + "ECMFSpec", cmsTitle);
				Node href = cmsTitle.getAttributes()
						.getNamedItem("href");

				Node revisionStr = ecmfSpec.getAttributes()
						.getNamedItem("revision");
				if (revisionStr == null || revisionStr.getTextContent()
						.isEmpty()) {
					return ResponseUtil.createBadRequestResponse("You need to provide a revision number.");
				}

				// A non-numeric revision throws here and is answered by the catch below as an
				// unparsable body.
				revision = Integer.parseInt(revisionStr.getTextContent());

				// Example: href ".../titles/42" passes for path id 42 and gives 400 for 43; an
				// href without a slash makes start 0 and skips the check.
				if (href != null) {
					String hrefStr = href.getTextContent();
					int start = hrefStr.lastIndexOf('/') + 1;
					if (start > 0 && !titleId.equals(Long.parseLong(hrefStr.substring(start)))) {
						return ResponseUtil.createBadRequestResponse("TitleId doesn't match xml contents.");
					}
				}

				// A DOM document allows only one root element, so cmsTitle is removed before
				// ECMFSpec becomes the root the binder reads.
				document.removeChild(cmsTitle);
				document.appendChild(ecmfSpec);

			} catch (Exception ex) {
				logger.error(ERROR, ex);
				return ResponseUtil.createBadRequestResponse(UNABLE_TO_PARSE_REQUEST_BODY);
			}

			Title origTitle = getTitleManager().get(titleId);

			//check Etag
			String etag = request.getHeader("ETag");
			if (etag == null) {
				return ResponseUtil.createBadRequestResponse("please provide ETag.");
			}
			if (!etag.equals(String.valueOf(origTitle.getLastModifiedTime()
					.getTime()))) {
				return ResponseUtil.createBadRequestResponse(new StringBuilder("Invalid ETag: ").append(etag).toString());
			}

			int sysRevisionNumber = origTitle.getAsset()
					.getLatestRevisionNumber();

			Map<Long, String> assetMap = new HashMap<>();
			TitleUtil.getAllAssetIds(assetMap, origTitle.getAsset());

			if (!PartnerUtils.checkAuthorization(origTitle.getPartnerId())) {
				return ResponseUtil.createUnauthorizedResponse();
			}

			// A revision that does not match the stored one is rejected with the current revision
			// number so the client can re-read and retry.
			if (revision != sysRevisionNumber) {
				return ResponseUtil.createBadRequestResponse(new StringBuilder("Revision collision detected. The current revision is: ")
						.append(sysRevisionNumber)
						.toString());
			}

			Specification spec = specManager.getInternalSpecification();

			// Every converted asset is checked against the id map from the stored title, so an
			// asset id unknown to this title rejects the whole update.
			List<Asset> assets = binder.convert(document);

			for (Asset asset : assets) {
				if (!TitleUtil.isValidateAgainstMap(assetMap, asset)) {
					return ResponseUtil.createBadRequestResponse("Asset Ids don't match up with existing content. ");
				}
			}

			// Only the first converted asset becomes the title's root asset.
			origTitle.setAsset(assets.get(0));

			ISavedTitle savedTitle;
			String userName = EndpointsAuthorizationUtil.getUserName(request);

			// "UIUPDATED", in any case, routes the save through the UI service with the caller's
			// user name; any other value uses the normalize-and-update path.
			if ("UIUPDATED".equalsIgnoreCase(sendEvent)) {
				savedTitle = uiUpdateTitle(userName, origTitle);
			} else {
				savedTitle = updateTitle(origTitle);
			}

			// Unlike ingest, the workflow message here is sent inside the request, not after
			// commit, and the provider id comes from the title's partner.
			if (Boolean.TRUE.equals(sendWorkflowMsg)) {
				String providerId = partnerManagement.getPartner(savedTitle.getTitle().getPartnerId()).getProviderId();
				sendWorkflowMsgIfEnabled(providerId, contentClassName, sendWorkflowMsg, selectorKey, savedTitle,
						savedTitle.getValidationMessages());
			}

			Document result = XmlUtil.convertTitle(spec, request, savedTitle.getTitle(), savedTitle.getValidationMessages());
			String docContents = XmlUtil.getDocumentContents(result);

			return Response.ok()
					.entity(docContents)
					.header(LAST_MODIFIED, newWebDateFormat().format(savedTitle.getTitle()
							.getLastModifiedTime()))
					.header(LOCATION, HrefHelper.buildTitleGetHref(request, savedTitle.getTitle()
							.getId()))
					.header("ETag", savedTitle.getTitle()
							.getLastModifiedTime()
							.getTime())
					.build();

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();

		} catch (Exception ex) {
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Normalizes the title, saves the normalized copy, and on a validation failure saves it again
	 * with true and returns those messages in a new SaveResult. Each save call gets its own new
	 * action source for the current user; the NORMALIZED status is sent after the save in both
	 * cases.
	 */
	@Transactional
	private ISavedTitle updateTitle(Title titleToSave)
			throws Exception {
		ISavedTitle result = null;
		NormalizedItem normalizedItem = getTitleManager().normalizeTitle(titleToSave, TreEvent.INGESTED.name());
		final Title newTitleToSave = normalizedItem.getTitle();
		final ITitleActionSource source = newTitleActionSource();
		try {
			result = getTitleManager().update(newTitleToSave, false, newTitleActionSource());
		} catch (TitleValidationException ex) {
			logger.warn(ex);
			result = getTitleManager().update(newTitleToSave, true, newTitleActionSource());
			result = new SaveResult(result.getTitle(), ex.getMessages());
		}
		statusService.sendStatus(newTitleToSave, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(), true,
				source.getComponentName(), source.getEntityName(), source.getID());
		return result;
	}

	/**
	 * The request key, plan mode, partner id and ME request key are all passed as null. A
	 * validation failure saves the title as a draft instead and returns the validation messages
	 * with it.
	 */
	@Transactional
	private ISavedTitle uiUpdateTitle(String userName, Title titleToSave)
			throws Exception {
		Long requestKey = null;
		String planMode = null;
		String meRequestKey = null;
		ISavedTitle result = null;
		String partnerId = null;

		try {
			result = pmmUIService.updateTitleMetadata(titleToSave, requestKey, planMode, meRequestKey,
					CONTENT_MANAGEMENT, partnerId, userName, meRequestKey);
		} catch (TitleValidationException e) {
			logger.info(e);
			Title savedTitle = pmmUIService.updateTitleMetadataAsDraft(titleToSave, CONTENT_MANAGEMENT, partnerId,
					userName);
			result = new SaveResult(savedTitle, e.getMessages());
		}
		return result;
	}

	/**
	 * All action sources built here name the content-management component, the metadata title
	 * service and the current user.
	 */
	private ITitleActionSource newTitleActionSource() {
		return new TitleActionSource(CONTENT_MANAGEMENT, "Metadata Title Service", getCurrentUser());
	}

	/**
	 * Creates a new title from a cmsTitle document. The license check runs before the permission
	 * check, and any exception from either becomes a 403 with its message. ECMF identifiers are
	 * stripped from the body before conversion, the partner and content class are resolved,
	 * content-class metadata is applied, and the title is normalized before it is created.
	 */
	@Override
	public Response create(HttpServletRequest request, String providerId, String contentClassName,
			Boolean sendWorkflowMsg, String selectorKey) {
		try {
			checkLicense(contentClassName);
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_CREATE);
			if (builder != null) {
				return builder.build();
			}
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return Response.status(Response.Status.FORBIDDEN)
					.type("text/plain")
					.entity(ex.getMessage())
					.build();
		}

		try {
			Document doc;

			try {
				doc = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder()
						.parse(request.getInputStream());
				Node cmsTitle = XmlUtil.findFirstChildNode("cmsTitle", doc);
				Node ecmfSpec = XmlUtil.findFirstChildNode("metadata/" + "ECMFSpec", cmsTitle);

				doc.removeChild(cmsTitle);
				doc.appendChild(ecmfSpec);
				XmlUtil.stripOutEcmfIdentifiers(doc);

			} catch (Exception ex) {
				logger.error(ERROR, ex);
				return ResponseUtil.createBadRequestResponse(UNABLE_TO_PARSE_REQUEST_BODY);
			}

			Specification spec = specManager.getInternalSpecification();
			Title title = new Title();

			Partner partner;
			try {
				partner = partnerManagement.getSourceOrSelfPartner(providerId);
			} catch (PMMException pmme) {
				logger.error(ERROR, pmme);
				return ResponseUtil.createBadRequestResponse(pmme.getMessage());
			}

			title.setPartnerId(partner.getId());
			if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
				return ResponseUtil.createUnauthorizedResponse();
			}

			try {
				// getContentClassId throws for an unknown name and for a lookup failure; both
				// become a 400 naming the requested class.
				title.setContentClassId(getContentClassId(contentClassName));
			} catch (Exception ex) {
				logger.error(ERROR, ex);
				return ResponseUtil.createBadRequestResponse(new StringBuilder("Invalid Content Class: ").append(contentClassName).toString());
			}

			List<Asset> assets = binder.convert(doc);

			title.setAsset(assets.get(0));

			try {
				contentClassService.applyContentClassMetadataForIngest(title);
			} catch (Exception ex) {
				// Only a ContentClassPersistenceException cause is a client error here; any other
				// failure is rethrown to the outer 500 handler.
				if (ex.getCause() instanceof ContentClassPersistenceException) {
					logger.warn(ex);
					return ResponseUtil.createBadRequestResponse(ex.getMessage());
				}
				throw ex;
			}

			NormalizedItem normalizedItem = getTitleManager().normalizeTitle(title, TreEvent.INGESTED.name());
			title = normalizedItem.getTitle();

			ISavedTitle savedTitle = null;
			List<TitleValidationMessage> messages;
			ITitleActionSource source = newTitleActionSource();
			try {
				// As with update, a validation failure makes a second create with true; the
				// metrics log is written on either path, and an EJB failure caused by
				// TitlePersistenceException becomes a 400.
				savedTitle = getTitleManager().create(title, false, source);
				com.sysavio.watchpoint.pmm.title.TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Ingested);
				messages = savedTitle.getValidationMessages();
			} catch (TitleValidationException ex) {
				logger.warn(ex);
				messages = ex.getMessages();
				savedTitle = getTitleManager().create(title, true, source);
				com.sysavio.watchpoint.pmm.title.TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Ingested);
			} catch (EJBException ex) {
				if (ex.getCause() instanceof TitlePersistenceException) {
					logger.warn(ex);
					return ResponseUtil.createBadRequestResponse(ex.getMessage());
				}
				throw ex;
			}

			statusService.sendStatus(title, "NORMALIZED", normalizedItem.getNormalizationChangeInfo(),
					true, source.getComponentName(), source.getEntityName(), source.getID());

			sendWorkflowMsgIfEnabled(providerId, contentClassName, sendWorkflowMsg, selectorKey, savedTitle, messages);

			Document result = XmlUtil.convertTitle(spec, request, savedTitle.getTitle(), messages);
			String docContents = XmlUtil.getDocumentContents(result);

			return Response.ok()
					.entity(docContents)
					.header(LAST_MODIFIED, newWebDateFormat().format(savedTitle.getTitle()
							.getLastModifiedTime()))
					.header(LOCATION, HrefHelper.buildTitleGetHref(request, savedTitle.getTitle()
							.getId()))
					.header("ETag", savedTitle.getTitle()
							.getLastModifiedTime()
							.getTime())
					.build();

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * A null or empty name selects the default content class; an unknown name throws
	 * IllegalArgumentException, and a persistence failure is rethrown as a RuntimeException
	 * keeping the cause.
	 */
	private Long getContentClassId(String contentClassName) {
		try {
			if (contentClassName == null || contentClassName.isEmpty()) {
				return contentClassService.getDefaultContentClassId();
			}
			Long id = contentClassService.getContentClassIdByName(contentClassName);
			if (id == null) {
				String msg = new StringBuilder("The content class[").append(contentClassName)
						.append("] was not found.")
						.toString();
				throw new IllegalArgumentException(msg);
			}
			return id;
		} catch (ContentClassPersistenceException e) {
			String msg = new StringBuilder("Failed to get content class[").append(contentClassName)
					.append("], error: ")
					.append(e.getLocalizedMessage())
					.toString();

			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Serves a resized poster or box-cover image of an active title. Size defaults to "large" and
	 * only "large" or "medium" in any case is accepted; ServiceThumbnailHandler picks the image,
	 * and no image gives 404. A conditional request may return 304, or 400 for a malformed date,
	 * before any bytes are streamed.
	 */
	@Override
	public Response getThumbnail(HttpServletRequest request, long titleId, String assetId, String size) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}

			if (!getTitleManager().isActive(titleId)) {
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type("text/plain")
						.build();
			}

			if (StringUtils.isEmpty(size)) {
				size = "large";
			}

			if (!("large".equalsIgnoreCase(size) || "medium".equalsIgnoreCase(size))) {
				return ResponseUtil.createBadRequestResponse(
						new StringBuilder("Invalid size : ").append(size).append(". The valid size param shall be \"large\" or \"medium\". ")
								.toString());
			}

			ServiceThumbnailHandler sth = new ServiceThumbnailHandler(titleId, assetId, size);
			ResizeImageResult resizedImageResult = sth.getResizeImageFile();
			byte[] imageContent = null;
			String lastModifiedTime = null;
			if (resizedImageResult != null) {
				imageContent = resizedImageResult.getImageContent();
				lastModifiedTime = resizedImageResult.getLastModifiedTime();
			}

			if (imageContent == null) {
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type("text/plain")
						.build();
			}

			final byte[] imageContentForStream = imageContent;
			// The result's last-modified time is a string of epoch milliseconds, and Last-Modified
			// and the conditional check both derive from it.
			Date resizedImageLastModifiedDate = new Date(Long.valueOf(lastModifiedTime).longValue());
			Response response = thumbnailModifiedChecker(request, resizedImageLastModifiedDate);
			if (response != null) {
				return response;
			}
			webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			StreamingOutput stream = new StreamingOutput() {
				public void write(OutputStream output)
						throws IOException, WebApplicationException {
					try {
						pipeImageContent(imageContentForStream, output);
					} catch (Exception e) {
						throw new WebApplicationException(e);
					}
				}
			};
			return Response.ok(stream)
					.header(LAST_MODIFIED, newWebDateFormat().format(resizedImageLastModifiedDate))
					.header(CACHE_CONTROL, NO_CACHE)
					.header("ETag", resizedImageLastModifiedDate)
					.build();

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error("Failed to get a thumbnail.", ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * The stream is closed in finally whether or not the write succeeds; write failures are
	 * wrapped in ThumbnailGenerationException, which the StreamingOutput rewraps as
	 * WebApplicationException.
	 */
	private void pipeImageContent(byte[] imageContent, OutputStream os)
			throws ThumbnailGenerationException, IOException {
		try {
			os.write(imageContent);
			os.flush();
		} catch (Exception e) {
			String msg = "Meets excption during piping image content.";
			throw new ThumbnailGenerationException(msg, e);
		} finally {
			os.close();
		}
	}

	/**
	 * Returns null to send the image, 304 when it is not newer than If-Modified-Since, and 400
	 * when the header cannot be parsed. The image time is cut to whole seconds because the header
	 * carries none: an image at 1000750 ms becomes 1000000, equal to a header parsed as 1000000,
	 * so the answer is 304.
	 */
	private Response thumbnailModifiedChecker(HttpServletRequest request, Date resizedImageLastModifiedDate) {
		try {
			String ifModifiedSince = request.getHeader("If-Modified-Since");
			if (StringUtils.isEmpty(ifModifiedSince)) {
				return null;
			}
			Date ifModifiedSinceDate = newWebDateFormat().parse(ifModifiedSince);
			if (new Date(resizedImageLastModifiedDate.getTime() / 1000 * 1000).compareTo(ifModifiedSinceDate) > 0) {
				return null;
			}

			return Response.status(Response.Status.NOT_MODIFIED).header(CACHE_CONTROL, NO_CACHE).type("text/plain")
					.build();
		} catch (ParseException e) {
			return ResponseUtil
					.createBadRequestResponse("Format of \"If-Modified-Since\" parameter in http request head is incorrect.");
		}
	}

	/**
	 * Counts master titles per distribution status and in total, limited to the caller's
	 * authorized partners and an optional creation-date range. Both bounds are checked with
	 * isSummaryDate and become createDate filters that every count shares. One TitleFilter is
	 * reused, its root node replaced before each count, and results holds the five status counts
	 * followed by the total.
	 */
	@Override
	public Response titleCountSummary(HttpServletRequest servletRequest, Request request, String createDateAfter,
			String createDateBefore, List<Long> partners) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}

			List<Long> partnerIds;
			try {
				partnerIds = PartnerUtils.getAuthorizedPartnerIds(partners);
			} catch (UnauthorizedUserException ex) {
				logger.warn(ex);
				return ResponseUtil.createUnauthorizedResponse(ex.getMessage());
			}

			List<String> dateFilters = new ArrayList<>();
			if (StringUtils.isNotEmpty(createDateAfter)) {
				if (!isSummaryDate(createDateAfter)) {
					return ResponseUtil.createBadRequestResponse("The createDateAfter format should be yyyy-MM-dd or yyyy-MM-dd HH:mm:ss.");
				}
				dateFilters.add(new StringBuilder("createDate:greaterthan:").append(createDateAfter).toString());
			}
			if (StringUtils.isNotEmpty(createDateBefore)) {
				if (!isSummaryDate(createDateBefore)) {
					return ResponseUtil.createBadRequestResponse("The createDateBefore format should be yyyy-MM-dd or yyyy-MM-dd HH:mm:ss.");
				}
				dateFilters.add(new StringBuilder("createDate:lessthan:").append(createDateBefore).toString());
			}

			// One count per distribution status, in the order distributed, failed, waiting, none,
			// in progress, and the total last.
			TitleDistributionStatus[] statuses = { TitleDistributionStatus.DISTRIBUTED, TitleDistributionStatus.FAILED,
					TitleDistributionStatus.WAITING, TitleDistributionStatus.NONE, TitleDistributionStatus.IN_PROGRESS };
			long[] results = new long[statuses.length + 1];
			TitleFilter titleFilter = new TitleFilter();
			titleFilter.setCriteriaMode(CriteriaMode.MASTER);
			for (int i = 0; i < statuses.length; i++) {
				List<String> filters = new ArrayList<>(dateFilters);
				filters.add(new StringBuilder("distributionStatus:equal:").append(statuses[i]).toString());
				titleFilter.setRootNode(SearchHelper.filterItems(filters, ""));
				results[i] = getTitleSearchService().getTitleCount(titleFilter, partnerIds);
			}
			titleFilter.setRootNode(SearchHelper.filterItems(dateFilters, ""));
			results[statuses.length] = getTitleSearchService().getTitleCount(titleFilter, partnerIds);

			MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
			String output = (mediaType == MediaType.APPLICATION_JSON_TYPE) ? JsonMarshaller.buildlistCountJson(results)
					: XmlMarshaller.buildlistCountXml(results);

			return Response.status(Response.Status.OK)
					.header(CACHE_CONTROL, NO_CACHE)
					.type(mediaType)
					.entity(output)
					.build();

		} catch (IllegalArgumentException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createBadRequestResponse(ex.getMessage());
		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Strict parsing that must consume the whole string: a date with a time passes the first
	 * pattern, a bare date fails it and passes the second. A date followed by " 25:00:00" fails
	 * both, the first because leniency is off and 25 is no valid hour, the second because parsing
	 * stops before the time.
	 */
	private static boolean isSummaryDate(String date) {
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			java.text.ParsePosition position = new java.text.ParsePosition(0);
			if (format.parse(date, position) != null && position.getIndex() == date.length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns three counts of master titles whose license window covers the due date: done
	 * (processing COMPLETED and DISTRIBUTED), on track (COMMITTED with neither processing nor
	 * distribution FAILED), and failed (processing or distribution FAILED). The due date is
	 * checked with a plain parse, which is lenient and does not require the whole string to be
	 * consumed.
	 */
	@Override
	public Response getDueStatusSummary(HttpServletRequest servletRequest, Request request, String dueDate,
			List<Long> partners) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}

			List<Long> partnerIds;

			try {
				partnerIds = PartnerUtils.getAuthorizedPartnerIds(partners);
			} catch (UnauthorizedUserException ex) {
				logger.warn(ex);
				return ResponseUtil.createUnauthorizedResponse(ex.getMessage());
			}

			if (dueDate == null || dueDate.isEmpty()) {
				return ResponseUtil.createBadRequestResponse("Please enter the dueDate parameter.");
			}
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				dateFormat.parse(dueDate);
			} catch (ParseException e) {
				return ResponseUtil.createBadRequestResponse("The dueDate format should be yyyy-MM-dd.");
			}

			long[] results = new long[3];

			SortingInfo sortInfo = new SortingInfo(LIC_WINDOW_START, SortOrder.ASCENDING, PACKAGE_TITLE,
					FieldType.ASSET);
			List<String> dueDateFilters = new ArrayList<>();
			dueDateFilters.add(new StringBuilder("licenseStart:lessthanequal:").append(dueDate).toString());
			dueDateFilters.add(new StringBuilder("licenseEnd:greaterthanequal:").append(dueDate).toString());

			TitleFilter titleFilter = new TitleFilter();
			titleFilter.setSortInfo(sortInfo);
			titleFilter.setCriteriaMode(CriteriaMode.MASTER);
			List<String> filters = new ArrayList<>(dueDateFilters);
			filters.add(new StringBuilder("processingStatus:equal:").append(TitleProcessingStatus.COMPLETED).toString());
			filters.add(new StringBuilder("distributionStatus:equal:").append(TitleDistributionStatus.DISTRIBUTED)
					.toString());
			titleFilter.setRootNode(SearchHelper.filterItems(filters, ""));
			results[0] = getTitleSearchService().getTitleCount(titleFilter, partnerIds);

			// The filter list is rebuilt for each count, so each starts again from the date
			// filters.
			filters.clear();
			filters.addAll(dueDateFilters);
			filters.add(new StringBuilder("status:equal:").append(TitleStatus.COMMITTED).toString());
			filters.add(new StringBuilder("processingStatus:notequal:").append(TitleProcessingStatus.FAILED).toString());
			filters.add(
					new StringBuilder("distributionStatus:notequal:").append(TitleDistributionStatus.FAILED).toString());
			titleFilter.setRootNode(SearchHelper.filterItems(filters, ""));
			results[1] = getTitleSearchService().getTitleCount(titleFilter, partnerIds);

			filters.clear();
			filters.add(new StringBuilder("processingStatus:equal:").append(TitleProcessingStatus.FAILED).toString());
			filters.add(new StringBuilder("distributionStatus:equal:").append(TitleDistributionStatus.FAILED).toString());
			// The two failed conditions are joined by OR in their own node, which is then ANDed
			// with the license-window node.
			ExpNode failedStatusNode = SearchHelper.filterItems(filters, "", "OR");
			ExpNode dateExpNode = SearchHelper.filterItems(dueDateFilters, "");
			ExpList rootNode = new ExpList("AND");
			rootNode.addItem(dateExpNode);
			rootNode.addItem(failedStatusNode);
			titleFilter.setRootNode(rootNode);
			results[2] = getTitleSearchService().getTitleCount(titleFilter, partnerIds);

			MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
			String output = (mediaType == MediaType.APPLICATION_JSON_TYPE) ? JsonMarshaller.buildDueJson(results)
					: XmlMarshaller.buildDueXml(results);

			return Response.status(Response.Status.OK)
					.header(CACHE_CONTROL, NO_CACHE)
					.type(mediaType)
					.entity(output)
					.build();

		} catch (IllegalArgumentException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createBadRequestResponse(ex.getMessage());
		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			if (ex.getCause() instanceof IllegalArgumentException) {
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Purges the site titles of a title. An empty or null result means success and gives 200; a
	 * non-empty result lists the failures and is returned as a 500 body in JSON or XML. Unexpected
	 * failures give a plain-text 500, while those caused by IllegalArgumentException give 400.
	 */
	@Override
	public Response purgeSiteTitle(HttpServletRequest servletRequest, Request request, Long titleId) {

		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, TITLE_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			if (titleId == null) {
				return ResponseUtil.createBadRequestResponse(TITLE_ID_IS_NULL);
			}

			Map result = getSiteTitleManager().purgeSiteTitles(titleId);

			if (result == null || result.isEmpty()) {
				return Response.ok()
						.header(CACHE_CONTROL, NO_CACHE)
						.build();
			}

			MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
			String output = (mediaType == MediaType.APPLICATION_JSON_TYPE) ? jsonMarshaller
					.createPurgeErrorJson(result) : ConversionUtil.serialize(XmlUtil.createPurgeErrorDoc(result));

			return Response.serverError()
					.entity(output)
					.type(mediaType)
					.header(CACHE_CONTROL, NO_CACHE)
					.build();
		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			if (ex.getCause() instanceof IllegalArgumentException) {
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			logger.error(ERROR, ex);
			return Response.serverError()
					.entity(ex.getMessage())
					.type("text/plain")
					.build();
		}
	}

	/**
	 * Fetches a title asset's QC report XML. The title must load and be active (a load failure is
	 * logged and treated as missing) and pass the partner check. The asset's name comes from the
	 * historical file-id property and the report URL from the title's properties; the document
	 * read from that URL is parsed and re-serialized, carrying the title's last-modified time.
	 */
	@Override
	public Response getQcReport(HttpServletRequest request, long titleId, long assetId) {
		try {
			ResponseBuilder responseBuilder = null;
			responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(request, responseBuilder, TITLE_VIEW);
			if (responseBuilder != null) {
				return responseBuilder.build();
			}

			Title title = null;
			try {
				title = getTitleManager().get(titleId);
			} catch (Exception e) {
				logger.error(e);
			}

			if (title == null || !title.getIsActive()) {
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type("text/plain")
						.build();
			}

			if (!PartnerUtils.checkAuthorization(title.getPartnerId())) {
				return ResponseUtil.createUnauthorizedResponse();
			}

			String assetName = getAssetName(titleId, assetId);
			if (assetName == null) {
				return Response.status(Response.Status.NOT_FOUND)
						.entity(new StringBuilder("Invalid assetId: ").append(assetId).toString())
						.type("text/plain").build();
			}

			final URL reportUrl = getQcReportUri(titleId, assetName);
			if (reportUrl == null) {
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).type("text/plain")
						.build();
			}

			final DocumentBuilder builder = com.sysavio.metadatamanager.util.XmlUtil.borrowDocumentBuilder();
			URLConnection conn = reportUrl.openConnection();
			Document doc = builder.parse(conn.getInputStream());

			String docContents = XmlUtil.getDocumentContents(doc);
			webDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return Response.status(Response.Status.OK)
					.header(LAST_MODIFIED, newWebDateFormat().format(title.getLastModifiedTime()))
					.header(CACHE_CONTROL, NO_CACHE)
					.entity(docContents)
					.header("ETag", title.getLastModifiedTime().getTime())
					.build();

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Finds the name paired with the asset id. Example: "main:101;trailer:102" with asset 102
	 * gives "trailer". Pairs without exactly one colon are logged and skipped, the first match
	 * wins, and a missing property or no match gives null.
	 */
	private String getAssetName(Long titleId, long assetId) {
		final String assetIdStr = String.valueOf(assetId);
		String property = getTitleManager().getProperty(titleId, LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY);
		if (property == null) {
			return null;
		}
		String[] pairs = property.split(";");
		for (String pair : pairs) {
			String[] items = pair.split(":");
			if (items.length != 2) {
				logger.error(new StringBuilder("invalid name and asset id pair :").append(pair).toString());
				continue;
			}
			if (items[1].equals(assetIdStr)) {
				return items[0];
			}

		}
		return null;
	}

	/**
	 * Returns the first property whose name contains the asset name and "report" in any case and
	 * whose value parses as a URL; malformed values are logged and the search goes on. Which match
	 * comes first depends on the iteration order of the returned map.
	 */
	private URL getQcReportUri(Long titleId, String assetName) {
		Map<String, String> properties = getTitleManager().getProperties(titleId);
		for (Map.Entry<String, String> property : properties.entrySet()) {
			String propertyName = property.getKey();
			if ((propertyName.contains(assetName)) && (propertyName.toLowerCase()
					.contains("report"))) {
				try {
					return new URL(property.getValue());
				} catch (MalformedURLException e) {
					logger.error(new StringBuilder("malformaed url, error:").append(e.getMessage()).toString());
				}
			}
		}
		return null;
	}

	/**
	 * Lists workflow processes for a title with paging. start must be 0 or more and count 0
	 * through 100. The title only has to exist, active or not. The page info added to the output
	 * uses the number of items returned as its count.
	 */
	@Override
	public Response getWorkorders(
			HttpServletRequest servletRequest, Request request, UriInfo uriInfo, long titleId, int start, int count) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, WORKORDER_VIEW);
			if (builder != null) {
				return builder.build();
			}

			if (start < 0) {
				return ResponseUtil.createBadRequestResponse("The start can't be less than 0.");
			}

			if (count < 0 || count > 100) {
				return ResponseUtil.createBadRequestResponse("The count must be postive and less than 100.");
			}

			if (!getTitleManager().isExisting(Long.valueOf(titleId))) {
				return Response.status(Response.Status.NOT_FOUND).header(CACHE_CONTROL, NO_CACHE).build();
			}

			// A new workflow API client is built for each request; the query asks for summary
			// detail of the title's processes within the requested page.
			Processes processes = createRequest();
			processes.query()
					.titleId(String.valueOf(titleId))
					.detail("summary")
					.start(start)
					.count(count);

			ProcessListResponse response = processes.execute();
			final int total = response.getTotal();
			final List<com.sysavio.workflow.api.model.process.Process> list = response.getItems();

			MediaType meidaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
			if (MediaType.APPLICATION_JSON_TYPE.equals(meidaType)) {
				JSONObject obj = ConversionUtil
						.getJSONforWorkorders(list, uriInfo.getBaseUriBuilder()
								.clone());
				obj = addPageInfo(obj, uriInfo, total, start, list.size());
				return Response.ok(obj.toString(), MediaType.APPLICATION_JSON)
						.header(CACHE_CONTROL, NO_CACHE)
						.build();
			} else {
				Document doc = ConversionUtil
						.getWorkorderListDoc(list, uriInfo.getBaseUriBuilder()
								.clone());
				doc = addPageInfo(doc, uriInfo, total, start, list.size());
				return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML)
						.header(CACHE_CONTROL, NO_CACHE)
						.build();
			}
		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Returns the current user's saved master-mode searches with a "Show all" entry of id 0 put
	 * first; executeSavedSearch treats id 0 as a search with no criteria.
	 */
	@Override
	public Response getSavedSearches(HttpServletRequest httpRequest, Request rsRequest) {

		List<TitleSearch> searches = titleSearchService
				.getTitleSearchByUserName(getCurrentUser(), true, CriteriaMode.MASTER, 0, 0);

		searches.add(0, new TitleSearch(0, "Show all", "", true, null));
		MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(rsRequest);
		try {
			if (MediaType.APPLICATION_JSON_TYPE.equals(mediaType)) {
				JSONObject obj = ConversionUtil.getJSONforTitleSearchList(searches, httpRequest);
				return Response.ok(obj.toString(), MediaType.APPLICATION_JSON)
						.header(CACHE_CONTROL, NO_CACHE)
						.build();
			} else {
				Document doc = ConversionUtil.getXMLforTitleSearchList(searches, httpRequest);
				return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML)
						.header(CACHE_CONTROL, NO_CACHE)
						.build();
			}
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Runs a saved search with the request's paging, fields and optional sort. Id 0 runs empty
	 * criteria. Any other search must be shared or owned by the current user, or an
	 * AuthorizationException gives 401. Results are limited to the caller's authorized partners.
	 */
	@Transactional
	@Override
	public Response executeSavedSearch(
			HttpServletRequest httpRequest, Request rsRequest, Integer searchId, Integer start, Integer count,
			String detail, String fields, String sortColumnName, String sortOrder) {
		ResponseBuilder builder = null;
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

			// A blank column name keeps the saved search's own sort. Otherwise the order is
			// ascending only for "ASC" in any case and descending for every other value.
			boolean sort = (sortColumnName != null) && (sortColumnName.trim()
					.length() > 0);
			if (sort) {
				paramBld.setSortInfo(sortColumnName, "ASC".equalsIgnoreCase(sortOrder) ? "ASC" : "DESC");
			}

			TitleFilter titleFilter;

			if (searchId.equals(Integer.valueOf(0))) {
				ExpNode rootNode = new ExpListBuilder().build();
				titleFilter = new TitleFilter(rootNode, paramBld.getSortInfo(), paramBld.getPagingInfo());
			} else {
				TitleSearch search = titleSearchService.getTitleSearch(searchId);
				if ((!search.getShared()) && (!getCurrentUser().equals(search.getUserName()))) {
					throw new AuthorizationException("You have no permission to execute this search");
				}

				// The stored root node is cloned so that running the search cannot change the
				// saved criteria; its criteria mode is carried over as well.
				titleFilter = new TitleFilter(search.getFilter()
						.getRootNode()
						.clone(), search.getFilter()
						.getSortInfo(), paramBld.getPagingInfo());
				titleFilter.setCriteriaMode(search.getFilter()
						.getCriteriaMode());
				if (sort) {
					titleFilter.setSortInfo(paramBld.getSortInfo());
				}
			}

			List searchColumns = paramBld.buildSearchColumns(fields);
			if (searchColumns == null) {
				return paramBld.getErrorResponse();
			}

			TitleSearchResult searchResults = getTitleSearchService()
					.getSearchResults(titleFilter, PartnerUtils.getAuthorizedPartnerIds(), searchColumns);

			String hrefStub = HrefHelper.buildHrefToPageStub(httpRequest, count, detail, fields);
			String output;
			if (paramBld.getMediaType()
					.equals(MediaType.APPLICATION_JSON_TYPE)) {
				output = jsonMarshaller
						.getResultsAsJson(searchResults, httpRequest, searchColumns, start, count, hrefStub,
								paramBld.getListDetail());
			} else {
				output = xmlMarshaller
						.getResultsAsXml(searchResults, httpRequest, searchColumns, start, count, hrefStub,
								paramBld.getListDetail(), getTitleManager(), specManager);
			}

			return Response.status(Response.Status.OK)
					.header(CACHE_CONTROL, NO_CACHE)
					.type(paramBld.getMediaType())
					.entity(output)
					.build();

		} catch (TitleSearchNotFoundException e) {
			logger.error(ERROR, e);
			return ResponseUtil.createNotFoundResponse(e.getMessage());
		} catch (IllegalArgumentException e) {
			logger.error(ERROR, e);
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		} catch (AuthorizationException | UnauthorizedUserException | EJBAccessException e1) {
			logger.error(ERROR, e1);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			if (ex.getCause() instanceof IllegalArgumentException) {
				return ResponseUtil.createBadRequestResponse(ex.getMessage());
			}
			logger.error(ERROR_HAPPENED, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Adds start, count and total to the resourceList object, then first and prev links unless
	 * this is the first page and next and last links unless it is the last, as PaginableUrlBuilder
	 * decides.
	 */
	private JSONObject addPageInfo(JSONObject obj, UriInfo uriInfo, int total, int start, int count)
			throws Exception {
		JSONObject list = (JSONObject) obj.get("resourceList");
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
	 * XML counterpart of the JSON version: the same values and links become attributes of the
	 * document's root element.
	 */
	private Document addPageInfo(Document doc, UriInfo uriInfo, int total, int start, int count) {
		doc.getDocumentElement()
				.setAttribute("start", String.valueOf(start));
		doc.getDocumentElement()
				.setAttribute("count", String.valueOf(count));
		doc.getDocumentElement()
				.setAttribute("total", String.valueOf(total));

		PaginableUrlBuilder urlBuilder = new PaginableUrlBuilder(uriInfo.getAbsolutePathBuilder())
				.total(total)
				.start(start)
				.count(count)
				.build();
		if (!urlBuilder.isFirst()) {
			doc.getDocumentElement()
					.setAttribute("first", urlBuilder.first());
			doc.getDocumentElement()
					.setAttribute("prev", urlBuilder.prev());
		}

		if (!urlBuilder.isLast()) {
			doc.getDocumentElement()
					.setAttribute("next", urlBuilder.next());
			doc.getDocumentElement()
					.setAttribute("last", urlBuilder.last());
		}
		return doc;
	}

	/**
	 * Adds a reference from an offer to a title. Both ids must be active titles, or a
	 * NotFoundException gives 404, and the offer id must denote an offer, or 400. Validation or
	 * persistence failures give 400, and an EJB failure gives 400 with its cause's message.
	 */
	@Override
	public Response addTitleToOffer(HttpServletRequest httpRequest, Request rsRequest, Long offerId, Long titleId) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_MODIFY);
			if (builder != null) {
				return builder.build();
			}
			PartnerUtils.getAuthorizedPartnerIds();
			if (!getTitleManager().isActive(offerId)) {
				throw new NotFoundException(new StringBuilder("The given offer title Id is not active  [")
													.append(offerId).append("]").toString());
			}
			if (!getTitleManager().isActive(titleId)) {
				throw new NotFoundException(new StringBuilder("The given reference title Id is not active  [")
													.append(titleId).append("]").toString());
			}
			if(!getTitleManager().isOffer(offerId)) {
				return ResponseUtil.createBadRequestResponse(new StringBuilder("The given title Id is not an offer  [")
																 .append(offerId).append("]").toString());
			}

			getTitleManager().addTitleToOffer(titleId, offerId, newTitleActionSource());
			return ResponseUtil.createOKResponse();
		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (TitleValidationException | TitlePersistenceException tex) {
			logger.error(tex);
			return ResponseUtil.createBadRequestResponse(tex.getMessage());
		} catch (EJBException e) {
			logger.error(e);
			return ResponseUtil.createBadRequestResponse(e.getCause().getLocalizedMessage());
		} catch (NotFoundException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createNotFoundResponse(ex.getMessage());
		} catch (Exception ex) {
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Lists the titles an offer references, as JSON by default or XML when requested. The
	 * titleManager field is read directly; it is set by this point because getTitleManager() has
	 * already run in this method.
	 */
	@Override
	public Response getOfferReferencedTitles(HttpServletRequest httpRequest, Request request, Long offerId) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}
			PartnerUtils.getAuthorizedPartnerIds();
			if (!getTitleManager().isActive(offerId)) {
				throw new NotFoundException(new StringBuilder("The given offer Id is not active  [")
														.append(offerId).append("]").toString());
			}
			if(!getTitleManager().isOffer(offerId)) {
				return ResponseUtil.createBadRequestResponse(new StringBuilder("The given title Id is not an offer  [")
																 .append(offerId).append("]").toString());
			}
			Title offer = getTitleManager().get(offerId);
			MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequestJSONDefault(httpRequest);
			List referencedList = titleManager.getReferencedTitleIdsFromOffer(offerId);
			if(MediaType.APPLICATION_XML_TYPE.equals(mediaType)) {
				String xmlResponse = ConversionUtil.getOfferReferencesXML(httpRequest, offer, referencedList);
				return Response.ok(xmlResponse, MediaType.APPLICATION_XML)
									 .header(CACHE_CONTROL, NO_CACHE)
									 .build();
			} else {
				String jsonResponse = ConversionUtil.getOfferReferencesJSON(httpRequest, offer, referencedList);
				return Response.ok(jsonResponse, MediaType.APPLICATION_JSON)
									 .header(CACHE_CONTROL, NO_CACHE)
									 .build();
			}
		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (TitleValidationException | TitlePersistenceException | EJBException tex) {
			logger.error(ERROR, tex);
			return ResponseUtil.createBadRequestResponse(tex.getMessage());
		}catch (NotFoundException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createNotFoundResponse(ex.getMessage());
		} catch (Exception ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	/**
	 * Removes a title from an offer with the same checks as addTitleToOffer; success falls through
	 * the try and answers with no content.
	 */
	@Override
	public Response removeTitleFromOffer(HttpServletRequest httpRequest, Request rsRequest, Long offerId, Long titleId) {
		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_MODIFY);
			if (builder != null) {
				return builder.build();
			}
			PartnerUtils.getAuthorizedPartnerIds();

			if (!getTitleManager().isActive(offerId)) {
				throw new NotFoundException(new StringBuilder("The given offer title Id is not active  [")
													.append(offerId).append("]").toString());
			}
			if (!getTitleManager().isActive(titleId)) {
				throw new NotFoundException(new StringBuilder("The given reference title Id is not active  [")
													.append(titleId).append("]").toString());
			}
			if(!getTitleManager().isOffer(offerId)) {
				return ResponseUtil.createBadRequestResponse(new StringBuilder("The given title Id is not an offer  [")
																 .append(offerId).append("]").toString());
			}

			getTitleManager().removeTitleFromOffer(titleId, offerId, newTitleActionSource());

		} catch (AuthorizationException | EJBAccessException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createUnauthorizedResponse();
		} catch (TitleValidationException | TitlePersistenceException tex) {
			logger.error(tex);
			return ResponseUtil.createBadRequestResponse(tex.getMessage());
		} catch (EJBException e) {
			logger.error(e);
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		} catch (NotFoundException ex) {
			logger.error(ERROR, ex);
			return ResponseUtil.createNotFoundResponse(ex.getMessage());
		} catch (Exception ex) {
			logger.error(ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
		logger.debug(new StringBuilder("Remove title ").append(titleId).append(" from offer ")
											 .append(offerId).append(" successful.").toString());
		return ResponseUtil.createNoContentOKResponse();
	}

	private Processes createRequest() {
		return new API.Builder().build()
				.processes();
	}

	/**
	 * Callback that sets a master title's processing status from a numeric code. Each rejected
	 * input still gets a JSON response built the same way as success, with a msg saying why: null
	 * or non-positive ids, null or negative codes, inactive or soft-deleted titles, unknown codes,
	 * site titles. Checks run in that order, so the first problem found is the one reported.
	 */
	@Override
	public Response updateProcessingStatus(HttpServletRequest httpRequest, Request rsRequest, Long titleId,
			Integer statusCode) {
		logger.info(new StringBuilder("Received request to update processing status. titleId: ").append(titleId)
				.append(" and statusCode :")
				.append(statusCode)
				.toString());
		logger.debug(new StringBuilder("Request parameters: titleId = ").append(titleId)
				.append(", statusCode = ")
				.append(statusCode)
				.append('.')
				.toString());

		if (Objects.isNull(titleId)) {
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

		if (!getTitleManager().isActive(titleId)) {
			logger.warn(new StringBuilder("Received a request to update processing status of an inactive title [").append(
					titleId).append("]. It might be soft/hard deleted.").toString());
			if (getTitleManager().isExisting(titleId)) {
				return getOkResponseForUpdateProcessingStatus(titleId, statusCode,
						"The title is soft deleted in the system.");
			}
			return getOkResponseForUpdateProcessingStatus(titleId, statusCode,
					new StringBuilder("Title Id [").append(titleId).append("] is not active.").toString());
		}

		// Code n selects the status whose ordinal is n; codes at or beyond the number of statuses
		// give null and the invalid-status message.
		TitleProcessingStatus titleProcessingStatus = getProcessStatus(statusCode);
		if (Objects.isNull(titleProcessingStatus)) {
			return getOkResponseForUpdateProcessingStatus(titleId, statusCode, "Title processing status is invalid.");
		}

		Title title = getTitleManager().get(titleId);

		if (Objects.isNull(title)) {
			return getOkResponseForUpdateProcessingStatus(titleId, statusCode,
					new StringBuilder("Can't get title with title id [").append(titleId).append(']').toString());
		}

		// The previous status is read before the update so that setE2EProcessFailedFlag can see
		// the transition.
		TitleProcessingStatus preProcessingStatus = title.getProcessingStatus();
		if (title.isCopy()) {
			return getOkResponseForUpdateProcessingStatus(titleId, statusCode,
					"Update Process Status only handles master titles, it does nothing since this request is from a site title.");
		}

		ProcessingStatusUpdater.updateProcessingStatus(titleId, titleProcessingStatus);
		setE2EProcessFailedFlag(title, titleProcessingStatus, preProcessingStatus);
		return getOkResponseForUpdateProcessingStatus(titleId, statusCode);
	}

	private void setE2EProcessFailedFlag(
			Title title, TitleProcessingStatus titleProcessingStatus, TitleProcessingStatus preStatus) {
		// The failure status is sent only when a title moves into FAILED; a repeated FAILED report
		// sends nothing more.
		if (preStatus != TitleProcessingStatus.FAILED && titleProcessingStatus == TitleProcessingStatus.FAILED) {
			statusService.sendStatus(title, "CONTENT PROCESSING FAILED", null, true, "System", "System", "System");
		}
	}

	/**
	 * Callback about a site title's distribution work order. Invalid ids or a null event type get
	 * a JSON reply with a msg. Master titles are ignored, and a title that cannot be loaded or has
	 * no distribution record gets a reply with ok set to false. FAILED, in any case, records a
	 * failure with the request body as the reason; CANCELLED removes the site title's attempts,
	 * and any other event only returns a message.
	 */
	@Override
	public Response notifyDistributionRetry(HttpServletRequest httpRequest, Request rsRequest, Long titleId,
			Long workOrderId, String eventType) {
		logger.info(new StringBuilder("Received request to retry distribution. Request parameters: titleId = ").append(
				titleId)
				.append(", workOrderId = ")
				.append(workOrderId)
				.append(", eventType = ")
				.append(eventType)
				.append('.')
				.toString());

		if (Objects.isNull(titleId)) {
			logger.warn(TITLE_ID_IS_NULL);
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, TITLE_ID_IS_NULL);
		}

		if (titleId <= 0) {
			logger.warn(TITLE_ID_IS_ZERO_OR_NEGATIVE);
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					TITLE_ID_IS_ZERO_OR_NEGATIVE);
		}

		if (Objects.isNull(workOrderId)) {
			logger.warn("Work order id is null.");
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, "Work order id is null.");
		}

		if (workOrderId <= 0) {
			logger.warn("Work order id is 0 or negative.");
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					"Work order id is 0 or negative.");
		}

		if (Objects.isNull(eventType)) {
			logger.warn("Event type is null.");
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType, "Event type is null.");
		}

		if (!getTitleManager().isActive(titleId)) {
			logger.warn(new StringBuilder("Received a request to update processing status of an inactive title [").append(
					titleId).append("]. It might be soft/hard deleted.").toString());
			if (getTitleManager().isExisting(titleId)) {
				return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
						"The title is soft deleted in the system.");
			}
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					new StringBuilder("Title Id [").append(titleId).append("] is not active.").toString());
		}

		Title title = getTitleManager().get(titleId);

		if (Objects.isNull(title)) {
			return getBadResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					new StringBuilder("Can't get title with title id [").append(titleId).append(']').toString());
		}

		if (!title.isCopy()) {
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					"Notify Distribution Retry only handles site titles, it does nothing since this request is from a master title.");
		}

		DistributionSiteTitle siteTitle = getSiteManager().getDistributionSiteTitle(titleId);
		if (Objects.isNull(siteTitle)) {
			return getBadResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					new StringBuilder("DistributionSiteTitle for site title id [").append(titleId).append(
							"] is null.").toString());
		}

		if (Objects.isNull(siteTitle.getStatus())) {
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					String.format("Distribution status should not be null for site title %d", siteTitle.getId()));
		}

		// The site manager calls below use the id of the distribution record's title.
		Long siteTitleId = siteTitle.getTitle()
				.getId();

		if ("FAILED".equalsIgnoreCase(eventType)) {
			String failureReason = getHttpRequestBody(httpRequest);
			logger.info(new StringBuilder("Distribution failure reason: ").append(failureReason).toString());
			getSiteManager().executeActionOnFailure(siteTitleId, workOrderId, failureReason);
		} else if ("CANCELLED".equalsIgnoreCase(eventType)) {
			getSiteManager().removeSiteTitleAttempts(siteTitleId);
		} else {
			logger.warn(new StringBuilder("Event type is ").append(eventType)
					.append(" but only FAILED and CANCELLED are valid.")
					.toString());
			return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType,
					"Event type must be FAILED or CANCELLED.");
		}

		return getOkResponseForNotifyDistributionRetry(titleId, workOrderId, eventType);
	}

	/**
	 * Passes an offer target event on to the site title manager. Work order, offer and site ids
	 * are all required, or the answer is 400; the event type is passed as given, null included,
	 * and any failure becomes a 500 with its message.
	 */
	@Override
	public Response notifyOfferTargetEvent(HttpServletRequest httpRequest, Request rsRequest, Long workOrderId, Long offerId,
			   Integer siteId, String eventType) {
		if (!ObjectUtils.allNotNull(workOrderId, offerId, siteId)) {
			return Response.status(Response.Status.BAD_REQUEST).entity("missing required parameter").build();
		}
		try {
			logger.info(String.format("Notify targeted msg: targeted title %d to site %d, wo is %d, event is %s", offerId, siteId, workOrderId, eventType));
			getSiteTitleManager().notifyOfferTargetEvent(workOrderId, offerId, siteId, eventType);
		} catch (Exception e) {
			logger.error("notify targeted failed.", e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}

		return Response.ok().build();
	}

	/**
	 * Reads the whole body as text; on an IOException the failure is logged and an empty reason is
	 * used, so failure handling still runs.
	 */
	private String getHttpRequestBody(HttpServletRequest httpRequest) {
		try {
			return IOUtils.toString(httpRequest.getReader());
		} catch (IOException e) {
			logger.error("fail to get http request body", e);
			return "";
		}
	}

	private TitleProcessingStatus getProcessStatus(Integer statusCode) {
		for (TitleProcessingStatus status : TitleProcessingStatus.values()) {
			if (statusCode == status.ordinal()) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Lists the users of a title's partner, optionally with self-partner users, one page at a
	 * time. The TreeSet sorts and deduplicates by lower-cased user name, so two users whose names
	 * differ only in case count as one. total is taken before paging, and the output defaults to
	 * JSON.
	 */
	@Override
	public Response listUsers(HttpServletRequest httpRequest, Request rsRequest, Integer start, Integer count, Boolean includeSelfPartnerUsers, Long titleId) {
		TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
		Set<PartnerUser> sortedUsersSet = new TreeSet<>(defaultUsersComparator());

		try {
			ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(httpRequest, builder, TITLE_VIEW);
			if (builder != null) {
				return builder.build();
			}
			if (!paramBld.setDetailAndPageInfo("list", start, count)) {
				return paramBld.getErrorResponse();
			}
			if(!isTitleExist(titleId)) {
				return ResponseUtil.createNotFoundResponse(new StringBuilder("Title Id: ")
																		   .append(titleId).append(" is not found").toString());
			} else if (!PartnerUtils.checkAuthorization(getTitleManager().get(titleId).getPartnerId())) {
				return ResponseUtil.createUnauthorizedResponse();
			} else {
				sortedUsersSet.addAll(getPartnerService().getUsersByTitleId(titleId));
				if(includeSelfPartnerUsers) {
					sortedUsersSet.addAll(getPartnerService().getSelfPartnerUsers());
				}
				List<PartnerUser> users = new ArrayList(sortedUsersSet);
				int total = users.size();
				users = ConversionUtil.getCurrentPage(users, start, count);
				MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequestJSONDefault(httpRequest);
				if(MediaType.APPLICATION_XML_TYPE.equals(mediaType)) {
					Document doc = ConversionUtil.getXMLforUsers(users, httpRequest, start, count, total, uri);
					return Response.ok(ConversionUtil.serialize(doc), MediaType.APPLICATION_XML)
										 .header(CACHE_CONTROL, NO_CACHE)
										 .build();
				}
				else {
					JSONObject obj = ConversionUtil.getJSONForUsers(users, httpRequest, start, count, total, uri);
					return Response.ok(obj.toString(), MediaType.APPLICATION_JSON)
										 .header(CACHE_CONTROL, NO_CACHE)
										 .build();
				}
			}
		} catch(Exception ex) {
			logger.error(new StringBuilder("Error occured while getting users for the titleId: ").append(titleId).toString(),ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}

	private Comparator<PartnerUser> defaultUsersComparator() {
		return (PartnerUser o1, PartnerUser o2) -> o1.getUserName().toLowerCase().compareTo(o2.getUserName().toLowerCase());
	}

	/**
	 * Searches for the id in MASTER mode, then SITE, then SERIES, with no partner limit and no
	 * columns, and stops at the first mode that returns rows.
	 */
	private boolean isTitleExist(Long titleId) {
		TitleFilter filter = new TitleFilter();
		filter.setRootNode(getTitleIdCriteria(titleId));
		filter.setCriteriaMode(CriteriaMode.MASTER);
		TitleSearchResult results = getTitleSearchService().getSearchResults(filter, new ArrayList<>(0), new ArrayList<>());
		if(results.getRows().isEmpty()) {
			filter.setCriteriaMode(CriteriaMode.SITE);
			results = getTitleSearchService().getSearchResults(filter, new ArrayList<>(0), new ArrayList<>());
		}
		if(results.getRows().isEmpty()) {
			filter.setCriteriaMode(CriteriaMode.SERIES);
			results = getTitleSearchService().getSearchResults(filter, new ArrayList<>(0), new ArrayList<>());
		}
		return !results.getRows().isEmpty();
	}

	/**
	 * Builds a single predicate "id EQUAL titleId" on the title table, typed as an integer.
	 */
	private ExpValue getTitleIdCriteria(Long titleId) {
		List<String> titleIdsStr = Arrays.asList(String.valueOf(titleId));
		PredicateRightValue condition = new PredicateRightValue("id", "", FieldType.PMM_TITLE, titleIdsStr,
																														LogicalOperator.EQUAL, "integer", false);
		return new ExpValue(condition);
	}

	/**
	 * Any exception from the license manager propagates: create turns it into a 403, and in
	 * doIngest it reaches ingest's handlers.
	 */
	private void checkLicense(String contentClassName) {
		LicenseManager.getInstance().canCreateMasterTitle(
																											 LicenseFilter.newBuilder().setContentClassName(contentClassName).build());
	}

	/**
	 * The callback replies differ only in the fields they set. The bad reply sets ok to false and
	 * puts the text in errorMsg; the others leave ok unset and use msg.
	 */
	private Response getOkResponseForUpdateProcessingStatus(Long titleId, Integer statusCode, String msg) {
		return JsonResponseBuilder.newInstance().setTitle(titleId).setStatusCode(statusCode).setMsg(msg).build();
	}

	private Response getOkResponseForUpdateProcessingStatus(Long titleId, Integer statusCode) {
		return JsonResponseBuilder.newInstance().setTitle(titleId).setStatusCode(statusCode).build();
	}

	private Response getBadResponseForNotifyDistributionRetry(Long titleId, Long workOrderId, String eventType,
			String errorMsg) {
		return JsonResponseBuilder.newInstance()
				.setOk(false)
				.setTitle(titleId)
				.setWorkOrderId(workOrderId)
				.setEventType(eventType)
				.setErrorMsg(errorMsg)
				.build();
	}

	private Response getOkResponseForNotifyDistributionRetry(Long titleId, Long workOrderId, String eventType) {
		return JsonResponseBuilder.newInstance().setTitle(titleId).setWorkOrderId(workOrderId).setEventType(eventType)
				.build();
	}

	private Response getOkResponseForNotifyDistributionRetry(Long titleId, Long workOrderId, String eventType,
			String msg) {
		return JsonResponseBuilder.newInstance()
				.setTitle(titleId)
				.setWorkOrderId(workOrderId)
				.setEventType(eventType)
				.setMsg(msg)
				.build();
	}

	/**
	 * JSON entry for countBySite, filled from the site entity and the title count of each site.
	 */
	public static class SiteTitleCount {
		private String type;
		private String siteHref;
		private String name;
		private Integer titleCount;
		private String titleHref;

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getSiteHref() {
			return this.siteHref;
		}

		public void setSiteHref(String siteHref) {
			this.siteHref = siteHref;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getTitleCount() {
			return this.titleCount;
		}

		public void setTitleCount(Integer titleCount) {
			this.titleCount = titleCount;
		}

		public String getTitleHref() {
			return this.titleHref;
		}

		public void setTitleHref(String titleHref) {
			this.titleHref = titleHref;
		}
	}

	/**
	 * Registers a file path on one asset of an active title. The caller needs TITLE_MODIFY,
	 * fileUri must be non-empty, the title must exist and be active, and the asset must belong to
	 * it, otherwise the answer is 401, 400 or 404. The username in the file request comes from the
	 * Authorization header, and the event is passed through unchanged.
	 */
	@Override
	public Response registerAssetFile(HttpServletRequest request, Long titleId, Long assetId, String sendEvent,
																		String fileUri) throws JSONException {
		Response.ResponseBuilder builder = null;
		if(!hasPermissions(request, builder, TitleServiceNG.TITLE_MODIFY)) {
			return ResponseUtil.createUnauthorizedResponse("User must have permission to modify a title in order to register a file for an asset.");
		}

		if(fileUri == null || fileUri.isEmpty()) {
			return ResponseUtil.createBadRequestResponse("Parameter fileUri not found.");
		}
		if(!isTitleExistingAndActive(titleId)) {
			return ResponseUtil.createNotFountErrorWithJsonResponse(new StringBuilder("Title [").append(titleId).append("] not found.").toString());
		}
		Title title = getTitleManager().get(titleId);
		Asset asset = title.getAsset(assetId.longValue());
		if(asset == null) {
			return ResponseUtil.createNotFountErrorWithJsonResponse(new StringBuilder("Asset [").append(assetId).append("] not found.").toString());
		}else {
			RESTAuthentication.LoginInfo loginInfo = RESTAuthentication.getLoginInfoForAuthorizationHeader(request.getHeader("Authorization"));
			TitleFileRequest fileRequest = new TitleFileRequest().setAssetId(assetId).setTitleId(titleId)
																		 .setFilePath(fileUri).setUsername(loginInfo.getUsername())
																		 .setEvent(sendEvent);
			getTitleFileManager().registerFile(fileRequest);
			Response response = ResponseUtil.createJsonOkResponse(new StringBuilder("File [").append(fileUri).append("] registered to titleId [")
																															.append(titleId).append("] on the asset + [")
																															.append(assetId).append("]").toString());
			return response;
		}
	}

	/**
	 * True when authorization builds no denial response; the denial itself is discarded and
	 * callers answer with their own message.
	 */
	private boolean hasPermissions(HttpServletRequest request, Response.ResponseBuilder builder, String... permissionToCheck) {
		if(EndpointsAuthorizationUtil.authorizePermissions(request, builder, permissionToCheck) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Both checks are needed: a soft-deleted title exists but is not active.
	 */
	private boolean isTitleExistingAndActive(Long titleId) {
		if(getTitleManager().isExisting(titleId) && getTitleManager().isActive(titleId)) {
			return true;
		}
		return false;
	}
}
