/*
 * Declares the JAX-RS contract for an events API under /v1/events, where productions sit beneath
 * events and both kinds of record expose a change history, with JSON in and out. Every method
 * returns a raw Response and gets the servlet request plus the JAX-RS Request by injection. No
 * method binds the JSON body to a parameter, so the body is reachable only through those injected
 * objects. Path IDs and the publish flag are the only values bound from the URL. The string
 * constants feed the OpenAPI annotations as examples and shared parameter text.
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
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public interface IEventResource {
	
    // Interface fields are implicitly public, static and final. Each is built only from
    // concatenated literals, so it is a compile-time constant, which annotation attributes such as
    // ExampleObject.value require. This sample carries externalId, schedule times in ISO-8601 UTC
    // form, a nested location, name/values labels and a teams array whose entries carry a role. It
    // is the documented request example for both create and update.
    static final String EVENT_REQUEST_SAMPLE = "{\"externalId\":\"0021800498\",\"name\":\"State Farm All-Star Saturday Night\","
    		+ "\"description\":\"Regional\",\"eventType\":\"Game\",\"league\":\"League-Abbreviation\","
    		+ "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\",\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\",\"actualStart\":\"2019-12-18T23:17:48.02Z\",\"actualEnd\":\"2019-12-18T23:47:48.02Z\","
			+ "\"location\":{\"externalId\":\"218004982\",\"name\":\"Spectrum Center\",\"address\":\"Charlotte\",\"city\":\"Charlotte\",\"stateOrProvince\":\"NC\",\"country\":\"US\"},"
			+ "\"labels\":[{\"name\":\"sportName\",\"values\":[\"basketball\"]}],"
			+ "\"teams\":[{\"name\":\"Rocket\",\"externalId\":\"1610612745\",\"role\":\"home\"},"
			+ "{\"name\":\"Thunder\",\"externalId\":\"1610612760\",\"role\":\"away\"}]}";
 
    // The response sample adds fields absent from the request: a numeric id, a status, and
    // created_at and updated_at timestamps in a space-separated form rather than the ISO form used
    // for schedule fields. It also adds a productions array whose entries hold their own id,
    // status and a subscriptions list of numbers. Editing it changes only the documented example,
    // not what the service returns.
    static final String EVENT_RESPONSE_SAMPLE = "{\"id\":31890001,\"externalId\":\"0021800498\",\"status\":\"Created\","
    		+ "\"created_at\":\"2018-12-18 01:45:58.69\",\"updated_at\":\"2019-12-18 02:45:58.69\",\"name\":\"State Farm All-Star Saturday Night\","
    		+ "\"description\":\"Regional\",\"eventType\":\"Game\",\"league\":\"League-Abbreviation\","
    		+ "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\",\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\",\"actualStart\":\"2019-12-18T23:17:48.02Z\",\"actualEnd\":\"2019-12-18T23:47:48.02Z\","
			+ "\"location\":{\"externalId\":\"218004983\",\"name\":\"Spectrum Center\",\"address\":\"Charlotte\",\"city\":\"Charlotte\",\"stateOrProvince\":\"NC\",\"country\":\"US\"},"
			+ "\"labels\":[{\"name\":\"sportName\",\"values\":[\"basketball\"]}],"
			+ "\"teams\":[{\"name\":\"Rocket\",\"externalId\":\"1610612745\",\"role\":\"home\"},"
			+ "{\"name\":\"Thunder\",\"externalId\":\"1610612760\",\"role\":\"away\"}],"
			+ "\"productions\":[{\"id\":1,\"externalId\":\"1021800498\",\"status\":\"New\",\"created_at\":\"2018-12-18 01:45:58.69\",\"updated_at\":\"2019-12-18 02:45:58.69\",\"name\":\"NBA\","
			+ "\"description\":\"description productions\",\"productionType\":\"audio\",\"subscriptions\":[1,2]}]}";

	// This is the request sample without externalId, matching how updateEvent takes the event's
	// identity from the path instead of the body.
	static final String EVENT_UPDATE_SAMPLE = "{\"name\":\"State Farm All-Star Saturday Night\","
			+ "\"description\":\"Regional\",\"eventType\":\"Game\",\"league\":\"League-Abbreviation\","
			+ "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\",\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\",\"actualStart\":\"2019-12-18T23:17:48.02Z\",\"actualEnd\":\"2019-12-18T23:47:48.02Z\","
			+ "\"location\":{\"externalId\":\"218004981\",\"name\":\"Spectrum Center\",\"address\":\"Charlotte\",\"city\":\"Charlotte\",\"stateOrProvince\":\"NC\",\"country\":\"US\"},"
			+ "\"labels\":[{\"name\":\"sportName\",\"values\":[\"basketball\"]}],"
			+ "\"teams\":[{\"name\":\"Rocket\",\"externalId\":\"1610612745\",\"role\":\"home\"},"
			+ "{\"name\":\"Thunder\",\"externalId\":\"1610612760\",\"role\":\"away\"}]}";
			
	// Besides identity and labels, a production request carries productionType, qualityLevel, a
	// boolean liveToOnDemand and geoPolicyIds as a list of strings.
	static final String PRODUCTION_REQUEST_SAMPLE = "{\"externalId\":\"1021800498\",\"name\":\"NBA\",\"description\":\"description productions\","
			+ "\"productionType\":\"audio\",\"qualityLevel\":\"HD\",\"liveToOnDemand\": false,\"labels\":[{\"name\":\"sportName\",\"values\":[\"basketball\"]}],"
			+ "\"geoPolicyIds\":[\"restricted\"]}";

	// A partial production body with only name, description and qualityLevel, showing an update
	// that leaves the other fields out.
	static final String PRODUCTION_UPDATE_SAMPLE = "{\"name\":\"NBA\",\"description\":\"description productions\",\"qualityLevel\":\"ReachHD\"}";
	
	// Mirrors the production request fields and adds id, status, the two audit timestamps and
	// subscriptions. The same string is the 200 example for creating, reading, updating and
	// status-updating a production.
	static final String PRODUCTION_RESPONSE_SAMPLE = "{\"id\":1,\"externalId\":\"1021800498\",\"status\":\"New\",\"created_at\":\"2018-12-18 01:45:58.69\","
			+ "\"updated_at\":\"2019-12-18 02:45:58.69\",\"name\":\"NBA\",\"description\":\"description productions\",\"productionType\":\"audio\","
			+ "\"qualityLevel\":\"HD\",\"liveToOnDemand\": false,\"labels\":[{\"name\":\"sportName\",\"values\":[\"basketball\"]}],\"geoPolicyIds\":[\"restricted\"],"
			+ "\"subscriptions\":[1,2]}";
	
	// Shared parameter text for every eventId path parameter. Since either kind of ID is accepted,
	// path IDs are typed as String. An external value such as the sample's "0021800498" therefore
	// reaches the method with its leading zeros intact instead of being parsed as a number.
	static final String DESCRIPTION_EVENT_IDS = "CMS persistent ID or the ID of an external system for this event.";
	// Same wording for productionId path parameters, which likewise accept either form of ID.
	static final String DESCRIPTION_PRODUCTIONS_IDS = "CMS persistent ID or the ID of an external system for this production.";
	
	// POST to the collection root. @Path("") adds nothing, so the route is exactly /v1/events.
	// publish is bound through JAX-RS Boolean conversion: a missing query parameter takes the
	// default "true", "?publish=TRUE" gives true, and any other text such as "?publish=0" gives
	// false rather than an error. Per the parameter text, false only stores the data and leaves
	// the workflow to a later publish call. The documented outcomes are 200 with the created
	// event, 409 and 500.
	@POST
    @Path("")
	@Operation(summary = "Event Creation", description = "This API creates a new event and returns the newly created event information.", 
													tags = { "Event" }, 
													requestBody = @RequestBody(description = "Inside Operation"),
													responses = {@ApiResponse(responseCode = "200", description = "OK",
									    							  content = @Content(mediaType = MediaType.APPLICATION_JSON,
									    									  		 schema = @Schema(name="event", ref = "#/components/schemas/eventResponse"),
									    									  		 examples = @ExampleObject(name = "Sample JSON Response Body", value = EVENT_RESPONSE_SAMPLE, summary = "Creates an event."))),
									    		  @ApiResponse(responseCode = "409", description = "Conflict"),
									    		  @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	@RequestBody(description = "Creates an event.", 
				 required = true, 
				 content = @Content(mediaType = MediaType.APPLICATION_JSON,
    							    schema = @Schema(name="events", ref = "#/components/schemas/eventRequest"),
    							    examples = @ExampleObject(name = "Sample JSON Request Body", value = EVENT_REQUEST_SAMPLE, summary = "Creates an event.")))

	Response createEvent(@Context HttpServletRequest httpRequest, 
			 			 @Context javax.ws.rs.core.Request request,
			 			 @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this event; "
			 			 									  + "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", 
			 			 			example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);
	
	// PUT on a single event, identified by the eventId path segment rather than by the body. The
	// request example's summary states that productions are not updated through this call, so
	// production changes go through the production endpoints. publish follows the same
	// default-true conversion as createEvent. The documented errors are 404 and 500; unlike
	// create, no 409 is listed.
	@PUT
    @Path("/{eventId}")
	@Operation(summary = "Update Event", description = "This API is used to update the existing Event resource.", 
													tags = { "Event" },
													requestBody = @RequestBody(description = "Inside Operation"),
													responses = {@ApiResponse(responseCode = "200", description = "OK",
		  									  				  		  		  content = @Content(mediaType = MediaType.APPLICATION_JSON,
		  									  				  		    				     schema = @Schema(name="event", ref = "#/components/schemas/eventResponse"),
																							     examples = @ExampleObject(name = "Sample JSON Response Body", value = EVENT_RESPONSE_SAMPLE, summary = "Creates an event."))), 		  
										   		 @ApiResponse(responseCode = "404", description = "Not Found"),
										   		 @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	@RequestBody(description = "Update an event by Id.", 
				 required = true, 
				 content = @Content(mediaType = MediaType.APPLICATION_JSON,
								    schema = @Schema(name="event", ref = "#/components/schemas/eventRequest"),
								    examples = @ExampleObject(name = "Sample JSON Request Body", value = EVENT_REQUEST_SAMPLE, summary = "Update an event by Id. Won't support updating the productions data when update event")))
	
	Response updateEvent(@Context HttpServletRequest httpRequest, 
			 			 @Context javax.ws.rs.core.Request request, 
			 			 @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
			 			 @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this event; When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", 
			 			 			example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);


	// A read-only lookup of one event by either kind of ID. It takes no publish flag and no body,
	// and its 200 example is the full event response, productions included.
	@GET
    @Path("/{eventId}")
	@Operation(summary = "Get Event", description = "Gets the Event resource using ID.", 
			 										   tags = { "Event" }, 
			 										   requestBody = @RequestBody(description = "Inside Operation"),
			 										   responses = {@ApiResponse(responseCode = "200", description = "OK",
		    							    				  		 content = @Content(mediaType = MediaType.APPLICATION_JSON,
		    							    				   			   					schema = @Schema(name="event", ref = "#/components/schemas/eventResponse"),
		    							    				   			   					examples = @ExampleObject(name = "Sample JSON Response Body", value = EVENT_RESPONSE_SAMPLE, summary = "Get an event."))), 		  
		    							    			  @ApiResponse(responseCode = "404", description = "Not Found"),
		    							    			  @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	Response getEvent(@Context HttpServletRequest httpRequest, 
			 		  @Context javax.ws.rs.core.Request request, 
			 		  @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId);


	// Returns the event's change history as a JSON array. Per the inline example, each entry has
	// user, action, action_time, description and revision, with actions such as Created and
	// Updated. The example is written inline rather than as a constant, which still compiles
	// because a concatenation of literals is a constant expression.
	@GET
    @Path("/{eventId}/activities")
	@Operation(summary = "Get Event Activities", description = "Get event activities by CMS persistent ID or the ID of an external system.", 
												  tags = { "Event" }, 
												  requestBody = @RequestBody(description = "Inside Operation"),
												  responses = {@ApiResponse(responseCode = "200", description = "OK",
			    							    				content = @Content(mediaType = MediaType.APPLICATION_JSON,
			    							    				   				   schema = @Schema(name="activities", ref = "#/components/schemas/activities"),
			    							    				   				   examples = @ExampleObject(name = "Sample JSON Response Body", value = "[{\"user\": \"admin\",\"action\": \"Created\",\"action_time\": \"2023-03-01 02:45:58.69\",\"description\": \"Create event id=1 successed\",\"revision\":\"1\"},"
			    							    				   				   		+ "{\"user\": \"admin\",\"action\": \"Updated\",\"action_time\": \"2023-03-02 02:45:58.69\",\"description\": \"Updated event id=1 successed\",\"revision\":\"1\"}]", summary = "Get Event activities by eventId."))), 		  
			    							    			 @ApiResponse(responseCode = "404", description = "Not Found"),
			    							    			 @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	Response getEventActivities(@Context HttpServletRequest httpRequest, 
			 		  			@Context javax.ws.rs.core.Request request, 
			 		  			@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId);
	
	
	// Returns the same history shape, scoped to one production. Both IDs come from the path, so a
	// caller must supply the parent event as well as the production; 404 and 500 are the
	// documented errors.
	@GET
    @Path("/{eventId}/productions/{productionId}/activities")
	@Operation(summary = "Get Production Activities", description = "Gets the production resource using CMS persistent ID or the ID of an external system.", 
													 tags = { "Production" }, 
													 requestBody = @RequestBody(description = "Inside Operation"),
													 responses = {@ApiResponse(responseCode = "200", description = "OK",
					    							    				content = @Content(mediaType = MediaType.APPLICATION_JSON,
					    							    				   				   schema = @Schema(name="activities", ref = "#/components/schemas/activities"),
					    							    				   				   examples = @ExampleObject(name = "Sample JSON Response Body", value = "[{\"user\": \"admin\",\"action\": \"Created\",\"action_time\": \"2023-03-01 02:45:58.69\",\"description\": \"Create production id=1 successed\",\"revision\":\"1\"},"
					    							    				   				   		+ "{\"user\": \"admin\",\"action\": \"Updated\",\"action_time\": \"2023-03-02 02:45:58.69\",\"description\": \"Updated production id=1 successed\",\"revision\":\"1\"}]", summary = "Get production activities by eventId and productionId."))), 		  
																  @ApiResponse(responseCode = "404", description = "Not Found"),
																  @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	Response getProductionActivities(@Context HttpServletRequest httpRequest, 
			 		  			 @Context javax.ws.rs.core.Request request, 
			 		  			 @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
			 		  			 @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId);

	// Creates a production under the event named in the path. The sample body carries the
	// production's own externalId, while its parent event comes only from the URL. The
	// method-level @RequestBody holds the real schema and example; the one nested in @Operation
	// has only the description text. publish behaves as in createEvent, and 409 is the documented
	// conflict outcome.
	@POST
    @Path("/{eventId}/productions")
	@RequestBody(description = "Creates a production by ID.", 
				 required = true, 
				 content = @Content(mediaType  = MediaType.APPLICATION_JSON,
								    schema = @Schema(name="production", ref = ("#/components/schemas/productionRequest")),
								    examples = @ExampleObject(name = "Sample JSON Request Body", value = PRODUCTION_REQUEST_SAMPLE, summary = "Creates a production.")))
	@Operation(summary = "Production Creation ", description = "This API creates a new production for the event by CMS persistent ID or the ID of the external system and returns the information of the newly created production.", 
													 tags = { "Production" }, 
													 requestBody = @RequestBody(description = "Inside Operation"),
													 responses = {@ApiResponse(responseCode = "200", description = "OK",
		    							    				  	   content = @Content(mediaType = MediaType.APPLICATION_JSON,
		    							    				   		  	 		 schema = @Schema(name="production", ref = "#/components/schemas/productionResponse"),
		    							    				   		  	 		 examples = @ExampleObject(name = "Sample JSON Response Body", value = PRODUCTION_RESPONSE_SAMPLE, summary = "Get an production by Id."))), 		  
		    							    			 @ApiResponse(responseCode = "409", description = "Conflict"),
		    							    			 @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	Response createProduction(@Context HttpServletRequest httpRequest, 
			 				  @Context javax.ws.rs.core.Request request, 
			 				  @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
			 				  @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this production; "
												      + "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", 
												example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);

	// Fetches one production through its parent event. No query parameters are bound, and the 200
	// example is the shared production response sample.
	@GET
    @Path("/{eventId}/productions/{productionId}")
	@Operation(summary = "Get Production", description = "Get a production by CMS persistent ID or the ID of the external system.", 
													 tags = { "Production" }, 
													 requestBody = @RequestBody(description = "Inside Operation"),
													 responses = {@ApiResponse(responseCode = "200", description = "OK",
								    							 content = @Content(mediaType = MediaType.APPLICATION_JSON,
							    			 	 		 				  		schema = @Schema(name="production", ref = "#/components/schemas/productionResponse"),
							    			 	 		 				  		examples = @ExampleObject(name = "Sample JSON Response Body", value = PRODUCTION_RESPONSE_SAMPLE, summary = "Get a production by Id."))), 		  
								    	 		 	 @ApiResponse(responseCode = "404", description = "Not Found"),
								    	 		 	 @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	Response getProduction(@Context HttpServletRequest httpRequest, 
						   @Context javax.ws.rs.core.Request request, 
						   @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
						   @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId);

	// Updates a production addressed by both path IDs. The documented request example is the full
	// production request sample. publish again defaults to true with the same string-to-Boolean
	// rules, so an omitted flag triggers the workflow its parameter text describes.
	@PUT
    @Path("/{eventId}/productions/{productionId}")
	@RequestBody(description = "Update a production by ID.", 
				 required = true, 
				 content = @Content(mediaType = MediaType.APPLICATION_JSON, 
		   					        schema = @Schema(name="production", ref = "#/components/schemas/productionRequest"),
								    examples = @ExampleObject(name = "Sample JSON Request Body", value = PRODUCTION_REQUEST_SAMPLE, summary = "Update a production.")))

	@Operation(summary = "Update Production", description = "This API is used to update the existing Production resource by CMS persistent ID or External system's Id .", 
																 tags = { "Production" },
																 requestBody = @RequestBody(description = "Inside Operation"),
																 responses = {@ApiResponse(responseCode = "200", description = "OK",
									    							 			   content = @Content(mediaType = MediaType.APPLICATION_JSON,
									    													 		  schema = @Schema(name="production", ref = "#/components/schemas/productionResponse"),
									    													 		  examples = @ExampleObject(name = "Sample JSON Response Body", value = PRODUCTION_RESPONSE_SAMPLE, summary = "Update a production by Id."))), 		  
										   			 	 @ApiResponse(responseCode = "404", description = "Not Found"),
										   			 	 @ApiResponse(responseCode = "500", description = "Internal Server Error")})    							    			  
	Response updateProduction(@Context HttpServletRequest httpRequest, 
							  @Context javax.ws.rs.core.Request request, 
							  @Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
							  @Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId,
							  @Parameter(description = "When set to true, workflow will be triggered to provision downstream components after saving this production; "
									  									  + "When set to false, the data will be stored to DB, and later the publish API will be called to trigger workflow.", 
			 			 			 			example = "true") @DefaultValue("true") @QueryParam("publish") Boolean publish);

	// A narrow status write on the /status sub-resource. Its body schema is given inline with the
	// example {"status":"Created"} instead of a components reference, and the response is the
	// whole updated production. It takes no publish flag. Request here is the imported
	// javax.ws.rs.core.Request, the same type the other methods spell out in full, so every method
	// shares one injection shape.
	@PUT
    @Path("/{eventId}/productions/{productionId}/status")
	@RequestBody(description = "Update production status by Id.", 
				 required = true, content = @Content(mediaType = MediaType.APPLICATION_JSON,
				 									 schema = @Schema(name = "status", description = "Update Production Status by CMS persistent Id.", example = "{\"status\":\"Created\"}")))
	@Operation(summary = "Update Production Status", description = "Synchronize the channel status to CMS for EAE whenever EAE triggers actions (create / update / stop / delete) on the channel.", 
														 tags = { "Production" },
														 requestBody = @RequestBody(description = "Inside Operation"),
														 responses = {@ApiResponse(responseCode = "200", description = "OK",
											    							 		   content = @Content(mediaType = MediaType.APPLICATION_JSON,
											    							 				              schema = @Schema(name="production", ref = "#/components/schemas/productionResponse"),
											    							 				              examples = @ExampleObject(name = "Sample JSON Response Body", value = PRODUCTION_RESPONSE_SAMPLE, summary = "Update a production status by Id."))), 		  
											   			 	 @ApiResponse(responseCode = "404", description = "Not Found"),
											   			 	 @ApiResponse(responseCode = "500", description = "Internal Server Error")})
	Response updateProductionStatus(@Context HttpServletRequest httpRequest, 
								    @Context Request request, 
								   	@Parameter(description = DESCRIPTION_EVENT_IDS, example = "1") @PathParam("eventId") String eventId,
								   	@Parameter(description = DESCRIPTION_PRODUCTIONS_IDS, example = "1") @PathParam("productionId") String productionId);
	
}
