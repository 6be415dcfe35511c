/*
 * Exposes create, read and update operations for live events and their productions, storing each
 * one as a title whose asset tree holds values as fields addressed by xpath strings. Each endpoint
 * first checks a permission through EndpointsAuthorizationUtil. It reads or writes JSON with one
 * shared Jackson ObjectMapper and finds stored titles through getTitleFromId, which accepts either
 * a numeric title id or an external id. The set* helpers copy model objects onto asset fields and
 * the *FromTitle helpers read them back, so the xpath constants must stay in step between both
 * directions. Productions are tied to an event through the title manager's offer references, and a
 * save can be followed by a version bump and a content-processing workflow message.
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
import com.sysavio.cms.portal.util.transaction.Transactional;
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
import com.sysavio.metadatamanager.model.FieldBase;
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
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Service collaborators live in instance fields, are resolved lazily on first use, and are then
 * reused by later calls on the same instance; only partnerManagement is looked up at construction.
 */
public class EventResource implements IEventResource {

    /**
     * Content class names looked up by name for the two kinds of title. The production endpoints
     * also compare a found title's content class id against these, which rejects titles of the
     * wrong kind.
     */
    public static final String EVENT_CONTENT_CLASS_NAME = "Offer";
    public static final String PRODUCTION_CONTENT_CLASS_NAME = "Production";
    /**
     * Permission names passed to EndpointsAuthorizationUtil: view guards the read and
     * activity-history endpoints, create guards the two create endpoints, and modify guards the
     * three update endpoints.
     */
    public static final String TITLE_VIEW = "AssetManagement_View";
    public static final String TITLE_CREATE = "AssetManagement_Create";
    public static final String TITLE_MODIFY = "AssetManagement_Modify";
    /**
     * These messages are used only as log text when an endpoint catches an exception; they do not
     * reach the response body.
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
    private static final String CONTENT_MANAGEMENT = "Content Management";
    /**
     * Key passed to getSourceOrSelfPartner by both create endpoints, so every title created here
     * belongs to the partner it resolves to.
     */
    private static final String DEFAULT_PARTNER = "TTV.COM";
    /**
     * Field holding an event's external id. setAssetForEvent writes it and getTitleFromId searches
     * on it, so changing the path affects lookups of events that are already stored.
     */
    private static final String XPATH_FOR_EVENT_EXTERNAL_ID = "/Fields/LiveEvent/ExternalId";
    private static final String XPATH_FOR_PRODUCTION_EXTERNAL_ID = "/Fields/Production/ExternalId";
    /**
     * Template name placed in the workflow message built by triggerContentProcessingTemplate.
     */
    private static final String CONTENT_PROCESSING_TEMPLATE = "Trigger Content Processing";
    /**
     * One mapper, shared by all requests, parses request bodies and serialises responses. A
     * Jackson ObjectMapper can be shared across threads once configured, and it is not
     * reconfigured anywhere here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Marker field and value stamped on the event title by setTitleForEvent on each create and
     * update. getTitleFromId adds the marker as an extra search predicate when it looks up an
     * event by external id.
     */
    public static final String PACKAGE_TYPE_FIELD = "/Fields/CustomFields/CustomField[@name=MediaFirst_Package_Type]/@value";
    public static final String PACKAGE_TYPE_VALUE = "MF_Event";
    /**
     * Prefix that matches every per-team field; it is used to drop all stored teams before they
     * are rewritten.
     */
    public static final String FIELDS_LIVE_EVENT_TEAMS = "/Fields/LiveEvent/Teams/";
    /**
     * Removal uses startsWith, so this prefix also covers the Name and Value sub-fields, and one
     * removeIf clears every label row.
     */
    public static final String FIELDS_LABEL = "/Fields/Labels/Label";
    public static final String FIELDS_LABEL_NAME = "/Fields/Labels/Label/Name";
    public static final String FIELDS_LABEL_VALUE = "/Fields/Labels/Label/Value";
    /**
     * Repeating production fields. The row paths (GeoPolicy, DeviceCategoryPolicyId, ContentTag)
     * serve as removal prefixes, and the Id and Tag paths hold the indexed values that
     * addAssetField writes.
     */
    public static final String FIELDS_GEO_POLICY = "/Fields/Production/GeoPolicies/GeoPolicy";
    public static final String FIELDS_GEO_POLICY_ID = "/Fields/Production/GeoPolicies/GeoPolicy/Id";
    /**
     * Prefix of every per-window field declared below; clearing by this prefix removes all windows
     * at once.
     */
    public static final String FIELDS_PRODUCTION_WINDOWS = "/Fields/Windows/Window";
    public static final String FIELDS_TEMPLATE_NAME = "/Fields/Production/TemplateName";
    public static final String FIELDS_CONTENT_TAGS = "/Fields/Production/ContentTags/ContentTag";
    public static final String FIELDS_CONTENT_TAG = "/Fields/Production/ContentTags/ContentTag/Tag";
    public static final String FIELDS_CONTENT_TYPE = "/Fields/Windows/Window/ContentType";
    public static final String FIELDS_EVENT_EXTERNAL_ID = "/Fields/Windows/Window/EventExternalId";
    public static final String FIELDS_SERVICE_COLLECTION_ID = "/Fields/Windows/Window/ServiceCollectionId";
    public static final String FIELDS_SERVICE_COLLECTION_NAME = "/Fields/Windows/Window/ServiceCollectionName";
    public static final String FIELDS_SERVICE_COLLECTION_OWNER_ID = "/Fields/Windows/Window/ServiceCollectionOwnerId";
    public static final String FIELDS_WINDOW_NAME = "/Fields/Windows/Window/WindowName";
    public static final String FIELDS_AUDIO_LABEL = "/Fields/Windows/Window/AudioLabels";
    public static final String FIELDS_DEVICE_CATEGORY_POLICY_IDS = "/Fields/Production/DeviceCategoryPolicyIds/DeviceCategoryPolicyId";
    public static final String FIELDS_DEVICE_CATEGORY_POLICY_IDS_ID = "/Fields/Production/DeviceCategoryPolicyIds/DeviceCategoryPolicyId/Id";
    /**
     * The partner service is looked up from the registry when the resource is constructed.
     */
    private IPartnerManagement partnerManagement = ServiceRegistry.getDefault()
            .lookup(IPartnerManagement.class);

    /**
     * Wraps the class logger in TitleWoContextLogger. The endpoint catch blocks log through it at
     * error level, and label rebuilding logs through it at debug level.
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EventResource.class));

    /**
     * The title manager, search, authorization and content class services stay null until their
     * getter first runs, so code should go through the getters rather than read these fields.
     */
    private ITitleManager titleManager;

    private ITitleSearchService searchService;

    private IAuthorizationService authorizationService;

    private IContentClassService contentClassService;

