/*
 * Serves the REST operations for rule sets: create, list, get, delete, move and upsert. Each
 * public method first checks the media type and/or the caller's permissions and returns that error
 * response early. It then hands the work to RulesServiceUtils, the rule manager or the rule
 * manager cache, and turns exceptions into HTTP statuses through buildErrorResponse and
 * handleEjbExceptions. Results are written as XML when the media type is application/xml and as
 * JSON otherwise. The rule manager, cache, transaction manager and JAXB context are looked up on
 * first use and kept in fields; listing reads inside a transaction that the finally block rolls
 * back.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.criteria.FieldType;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import org.jboss.resteasy.spi.MethodNotAllowedException;

public class RuleServiceNG implements IRuleServiceNG {
    /**
     * Matched against the list request's detail parameter ignoring case; any other value, or none,
     * gives the summary form.
     */
    private static final String DETAIL_FULL = "Full";
    private static final String PERMISSION_RULES_CREATE = "RulesManagement_Create";
    private static final String PERMISSION_RULES_VIEW = "RulesManagement_View";
    private static final String PERMISSION_RULES_DELETE = "RulesManagement_Delete";
    private static final String PERMISSION_RULES_MODIFY = "RulesManagement_Modify";
    private static final Logger LOGGER = Logger.getLogger(RuleServiceNG.class);
    private static final String BUILD_XML_ERROR_MSG = "Error when building xml response.";
    private static final String BUILD_JSON_ERROR_MSG = "Error when building JSON response.";
    private static final String INVALID_FILTER_MSG = "Invalid filter format. Use format \"[field]:[operator]:[value]\".";
    private static final String MIGRATE_ERROR_MSG = "Not all rule sets have been migrated to support this feature, please try again later.";
    private static final String DB_ERROR_MSG = "Error when retrieving data.";

    /**
     * Built once from TrePackage.RULE_TYPES, so the error text lists the same package names that
     * list() accepts.
     */
    private static final String INVALID_PACKAGE_MSG = new StringBuilder()
            .append("Invalid package name. Package name should be in ").append(Arrays.toString(TrePackage.RULE_TYPES))
            .toString();

    private static final String UPSUPPORT_MEDIA_TYPE_ERROR_MSG = "Unsupported media type: %s";

    private static final String ECMF_SPEC_PREFIX = "/ECMFSpec/";
    /**
     * Maps the lower-case sort names the API accepts to the column names passed to getRuleSets,
     * e.g. "updatedate" becomes "updateDate". Its key set is also quoted in INVALID_SORT_MSG.
     */
    private static final Map<String, String> SORT_COLUMN_NAME_MAP = new HashMap<>();
    static {
        SORT_COLUMN_NAME_MAP.put("id", "ruleSetId");
        SORT_COLUMN_NAME_MAP.put("status", "enabled");
        SORT_COLUMN_NAME_MAP.put("rulesetname", "ruleName");
        SORT_COLUMN_NAME_MAP.put("updatedate", "updateDate");
        SORT_COLUMN_NAME_MAP.put("uuid", "uuid");
    };

    /**
     * Kept upper case; list() upper-cases the caller's order value before checking it against this
     * array, so "asc" and "Desc" are both accepted.
     */
    private static final String[] ORDER_TYPE = { "ASC", "DESC" };

    private static final String INVALID_SORT_MSG = new StringBuilder()
            .append("Invalid sort column name. Sort Column name should be in ")
            .append(SORT_COLUMN_NAME_MAP.keySet().toString()).toString();

    private static final String INVALID_ORDER_MSG = new StringBuilder().append("Invalid oder type. Order Type should be in ")
            .append(Arrays.toString(ORDER_TYPE)).toString();

    /**
     * Filled lazily by getRuleManager; code must go through that getter rather than read the field
     * directly, since it may still be null.
     */
    private IRuleManager ruleManager;
    private IRuleManagerCache ruleManagerCache;
    private JAXBContext jc;
    /**
     * Shared by every JSON response built in this class.
     */
    private final ObjectMapper objectMapper = RulesServiceUtils.getObjectMapper();
    private final FieldAliases aliases = FieldAliases.getInstance();
    /**
     * Normally resolved through JNDI on first use, or set in advance through
     * setTransactionManager.
     */
    private TransactionManager transactionManager;

    /**
     * Responds in the request's own content type. Status mapping: authorization failure gives 401,
     * IllegalArgumentException 400, MethodNotAllowedException 409, EJB exceptions are sorted by
     * their cause, and any other failure gives 500 with a fixed message.
     */
    @Override
    public Response create(HttpServletRequest servletRequest, String contentType, String runBefore, String runAfter) {
        Response errorResponse = validateParam(servletRequest, contentType, PERMISSION_RULES_CREATE);
        if (errorResponse != null) {
            return errorResponse;
        }

        TreRuleSet ruleSet;
        try {
            ruleSet = RulesServiceUtils.saveRuleSetByApi(servletRequest, contentType, true, null, runBefore, runAfter);
        } catch (AuthorizationException e) {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.UNAUTHORIZED);
        } catch (EJBException e) {
            return handleEjbExceptions(e);
        } catch (IllegalArgumentException e) {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.BAD_REQUEST);
        } catch (MethodNotAllowedException e) {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.CONFLICT);
        } catch (Exception e) {
            String errMsg = "Failed to create rule set";
            LOGGER.error(errMsg, e);
            return buildErrorResponse(errMsg, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return buildResponse(ruleSet, contentType);
    }

    /**
     * Validation runs in a fixed order: media type and permission, full-text migration, package,
     * sort, order, filter. The first failure is returned before any database work starts.
     */
    @Override
    public Response list(HttpServletRequest servletRequest, UriInfo uriInfo, String accept, String packageName, String keywords,
            String metadataField, String filter, String detail, String sort, String order) {

        LOGGER.debug(String.format("packageName:%s, keywords:%s, metadataField:%s, filter:%s, details:%s, sort:%s, order:%s.",
                packageName, keywords, metadataField, filter, detail, sort, order));

        Response errorResponse = validateParam(servletRequest, accept, PERMISSION_RULES_VIEW);
        if (errorResponse != null) {
            return errorResponse;
        }

        // Listing depends on full-text search, so it answers 503 until
        // RuleFullTextMigrationService reports completion.
        if (!RuleFullTextMigrationService.migrateComplete()) {
            return buildErrorResponse(MIGRATE_ERROR_MSG, Response.Status.SERVICE_UNAVAILABLE);
        }

        // A blank package means no package filter. Otherwise the name is upper-cased before the
        // check, so "normalization" is accepted.
        if (!StringUtils.isBlank(packageName) && !(ArrayUtils.contains(TrePackage.RULE_TYPES, packageName.toUpperCase()))) {
            return buildErrorResponse(INVALID_PACKAGE_MSG, Response.Status.BAD_REQUEST);
        }

        // For NORMALIZATION and MSOOVERRIDE the caller's sort and order are not used: results
        // always come by "order_" ascending. Other packages have their sort name validated and
        // mapped, e.g. "Status" becomes "status", then "enabled".
        boolean isNormalizationMSOOverride = isNormalizationMSOOverride(packageName);
        if (!isNormalizationMSOOverride) {
            if (!SORT_COLUMN_NAME_MAP.containsKey(sort.toLowerCase())) {
                return buildErrorResponse(INVALID_SORT_MSG, Response.Status.BAD_REQUEST);
            }
        }
        String actualSort = "";
        String actualOrder = "";;
        if (isNormalizationMSOOverride) {
            actualSort = "order_";
            actualOrder = "asc";
        } else {
            actualSort = SORT_COLUMN_NAME_MAP.get(sort.toLowerCase());
            actualOrder = order;
        }

        // Order is checked even when the package overrides it, so a bad order value is still a 400
        // for NORMALIZATION.
        if (!StringUtils.isBlank(order) && !(ArrayUtils.contains(ORDER_TYPE, order.toUpperCase()))) {
            return buildErrorResponse(INVALID_ORDER_MSG, Response.Status.BAD_REQUEST);
        }

        Boolean status = null;
        try {
            // Yields null when no filter is given, which getRuleSets receives as "no status
            // restriction".
            status = isRuleSetEnabled(filter);
        } catch (IllegalArgumentException e) {
            LOGGER.info("Exception occurs when parse filter.", e);
            return buildErrorResponse(INVALID_FILTER_MSG, Response.Status.BAD_REQUEST);
        }
        String field = processMetadataField(metadataField);
        // The resolved field and the keywords are joined by one space, e.g. metadataField
        // "/ECMFSpec/title" with keywords "news" gives "title news".
        String searchText = new StringBuilder(field).append(' ').append(keywords).toString();

        return buildListResponse(uriInfo, accept, packageName, detail, status, searchText, actualSort, actualOrder);
    }

    /**
     * Reads from the rule manager cache rather than the database and returns 404 with no body when
     * nothing matches.
     */
    @Override
    public Response get(HttpServletRequest servletRequest, String accept, String ruleSetUuidOrId) {
        Response errorResponse = validateParam(servletRequest, accept, PERMISSION_RULES_VIEW);
        if (errorResponse != null) {
            return errorResponse;
        }

        TreRuleSetCachable ruleSetCachable;
        // An all-digit value such as "42" is taken as a numeric rule set ID. Anything else,
        // including an empty string (isDigits is false for it), is looked up as a UUID.
        if (NumberUtils.isDigits(ruleSetUuidOrId)) {
            LOGGER.info("Get rule set from cache by ID.");
            ruleSetCachable = getRuleManagerCache().getRuleSet(Integer.valueOf(ruleSetUuidOrId));
        } else {
            LOGGER.info("Get rule set from cache by UUID.");
            ruleSetCachable = getRuleManagerCache().getRuleSet(ruleSetUuidOrId);
        }

        if (Objects.isNull(ruleSetCachable)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        return buildResponse(ruleSetCachable.getRuleSet(), accept);
    }

    /**
     * Checks only the delete permission, with no media type check. A missing UUID gives 404, and
     * any failure while deleting gives 500 with no body.
     */
    @Transactional
    @Override
    public Response deleteRuleSetByUuid(HttpServletRequest servletRequest, String uuid) {
        Response response = validatePermission(servletRequest, PERMISSION_RULES_DELETE);
        if (response != null) {
            return response;
        }
        try {
            TreRuleSet ruleSet = getRuleManager().getRuleSetByUuid(uuid);
            if (Objects.isNull(ruleSet)) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }
            // deleteRuleSet takes a list, so the single rule set is wrapped in one.
            getRuleManager().deleteRuleSet(Arrays.asList(ruleSet));
        } catch (Exception e) {
            LOGGER.error(new StringBuilder("Failed to delete rule set by uuid [").append(uuid).append("]").toString(), e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        return Response.status(Response.Status.OK).build();
    }

    /**
     * Reorders a rule set relative to another through moveNormalizationRuleSetsOrder. Only the
     * modify permission is checked.
     */
    @Override
    public Response move(HttpServletRequest servletRequest, String uuid, String runBefore, String runAfter) {
        Response response = validatePermission(servletRequest, PERMISSION_RULES_MODIFY);
        if (!Objects.isNull(response)) {
            return response;
        }

        // Placing a rule set before or after itself is answered with 200 and a message, and the
        // manager is not called.
        if (uuid.equals(runBefore) || uuid.equals(runAfter)) {
            return Response.status(Response.Status.OK).entity("No movement applied.").build();
        }

        // Used only for the error message. When both runBefore and runAfter are given, the message
        // names runBefore.
        String relativeRuleset = (runBefore != null) ? runBefore : runAfter;
        try {
            getRuleManager().moveNormalizationRuleSetsOrder(uuid, runBefore, runAfter);
        } catch (EJBException e) {
            return handleEjbExceptions(e);
        } catch (Exception e) {
            String errMsg = String.format("Failed to move rule set %s %s %s", uuid, runBefore != null ? "before" : "after",
                    relativeRuleset);
            LOGGER.error(errMsg, e);
            return buildErrorResponse(errMsg, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return Response.status(Response.Status.OK).build();
    }

    /**
     * Saves with false and the path UUID, where create passes true and no UUID. Both the create
     * and the modify permissions are passed for authorization.
     */
    @Override
    public Response upsert(HttpServletRequest servletRequest, String contentType, String uuid, String runBefore,
            String runAfter) {
        Response errorResponse = validateParam(servletRequest, contentType, PERMISSION_RULES_CREATE, PERMISSION_RULES_MODIFY);
        if (errorResponse != null) {
            return errorResponse;
        }

        TreRuleSet ruleSet;
        try {
            ruleSet = RulesServiceUtils.saveRuleSetByApi(servletRequest, contentType, false, uuid, runBefore, runAfter);
        } catch (AuthorizationException e) {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.UNAUTHORIZED);
        } catch (EJBException e) {
            return handleEjbExceptions(e);
        } catch (IllegalArgumentException e) {
            LOGGER.error(e.getMessage(), e);
            return buildErrorResponse(e.getMessage(), Response.Status.BAD_REQUEST);
        } catch (Exception e) {
            String errMsg = new StringBuilder().append("Failed to upsert rule set with uuid ").append(uuid).append(".")
                    .toString();
            LOGGER.error(errMsg, e);
            return buildErrorResponse(errMsg, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return buildResponse(ruleSet, contentType);
    }

    /**
     * Only an exact application/xml match, ignoring case, gives XML; every other value gives JSON.
     * renameContentClass runs first, so both formats see the renamed rule set.
     */
    private Response buildResponse(TreRuleSet ruleSet, String accept) {
        RulesServiceUtils.renameContentClass(ruleSet);
        if (MediaType.APPLICATION_XML.equalsIgnoreCase(accept)) {
            String treRuleSetContent = RulesServiceUtils.marshalTreRuleSetFromWrapper(ruleSet);
            return Response.ok(treRuleSetContent).type(MediaType.APPLICATION_XML).build();
        } else {
            return buildJsonResponse(ruleSet);
        }
    }

    /**
     * The media type is checked before permissions, so an unsupported type gives 400 even for a
     * caller without the permission. A null result means every check passed.
     */
    private Response validateParam(HttpServletRequest servletRequest, String accept, String... permission) {
        if (!ContentTypeUtil.validContentType(accept)) {
            return buildErrorResponse(String.format(UPSUPPORT_MEDIA_TYPE_ERROR_MSG, accept), Response.Status.BAD_REQUEST);
        }

        return validatePermission(servletRequest, permission);
    }

    /**
     * The transaction is begun before the query and the response is built inside the try. Any
     * exception, including a failed JNDI lookup, therefore becomes a 500 with DB_ERROR_MSG.
     */
    private Response buildListResponse(UriInfo uriInfo, String accept, String packageName, String detail, Boolean status,
            String searchText, String sort, String order) {
        List<TreRuleSet> ruleSetList = null;
        try {
            TransactionManager trsMan = getTransactionManager();
            trsMan.begin();
            ruleSetList = getRuleManager().getRuleSets(packageName, status, searchText, sort, order);
            String baseUri = uriInfo.getBaseUri().toString();
            // A null or empty result returns an empty RuleSetResourceList in the caller's media
            // type, whether or not full detail was asked for.
            if (Objects.isNull(ruleSetList) || ruleSetList.isEmpty()) {
                return Response.ok(new RuleSetResourceList()).type(accept).build();
            }
            if (DETAIL_FULL.equalsIgnoreCase(detail)) {
                return buildFullResponse(accept, baseUri, ruleSetList);
            }
            return buildSummaryResponse(accept, baseUri, ruleSetList);
        } catch (Exception e) {
            LOGGER.error(DB_ERROR_MSG, e);
            return buildErrorResponse(DB_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        } finally {
            // The transaction is only used for reading, so it is always rolled back
            try {
                getTransactionManager().rollback();
            } catch (Exception e) {
                LOGGER.error("fail to rollback the transaction in list ruleset api", e);
            }
        }
    }

    /**
     * True only for the two package names whose rule sets have an explicit run order, matched
     * ignoring case; blank or null gives false.
     */
    private boolean isNormalizationMSOOverride(String packageName) {
        if (!StringUtils.isBlank(packageName) && (packageName.equalsIgnoreCase("NORMALIZATION")
                || packageName.equalsIgnoreCase("MSOOVERRIDE"))) {
            return true;
        }
        return false;
    }

    /**
     * Changes each rule set in place, renaming its content class and setting its href, before
     * adding it to the wrapper that is serialized.
     */
    private Response buildFullResponse(String accept, String baseUri, List<TreRuleSet> ruleSetList) {
        RuleSetResourceList resourceList = new RuleSetResourceList();
        ruleSetList.forEach(ruleSet -> {
            RulesServiceUtils.renameContentClass(ruleSet);
            // For a base URI ending in "/api/" and rule set ID 7, the href ends in "/api/rules/7".
            ruleSet.setHref(buildHref(baseUri, ruleSet.getRuleSetId()));
            resourceList.getRuleSets().add(ruleSet);
        });

        if (MediaType.APPLICATION_XML.equalsIgnoreCase(accept)) {
            return buildXmlResponse(resourceList);
        }
        return buildJsonResponse(resourceList);
    }

    /**
     * In XML the wrapper object itself is returned for the JAX-RS runtime to marshal, while the
     * full form marshals through this class's own JAXB context.
     */
    private Response buildSummaryResponse(String accept, String baseUri, List<TreRuleSet> ruleSetList) {
        List<SummaryRuleSet> summaryRuleSetList = buildSummaryRuleSetList(baseUri, ruleSetList);
        SummaryRuleSetResourceList resourceList = new SummaryRuleSetResourceList();
        summaryRuleSetList.forEach(resourceList.getRuleSets()::add);

        if (MediaType.APPLICATION_XML.equalsIgnoreCase(accept)) {
            return Response.ok(resourceList).type(MediaType.APPLICATION_XML).build();
        }
        return buildJsonResponse(resourceList);
    }

    /**
     * Only the filter form "enable:EQUALS:<value>" is supported, with field and operator
     * case-sensitive. "enable:EQUALS:true" gives TRUE, and any other value such as "yes" gives
     * FALSE through Boolean.valueOf. A value containing ':' splits into more than three parts and
     * is rejected, and list() turns the exception into a 400.
     */
    private Boolean isRuleSetEnabled(String filter) {
        Boolean isRuleSetEnabled = null;

        if (StringUtils.isBlank(filter)) {
            return isRuleSetEnabled;
        }

        String[] parts = filter.split(":");
        if (parts.length == 3 && "enable".equals(parts[0]) && "EQUALS".equals(parts[1])) {
            isRuleSetEnabled = Boolean.valueOf(parts[2]);
        } else {
            throw new IllegalArgumentException(String
                    .format("Invalid filter format. Use format \"[field]:[operator]:[value]\".", filter));
        }

        return isRuleSetEnabled;
    }

    /**
     * Appends "rules/" directly to the base URI without adding a separator.
     */
    private String buildHref(String baseUri, Integer ruleSetId) {
        return new StringBuilder(baseUri).append("rules/").append(ruleSetId).toString();
    }

    /**
     * Copies only the name, ID, package, UUID as a string and href into each summary, keeping the
     * input order.
     */
    private List<SummaryRuleSet> buildSummaryRuleSetList(String baseUri, List<TreRuleSet> ruleSetList) {
        List<SummaryRuleSet> summaryRuleSetList = new ArrayList<>();

        for (TreRuleSet ruleSet : ruleSetList) {
            SummaryRuleSet summaryRuleSet = new SummaryRuleSet();

            summaryRuleSet.setRuleName(ruleSet.getRuleName());
            summaryRuleSet.setRuleSetId(ruleSet.getRuleSetId());
            summaryRuleSet.setRuleSetPackage(ruleSet.getTpackage());
            summaryRuleSet.setUuid(ruleSet.getUuid().toString());
            summaryRuleSet.setHref(buildHref(baseUri, ruleSet.getRuleSetId()));

            summaryRuleSetList.add(summaryRuleSet);
        }

        return summaryRuleSetList;
    }

    /**
     * The context is built on first use and kept in jc. buildXmlResponse still creates a fresh
     * marshaller from it on each call.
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
            getJAXBContext().createMarshaller().marshal(resourceList, writer);
        } catch (JAXBException e) {
            LOGGER.error(BUILD_XML_ERROR_MSG, e);
            return buildErrorResponse(BUILD_XML_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return Response.ok(writer.toString()).type(MediaType.APPLICATION_XML).build();
    }

    /**
     * The body is an Errors wrapper holding one message. No media type is set, so the runtime
     * picks the body format.
     */
    private Response buildErrorResponse(String msg, Response.Status status) {
        Errors errors = new Errors();
        errors.getErrors().add(msg);
        return Response.status(status).entity(errors).build();
    }

    /**
     * Serializes to a string first, so a Jackson failure can still be answered with a 500 error
     * body rather than a partly written response.
     */
    private Response buildJsonResponse(Object object) {
        try {
            return Response.ok(objectMapper.writeValueAsString(object)).type(MediaType.APPLICATION_JSON).build();
        } catch (JsonProcessingException e) {
            LOGGER.error(BUILD_JSON_ERROR_MSG, e);
            return buildErrorResponse(BUILD_JSON_ERROR_MSG, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * With an asset type, the asset type and field are joined with no separator. Without one, the
     * field type and field are joined by "/", e.g. a field "title" gives "<fieldType>/title".
     */
    private String handleAlias(String metadataField) {
        final FieldAlias fieldAlias = aliases.getFieldAlias(metadataField);
        String assetType = fieldAlias.getAssetType();
        final String field = fieldAlias.getField();

        if (!StringUtils.isEmpty(assetType)) {
            return new StringBuilder(assetType).append(field).toString();
        }
        final FieldType fieldType = fieldAlias.getFieldType();
        return new StringBuilder(fieldType.toString()).append("/").append(field).toString();
    }

    /**
     * Logs the exception, then sorts by its cause, or by the exception itself when there is no
     * cause: IllegalArgumentException gives 400, NoSuchElementException 404, anything else 500.
     * The body carries that throwable's message.
     */
    private Response handleEjbExceptions(EJBException e) {
        LOGGER.error(e.getMessage(), e);
        Throwable t = e.getCause() != null ? e.getCause() : e;
        if (t instanceof IllegalArgumentException) {
            return buildErrorResponse(t.getMessage(), Response.Status.BAD_REQUEST);
        } else if (t instanceof NoSuchElementException) {
            return buildErrorResponse(t.getMessage(), Response.Status.NOT_FOUND);
        }
        return buildErrorResponse(t.getMessage(), Response.Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * The ECMF prefix check comes before alias lookup, so "/ECMFSpec/title" becomes "title" even
     * when an alias of that name exists. An unmatched value is returned unchanged.
     */
    private String processMetadataField(String metadataField) {
        String field = metadataField;
        if (metadataField.startsWith(ECMF_SPEC_PREFIX)) {
            field = metadataField.substring(ECMF_SPEC_PREFIX.length());
        } else if (aliases.containsAlias(metadataField)) {
            field = handleAlias(metadataField);
        }
        return field;
    }

    /**
     * authorizePermissions starts from a null builder. A non-null builder coming back is treated
     * as a refusal and its response is returned, while null lets the caller go on.
     */
    private Response validatePermission(HttpServletRequest servletRequest, String... permissions) {
        Response.ResponseBuilder builder = null;
        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, permissions);
        if (builder != null) {
            return builder.build();
        }

        return null;
    }

    /**
     * Resolved once through InjectionUtil under the local rule manager name, then reused from the
     * field.
     */
    private IRuleManager getRuleManager() {
        if (Objects.isNull(ruleManager)) {
            ruleManager = (IRuleManager) InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
        }
        return ruleManager;
    }

    /**
     * Resolved once like getRuleManager and used only by get(), which reads rule sets from this
     * cache.
     */
    private IRuleManagerCache getRuleManagerCache() {
        if (Objects.isNull(ruleManagerCache)) {
            ruleManagerCache = (IRuleManagerCache) InjectionUtil.injectInstance("cms/RuleManagerCache/local",
                    IRuleManagerCache.class);
        }
        return ruleManagerCache;
    }

    /**
     * Looks up the container's transaction manager through a new InitialContext only while the
     * field is null. A NamingException goes to the caller, which buildListResponse catches.
     */
    private TransactionManager getTransactionManager() throws NamingException {
        if (Objects.isNull(transactionManager)) {
            InitialContext ctx = new InitialContext();
            transactionManager = (TransactionManager) ctx.lookup("java:/TransactionManager");
        }

        return transactionManager;
    }

    /**
     * A manager set here is used as is, and the JNDI lookup in getTransactionManager is skipped.
     */
    protected void setTransactionManager(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }
}
