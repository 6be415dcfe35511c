/*
 * Declares the JAX-RS contract for an HTTP API rooted at /v1/events. Through it clients create,
 * read and update events and the productions nested under them, read activity histories for both,
 * and set a production's status. The interface holds no logic: an implementing class supplies the
 * behavior, while the annotations fix routes, JSON media types and which values are bound from the
 * path, the query string and the request context. The sample JSON constants declared first are
 * plugged into the Swagger annotations to document each operation's bodies. The create and update
 * operations for events and productions also take a publish query flag; the status update and the
 * reads do not.
 */
package com.sysavio.cms.services.orchestrator;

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
    /**
     * Shared description for every eventId path parameter below, so editing it changes the
     * documented text on each operation at once. It says the segment may hold either the
     * persistent ID or an external system's ID, which fits eventId being bound as a String. A
     * String keeps a value such as "0021800498" intact, with its leading zeros, where a numeric
     * type would not.
     */
    public final static String DESCRIPTION_EVENT_IDS = "CMS persistent ID or the ID of an external system for this event.";
    /**
     * Shared description for every productionId path parameter, used the same way as the event
     * one. Both identifiers are plain Strings, and nothing in this contract requires the two path
     * segments to use the same kind of ID.
     */
    public final static String DESCRIPTION_PRODUCTIONS_IDS = "CMS persistent ID or the ID of an external system for this production.";
    public final static String EVENT_RESPONSE_SAMPLE = "{" +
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
              "\"labels\":[{" +
                "\"name\":\"sportName\"," +
                "\"values\":[\"basketball\"]" +
              "}]," +
              "\"teams\":[{" +
                "\"name\":\"Rocket\"," +
                "\"externalId\":\"1610612745\"," +
                "\"role\":\"home\"" +
                "}," +
                "{" +
                "\"name\":\"Thunder\"," +
                "\"externalId\":\"1610612760\"," +
                "\"role\":\"away\"" +
                "}]," +
                "\"productions\":[{" +
            		"\"id\":1," +
            		"\"externalId\":\"1021800498\"," +
            		"\"status\":\"New\"," +
            		"\"created_at\":\"2018-12-18 01:45:58.69\"," +
            		"\"updated_at\":\"2019-12-18 02:45:58.69\"," +
            		"\"name\":\"NBA\"," +
            		"\"description\":\"description productions\"," +
            		"\"productionType\":\"audio\"," +
            		"\"subscriptions\":[1,2]" +
            	"}]" +
              "}";
    
    /**
     * Example request body documented for createEvent and updateEvent. It is the response sample
     * without the fields the server fills in: id, status, created_at, updated_at and productions.
     * It keeps externalId, the four schedule and actual times as ISO-8601 UTC strings, location,
     * labels and teams, where each team carries a home or away role. Its location externalId
     * differs in the last digit from the response and update samples, so the three constants are
     * not interchangeable copies.
     */
    public final static String EVENT_REQUEST_SAMPLE = "{" +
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
              "\"labels\":[{" +
                "\"name\":\"sportName\"," +
                "\"values\":[\"basketball\"]" +
              "}]," +
              "\"teams\":[{" +
                "\"name\":\"Rocket\"," +
                "\"externalId\":\"1610612745\"," +
                "\"role\":\"home\"" +
                "}," +
                "{" +
                "\"name\":\"Thunder\"," +
                "\"externalId\":\"1610612760\"," +
                "\"role\":\"away\"" +
                "}]" +
              "}";
    /**
     * Event body in the same shape as EVENT_REQUEST_SAMPLE but without the top-level externalId.
     * The updateEvent annotations reference EVENT_REQUEST_SAMPLE, not this constant, so editing
     * this string leaves the documented updateEvent example unchanged.
     */
    public final static String EVENT_UPDATE_SAMPLE = "{" +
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
              "\"labels\":[{" +
                "\"name\":\"sportName\"," +
                "\"values\":[\"basketball\"]" +
              "}]," +
              "\"teams\":[{" +
                "\"name\":\"Rocket\"," +
                "\"externalId\":\"1610612745\"," +
                "\"role\":\"home\"" +
                "}," +
                "{" +
                "\"name\":\"Thunder\"," +
                "\"externalId\":\"1610612760\"," +
                "\"role\":\"away\"" +
                "}]" +
              "}";
    
    /**
     * Example production response body, shown for createProduction, getProduction,
     * updateProduction and updateProductionStatus. Besides the request fields it carries id,
     * status, created_at, updated_at and subscriptions. In multiView, the window with contentType
     * LiveEvent also has an eventExternalId, while the Linear window has none; the sample shows
     * that field only with the live-event type. The tabs and spaces between the concatenated
     * pieces never reach the string. Only the literal text does, including the space after the
     * colon in the two boolean fields.
     */
    public final static String PRODUCTION_RESPONSE_SAMPLE = "{" +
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
            "\"labels\":[{" +
                "\"name\":\"sportName\"," +
                "\"values\":[\"basketball\"]" +
              "}]," +
	        "\"geoPolicyIds\":[" +
	            "\"restricted\"" +
	         "]," +
	         "\"allowedDeviceCategories\":[" +
	             "\"web\"" +
	         "]," +
	         "\"subscriptions\":[1,2]," +
	          "\"multiView\":{" +
		        "\"templateName\":\"2-UP\"," +
		        "\"windows\":[{" +
		        	"\"contentType\":\"LiveEvent\"," +
		        	"\"eventExternalId\":\"123456789\"," +
		        	"\"serviceCollectionId\":\"9876543\"," +
		        	"\"serviceCollectionName\":\"servicecollectionTest\"," +
		        	"\"serviceCollectionOwnerId\":\"azuki\"," +
		        	"\"windowName\":\"Window 1\"," +
		            "\"audioLabels\":[" +
		                "\"audio1\"," +
		                    "\"audio2\"" +
		                "]" +
		            "},{" +
		        	"\"contentType\":\"Linear\"," +
		        	"\"serviceCollectionId\":\"34567\"," +
		        	"\"serviceCollectionName\":\"amchd\"," +
		        	"\"serviceCollectionOwnerId\":\"azuki\"," +
		        	"\"windowName\":\"Window 2\"," +
		            "\"audioLabels\":[" +
		                "\"audio3\"" +
		            "]" +
		        "}]" +
            "}" +
	     "}";
    
    /**
     * Example production request body, documented for createProduction and updateProduction. Its
     * fields are exactly those of PRODUCTION_RESPONSE_SAMPLE minus id, status, created_at,
     * updated_at and subscriptions. It differs from the production nested in
     * EVENT_RESPONSE_SAMPLE, which has productionType audio and none of the quality, label,
     * policy, device or multiView fields. Like the other samples it is a constant expression, so
     * it can be referenced from annotations.
     */
    public final static String PRODUCTION_REQUEST_SAMPLE = "{" +
    		"\"externalId\":\"1021800498\"," +
    		"\"name\":\"NBA\"," +
            "\"description\":\"description productions\"," +
            "\"productionType\":\"TV\"," +
            "\"qualityLevel\":\"HD\"," +
            "\"liveToOnDemand\": false," +
            "\"isLowLatencyEnabled\": false," +
            "\"labels\":[{" +
                "\"name\":\"sportName\"," +
                "\"values\":[\"basketball\"]" +
              "}]," +
	        "\"geoPolicyIds\":[" +
	            "\"restricted\"" +
	         "]," +
	         "\"allowedDeviceCategories\":[" +
	             "\"web\"" +
	         "]," +
	          "\"multiView\":{" +
		        "\"templateName\":\"2-UP\"," +
		        "\"windows\":[{" +
		        	"\"contentType\":\"LiveEvent\"," +
		        	"\"eventExternalId\":\"123456789\"," +
		        	"\"serviceCollectionId\":\"9876543\"," +
		        	"\"serviceCollectionName\":\"servicecollectionTest\"," +
		        	"\"serviceCollectionOwnerId\":\"azuki\"," +
		        	"\"windowName\":\"Window 1\"," +
		            "\"audioLabels\":[" +
		                "\"audio1\"," +
		                    "\"audio2\"" +
		                "]" +
		            "},{" +
		        	"\"contentType\":\"Linear\"," +
		        	"\"serviceCollectionId\":\"34567\"," +
		        	"\"serviceCollectionName\":\"amchd\"," +
		        	"\"serviceCollectionOwnerId\":\"azuki\"," +
		        	"\"windowName\":\"Window 2\"," +
		            "\"audioLabels\":[" +
		                "\"audio3\"" +
		            "]" +
		        "}]" +
            "}" +
    	     "}";
    
    /**
     * Partial production body with three fields, name, description and qualityLevel, and a
     * qualityLevel value that no other sample uses. Being a single literal, it is a constant
     * expression as well. updateProduction's annotations reference PRODUCTION_REQUEST_SAMPLE, so
     * this string does not appear in that operation's documented example.
     */
    public final static String PRODUCTION_UPDATE_SAMPLE = "{\"name\":\"NBA\",\"description\":\"description productions\",\"qualityLevel\":\"ReachHD\"}";
    
    @POST
    @Path("")
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Event Creation",
            description = "This API creates a new event and returns the newly created event information.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = EVENT_RESPONSE_SAMPLE,
                                            summary = "Creates an event.")
                            )}),
                    @ApiResponse(responseCode = "409", description = "Conflict"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    @RequestBody(
            description = "Creates an event.",
            required = true,
            content = {
                    @Content(
                            mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(name = "events", ref = "#/components/schemas/eventRequest"),
                            examples = @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    value = EVENT_REQUEST_SAMPLE,
                                    summary = "Creates an event."))}
    )
    public Response createEvent(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "true",
                    description = "When set to true, workflow will be triggered to provision downstream components after saving this event; " +
                            "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow." 
            )
            @DefaultValue("true") @QueryParam("publish") Boolean publish
    );
    
    
    /**
     * Maps PUT /v1/events/{eventId}. The identifier arrives as the raw path segment: PUT
     * /v1/events/0021800498?publish=false binds eventId "0021800498" and publish false. The body
     * is documented with the same EVENT_REQUEST_SAMPLE as creation, and the example summary states
     * that productions data is not updated through this call. The publish default and conversion
     * follow createEvent. Its documented failures are 404 and 500, with no 409 as listed for
     * creation.
     */
    @PUT
    @Path("/{eventId}")
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Update Event",
            description = "This API is used to update the existing Event resource.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = EVENT_RESPONSE_SAMPLE,
                                            summary = "Creates an event.")
                            )}),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    @RequestBody(
            description = "Update an event by Id.",
            required = true,
            content = {
                    @Content(
                            mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(name = "event", ref = "#/components/schemas/eventRequest"),
                            examples = @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    value = EVENT_REQUEST_SAMPLE,
                                    summary = "Update an event by Id. Won't support updating the productions data when update event"))}
    )
    public Response updateEvent(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "true",
                    description = "When set to true, workflow will be triggered to provision downstream components after saving this event; " +
                            "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow." 
            )
            @DefaultValue("true") @QueryParam("publish") Boolean publish
    );
    
    
    
    /**
     * Maps GET /v1/events/{eventId} and takes no body and no publish flag, so only the
     * Operation-level requestBody placeholder mentions a body here. {eventId} matches a single
     * path segment, so /v1/events/1 reaches this method while /v1/events/1/activities does not.
     * The documented success body is EVENT_RESPONSE_SAMPLE, including the nested productions
     * array; a missing event is documented as 404.
     */
    @GET
    @Path("/{eventId}")
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Get Event",
            description = "Gets the Event resource using ID.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "event", ref = "#/components/schemas/eventResponse"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = EVENT_RESPONSE_SAMPLE,
                                            summary = "Get an event.")
                            )}),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    public Response getEvent(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId
    );
    
    /**
     * Maps GET /v1/events/{eventId}/activities. Because {eventId} spans exactly one segment, a
     * request for /v1/events/1/activities binds eventId "1" here and cannot be taken by getEvent.
     * The example body is an inline array of entries with user, action, action_time, description
     * and revision. It is written as a literal concatenation inside the annotation, which keeps it
     * a constant expression. The schema refers to the activities component, which must exist in
     * the generated document for the reference to resolve.
     */
    @GET
    @Path("/{eventId}/activities")
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Get Event Activities",
            description = "Get event activities by CMS persistent ID or the ID of an external system.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Event"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "activities", ref = "#/components/schemas/activities"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = "[{\"user\": \"admin\",\"action\": \"Created\",\"action_time\": \"2023-03-01 02:45:58.69\",\"description\": \"Create event id=1 successed\",\"revision\":\"1\"}," + 
                                            		"{\"user\": \"admin\",\"action\": \"Updated\",\"action_time\": \"2023-03-02 02:45:58.69\",\"description\": \"Updated event id=1 successed\",\"revision\":\"1\"}]",
                                            summary = "Get Event activities by eventId." 
                                            )
                            )}),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    public Response getEventActivities(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId
    );
    
    /**
     * Maps GET /v1/events/{eventId}/productions/{productionId}/activities. For example,
     * /v1/events/1/productions/7/activities binds eventId "1" and productionId "7". The documented
     * response uses the same activity entry shape as the event history, with descriptions naming a
     * production. The Production tag groups it with the production operations in generated
     * documentation, even though the path sits under an event.
     */
    @GET
    @Path("/{eventId}/productions/{productionId}/activities")
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Get Production Activities",
            description = "Gets the production resource using CMS persistent ID or the ID of an external system.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "activities", ref = "#/components/schemas/activities"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = "[{\"user\": \"admin\",\"action\": \"Created\",\"action_time\": \"2023-03-01 02:45:58.69\",\"description\": \"Create production id=1 successed\",\"revision\":\"1\"}," + 
                                             		"{\"user\": \"admin\",\"action\": \"Updated\",\"action_time\": \"2023-03-02 02:45:58.69\",\"description\": \"Updated production id=1 successed\",\"revision\":\"1\"}]",
                                            summary = "Get production activities by eventId and productionId." 
                                            )
                            )}),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    public Response getProductionActivities(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId,
            @io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_PRODUCTIONS_IDS
            )
            @PathParam("productionId") String productionId
    );
    
    /**
     * Maps POST /v1/events/{eventId}/productions. The parent event is chosen by the path segment,
     * and the new production is described by the JSON body documented with
     * PRODUCTION_REQUEST_SAMPLE; as with createEvent, no entity parameter is bound. The Swagger
     * RequestBody annotation is written here with its fully qualified name, which is the same type
     * as the imported one. The publish flag defaults to true and converts as in createEvent.
     * Documented outcomes mirror event creation: 200 with a production body, 409 and 500.
     */
    @POST
    @Path("/{eventId}/productions")
    @io.swagger.v3.oas.annotations.parameters.RequestBody(
    		description = "Creates a production by ID.",
            required = true,
            content = {
                    @io.swagger.v3.oas.annotations.media.Content(
                            mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
                            examples = @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    value = PRODUCTION_REQUEST_SAMPLE,
                                    summary = "Creates a production."))}
    )
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Production Creation ",
            description = "This API creates a new production for the event by "
					+ "CMS persistent ID or the ID of the external system and returns the "
					+ "information of the newly created production.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = PRODUCTION_RESPONSE_SAMPLE,
                                            summary = "Get an production by Id.")
                            )}),
                    @ApiResponse(responseCode = "409", description = "Conflict"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    
    public Response createProduction(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "true",
                    description = "When set to true, workflow will be triggered to provision downstream components after saving this production; " +
                            "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow." 
            )
            @DefaultValue("true") @QueryParam("publish") Boolean publish
    );
    
    /**
     * Maps GET /v1/events/{eventId}/productions/{productionId} with no body. Each identifier has
     * its own shared description constant and may be a persistent or an external ID.
     * {productionId} covers one segment, so a path with a trailing /activities goes to
     * getProductionActivities instead. The documented success body is PRODUCTION_RESPONSE_SAMPLE;
     * 404 is the documented result when the lookup fails.
     */
    @GET
    @Path("/{eventId}/productions/{productionId}")
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Get Production",
            description = "Get a production by CMS persistent ID or the ID of the external system.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = PRODUCTION_RESPONSE_SAMPLE,
                                            summary = "Get a production by Id.")
                            )}),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    public Response getProduction(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId,
            @io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_PRODUCTIONS_IDS
            )
            @PathParam("productionId") String productionId
    );
    
    /**
     * Maps PUT /v1/events/{eventId}/productions/{productionId}, with the production body
     * documented by PRODUCTION_REQUEST_SAMPLE and a publish flag that defaults and converts as in
     * createEvent. It shares the PUT method with updateProductionStatus, and only the literal
     * status segment tells them apart. PUT /v1/events/1/productions/7/status therefore reaches the
     * status method; it never arrives here with productionId "7/status", since a template variable
     * spans one segment.
     */
    @PUT
    @Path("/{eventId}/productions/{productionId}")
    @RequestBody(
            description = "Update a production by ID.",
            required = true,
            content = {
                    @io.swagger.v3.oas.annotations.media.Content(
                            mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
                            examples = @ExampleObject(
                                    name = "Sample JSON Request Body",
                                    value = PRODUCTION_REQUEST_SAMPLE,
                                    summary = "Update a production."))}
    )
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Update Production",
            description = "This API is used to update the existing Production resource by CMS persistent ID or External system's Id .",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = PRODUCTION_RESPONSE_SAMPLE,
                                            summary = "Update a production by Id.")
                            )}),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    public Response updateProduction(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId,
            @io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_PRODUCTIONS_IDS
            )
            @PathParam("productionId") String productionId,
            @io.swagger.v3.oas.annotations.Parameter(
                    example = "true",
                    description = "When set to true, workflow will be triggered to provision downstream components after saving this production; " +
                            "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow." 
            )
            @DefaultValue("true") @QueryParam("publish") Boolean publish
    );
    
    /**
     * Maps PUT /v1/events/{eventId}/productions/{productionId}/status. Its body schema is declared
     * inline, with an example holding a single status field, rather than referring to a components
     * entry as the other operations do. The operation description ties it to reporting a channel's
     * status after create, update, stop or delete actions. Unlike the other writes it declares no
     * publish parameter, so no query value is bound for this call. The documented success body is
     * a full production, the same PRODUCTION_RESPONSE_SAMPLE as the other production operations.
     */
    @PUT
    @Path("/{eventId}/productions/{productionId}/status")
    @io.swagger.v3.oas.annotations.parameters.RequestBody(
            description = "Update production status by Id.",
            required = true,
            content = {
                    @io.swagger.v3.oas.annotations.media.Content(
                            mediaType = MediaType.APPLICATION_JSON,
                            schema = @Schema(
                                    name = "status",
                                    description = "Update Production Status by CMS persistent Id.",
                                    example = "{\"status\":\"Created\"}"))}
    )
    @io.swagger.v3.oas.annotations.Operation(
            summary = "Update Production Status",
            description = "Synchronize the channel status to CMS for EAE whenever EAE "
					+ "triggers actions (create / update / stop / delete) on the channel.",
            requestBody = @io.swagger.v3.oas.annotations.parameters.RequestBody(description = "Inside Operation"),
            tags = {"Production"},
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "OK",
                            content = {@Content(
                                    mediaType = MediaType.APPLICATION_JSON,
                                    schema = @Schema(name = "production", ref = "#/components/schemas/productionResponse"),
                                    examples = @ExampleObject(
                                            name = "Sample JSON Response Body",
                                            value = PRODUCTION_RESPONSE_SAMPLE,
                                            summary = "Update a production status by Id.")
                            )}),
                    @ApiResponse(responseCode = "404", description = "Not Found"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    public Response updateProductionStatus(
    		@Context HttpServletRequest httpServletRequest,
    		@Context Request request,
    		@io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_EVENT_IDS
            )
            @PathParam("eventId") String eventId,
            @io.swagger.v3.oas.annotations.Parameter(
                    example = "1",
                    description = DESCRIPTION_PRODUCTIONS_IDS
            )
            @PathParam("productionId") String productionId
    );
   
}
