/*
 * Declares the JAX-RS contract for the orchestrator's event and production REST API, together with
 * the OpenAPI documentation that describes it. Each abstract method pairs one HTTP verb and path
 * under /v1/events with a handler that an implementing class supplies. The runtime binds path
 * segments, the publish query flag and the injected request objects to that handler's parameters,
 * and returns whatever Response the implementation builds. Every production path here sits beneath
 * /{eventId}/productions, so a production is always addressed through its parent event. The string
 * constants are sample JSON bodies that the annotations embed as examples, so they shape the
 * generated API docs rather than request handling.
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

@Path("/v1/events")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface IEventResource {

    //Operation Description of Events.
    String DESCRIPTION_EVENT_IDS = "CMS persistent ID or the ID of an external system for this event.";
    /**
     * Parameter description reused for every productionId path segment. Like the eventId text
     * above, it says either the CMS persistent ID or an external system's ID is accepted. That is
     * why both IDs are bound as String rather than a numeric type: an external ID can contain
     * leading zeros or other non-numeric forms that a number would lose. Interface fields are
     * implicitly public static final, and these must stay compile-time constants because
     * annotation element values only accept constant expressions.
     */
    String DESCRIPTION_PRODUCTIONS_IDS = "CMS persistent ID or the ID of an external system for this production.";


    // Sample events of POST request body for swagger api
    String EVENT_REQUEST_SAMPLE = "{\"externalId\":\"0021800498\","
            + "\"name\":\"State Farm All-Star Saturday Night\","
            + "\"description\":\"Regional\","
            + "\"eventType\":\"Game\","
            + "\"league\":\"League-Abbreviation\","
            + "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\","
            + "\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\","
            + "\"actualStart\":\"2019-12-18T23:17:48.02Z\","
            + "\"actualEnd\":\"2019-12-18T23:47:48.02Z\","
            + "\"location\":{"
            + "\"externalId\":\"218004982\","
            + "\"name\":\"Spectrum Center\","
            + "\"address\":\"Charlotte\","
            + "\"city\":\"Charlotte\","
            + "\"stateOrProvince\":\"NC\","
            + "\"country\":\"US\"},"
            + "\"labels\":[{\"name\":\"sportName\","
            + "\"values\":[\"basketball\"]}],"
            + "\"teams\":[{\"name\":\"Rocket\","
            + "\"externalId\":\"1610612745\","
            + "\"role\":\"home\"},"
            + "{\"name\":\"Thunder\",\"externalId\":\"1610612760\","
            + "\"role\":\"away\"}]"
            + "}";

    /**
     * Sample update body for an event. Unlike EVENT_REQUEST_SAMPLE it carries no top-level
     * externalId, since the target event is named by the path instead, and its location externalId
     * differs from the create sample. The rest of the structure is the same: schedule fields as
     * ISO-8601 UTC instants, a location object, name/values label pairs and teams tagged with a
     * home or away role. It is built only from concatenated literals, so it stays usable inside an
     * annotation.
     */
    String EVENT_UPDATE_SAMPLE = "{"
            + "\"name\":\"State Farm All-Star Saturday Night\","
            + "\"description\":\"Regional\","
            + "\"eventType\":\"Game\","
            + "\"league\":\"League-Abbreviation\","
            + "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\","
            + "\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\","
            + "\"actualStart\":\"2019-12-18T23:17:48.02Z\","
            + "\"actualEnd\":\"2019-12-18T23:47:48.02Z\","
            + "\"location\":{"
            + "\"externalId\":\"218004981\","
            + "\"name\":\"Spectrum Center\","
            + "\"address\":\"Charlotte\","
            + "\"city\":\"Charlotte\","
            + "\"stateOrProvince\":\"NC\","
            + "\"country\":\"US\"},"
            + "\"labels\":[{\"name\":\"sportName\","
            + "\"values\":[\"basketball\"]}],"
            + "\"teams\":[{\"name\":\"Rocket\","
            + "\"externalId\":\"1610612745\","
            + "\"role\":\"home\"},"
            + "{\"name\":\"Thunder\",\"externalId\":\"1610612760\","
            + "\"role\":\"away\"}]"
            + "}";

    /**
     * Example of what event endpoints return. It repeats the request fields and adds server-side
     * data: a numeric id, a status, and created_at/updated_at audit stamps. Those stamps use a
     * space-separated date-time without a zone, which is a different format from the ISO-8601 "Z"
     * schedule fields, so clients must not parse both with one format. The productions array nests
     * the event's productions in the same shape as a production response, including a
     * subscriptions list of numeric IDs.
     */
    String EVENT_RESPONSE_SAMPLE = "{"
            + "\"id\":31890001,"
            + "\"externalId\":\"0021800498\","
            + "\"status\":\"Created\","
            + "\"created_at\":\"2018-12-18 01:45:58.69\","
            + "\"updated_at\":\"2019-12-18 02:45:58.69\","
            + "\"name\":\"State Farm All-Star Saturday Night\","
            + "\"description\":\"Regional\","
            + "\"eventType\":\"Game\","
            + "\"league\":\"League-Abbreviation\","
            + "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\","
            + "\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\","
            + "\"actualStart\":\"2019-12-18T23:17:48.02Z\","
            + "\"actualEnd\":\"2019-12-18T23:47:48.02Z\","
            + "\"location\":{"
            + "\"externalId\":\"218004983\","
            + "\"name\":\"Spectrum Center\","
            + "\"address\":\"Charlotte\","
            + "\"city\":\"Charlotte\","
            + "\"stateOrProvince\":\"NC\","
            + "\"country\":\"US\"},"
            + "\"labels\":[{\"name\":\"sportName\","
            + "\"values\":[\"basketball\"]}],"
            + "\"teams\":[{\"name\":\"Rocket\","
            + "\"externalId\":\"1610612745\","
            + "\"role\":\"home\"},"
            + "{\"name\":\"Thunder\",\"externalId\":\"1610612760\","
            + "\"role\":\"away\"}],"
            + "\"productions\":[{\"id\":1,"
            + "\"externalId\":\"1021800498\","
            + "\"status\":\"New\","
            + "\"created_at\":\"2018-12-18 01:45:58.69\","
            + "\"updated_at\":\"2019-12-18 02:45:58.69\","
            + "\"name\":\"NBA\","
            + "\"description\":\"description productions\","
            + "\"productionType\":\"audio\","
            + "\"subscriptions\":[1,2]}]"
            + "}";

    // Define sample request parameters for swagger api
    String PRODUCTION_REQUEST_SAMPLE = "{\"externalId\":\"1021800498\",\"name\":\"NBA\","
            + "\"description\":\"description productions\","
            + "\"productionType\":\"TV\","
            + "\"qualityLevel\":\"HD\","
            + "\"liveToOnDemand\": false,"
            + "\"isLowLatencyEnabled\": false,"
            + "\"labels\":[{\"name\":\"sportName\","
            + "\"values\":[\"basketball\"]}],"
            + "\"geoPolicyIds\":[\"restricted\"],"
            + "\"deviceCategoryPolicyIds\":[\"policy1\"],"
            + "\"contentTags\":[\"vod\"],"
            + "\"multiView\":{\"templateName\":\"2-UP\",\"windows\":[{\"contentType\":\"LiveEvent\",\"eventExternalId\":\"123456789\","
            + "\"serviceCollectionId\":\"9876543\",\"serviceCollectionName\":\"servicecollectionTest\","
            + "\"serviceCollectionOwnerId\":\"acme\",\"windowName\":\"Window 1\",\"audioLabels\":[\"audio1\",\"audio2\"]},"
            + "{\"contentType\":\"Linear\","
            + "\"serviceCollectionId\":\"34567\",\"serviceCollectionName\":\"amchd\","
            + "\"serviceCollectionOwnerId\":\"acme\",\"windowName\":\"Window 2\",\"audioLabels\":[\"audio3\"]}]}}";


    /**
     * Minimal production update body holding only name, description and qualityLevel. It
     * illustrates that an update may send a subset of the fields shown in
     * PRODUCTION_REQUEST_SAMPLE.
     */
    String PRODUCTION_UPDATE_SAMPLE = "{\"name\":\"NBA\",\"description\":\"description productions\",\"qualityLevel\":\"ReachHD\"}";

    /**
     * Example production as returned by the production endpoints. It echoes every field of
     * PRODUCTION_REQUEST_SAMPLE and adds id, status, the two audit timestamps and subscriptions.
     * The multiView block lists one window per content source. The LiveEvent window names its
     * event through eventExternalId, while the Linear window has no event reference and points
     * only to a service collection. Each window carries its own audioLabels list, for example two
     * labels on the first window and one on the second.
     */
    String PRODUCTION_RESPONSE_SAMPLE = "{\"id\":1,"
            + "\"externalId\":\"1021800498\","
            + "\"status\":\"New\","
            + "\"created_at\":\"2018-12-18 01:45:58.69\","
            + "\"updated_at\":\"2019-12-18 02:45:58.69\","
            + "\"name\":\"NBA\","
            + "\"description\":\"description productions\","
            + "\"productionType\":\"TV\","
            + "\"qualityLevel\":\"HD\","
            + "\"liveToOnDemand\": false,"
            + "\"isLowLatencyEnabled\": false,"
            + "\"labels\":[{\"name\":\"sportName\","
            + "\"values\":[\"basketball\"]}],"
            + "\"geoPolicyIds\":[\"restricted\"],"
            + "\"deviceCategoryPolicyIds\":[\"policy1\"],"
            + "\"contentTags\":[\"vod\"],"
            + "\"subscriptions\":[1,2],"
            + "\"multiView\":{\"templateName\":\"2-UP\"," +
            "\"windows\":[{\"contentType\":\"LiveEvent\"," +
            "\"eventExternalId\":\"123456789\"," +
            "\"serviceCollectionId\":\"9876543\"," +
            "\"serviceCollectionName\":\"servicecollectionTest\"," +
            "\"serviceCollectionOwnerId\":\"acme\"," +
            "\"windowName\":\"Window 1\"," +
            "\"audioLabels\":[\"audio1\",\"audio2\"]}," +
            "{\"contentType\":\"Linear\"," +
            "\"serviceCollectionId\":\"34567\"," +
            "\"serviceCollectionName\":\"amchd\"," +
            "\"serviceCollectionOwnerId\":\"acme\"," +
            "\"windowName\":\"Window 2\"," +
            "\"audioLabels\":[\"audio3\"]}]}}";


    @POST
    @Path("")
    @Operation(tags = "Event", summary = "Event Creation", description = "This API creates a new event and returns the newly created event information.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Creates an event.", value = EVENT_RESPONSE_SAMPLE))),
                    @ApiResponse(responseCode = "409", description = "Conflict"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})

    @RequestBody(description = "Creates an event.", required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "events", ref = "#/components/schemas/eventRequest"),
                    examples = @ExampleObject(name = "Sample JSON Request Body", summary = "Creates an event.", value = EVENT_REQUEST_SAMPLE)))

    Response createEvent(@Context HttpServletRequest servletRequest,
                                @Context Request request,
                                @Parameter(description = "When set to true, workflow will be triggered to provision downstream components " +
                                        "after saving this event; When set to false, the data will be stored to DB, and later the publish API " +
                                        "will be called to trigger workflow.", example = "true") @QueryParam("publish") @DefaultValue("true") Boolean publish);
    /**
     * Replaces an existing event identified by eventId, which may be the persistent ID or an
     * external ID. The request example states that productions cannot be changed through this
     * call; they have their own endpoints below. publish follows the same default-true rule as
     * createEvent. A 404 is documented for an unknown event instead of the 409 used on create.
     */
    @PUT
    @Path("/{eventId}")
    @Operation(tags = "Event", summary = "Update Event", description = "This API is used to update the existing Event resource.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Creates an event.", value = EVENT_RESPONSE_SAMPLE))),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    @RequestBody(description = "Update an event by Id.", required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "event", ref = "#/components/schemas/eventRequest"),
                    examples = @ExampleObject(name = "Sample JSON Request Body", summary = "Update an event by Id. Won't support updating the productions data when update event", value = EVENT_REQUEST_SAMPLE)))

    Response updateEvent(@Context HttpServletRequest servletRequest,
                                @Context Request request,
                                @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
                                @Parameter(description = "When set to true, workflow will be triggered to provision downstream components " +
                                        "after saving this event; When set to false, the data will be stored to DB, and later the publish API " +
                                        "will be called to trigger workflow.", example = "true") @QueryParam("publish") @DefaultValue("true") Boolean publish);

    /**
     * Reads a single event by persistent or external ID and returns it in the
     * EVENT_RESPONSE_SAMPLE shape, productions included. The injected Request gives the
     * implementation access to JAX-RS conditional-request evaluation if it chooses to use it.
     */
    @GET
    @Path("/{eventId}")
    @Operation(tags = "Event", summary = "Get Event", description = "Gets the Event resource using ID.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Get an event.", value = EVENT_RESPONSE_SAMPLE))),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response getEvent(@Context HttpServletRequest servletRequest,
                        @Context Request request,
                        @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId);

    /**
     * Returns the audit trail of one event as a JSON array. Each entry holds the acting user, the
     * action name, an action_time in the same zone-less format as the audit stamps, a text
     * description and a revision. The example is an inline literal rather than a constant because
     * no other operation reuses it.
     */
    @GET
    @Path("/{eventId}/activities")
    @Operation(tags = "Event", summary = "Get Event Activities", description = "Get event activities by CMS persistent ID or the ID of an external system.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "activities", ref = "#/components/schemas/activities"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Get Event activities by eventId.", value = "[{\"user\": \"admin\"," +
                                    "\"action\": \"Created\"," +
                                    "\"action_time\": \"2023-03-01 02:45:58.69\"," +
                                    "\"description\": \"Create event id=1 successed\",\"revision\":\"1\"}," +
                                    "{\"user\": \"admin\"," +
                                    "\"action\": \"Updated\"," +
                                    "\"action_time\": \"2023-03-02 02:45:58.69\"," +
                                    "\"description\": \"Updated event id=1 successed\",\"revision\":\"1\"}]"))),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response getEventActivities(@Context HttpServletRequest servletRequest,
                               @Context Request request,
                               @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId);

    /**
     * Production counterpart of getEventActivities. Both eventId and productionId are bound, so
     * the implementation can resolve the production within its parent event. The response has the
     * same activity-array shape as the event version.
     */
    @GET
    @Path("/{eventId}/productions/{productionId}/activities")
    @Operation(tags = "Production", summary = "Get Production Activities", description = "Gets the production resource using CMS persistent ID or the ID of an external system.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "activities", ref = "#/components/schemas/activities"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Get production activities by eventId and productionId.", value = "[{\"user\": \"admin\"," +
                                    "\"action\": \"Created\"," +
                                    "\"action_time\": \"2023-03-01 02:45:58.69\"," +
                                    "\"description\": \"Create production id=1 successed\",\"revision\":\"1\"}," +
                                    "{\"user\": \"admin\"," +
                                    "\"action\": \"Updated\"," +
                                    "\"action_time\": \"2023-03-02 02:45:58.69\"," +
                                    "\"description\": \"Updated production id=1 successed\",\"revision\":\"1\"}]"))),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response getProductionActivities(@Context HttpServletRequest servletRequest,
                                    @Context Request request,
                                    @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
                                    @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId);

    /**
     * Adds a production under the event named by eventId and returns it in the
     * PRODUCTION_RESPONSE_SAMPLE shape. The request body, including any multiView windows, is
     * documented through the annotation rather than bound as a parameter. publish defaults to
     * true: the workflow runs immediately after saving, whereas false defers it to a later publish
     * call. 409 is documented for a conflicting production.
     */
    @POST
    @Path("/{eventId}/productions")
    @RequestBody(description = "Creates a production by ID.", required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
                    examples = @ExampleObject(name = "Sample JSON Request Body", summary = "Creates a production.", value = PRODUCTION_REQUEST_SAMPLE)))
    @Operation(tags = "Production", summary = "Production Creation ", description = "This API creates a new production for the event by CMS persistent ID or the ID of the external system " +
            "and returns the information of the newly created production.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Get an production by Id.", value = PRODUCTION_RESPONSE_SAMPLE))),
                    @ApiResponse(responseCode = "409", description = "Conflict"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response createProduction(@Context HttpServletRequest servletRequest,
                                @Context Request request,
                                @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
                                @Parameter(description = "When set to true, workflow will be triggered to provision downstream components " +
                                        "after saving this production; When set to false, the data will be stored to DB, and later the publish API " +
                                        "will be called to trigger workflow.", example = "true") @QueryParam("publish") @DefaultValue("true") Boolean publish);

    /**
     * Fetches one production by its own ID within the given event. Either ID may be persistent or
     * external, and the implementation decides how the pair is resolved. 404 is documented when
     * nothing matches.
     */
    @GET
    @Path("/{eventId}/productions/{productionId}")
    @Operation(tags = "Production", summary = "Get Production", description = "Get a production by CMS persistent ID or the ID of the external system.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Get a production by Id.", value = PRODUCTION_RESPONSE_SAMPLE))),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response getProduction(@Context HttpServletRequest servletRequest,
                            @Context Request request,
                            @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
                            @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId);

    /**
     * Updates a production addressed by eventId plus productionId. Its documented example body is
     * the full PRODUCTION_REQUEST_SAMPLE. publish carries the same default-true meaning as on
     * create, so an update also starts provisioning unless the caller passes publish=false.
     */
    @PUT
    @Path("/{eventId}/productions/{productionId}")
    @RequestBody(description = "Update a production by ID.", required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
                    examples = @ExampleObject(name = "Sample JSON Request Body", summary = "Update a production.", value = PRODUCTION_REQUEST_SAMPLE)))
    @Operation(tags = "Production", summary = "Update Production", description = "This API is used to update the existing Production resource by CMS persistent ID or External system's Id .", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Update a production by Id.", value = PRODUCTION_RESPONSE_SAMPLE))),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response updateProduction(@Context HttpServletRequest servletRequest,
                                @Context Request request,
                                @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
                                @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId,
                                @Parameter(description = "When set to true, workflow will be triggered to provision downstream components " +
                                        "after saving this production; When set to false, the data will be stored to DB, and later the publish API " +
                                        "will be called to trigger workflow.", example = "true") @QueryParam("publish") @DefaultValue("true") Boolean publish);

    /**
     * Sets only the status of a production. Per its description, this lets the component named EAE
     * report channel actions back to the CMS. The body schema is inline, with an example of the
     * form {"status":"Created"}, instead of a shared schema reference. Unlike the other production
     * writes it takes no publish flag, and it returns the whole production rather than just the
     * new status.
     */
    @PUT
    @Path("/{eventId}/productions/{productionId}/status")
    @RequestBody(description = "Update production status by Id.", required = true,
            content = @Content(mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(name = "status", description = "Update Production Status by CMS persistent Id.", example = "{\"status\":\"Created\"}")))
    @Operation(tags = "Production", summary = "Update Production Status", description = "Synchronize the channel status to CMS for EAE whenever EAE triggers actions (create / update / stop / delete) on the channel.", requestBody = @RequestBody(description = "Inside Operation"),
            responses = {
                    @ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                            examples = @ExampleObject(name = "Sample JSON Response Body", summary = "Update a production status by Id.", value = PRODUCTION_RESPONSE_SAMPLE))),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response updateProductionStatus(@Context HttpServletRequest servletRequest,
                                    @Context Request request,
                                    @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
                                    @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId);
}