    /**
     * On first use, resolves the title manager through InjectionUtil under a fixed name and caches
     * it; later calls reuse the same reference.
     */
    private ITitleManager getTitleManager() {
        if (titleManager == null) {
            titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        }
        return titleManager;
    }

    /**
     * The content class EJB, each call in its own transaction as the title manager's.
     */
    private IContentClassService getContentClassService() {
        if (contentClassService == null) {
            contentClassService = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
        }
        return contentClassService;
    }

    /**
     * The search service is used only by getTitleFromId, when a lookup by numeric title id finds
     * nothing.
     */
    private ITitleSearchService getTitleSearchService() {
        if (searchService == null) {
            searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
        }
        return searchService;
    }

    /**
     * The authorization service supplies the current user's name for action sources.
     */
    private IAuthorizationService getAuthorizationService() {
        if (authorizationService == null) {
            authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local",
                    IAuthorizationService.class);
        }
        return authorizationService;
    }

    /**
     * Writes a single-valued field. A null value leaves the asset untouched, which is why fields
     * left out of an update request keep their stored values. An existing field at the xpath is
     * overwritten in place; otherwise a new field with all-1 indices is added. For example,
     * setting "/Fields/LiveEvent/Name" on an asset that lacks it adds the field with indices [1,
     * 1, 1].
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
     * Appends a label sub-field without looking for an existing one, so callers must remove old
     * label fields first. The indices [1, 1, index, 1] line up with the element steps Fields,
     * Labels, Label and then Name or Value, which puts the row number on the Label step. A name
     * and a value added with the same index form one row.
     */
    private void addLabelField(Asset asset, String xpath, String value, int index) {
        if (value == null) {
            return;
        }
        ArrayList<Integer> labelIndices = new ArrayList<Integer>(Arrays.asList(1, 1, index, 1));
        Field field = createField(xpath, value, labelIndices);
        asset.addField(field);
        field.setValue(value);
    }

    /**
     * Appends one value of a repeating production field, skipping null, empty and whitespace-only
     * values. The five indices match the five element steps of the xpaths it is used with, for
     * example Fields, Production, GeoPolicies, GeoPolicy and Id, with the row number on the fourth
     * step.
     */
    private void addAssetField(Asset asset, String xpath, String value, int index) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        ArrayList<Integer> indices = new ArrayList<Integer>(Arrays.asList(1, 1, 1, index, 1));
        Field field = createField(xpath, value, indices);
        asset.addField(field);
        field.setValue(value);
    }

    /**
     * Builds a field with indices supplied by the caller; the list should hold one index per
     * element step of the xpath.
     */
    private Field createField(String xpath, String value, ArrayList<Integer> indices) {
        Field field = new Field();
        field.setTtvXPath(xpath);
        field.setValue(value);
        field.setIndices(indices);
        return field;
    }

    /**
     * Builds one index per element step of the xpath, all set to 1, so the field always addresses
     * the first occurrence. For example, "/Fields/AssetClass" splits into "", "Fields" and
     * "AssetClass", giving indices [1, 1]; a last attribute step ("/@value") has no index, as in
     * the fields the metadata store reads back.
     */
    private Field createField(String xpath, String value) {
        Field field = new Field();
        field.setTtvXPath(xpath);
        field.setValue(value);

        String[] segments = xpath.split("/");
        // the first element of segments is ""
        final int indicesNumber = segments.length - 1 - (segments[segments.length - 1].startsWith("@") ? 1 : 0);
        ArrayList<Integer> indices = new ArrayList<Integer>(indicesNumber);
        for (int i = 0; i < indicesNumber; i++) {
            indices.add(1);
        }
        field.setIndices(indices);
        return field;
    }

    /**
     * Returns the value of the field that asset.getField finds at the xpath, or null when there is
     * none.
     */
    private String getFieldValue(Asset asset, String xpath) {
        Field field = asset.getField(xpath);
        if (field != null) {
            return field.getValue();
        }
        return null;
    }

    /**
     * Builds the action source attached to creates, updates and offer links. It records the
     * current user name from the authorization service along with fixed labels.
     */
    private ITitleActionSource newTitleActionSource() {
        return new TitleActionSource(CONTENT_MANAGEMENT, "Metadata Title Service", getAuthorizationService().getUserName());
    }

    /**
     * Collects every problem instead of stopping at the first one; callers send the list's
     * toString as the 400 body, for example "[The field of event name is required.]". Date fields
     * are checked for format only when they are non-blank.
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
            // A list of more than two teams is rejected; setEventFromTitle reads back only Team1
            // and Team2.
            if (teams.size() > 2) {
                validationMessage.add("The length of team must be less than 2.");
            }
            for (Event.Team team : teams) {
                if (StringUtils.isBlank(team.getName())) {
                    validationMessage.add("The name of team is required.");
                }
            }
        }

        Event.Location location = event.getLocation();
        if (location != null && StringUtils.isBlank(location.getName())) {
            validationMessage.add("The field name of location is required.");
        }

        List<Event.Label> labels = event.getLabels();
        if (labels != null) {
            // The loop stops at the first bad label, so at most one label message is added however
            // many labels fail. A label fails when its name is blank, its value list is empty, or
            // any of its values is blank.
            for (Event.Label label : labels) {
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
     * Fills a missing location or team external id with its name; for example, a team named
     * "Lions" with no external id gets "Lions". Callers run this after validationEvent, which
     * requires those names wherever the objects exist.
     */
    private void normalizeEvent(Event event) {
        Event.Location location = event.getLocation();
        if (location != null && StringUtils.isBlank(location.getExternalId())) {
            location.setExternalId(location.getName());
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
     * The production external id is checked for null only, while the name must be non-blank.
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
     * Order of steps: permission check, body parse, status forced to New whatever the body says,
     * validation, normalisation, conflict check on the external id, partner authorization, title
     * build and save, then an optional workflow trigger. The response echoes the request event,
     * with the id and timestamps taken from the saved title.
     */
    @Override
    public Response createEvent(HttpServletRequest servletRequest, Request request, Boolean publish) {
        try {
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                    .authorizePermissions(servletRequest, null, TITLE_CREATE);
            if (builder != null) {
                return builder.build();
            }

            Event event = MAPPER.readValue(servletRequest.getInputStream(),
                    Event.class);

            event.setStatus(EventStatus.New.name());

            List<String> validationMsg = validationEvent(event);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            normalizeEvent(event);

            // If the id-or-search lookup in getTitleFromId already reaches a title with this
            // external id, the call returns 409 and nothing is saved.
            Title titleFromId = getTitleFromId(event.getExternalId(), XPATH_FOR_EVENT_EXTERNAL_ID);
            if (titleFromId != null) {
                return ResponseUtil
                        .createConflictResponse(new StringBuilder("ExternalId[ ").append(event.getExternalId())
                                .append("] is existed.").toString());
            }

            // Every new event uses the default partner, and the caller must be authorized for that
            // partner; otherwise the call answers 401.
            Partner partner = partnerManagement.getSourceOrSelfPartner(DEFAULT_PARTNER);
            if (!PartnerUtils.checkAuthorization(partner.getId())) {
                return ResponseUtil.createUnauthorizedResponse();
            }

            // The new title starts as a package with one title item, and setTitleForEvent then
            // writes the event fields onto that item.
            Long contentClassId = getContentClassService().getContentClassIdByName(EVENT_CONTENT_CLASS_NAME);
            Title eventTitle = newTitleObject(partner, contentClassId);
            setTitleForEvent(event, eventTitle);

            ITitleActionSource source = newTitleActionSource();

            // Runs on the fully populated title just before it is saved.
            getContentClassService().applyContentClassMetadataForIngest(eventTitle);
            ISavedTitle savedEventTitle = createTitle(eventTitle, source);
            event.setId(savedEventTitle.getTitle().getId());
            event.setCreatedAt(DateParseUtil.toTimeStringWithZone(savedEventTitle.getTitle().getCreateDate()));
            event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(savedEventTitle.getTitle().getLastModifiedTime()));

            // Publishing comes after the save because the workflow payload needs the saved title's
            // id.
            if (publish) {
                triggerContentProcessingTemplate(savedEventTitle.getTitle().getId());
            }

            return Response.ok().entity(MAPPER.writeValueAsString(event)).type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
        } catch (PMMException | DatabindException | StreamReadException pmme) {
            // Parse errors and PMMException map to 400, authorization exceptions to 401, and
            // anything else to 500 carrying the exception message.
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
     * Builds the skeleton shared by events and productions: a PACKAGE group holding one TITLE
     * item. Both carry provider name and provider id fields from the partner, and the item is
     * marked with AssetClass "title". The set* and *FromTitle helpers rely on this shape and use
     * the first Item child as the home of their fields.
     */
    private Title newTitleObject(Partner partner, Long contentClassId) {
        Title title = new Title();
        title.setPartnerId(partner.getId());
        title.setContentClassId(contentClassId);

        Group rootAsset = new Group();
        rootAsset.setType(Group.GroupType.PACKAGE);
        setPartner(partner, rootAsset);

        Item titleAsset = new Item();
        titleAsset.setType(Item.ItemType.TITLE);
        titleAsset.addField(createField("/Fields/AssetClass", "title"));
        setPartner(partner, titleAsset);

        rootAsset.addChild(titleAsset);

        title.setAsset(rootAsset);
        return title;
    }

    private void setPartner(Partner partner, Asset rootAsset) {
        rootAsset.addField(createField("/Fields/ProviderInfo/Name", partner.getName()));
        rootAsset.addField(createField("/Fields/ProviderInfo/Identifier/Id", partner.getProviderId()));
    }

    /**
     * Writes onto the first Item child of the root. The package-type marker is what lets
     * getTitleFromId find the event again by external id.
     */
    private void setTitleForEvent(Event event, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);

        setField(titleAsset, PACKAGE_TYPE_FIELD, PACKAGE_TYPE_VALUE);
        setAssetForEvent(event, titleAsset);
    }

    private void setTitleForProduct(Production product, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        setAssetForProduction(product, titleAsset);
    }

    /**
     * Every single-valued field goes through setField, so null model values leave stored fields
     * unchanged on update. The status is copied into both Status and StatusMessage, and schedule
     * times are converted with DateParseUtil before they are stored.
     */
    private void setAssetForEvent(Event event, Asset asset) {
        // Metadata
        // StandardProperties
        setField(asset, XPATH_FOR_EVENT_EXTERNAL_ID, event.getExternalId());
        setField(asset, "/Fields/Title/DisplayTitle/Value", event.getName());
        // Additional fields
        setField(asset, "/Fields/LiveEvent/Name", event.getName());
        setField(asset, "/Fields/LiveEvent/Description", event.getDescription());
        setField(asset, "/Fields/LiveEvent/Status", event.getStatus());
        setField(asset, "/Fields/LiveEvent/StatusMessage", event.getStatus());

        setField(asset, "/Fields/LiveEvent/Type", event.getEventType());
        setField(asset, "/Fields/LiveEvent/League", event.getLeague());

        setField(asset, "/Fields/LiveEvent/EventSchedule/ScheduleStart",
                DateParseUtil.covertEventDataToTitle(event.getScheduledStart()));
        setField(asset, "/Fields/LiveEvent/EventSchedule/ScheduleEnd",
                DateParseUtil.covertEventDataToTitle(event.getScheduledEnd()));
        setField(asset, "/Fields/LiveEvent/EventSchedule/ActualStart",
                DateParseUtil.covertEventDataToTitle(event.getActualStart()));
        setField(asset, "/Fields/LiveEvent/EventSchedule/ActualEnd",
                DateParseUtil.covertEventDataToTitle(event.getActualEnd()));

        Event.Location location = event.getLocation();
        if (location != null) {
            setField(asset, "/Fields/LiveEvent/Location/Name", location.getName());
            setField(asset, "/Fields/LiveEvent/Location/ExternalId", location.getExternalId());
            setField(asset, "/Fields/LiveEvent/Location/Address", location.getAddress());
            setField(asset, "/Fields/LiveEvent/Location/City", location.getCity());
            setField(asset, "/Fields/LiveEvent/Location/StateOrProvince", location.getStateOrProvince());
            setField(asset, "/Fields/LiveEvent/Location/Country", location.getCountry());
        }

        // Teams are replaced as a whole only when the list is present: an empty list removes every
        // stored team, while a null list keeps them. The team number is part of the path (Team1,
        // Team2) rather than an index.
        List<Event.Team> teams = event.getTeams();
        if (teams != null) {
            // clear teams fields
            asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_LIVE_EVENT_TEAMS));
            for (int i = 1; i <= teams.size(); i++) {
                Event.Team team = teams.get(i - 1);
                setField(asset, String.format("/Fields/LiveEvent/Teams/Team%d/Name", i), team.getName());
                setField(asset, String.format("/Fields/LiveEvent/Teams/Team%d/ExternalId", i), team.getExternalId());
                setField(asset, String.format("/Fields/LiveEvent/Teams/Team%d/Role", i), team.getRole());
            }
        }

        // Each name-and-value pair gets its own Label row, numbered from 1. For example, genre
        // with values a and b, followed by mood with no values, produces row 1 genre/a, row 2
        // genre/b and row 3 mood with a name only.
        List<Event.Label> labels = event.getLabels();
        if (labels != null) {
            asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_LABEL));
            int lastLabelIndex = 1;
            for (Event.Label label : labels) {
                if (label.getValues().isEmpty()) {
                    addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                    lastLabelIndex++;
                } else {
                    for (String value : label.getValues()) {
                        addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                        addLabelField(asset, FIELDS_LABEL_VALUE, value, lastLabelIndex);
                        lastLabelIndex++;
                    }
                }
            }
        }
    }

    /**
     * Follows the write rules of setAssetForEvent, with exceptions. LiveToOnDemand and
     * IsLowLatencyEnabled are written on every call and default to "false", so an update that
     * leaves them out stores false. Repeating policy and tag fields are replaced only when the new
     * set is non-empty. Windows and the template name are always cleared, then rewritten only when
     * a multiView is given.
     */
    private void setAssetForProduction(Production production, Asset asset) {
        // Metadata
        // StandardProperties
        setField(asset, XPATH_FOR_PRODUCTION_EXTERNAL_ID, production.getExternalId());
        setField(asset, "/Fields/Title/DisplayTitle/Value", production.getName());
        // Additional fields
        setField(asset, "/Fields/Production/Name", production.getName());
        setField(asset, "/Fields/Production/Status", production.getStatus());
        setField(asset, "/Fields/Production/StatusMessage", production.getStatus());
        setField(asset, "/Fields/Production/Description", production.getDescription());
        setField(asset, "/Fields/Production/Type", production.getProductionType());
        setField(asset, "/Fields/Production/QualityLevel", production.getQualityLevel());

        setField(asset, "/Fields/Production/LiveToOnDemand",
                production.getLiveToOnDemand() == null ? "false" : production.getLiveToOnDemand().toString());
        setField(asset, "/Fields/Production/IsLowLatencyEnabled",
                production.getisLowLatencyEnabled() == null ? "false" : production.getisLowLatencyEnabled().toString());

        // Each call removes only the rows under its own prefix before adding new values, so rows
        // of the other two kinds are untouched.
        setAssetFields(asset, FIELDS_GEO_POLICY_ID, production.getGeoPolicyIds(), FIELDS_GEO_POLICY);
        setAssetFields(asset, FIELDS_DEVICE_CATEGORY_POLICY_IDS_ID, production.getDeviceCategoryPolicyIds(), FIELDS_DEVICE_CATEGORY_POLICY_IDS);
        setAssetFields(asset, FIELDS_CONTENT_TAG, production.getContentTags(), FIELDS_CONTENT_TAGS);

        List<Event.Label> labels = production.getLabels();
        if (labels != null) {
            asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_LABEL));
            int lastLabelIndex = 1;
            for (Event.Label label : labels) {
                if (label.getValues().isEmpty()) {
                    addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                    lastLabelIndex++;
                } else {
                    for (String value : label.getValues()) {
                        addLabelField(asset, FIELDS_LABEL_NAME, label.getName(), lastLabelIndex);
                        addLabelField(asset, FIELDS_LABEL_VALUE, value, lastLabelIndex);
                        lastLabelIndex++;
                    }
                }
            }
        }
        // clear old windows fields
        asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_PRODUCTION_WINDOWS));
        // The template name is removed by substring match before the optional rewrite below, so
        // leaving out multiView leaves no template name stored.
        asset.getFields().removeIf(field -> field.getTtvXPath().contains(FIELDS_TEMPLATE_NAME));
        // had new windows configure
        if (production.getMultiView() != null) {
            setField(asset, FIELDS_TEMPLATE_NAME, production.getMultiView().getTemplateName());
            setMultiview(asset, production.getMultiView().getWindows());
        }
    }

    /**
     * Values come from a Set, so row numbers follow its iteration order; for example, a set
     * iterating g1 then g2 gives GeoPolicy row 1 with Id g1 and row 2 with Id g2. A null or empty
     * set returns before anything is removed.
     */
    private void setAssetFields(Asset asset, String xPathWithId, Set<String> values, String... removeXPathPrefixes) {
        if (values == null || values.isEmpty()) {
            return;
        }
        // clear existing fields before adding new ones
        asset.getFields().removeIf(field ->
                Arrays.stream(removeXPathPrefixes).anyMatch(prefix -> field.getTtvXPath().startsWith(prefix))
        );
        int index = 1;
        for (String value : values) {
            addAssetField(asset, xPathWithId, value, index);
            index++;
        }
    }

    /**
     * Clears all window fields, then writes window i of the list as row i, counting from 1; a null
     * list returns without clearing. Audio labels are stored as one comma-joined value, which
     * buildMultiview splits back into a list. setAssetForProduction clears windows before calling
     * this as well, so the method can also be called on its own.
     */
    public void setMultiview(Asset asset, List<Production.Window> windows) {
        if (windows == null) {
            return;
        }
        // clear old windows fields
        asset.getFields().removeIf(field -> field.getTtvXPath().startsWith(FIELDS_PRODUCTION_WINDOWS));

        for (int i = 1; i <= windows.size(); i++) {
            Production.Window window = windows.get(i - 1);

            addFieldWithIndex(asset, FIELDS_CONTENT_TYPE, window.getContentType(), i);
            addFieldWithIndex(asset, FIELDS_EVENT_EXTERNAL_ID, window.getEventExternalId(), i);
            addFieldWithIndex(asset, FIELDS_SERVICE_COLLECTION_ID, window.getServiceCollectionId(), i);
            addFieldWithIndex(asset, FIELDS_SERVICE_COLLECTION_NAME, window.getServiceCollectionName(), i);
            addFieldWithIndex(asset, FIELDS_SERVICE_COLLECTION_OWNER_ID, window.getServiceCollectionOwnerId(), i);
            addFieldWithIndex(asset, FIELDS_WINDOW_NAME, window.getWindowName(), i);

            if (window.getAudioLabels() != null) {
                String joined = String.join(",", window.getAudioLabels());
                addFieldWithIndex(asset, FIELDS_AUDIO_LABEL, joined, i);
            }
        }
    }

    /**
     * Adds one per-window field with indices [1, 1, windowIndex, 1], matching the steps Fields,
     * Windows, Window and the leaf. Only null is skipped, so empty strings are stored.
     */
    private void addFieldWithIndex(Asset asset, String xpath, String value, int windowIndex) {
        if (value == null) {
            return;
        }
        List<Integer> indices = Arrays.asList(1, 1, windowIndex, 1);
        Field field = createField(xpath, value, new ArrayList<>(indices));
        asset.addField(field);
        field.setValue(value);
    }

    /**
     * Reverses setAssetForEvent for the fields it knows; the switch ignores any other fields on
     * the item. The id and timestamps come from the title itself, formatted with DateParseUtil.
     */
    private void setEventFromTitle(Event event, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        // metadata
        event.setId(title.getId());
        event.setCreatedAt(DateParseUtil.toTimeStringWithZone(title.getCreateDate()));
        event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(title.getLastModifiedTime()));
        // Additional fields

        Event.Location location = new Event.Location();
        // A location is attached only when a location Name field exists, so stored address or city
        // fields without a name are not returned.
        boolean isLocationExisted = false;

        List<Field> fields = titleAsset.getFields();
        for (Field field : fields) {
            String fieldValue = field.getValue();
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
            }
        }
        if (isLocationExisted) {
            event.setLocation(location);
        }

        // build teams
        List<Event.Team> teams = new ArrayList<>();
        // Only Team1 and Team2 are read, matching the two-team limit in validationEvent. A slot
        // with a blank name is skipped, and the result is an empty list rather than null when no
        // team is stored.
        for (int i = 1; i <= 2; i++) {
            String teamsName = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/Name", i));
            String externalId = getFieldValue(titleAsset,
                    String.format("/Fields/LiveEvent/Teams/Team%d/ExternalId", i));
            String role = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/Role", i));
            if (!StringUtils.isBlank(teamsName)) {
                Event.Team team = new Event.Team();
                team.setName(teamsName);
                team.setExternalId(externalId);
                team.setRole(role);
                teams.add(team);
            }
        }
        event.setTeams(teams);

        // build labels
        List<Event.Label> labels = buildLabels(titleAsset);
        event.setLabels(labels);
    }

    /**
     * Rebuilds labels from the field tree rooted at the Label row. The first tree's first table
     * child holds one node per row, and each row is flattened into an xpath-to-value map. Rows
     * with a blank value are skipped, so name-only labels do not come back. Rows sharing a name
     * merge into one label whose values form a set, so duplicates collapse, and label order
     * follows HashMap iteration rather than storage order.
     */
    private List<Event.Label> buildLabels(Asset titleAsset) {
        /**
         * labelFields List xpath /Fields/Labels/Label xpath /Fields/Labels/Label/Name xpath /Fields/Labels/Label/Value xpath /Fields/Labels/Label xpath /Fields/Labels/Label/Name xpath
         * /Fields/Labels/Label/Value xpath /Fields/Labels/Label xpath /Fields/Labels/Label/Name xpath /Fields/Labels/Label/Value
         */
        List<FieldTree> fieldTreeList = titleAsset.getFieldTreeForXpath(
                Collections.singletonList(titleAsset.getType()),
                FIELDS_LABEL);
        List<Field> labelNameFields = titleAsset.getFields(FIELDS_LABEL_NAME);
        logger.debug(new StringBuilder().append("fieldTreeList size:").append(fieldTreeList.size()).toString());
        logger.debug(new StringBuilder().append("labelNameFields size:").append(labelNameFields.size()).toString());

        // With no label tree or no label name field there is nothing to rebuild, and the method
        // returns an immutable empty list.
        if (!fieldTreeList.isEmpty() && !labelNameFields.isEmpty()) {
            List<FieldTreeNode> metadataTable = fieldTreeList.get(0).getRootElement().getChildren();
            List<FieldTreeNode> metadataRows = metadataTable.get(0).getChildren();

            List<Map<String, String>> xpathToValueMapList = new ArrayList<>();
            for (FieldTreeNode metadataRow : metadataRows) {
                Map<String, String> xpathToValueMap = new HashMap<>();
                changeFieldTreeNodeListToMap(metadataRow.getChildren(), xpathToValueMap);
                xpathToValueMapList.add(xpathToValueMap);
            }

            // For example, rows genre/a, genre/b and mood/c give two labels: genre with {a, b} and
            // mood with {c}.
            Map<String, Set<String>> labelsMap = new HashMap<>();
            for (int i = 0; i < xpathToValueMapList.size(); i++) {
                Map<String, String> xpathToValueMap = xpathToValueMapList.get(i);
                logger.debug(new StringBuilder().append("xpathToValueMap ").append(xpathToValueMap.entrySet()).toString());

                // values of rows sharing a label name are collected under that name
                if (xpathToValueMap.get(FIELDS_LABEL_NAME) != null
                        && StringUtils.isNotBlank(xpathToValueMap.get(FIELDS_LABEL_VALUE))) {
                    labelsMap.computeIfAbsent(
                            xpathToValueMap.get(FIELDS_LABEL_NAME),
                            k -> new HashSet<>()
                    ).add(xpathToValueMap.get(FIELDS_LABEL_VALUE));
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
     * Flattens depth-first: a node carrying a field is a leaf recorded under its xpath, and any
     * other node is descended into. Within one row, a later field with the same xpath overwrites
     * the earlier value.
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
     * Reverses setAssetForProduction. Boolean.valueOf turns any stored value other than "true", in
     * any letter case, into false. Labels are not read back here.
     */
    private void setProductionFromTitle(Production production, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        // metadata
        production.setId(title.getId());
        production.setCreatedAt(DateParseUtil.toTimeStringWithZone(title.getCreateDate()));
        production.setUpdatedAt(DateParseUtil.toTimeStringWithZone(title.getLastModifiedTime()));
        // Additional fields
        List<Field> fields = titleAsset.getFields();
        for (Field field : fields) {
            switch (field.getTtvXPath()) {
            case XPATH_FOR_PRODUCTION_EXTERNAL_ID:
                production.setExternalId(field.getValue());
                break;
            case "/Fields/Production/Name":
                production.setName(field.getValue());
                break;
            case "/Fields/Production/Description":
                production.setDescription(field.getValue());
                break;
            case "/Fields/Production/Status":
                production.setStatus(field.getValue());
                break;
            case "/Fields/Production/Type":
                production.setProductionType(field.getValue());
                break;
            case "/Fields/Production/QualityLevel":
                production.setQualityLevel(field.getValue());
                break;
            case "/Fields/Production/LiveToOnDemand":
                production.setLiveToOnDemand(Boolean.valueOf(field.getValue()));
                break;
            case "/Fields/Production/IsLowLatencyEnabled":
                production.setisLowLatencyEnabled(Boolean.valueOf(field.getValue()));
                break;
            default:
            }
        }

        // Repeating values come back as sets, so their stored row order is lost, and an absent
        // field gives an empty set.
        production.setGeoPolicyIds(getFieldValues(titleAsset, FIELDS_GEO_POLICY_ID));
        production.setDeviceCategoryPolicyIds(getFieldValues(titleAsset, FIELDS_DEVICE_CATEGORY_POLICY_IDS_ID));
        production.setContentTags(getFieldValues(titleAsset, FIELDS_CONTENT_TAG));

        Production.MultiView multiView = buildMultiview(titleAsset);
        production.setMultiView(multiView);
    }

    /**
     * Returns the values of all fields at the xpath as a set, or an immutable empty set when there
     * are none.
     */
    private Set<String> getFieldValues(Asset titleAsset, String fieldName) {
        List<Field> fields = titleAsset.getFields(fieldName);
        if (fields == null || fields.isEmpty()) {
            return Collections.emptySet();
        }
        return fields.stream().map(FieldBase::getValue).collect(Collectors.toSet());
    }

    /**
     * Returns null when no window rows are stored, even if a template name field exists. Otherwise
     * it returns one Window per stored row, in row order, with the template name attached.
     */
    private Production.MultiView buildMultiview(Asset asset) {
        List<FieldTree> fieldTreeList = asset.getFieldTreeForXpath(
                Collections.singletonList(asset.getType()),
                FIELDS_PRODUCTION_WINDOWS);

        List<Field> templateNameFields = asset.getFields(FIELDS_TEMPLATE_NAME);
        String templateName = templateNameFields.isEmpty() ? null : templateNameFields.get(0).getValue();

        if (fieldTreeList.isEmpty()) {
            return null;
        }

        List<FieldTreeNode> windowTable = fieldTreeList.get(0).getRootElement().getChildren();
        if (windowTable == null || windowTable.isEmpty()) {
            return null;
        }
        List<FieldTreeNode> windowRows = windowTable.get(0).getChildren();
        if (windowRows == null || windowRows.isEmpty()) {
            return null;
        }

        List<Map<String, String>> xpathToValueMapList = new ArrayList<>();
        for (FieldTreeNode windowRow : windowRows) {
            Map<String, String> xpathToValueMap = new HashMap<>();
            changeFieldTreeNodeListToMap(windowRow.getChildren(), xpathToValueMap);
            xpathToValueMapList.add(xpathToValueMap);
        }

        Production.MultiView multiView = new Production.MultiView();
        multiView.setTemplateName(templateName);

        List<Production.Window> windows = new ArrayList<>();
        for (Map<String, String> xpathToValueMap : xpathToValueMapList) {
            Production.Window window = new Production.Window();
            window.setContentType(xpathToValueMap.get(FIELDS_CONTENT_TYPE));
            window.setEventExternalId(xpathToValueMap.get(FIELDS_EVENT_EXTERNAL_ID));
            window.setServiceCollectionId(xpathToValueMap.get(FIELDS_SERVICE_COLLECTION_ID));
            window.setServiceCollectionName(xpathToValueMap.get(FIELDS_SERVICE_COLLECTION_NAME));
            window.setServiceCollectionOwnerId(xpathToValueMap.get(FIELDS_SERVICE_COLLECTION_OWNER_ID));
            window.setWindowName(xpathToValueMap.get(FIELDS_WINDOW_NAME));

            // Blank audio labels give an empty list rather than null. Otherwise the stored
            // comma-joined value is split and trimmed, and empty pieces are dropped, so "en, fr,"
            // gives [en, fr].
            String audioLabelStr = xpathToValueMap.get(FIELDS_AUDIO_LABEL);
            if (StringUtils.isNotBlank(audioLabelStr)) {
                window.setAudioLabels(Arrays.stream(audioLabelStr.split(","))
                        .map(String::trim).filter(s -> !s.isEmpty())
                        .collect(Collectors.toList()));
            } else {
                window.setAudioLabels(Collections.emptyList());
            }
            windows.add(window);
        }

        multiView.setWindows(windows);
        return multiView;
    }

    /**
     * Thin wrapper over the title manager; the validation exception propagates to the calling
     * endpoint's catch blocks.
     */
    private ISavedTitle createTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        return getTitleManager().create(title, false, source);
    }

    private ISavedTitle updateTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        return getTitleManager().update(title, false, source);
    }

    /**
     * Steps: permission check, parse, status forced to Processing, then validation, so a bad body
     * gives 400 even for an unknown event. Lookup and normalisation follow, and the stored event
     * is read back so its external id wins over the body's. The stored title is changed in place,
     * set to READY, saved, and has its version properties bumped before the optional publish.
     */
    @Override
    @Transactional
    public Response updateEvent(HttpServletRequest servletRequest, Request request, String eventId, Boolean publish) {
        try {
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                    .authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }

            Event event = MAPPER.readValue(servletRequest.getInputStream(),
                    Event.class);

            event.setStatus(EventStatus.Processing.name());

            List<String> validationMsg = validationEvent(event);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil
                        .createNotFoundResponse(
                                new StringBuilder("Event[ ").append(eventId).append(" ] not found").toString());
            }

            normalizeEvent(event);

            Event oriEvent = new Event();
            setEventFromTitle(oriEvent, eventTitle);

            // A title found through a numeric id but lacking the event external-id field is
            // treated as not found, so an unrelated title cannot be updated as an event.
            if (StringUtils.isBlank(oriEvent.getExternalId())) {
                return ResponseUtil
                        .createNotFoundResponse(
                                new StringBuilder("Event[ ").append(eventId).append(" ] not found").toString());
            }

            // Keeps the stored external id, so the body value cannot change it.
            event.setExternalId(oriEvent.getExternalId());

            eventTitle.setStatus(TitleStatus.READY);
            setTitleForEvent(event, eventTitle);

            ITitleActionSource source = newTitleActionSource();

            getContentClassService().applyContentClassMetadataForIngest(eventTitle);
            ISavedTitle iSavedTitle = updateTitle(eventTitle, source);
            event.setId(iSavedTitle.getTitle().getId());
            event.setCreatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getCreateDate()));
            event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));

            // Bumps the version properties after the save, using the saved title's id.
            increaseVersionForUpdated(iSavedTitle.getTitle().getId());

            if (publish) {
                triggerContentProcessingTemplate(iSavedTitle.getTitle().getId());
            }
            return Response.ok().entity(MAPPER.writeValueAsString(event)).type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
        } catch (DatabindException | StreamReadException e) {
            // Only parse errors map to 400 here; title-manager exceptions fall through to the last
            // catch and give 500.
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
     * Answers 404 when no title is found or the found title has no event external id. Otherwise it
     * returns the event with a Production for each title the event references.
     */
    @Override
    public Response getEvent(HttpServletRequest servletRequest, Request request, String eventId) {
        try {
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                    .authorizePermissions(servletRequest, null, TITLE_VIEW);
            if (builder != null) {
                return builder.build();
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil
                        .createNotFoundResponse(
                                new StringBuilder("Event[ ").append(eventId).append(" ] not found").toString());
            }

            Event result = new Event();
            setEventFromTitle(result, eventTitle);

            if (StringUtils.isBlank(result.getExternalId())) {
                return ResponseUtil
                        .createNotFoundResponse(
                                new StringBuilder("Event[ ").append(eventId).append(" ] not found").toString());
            }

            List<Production> products = new ArrayList<>();
            // Referenced titles are fetched by id and mapped as productions without a content
            // class check.
            List<Long> referencedTitleIdsFromEvent = getTitleManager()
                    .getReferencedTitleIdsFromOffer(eventTitle.getId());
            for (Long titleId : referencedTitleIdsFromEvent) {
                Production item = new Production();
                Title productTitle = getTitleManager().get(titleId);
                setProductionFromTitle(item, productTitle);
                products.add(item);
            }
            result.setProductions(products);

            return Response.ok().entity(MAPPER.writeValueAsString(result)).type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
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
     * A missing event becomes 404 without being logged; any other failure is logged and gives 500.
     */
    @Override
    public Response getEventActivities(HttpServletRequest servletRequest, Request request, String eventId) {
        try {
            return titleActivities(servletRequest, eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
        } catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse(
                    new StringBuilder("Event[ ").append(eventId).append("] not found").toString());
        } catch (Exception ex) {
            logger.error(ERROR_EVENT_GET_ACTIVITIES, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Shared by the event and production activity endpoints. After the view permission check, it
     * resolves the title through getTitleFromId with the given xpath and maps each history entry
     * from the title manager to an Activity, in the order the collection returns them. A missing
     * title is signalled by TitleSearchNotFoundException, so each caller can word its own 404.
     */
    private Response titleActivities(HttpServletRequest servletRequest, String eventId, String xpath)
            throws TitleSearchNotFoundException, JsonProcessingException {
        Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                .authorizePermissions(servletRequest, null, TITLE_VIEW);
        if (builder != null) {
            return builder.build();
        }

        Title title = getTitleFromId(eventId, xpath);
        if (title == null) {
            throw new TitleSearchNotFoundException(new StringBuilder("Not Found [").append(eventId).append("].").toString());
        }
        Collection<ProgressItem> allProgressItems = getTitleManager().getTitleHistory(title.getId(), 0L);
        List<Activity> result = allProgressItems.stream().map(progressItem -> {
            Activity activity = new Activity();
            // The timestamp is formatted with its zone, the entry name becomes the action, and the
            // source id becomes the user.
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
     * The production is looked up by productionId alone, through the production external-id xpath.
     */
    @Override
    public Response getProductionActivities(HttpServletRequest servletRequest, Request request, String eventId,
            String productionId) {
        try {
            return titleActivities(servletRequest, productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
        } catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse(
                    new StringBuilder("Production[ ").append(productionId).append("] not found").toString());
        } catch (Exception ex) {
            logger.error(ERROR_PRODUCTION_GET_ACTIVITIES, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Steps: permission check, parse, validation, 409 if the production external id is taken,
     * status forced to New, then 404 unless the event exists and has the event content class.
     * After the partner check, a new READY title is built, saved and linked to the event before
     * the optional publish.
     */
    @Override
    public Response createProduction(HttpServletRequest servletRequest, Request request, String eventId,
            Boolean publish) {
        try {
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                    .authorizePermissions(servletRequest, null, TITLE_CREATE);
            if (builder != null) {
                return builder.build();
            }

            Production product = MAPPER.readValue(servletRequest.getInputStream(),
                    Production.class);

            List<String> validationMsg = validationProduction(product);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            Title titleFromId = getTitleFromId(product.getExternalId(), XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            if (titleFromId != null) {
                return ResponseUtil
                        .createConflictResponse(new StringBuilder("ExternalId[ ").append(product.getExternalId())
                                .append("] is existed.").toString());
            }

            product.setStatus(ProductionStatus.New.name());
            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            // Comparing content classes keeps a production from being attached to a title of
            // another kind that was found through a numeric id.
            if (eventTitle == null || !Objects.equals(eventTitle.getContentClassId(),
                    getContentClassService().getContentClassIdByName(EVENT_CONTENT_CLASS_NAME))) {
                return ResponseUtil.createNotFoundResponse(
                        new StringBuilder("Event not found from ").append(eventId).toString());
            }

            Partner partner = partnerManagement.getSourceOrSelfPartner(DEFAULT_PARTNER);
            if (!PartnerUtils.checkAuthorization(partner.getId())) {
                return ResponseUtil.createUnauthorizedResponse();
            }

            Long contentClassId = getContentClassService().getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            Title productionTitle = newTitleObject(partner, contentClassId);
            productionTitle.setStatus(TitleStatus.READY);
            setTitleForProduct(product, productionTitle);

            ITitleActionSource source = newTitleActionSource();

            getContentClassService().applyContentClassMetadataForIngest(productionTitle);
            ISavedTitle savedProductionTitle = createTitle(productionTitle, source);
            product.setId(savedProductionTitle.getTitle().getId());
            product.setCreatedAt(DateParseUtil.toTimeStringWithZone(savedProductionTitle.getTitle().getCreateDate()));
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(savedProductionTitle.getTitle().getLastModifiedTime()));

            // Links the saved production to the event, then normalizes the event title with the
            // UI-created event name. The titleManager field is set by this point because
            // getTitleManager ran earlier in the method.
            getTitleManager().addTitleToOffer(savedProductionTitle.getTitle().getId(), eventTitle.getId(), source);
            titleManager.normalizeTitle(eventTitle, TreEvent.UICREATED.name());

            if (publish) {
                triggerContentProcessingTemplate(savedProductionTitle.getTitle().getId());
            }

            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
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
     * Resolves an id in two stages. A numeric string is first tried as a title id, and any lookup
     * exception is ignored so the search can still run. When that stage is skipped or finds
     * nothing, PACKAGE/TITLE assets are searched for the value at the given xpath, with the
     * package-type predicate added for event lookups. The first hit is returned, or null when
     * there is none; for example, "123" tries title 123 and then an external id of "123".
     */
    private Title getTitleFromId(String eventId, String xpath) {
        Title title = null;
        if (StringUtils.isNumeric(eventId)) {
            try {
                title = getTitleManager().get(Long.parseLong(eventId));
            } catch (Exception e) {
                // ignore
            }
        }
        if (title == null) {
            String assetType = "PACKAGE/TITLE";
            ExpList condition = new ExpList();
            condition.addItem(new ExpValue(
                    new PredicateRightValue(xpath, assetType, FieldType.ASSET, Arrays.asList(eventId),
                            LogicalOperator.EQUAL, false)));
            if (XPATH_FOR_EVENT_EXTERNAL_ID.equals(xpath)) {
                condition.addItem(new ExpValue(new PredicateRightValue(
                        PACKAGE_TYPE_FIELD,
                        assetType, FieldType.ASSET, Arrays.asList(PACKAGE_TYPE_VALUE),
                        LogicalOperator.EQUAL, false)));
            }

            List<Title> titles = getTitleSearchService().search(condition);

            // Only the first search hit is used when several titles match.
            title = titles.isEmpty() ? null : titles.get(0);
        }
        return title;
    }

    /**
     * Returns 404 unless the event exists and the production title exists, has the Production
     * content class and is among the event's referenced titles. A production with no external id
     * field is also reported as not found.
     */
    @Override
    public Response getProduction(HttpServletRequest servletRequest, Request request, String eventId,
            String productionId) {
        try {
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                    .authorizePermissions(servletRequest, null, TITLE_VIEW);
            if (builder != null) {
                return builder.build();
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil
                        .createNotFoundResponse(
                                new StringBuilder("Event[ ").append(eventId).append(" ] not found").toString());
            }
            List<Long> idsFromOffer = getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());

            Title productTitle = getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);

            Long productContentClassId = getContentClassService()
                    .getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);

            if (productTitle == null
                    || !Objects.equals(productTitle.getContentClassId(), productContentClassId)
                    || !idsFromOffer.contains(productTitle.getId())) {
                return ResponseUtil.createNotFoundResponse(
                        new StringBuilder("Production[ ").append(productionId).append(" ] not found").toString());
            }
            Production result = new Production();
            setProductionFromTitle(result, productTitle);

            if (StringUtils.isBlank(result.getExternalId())) {
                return ResponseUtil.createNotFoundResponse(
                        new StringBuilder("Production[ ").append(productionId).append(" ] not found").toString());
            }
            return Response.ok().entity(MAPPER.writeValueAsString(result)).type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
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
     * Applies the same lookup and 404 rules as getProduction, then rewrites the loaded production
     * title in place. setAssetForProduction's write rules decide which stored fields survive. The
     * save is followed by a version bump and the optional publish.
     */
    @Override
    @Transactional
    public Response updateProduction(HttpServletRequest servletRequest, Request request, String eventId,
            String productionId, Boolean publish) {
        try {
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                    .authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }
            Production product = MAPPER.readValue(servletRequest.getInputStream(),
                    Production.class);

            List<String> validationMsg = validationProduction(product);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse(
                        new StringBuilder("Event[ ").append(eventId).append(" ] not found").toString());
            }
            List<Long> idsFromOffer = getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());

            Title productTitle = getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = getContentClassService()
                    .getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            if (productTitle == null
                    || !Objects.equals(productTitle.getContentClassId(), productContentClassId)
                    || !idsFromOffer.contains(productTitle.getId())) {
                return ResponseUtil.createNotFoundResponse(
                        new StringBuilder("Production[ ").append(productionId).append(" ] not found").toString());
            }

            Production oriProduction = new Production();
            setProductionFromTitle(oriProduction, productTitle);

            // The body's external id must pass validation, but it is then replaced by the stored
            // one, so an update cannot change it; status is forced to Processing.
            product.setExternalId(oriProduction.getExternalId());
            product.setStatus(ProductionStatus.Processing.name());
            setTitleForProduct(product, productTitle);

            ITitleActionSource source = newTitleActionSource();
            ISavedTitle iSavedTitle = updateTitle(productTitle, source);
            product.setId(iSavedTitle.getTitle().getId());
            product.setCreatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getCreateDate()));
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));

            increaseVersionForUpdated(iSavedTitle.getTitle().getId());

            if (publish) {
                triggerContentProcessingTemplate(iSavedTitle.getTitle().getId());
            }

            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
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
     * Changes only the status. The body is parsed for its status, which must be a ProductionStatus
     * value, and then every field that setProductionFromTitle reads is overwritten from the stored
     * title. The new status is restored and the result written back. Labels are not read back, so
     * labels present in the body still replace the stored ones. Not-found cases are thrown and
     * mapped to 404 by the catch below.
     */
    @Override
    @Transactional
    public Response updateProductionStatus(HttpServletRequest servletRequest, Request request, String eventId,
            String productionId) {
        try {
            Response.ResponseBuilder builder = EndpointsAuthorizationUtil
                    .authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (builder != null) {
                return builder.build();
            }

            Production product = MAPPER.readValue(servletRequest.getInputStream(),
                    Production.class);

            String newStatus = product.getStatus();

            // The 400 message lists every allowed value, as printed by Arrays.toString.
            if (!ProductionStatus.parser(newStatus).isPresent()) {
                return ResponseUtil.createBadRequestResponse(new StringBuilder("The status must be value of ")
                        .append(Arrays.toString(ProductionStatus.values())).toString());
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                throw new TitleSearchNotFoundException(
                        new StringBuilder("Event[ ").append(eventId).append(" ] not found").toString());
            }
            List<Long> idsFromOffer = getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());

            Title productTitle = getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = getContentClassService()
                    .getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            if (productTitle == null
                    || !Objects.equals(productTitle.getContentClassId(), productContentClassId)
                    || !idsFromOffer.contains(productTitle.getId())) {
                throw new TitleSearchNotFoundException(new StringBuilder("Production[ ").append(productionId)
                        .append(" ] not found").toString());
            }

            setProductionFromTitle(product, productTitle);
            product.setStatus(newStatus);
            setTitleForProduct(product, productTitle);

            ITitleActionSource source = newTitleActionSource();
            ISavedTitle iSavedTitle = updateTitle(productTitle, source);
            increaseVersionForUpdated(productTitle.getId());
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));

            // The workflow trigger runs on every successful status change; this endpoint has no
            // publish flag.
            triggerContentProcessingTemplate(productTitle.getId());

            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE)
                    .build();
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
     * Builds a workflow command message naming the content-processing template, puts the title id
     * as a string under the "titleId" payload key, and sends it through WorkflowCreationSender. A
     * send failure raises WorkflowCreationException to the calling endpoint, whose catch blocks
     * turn it into an error response after the title has been saved.
     */
    private void triggerContentProcessingTemplate(Long titleId) throws WorkflowCreationException {
        // Trigger content processing
        WorkflowMessage message = new WorkflowMessageBuilder()
                .createMessage("CM0104").createCommand().templateName(CONTENT_PROCESSING_TEMPLATE).build();

        WorkflowPayload payload = new WorkflowPayload();
        payload.putValue("titleId", titleId.toString());
        message.setPayload(payload);

        WorkflowCreationSender.send(message);
        logger.info(String.format("Create WO to target event %d.", titleId));
    }

    /**
     * Reads TITLE.ExpectedVersion, treating a missing or blank value as 0, adds one, and writes
     * the result to both TITLE.ExpectedVersion and TITLE.Version; for example, a stored "4"
     * becomes "5" in both. A non-numeric stored value makes Integer.parseInt throw, and the
     * endpoint's catch turns that into a 500.
     */
    private void increaseVersionForUpdated(long titleId) {
        String expectedAssetVersion = getTitleManager().getProperty(titleId, "TITLE.ExpectedVersion");
        int version = StringUtils.isBlank(expectedAssetVersion) ? 0 : Integer.parseInt(expectedAssetVersion);
        version++;
        getTitleManager().setProperty(titleId, "TITLE.ExpectedVersion", String.valueOf(version));
        getTitleManager().setProperty(titleId, "TITLE.Version", String.valueOf(version));
    }

}
