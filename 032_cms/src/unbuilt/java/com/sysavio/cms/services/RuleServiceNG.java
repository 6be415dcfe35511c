/*
 * REST handlers that list rule sets of a package and fetch one rule set by id, answering in XML or
 * JSON. Both entry points first pass validateParam, which checks permission and then the Accept
 * value. list also requires completed full-text migration, a package name and an optional enable
 * filter. It then builds a search string from the metadata field and keywords, and renders the
 * rule manager's results as full rule sets or summaries with hrefs. The rule manager, cache and
 * JAXB context are looked up on first use and kept in fields; every error body is an Errors
 * entity.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.criteria.FieldType;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.sysavio.cms.data.RuleSetResourceList;
import com.sysavio.cms.data.SummaryRuleSet;
import com.sysavio.cms.data.SummaryRuleSetResourceList;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.TreRuleSetCachable;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.titles.FieldAlias;
import com.sysavio.cms.services.titles.FieldAliases;
import com.sysavio.cms.services.util.ContentTypeUtil;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.marvin.services.RuleFullTextMigrationService;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Responsibilities: 1. Handle Restful webservice request of listing rules 2. Handle Restful webservice of getting rule detail
 */

public class RuleServiceNG implements IRuleServiceNG {

	/**
	 * Compared case-insensitively with the detail parameter; any other value, null included,
	 * selects the summary rendering.
	 */
	private static final String DETAIL_FULL = "Full";
	
	/**
	 * The single permission validateParam demands for both list and get.
	 */
	private static final String PERMISSION_RULES_EXPORT = "RulesManagement_View";
	
	private static final Logger LOGGER = Logger.getLogger(RuleServiceNG.class);
	private static final String BUILD_XML_ERROR_MSG = "Error when building xml response.";
	private static final String BUILD_JSON_ERROR_MSG = "Error when building JSON response.";
	private static final String INVALID_RULE_SET_ID_MSG = "Error when getting rule set with rule set ID %s";
	private static final String INVALID_FILTER_MSG = "Invalid filter format. Use format \"[field]:[operator]:[value]\".";
	private static final String MIGRATE_ERROR_MSG = "Not all rule sets have been migrated to support this feature, please try again later.";
	private static final String DB_ERROR_MSG = "Error when retrieving data.";
	private static final String PACKAGE_EMPTY_ERROR_MSG = "package is required.";
	private static final String UPSUPPORT_MEDIA_TYPE_ERROR_MSG = "Unsupported media type: %s";
	
	/**
	 * Stripped by processMetadataField, so "/ECMFSpec/title" becomes "title" and skips alias
	 * lookup.
	 */
	private static final String ECMF_SPEC_PREFIX = "/ECMFSpec/";
	
	/**
	 * These three fields start null and are filled by their getters on first call, then reused.
	 */
	private IRuleManager ruleManager;
	private IRuleManagerCache ruleManagerCache;
	private JAXBContext jc;
	
	/**
	 * Built once per service instance when it is constructed, and shared by every JSON response.
	 */
	private final ObjectMapper objectMapper = getObjectMapper();
	private final FieldAliases aliases = FieldAliases.getInstance();
	
