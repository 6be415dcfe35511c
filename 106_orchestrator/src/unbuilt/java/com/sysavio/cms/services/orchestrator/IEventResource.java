/*
 * Declares the HTTP contract for creating, reading and updating events and the productions nested
 * under them, for reading their activity logs, and for setting a production's status. A JAX-RS
 * runtime matches each request on the class path joined with a method path. It injects the servlet
 * request, the JAX-RS Request, the path IDs and the publish flag, then calls the implementing
 * class, which returns a Response. Swagger annotations carry the OpenAPI description, and their
 * example bodies come from the string constants declared above them. No method declares an entity
 * parameter, so a JSON body reaches an implementation only through the injected request objects.
 */
package com.sysavio.cms.services.orchestrator;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

/**
 * Each method path is appended to this prefix, so createEvent's empty path answers POST /v1/events
 * and updateProductionStatus answers PUT /v1/events/{eventId}/productions/{productionId}/status.
 * Where GET and PUT share a template, the HTTP method alone picks the handler. The class-level
 * Consumes and Produces cover all nine methods, so the runtime refuses a request declaring a
 * non-JSON Content-Type before any implementation runs. The publish flag of the four create and
 * update methods defaults to true when absent. Its text is converted to Boolean, so publish=FALSE
 * gives false, and so does any text other than a case-insensitive true, such as publish=yes.
 */
