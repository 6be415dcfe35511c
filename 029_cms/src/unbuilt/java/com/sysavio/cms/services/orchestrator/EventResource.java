/*
 * Exposes REST operations for live events and their productions, storing each one as a title whose
 * package/title asset tree holds the values in fixed XPath fields. Each endpoint checks a
 * permission, parses the JSON body with a shared Jackson mapper, validates it, resolves the target
 * title by numeric title id or by an external-id search, maps between the JSON model and the asset
 * fields, and saves through the title manager. A production is tied to its event by the event
 * title's offer reference list. Updates raise a stored version property, and a publish flag, or
 * any status change, starts a content processing workflow.
 */
package com.sysavio.cms.services.orchestrator;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.services.orchestrator.model.Activity;
import com.sysavio.cms.services.orchestrator.model.Event;
import com.sysavio.cms.services.orchestrator.model.EventStatus;
import com.sysavio.cms.services.orchestrator.model.Production;
import com.sysavio.cms.services.orchestrator.model.ProductionStatus;
import com.sysavio.cms.services.titles.ResponseUtil;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.cms.util.PartnerUtils;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.DateParseUtil;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationException;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageBuilder;
import com.sysavio.workflow.message.WorkflowPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJBAccessException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implements the event resource contract. The service collaborators are held in instance fields,
 * so one instance reuses the same lookups for every request it serves.
 */
public class EventResource implements IEventResource {

    /**
     * Content class given to new event titles. createProduction also compares a parent event's
     * content class id with the id this name resolves to.
     */
    public static final String EVENT_CONTENT_CLASS_NAME = "Offer";

    /**
     * Content class given to new production titles. Each production lookup resolves it again and
     * compares it with the found title's content class id before treating the title as a
     * production.
     */
    public static final String PRODUCTION_CONTENT_CLASS_NAME = "Production";

    /**
     * Permission names passed to EndpointsAuthorizationUtil: view for the read and activity
     * endpoints, create for the two create endpoints, and modify for the three update endpoints.
     */
    public static final String TITLE_VIEW = "AssetManagement_View";
    public static final String TITLE_CREATE = "AssetManagement_Create";
    public static final String TITLE_MODIFY = "AssetManagement_Modify";

    /**
     * Log messages only; the client receives the exception's own message, not these texts.
     */
    private static final String ERROR_EVENT_GET_ACTIVITIES = "Get Event Activities error";
    private static final String ERROR_EVENT_CREATE = "Create event error";
    private static final String ERROR_EVENT_UPDATE = "Update event error";
    private static final String ERROR_EVENT_GET = "Get event error";

    private static final String ERROR_PRODUCTION_GET_ACTIVITIES = "Get production Activities error";
    private static final String ERROR_PRODUCTION_CREATE = "Create production error";
    private static final String ERROR_PRODUCTION_UPDATE = "Update production error";
    private static final String ERROR_PRODUCTION_UPDATE_STATUS = "Update production state error";
    private static final String ERROR_PRODUCTION_GET = "Get production error";
    /**
     * Application name used as the first part of every title action source that this class builds.
     */
    private static final String CONTENT_MANAGEMENT = "Content Management";

    /**
     * Partner name resolved through getSourceOrSelfPartner on every create. The resolved partner
     * owns the new title, and the caller must pass PartnerUtils.checkAuthorization for it.
     */
    private static final String DEFAULT_PARTNER = "TTV.COM";

    /**
     * Fields holding the caller's external ids. getTitleFromId searches them when an identifier
     * cannot be resolved as a numeric title id, and updates keep the value already stored there.
     */
    private static final String XPATH_FOR_EVENT_EXTERNAL_ID = "/Fields/LiveEvent/ExternalId";
    private static final String XPATH_FOR_PRODUCTION_EXTERNAL_ID = "/Fields/Production/ExternalId";
    /**
     * Workflow template name put into the command that triggerContentProcessingTemplate sends.
     */
    private static final String CONTENT_PROCESSING_TEMPLATE = "Trigger Content Processing";
    /**
     * Shared for reading request bodies and writing responses. A Jackson ObjectMapper can be
     * shared across threads once it is configured, and this one is never reconfigured after
     * construction.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Marker field written on every event title. getTitleFromId adds it as a second search
     * condition for event external ids, so a production that shares an external id does not match
     * an event lookup.
     */
    public static final String PACKAGE_TYPE_FIELD = "/Fields/CustomFields/CustomField[@name=MediaFirst_Package_Type]/@value";

    public static final String PACKAGE_TYPE_VALUE = "MF_Event";

    // xpath
    public static final String FIELDS_LIVE_EVENT_TEAMS = "/Fields/LiveEvent/Teams/";
    /**
     * Used as a prefix in removeIf. Because it is a plain startsWith test, it clears both the Name
     * and the Value fields of every Label before the labels are rewritten.
     */
    public static final String FIELDS_LABEL = "/Fields/Labels/Label";
    public static final String FIELDS_LABEL_NAME = "/Fields/Labels/Label/Name";
    public static final String FIELDS_LABEL_VALUE = "/Fields/Labels/Label/Value";

    /**
     * Prefix used to clear every stored geo policy field before a production's geo policy ids are
     * rewritten.
     */
    public static final String FIELDS_GEO_POLICY = "/Fields/Production/GeoPolicies/GeoPolicy";
    public static final String FIELDS_GEO_POLICY_ID = "/Fields/Production/GeoPolicies/GeoPolicy/Id";

