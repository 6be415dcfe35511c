/*
 * Creates, reads and updates live events and their productions, storing each one as a title whose
 * single item asset holds the values as fields keyed by xpath. Each write handler runs the same
 * chain: check the permission, parse the JSON body, validate it, look up any existing title by
 * numeric id or by an external-id search, copy the model values into the title asset, save through
 * the title manager, then bump the version properties and, when asked, start a content-processing
 * workflow. Read handlers reverse the mapping and rebuild Event and Production objects from the
 * asset fields. A production belongs to an event through the event title's offer references, and
 * every production read or update checks that link first.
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
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ejb.EJBAccessException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Each public handler wraps its body in a try whose last catch takes any Exception, so failures
 * reach the caller as a built Response. JSON body errors become 400, authorization failures become
 * 401, and everything else becomes 500 with the exception message.
 */
public class EventResource implements IEventResource {


    /**
     * Event titles are created under this content class, and updateEvent compares a found title's
     * content class id against it; the name is resolved to an id on every call.
     */
    public static final String EVENT_CONTENT_CLASS_NAME = "Offer";
    /**
     * Production titles are created under this content class, and the production get and update
     * paths require a found title to carry its id.
     */
    public static final String PRODUCTION_CONTENT_CLASS_NAME = "Production";
    /**
     * Permission required by the read handlers (getEvent, getProduction and both activity lists)
     * in the endpoint authorization check.
     */
    public static final String TITLE_VIEW = "AssetManagement_View";
    /**
     * Permission required by createEvent and createProduction.
     */
    public static final String TITLE_CREATE = "AssetManagement_Create";
    /**
     * Permission required by updateEvent, updateProduction and updateProductionStatus.
     */
    public static final String TITLE_MODIFY = "AssetManagement_Modify";
    /**
     * Shared log message written by every handler's catch blocks, including the read and update
     * handlers, not only the create paths.
     */
    private static final String ERROR = "Create event error";

    private static final String CONTENT_MANAGEMENT = "Content Management";
    /**
     * Every new event or production title is created under the partner this name resolves to, and
     * the caller must pass the partner check for that partner's id.
     */
    private static final String DEFAULT_PARTNER = "TTV.COM";
    /**
     * Field that holds an event's external id; it is both written on save and used as the search
     * predicate when a path id is not a known title id.
     */
    private static final String XPATH_FOR_EVENT_EXTERNAL_ID = "/Fields/LiveEvent/ExternalId";
    /**
     * Field that holds a production's external id; it plays the same write and search role for
     * productions.
     */
    private static final String XPATH_FOR_PRODUCTION_EXTERNAL_ID = "/Fields/Production/ExternalId";
    /**
     * Name of the workflow template started by triggerContentProcessingTemplate.
     */
    private static final String CONTENT_PROCESSING_TEMPLATE = "Trigger Content Processing";

    /**
     * One Jackson mapper is shared by all requests for reading bodies and writing responses; it is
     * never reconfigured after construction.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Custom field stamped with PACKAGE_TYPE_VALUE on every event save; event external-id searches
     * add it as a second predicate, so only titles stamped as events match.
     */
    public static final String PACKAGE_TYPE_FIELD = "/Fields/CustomFields/CustomField[@name=MediaFirst_Package_Type]/@value";

    public static final String PACKAGE_TYPE_VALUE = "MF_Event";


    /**
     * Prefix used to remove every stored team field before the current teams are written; the
     * trailing slash limits the match to fields under the Teams element.
     */
    public static final String FIELDS_LIVE_EVENT_TEAMS = "/Fields/LiveEvent/Teams/";

    /**
     * Resolved once in the constructor and used to map content class names to ids and to apply
     * class metadata before a save.
     */
    private IContentClassService contentClassService;

    /**
     * Resolved once in the constructor; supplies the partner for new titles.
     */
    private IPartnerManagement partnerManagement;