@Path("/v1/events")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface IEventResource {
    /**
     * Interface fields are implicitly public, static and final, and as constant strings they are
     * legal annotation values. This one is reused as the Parameter description of every eventId
     * path segment, in the event and production methods alike. Each eventId is declared as String
     * because it may be either the numeric persistent ID or an external ID. In the samples the
     * persistent id is a JSON number, while externalId is a quoted string with leading zeros,
     * which a numeric type would drop.
     */
    String DESCRIPTION_EVENT_IDS = "CMS persistent ID or the ID of an external system for this event.";
    /**
     * Describes every productionId path segment, in getProductionActivities, getProduction,
     * updateProduction and updateProductionStatus. It takes the same either-ID form as eventId, so
     * a production can be named by its persistent id (1 in the samples) or by its external ID.
     * Both arrive as the raw path text, and nothing in these signatures parses or tells apart
     * which kind was sent.
     */
    String DESCRIPTION_PRODUCTIONS_IDS = "CMS persistent ID or the ID of an external system for this production.";

    /**
     * Example event response shown for the 200 answers of createEvent, updateEvent and getEvent.
     * It is built only from concatenated literals so that it stays a compile-time constant, which
     * Java requires for an annotation's value element; a non-constant piece such as a method call
     * would stop the annotations from compiling. Compared with EVENT_REQUEST_SAMPLE it adds the
     * server-side fields id, status, created_at and updated_at, plus a productions array whose
     * entries carry their own ids and subscription ids. Audit timestamps use a space-separated
     * form, while the scheduled and actual times use ISO-8601 with a trailing Z, so each field
     * should keep its own format.
     */
    String EVENT_RESPONSE_SAMPLE = "{" +
            "\"id\":31890001," +
            "\"externalId\":\"0021800498\"," +
            "\"status\":\"Created\"," +
            "\"created_at\":\"2018-12-18 01:45:58.69\"," +
            "\"updated_at\":\"2019-12-18 02:45:58.69\"," +
            "\"name\":\"State Farm All-Star Saturday Night\"," +
            "\"description\":\"Regional\"," +
            "\"eventType\":\"Game\"," +
            "\"league\":\"League-Abbreviation\"," +
            "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\"," +
            "\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\"," +
            "\"actualStart\":\"2019-12-18T23:17:48.02Z\"," +
            "\"actualEnd\":\"2019-12-18T23:47:48.02Z\"," +
            "\"location\":{" +
            "\"externalId\":\"218004983\"," +
            "\"name\":\"Spectrum Center\"," +
            "\"address\":\"Charlotte\"," +
            "\"city\":\"Charlotte\"," +
            "\"stateOrProvince\":\"NC\"," +
            "\"country\":\"US\"" +
            "}," +
            "\"labels\":[" +
            "{\"name\":\"sportName\"," +
            "\"values\":[\"basketball\"]" +
            "}" +
            "]," +
            "\"teams\":[" +
            "{\"name\":\"Rocket\"," +
            "\"externalId\":\"1610612745\"," +
            "\"role\":\"home\"" +
            "}," +
            "{\"name\":\"Thunder\"," +
            "\"externalId\":\"1610612760\"," +
            "\"role\":\"away\"" +
            "}" +
            "]," +
            "\"productions\":[" +
            "{\"id\":1," +
            "\"externalId\":\"1021800498\"," +
            "\"status\":\"New\"," +
            "\"created_at\":\"2018-12-18 01:45:58.69\"," +
            "\"updated_at\":\"2019-12-18 02:45:58.69\"," +
            "\"name\":\"NBA\"," +
            "\"description\":\"description productions\"," +
            "\"productionType\":\"audio\"," +
            "\"subscriptions\":[" +
            "1," +
            "2" +
            "]" +
            "}" +
            "]" +
            "}";
    /**
     * Example production response for the 200 answers of createProduction, getProduction,
     * updateProduction and updateProductionStatus. Beyond the request fields it adds id, status,
     * the two audit timestamps and numeric subscriptions. The multiView template holds two windows
     * showing the two content types the samples use. The LiveEvent window names the event it plays
     * through eventExternalId, while the Linear window omits that field and is identified only by
     * its service collection. Its productionType differs from that of the production nested in
     * EVENT_RESPONSE_SAMPLE: the two are separate strings, and editing one leaves the other
     * unchanged.
     */
    String PRODUCTION_RESPONSE_SAMPLE = "{" +
            "\"id\":1," +
            "\"externalId\":\"1021800498\"," +
            "\"status\":\"New\"," +
            "\"created_at\":\"2018-12-18 01:45:58.69\"," +
            "\"updated_at\":\"2019-12-18 02:45:58.69\"," +
            "\"name\":\"NBA\"," +
            "\"description\":\"description productions\"," +
            "\"productionType\":\"TV\"," +
            "\"qualityLevel\":\"HD\"," +
            "\"liveToOnDemand\": false," +
            "\"isLowLatencyEnabled\": false," +
            "\"labels\":[" +
            "{\"name\":\"sportName\"," +
            "\"values\":[\"basketball\"]" +
            "}" +
            "]," +
            "\"geoPolicyIds\":[" +
            "\"restricted\"" +
            "]," +
            "\"subscriptions\":[" +
            "1," +
            "2" +
            "]," +
            "\"multiView\":{" +
            "\"templateName\":\"2-UP\"," +
            "\"windows\":[" +
            "{" +
            "\"contentType\":\"LiveEvent\"," +
            "\"eventExternalId\":\"123456789\"," +
            "\"serviceCollectionId\":\"9876543\"," +
            "\"serviceCollectionName\":\"servicecollectionTest\"," +
            "\"serviceCollectionOwnerId\":\"sampleowner\"," +
            "\"windowName\":\"Window 1\"," +
            "\"audioLabels\":[\"audio1\",\"audio2\"]" +
            "}," +
            "{" +
            "\"contentType\":\"Linear\"," +
            "\"serviceCollectionId\":\"34567\"," +
            "\"serviceCollectionName\":\"amchd\"," +
            "\"serviceCollectionOwnerId\":\"sampleowner\"," +
            "\"windowName\":\"Window 2\"," +
            "\"audioLabels\":[\"audio3\"]" +
            "}" +
            "]" +
            "}" +
            "}";
    /**
     * Example body for the request documentation of createEvent and updateEvent. It carries only
     * caller-supplied event fields: externalId, descriptive text, type, league, scheduled and
     * actual start and end, a location object, labels given as a name with a list of values, and
     * teams with a role each. It leaves out the server-assigned id, status and timestamps, and
     * also productions. updateEvent's example summary says productions cannot be changed through
     * an event update, and they are created through their own nested path.
     */
    String EVENT_REQUEST_SAMPLE = "{" +
            "\"externalId\":\"0021800498\"," +
            "\"name\":\"State Farm All-Star Saturday Night\"," +
            "\"description\":\"Regional\"," +
            "\"eventType\":\"Game\"," +
            "\"league\":\"League-Abbreviation\"," +
            "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\"," +
            "\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\"," +
            "\"actualStart\":\"2019-12-18T23:17:48.02Z\"," +
            "\"actualEnd\":\"2019-12-18T23:47:48.02Z\"," +
            "\"location\":{" +
            "\"externalId\":\"218004982\"," +
            "\"name\":\"Spectrum Center\"," +
            "\"address\":\"Charlotte\"," +
            "\"city\":\"Charlotte\"," +
            "\"stateOrProvince\":\"NC\"," +
            "\"country\":\"US\"" +
            "}," +
            "\"labels\":[" +
            "{\"name\":\"sportName\"," +
            "\"values\":[\"basketball\"]" +
            "}" +
            "]," +
            "\"teams\":[" +
            "{\"name\":\"Rocket\"," +
            "\"externalId\":\"1610612745\"," +
            "\"role\":\"home\"" +
            "}," +
            "{\"name\":\"Thunder\"," +
            "\"externalId\":\"1610612760\"," +
            "\"role\":\"away\"" +
            "}" +
            "]" +
            "}";
    /**
     * Same shape as EVENT_REQUEST_SAMPLE, except that the top-level externalId is absent and the
     * location's externalId differs. It therefore shows an update body for an event already
     * identified by the eventId path segment rather than by a body field. Teams keep their
     * externalId and role, and labels keep their name with a values list, so the nested objects
     * look the same as on creation.
     */
    String EVENT_UPDATE_SAMPLE = "{" +
            "\"name\":\"State Farm All-Star Saturday Night\"," +
            "\"description\":\"Regional\"," +
            "\"eventType\":\"Game\"," +
            "\"league\":\"League-Abbreviation\"," +
            "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\"," +
            "\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\"," +
            "\"actualStart\":\"2019-12-18T23:17:48.02Z\"," +
            "\"actualEnd\":\"2019-12-18T23:47:48.02Z\"," +
            "\"location\":{" +
            "\"externalId\":\"218004981\"," +
            "\"name\":\"Spectrum Center\"," +
            "\"address\":\"Charlotte\"," +
            "\"city\":\"Charlotte\"," +
            "\"stateOrProvince\":\"NC\"," +
            "\"country\":\"US\"" +
            "}," +
            "\"labels\":[" +
            "{\"name\":\"sportName\"," +
            "\"values\":[\"basketball\"]" +
            "}" +
            "]," +
            "\"teams\":[" +
            "{\"name\":\"Rocket\"," +
            "\"externalId\":\"1610612745\"," +
            "\"role\":\"home\"" +
            "}," +
            "{\"name\":\"Thunder\"," +
            "\"externalId\":\"1610612760\"," +
            "\"role\":\"away\"" +
            "}" +
            "]" +
            "}";
    /**
     * Example body for the request documentation of createProduction and updateProduction. It
     * lists caller-supplied production fields: externalId, text, type, quality level, the two
     * boolean switches, labels, geoPolicyIds and the multiView layout. It has no id, status,
     * timestamps or subscriptions, which appear only in PRODUCTION_RESPONSE_SAMPLE. The booleans
     * are written with a space after the colon, which is still valid JSON. The owning event is not
     * named in the body, because createProduction takes it from the eventId path segment.
     */
    String PRODUCTION_REQUEST_SAMPLE = "{" +
            "\"externalId\":\"1021800498\"," +
            "\"name\":\"NBA\"," +
            "\"description\":\"description productions\"," +
            "\"productionType\":\"TV\"," +
            "\"qualityLevel\":\"HD\"," +
            "\"liveToOnDemand\": false," +
            "\"isLowLatencyEnabled\": false," +
            "\"labels\":[" +
            "{\"name\":\"sportName\"," +
            "\"values\":[\"basketball\"]" +
            "}" +
            "]," +
            "\"geoPolicyIds\":[" +
            "\"restricted\"" +
            "]," +
            "\"multiView\":{" +
            "\"templateName\":\"2-UP\"," +
            "\"windows\":[" +
            "{" +
            "\"contentType\":\"LiveEvent\"," +
            "\"eventExternalId\":\"123456789\"," +
            "\"serviceCollectionId\":\"9876543\"," +
            "\"serviceCollectionName\":\"servicecollectionTest\"," +
            "\"serviceCollectionOwnerId\":\"sampleowner\"," +
            "\"windowName\":\"Window 1\"," +
            "\"audioLabels\":[\"audio1\",\"audio2\"]" +
            "}," +
            "{" +
            "\"contentType\":\"Linear\"," +
            "\"serviceCollectionId\":\"34567\"," +
            "\"serviceCollectionName\":\"amchd\"," +
            "\"serviceCollectionOwnerId\":\"sampleowner\"," +
            "\"windowName\":\"Window 2\"," +
            "\"audioLabels\":[\"audio3\"]" +
            "}" +
            "]" +
            "}" +
            "}";
    /**
     * A minimal production body holding only name, description and qualityLevel. It is much
     * smaller than PRODUCTION_REQUEST_SAMPLE, and its qualityLevel value differs from the one in
     * the full samples.
     */
    String PRODUCTION_UPDATE_SAMPLE = "{" +
            "\"name\":\"NBA\"," +
            "\"description\":\"description productions\"," +
            "\"qualityLevel\":\"ReachHD\"" +
            "}";

    /**
     * Create one event.
     *
     * @param request HTTP request
     * @param publish when set to true, workflow will be triggered to provision downstream components after saving data.
     *                When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.
     * @return Event data.
     */
    @POST
    @Path("")
    @Operation(summary = "Event Creation",
            description = "This API creates a new event and returns the newly created event information.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Creates an event.",
                                                    value = EVENT_RESPONSE_SAMPLE
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "409", description = "Conflict"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    @RequestBody(description = "Creates an event.",
            required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "events", ref = "#/components/schemas/eventRequest"),
                    examples = {
                            @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    summary = "Creates an event.",
                                    value = EVENT_REQUEST_SAMPLE
                            )
                    }))
    Response createEvent(@Context HttpServletRequest request,
                         @Context Request servletRequest,
                         @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this event; " +
                                 "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.",
                                 example = "true")
                         @DefaultValue("true") @QueryParam("publish") Boolean publish);

    /**
     * Update event by Id.
     *
     * @param servletRequest
     * @param request
     * @param eventId        persistent ID or the ID of an external system for this event.
     * @param publish        when set to true, workflow will be triggered to provision downstream components after saving data.
     *                       When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.
     * @return Event data.
     */
    @PUT
    @Path("/{eventId}")
    @Operation(summary = "Update Event",
            description = "This API is used to update the existing Event resource.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Creates an event.",
                                                    value = EVENT_RESPONSE_SAMPLE
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    @RequestBody(description = "Update an event by Id.",
            required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "event", ref = "#/components/schemas/eventRequest"),
                    examples = {
                            @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    summary = "Update an event by Id. Won't support updating the productions data when update event",
                                    value = EVENT_REQUEST_SAMPLE
                            )
                    }))
    Response updateEvent(@Context HttpServletRequest servletRequest, @Context Request request,
                         @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                         @PathParam("eventId") String eventId,
                         @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this event; " +
                                 "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.",
                                 example = "true")
                         @DefaultValue("true") @QueryParam("publish") Boolean publish);

    /**
     * Gets the event by Id.
     *
     * @param servletRequest
     * @param eventId        persistent ID or the ID of an external system for this event
     * @return Event data.
     */
    @GET
    @Path("/{eventId}")
    @Operation(summary = "Get Event",
            description = "Gets the Event resource using ID.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Get an event.",
                                                    value = EVENT_RESPONSE_SAMPLE
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    Response getEvent(@Context HttpServletRequest servletRequest, @Context Request request,
                      @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                      @PathParam("eventId") String eventId);

    /**
     * Gets the activities of an event.
     *
     * @param servletRequest
     * @param eventId        persistent ID or external IDs
     * @return Activity array.
     */
    @GET
    @Path("/{eventId}/activities")
    @Operation(summary = "Get Event Activities",
            description = "Get event activities by CMS persistent ID or the ID of an external system.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "activities", ref = "#/components/schemas/activities"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Get Event activities by eventId.",
                                                    value = "[" +
                                                            "{" +
                                                            "\"user\": \"admin\"," +
                                                            "\"action\": \"Created\"," +
                                                            "\"action_time\": \"2023-03-01 02:45:58.69\"," +
                                                            "\"description\": \"Create event id=1 successed\"," +
                                                            "\"revision\":\"1\"" +
                                                            "}," +
                                                            "{" +
                                                            "\"user\": \"admin\"," +
                                                            "\"action\": \"Updated\"," +
                                                            "\"action_time\": \"2023-03-02 02:45:58.69\"," +
                                                            "\"description\": \"Updated event id=1 successed\"," +
                                                            "\"revision\":\"1\"" +
                                                            "}" +
                                                            "]"
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    Response getEventActivities(@Context HttpServletRequest servletRequest, @Context Request request,
                                @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                                @PathParam("eventId") String eventId);

    /**
     * Gets the activities of a Production.
     *
     * @param servletRequest
     * @param eventId        persistent ID or external IDs
     * @param productionId   persistent ID or external IDs
     * @return Activity array.
     */
    @GET
    @Path("/{eventId}/productions/{productionId}/activities")
    @Operation(summary = "Get Production Activities",
            description = "Gets the production resource using CMS persistent ID or the ID of an external system.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "activities", ref = "#/components/schemas/activities"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Get production activities by eventId and productionId.",
                                                    value = "[" +
                                                            "{" +
                                                            "\"user\": \"admin\"," +
                                                            "\"action\": \"Created\"," +
                                                            "\"action_time\": \"2023-03-01 02:45:58.69\"," +
                                                            "\"description\": \"Create production id=1 successed\"," +
                                                            "\"revision\":\"1\"" +
                                                            "}," +
                                                            "{" +
                                                            "\"user\": \"admin\"," +
                                                            "\"action\": \"Updated\"," +
                                                            "\"action_time\": \"2023-03-02 02:45:58.69\"," +
                                                            "\"description\": \"Updated production id=1 successed\"," +
                                                            "\"revision\":\"1\"" +
                                                            "}" +
                                                            "]"
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    Response getProductionActivities(@Context HttpServletRequest servletRequest, @Context Request request,
                                     @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                                     @PathParam("eventId") String eventId,
                                     @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1")
                                     @PathParam("productionId") String productionId);

    /**
     * Create one production.
     *
     * @param request HTTP request object
     * @param eventId event Id
     * @param publish when set to true, workflow will be triggered to provision downstream components after saving data.
     *                When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.
     * @return Production data.
     */
    @POST
    @Path("/{eventId}/productions")
    @RequestBody(description = "Creates a production by ID.",
            required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
                    examples = {
                            @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    summary = "Creates a production.",
                                    value = PRODUCTION_REQUEST_SAMPLE
                            )
                    }))
    @Operation(summary = "Production Creation ",
            description = "This API creates a new production for the event by CMS persistent ID or the ID of the external system " +
                    "and returns the information of the newly created production.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Get an production by Id.",
                                                    value = PRODUCTION_RESPONSE_SAMPLE
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "409", description = "Conflict"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    Response createProduction(@Context HttpServletRequest request,
                              @Context Request servletRequest,
                              @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                              @PathParam("eventId") String eventId,
                              @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this production; " +
                                      "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.",
                                      example = "true")
                              @DefaultValue("true") @QueryParam("publish") Boolean publish);

    /**
     * Gets the production by production Id.
     *
     * @param servletRequest
     * @param eventId
     * @param productionId
     * @return Production data.
     */
    @GET
    @Path("/{eventId}/productions/{productionId}")
    @Operation(summary = "Get Production",
            description = "Get a production by CMS persistent ID or the ID of the external system.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Get a production by Id.",
                                                    value = PRODUCTION_RESPONSE_SAMPLE
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    Response getProduction(@Context HttpServletRequest servletRequest,
                           @Context Request request,
                           @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                           @PathParam("eventId") String eventId,
                           @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1")
                           @PathParam("productionId") String productionId);

    /**
     * Update production by Id.
     *
     * @param servletRequest
     * @param eventId        persistent ID or the ID of an external system for this event.
     * @param productionId   persistent ID or the ID of an external system for this production.
     * @param publish        when set to true, workflow will be triggered to provision downstream components after saving data.
     *                       When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.
     * @return Production data.
     */
    @PUT
    @Path("/{eventId}/productions/{productionId}")
    @RequestBody(description = "Update a production by ID.",
            required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
                    examples = {
                            @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    summary = "Update a production.",
                                    value = PRODUCTION_REQUEST_SAMPLE
                            )
                    }))
    @Operation(summary = "Update Production",
            description = "This API is used to update the existing Production resource by CMS persistent ID or External system's Id .",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Update a production by Id.",
                                                    value = PRODUCTION_RESPONSE_SAMPLE
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    Response updateProduction(@Context HttpServletRequest servletRequest,
                              @Context Request request,
                              @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                              @PathParam("eventId") String eventId,
                              @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1")
                              @PathParam("productionId") String productionId,
                              @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this production; " +
                                      "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.",
                                      example = "true")
                              @DefaultValue("true") @QueryParam("publish") Boolean publish);

    /**
     * Sets one production's status. The documented body is a single-field object such as
     * {"status":"Created"}, given inline in the Schema rather than through a shared constant.
     * Unlike updateProduction it has no publish query flag. Its 200 answer is documented with the
     * full PRODUCTION_RESPONSE_SAMPLE, so the response is the whole production, not just its
     * status. Go by the declared type of the context parameters: the HttpServletRequest is named
     * servletRequest here and in most methods, but request in createEvent and createProduction,
     * where the JAX-RS Request takes the name servletRequest.
     */
    @PUT
    @Path("/{eventId}/productions/{productionId}/status")
    @RequestBody(description = "Update production status by Id.",
            required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "status",
                            description = "Update Production Status by CMS persistent Id.",
                            example = "{\"status\":\"Created\"}")))
    @Operation(summary = "Update Production Status",
            description = "Synchronize the channel status to CMS for EAE whenever EAE triggers actions (create / update / stop / delete) on the channel.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK",
                            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = {
                                            @ExampleObject(
                                                    name = "Sample JSON Response Body",
                                                    summary = "Update a production status by Id.",
                                                    value = PRODUCTION_RESPONSE_SAMPLE
                                            )
                                    })
                    ),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")
            })
    Response updateProductionStatus(@Context HttpServletRequest servletRequest,
                                    @Context Request request,
                                    @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1")
                                    @PathParam("eventId") String eventId,
                                    @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1")
                                    @PathParam("productionId") String productionId);
}