    /**
     * Both registry services are looked up once, when the instance is constructed. The three
     * services below are injected only on first use.
     */
    private IContentClassService contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);

    private IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

    private ITitleSearchService searchService;

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EventResource.class));

    private ITitleManager titleManager;

    private IAuthorizationService authorizationService;

    /**
     * Resolves the title manager by its lookup name on the first call and caches it in the field,
     * so later calls skip the injection.
     */
    private ITitleManager getTitleManager() {
        if (titleManager == null) {
            titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        }
        return titleManager;
    }

    /**
     * Lazily injects the search service that getTitleFromId uses for external-id lookups, then
     * caches it.
     */
    private ITitleSearchService getTitleSearchService() {
        if (searchService == null) {
            searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
        }
        return searchService;
    }

    /**
     * Lazily injects the authorization service. It is used only to read the current user name for
     * action sources.
     */
    private IAuthorizationService getAuthorizationService() {
        if (authorizationService == null) {
            authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
        }
        return authorizationService;
    }

    /**
     * Writes one scalar field. A null value returns without touching the asset, so a property
     * missing from an update body keeps the stored value. If a field already exists at this XPath
     * it is reused; otherwise a new one is created with every index set to 1.
     */
    private void setField(Asset asset, String xpath, String value) {
        if (value == null) {
            return;
        }
        Field field = asset.getField(xpath);
        if (field == null) {
            field = createField(xpath, value);
            asset.addField(field);
        }
        field.setValue(value);
    }

    /**
     * Always appends a new field, unlike setField, so callers first remove the old label fields.
     * With indices [1,1,index,1] for /Fields/Labels/Label/Name, an index of 3 targets the Name of
     * the third Label element.
     */
    private void addLabelField(Asset asset, String xpath, String value, int index) {
        if (value == null) {
            return;
        }
        ArrayList<Integer> labelIndices = new ArrayList<>(Arrays.asList(1, 1, index, 1));
        Field field = createField(xpath, value, labelIndices);
        asset.addField(field);
        field.setValue(value);
    }

    /**
     * Blank values are skipped, not just nulls. The five indices follow
     * Fields/Production/GeoPolicies/GeoPolicy/Id, and the fourth selects which GeoPolicy element
     * receives the Id.
     */
    private void addProductionGeoPolicyField(Asset asset, String xpath, String value, int index) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        ArrayList<Integer> labelIndices = new ArrayList<>(Arrays.asList(1, 1, 1, index, 1));
        Field field = createField(xpath, value, labelIndices);
        asset.addField(field);
        field.setValue(value);
    }

    /**
     * Builds a field at explicit element positions, for repeated elements such as labels and geo
     * policies.
     */
    private Field createField(String xpath, String value, ArrayList<Integer> indices) {
        Field f = new Field();
        f.setTtvXPath(xpath);
        f.setValue(value);
        f.setIndices(indices);
        return f;
    }

    /**
     * Builds a field whose path steps all take position 1, which suits singular elements. Repeated
     * elements need the overload that takes explicit indices.
     */
    private Field createField(String xpath, String value) {
        Field f = new Field();
        f.setTtvXPath(xpath);
        f.setValue(value);
        // The leading slash makes the first split element empty, so length minus one equals the
        // number of path steps. For example, "/Fields/AssetClass" splits into ["", "Fields",
        // "AssetClass"], which gives two indices [1, 1].
        String[] pathParts = xpath.split("/");
        int indicesNumber = pathParts.length - 1;
        ArrayList<Integer> indices = new ArrayList<>(indicesNumber);
        for (int i = 0; i < indicesNumber; i++) {
            indices.add(1);
        }
        f.setIndices(indices);
        return f;
    }

    /**
     * Returns null both when the field is missing and when it holds no value. Callers test the
     * result with isBlank.
     */
    private String getFieldValue(Asset asset, String xpath) {
        Field field = asset.getField(xpath);
        return field != null ? field.getValue() : null;
    }

    /**
     * Every create and update passes this source, which records this application, a fixed service
     * label and the user name from the authorization service.
     */
    private ITitleActionSource newTitleActionSource() {
        return new TitleActionSource(CONTENT_MANAGEMENT, "Metadata Title Service",
                this.getAuthorizationService().getUserName());
    }

    /**
     * Collects every problem instead of stopping at the first, so a bad request lists all its
     * errors. Date fields are checked for format only when they are non-blank, since they are
     * optional.
     */
    private List<String> validationEvent(Event event) {
        List<String> validationMessage = new ArrayList<>();
        if (StringUtils.isBlank(event.getExternalId())) {
            validationMessage.add("The field of event externalId is required.");
        }
        if (StringUtils.isBlank(event.getName())) {
            validationMessage.add("The field of event name is required.");
        }
        if (!StringUtils.isBlank(event.getScheduledEnd()) && !DateParseUtil.isMeetsFormat(event.getScheduledEnd())) {
            validationMessage.add("The field of event scheduledEnd is not time with correct format.");
        }
        if (!StringUtils.isBlank(event.getScheduledStart()) && !DateParseUtil.isMeetsFormat(event.getScheduledStart())) {
            validationMessage.add("The field of event scheduledStart is not time with correct format.");
        }
        if (!StringUtils.isBlank(event.getActualEnd()) && !DateParseUtil.isMeetsFormat(event.getActualEnd())) {
            validationMessage.add("The field of event actualEnd is not time with correct format.");
        }
        if (!StringUtils.isBlank(event.getActualStart()) && !DateParseUtil.isMeetsFormat(event.getActualStart())) {
            validationMessage.add("The field of event actualStart is not time with correct format.");
        }

        List<Event.Team> teams = event.getTeams();
        if (teams != null) {
            // setEventFromTitle reads back only Team1 and Team2, so a list with three or more
            // teams is rejected here.
            if (teams.size() > 2) {
                validationMessage.add("The length of team must be less than 2.");
            }

            for (Event.Team team : teams) {
                if (StringUtils.isBlank(team.getName())) {
                    validationMessage.add("The name of team is required.");
                }
            }
        }

        // A location is optional, but when one is sent its name is required, because
        // normalizeEvent may copy that name into the external id.
        Event.Location location = event.getLocation();
        if (location != null) {
            if (StringUtils.isBlank(location.getName())) {
                validationMessage.add("The field name of location is required.");
            }
        }
        List<Event.Label> labels = event.getLabels();
        if (labels != null) {
            for (Event.Label label : labels) {
                // A label fails if its name is blank, if it has no values, or if any of its values
                // is blank. The break keeps this message from repeating when several labels fail.
                if (StringUtils.isBlank(label.getName()) || label.getValues().isEmpty()
                        || label.getValues().stream().anyMatch(StringUtils::isBlank)) {
                    validationMessage.add("The name and value of the label are required.");
                    break;
                }
            }
        }
        return validationMessage;
    }

    /**
     * Fills a missing external id for the location and for each team with its name. This runs
     * after validation has required those names, so the filled id is never blank; for example,
     * team {name: "Lions"} gets externalId "Lions".
     */
    private void normalizeEvent(Event event) {
        Event.Location location = event.getLocation();
        if (location != null) {
            if (StringUtils.isBlank(location.getExternalId())) {
                location.setExternalId(location.getName());
            }
        }
        List<Event.Team> teams = event.getTeams();
        if (teams != null) {
            for (Event.Team team : teams) {
                if (StringUtils.isBlank(team.getExternalId())) {
                    team.setExternalId(team.getName());
                }
            }
        }
    }

    /**
     * A production needs a non-null external id and a non-blank name. All other properties are
     * optional.
     */
    private List<String> validationProduction(Production production) {
        List<String> validationMessage = new ArrayList<>();
        if (production.getExternalId() == null) {
            validationMessage.add("The field of Production externalId is required.");
        }
        if (StringUtils.isBlank(production.getName())) {
            validationMessage.add("The field of Production name is required.");
        }
        return validationMessage;
    }

    /**
     * Creates an event in this order: authorize, parse, validate, normalize, check that the
     * external id is unused, resolve the partner, build and save the title, then optionally
     * publish. Parse errors and PMMException produce 400, authorization failures produce 401, and
     * anything else produces 500.
     */
    @Override
    public Response createEvent(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, Boolean publish) {
        try {
            // Check Authorization
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_CREATE);
            // A non-null builder means the permission check failed; it already carries the error
            // response to return.
            if (builder != null) {
                return builder.build();
            }

            // A malformed body raises DatabindException or StreamReadException, which the first
            // handler turns into a 400 response.
            Event event = MAPPER.readValue(servletRequest.getInputStream(), Event.class);
            // Any status sent by the client is replaced. A new event always starts as New, and
            // that value is stored in both Status and StatusMessage.
            event.setStatus(EventStatus.New.name());
            List<String> validationMsg = validationEvent(event);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }
            // Normalization must follow validation, because it copies names that validation has
            // already required to be non-blank.
            normalizeEvent(event);

            // Because getTitleFromId first tries a numeric identifier as a title id, a numeric
            // external id that equals an existing title's id is reported as a conflict as well.
            Title titleFromId = this.getTitleFromId(event.getExternalId(), XPATH_FOR_EVENT_EXTERNAL_ID);
            if (titleFromId != null) {
                return ResponseUtil.createConflictResponse("ExternalId[ " + event.getExternalId() + "] is existed.");
            }
            // The owning partner is resolved and authorized before any title is built, so an
            // unauthorized caller saves nothing.
            Partner partnerId = this.partnerManagement.getSourceOrSelfPartner(DEFAULT_PARTNER);
            if (!PartnerUtils.checkAuthorization(partnerId.getId())) {
                return ResponseUtil.createUnauthorizedResponse();
            }
            // The content class id comes from its name on every call and is stored on the new
            // title.
            Long contentClassId = this.contentClassService.getContentClassIdByName(EVENT_CONTENT_CLASS_NAME);
            Title eventTitle = this.newTitleObject(partnerId, contentClassId);
            this.setTitleForEvent(event, eventTitle);
            ITitleActionSource source = this.newTitleActionSource();

            // set the default content class metadata values
            this.contentClassService.applyContentClassMetadataForIngest(eventTitle);
            // The id and timestamps in the response come from the saved title rather than from the
            // request, so the client sees the values the server assigned.
            ISavedTitle savedEventTitle = this.createTitle(eventTitle, source);
            event.setId(savedEventTitle.getTitle().getId());
            event.setCreatedAt(DateParseUtil.toTimeStringWithZone(savedEventTitle.getTitle().getCreateDate()));
            event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(savedEventTitle.getTitle().getLastModifiedTime()));

            // publish is unboxed here, so the caller must supply a non-null value.
            if (publish) {
                this.triggerContentProcessingTemplate(savedEventTitle.getTitle().getId());
            }

            return Response.ok().entity(MAPPER.writeValueAsString(event)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (PMMException | DatabindException | StreamReadException pmme) {
            logger.error(ERROR_EVENT_CREATE, pmme);
            return ResponseUtil.createBadRequestResponse(pmme.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR_EVENT_CREATE, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR_EVENT_CREATE, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Builds the skeleton every new title uses: a PACKAGE group carrying provider fields, with one
     * TITLE item that carries the AssetClass "title" and the same provider fields.
     * setTitleForEvent and setTitleForProduct later fill that first item.
     */
    private Title newTitleObject(Partner partnerId, Long contentClassId) {
        Title title = new Title();
        title.setPartnerId(partnerId.getId());
        title.setContentClassId(contentClassId);

        Group rootAsset = new Group();
        rootAsset.setType(Group.GroupType.PACKAGE);
        this.setPartner(partnerId, rootAsset);

        Item titleAsset = new Item();
        titleAsset.setType(Item.ItemType.TITLE);
        titleAsset.addField(createField("/Fields/AssetClass", "title"));
        this.setPartner(partnerId, titleAsset);
        rootAsset.addChild(titleAsset);
        title.setAsset(rootAsset);
        return title;
    }

    /**
     * Writes the partner's name and provider id onto the given asset. newTitleObject calls it for
     * both the package group and the title item.
     */
    private void setPartner(Partner partner, Asset rootAsset) {
        rootAsset.addField(createField("/Fields/ProviderInfo/Name", partner.getName()));
        rootAsset.addField(createField("/Fields/ProviderInfo/Identifier/Id", partner.getProviderId()));
    }

    /**
     * Besides the event fields, writes the package type marker that the event lookup in
     * getTitleFromId requires.
     */
    private void setTitleForEvent(Event event, Title title) {
        Asset rootAsset = title.getAsset();
        // Takes the first Item child as the title asset. newTitleObject always creates one; a
        // stored title without one would throw here, and the endpoint would return 500.
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        this.setField(titleAsset, PACKAGE_TYPE_FIELD, PACKAGE_TYPE_VALUE);
        setAssetForEvent(event, titleAsset);
    }

    /**
     * Maps a production onto the title item. Unlike events, productions get no package type
     * marker.
     */
    private void setTitleForProduct(Production product, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        setAssetForProduction(product, titleAsset);
    }

    /**
     * Scalar properties go through setField, so on an update a null property keeps its stored
     * value. When a location is sent, only its non-null parts overwrite stored ones. When teams or
     * labels are sent, they replace the whole stored list.
     */
    private void setAssetForEvent(Event event, Asset asset) {
        this.setField(asset, XPATH_FOR_EVENT_EXTERNAL_ID, event.getExternalId());
        this.setField(asset, "/Fields/Title/DisplayTitle/Value", event.getName());
        this.setField(asset, "/Fields/LiveEvent/Name", event.getName());
        this.setField(asset, "/Fields/LiveEvent/Description", event.getDescription());
        this.setField(asset, "/Fields/LiveEvent/Status", event.getStatus());
        this.setField(asset, "/Fields/LiveEvent/StatusMessage", event.getStatus());
        this.setField(asset, "/Fields/LiveEvent/Type", event.getEventType());
        this.setField(asset, "/Fields/LiveEvent/League", event.getLeague());
        // Dates are converted from the API format to the title storage format; setEventFromTitle
        // applies the reverse conversion.
        this.setField(asset, "/Fields/LiveEvent/EventSchedule/ScheduleStart",
                DateParseUtil.covertEventDataToTitle(event.getScheduledStart()));
        this.setField(asset, "/Fields/LiveEvent/EventSchedule/ScheduleEnd",
                DateParseUtil.covertEventDataToTitle(event.getScheduledEnd()));
        this.setField(asset, "/Fields/LiveEvent/EventSchedule/ActualStart",
                DateParseUtil.covertEventDataToTitle(event.getActualStart()));
        this.setField(asset, "/Fields/LiveEvent/EventSchedule/ActualEnd",
                DateParseUtil.covertEventDataToTitle(event.getActualEnd()));
        Event.Location location = event.getLocation();
        if (location != null) {
            this.setField(asset, "/Fields/LiveEvent/Location/Name", location.getName());
            this.setField(asset, "/Fields/LiveEvent/Location/ExternalId", location.getExternalId());
            this.setField(asset, "/Fields/LiveEvent/Location/Address", location.getAddress());
            this.setField(asset, "/Fields/LiveEvent/Location/City", location.getCity());
            this.setField(asset, "/Fields/LiveEvent/Location/StateOrProvince", location.getStateOrProvince());
            this.setField(asset, "/Fields/LiveEvent/Location/Country", location.getCountry());
        }
        List<Event.Team> teams = event.getTeams();
        if (teams != null) {
            // Clearing first ensures that an update with fewer teams leaves none behind. For
            // example, two stored teams followed by a body with one team leave only Team1. An
            // empty list clears all teams, while a null list keeps them.
            asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_LIVE_EVENT_TEAMS));
            // The team number is part of the element name (Team1, Team2) rather than an index, so
            // setField's all-ones indices are enough.
            for (int i = 1; i <= teams.size(); i++) {
                Event.Team team = teams.get(i - 1);
                this.setField(asset, String.format("/Fields/LiveEvent/Teams/Team%d/Name", i), team.getName());
                this.setField(asset, String.format("/Fields/LiveEvent/Teams/Team%d/ExternalId", i), team.getExternalId());
                this.setField(asset, String.format("/Fields/LiveEvent/Teams/Team%d/Role", i), team.getRole());
            }
        }

        List<Event.Label> labels = event.getLabels();
        if (labels != null) {
            asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_LABEL));
            // Each name/value pair gets its own Label element. For example, genre with values {a,
            // b} and tier with no values produce Label1 genre/a, Label2 genre/b and Label3 tier
            // with a name only. The order of the values follows the iteration order of the label's
            // collection.
            int lastLabelIndex = 1;
            for (Event.Label label : labels) {
                if (label.getValues().isEmpty()) {
                    this.addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                    lastLabelIndex++;
                } else {
                    for (String value : label.getValues()) {
                        this.addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                        this.addLabelField(asset, FIELDS_LABEL_VALUE, value, lastLabelIndex);
                        lastLabelIndex++;
                    }
                }
            }

        }
    }

    /**
     * Uses the same partial-update rules as events, with one exception: LiveToOnDemand is always
     * written.
     */
    private void setAssetForProduction(Production production, Asset asset) {
        this.setField(asset, XPATH_FOR_PRODUCTION_EXTERNAL_ID, production.getExternalId());
        this.setField(asset, "/Fields/Title/DisplayTitle/Value", production.getName());
        this.setField(asset, "/Fields/Production/Name", production.getName());
        this.setField(asset, "/Fields/Production/Status", production.getStatus());
        this.setField(asset, "/Fields/Production/StatusMessage", production.getStatus());
        this.setField(asset, "/Fields/Production/Description", production.getDescription());
        this.setField(asset, "/Fields/Production/Type", production.getProductionType());
        this.setField(asset, "/Fields/Production/QualityLevel", production.getQualityLevel());
        // A missing LiveToOnDemand is written as "false", so an update body that omits it resets
        // the stored flag to false.
        this.setField(asset, "/Fields/Production/LiveToOnDemand",
                production.getLiveToOnDemand() == null ? "false" : production.getLiveToOnDemand().toString());
        // A sent set replaces all stored geo policies, and a null set leaves them unchanged.
        Set<String> geoPolicyIds = production.getGeoPolicyIds();
        if (geoPolicyIds != null) {
            asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_GEO_POLICY));
            // The index advances even when a blank id is skipped. For example, ids a, " ", b are
            // stored at GeoPolicy positions 1 and 3.
            int lastGeoPolicyIndex = 1;
            for (String geoPolicyId : geoPolicyIds) {
                this.addProductionGeoPolicyField(asset, FIELDS_GEO_POLICY_ID, geoPolicyId, lastGeoPolicyIndex);
                lastGeoPolicyIndex++;
            }
        }
        // Labels use the same clear-and-rewrite layout as setAssetForEvent.
        List<Event.Label> labels = production.getLabels();
        if (labels != null) {
            asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_LABEL));
            int lastLabelIndex = 1;
            for (Event.Label label : labels) {
                if (label.getValues().isEmpty()) {
                    this.addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                    lastLabelIndex++;
                } else {
                    for (String value : label.getValues()) {
                        this.addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                        this.addLabelField(asset, FIELDS_LABEL_VALUE, value, lastLabelIndex);
                        lastLabelIndex++;
                    }
                }
            }

        }
    }

    /**
     * Rebuilds an event from the title item's fields. The id and timestamps come from the title
     * itself, and scalar properties are matched by exact XPath in the switch. Teams come from
     * fixed Team1/Team2 paths and labels from the field tree, so teams and labels are always set,
     * even if they are empty lists.
     */
    private void setEventFromTitle(Event event, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        event.setId(title.getId());
        event.setCreatedAt(DateParseUtil.toTimeStringWithZone(title.getCreateDate()));
        event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(title.getLastModifiedTime()));
        Event.Location location = new Event.Location();
        // The location is attached only if a stored location name is found. A stored location that
        // has other parts but no name is dropped from the result.
        boolean isLocationExisted = false;
        List<Field> fields = titleAsset.getFields();
        for (Field field : fields) {
            String fieldValue = field.getValue();
            // If a field XPath appears more than once, the later field's value overwrites the
            // earlier one, because each case simply sets the property.
            switch (field.getTtvXPath()) {
                case XPATH_FOR_EVENT_EXTERNAL_ID:
                    event.setExternalId(fieldValue);
                    break;
                case "/Fields/LiveEvent/Name":
                    event.setName(fieldValue);
                    break;
                case "/Fields/LiveEvent/Description":
                    event.setDescription(fieldValue);
                    break;
                case "/Fields/LiveEvent/Status":
                    event.setStatus(fieldValue);
                    break;
                case "/Fields/LiveEvent/Type":
                    event.setEventType(fieldValue);
                    break;
                case "/Fields/LiveEvent/League":
                    event.setLeague(fieldValue);
                    break;
                case "/Fields/LiveEvent/EventSchedule/ScheduleStart":
                    event.setScheduledStart(DateParseUtil.covertTitleDataToEvent(fieldValue));
                    break;
                case "/Fields/LiveEvent/EventSchedule/ScheduleEnd":
                    event.setScheduledEnd(DateParseUtil.covertTitleDataToEvent(fieldValue));
                    break;
                case "/Fields/LiveEvent/EventSchedule/ActualStart":
                    event.setActualStart(DateParseUtil.covertTitleDataToEvent(fieldValue));
                    break;
                case "/Fields/LiveEvent/EventSchedule/ActualEnd":
                    event.setActualEnd(DateParseUtil.covertTitleDataToEvent(fieldValue));
                    break;
                case "/Fields/LiveEvent/Location/Name":
                    isLocationExisted = true;
                    location.setName(fieldValue);
                    break;
                case "/Fields/LiveEvent/Location/ExternalId":
                    location.setExternalId(fieldValue);
                    break;
                case "/Fields/LiveEvent/Location/Address":
                    location.setAddress(fieldValue);
                    break;
                case "/Fields/LiveEvent/Location/City":
                    location.setCity(fieldValue);
                    break;
                case "/Fields/LiveEvent/Location/StateOrProvince":
                    location.setStateOrProvince(fieldValue);
                    break;
                case "/Fields/LiveEvent/Location/Country":
                    location.setCountry(fieldValue);
                    break;
                default:
                    break;
            }
        }
        if (isLocationExisted) {
            event.setLocation(location);
        }
        List<Event.Team> teams = new ArrayList<>();
        // Only two team slots are read, which matches the limit that validationEvent enforces.
        for (int i = 1; i <= 2; i++) {
            String teamsName = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/Name", i));
            String externalId = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/ExternalId", i));
            String role = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/Role", i));
            // A slot counts as a team only if its name is non-blank; its external id and role may
            // come back null.
            if (!StringUtils.isBlank(teamsName)) {
                Event.Team team = new Event.Team();
                team.setName(teamsName);
                team.setExternalId(externalId);
                team.setRole(role);
                teams.add(team);
            }
        }
        // The list is set even when it is empty, so the response always includes a teams array.
        event.setTeams(teams);
        event.setLabels(buildLabels(titleAsset));
    }

    /**
     * Reads labels back through the Label field tree. Each row corresponds to one Label element
     * and is flattened to an XPath-to-value map, and values are then grouped by name into sets.
     * Rows without a non-blank value are skipped, so name-only labels written by setAssetForEvent
     * do not come back. Label order follows the HashMap, not the stored order.
     */
    private List<Event.Label> buildLabels(Asset titleAsset) {
        List<FieldTree> fieldTreeList = titleAsset.getFieldTreeForXpath(Collections.singletonList(titleAsset.getType()), "/Fields/Labels/Label");
        List<Field> labelNameFields = titleAsset.getFields("/Fields/Labels/Label/Name");
        logger.debug("fieldTreeList size:" + fieldTreeList.size());
        logger.debug("labelNameFields size:" + labelNameFields.size());
        // Both the tree and at least one stored label name must be present; otherwise an empty
        // list is returned.
        if (!fieldTreeList.isEmpty() && !labelNameFields.isEmpty()) {
            // Navigates the tree as root, then the first child as the table, then that table's
            // children as rows. The code relies on this fixed shape.
            List<FieldTreeNode> metadataTable = fieldTreeList.get(0).getRootElement().getChildren();
            List<FieldTreeNode> metadataRows = metadataTable.get(0).getChildren();
            List<Map<String, String>> xpathToValueMapList = new ArrayList<>();
            for (FieldTreeNode metadataRow : metadataRows) {
                Map<String, String> xpathToValueMap = new HashMap<>();
                this.changeFieldTreeNodeListToMap(metadataRow.getChildren(), xpathToValueMap);
                xpathToValueMapList.add(xpathToValueMap);
            }
            Map<String, Set<String>> labelsMap = new HashMap<>();
            for (int i = 0; i < xpathToValueMapList.size(); i++) {
                Map<String, String> xpathToValueMap = xpathToValueMapList.get(i);
                logger.debug("xpathToValueMap " + xpathToValueMap.entrySet());
                // Example: rows genre/a, genre/b and tier with no value give one label, genre,
                // with values {a, b}. Duplicate values under the same name collapse because they
                // are kept in a set.
                if (xpathToValueMap.get(FIELDS_LABEL_NAME) != null && StringUtils.isNotBlank(xpathToValueMap.get(FIELDS_LABEL_VALUE))) {
                    labelsMap.computeIfAbsent(xpathToValueMap.get(FIELDS_LABEL_NAME), k -> new HashSet<>())
                            .add(xpathToValueMap.get(FIELDS_LABEL_VALUE));
                }

            }

            List<Event.Label> labels = new ArrayList<>();
            labelsMap.entrySet().forEach(entry -> {
                Event.Label label = new Event.Label();
                label.setName(entry.getKey());
                label.setValues(entry.getValue());
                labels.add(label);
            });
            return labels;
        }
        return Collections.emptyList();
    }

    /**
     * Flattens one row recursively. A node that holds a field records its XPath and value; a node
     * without a field is descended into. When two leaves in a row share an XPath, the last one
     * wins.
     */
    private void changeFieldTreeNodeListToMap(List<FieldTreeNode> nodes, Map<String, String> xpathToValueMap) {
        for (FieldTreeNode node : nodes) {
            Field field = node.getField();
            if (field != null) {
                xpathToValueMap.put(field.getTtvXPath(), field.getValue());
                logger.debug(String.format("xpath: %s, value: %s", field.getTtvXPath(), field.getValue()));
            } else {
                List<FieldTreeNode> childrenNodes = node.getChildren();
                changeFieldTreeNodeListToMap(childrenNodes, xpathToValueMap);
            }
        }
    }

    /**
     * Rebuilds a production the same way setEventFromTitle rebuilds an event. Fields missing from
     * the title leave the matching properties untouched, while geo policy ids and labels are
     * always set.
     */
    private void setProductionFromTitle(Production production, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        production.setId(title.getId());
        production.setCreatedAt(DateParseUtil.toTimeStringWithZone(title.getCreateDate()));
        production.setUpdatedAt(DateParseUtil.toTimeStringWithZone(title.getLastModifiedTime()));
        List<Field> fields = titleAsset.getFields();
        for (Field field : fields) {
            switch (field.getTtvXPath()) {
                case "/Fields/Production/ExternalId":
                    production.setExternalId(field.getValue());
                    break;
                case "/Fields/Production/Name":
                    production.setName(field.getValue());
                    break;
                case "/Fields/Production/Status":
                    production.setStatus(field.getValue());
                    break;
                case "/Fields/Production/Type":
                    production.setProductionType(field.getValue());
                    break;
                case "/Fields/Production/Description":
                    production.setDescription(field.getValue());
                    break;
                case "/Fields/Production/QualityLevel":
                    production.setQualityLevel(field.getValue());
                    break;
                case "/Fields/Production/LiveToOnDemand":
                    // Boolean.valueOf gives true only for "true" in any letter case; every other
                    // value, including null, gives false.
                    production.setLiveToOnDemand(Boolean.valueOf(field.getValue()));
                    break;
                default:
                    break;
            }
        }
        // Geo policy ids are collected into a set, so duplicate stored ids collapse and their
        // order is not kept.
        Set<String> geoPolicyIds = new HashSet<>();
        // A null or empty result leaves the set empty, so the response always carries a geo policy
        // list.
        List<Field> geoPolicyFields = titleAsset.getFields(FIELDS_GEO_POLICY_ID);
        if (geoPolicyFields != null && !geoPolicyFields.isEmpty()) {
            for (Field f : geoPolicyFields) {
                geoPolicyIds.add(f.getValue());
            }
        }
        production.setGeoPolicyIds(geoPolicyIds);
        production.setLabels(buildLabels(titleAsset));
    }

    /**
     * Validation failures from the title manager surface as TitleValidationException.
     */
    private ISavedTitle createTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        return this.getTitleManager().create(title, false, source);
    }

    /**
     * Saves changes made to a title that was loaded earlier, using the same flags and action
     * source as createTitle.
     */
    private ISavedTitle updateTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        return this.getTitleManager().update(title, false, source);
    }

    /**
     * Updates an event that is found by title id or external id. The stored external id is kept,
     * the status is forced to Processing, the content class defaults are reapplied, and the
     * version property is raised after saving. Only parse errors produce 400 here; other title
     * manager errors reach the generic handler and produce 500.
     */
    @Override
    public Response updateEvent(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId, Boolean publish) {
        try {
            // Check Authorization
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }
            Event event = MAPPER.readValue(servletRequest.getInputStream(), Event.class);
            // The status is set before validation and mapping, so the stored status becomes
            // Processing whatever the body sent.
            event.setStatus(EventStatus.Processing.name());
            List<String> validationMsg = validationEvent(event);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            // The event must exist before it is normalized or mapped; a missing event returns 404
            // without any write.
            Title eventTitle = this.getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            normalizeEvent(event);
            // Reading the stored event yields its external id. A blank value means the identifier
            // resolved to a title that holds no event fields, for example a numeric id of some
            // other title, so 404 is returned.
            Event oriEvent = new Event();
            this.setEventFromTitle(oriEvent, eventTitle);
            if (StringUtils.isBlank(oriEvent.getExternalId())) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            // The external id in the body is ignored, so an update can never change an event's
            // external id.
            event.setExternalId(oriEvent.getExternalId());
            // The title status is set to READY before saving, separately from the event's own
            // status field.
            eventTitle.setStatus(TitleStatus.READY);
            this.setTitleForEvent(event, eventTitle);
            ITitleActionSource source = this.newTitleActionSource();
            // set the default content class metadata values
            this.contentClassService.applyContentClassMetadataForIngest(eventTitle);
            // The response id and timestamps come from the saved title.
            ISavedTitle iSavedTitle = this.updateTitle(eventTitle, source);
            event.setId(iSavedTitle.getTitle().getId());
            event.setCreatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getCreateDate()));
            event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));

            // The version is raised only after a successful save. If the save throws, the version
            // property stays unchanged.
            this.increaseVersionForUpdated(iSavedTitle.getTitle().getId());

            // publish is unboxed here, so a null value fails after the title is already saved.
            if (publish) {
                this.triggerContentProcessingTemplate(iSavedTitle.getTitle().getId());
            }

            return Response.ok().entity(MAPPER.writeValueAsString(event)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR_EVENT_UPDATE, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR_EVENT_UPDATE, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR_EVENT_UPDATE, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Returns an event together with its productions. Each production is a title listed in the
     * event title's offer references, loaded one by one and mapped with setProductionFromTitle.
     */
    @Override
    public Response getEvent(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId) {
        try {
            // Check Authorization
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_VIEW);
            if (builder != null) {
                return builder.build();
            }
            Title eventTitle = this.getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            Event result = new Event();
            this.setEventFromTitle(result, eventTitle);
            // A blank external id means the resolved title holds no event fields, so it is
            // reported as not found rather than returned empty.
            if (StringUtils.isBlank(result.getExternalId())) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            List<Production> products = new ArrayList<>();
            // Each referenced id costs one title load. The referenced titles are mapped as
            // productions without checking their content class.
            List<Long> referencedTitleIdsFromEvent = this.getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());
            for (Long aLong : referencedTitleIdsFromEvent) {
                Production item = new Production();
                Title productTitle = this.getTitleManager().get(aLong);
                this.setProductionFromTitle(item, productTitle);
                products.add(item);
            }
            result.setProductions(products);
            return Response.ok().entity(MAPPER.writeValueAsString(result)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR_EVENT_GET, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR_EVENT_GET, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR_EVENT_GET, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * A missing title raises TitleSearchNotFoundException from titleActivities; it becomes a 404
     * that is not logged.
     */
    @Override
    public Response getEventActivities(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId) {
        try {
            return this.titleActivities(servletRequest, eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
        } catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse("Event[ " + eventId + "] not found");
        } catch (Exception ex) {
            logger.error(ERROR_EVENT_GET_ACTIVITIES, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Shared by the event and production activity endpoints. It authorizes the view permission,
     * resolves the title by the given XPath, and maps each history item to an Activity carrying
     * timestamp, name, source id, revision and value.
     */
    private Response titleActivities(HttpServletRequest servletRequest, String eventId, String xpath)
            throws TitleSearchNotFoundException, JsonProcessingException {
        // Check Authorization
        Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_VIEW);
        if (builder != null) {
            return builder.build();
        }
        Title title = this.getTitleFromId(eventId, xpath);
        // Throwing rather than returning lets each caller build a not-found message that names its
        // own entity.
        if (title == null) {
            throw new TitleSearchNotFoundException("Not Found [" + eventId + "].");
        }
        // The history collection is mapped in its own iteration order, so the response order
        // matches what the title manager returns.
        Collection<ProgressItem> allProgressItems = this.getTitleManager().getTitleHistory(title.getId(), 0L);

        List<Activity> result = allProgressItems.stream().map(progressItem -> {
            Activity activity = new Activity();
            activity.setActionTime(DateParseUtil.toTimeStringWithZone(progressItem.getTimestamp()));
            activity.setAction(progressItem.getName());
            activity.setUser(progressItem.getSourceId());
            activity.setRevision(progressItem.getTitleRevision());
            activity.setDescription(progressItem.getValue());
            return activity;
        }).collect(Collectors.toList());
        return Response.ok().entity(MAPPER.writeValueAsString(result)).type(MediaType.APPLICATION_JSON_TYPE).build();
    }

    /**
     * Lists a production's history. The production is resolved only by its own identifier through
     * titleActivities.
     */
    @Override
    public Response getProductionActivities(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId,
            String productionId) {
        try {
            return this.titleActivities(servletRequest, productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
        } catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse("Production[ " + productionId + "] not found");
        } catch (Exception ex) {
            logger.error(ERROR_PRODUCTION_GET_ACTIVITIES, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Creates a production under an existing event. It authorizes, parses and validates, rejects
     * an external id that is already used, requires the parent to be an event-class title, saves
     * the new title as READY, adds it to the event's offer, and optionally publishes it.
     */
    @Override
    public Response createProduction(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId, Boolean publish) {
        try {
            // Check Authorization
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_CREATE);
            if (builder != null) {
                return builder.build();
            }

            // Parse failures land in the first handler and produce a 400 response.
            Production product = MAPPER.readValue(servletRequest.getInputStream(), Production.class);
            List<String> validationMsg = validationProduction(product);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            // As with events, a numeric external id that equals an existing title's id is also
            // reported as a conflict.
            Title titleFromId = this.getTitleFromId(product.getExternalId(), XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            if (titleFromId != null) {
                return ResponseUtil.createConflictResponse("ExternalId[ " + product.getExternalId() + "] is existed.");
            }
            // A new production always starts as New, whatever status the body sent.
            product.setStatus(ProductionStatus.New.name());
            // The parent must be a title of the event content class; a missing event or a title of
            // another class gives the same 404.
            Title eventTitle = this.getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null || !Objects.equals(eventTitle.getContentClassId(),
                    this.contentClassService.getContentClassIdByName(EVENT_CONTENT_CLASS_NAME))) {
                return ResponseUtil.createNotFoundResponse("Event not found from " + eventId);
            }
            Partner partnerId = this.partnerManagement.getSourceOrSelfPartner(DEFAULT_PARTNER);
            if (!PartnerUtils.checkAuthorization(partnerId.getId())) {
                return ResponseUtil.createUnauthorizedResponse();
            }
            Long contentClassId = this.contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            Title productionTitle = this.newTitleObject(partnerId, contentClassId);
            // The production title is marked READY before it is first saved.
            productionTitle.setStatus(TitleStatus.READY);
            this.setTitleForProduct(product, productionTitle);
            ITitleActionSource source = this.newTitleActionSource();
            this.contentClassService.applyContentClassMetadataForIngest(productionTitle);
            // The production is saved before it is linked to the event, so a failure in the
            // linking step leaves a saved production without a link and returns an error.
            ISavedTitle savedProductionTitle = this.createTitle(productionTitle, source);
            product.setId(savedProductionTitle.getTitle().getId());
            product.setCreatedAt(DateParseUtil.toTimeStringWithZone(savedProductionTitle.getTitle().getCreateDate()));
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(savedProductionTitle.getTitle().getLastModifiedTime()));
            // Adds the new production's id to the event title's offer references; getEvent and the
            // production lookups rely on that list.
            this.getTitleManager().addTitleToOffer(savedProductionTitle.getTitle().getId(), eventTitle.getId(), source);
            // The titleManager field was already set by getTitleManager in the previous statement,
            // so reading it directly is non-null at this point.
            this.titleManager.normalizeTitle(eventTitle, TreEvent.UICREATED.name());

            if (publish) {
                this.triggerContentProcessingTemplate(savedProductionTitle.getTitle().getId());
            }

            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (PMMException | DatabindException | StreamReadException pmme) {
            logger.error(ERROR_PRODUCTION_CREATE, pmme);
            return ResponseUtil.createBadRequestResponse(pmme.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR_PRODUCTION_CREATE, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR_PRODUCTION_CREATE, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Resolves an identifier in two steps. A numeric string is first tried as a title id, and any
     * failure in that attempt is swallowed. If no title is found, the identifier is searched as
     * the value of the given XPath. For example, "99999999999999999999" is numeric but overflows a
     * long, so parsing fails and the search runs instead.
     */
    private Title getTitleFromId(String eventId, String xpath) {
        Title title = null;
        if (StringUtils.isNumeric(eventId)) {
            try {
                title = this.getTitleManager().get(Long.parseLong(eventId));
            } catch (Exception e) {
                //NOP
            }
        }
        if (title == null) {
            // The search is limited to fields of the package's title asset.
            String assetType = "PACKAGE/TITLE";
            ExpList condition = new ExpList();
            condition.addItem(new ExpValue(
                    new PredicateRightValue(xpath, assetType, FieldType.ASSET, Arrays.asList(eventId), LogicalOperator.EQUAL, false)));
            // Event lookups also require the package type marker, so only titles written by
            // setTitleForEvent match.
            if (XPATH_FOR_EVENT_EXTERNAL_ID.equals(xpath)) {
                condition.addItem(new ExpValue(new PredicateRightValue(PACKAGE_TYPE_FIELD, assetType, FieldType.ASSET,
                        Arrays.asList(PACKAGE_TYPE_VALUE), LogicalOperator.EQUAL, false)));
            }
            List<Title> titles = this.getTitleSearchService().search(condition);
            // Only the first match is used. If several titles share an external id, the one
            // returned depends on the search order.
            title = titles.isEmpty() ? null : titles.get(0);
        }
        return title;
    }

    /**
     * Returns one production. The event must exist, and the production must exist, belong to the
     * production content class and appear in the event's offer references; any failed check gives
     * the same 404 message.
     */
    @Override
    public Response getProduction(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId,
            String productionId) {
        try {
            // Check Authorization
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_VIEW);
            if (builder != null) {
                return builder.build();
            }
            Title eventTitle = this.getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            // The offer references are loaded before the production lookup, so membership can be
            // checked against the production's title id.
            List<Long> idsFromOffer = this.getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());

            Title productTitle = this.getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = this.contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            if (productTitle == null || !Objects.equals(productTitle.getContentClassId(), productContentClassId)
                    || !idsFromOffer.contains(productTitle.getId())) {
                return ResponseUtil.createNotFoundResponse("Production[ " + productionId + " ] not found");
            }
            Production result = new Production();
            this.setProductionFromTitle(result, productTitle);
            // A blank external id means the title holds no production fields, so it is reported as
            // not found.
            if (StringUtils.isBlank(result.getExternalId())) {
                return ResponseUtil.createNotFoundResponse("Production[ " + productionId + " ] not found");
            }
            return Response.ok().entity(MAPPER.writeValueAsString(result)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR_PRODUCTION_GET, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR_PRODUCTION_GET, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR_PRODUCTION_GET, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Updates a production under its event using the same membership checks as getProduction. The
     * stored external id is kept, the status is forced to Processing, and the version property is
     * raised after a successful save.
     */
    @Override
    public Response updateProduction(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId,
            String productionId, Boolean publish) {
        try {
            // Check Authorization
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }
            Production product = MAPPER.readValue(servletRequest.getInputStream(), Production.class);
            List<String> validationMsg = validationProduction(product);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }
            // A missing event returns 404 before any production lookup takes place.
            Title eventTitle = this.getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            List<Long> idsFromOffer = this.getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());
            Title productTitle = this.getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = this.contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            // A title that is not a production, or that belongs to another event, is reported as
            // not found.
            if (productTitle == null || !Objects.equals(productTitle.getContentClassId(), productContentClassId)
                    || !idsFromOffer.contains(productTitle.getId())) {
                return ResponseUtil.createNotFoundResponse("Production[ " + productionId + " ] not found");
            }
            Production oriProduction = new Production();
            this.setProductionFromTitle(oriProduction, productTitle);
            // The external id in the body is ignored, so an update cannot change it.
            product.setExternalId(oriProduction.getExternalId());
            // The status sent in the body is replaced, so changes to status go through
            // updateProductionStatus.
            product.setStatus(ProductionStatus.Processing.name());
            this.setTitleForProduct(product, productTitle);
            ITitleActionSource source = this.newTitleActionSource();
            // setTitleForProduct changed the loaded title in place, and that same object is saved
            // here.
            ISavedTitle iSavedTitle = this.updateTitle(productTitle, source);
            product.setId(iSavedTitle.getTitle().getId());
            product.setCreatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getCreateDate()));
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));

            // The version is raised after a successful save only.
            this.increaseVersionForUpdated(iSavedTitle.getTitle().getId());

            if (publish) {
                this.triggerContentProcessingTemplate(iSavedTitle.getTitle().getId());
            }

            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR_PRODUCTION_UPDATE, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR_PRODUCTION_UPDATE, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR_PRODUCTION_UPDATE, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Changes only a production's status. The body's status must parse as a ProductionStatus, the
     * event and production are checked as in getProduction, and a not-found result is thrown and
     * turned into a 404 below. Content processing is always triggered afterwards.
     */
    @Override
    public Response updateProductionStatus(HttpServletRequest servletRequest, javax.ws.rs.core.Request request, String eventId,
            String productionId) {
        try {
            // Check Authorization
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }
            Production product = MAPPER.readValue(servletRequest.getInputStream(), Production.class);
            String newStatus = product.getStatus();
            // A status that does not parse returns 400 with the list of allowed values before any
            // title is loaded.
            if (!ProductionStatus.parser(newStatus).isPresent()) {
                return ResponseUtil.createBadRequestResponse("The status must be value of " + Arrays.toString(ProductionStatus.values()));
            }
            Title eventTitle = this.getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                throw new TitleSearchNotFoundException("Event[ " + eventId + " ] not found");
            }
            List<Long> idsFromOffer = this.getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());
            Title productTitle = this.getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = this.contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            if (productTitle == null || !Objects.equals(productTitle.getContentClassId(), productContentClassId)
                    || !idsFromOffer.contains(productTitle.getId())) {
                throw new TitleSearchNotFoundException("Production[ " + productionId + " ] not found");
            }
            // Overwrites the parsed body with the stored values, so fields sent in the body other
            // than the status are not saved. Scalar properties that the stored title lacks keep
            // whatever the body sent.
            this.setProductionFromTitle(product, productTitle);
            // The new status is put back after the stored values overwrote it, and it is then
            // written to both Status and StatusMessage.
            product.setStatus(newStatus);
            this.setTitleForProduct(product, productTitle);
            ITitleActionSource source = this.newTitleActionSource();
            ISavedTitle iSavedTitle = this.updateTitle(productTitle, source);
            // The version is raised using the title's id after the save.
            this.increaseVersionForUpdated(productTitle.getId());
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));
            // This endpoint triggers the content processing workflow on every successful call;
            // there is no publish flag.
            this.triggerContentProcessingTemplate(productTitle.getId());
            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR_PRODUCTION_UPDATE_STATUS, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR_PRODUCTION_UPDATE_STATUS, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR_PRODUCTION_UPDATE_STATUS, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Sends a workflow command naming the content processing template, with the title id as a
     * string in the payload. Callers run it only after the title is saved, so a send failure
     * returns an error even though the save already succeeded.
     */
    private void triggerContentProcessingTemplate(Long titleId) throws WorkflowCreationException {
        WorkflowMessage message = new WorkflowMessageBuilder().createMessage("CM0104").createCommand()
                .templateName(CONTENT_PROCESSING_TEMPLATE).build();
        WorkflowPayload payload = new WorkflowPayload();
        // The payload carries the id only, so the workflow reloads the title itself.
        payload.putValue("titleId", titleId.toString());
        message.setPayload(payload);
        // A failure to send raises WorkflowCreationException, which reaches the calling endpoint's
        // handlers.
        WorkflowCreationSender.send(message);
        logger.info(String.format("Create WO to target event %d.", titleId));
    }

    /**
     * Reads the expected-version property, treats a missing or blank value as 0, adds one, and
     * writes the result to both the expected-version and version properties. For example, a stored
     * "4" becomes 5 in both; a title that has never been updated gets 1 on its first update.
     */
    private void increaseVersionForUpdated(long titleId) {
        String expectedAssetVersion = this.getTitleManager().getProperty(titleId, "TITLE.ExpectedVersion");
        // A stored value that is not an integer throws NumberFormatException, and the endpoint
        // then returns 500 even though the title was already saved.
        int version = StringUtils.isBlank(expectedAssetVersion) ? 0 : Integer.parseInt(expectedAssetVersion);
        version++;
        // Both properties are written with the same number, so after this call they always match.
        this.getTitleManager().setProperty(titleId, "TITLE.ExpectedVersion", String.valueOf(version));
        this.getTitleManager().setProperty(titleId, "TITLE.Version", String.valueOf(version));
    }

}
