/*
 * Serves the REST operations on rule sets: create, list, get, delete, move and upsert. Each public
 * operation first checks the media type and/or the caller's permissions and returns that error
 * Response at once if there is one. Otherwise it hands the work to RulesServiceUtils, the rule
 * manager or the rule cache, and turns each kind of exception into an HTTP status through
 * buildErrorResponse and handleEjbExceptions. Bodies are XML when the media type is
 * "application/xml" in any case, and JSON for any other type. The rule manager, cache, transaction
 * manager and JAXB context are looked up on first use and kept in instance fields.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.criteria.FieldType;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.data.RuleSetResourceList;
import com.sysavio.cms.data.SummaryRuleSet;
import com.sysavio.cms.data.SummaryRuleSetResourceList;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.TreRuleSetCachable;
import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.titles.FieldAlias;
import com.sysavio.cms.services.titles.FieldAliases;
import com.sysavio.cms.services.util.ContentTypeUtil;
import com.sysavio.cms.services.util.HrefHelper;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.marvin.services.RuleFullTextMigrationService;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.TransactionManager;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import javax.ws.rs.NotAllowedException;

public class RuleServiceNG implements IRuleServiceNG
{
    /**
     * Compared case-insensitively with the list "detail" parameter; any other value, including
     * null, gives the summary form.
     */
    private static final String DETAIL_FULL = "Full";
    /**
     * Permission names are passed as given to EndpointsAuthorizationUtil; upsert passes both the
     * create and the modify permission.
     */
    private static final String PERMISSION_RULES_CREATE = "RulesManagement_Create";
    private static final String PERMISSION_RULES_VIEW = "RulesManagement_View";
    private static final String PERMISSION_RULES_DELETE = "RulesManagement_Delete";
    private static final String PERMISSION_RULES_MODIFY = "RulesManagement_Modify";

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(RuleServiceNG.class));
    private static final String BUILD_XML_ERROR_MSG = "Error when building xml response.";
    private static final String BUILD_JSON_ERROR_MSG = "Error when building JSON response.";
    private static final String INVALID_FILTER_MSG = "Invalid filter format. Use format \"[field]:[operator]:[value]\".";
    private static final String MIGRATE_ERROR_MSG = "Not all rule sets have been migrated to support this feature, please try again later.";
    private static final String DB_ERROR_MSG = "Error when retrieving data.";
    /**
     * Built once at class load from TrePackage.RULE_TYPES, so the message lists the package names
     * that list() accepts.
     */
    private static final String INVALID_PACKAGE_MSG = "Invalid package name. Package name should be in " + Arrays.toString(TrePackage.RULE_TYPES);
    /**
     * Takes one %s, which validateParam fills with the rejected media type.
     */
    private static final String UPSUPPORT_MEDIA_TYPE_ERROR_MSG = "Unsupported media type: %s";

    private IRuleManager ruleManager;
    private IRuleManagerCache ruleManagerCache;
    /**
     * A metadata field that starts with this prefix is searched for with the prefix removed, and
     * no alias lookup is done.
     */
    private static final String ECMF_SPEC_PREFIX = "/ECMFSpec/";
    /**
     * Created lazily by getJAXBContext and bound only to RuleSetResourceList, the root type of the
     * full XML list.
     */
    private JAXBContext jc;
    private final ObjectMapper objectMapper = RulesServiceUtils.getObjectMapper();
    private final FieldAliases aliases = FieldAliases.getInstance();

    private TransactionManager transactionManager;
    /**
     * Keys are the lowercase sort names the API accepts, and values are what getRuleSets receives.
     * list() lowercases the request value first, so "UpdateDate" maps to "updateDate".
     */
    private static final Map<String, String> SORT_COLUMN_NAME_MAP = new HashMap<>();
    /**
     * list() upper-cases the order value before comparing, so "desc" and "Desc" both pass.
     */
    private static final String[] ORDER_TYPE = new String[] { "ASC", "DESC" };
    private static final String INVALID_SORT_MSG;
    private static final String INVALID_ORDER_MSG = "Invalid oder type. Order Type should be in " + Arrays.toString(ORDER_TYPE);

    static
    {
        SORT_COLUMN_NAME_MAP.put("id", "ruleSetId");
        SORT_COLUMN_NAME_MAP.put("status", "enabled");
        SORT_COLUMN_NAME_MAP.put("rulesetname", "ruleName");
        SORT_COLUMN_NAME_MAP.put("updatedate", "updateDate");
        SORT_COLUMN_NAME_MAP.put("uuid", "uuid");
        // built after the map is filled so the message lists the sort columns
        INVALID_SORT_MSG = "Invalid sort column name. Sort Column name should be in " + SORT_COLUMN_NAME_MAP.keySet().toString();
    }

    @Override
    public Response create(HttpServletRequest servletRequest, String contentType, String runBefore, String runAfter){
        // The media type is checked before anything else, and saving is never tried when a check
        // fails.
        Response errorResponse = validateParam(servletRequest, contentType, PERMISSION_RULES_CREATE);
        if(errorResponse != null){
            return errorResponse;
        }

        TreRuleSet ruleSet;
        try
        {
            // Passes true and a null uuid, where upsert passes false and the caller's uuid.
            ruleSet = RulesServiceUtils.saveRuleSetByApi(servletRequest, contentType, true, null, runBefore, runAfter);
        }
        catch (AuthorizationException e)
        {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.UNAUTHORIZED);
        }
        catch (EJBException e)
        {
            return handleEjbExceptions(e);
        }
        catch (IllegalArgumentException e)
        {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.BAD_REQUEST);
        }
        catch (NotAllowedException e)
        {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.CONFLICT);
        }
        catch (Exception e)
        {
            // The generic 500 body uses a fixed message and leaves out the exception text, which
            // is only logged.
            String errMsg = "Failed to create rule set";
            LOGGER.error(errMsg, e);
            return buildErrorResponse(errMsg, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return buildResponse(ruleSet, contentType);
    }

    @Override
    public Response list(HttpServletRequest servletRequest, UriInfo uriInfo, String accept, String packageName,
             String keywords, String metadataField, String filter, String detail, String sort, String order)
    {
        LOGGER.debug(String.format("packageName:%s, keywords:%s, metadataField:%s, filter:%s, details:%s, sort:%s, order:%s.",
                packageName, keywords, metadataField, filter, detail, sort, order));

        Response errorResponse = validateParam(servletRequest, accept, PERMISSION_RULES_VIEW);
        if(errorResponse != null){
            return errorResponse;
        }

        // Listing depends on the full-text migration having finished; until then every list call
        // gets 503.
        if (!RuleFullTextMigrationService.migrateComplete())
        {
            return buildErrorResponse(MIGRATE_ERROR_MSG, Response.Status.SERVICE_UNAVAILABLE);
        }
        // A blank package means no package restriction. A non-blank one must match RULE_TYPES once
        // upper-cased, so "normalization" is accepted.
        if(!StringUtils.isBlank(packageName) && !ArrayUtils.contains(TrePackage.RULE_TYPES, packageName.toUpperCase()))
        {
            return buildErrorResponse(INVALID_PACKAGE_MSG, Response.Status.BAD_REQUEST);
        }

        // Normalization rule sets are listed in their run order, so any sort and order values are
        // ignored for them and are not checked against the map.
        boolean isNormalization = isNormalization(packageName);
        if(!isNormalization && !SORT_COLUMN_NAME_MAP.containsKey(sort.toLowerCase())){
            return buildErrorResponse(INVALID_SORT_MSG, Response.Status.BAD_REQUEST);
        }
        String actualSort;
        String actualOrder ;
        // Example: packageName "Normalization", sort "id", order "desc" gives actualSort "order_"
        // and actualOrder "asc". Any other package with sort "ID" and order "desc" gives
        // "ruleSetId" and "desc".
        if (isNormalization){
            actualSort = "order_";
            actualOrder = "asc";
        } else
        {
            actualSort = SORT_COLUMN_NAME_MAP.get(sort.toLowerCase());
            actualOrder = order;
        }

        // Checked after actualOrder is chosen, so an invalid order is rejected even for
        // normalization. A blank order is passed through unchanged.
        if (!StringUtils.isBlank(order) && !ArrayUtils.contains(ORDER_TYPE, order.toUpperCase()))
        {
            return buildErrorResponse(INVALID_ORDER_MSG, Response.Status.BAD_REQUEST);
        }

        // Null means no filter on enabled state; TRUE or FALSE limits the result to enabled or
        // disabled rule sets.
        Boolean status = null;
        try {
            status = isRuleSetEnabled(filter);
        } catch (IllegalArgumentException e){
            LOGGER.info("Exception occurs when parse filter.", e);
            return buildErrorResponse(INVALID_FILTER_MSG, Response.Status.BAD_REQUEST);
        }

        // A null or empty metadataField becomes "", which processMetadataField leaves as it is.
        String field = processMetadataField(StringUtils.defaultIfEmpty(metadataField, ""));

        // The search text is the field, one space, then the keywords. "/ECMFSpec/title" with
        // keywords "news" gives "title news", and with neither given it is a single space.
        String searchText = new StringBuilder(field).append(' ').append(StringUtils.defaultIfEmpty(keywords, "")).toString();

        return buildListResponse(uriInfo, accept, packageName, detail, status, searchText, actualSort, actualOrder);
    }

    @Override
    public Response get(HttpServletRequest servletRequest, String accept, String ruleSetUuidOrId)
    {
        Response errorResponse = validateParam(servletRequest, accept, PERMISSION_RULES_VIEW);
        if(errorResponse != null){
            return errorResponse;
        }

        TreRuleSetCachable ruleSetCachable;
        // A value made only of digits is taken as a numeric id. "42" looks up id 42, while
        // anything with a non-digit, such as a UUID, is looked up as a UUID string.
        if (NumberUtils.isDigits(ruleSetUuidOrId)) {
            LOGGER.info("Get rule set from cache by ID.");
            ruleSetCachable =  getRuleManagerCache().getRuleSet(Integer.valueOf(ruleSetUuidOrId));
        } else {
            LOGGER.info("Get rule set from cache by UUID.");
            ruleSetCachable = getRuleManagerCache().getRuleSet(ruleSetUuidOrId);
        }

        // A rule set missing from the cache gives 404 with no body.
        if(Objects.isNull(ruleSetCachable))
        {
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // The accept value is used as the output format, so a GET answers in XML or JSON just as a
        // create does.
        return buildResponse(ruleSetCachable.getRuleSet(), accept);
    }

    @Override
    @Transactional
    public Response deleteRuleSetByUuid(HttpServletRequest servletRequest, String uuid){
        // Delete has no body, so only the permission is checked, not a media type.
        Response response = validatePermission(servletRequest, PERMISSION_RULES_DELETE);
        if(response != null){
            return response;
        }

        try
        {
            // The rule set is loaded first, so an unknown uuid gives 404 instead of reaching
            // deleteRuleSet.
            TreRuleSet ruleSet = getRuleManager().getRuleSetByUuid(uuid);
            if(Objects.isNull(ruleSet))
            {
                return Response.status(Response.Status.NOT_FOUND).build();
            }

            // deleteRuleSet takes a list, so the single rule set is wrapped in a one-element list.
            getRuleManager().deleteRuleSet(Arrays.asList(ruleSet));
        } catch (Exception e)
        {
            LOGGER.error("Failed to delete rule set by uuid [" + uuid + "]", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        return Response.status(Response.Status.OK).build();
    }



    @Override
    public Response move(HttpServletRequest servletRequest, String uuid, String runBefore, String runAfter){
        Response response = validatePermission(servletRequest, PERMISSION_RULES_MODIFY);
        if(!Objects.isNull(response)){
            return response;
        }

        // Moving a rule set relative to itself is answered with 200 and a note, and the manager is
        // not called.
        if(uuid.equals(runBefore) || uuid.equals(runAfter)){
            return Response.status(Response.Status.OK).entity("No movement applied.").build();
        }

        // Prefers runBefore and is used only to word the error message, which says "before" or
        // "after" to match.
        String relativeRuleset = runBefore != null ? runBefore : runAfter;
        try
        {
            getRuleManager().moveNormalizationRuleSetsOrder(uuid, runBefore, runAfter);
        }
        catch (EJBException e)
        {
            return handleEjbExceptions(e);
        }
        catch (Exception e){
            String errMsg = String.format("Failed to move rule set %s %s %s", uuid, runBefore != null ? "before" : "after", relativeRuleset);
            LOGGER.error(errMsg, e);
            return buildErrorResponse(errMsg, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return Response.status(Response.Status.OK).build();
    }

    @Override
    public Response upsert(HttpServletRequest servletRequest, String contentType, String uuid, String runBefore, String runAfter){
        // Both permissions are passed, because upsert may either create or modify.
        Response errorResponse = validateParam(servletRequest, contentType, PERMISSION_RULES_CREATE, PERMISSION_RULES_MODIFY);
        if(errorResponse != null){
            return errorResponse;
        }

        TreRuleSet ruleSet;
        try
        {
            // The boolean false and the uuid are what set this apart from create.
            ruleSet = RulesServiceUtils.saveRuleSetByApi(servletRequest, contentType, false, uuid, runBefore, runAfter);
        }
        catch (AuthorizationException e)
        {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.UNAUTHORIZED);
        }
        catch (EJBException e)
        {
            return handleEjbExceptions(e);
        }
        catch (IllegalArgumentException e)
        {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.BAD_REQUEST);
        }
        catch (Exception e)
        {
            String errMsg = new StringBuilder("Failed to upsert rule set with uuid ").append(uuid).append(".").toString();
            LOGGER.error(errMsg, e);
            return buildErrorResponse(errMsg, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return buildResponse(ruleSet, contentType);
    }

    @Transactional
    private Response buildResponse(TreRuleSet ruleSet, String accept){
        // Renaming is done on the rule set returned by copyRuleSet, with its filter replaced by
        // its clone. In get, the passed rule set comes from the cache.
        TreRuleSet copyRuleSet = ruleSet.copyRuleSet();
        copyRuleSet.setFilter(copyRuleSet.getFilter() != null ? copyRuleSet.getFilter().clone() : copyRuleSet.getFilter());
        RulesServiceUtils.renameContentClass(copyRuleSet);

        // Only an exact "application/xml", in any case, gives XML; every other accepted media type
        // falls through to JSON.
        if("application/xml".equalsIgnoreCase(accept)){

            // Rule sets are marshalled through RulesServiceUtils, while full lists use this
            // class's JAXB context.
            String treRuleSetContent = RulesServiceUtils.marshalTreRuleSetFromWrapper(copyRuleSet);

            return Response.ok(treRuleSetContent)
                    .type(MediaType.APPLICATION_XML).build();
        } else {
            return buildJsonResponse(copyRuleSet);
        }
    }

    /**
     * Returns null when the media type is valid and the permissions pass. The media type is
     * checked first, so an unsupported type yields 400 even for a caller without permission.
     */
    private Response validateParam(HttpServletRequest servletRequest, String accept, String... permission){
        if(!ContentTypeUtil.validContentType(accept)){
            return buildErrorResponse(String.format(UPSUPPORT_MEDIA_TYPE_ERROR_MSG, accept), Response.Status.BAD_REQUEST);
        }

        return validatePermission(servletRequest, permission);
    }

    private Response buildListResponse(UriInfo uriInfo, String accept, String packageName, String detail,
                                       Boolean status, String searchText, String sort, String order)
    {
        // Holds the response to return once the finally block has rolled back.
        Response rollbackResponse = null;
        List<TreRuleSet> ruleSetList = null;
        try
        {
            // The transaction manager is looked up inside the try, so a NamingException here also
            // becomes the 500 database error.
            getTransactionManager().begin();
            ruleSetList = getRuleManager().getRuleSets(packageName, status, searchText, sort, order);
            String moduleUrl = HrefHelper.getModuleUrl(uriInfo, "/content/rules");
            // A null or empty result gives 200 with an empty RuleSetResourceList typed with the
            // accept value, whatever detail was asked for. The finally block still rolls back.
            if(Objects.isNull(ruleSetList) || ruleSetList.isEmpty())
            {
                return Response.ok(new RuleSetResourceList()).type(accept).build();
            }

            if (DETAIL_FULL.equalsIgnoreCase(detail))
            {
                rollbackResponse = buildFullResponse(accept, moduleUrl, ruleSetList);
            } else
            {
                rollbackResponse = buildSummaryResponse(accept, moduleUrl, ruleSetList);
            }
        } catch (Exception e)
        {
            // Errors while loading or building the response are reported as a database error with
            // status 500.
            LOGGER.error(DB_ERROR_MSG, e);
            rollbackResponse = buildErrorResponse(DB_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        }finally {
            // read-only access: the transaction is always rolled back
            try
            {
                getTransactionManager().rollback();
            } catch (Exception e){
                LOGGER.error("fail to rollback the transaction in list ruleset api", e);
            }
        }
        return rollbackResponse;
    }
    

    private boolean isNormalization(String packageName)
    {
        // Null or blank names are not normalization; otherwise the match with "NORMALIZATION"
        // ignores case.
        if(!StringUtils.isBlank(packageName) && packageName.equalsIgnoreCase("NORMALIZATION")) {
            return true;
        }
        return false;
    }

    private Response buildFullResponse(String accept,  String moduleUrl, List<TreRuleSet> ruleSetList)
    {
        RuleSetResourceList resourceList = new RuleSetResourceList();
        // Each rule set from getRuleSets is renamed in place and given an href built from its
        // numeric id before it is added.
        ruleSetList.forEach(ruleSet -> {
            RulesServiceUtils.renameContentClass(ruleSet);
            ruleSet.setHref(HrefHelper.buildHref(moduleUrl, ruleSet.getRuleSetId()));
            resourceList.getRuleSets().add(ruleSet);
        });

        if ("application/xml".equalsIgnoreCase(accept))
        {
            // Full XML is marshalled here to a String with the class's JAXB context.
            return buildXmlResponse(resourceList);
        } else
        {
            return buildJsonResponse(resourceList);
        }
    }

    private Response buildSummaryResponse(String accept, String baseUri, List<TreRuleSet> ruleSetList)
    {
        List<SummaryRuleSet> summaryRuleSetList = buildSummaryRuleSetList(baseUri, ruleSetList);
        SummaryRuleSetResourceList resourceList = new SummaryRuleSetResourceList();
        summaryRuleSetList.forEach(resourceList.getRuleSets()::add);
        if ("application/xml".equalsIgnoreCase(accept))
        {
            // Summary XML is returned as the entity object with only its type set, so the JAX-RS
            // provider marshals it, unlike the full list.
            return Response.ok(resourceList).type("application/xml").build();
        } else
        {
            return buildJsonResponse(resourceList);
        }
    }

    private Boolean isRuleSetEnabled(String filter)
    {
        Boolean isRuleSetEnabled = null;
        // A null or blank filter returns null, meaning no status filter.
        if (StringUtils.isBlank(filter)){
            return isRuleSetEnabled;
        }
        
        // Only "enable:EQUALS:<value>" is accepted, and the field and operator are case-sensitive.
        // String.split drops trailing empty parts, so "enable:EQUALS:" has two parts and is
        // rejected, as is "enable:EQUALS:true:x" with four.
        String[] strs = filter.split(":");
        if (strs.length != 3  || !"enable".equals(strs[0]) || !"EQUALS".equals(strs[1]) ){
            throw new IllegalArgumentException(String.format("Invalid filter format. Use format \"[field]:[operator]:[value]\".", filter));
        }
        // Boolean.valueOf gives TRUE only for "true" in any case. "enable:EQUALS:yes" therefore
        // filters for disabled rule sets and raises no error.
        return Boolean.valueOf(strs[2]);
    }

    private List<SummaryRuleSet> buildSummaryRuleSetList(String moduleUrl, List<TreRuleSet> ruleSetList)
    {
        List<SummaryRuleSet> summaryRuleSetList = new ArrayList<>();

        // Copies only name, id, package, uuid and href, in the same order as ruleSetList. Each
        // rule set must have a non-null uuid for toString.
        for (TreRuleSet ruleSet : ruleSetList)
        {
            SummaryRuleSet summaryRuleSet = new SummaryRuleSet();
            summaryRuleSet.setRuleName(ruleSet.getRuleName());
            summaryRuleSet.setRuleSetId(ruleSet.getRuleSetId());
            summaryRuleSet.setRuleSetPackage(ruleSet.getTpackage());
            summaryRuleSet.setUuid(ruleSet.getUuid().toString());
            summaryRuleSet.setHref(HrefHelper.buildHref(moduleUrl, ruleSet.getRuleSetId()));
            summaryRuleSetList.add(summaryRuleSet);
        }

        return summaryRuleSetList;
    }

    private JAXBContext getJAXBContext()
            throws JAXBException
    {
        // The context is built once per instance and reused; only the marshaller is created on
        // each call.
        if (Objects.isNull(jc))
        {
            jc = JAXBContext.newInstance(RuleSetResourceList.class);
        }
        return jc;
    }

    private Response buildXmlResponse(RuleSetResourceList resourceList)
    {
        StringWriter writer = new StringWriter();
        try
        {
            // Marshals the whole list into memory; a JAXB failure gives a 500 instead of a partial
            // body.
            getJAXBContext().createMarshaller().marshal(resourceList, writer);
        }
        catch (JAXBException e)
        {
            LOGGER.error(BUILD_XML_ERROR_MSG, e);
            return buildErrorResponse(BUILD_XML_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        }
        return Response.ok(writer.toString()).type(MediaType.APPLICATION_XML).build();
    }

    private Response buildErrorResponse(String msg, Response.Status status)
    {
        // The error body is an Errors object holding one message. No type is set, so its
        // serialization is left to content negotiation.
        Errors errors = new Errors();
        errors.getErrors().add(msg);
        return Response.status(status).entity(errors).build();
    }

    private Response buildJsonResponse(Object object)
    {
        try
        {
            // Serialized to a String with the shared objectMapper, so the body is already JSON
            // text when the response is built.
            return Response.ok(objectMapper.writeValueAsString(object)).type(MediaType.APPLICATION_JSON).build();
        }
        catch (JsonProcessingException e)
        {
            LOGGER.error(BUILD_JSON_ERROR_MSG, e);
            return buildErrorResponse(BUILD_JSON_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    private String handleAlias(String metadataField){
        // Only called after containsAlias is true, so the alias is known to exist.
        FieldAlias fieldAlias = aliases.getFieldAlias(metadataField);
        String assetType = fieldAlias.getAssetType();
        String field = fieldAlias.getField();

        // With an asset type, it is joined straight to the field with no separator: asset type "A"
        // and field "f" give "Af". Without one, the field type and field are joined by "/", so
        // type T and field "f" give "T/f".
        if (!StringUtils.isEmpty(assetType)){
            return new StringBuilder(assetType).append(field).toString();
        }else {
            FieldType fieldType = fieldAlias.getFieldType();
            return new StringBuilder(fieldType.toString()).append("/").append(field).toString();
        }
    }

    /**
     * Maps the cause of the EJBException to a status: IllegalArgumentException gives 400,
     * NoSuchElementException gives 404, and anything else gives 500. The body carries the cause's
     * message, or the exception's own message when it has no cause.
     */
    private Response handleEjbExceptions(EJBException e){
        LOGGER.error(e.getMessage(), e);
        // Unwraps only one level: the direct cause decides the status, or the EJBException itself
        // when it has no cause.
        Throwable t = e.getCause() != null ? e.getCause() : e;
        if (t instanceof IllegalArgumentException){
            return buildErrorResponse(t.getMessage(), Response.Status.BAD_REQUEST);
        }else if (t instanceof NoSuchElementException){
            return buildErrorResponse(t.getMessage(), Response.Status.NOT_FOUND);
        }else {
            return buildErrorResponse(t.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    private String processMetadataField(String metadataField)
    {
        String field = metadataField;
        // The prefix check comes first, so a prefixed value is never treated as an alias. Values
        // that match neither rule are returned unchanged.
        if (metadataField.startsWith(ECMF_SPEC_PREFIX)){
            field = metadataField.substring(ECMF_SPEC_PREFIX.length());
        }else if (aliases.containsAlias(metadataField)){
            field = handleAlias(metadataField);
        }

        return field;
    }

    private Response validatePermission(HttpServletRequest servletRequest, String... permissions){
        // The builder starts as null. The util returns a non-null builder only to deny access, and
        // that denial is built into the returned Response.
        Response.ResponseBuilder builder = null;
        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, permissions);
        return builder != null ? builder.build() : null;
    }

    private IRuleManager getRuleManager()
    {
        if (Objects.isNull(ruleManager))
        {
            // Resolved once by name through InjectionUtil and kept for later calls on this
            // instance.
            ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
        }

        return ruleManager;
    }

    private IRuleManagerCache getRuleManagerCache()
    {
        if (Objects.isNull(ruleManagerCache))
        {
            // Kept after the first lookup, like the rule manager. get() reads rule sets only
            // through this cache.
            ruleManagerCache = InjectionUtil.injectInstance("cms/RuleManagerCache/local", IRuleManagerCache.class);
        }

        return ruleManagerCache;
    }

    private TransactionManager getTransactionManager() throws NamingException
    {
        if (Objects.isNull(transactionManager))
        {
            // JNDI lookup of the container's transaction manager. A NamingException goes to the
            // caller, which in buildListResponse turns it into a 500 or a logged rollback error.
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");

        }
        return transactionManager;
    }

    /**
     * Setting a manager here skips the JNDI lookup, because getTransactionManager only looks one
     * up while the field is null.
     */
    protected void setTransactionManager(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }
}