    /**
     * Null until getTitleSearchService first runs, then reused.
     */
    private ITitleSearchService searchService;

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EventResource.class));

    /**
     * Null until getTitleManager first runs; createProduction reads this field directly, after an
     * earlier getTitleManager call in the same request has filled it.
     */
    private ITitleManager titleManager;
    /**
     * Null until getAuthorizationService first runs; it is used to name the acting user.
     */
    private IAuthorizationService authorizationService;

    /**
     * Looks up two services from the default registry as soon as the resource is built; the title
     * manager, search and authorization services are injected later, on first use.
     */
    public EventResource() {
        this.contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        this.partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }


    /**
     * Injects the title manager proxy on the first call and caches it in the field, so later calls
     * skip the lookup.
     */
    private ITitleManager getTitleManager() {
        if (titleManager == null) {
            titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
        }
        return titleManager;
    }

    /**
     * Injects the search service on first use and caches it; only getTitleFromId uses it, when a
     * numeric id lookup gives nothing.
     */
    private ITitleSearchService getTitleSearchService() {
        if (searchService == null) {
            searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
        }
        return searchService;
    }
    /**
     * Injects the authorization service on first use and caches it; it is used only to read the
     * current user name for action sources.
     */
    private IAuthorizationService getAuthorizationService(){
        if(authorizationService == null) {
            authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
        }
        return authorizationService;
    }

    /**
     * Updates the field if the asset already has it, otherwise creates and attaches one; a null
     * value still creates or overwrites the field, so a missing model property clears the stored
     * value.
     */
    private void setField(Asset asset, String xpath, String value) {
        Field field = asset.getField(xpath);
        if (field == null) {
            field = createField(xpath, value);
            asset.addField(field);
        }
        field.setValue(value);

    }

    /**
     * Builds a detached field with one index of 1 per segment of the split xpath. The leading
     * slash yields an empty first segment, so "/Fields/AssetClass" splits into "", "Fields",
     * "AssetClass" and gets three indices. PACKAGE_TYPE_FIELD splits into five segments and gets
     * five indices.
     */
    private Field createField(String xpath, String value) {
        Field field = new Field();
        field.setTtvXPath(xpath);
        field.setValue(value);
        String[] parts = xpath.split("/");
        ArrayList<Integer> indices = new ArrayList<>(parts.length);
        for (int i = 0; i < parts.length; i++) {
            indices.add(1);
        }
        field.setIndices(indices);
        return field;
    }

    /**
     * Returns null both when the field is absent and when it holds null; setEventFromTitle uses it
     * to read the numbered team fields.
     */
    private String getFieldValue(Asset asset, String xpath) {
        Field field = asset.getField(xpath);
        if (field != null) {
            return field.getValue();
        }
        return null;
    }
    /**
     * A new action source is built for each save, carrying the content-management origin and the
     * name of the currently authenticated user.
     */
    private  ITitleActionSource newTitleActionSource() {
        return new TitleActionSource(CONTENT_MANAGEMENT,"Metadata Title Service", getAuthorizationService().getUserName());
    }


    /**
     * Collects every problem instead of stopping at the first one; an empty list means the event
     * is valid, and callers return the list's toString as the 400 body. The name and external id
     * are required. The four time fields are optional but must match the DateParseUtil format when
     * they are not blank.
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
        // Exactly two teams are required. With one or three teams, or none, only the count message
        // is added and team names go unchecked; with two teams, each blank name adds its own
        // message.
        if (teams == null || teams.size() != 2) {
            validationMessage.add("The teams is require and length of team must be 2.");
        } else {
            for (Event.Team team : teams) {
                if (StringUtils.isBlank(team.getName())) {
                    validationMessage.add("The name of team is require.");
                }
            }
        }

        Event.Location location = event.getLocation();
        // Location is optional, but when present it needs a non-blank name, which normalizeEvent
        // later copies into a missing location external id.
        if (location != null) {
            if (StringUtils.isBlank(location.getName())) {
                validationMessage.add("The field name of location is require.");
            }
        }
        return validationMessage;
    }

    /**
     * By default the externalId of the location and of each team equals the name if the externalId is not set.
     */
    private void normalizeEvent(Event event) {
        // Callers run this only after validationEvent passes, so any name copied here is
        // non-blank; external ids that are already set are kept as given.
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
     * The externalId check is only for null, while name must be non-blank; status and type are not
     * checked here.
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

    @Override
    public Response createEvent(HttpServletRequest servletRequest, Request request, Boolean publish) {
        try {
            // Validate Authorization
            Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_CREATE);
            if (responseBuilder !=null) {
                return responseBuilder.build();
            }

            // Validate require parameters.
            Event event = MAPPER.readValue(servletRequest.getInputStream(), Event.class);
            // Any status in the request body is replaced with New before validation and before the
            // status is written to the title.
            event.setStatus(EventStatus.New.name());
            List<String> validationMsg = validationEvent(event);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            // Normalization runs before the duplicate check and the field copy, so defaulted
            // location and team external ids are stored.
            normalizeEvent(event);

            // getTitleFromId first tries a numeric value as a title id. An external id of "42"
            // therefore conflicts whenever title 42 exists, even if that title's event external id
            // differs.
            Title titleFromId = getTitleFromId(event.getExternalId(), XPATH_FOR_EVENT_EXTERNAL_ID);
            if (titleFromId != null) {
                return ResponseUtil.createConflictResponse("ExternalId[ " + event.getExternalId() + "] is existed.");
            }

            // New events always belong to the DEFAULT_PARTNER partner, and the caller must be
            // authorized for that partner's id.
            Partner partnerId = partnerManagement.getSourceOrSelfPartner(DEFAULT_PARTNER);
            if(!PartnerUtils.checkAuthorization(partnerId.getId())){
                return ResponseUtil.createUnauthorizedResponse();
            }
            // Steps run in this order: build the empty title, fill the event fields, apply the
            // content class metadata to the filled title, then create it.
            Long contentClassId = contentClassService.getContentClassIdByName(EVENT_CONTENT_CLASS_NAME);
            Title eventTitle = newTitleObject(partnerId, contentClassId);
            setTitleForEvent(event, eventTitle);
            ITitleActionSource source = newTitleActionSource();
            contentClassService.applyContentClassMetadataForIngest(eventTitle);
            ISavedTitle savedEventTitle = createTitle(eventTitle, source);
            // The id and timestamps come from the saved title, not from the request body.
            event.setId(savedEventTitle.getTitle().getId());
            event.setCreatedAt(DateParseUtil.toTimeStringWithZone(savedEventTitle.getTitle().getCreateDate()));
            event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(savedEventTitle.getTitle().getLastModifiedTime()));

            // Publishing starts a content-processing workflow for the saved title; a workflow
            // failure surfaces as a 500 after the title is already created.
            if (publish) {
                triggerContentProcessingTemplate(savedEventTitle.getTitle().getId());
            }
            return Response.ok().entity(MAPPER.writeValueAsString(event)).type(MediaType.APPLICATION_JSON_TYPE).build();

        } catch (PMMException | DatabindException | StreamReadException pmme) {
            logger.error(ERROR, pmme);
            return ResponseUtil.createBadRequestResponse(pmme.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    /**
     * Builds a two-level asset: a package group with one title item child. Both levels carry
     * provider name and id fields, and the item also gets an AssetClass of "title". The set and
     * read helpers locate that item with getChildrenOfType(Item.class).get(0).
     */
    private Title newTitleObject(Partner partnerId, Long contentClassId) {
        Title title = new Title();
        title.setPartnerId(partnerId.getId());
        title.setContentClassId(contentClassId);
        Group rootAsset = new Group();
        rootAsset.setType(Group.GroupType.PACKAGE);
        setPartner(partnerId, rootAsset);
        Item titleAsset = new Item();
        titleAsset.setType(Item.ItemType.TITLE);
        titleAsset.addField(createField("/Fields/AssetClass", "title"));
        setPartner(partnerId, titleAsset);

        rootAsset.addChild(titleAsset);
        title.setAsset(rootAsset);
        return title;
    }

    /**
     * Despite the parameter name, this is called for both the package group and the title item.
     */
    private void setPartner(Partner partner, Asset rootAsset) {
        rootAsset.addField(createField("/Fields/ProviderInfo/Name", partner.getName()));
        rootAsset.addField(createField("/Fields/ProviderInfo/Identifier/Id", partner.getProviderId()));
    }

    /**
     * The package-type marker is rewritten on every create and update, which keeps the title
     * matching the event external-id search.
     */
    private void setTitleForEvent(Event event, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        // Make sure the package type is MF_Event.
        setField(titleAsset, PACKAGE_TYPE_FIELD, PACKAGE_TYPE_VALUE);
        setAssetForEvent(event, titleAsset);
    }

    /**
     * Unlike the event path, no package-type marker is written; production lookups rely on the
     * production external-id field alone.
     */
    private void setTitleForProduct(Production product, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        setAssetForProduction(product, titleAsset);
    }

    /**
     * Every listed field is written even when its value is null, which stores a null in the field.
     * The single status value goes into both Status and StatusMessage, and each time value passes
     * through DateParseUtil conversion before it is stored.
     */
    private void setAssetForEvent(Event event, Asset asset) {
        setField(asset, "/Fields/Title/DisplayTitle/Value", event.getName());
        setField(asset, XPATH_FOR_EVENT_EXTERNAL_ID, event.getExternalId());
        setField(asset, "/Fields/LiveEvent/Name", event.getName());
        setField(asset, "/Fields/LiveEvent/Description", event.getDescription());
        setField(asset, "/Fields/LiveEvent/Status", event.getStatus());
        setField(asset, "/Fields/LiveEvent/StatusMessage", event.getStatus());
        setField(asset, "/Fields/LiveEvent/Type", event.getEventType());

        setField(asset, "/Fields/LiveEvent/EventSchedule/ScheduleStart", DateParseUtil.covertEventDataToTitle(event.getScheduledStart()));
        setField(asset, "/Fields/LiveEvent/EventSchedule/ScheduleEnd", DateParseUtil.covertEventDataToTitle(event.getScheduledEnd()));
        setField(asset, "/Fields/LiveEvent/EventSchedule/ActualStart", DateParseUtil.covertEventDataToTitle(event.getActualStart()));
        setField(asset, "/Fields/LiveEvent/EventSchedule/ActualEnd", DateParseUtil.covertEventDataToTitle(event.getActualEnd()));

        Event.Location location = event.getLocation();
        // When the request has no location, the existing location fields of an updated title stay
        // as they were.
        if (location != null) {
            setField(asset, "/Fields/LiveEvent/Location/Name", location.getName());
            setField(asset, "/Fields/LiveEvent/Location/ExternalId", location.getExternalId());
            setField(asset, "/Fields/LiveEvent/Location/Address", location.getAddress());
            setField(asset, "/Fields/LiveEvent/Location/City", location.getCity());
            setField(asset, "/Fields/LiveEvent/Location/StateOrProvince", location.getStateOrProvince());
            setField(asset, "/Fields/LiveEvent/Location/Country", location.getCountry());
        }
        List<Event.Team> teams = event.getTeams();
        // A null team list leaves stored team fields untouched, though validation requires two
        // teams before this runs.
        if (teams != null) {
            // Remove all existing team fields first, so teams no longer present are not kept.
            asset.getFields().removeIf(x -> x.getTtvXPath().startsWith(FIELDS_LIVE_EVENT_TEAMS));
            // Teams are numbered from 1 in list order: teams [A, B] become Team1/Name=A and
            // Team2/Name=B, along with each team's ExternalId and Role.
            for (int i = 1; i <= teams.size(); i++) {
                Event.Team team = teams.get(i - 1);
                setField(asset,String.format("/Fields/LiveEvent/Teams/Team%d/Name",i),team.getName());
                setField(asset,String.format("/Fields/LiveEvent/Teams/Team%d/ExternalId",i),team.getExternalId());
                setField(asset,String.format("/Fields/LiveEvent/Teams/Team%d/Role",i),team.getRole());
            }
        }
    }

    private void setAssetForProduction(Production product, Asset asset) {
        setField(asset, "/Fields/Title/DisplayTitle/Value", product.getName());
        setField(asset, XPATH_FOR_PRODUCTION_EXTERNAL_ID, product.getExternalId());
        setField(asset, "/Fields/Production/Name", product.getName());
        setField(asset, "/Fields/Production/Status", product.getStatus());
        setField(asset, "/Fields/Production/StatusMessage", product.getStatus());
        setField(asset, "/Fields/Production/Description", product.getDescription());
        setField(asset, "/Fields/Production/Type", product.getProductionType());
    }

    /**
     * Rebuilds an event by switching on each field's xpath; fields outside the listed cases,
     * StatusMessage included, are ignored. A fresh Location is always set, so the result has a
     * non-null location even when the title stores none. Team fields are read afterwards through
     * getFieldValue rather than in the switch.
     */
    private void setEventFromTitle(Event event, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        event.setId(title.getId());
        event.setLocation(new Event.Location());
        event.setCreatedAt(DateParseUtil.toTimeStringWithZone(title.getCreateDate()));
        event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(title.getLastModifiedTime()));
        List<Field> fields = titleAsset.getFields();
        for (Field field : fields) {
            switch (field.getTtvXPath()) {
                case XPATH_FOR_EVENT_EXTERNAL_ID:
                    event.setExternalId(field.getValue());
                    break;
                case "/Fields/LiveEvent/Name":
                    event.setName(field.getValue());
                    break;
                case "/Fields/LiveEvent/Description":
                    event.setDescription(field.getValue());
                    break;
                case "/Fields/LiveEvent/Status":
                    event.setStatus(field.getValue());
                    break;
                case "/Fields/LiveEvent/Type":
                    event.setEventType(field.getValue());
                    break;
                case "/Fields/LiveEvent/EventSchedule/ScheduleStart":
                    event.setScheduledStart(DateParseUtil.covertTitleDataToEvent(field.getValue()));
                    break;
                case "/Fields/LiveEvent/EventSchedule/ScheduleEnd":
                    event.setScheduledEnd(DateParseUtil.covertTitleDataToEvent(field.getValue()));
                    break;
                case "/Fields/LiveEvent/EventSchedule/ActualStart":
                    event.setActualStart(DateParseUtil.covertTitleDataToEvent(field.getValue()));
                    break;
                case "/Fields/LiveEvent/EventSchedule/ActualEnd":
                    event.setActualEnd(DateParseUtil.covertTitleDataToEvent(field.getValue()));
                    break;
                case "/Fields/LiveEvent/Location/Name":
                    event.getLocation().setName(field.getValue());
                    break;
                case "/Fields/LiveEvent/Location/ExternalId":
                    event.getLocation().setExternalId(field.getValue());
                    break;
                case "/Fields/LiveEvent/Location/Address":
                    event.getLocation().setAddress(field.getValue());
                    break;
                case "/Fields/LiveEvent/Location/City":
                    event.getLocation().setCity(field.getValue());
                    break;
                case "/Fields/LiveEvent/Location/StateOrProvince":
                    event.getLocation().setStateOrProvince(field.getValue());
                    break;
                case "/Fields/LiveEvent/Location/Country":
                    event.getLocation().setCountry(field.getValue());
                    break;
            }
        }
        List<Event.Team> teams = new ArrayList<>();
        // Only Team1 and Team2 are read, and a slot with a blank name is skipped; if only Team2
        // has a name, the result holds one team.
        for (int i = 1; i <= 2; i++) {
            String teamsName = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/Name",i));
            String externalId = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/ExternalId",i));
            String role = getFieldValue(titleAsset, String.format("/Fields/LiveEvent/Teams/Team%d/Role",i));
            if(!StringUtils.isBlank(teamsName)){
                Event.Team team = new Event.Team();
                team.setName(teamsName);
                team.setExternalId(externalId);
                team.setRole(role);
                teams.add(team);
            }
        }
        event.setTeams(teams);

    }

    /**
     * Mirrors setEventFromTitle for productions: id and timestamps come from the title, and the
     * five production fields come from the item asset; StatusMessage and any other field are
     * ignored.
     */
    private void setProductionFromTitle(Production product, Title title) {
        Asset rootAsset = title.getAsset();
        Asset titleAsset = rootAsset.getChildrenOfType(Item.class).get(0);
        product.setId(title.getId());
        product.setCreatedAt(DateParseUtil.toTimeStringWithZone(title.getCreateDate()));
        product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(title.getLastModifiedTime()));
        List<Field> fields = titleAsset.getFields();
        for (Field field : fields) {
            switch (field.getTtvXPath()) {
                case XPATH_FOR_PRODUCTION_EXTERNAL_ID:
                    product.setExternalId(field.getValue());
                    break;
                case "/Fields/Production/Name":
                    product.setName(field.getValue());
                    break;
                case "/Fields/Production/Status":
                    product.setStatus(field.getValue());
                    break;
                case "/Fields/Production/Description":
                    product.setDescription(field.getValue());
                    break;
                case "/Fields/Production/Type":
                    product.setProductionType(field.getValue());
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Both helpers pass false as the second argument to the title manager; validation errors
     * propagate to the calling handler.
     */
    private ISavedTitle createTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        return getTitleManager().create(title, false, source);
    }
    private ISavedTitle updateTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        return getTitleManager().update(title, false, source);
    }

    @Override
    public Response updateEvent(HttpServletRequest servletRequest, Request request, String eventId, Boolean publish) {
        try {
            // Validate Authorization
            Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (responseBuilder !=null) {
                return responseBuilder.build();
            }

            Event event = MAPPER.readValue(servletRequest.getInputStream(), Event.class);
            // Any status sent in the body is replaced with Processing.
            event.setStatus(EventStatus.Processing.name());
            List<String> validationMsg = validationEvent(event);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);

            Long eventContentClassId = contentClassService.getContentClassIdByName(EVENT_CONTENT_CLASS_NAME);
            // The content class check rejects a numeric id that points at a title which is not an
            // event.
            if (eventTitle == null || !Objects.equals(eventTitle.getContentClassId(), eventContentClassId)) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            // Authorization here is against the stored title's partner, not the default partner
            // used at create time.
            if (!PartnerUtils.checkAuthorization(eventTitle.getPartnerId())) {
                return ResponseUtil.createUnauthorizedResponse();
            }

            normalizeEvent(event);
            // The stored event is rebuilt only to read its external id. The request must still
            // carry a non-blank external id to pass validation, but that value is discarded.
            Event oriEvent = new Event();
            setEventFromTitle(oriEvent, eventTitle);

            // Not allow modify ExternalId.
            event.setExternalId(oriEvent.getExternalId());

            // The title status is set to READY before the new fields are written and saved.
            eventTitle.setStatus(TitleStatus.READY);
            setTitleForEvent(event, eventTitle);
            ITitleActionSource source = newTitleActionSource();
            contentClassService.applyContentClassMetadataForIngest(eventTitle);
            ISavedTitle iSavedTitle = updateTitle(eventTitle, source);
            event.setId(iSavedTitle.getTitle().getId());
            event.setCreatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getCreateDate()));
            event.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));

            // The version bump runs after the save has succeeded, so a failure in it returns 500
            // even though the update is already stored.
            increaseVersionForUpdated(iSavedTitle.getTitle().getId());
            if (publish) {
                triggerContentProcessingTemplate(iSavedTitle.getTitle().getId());
            }
            return Response.ok().entity(MAPPER.writeValueAsString(event)).type(MediaType.APPLICATION_JSON_TYPE).build();

        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    @Override
    public Response getEvent(HttpServletRequest servletRequest, Request request, String eventId) {
        try {
            // Validate Authorization
            Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_VIEW);
            if (responseBuilder !=null) {
                return responseBuilder.build();
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);

            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            Event result = new Event();
            setEventFromTitle(result, eventTitle);
            if (StringUtils.isBlank(result.getExternalId())) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }

            List<Production> products = new ArrayList<>();
            // Each production id referenced by the event's offer is loaded with its own get call
            // and mapped, so the response lists every linked production in full.
            List<Long> referencedTitleIdsFromEvent = getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());
            for (Long aLong : referencedTitleIdsFromEvent) {
                Production item = new Production();
                Title productTitle = getTitleManager().get(aLong);
                setProductionFromTitle(item, productTitle);
                products.add(item);
            }
            result.setProductions(products);
            return Response.ok().entity(MAPPER.writeValueAsString(result)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    @Override
    public Response getEventActivities(HttpServletRequest servletRequest, Request request, String eventId) {
        try {
            return titleActivities(servletRequest, eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
        } catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse("Event[ " + eventId + "] not found");
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }

    }

    /**
     * Shared by both activity handlers. It authorizes the view, resolves the title by numeric id
     * or external id, and maps each history item to an Activity with its time, action, source
     * user, revision and value. When nothing is found it throws TitleSearchNotFoundException so
     * each caller can word its own 404.
     */
    private Response titleActivities(HttpServletRequest servletRequest, String eventId, String xpath) throws TitleSearchNotFoundException, JsonProcessingException {
        // Validate Authorization
        Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_VIEW);

       if (responseBuilder!=null) {
            return responseBuilder.build();
        }

        Title title = getTitleFromId(eventId, xpath);

        if (title == null) {
            throw new TitleSearchNotFoundException("Not Found [" + eventId + "].");
        }

        Collection<ProgressItem> allProgressItems = getTitleManager().getTitleHistory(title.getId(), 0L);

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

    @Override
    public Response getProductionActivities(HttpServletRequest servletRequest, Request request, String eventId, String productionId) {
        try {
            return titleActivities(servletRequest, productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
        } catch (TitleSearchNotFoundException e) {
            return ResponseUtil.createNotFoundResponse("Production[ " + productionId + "] not found");
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    @Override
    public Response createProduction(HttpServletRequest servletRequest, Request request, String eventId, Boolean publish) {
        try {
         // Validate Authorization
            Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_CREATE);
            if (responseBuilder !=null) {
                return responseBuilder.build();
            }

            Production product = MAPPER.readValue(servletRequest.getInputStream(), Production.class);
            List<String> validationMsg = validationProduction(product);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }
            Title titleFromId = getTitleFromId(product.getExternalId(), XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            if (titleFromId != null) {
                return ResponseUtil.createConflictResponse("ExternalId[ " + product.getExternalId() + "] is existed.");
            }
            // The status is forced to New after validation; the request's status is never checked.
            product.setStatus(ProductionStatus.New.name());

            // The event is looked up without a content class check, so any title matching the id
            // or the event external-id search is accepted as the parent.
            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event not found from " + eventId);
            }

            Partner partnerId = partnerManagement.getSourceOrSelfPartner(DEFAULT_PARTNER);
            if(!PartnerUtils.checkAuthorization(partnerId.getId())){
                return ResponseUtil.createUnauthorizedResponse();
            }
            Long contentClassId = contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            Title productionTitle = newTitleObject(partnerId, contentClassId);
            // Production titles are saved with READY status on create, whereas new event titles
            // keep the default status.
            productionTitle.setStatus(TitleStatus.READY);
            setTitleForProduct(product, productionTitle);
            ITitleActionSource source = newTitleActionSource();
            contentClassService.applyContentClassMetadataForIngest(productionTitle);
            ISavedTitle savedProductionTitle = createTitle(productionTitle, source);
            product.setId(savedProductionTitle.getTitle().getId());
            product.setCreatedAt(DateParseUtil.toTimeStringWithZone(savedProductionTitle.getTitle().getCreateDate()));
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(savedProductionTitle.getTitle().getLastModifiedTime()));

            // Linking happens after the production exists, because it needs the new title id; if
            // linking fails, the production title remains unlinked and the call returns 500.
            getTitleManager().addTitleToOffer(savedProductionTitle.getTitle().getId(), eventTitle.getId(), source);
            // Normalize the event title after referencing the production.
            titleManager.normalizeTitle(eventTitle, TreEvent.UICREATED.name());

            if (publish) {
                triggerContentProcessingTemplate(savedProductionTitle.getTitle().getId());
            }
            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE).build();

        } catch (PMMException | DatabindException | StreamReadException pmme) {
            logger.error(ERROR, pmme);
            return ResponseUtil.createBadRequestResponse(pmme.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }

    }

    /**
     * Resolves a path id in two stages. An all-digit id is first tried as a title id, and any
     * exception from that get is swallowed so the search can run. Otherwise it searches for titles
     * whose field at xpath equals the id, with the event package-type predicate added for event
     * lookups. Example: "42" returns title 42 when it exists, while "ABC" goes straight to the
     * search.
     */
    private Title getTitleFromId(String eventId, String xpath) {
        Title title = null;

        if (StringUtils.isNumeric(eventId)) {
            try {
                // An all-digit value too long for a long, such as twenty nines, throws
                // NumberFormatException, which is caught so the value is searched as an external
                // id.
                title = getTitleManager().get(Long.parseLong(eventId));
            } catch (Exception ignore) {

            }
        }
        if (title == null) {
            String  assetType ="PACKAGE/TITLE";
            ExpList condition = new ExpList();
            condition.addItem(new ExpValue(new PredicateRightValue(xpath, assetType, FieldType.ASSET, Arrays.asList(eventId), LogicalOperator.EQUAL , false)));
            if (XPATH_FOR_EVENT_EXTERNAL_ID.equals(xpath)) {
                condition.addItem(new ExpValue(new PredicateRightValue(PACKAGE_TYPE_FIELD,assetType, FieldType.ASSET, Arrays.asList(PACKAGE_TYPE_VALUE), LogicalOperator.EQUAL,false)));
            }
            List<Title> titles = getTitleSearchService().search(condition);
            // When several titles match, the first one the search returns is used; no match gives
            // null.
            title = titles.isEmpty() ? null : titles.get(0);
        }
        return title;
    }

    @Override
    public Response getProduction(HttpServletRequest servletRequest, Request request, String eventId, String productionId) {
        try {
           // Validate Authorization
            Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_VIEW);
            if (responseBuilder !=null) {
                return responseBuilder.build();
            }

            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            List<Long> idsFromOffer = getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());
            Title productTitle = getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            if (productTitle == null || !Objects.equals(productTitle.getContentClassId(), productContentClassId) || !idsFromOffer.contains(productTitle.getId())) {
                return ResponseUtil.createNotFoundResponse("Production[ " + productionId + " ] not found");
            }
            Production result = new Production();
            setProductionFromTitle(result, productTitle);
            // Production titles without an external id field also return 404.
            if (StringUtils.isBlank(result.getExternalId())) {
                return ResponseUtil.createNotFoundResponse("Production[ " + productionId + " ] not found");
            }
            return Response.ok().entity(MAPPER.writeValueAsString(result)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    @Override
    public Response updateProduction(HttpServletRequest servletRequest, Request request, String eventId, String productionId, Boolean publish) {
        try {
            // Validate Authorization
            Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (responseBuilder !=null) {
                return responseBuilder.build();
            }

            Production product = MAPPER.readValue(servletRequest.getInputStream(), Production.class);
            List<String> validationMsg = validationProduction(product);
            if (!validationMsg.isEmpty()) {
                return ResponseUtil.createBadRequestResponse(validationMsg.toString());
            }
            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            List<Long> idsFromOffer = getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());
            Title productTitle = getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            if (productTitle == null || !Objects.equals(productTitle.getContentClassId(), productContentClassId) || !idsFromOffer.contains(productTitle.getId())) {
                return ResponseUtil.createNotFoundResponse("Production[ " + productionId + " ] not found");
            }

            Production oriProduction = new Production();
            setProductionFromTitle(oriProduction, productTitle);
            // Not allow modify ExternalId
            product.setExternalId(oriProduction.getExternalId());
            // The status is forced after the merge source is read, so a status in the request body
            // never reaches the title.
            product.setStatus(ProductionStatus.Processing.name());

            // The item asset of the found title is changed in place and then saved through
            // updateTitle.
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
            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE).build();

        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }
    }

    @Override
    public Response updateProductionStatus(HttpServletRequest servletRequest, Request request, String eventId, String productionId) {

        try {
            // Validate Authorization
            Response.ResponseBuilder responseBuilder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, TITLE_MODIFY);
            if (responseBuilder !=null) {
                return responseBuilder.build();
            }

            Production product = MAPPER.readValue(servletRequest.getInputStream(), Production.class);
            // The new status is saved first because setProductionFromTitle below overwrites the
            // object's status with the stored one.
            String newStatus = product.getStatus();
            if (!ProductionStatus.parser(newStatus).isPresent()) {
                return ResponseUtil.createBadRequestResponse("The status must be value of " + Arrays.toString(ProductionStatus.values()));
            }
            Title eventTitle = getTitleFromId(eventId, XPATH_FOR_EVENT_EXTERNAL_ID);
            if (eventTitle == null) {
                return ResponseUtil.createNotFoundResponse("Event[ " + eventId + " ] not found");
            }
            List<Long> idsFromOffer = getTitleManager().getReferencedTitleIdsFromOffer(eventTitle.getId());
            Title productTitle = getTitleFromId(productionId, XPATH_FOR_PRODUCTION_EXTERNAL_ID);
            Long productContentClassId = contentClassService.getContentClassIdByName(PRODUCTION_CONTENT_CLASS_NAME);
            if (productTitle == null || !Objects.equals(productTitle.getContentClassId(), productContentClassId) || !idsFromOffer.contains(productTitle.getId())) {
                return ResponseUtil.createNotFoundResponse("Production[ " + productionId + " ] not found");
            }

            // The stored values replace whatever the body held for name, description, type and
            // external id, so only the status can change.
            setProductionFromTitle(product, productTitle);
            product.setStatus(newStatus);

            setTitleForProduct(product, productTitle);
            ITitleActionSource source = newTitleActionSource();
            ISavedTitle iSavedTitle = updateTitle(productTitle, source);

            increaseVersionForUpdated(productTitle.getId());

            // Only updatedAt is refreshed from the save; createdAt and id were already filled from
            // the stored title.
            product.setUpdatedAt(DateParseUtil.toTimeStringWithZone(iSavedTitle.getTitle().getLastModifiedTime()));

            // Trigger content processing for the updated production
            triggerContentProcessingTemplate(productTitle.getId());
            return Response.ok().entity(MAPPER.writeValueAsString(product)).type(MediaType.APPLICATION_JSON_TYPE).build();
        } catch (DatabindException | StreamReadException e) {
            logger.error(ERROR, e);
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException | EJBAccessException ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createUnauthorizedResponse();
        } catch (Exception ex) {
            logger.error(ERROR, ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }

    }


    /**
     * Sends one command message naming the content-processing template, with the title id as a
     * string payload under "titleId". WorkflowCreationException propagates to the caller's catch
     * blocks.
     */
    private void triggerContentProcessingTemplate(Long titleId) throws WorkflowCreationException {
        WorkflowMessage message = new WorkflowMessageBuilder().createMessage("CM0104").createCommand().templateName(CONTENT_PROCESSING_TEMPLATE).build();
        WorkflowPayload payload = new WorkflowPayload();
        payload.putValue("titleId", titleId.toString());
        message.setPayload(payload);
        WorkflowCreationSender.send(message);
        logger.info(String.format("Create WO to target event %d.", titleId));
    }

    /**
     * Reads the ExpectedVersion property, treats a missing or blank value as 0, adds one, and
     * writes the result to both ExpectedVersion and Version. Example: "3" becomes 4 in both
     * properties. A non-numeric stored value throws NumberFormatException, which reaches the
     * handler after the title has already been saved.
     */
    private void increaseVersionForUpdated(long titleId) {
        // Increment the title's expected version and store it as the current version as well
        String expectedAssetVersion = getTitleManager().getProperty(titleId, "TITLE.ExpectedVersion");
        int version = StringUtils.isBlank(expectedAssetVersion) ? 0 : Integer.parseInt(expectedAssetVersion);
        version++;
        getTitleManager().setProperty(titleId, "TITLE.ExpectedVersion", String.valueOf(version));
        getTitleManager().setProperty(titleId, "TITLE.Version", String.valueOf(version));
    }

}