	/**
	 * (non-Javadoc)
	 * @see com.sysavio.cms.services.IRuleServiceNG#list
	 */
	@Override
	@Transactional
	public Response list(HttpServletRequest servletRequest, UriInfo uriInfo, String accept, 
					 String packageName, 
					 String keywords, 
					 String metadataField,
					 String filter,
					 String detail) {
		LOGGER.debug(String.format("packageName:%s, keywords:%s, metadataField:%s, filter:%s, details:%s.", packageName, keywords, metadataField, filter, detail));
		
		// Authorization and Accept checks run before anything else, so an unauthorized caller gets
		// the auth response even for malformed input.
		Response errorResponse = validateParam(servletRequest, accept);
		if (errorResponse != null) {
			return errorResponse;
		}
		
		// Checked before the package and filter, so while migration is incomplete every list
		// request gets 503.
		if (!RuleFullTextMigrationService.migrateComplete()) {
			return buildErrorResponse(MIGRATE_ERROR_MSG, Status.SERVICE_UNAVAILABLE);
		}
		
		if (StringUtils.isBlank(packageName)) {
			return buildErrorResponse(PACKAGE_EMPTY_ERROR_MSG, Status.BAD_REQUEST);
		}
		
		// Null means no enable filter and is passed on to the rule manager as-is.
		Boolean status = null;
		try {
			status = isRuleSetEnabled(filter);
		} catch (IllegalArgumentException e) {
			LOGGER.info("Exception occurs when parse filter.", e);
			return buildErrorResponse(INVALID_FILTER_MSG, Status.BAD_REQUEST);
		}
		
		// metadataField must be non-null here because processMetadataField calls startsWith on it.
		String field = processMetadataField(metadataField);
		// we put content type as search field by default, value is full text rules name 
		// package name is must have search field
		String searchText = new StringBuilder(field).append(' ').append(keywords).toString();
		return buildListResponse(uriInfo, accept, packageName, detail, status, searchText);
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.sysavio.cms.services.IRuleServiceNG#get
	 */
	@Override
	public Response get(HttpServletRequest servletRequest, String accept, Integer ruleSetId) {
		
		Response errorResponse = validateParam(servletRequest, accept);
		if (errorResponse != null) {
			return errorResponse;
		}
		
		// A null id yields 400, with "null" formatted into the message.
		if ( Objects.isNull(ruleSetId) ) {
			return buildErrorResponse(String.format(INVALID_RULE_SET_ID_MSG, ruleSetId), Status.BAD_REQUEST);
		}
		
		// Reads from the cache rather than the rule manager; an unknown id gives 404 with no body.
		TreRuleSetCachable ruleSetCachable = getRuleManagerCache().getRuleSet(ruleSetId);
		if (Objects.isNull(ruleSetCachable)) {
			return Response.status( Status.NOT_FOUND ).build();
		}
		
		// XML hands the rule set to the JAX-RS provider; any other accepted type is serialized
		// through objectMapper.
		if (MediaType.APPLICATION_XML.equalsIgnoreCase(accept)) {
			return Response.ok(ruleSetCachable.getRuleSet()).type(MediaType.APPLICATION_XML).build();
		}
		return buildJsonResponse(ruleSetCachable.getRuleSet());
	}
	
	/**
	 * Returns null when the request may proceed, otherwise the response to send back.
	 */
	private Response validateParam(HttpServletRequest servletRequest, String accept) {
		// A non-null builder means the permission check failed and already carries the refusal.
		ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_RULES_EXPORT);
		if (builder != null) {
			return builder.build();
		}
		if (!ContentTypeUtil.validContentType(accept)) {
			return buildErrorResponse(String.format(UPSUPPORT_MEDIA_TYPE_ERROR_MSG, accept), Status.BAD_REQUEST);
		}
		
		return null;
	}
	
	private Response buildListResponse(UriInfo uriInfo, String accept, String packageName, String detail, Boolean status, String searchText) {
		
		List<TreRuleSet> ruleSetList = null;
		try {
			// Any exception from the rule manager is logged and becomes 500 with a generic
			// message.
			ruleSetList = getRuleManager().getRuleSets(packageName, status, searchText);
		} catch (Exception e) {
			LOGGER.error(DB_ERROR_MSG, e);
			return buildErrorResponse(DB_ERROR_MSG, Status.INTERNAL_SERVER_ERROR);
		}
		
		if (Objects.isNull(ruleSetList) || ruleSetList.isEmpty()) {
			// An empty or null result always yields an empty RuleSetResourceList typed with the
			// caller's Accept value, whatever detail was asked for.
			return Response.ok(new RuleSetResourceList()).type(accept).build();
		}
		
		String baseUri = uriInfo.getBaseUri().toString();
		if (DETAIL_FULL.equalsIgnoreCase(detail)) {
			return buildFullResponse(accept, baseUri, ruleSetList);
		}
		return buildSummaryResponse(accept, baseUri, ruleSetList);
		
	}
	
