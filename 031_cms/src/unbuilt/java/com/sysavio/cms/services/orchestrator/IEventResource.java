/*
 * Declares the JAX-RS contract for a JSON API rooted at /v1/events. It covers creating, updating
 * and reading events, reading the activity history of an event or of one of its productions, and
 * creating, reading, updating and status-updating productions nested under an event. Each method
 * receives the servlet request and the JAX-RS Request through @Context, along with its path and
 * query parameters. No method takes the JSON body as a Java parameter; the bodies appear only in
 * the OpenAPI annotations. The String constants at the top supply those annotations with parameter
 * descriptions and example payloads.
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
	
	
	// DESCRIPTION
	String DESCRIPTION_EVENT_IDS =  "CMS persitent ID or the ID of an external system for this event.";
	/**
	 * Used for every productionId path parameter. Like the event variant above it, it allows
	 * either the CMS persistent ID or an external system's ID in the same segment, which is why
	 * every ID parameter is typed String. For example, the sample event has id 31890001 and
	 * externalId "0021800498", and a numeric type would drop that external ID's leading zeros.
	 */
	String DESCRIPTION_PRODUCTIONS_IDS =  "CMS persitent ID or the ID of an external system for this production.";
	//RESPONE SAMPLE

	String EVENT_RESPONE_SAMPLE = "{\"id\":31890001,\"externalId\":\"0021800498\",\"status\":\"Created\",\"created_at\":\"2018-12-18 01:45:58.69\",\"updated_at\":\"2019-12-18 02:45:58.69\",\"name\":\"State Farm All-Star Saturday Night\",\"description\":\"Regional\",\"eventType\":\"Game\",\"scheduledStart\":\"2019-12-18T23:07:48.02Z\",\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\",\"actualStart\":\"2019-12-18T23:17:48.02Z\",\"actualEnd\":\"2019-12-18T23:47:48.02Z\",\"location\":{\"externalId\":\"218004983\",\"name\":\"Spectrum Center\",\"address\":\"Charlotte\",\"city\":\"Charlotte\",\"stateOrProvince\":\"NC\",\"country\":\"US\"},"
			+ "\"teams\":[{\"name\":\"Rocket\",\"externalId\":\"1610612745\",\"role\":\"home\"},{\"name\":\"Thunder\",\"externalId\":\"1610612760\",\"role\":\"away\"}],"
			+ "\"productions\":[{\"id\":1,\"externalId\":\"1021800498\",\"status\":\"New\",\"created_at\":\"2018-12-18 01:45:58.69\",\"updated_at\":\"2019-12-18 02:45:58.69\",\"name\":\"NBA\",\"description\":\"description productions\",\"productionType\":\"audio\",\"subscriptions\":[1,2]}]}";
	
	
	
	String EVENT_REQUEST_SAMPLE = "{\"externalId\":\"0021800498\",\"name\":\"State Farm All-Star Saturday Night\",\"description\":\"Regional\",\"eventType\":\"Game\",\"scheduledStart\":\"2019-12-18T23:07:48.02Z\",\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\",\"actualStart\":\"2019-12-18T23:17:48.02Z\",\"actualEnd\":\"2019-12-18T23:47:48.02Z\",\"location\":{\"externalId\":\"218004982\",\"name\":\"Spectrum Center\",\"address\":\"Charlotte\",\"city\":\"Charlotte\",\"stateOrProvince\":\"NC\",\"country\":\"US\"},"
			+ "\"teams\":[{\"name\":\"Rocket\",\"externalId\":\"1610612745\",\"role\":\"home\"},{\"name\":\"Thunder\",\"externalId\":\"1610612760\",\"role\":\"away\"}]}";
	
	/**
	 * Same object as the single element of the productions array inside EVENT_RESPONE_SAMPLE, so
	 * the two samples should be edited together. subscriptions is a list of numeric IDs.
	 */
	String PRODUCTION_RESPONE_SAMPLE = "{\"id\":1,\"externalId\":\"1021800498\",\"status\":\"New\",\"created_at\":\"2018-12-18 01:45:58.69\",\"updated_at\":\"2019-12-18 02:45:58.69\",\"name\":\"NBA\",\"description\":\"description productions\",\"productionType\":\"audio\",\"subscriptions\":[1,2]}";
	
	/**
	 * Drops id, status, both timestamps and subscriptions, all of which show up only in the
	 * production response sample.
	 */
	String PRODUCTION_REQUEST_SAMPLE = "{\"externalId\":\"1021800498\",\"name\":\"NBA\",\"description\":\"description productions\",\"productionType\":\"audio\"}";
	
	/**
	 * Holds only name and description. externalId and productionType are absent.
	 */
	String PRODUCTION_UPDATE_SAMPLE="{\"name\":\"NBA\",\"description\":\"description productions\"}";
	
	/**
	 * Same shape as EVENT_REQUEST_SAMPLE but without externalId at the top level, leaving the
	 * event to be named by the eventId path segment.
	 */
	String EVENT_UPDATE_SAMPLE = "{\"name\":\"State Farm All-Star Saturday Night\",\"description\":\"Regional\",\"eventType\":\"Game\",\"scheduledStart\":\"2019-12-18T23:07:48.02Z\",\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\",\"actualStart\":\"2019-12-18T23:17:48.02Z\",\"actualEnd\":\"2019-12-18T23:47:48.02Z\",\"location\":{\"externalId\":\"218004981\",\"name\":\"Spectrum Center\",\"address\":\"Charlotte\",\"city\":\"Charlotte\",\"stateOrProvince\":\"NC\",\"country\":\"US\"},"
			+ "\"teams\":[{\"name\":\"Rocket\",\"externalId\":\"1610612745\",\"role\":\"home\"},{\"name\":\"Thunder\",\"externalId\":\"1610612760\",\"role\":\"away\"}]}";
	
	

   @POST
   @Path("")
   @Operation(summary = "Event Creation", description = "This API creates a new event and returns the newly created event information.",
   requestBody = @RequestBody(description = "Inside Operation"),tags = {"Event",},
	responses = {
			@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
					schema = @Schema( name = "event", ref = "#/components/schemas/eventRespone" ),
					examples =@ExampleObject(name = "Sample JSON Respone Body",value = EVENT_RESPONE_SAMPLE,summary = "Creates an event."))),
			@ApiResponse(responseCode = "409", description = "Conflict"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)
	@RequestBody(description = "Creates an event.",required = true,
		content = @Content(mediaType = "application/json", 
		schema = @Schema(name = "events", ref = "#/components/schemas/eventRequest"),
		examples = @ExampleObject(name = "Sample JSON Request Body",value = EVENT_REQUEST_SAMPLE,summary = "Creates an event.")))
	Response createEvent(
			@Context HttpServletRequest httpRequest, 
			@Context Request request,			
			@Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this event; When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);
	
	
	/**
	 * PUT /v1/events/{eventId}. eventId may be either the persistent or the external ID, as
	 * described by DESCRIPTION_EVENT_IDS. This route documents 404 for an unknown event where
	 * creation documents 409 for a conflict. publish follows the same default and parsing as
	 * createEvent. The request example's summary says that productions are not updated through
	 * this call; they have their own routes further down.
	 */
	@PUT
	@Path("/{eventId}")
	@Operation(summary = "Update Event", description = "This API is used to update the existing Event resource.",
	 requestBody = @RequestBody(description = "Inside Operation"),tags = {"Event",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "event", ref = "#/components/schemas/eventRespone" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = EVENT_RESPONE_SAMPLE,summary = "Creates an event."))),
				@ApiResponse(responseCode = "404", description = "Not Found"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)
	@RequestBody(description = "Update an event by Id.",required = true,
		content = @Content(mediaType = "application/json", 
		schema = @Schema(name = "event", ref = "#/components/schemas/eventRequest"),
		examples = @ExampleObject(name = "Sample JSON Request Body",value = EVENT_REQUEST_SAMPLE,summary = "Update an event by Id. Won't support updating the productions data when update event")))
	Response updateEvent(
			@Context HttpServletRequest httpRequest,
			@Context Request request,
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,			
			@Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this event; When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);
	
	
	/**
	 * GET on the same path as updateEvent, with no body and no publish flag. The documented 200
	 * example is the full event response, including the nested productions array. The event
	 * activities route that follows instead returns a JSON array of
	 * user/action/action_time/description/revision entries for the event.
	 */
	@GET
	@Path("/{eventId}")
	@Operation(summary = "Get Event", description = "Gets the Event resource using ID.",
	requestBody = @RequestBody(description = "Inside Operation"),tags = {"Event",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "event", ref = "#/components/schemas/eventRespone" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = EVENT_RESPONE_SAMPLE,summary = "Get an event."))),
				@ApiResponse(responseCode = "404", description = "Not Found"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)
	Response getEvent (
			@Context HttpServletRequest httpRequest,
			@Context Request request,			
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId);
	
	
	//----------Activities Part
	@GET
	@Path("/{eventId}/activities")
	@Operation(summary = "Get Event Activities", description = "Get event activities by CMS persitent ID or the ID of an external system.",
	requestBody = @RequestBody(description = "Inside Operation"),tags = {"Event",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "activities", ref = "#/components/schemas/activities" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = "[{\"user\": \"admin\","
								+ "\"action\": \"Created\","
								+ "\"action_time\": \"2023-03-01 02:45:58.69\","
								+ "\"description\": \"Create event id=1 successed\","
								+ "\"revision\":\"1\"},"
								+ "{\"user\": \"admin\","
								+ "\"action\": \"Updated\","
								+ "\"action_time\": \"2023-03-02 02:45:58.69\","
								+ "\"description\": \"Updated event id=1 successed\","
								+ "\"revision\":\"1\"}]",summary = "Get an Event activities by eventId."))),
				@ApiResponse(responseCode = "404", description = "Not Found"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)	
	Response getEventActivities (
			@Context HttpServletRequest httpRequest,
			@Context Request request,
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId);
	
	/**
	 * Nested under the event path, so the caller supplies both an eventId and a productionId, each
	 * accepting either kind of ID. The example response is an array of activity entries in the
	 * same shape as the event activities above. In it, revision is a JSON string rather than a
	 * number.
	 */
	@GET
	@Path("/{eventId}/productions/{productionId}/activities")
	@Operation(summary = "Get Production Activities", description = "Gets the production resource using CMS persitent ID or the ID of an external system.",
	requestBody = @RequestBody(description = "Inside Operation"),tags = {"Production",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "activities", ref = "#/components/schemas/activities" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = "[{\"user\": \"admin\","
								+ "\"action\": \"Created\","
								+ "\"action_time\": \"2023-03-01 02:45:58.69\","
								+ "\"description\": \"Create production id=1 successed\","
								+ "\"revision\":\"1\"},"
								+ "{\"user\": \"admin\","
								+ "\"action\": \"Updated\","
								+ "\"action_time\": \"2023-03-02 02:45:58.69\","
								+ "\"description\": \"Updated production id=1 successed\","
								+ "\"revision\":\"1\"}]",summary = "Get a production activities by Id."))),
				@ApiResponse(responseCode = "404", description = "Not Found"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)	
	Response getProductionActivities (
			@Context HttpServletRequest httpRequest,
			@Context Request request,
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
			@Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1")  @PathParam("productionId") String productionId );
	

	//----------End of Activities Part
	
	
	//----------Production Part 
	
	@POST
	@Path("/{eventId}/productions")
	@RequestBody(description = "Creates a production by ID.",required = true,
		content = @Content(mediaType = "application/json", 
		schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
		examples = @ExampleObject(name = "Sample JSON Request Body",value = PRODUCTION_REQUEST_SAMPLE,summary = "Creates a production.")))	
	@Operation(summary = "Production Creation ", description = "This API creates a new production for the event by CMS persitent ID or the ID of the external system and returns the information of the newly created production.",
	requestBody = @RequestBody(description = "Inside Operation"),tags = {"Production",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "production", ref = "#/components/schemas/productionRespone" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = PRODUCTION_RESPONE_SAMPLE,summary = "Get an production by Id."))),
				@ApiResponse(responseCode = "409", description = "Conflict"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)
	Response createProduction (
			@Context HttpServletRequest httpRequest,
			@Context Request request,
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
			@Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this production; When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);
	
	/**
	 * Shares its path with updateProduction below, so JAX-RS picks between them by verb (GET here,
	 * PUT there). The example response is PRODUCTION_RESPONE_SAMPLE, the same object an event
	 * response lists under productions. The createProduction route above instead POSTs to the
	 * /productions collection of the event. It documents 409 rather than 404, and it has its own
	 * publish flag defaulting to true.
	 */
	@GET
	@Path("/{eventId}/productions/{productionId}")
	@Operation(summary = "Get Production", description = "Get a production by CMS persitent ID or the ID of the external system.",
	requestBody = @RequestBody(description = "Inside Operation"),tags = {"Production",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "production", ref = "#/components/schemas/productionRespone" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = PRODUCTION_RESPONE_SAMPLE,summary = "Get a production by Id."))),
				@ApiResponse(responseCode = "404", description = "Not Found"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)	
	
	Response getProduction (
			@Context HttpServletRequest httpRequest,
			@Context Request request,
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
			@Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1")  @PathParam("productionId") String productionId );
	
	
	/**
	 * Updates one production under one event. publish has the same default and Boolean parsing as
	 * the other write routes: leaving it out still triggers the downstream workflow after saving,
	 * and only an explicit false stores the change without it. The documented request example is
	 * PRODUCTION_REQUEST_SAMPLE, including externalId and productionType.
	 */
	@PUT
	@Path("/{eventId}/productions/{productionId}")
	@RequestBody(description = "Update a production by ID.",required = true,
		content = @Content(mediaType = "application/json", 
		schema = @Schema(name = "production", ref = "#/components/schemas/productionRequest"),
		examples = @ExampleObject(name = "Sample JSON Request Body",value = PRODUCTION_REQUEST_SAMPLE,summary = "Update a production.")))	
	@Operation(summary = "Update Production", description = "This API is used to update the existing Production resource by CMS persitent ID or External system's Id .",
	requestBody = @RequestBody(description = "Inside Operation"),tags = {"Production",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "production", ref = "#/components/schemas/productionRespone" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = PRODUCTION_RESPONE_SAMPLE,summary = "Update a production by Id."))),
				@ApiResponse(responseCode = "404", description = "Not Found"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)
	Response updateProduction (
			@Context HttpServletRequest httpRequest,
			@Context Request request,
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,			
			@Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1")  @PathParam("productionId") String productionId,
			@Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this production; When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);
	
	
	/**
	 * A narrower PUT on the /status sub-resource. The body is a single status field, documented
	 * with an inline schema and example such as {"status":"Created"} rather than a components ref.
	 * There is no publish parameter here, unlike the other production writes. Per its description,
	 * it keeps the channel status held by the CMS in step with create, update, stop and delete
	 * actions taken on that channel. The full production is returned.
	 */
	@PUT
	@Path("/{eventId}/productions/{productionId}/status")
	@RequestBody(description = "Update production status by Id.",required = true,
		content = @Content(mediaType = "application/json", 
		schema = @Schema(name = "status", description = "Update Production Status by CMS persitent Id.", example="{\"status\":\"Created\"}")))	
	@Operation(summary = "Update Production Status", description = "Synchronize the channel status to CMS for EAE whenever EAE triggers actions (create / update / stop / delete) on the channel.",
	requestBody = @RequestBody(description = "Inside Operation"),tags = {"Production",},
		responses = {
				@ApiResponse(responseCode = "200", description = "OK",content = @Content(mediaType = "application/json", 
						schema = @Schema( name = "production", ref = "#/components/schemas/productionRespone" ),
						examples =@ExampleObject(name = "Sample JSON Respone Body",value = PRODUCTION_RESPONE_SAMPLE,summary = "Update a production status by Id."))),
				@ApiResponse(responseCode = "404", description = "Not Found"),
				@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)	
	Response updateProductionStatus (
			@Context HttpServletRequest httpRequest,
			@Context Request request,
			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,			
			@Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId);


}