	/**
	 * Sets href on each returned TreRuleSet in place and then marshals the list itself for XML,
	 * unlike the summary path.
	 */
	private Response buildFullResponse(String accept, String baseUri, List<TreRuleSet> ruleSetList) {
		RuleSetResourceList resourceList = new RuleSetResourceList();
		ruleSetList.forEach(ruleSet -> {
			ruleSet.setHref(buildHref(baseUri, ruleSet.getRuleSetId()));
			resourceList.getRuleSets().add(ruleSet);
		});
		if (MediaType.APPLICATION_XML.equalsIgnoreCase(accept)) {
			return buildXmlResponse(resourceList);
		}
		return buildJsonResponse(resourceList);
	}
	
	/**
	 * Summary XML is returned as an entity for the JAX-RS provider to marshal, while JSON goes
	 * through objectMapper.
	 */
	private Response buildSummaryResponse(String accept, String baseUri, List<TreRuleSet> ruleSetList) {
		
		List<SummaryRuleSet> summaryRuleSetList = buildSummaryRuleSetList(baseUri, ruleSetList);
		
		SummaryRuleSetResourceList resourceList = new SummaryRuleSetResourceList();
		List<SummaryRuleSet> ruleSets = resourceList.getRuleSets();
		summaryRuleSetList.forEach(summaryRuleSet -> {
			ruleSets.add(summaryRuleSet);
		});
		
		if (MediaType.APPLICATION_XML.equalsIgnoreCase(accept)) {
			return Response.ok(resourceList).type(MediaType.APPLICATION_XML).build();
		}
		
		return buildJsonResponse(resourceList);
	}
	
	/**
	 * Looked up by name through InjectionUtil on the first call only.
	 */
	private IRuleManager getRuleManager(){
		if(Objects.isNull(ruleManager)){
			ruleManager = (IRuleManager) InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
		}
		
		return ruleManager;
	}
	
	/**
	 * Blank gives null. "enable:EQUALS:true" gives TRUE, and any third part other than "true"
	 * (ignoring case) gives FALSE, e.g. "enable:EQUALS:yes". Any other shape throws
	 * IllegalArgumentException, which list turns into 400. "enable:EQUALS:" also throws, because
	 * split drops the trailing empty part and leaves two parts.
	 */
	private Boolean isRuleSetEnabled(String filter) {
		Boolean isRuleSetEnabled = null;

		if (StringUtils.isBlank(filter)) {

			return isRuleSetEnabled;
		}
		String[] strs = filter.split(":");

		if (strs.length == 3 && "enable".equals(strs[0]) && "EQUALS".equals(strs[1])) {
			return Boolean.valueOf(strs[2]);
		} else {
			throw new IllegalArgumentException(String.format(INVALID_FILTER_MSG, filter));
		}
	}
	
	/**
	 * Appends "rules/" and the id with no separator, so baseUri must end with a slash; id 42 gives
	 * the base followed by "rules/42".
	 */
	private String buildHref(String baseUri, Integer ruleSetId) {
		return new StringBuilder(baseUri).append("rules/").append(ruleSetId).toString();
	}
	
	private List<SummaryRuleSet> buildSummaryRuleSetList(String baseUri, List<TreRuleSet> ruleSetList) {
		List<SummaryRuleSet> summaryRuleSetList = new ArrayList<>();
		for ( TreRuleSet ruleSet : ruleSetList ) {
			SummaryRuleSet summaryRuleSet = new SummaryRuleSet();
			summaryRuleSet.setRuleName(ruleSet.getRuleName());
			summaryRuleSet.setRuleSetId(ruleSet.getRuleSetId());
			summaryRuleSet.setRuleSetPackage(ruleSet.getTpackage());
			// Assumes every rule set has a non-null UUID, since toString is called on it.
			summaryRuleSet.setUuid(ruleSet.getUuid().toString());
			summaryRuleSet.setHref(buildHref(baseUri, ruleSet.getRuleSetId()));
			summaryRuleSetList.add(summaryRuleSet);
		}
		return summaryRuleSetList;
	}
	/**
	 * The context knows only RuleSetResourceList, the one type marshalled explicitly.
	 */
	private JAXBContext getJAXBContext() throws JAXBException {

		if (Objects.isNull(jc)) {
			jc = JAXBContext.newInstance(RuleSetResourceList.class);
		}
		return jc;
	}
	
	private Response buildXmlResponse(RuleSetResourceList resourceList) {
			
			StringWriter writer = new StringWriter();
			try {
				// A new marshaller is created per call from the shared context.
				getJAXBContext().createMarshaller().marshal(resourceList, writer);
			} catch (JAXBException e) {
				LOGGER.error(BUILD_XML_ERROR_MSG, e);
				return buildErrorResponse(BUILD_XML_ERROR_MSG, Status.INTERNAL_SERVER_ERROR);
					
			}
			return Response.ok(writer.toString()).type(MediaType.APPLICATION_XML).build();
					
	}
	
	private IRuleManagerCache getRuleManagerCache(){
		
		if(Objects.isNull(ruleManagerCache)){
			ruleManagerCache = (IRuleManagerCache) InjectionUtil.injectInstance("cms/RuleManagerCache/local", IRuleManagerCache.class);
		}
		
		return ruleManagerCache;
	}
	
	/**
	 * Dates are written through JsonCommonDateFormatSerializer, and NON_EMPTY drops null and empty
	 * values from the output.
	 */
	private ObjectMapper getObjectMapper(){
		SimpleModule module= new SimpleModule();
		module.addSerializer(Date.class, new JsonCommonDateFormatSerializer());
		
		ObjectMapper objectMapper = new ObjectMapper();
		// wrap the json response in a root element named after the class
		objectMapper.enable(SerializationFeature.WRAP_ROOT_VALUE);
		objectMapper.setSerializationInclusion(Include.NON_EMPTY);
		objectMapper.registerModule(module);
		
		return objectMapper;
	}
	
	/**
	 * The body carries exactly one message; no content type is set here.
	 */
	private Response buildErrorResponse(String msg, Status status) {
		Errors errors = new Errors();
		errors.getErrors().add(msg);
		return Response.status(status).entity(errors).build();
	}
	
	private Response buildJsonResponse(Object object) {
		try {
			return Response.ok(objectMapper.writeValueAsString(object)).type(MediaType.APPLICATION_JSON).build();
		} catch (JsonProcessingException e) {
			LOGGER.error(BUILD_JSON_ERROR_MSG, e);
			return buildErrorResponse(BUILD_JSON_ERROR_MSG, Status.INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * With an asset type, the result is the asset type and field joined with no separator. Without
	 * one, it is the field type's string form, a slash and the field. Assumes the alias exists, as
	 * processMetadataField checks first.
	 */
	private String handleAlias(String metadataField) {
		// get field alias for metadata field
		FieldAlias fieldAlias = aliases.getFieldAlias(metadataField);
		// get cms content type for metadata field, we put this content type as search field
		String assetType = fieldAlias.getAssetType();
		String field = fieldAlias.getField();
		if (!StringUtils.isEmpty(assetType)) {
			return new StringBuilder(assetType).append(field).toString();
		}
		
		// if there is no asset type in the response, put content type by default: like titles, folder and so on
		FieldType fieldType = fieldAlias.getFieldType();
		return new StringBuilder(fieldType.toString()).append('/').append(field).toString();
	}
	
	/**
	 * The prefix check wins over alias lookup; a name matching neither is returned unchanged.
	 */
	private String processMetadataField(String metadataField) {
		String field = metadataField;
		// if metadata filed start with /ECMFSpec/, remove this prefix
		if (metadataField.startsWith(ECMF_SPEC_PREFIX)) {
			field = metadataField.substring(ECMF_SPEC_PREFIX.length());
		} else if (aliases.containsAlias(metadataField)) {
			field = handleAlias(metadataField);
		}
		return field;
	}
	
}
