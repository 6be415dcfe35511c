package com.sysavio.cms.services.partner;

import com.sysavio.cms.services.resources.Partner;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

@Path("v1/content/partners")
public interface IPartnerService {
	
	/**
	 * Creates a single top level Partner
	 * 
	 * @param request - incoming http servlet request
	 * @param accept - indicates the format of the response body
	 * @param requestInfo - incoming jaxrs request information
	 * @param uriInfo - incoming uri information
	 * @param partner - partner to create
	 * @return - a Response object
	 */
	@Path("")
	@POST
	@Hidden
	@Consumes ({MediaType.APPLICATION_XML})
	@Produces ({MediaType.APPLICATION_XML})
	public Response create(@Context HttpServletRequest request,
			@HeaderParam("Accept") String accept,
			@Context javax.ws.rs.core.Request requestInfo,
			@Context javax.ws.rs.core.UriInfo uriInfo, 
			Partner partner);
	
	
	/**
	 * Creates a single top level Partner
	 * 
	 * @param request - incoming http servlet request
	 * @param accept - indicates the format of the response body
	 * @param requestInfo - incoming jaxrs request information
	 * @param uriInfo - incoming uri information
	 * @param body - the partner to create, as JSON text
	 * @return - a Response object
	 */
	@Operation(
		summary = "Create a single top-level Partner",
		tags = { "Partner" },
		requestBody = @RequestBody(
			description = "Inside Operation"
		),			
		responses = {
			@ApiResponse(responseCode = "200", description = "OK",
				content = {
					@Content(
						mediaType = MediaType.APPLICATION_JSON,
						schema = @Schema(ref = "#/components/schemas/partner"),
						examples = @ExampleObject(
						    name = "Sample JSON Response",
							value = "{\n\"partner\": {\n\"href\": \"https://{host}:{port}/v1/content/partners/{partnerId}\",\n\"type\": \"SOURCE\",\n\"isTenant\": false,\n\"name\": \"Name\",\n\"providerId\": \"Provider Id\",\n\"lookupKey\": \"Lookup Key\",\n\"firstName\": \"First Name\",\n\"lastName\": \"Last Name\",\n\"email\": \"partner@email.com\",\n\"isEmailNotify\": false,\n\"isSuccessNotify\": false,\n\"properties\": {\n\"entry\": [\n{\n\"key\": \"key1\",\n\"value\": \"value1\"\n}\n]\n}\n}\n}"
						)							
					),
					@Content(
						mediaType = MediaType.APPLICATION_XML,
						schema = @Schema(ref = "#/components/schemas/partner"),
						examples = @ExampleObject(
						    name = "Sample XML Response",
							value = "<partner xmlns=\"http://satv.ericsson.org/cms/services\" href=\"https://{host}:{port}/v1/content/partners/{partnerId}\">\n<type>SOURCE</type>\n<isTenant>false</isTenant>\n<name>Name</name>\n<providerId>Provider ID</providerId>\n<lookupKey>Lookup Key</lookupKey>\n<firstName>First Name</firstName>\n<lastName>Last Name</lastName>\n<email>partner@email.com</email>\n<isEmailNotify>false</isEmailNotify>\n<isSuccessNotify>false</isSuccessNotify>\n<properties>\n<entry>\n<key>key1</key>\n<value>value1</value>\n</entry>\n</properties>\n</partner>"
						)
					)
				}
			),
			@ApiResponse(responseCode = "400", description = "Bad Request"),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "415", description = "Unsupported Media Type"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)
	@RequestBody(
		required = true,
	    content = {
		@Content(
		    mediaType = MediaType.APPLICATION_JSON,
		    schema = @Schema(ref = "#/components/schemas/partner"),
		    examples = @ExampleObject(
		        name = "Sample Request Body in JSON",
		        summary = "Sample Request Body in JSON",
		        value = "{\n\"partner\": {\n\"type\": \"SOURCE\",\n\"isTenant\": false,\n\"name\": \"Name\",\n\"providerId\": \"Provider Id\",\n\"lookupKey\": \"Lookup Key\",\n\"firstName\": \"First Name\",\n\"lastName\": \"Last Name\",\n\"email\": \"partner@email.com\",\n\"isEmailNotify\": false,\n\"isSuccessNotify\": false,\n\"properties\": {\n\"entry\": [\n{\n\"key\": \"key1\",\n\"value\": \"value1\"\n}\n]\n}\n}\n}"
		    )
		),
		@Content(
		    mediaType = MediaType.APPLICATION_XML,
		    schema = @Schema(ref = "#/components/schemas/partner"),
		    examples = @ExampleObject(
		        name = "Sample Request Body in XML",
		        summary = "Sample Request Body in XML",
		        value = "<partner xmlns=\"http://satv.ericsson.org/cms/services\">\n<type>SOURCE</type>\n<isTenant>false</isTenant>\n<name>Name</name>\n<providerId>Provider ID</providerId>\n<lookupKey>Lookup Key</lookupKey>\n<firstName>First Name</firstName>\n<lastName>Last Name</lastName>\n<email>partner@email.com</email>\n<isEmailNotify>false</isEmailNotify>\n<isSuccessNotify>false</isSuccessNotify>\n<properties>\n<entry>\n<key>key1</key>\n<value>value1</value>\n</entry>\n</properties>\n</partner>"
		    )
		)
	    }
	)
	@Path("")
	@POST
	@Consumes ({MediaType.APPLICATION_JSON})
	@Produces ({MediaType.APPLICATION_JSON})
	@Mapped(namespaceMap={@XmlNsMap(namespace="http://satv.ericsson.org/cms/services", jsonName="")}, attributesAsElements="href")
	public Response create(@Context HttpServletRequest request,
			@Parameter (description="Indicate the format of the response body, it can be application/json or application/xml.",  hidden=true ) @HeaderParam("Accept") String accept,
			@Context javax.ws.rs.core.Request requestInfo,
			@Context javax.ws.rs.core.UriInfo uriInfo, 
			String body);
	
	//=========GET=========
	/**
	 * Displays the details for a specific Partner
	 * 
	 * @param request - incoming http servlet request
	 * @param idStr - partner identification number
	 * @param accept - indicates the format of the response body
	 * @param requestInfo - incoming jaxrs request information
	 * @param uriInfo - incoming uri information
	 * 
	 * @return - a Response object
	 */

	@Operation (
		summary = "Displays the details for a specific Partner",
		tags = { "Partner" },
		responses = {
			@ApiResponse(responseCode = "200", description = "OK",
				content = {
					@Content(
						mediaType = MediaType.APPLICATION_XML,
						schema = @Schema(ref = "#/components/schemas/partner"),
						examples = @ExampleObject(
						    name = "Sample XML Response",
							value = "<partner xmlns=\"http://satv.ericsson.org/cms/services\" href=\"https://{host}:{port}/v1/content/partners/{partnerId}\">\n<type>SOURCE</type>\n<isTenant>false</isTenant>\n<name>Name</name>\n<providerId>Provider ID</providerId>\n<lookupKey>Lookup Key</lookupKey>\n<firstName>First Name</firstName>\n<lastName>Last Name</lastName>\n<email>partner@email.com</email>\n<isEmailNotify>false</isEmailNotify>\n<isSuccessNotify>false</isSuccessNotify>\n<properties>\n<entry>\n<key>key1</key>\n<value>value1</value>\n</entry>\n</properties>\n</partner>"
						)
					),
					@Content(
						mediaType = MediaType.APPLICATION_JSON,
						schema = @Schema(ref = "#/components/schemas/partner"),
						examples = @ExampleObject(
						    name = "Sample JSON Response",
							value = "{\n\"partner\": {\n\"href\": \"https://{host}:{port}/v1/content/partners/{partnerId}\",\n\"type\": \"SOURCE\",\n\"isTenant\": false,\n\"name\": \"Name\",\n\"providerId\": \"Provider Id\",\n\"lookupKey\": \"Lookup Key\",\n\"firstName\": \"First Name\",\n\"lastName\": \"Last Name\",\n\"email\": \"partner@email.com\",\n\"isEmailNotify\": false,\n\"isSuccessNotify\": false,\n\"properties\": {\n\"entry\": [\n{\n\"key\": \"key1\",\n\"value\": \"value1\"\n}\n]\n}\n}\n}"
						)							
					)
				}
			),
			@ApiResponse(responseCode = "400", description = "Bad Request"),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "404", description = "Not Found"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)
	@Path("{id}")
	@GET
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@Mapped(namespaceMap={@XmlNsMap(namespace="http://satv.ericsson.org/cms/services", jsonName="")}, attributesAsElements="href")
	public Response get(@Context HttpServletRequest request,
			@Parameter (description = "Partner identification number.") @PathParam("id") Long idStr,
			@Parameter (description="Indicate the format of the response body, it can be application/json or application/xml.",  hidden=true ) @HeaderParam("Accept") String accept,
			@Context javax.ws.rs.core.Request requestInfo,
			@Context javax.ws.rs.core.UriInfo uriInfo);
	
	/**
	 * Displays all Partners or the Partners that match the filter criterion
	 * 
	 * @param request - incoming http servlet request
	 * @param accept - indicates the format of the response body
	 * @param tenantsStr - returns the Partners that are or are not tenants
	 * @param filterStr - returns the Partners that match this filter
	 * @param requestInfo - incoming jaxrs request information
	 * @param uriInfo - incoming uri information
	 * 
	 * @return - a response object
	 */

	@Operation (
		summary = "Display all Partners or the Partners that match the filter criterion",
		tags = { "Partner" },
		responses = {
			@ApiResponse(responseCode = "200", description = "OK",
				content = {
					@Content(
						mediaType = MediaType.APPLICATION_XML,
						schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
						examples = @ExampleObject(
						    name = "Sample XML Response",
							value = "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n<partner href=\"http://{host}:{port}/v1/content/partners/1\">\n<type>SELF</type>\n<isTenant>true</isTenant>\n<name>PROVIDER</name>\n<providerId>PROVIDER.EXAMPLE</providerId>\n<lookupKey>PROVIDER.EXAMPLE</lookupKey>\n<firstName>PROVIDER</firstName>\n<lastName>PROVIDER</lastName>\n<email>INFO@PROVIDER.EXAMPLE</email>\n<isEmailNotify>true</isEmailNotify>\n<properties/>\n</partner>\n<partner href=\"http://{host}:{port}/v1/content/partners/5\">\n<type>SOURCE</type>\n<isTenant>true</isTenant>\n<name>test01</name>\n<providerId>test01</providerId>\n<lookupKey>test01</lookupKey>\n<firstName></firstName>\n<lastName></lastName>\n<email>test01@test.com</email>\n<isEmailNotify>true</isEmailNotify>\n<properties/>\n</partner>\n</resourceList>"
							)
					),
					@Content(
						mediaType = MediaType.APPLICATION_JSON,
						schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
						examples = @ExampleObject(
						    name = "Sample JSON Response",
							value = "{\n\"resourceList\": {\n\"partner\": [\n{\n\"href\": \"http://{host}:{port}/v1/content/partners/1\",\n\"type\": \"SELF\",\n\"isTenant\": true,\n\"name\": \"PROVIDER\",\n\"providerId\": \"PROVIDER.EXAMPLE\",\n\"lookupKey\": \"PROVIDER.EXAMPLE\",\n\"firstName\": \"PROVIDER\",\n\"lastName\": \"PROVIDER\",\n\"email\": \"INFO@PROVIDER.EXAMPLE\",\n\"isEmailNotify\": true,\n\"properties\": \"\"\n},\n{\n\"href\": \"http://{host}:{port}/v1/content/partners/5\",\n\"type\": \"SOURCE\",\n\"isTenant\": true,\n\"name\": \"test01\",\n\"providerId\": \"test01\",\n\"lookupKey\": \"test01\",\n\"firstName\": \"\",\n\"lastName\": \"\",\n\"email\": \"test01@test.com\",\n\"isEmailNotify\": true,\n\"properties\": \"\"\n}\n]\n}\n}"
						)							
					)			
				}
			),
			@ApiResponse(responseCode = "400", description = "Bad Request"),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "404", description = "Not Found"),
			@ApiResponse(responseCode = "415", description = "Unsupported Media Type"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error")
		}
	)	
	@Path("all")
	@GET
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@Mapped(namespaceMap={@XmlNsMap(namespace="http://satv.ericsson.org/cms/services", jsonName="")}, attributesAsElements="href")
	public Response list (@Context HttpServletRequest request,
			@Parameter (description="Indicate the format of the response body, it can be application/json or application/xml.",  hidden=true ) @HeaderParam("Accept") String accept,
			@Parameter (description = "Returns the Partners that are or are not Tenants of the CMS User Portal. Its value can be true or false. If tenants is blank, it will return all the partners.") @QueryParam("tenants") String tenantsStr,
			@Parameter (description = "The search criteria<br/>filter=search_by:operator:search_value<br/>Support by search by name/providerId/lookupKey<br/>Supported operator: CONTAINS") @QueryParam("filter") String filterStr,
			@Context javax.ws.rs.core.Request requestInfo,
			@Context javax.ws.rs.core.UriInfo uriInfo);
	
	
	/**
	 * Displays all Partners and the associated Child Partners
	 * 
	 * @param request - incoming http servlet request
	 * @param accept - indicates the format of the response body
	 * @param requestInfo - incoming jaxrs request information
	 * @param uriInfo - incoming uri information
	 * 
	 * @return - a response object
	 */

	@Operation (
		summary = "Displays all Partners and the associated Child Partners",
		description = "<strong>Note</strong>: Only the Partners to which the user is associated display.",
		tags = { "Partner" },
		responses = {
			@ApiResponse(responseCode = "200", description = "OK",
				content = {
				@Content(
					mediaType = MediaType.APPLICATION_XML,
					schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
					examples = @ExampleObject(
					    name = "Sample XML Response",
						value = "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n<partner href=\"http://{host}:{port}/v1/content/partners/1\">\n<type>SELF</type>\n<isTenant>true</isTenant>\n<name>PROVIDER</name>\n<providerId>PROVIDER.EXAMPLE</providerId>\n<lookupKey>PROVIDER.EXAMPLE</lookupKey>\n<firstName>PROVIDER</firstName>\n<lastName>PROVIDER</lastName>\n<email>INFO@PROVIDER.EXAMPLE</email>\n<isEmailNotify>true</isEmailNotify>\n<properties/>\n</partner>\n<partner href=\"http://{host}:{port}/v1/content/partners/5\">\n<type>SOURCE</type>\n<isTenant>false</isTenant>\n<name>test01</name>\n<providerId>test01</providerId>\n<lookupKey>test01</lookupKey>\n<firstName></firstName>\n<lastName></lastName>\n<email>test01@test.com</email>\n<isEmailNotify>true</isEmailNotify>\n<properties/>\n<childPartners>\n<childPartner href=\"http://{host}:{port}/v1/content/partners/10\">\n<name>testPn05</name>\n<providerId>testPn05</providerId>\n<childPartners>\n<childPartner href=\"http://{host}:{port}/v1/content/partners/7\">\n<name>testPn18</name>\n<providerId>testPn18</providerId>\n</childPartner>\n</childPartners>\n</childPartner>\n</childPartners>\n</partner>\n</resourceList>"
					)
				),
			@Content(
				mediaType = MediaType.APPLICATION_JSON,
				schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
				examples = @ExampleObject(
				    name = "Sample JSON Response",
					value = "{\n\"resourceList\": {\n\"partner\": [{\n\"href\": \"http://{host}:{port}/v1/content/partners/1\",\n\"type\": \"SELF\",\n\"isTenant\": true,\n\"name\": \"PROVIDER\",\n\"providerId\": \"PROVIDER.EXAMPLE\",\n\"lookupKey\": \"PROVIDER.EXAMPLE\",\n\"firstName\": \"PROVIDER\",\n\"lastName\": \"PROVIDER\",\n\"email\": \"INFO@PROVIDER.EXAMPLE\",\n\"isEmailNotify\": true,\n\"properties\": \"\"\n},\n{\n\"href\": \"http://{host}:{port}/v1/content/partners/5\",\n\"type\": \"SOURCE\",\n\"isTenant\": false,\n\"name\": \"test01\",\n\"providerId\": \"test01\",\n\"lookupKey\": \"test01\",\n\"firstName\": \"\",\n\"lastName\": \"\",\n\"email\": \"test01@test.com\",\n\"isEmailNotify\": true,\n\"properties\": \"\",\n\"childPartners\": {\n\"childPartner\": {\n\"href\": \"http://{host}:{port}/v1/content/partners/10\",\n\"name\": \"testPn05\",\n\"providerId\": \"testPn05\",\n\"childPartners\": {\n\"childPartner\": {\n\"href\": \"http://{host}:{port}/v1/content/partners/7\",\n\"name\": \"testPn18\",\n\"providerId\": \"testPn18\"\n}\n}\n}\n}\n}\n]\n}\n}"
				)							
			)		
		}
	)
	,	@ApiResponse(responseCode = "400", description = "Bad Request"),
	@ApiResponse(responseCode = "401", description = "Unauthorized"),
	@ApiResponse(responseCode = "404", description = "Not Found"),
	@ApiResponse(responseCode = "415", description = "Unsupported Media Type"),
	@ApiResponse(responseCode = "500", description = "Internal Server Error")
}
)
@Path("")
@GET
@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
@Mapped(namespaceMap={@XmlNsMap(namespace="http://satv.ericsson.org/cms/services", jsonName="")}, attributesAsElements="href")
public Response listAssociatedPartners (@Context HttpServletRequest request,
	@Parameter(description = "Indicate the format of the response body, it can be application/json or application/xml.", hidden = true) @HeaderParam("Accept") String accept,
	@Context javax.ws.rs.core.Request requestInfo,
	@Context javax.ws.rs.core.UriInfo uriInfo);

//=========PUT=========
/**
 * Modifies the configuration for a specific Partner
 * 
 * @param request - incoming http servlet request
 * @param idStr - partner identification number
 * @param accept - specifies the response body format
 * @param requestInfo - incoming JaxRS request information
 * @param uriInfo - incoming uri information
 * @param partner - the new partner configuration
 * 
 * @return - a response object
 */
@Path("{id}")
@PUT
@Hidden
@Consumes ({MediaType.APPLICATION_XML})
@Produces ({MediaType.APPLICATION_XML})
public Response update (@Context HttpServletRequest request,
@Parameter (description = "Partner identification number.") @PathParam("id") Long idStr,
@Parameter (description="Indicate the format of the response body, it can be application/json or application/xml.",  hidden=true ) @HeaderParam("Accept") String accept,
@Context javax.ws.rs.core.Request requestInfo,
@Context javax.ws.rs.core.UriInfo uriInfo,
Partner partner);

/**
 * Modifies the configuration for a specific Partner
 * 
 * @param request - incoming http servlet request
 * @param idStr - partner identification number
 * @param accept - specifies the response body format
 * @param requestInfo - incoming JaxRS request information
 * @param uriInfo - incoming uri information
 * @param body - the new partner configuration, as JSON text
 * 
 * @return - a response object
 */
@Operation (
	summary = "Modify the configuration for a specific Partner",
	tags = { "Partner" },
	requestBody = @RequestBody(
		description = "Inside Operation"
	),
	responses = {
		@ApiResponse(responseCode = "200", description = "OK"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "404", description = "Not Found"),
		@ApiResponse(responseCode = "415", description = "Unsupported Media Type"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)
@RequestBody(
	required = true,
	content = {
	@Content(
	    	mediaType = MediaType.APPLICATION_XML,
	    	schema = @Schema(ref = "#/components/schemas/partner"),
	    	examples = @ExampleObject(
	    		name = "Sample Request Body in XML",
	    		summary = "Sample Request Body in XML",
			    value = "<partner xmlns=\"http://satv.ericsson.org/cms/services\">\n<type>SOURCE</type>\n<isTenant>false</isTenant>\n<name>Name</name>\n<providerId>Provider ID</providerId>\n<lookupKey>Lookup Key</lookupKey>\n<firstName>First Name</firstName>\n<lastName>Last Name</lastName>\n<email>partner@email.com</email>\n<isEmailNotify>false</isEmailNotify>\n<isSuccessNotify>false</isSuccessNotify>\n<properties>\n<entry>\n<key>key1</key>\n<value>value1</value>\n</entry>\n</properties>\n</partner>"
	    	)
	),
	@Content(
	    	mediaType = MediaType.APPLICATION_JSON,
	    	schema = @Schema(ref = "#/components/schemas/partner"),
	    	examples = @ExampleObject(
	    		name = "Sample Request Body in JSON",
	    		summary = "Sample Request Body in JSON",
			    value = "{\n\"partner\": {\n\"type\": \"SOURCE\",\n\"isTenant\": false,\n\"name\": \"Name\",\n\"providerId\": \"Provider Id\",\n\"lookupKey\": \"Lookup Key\",\n\"firstName\": \"First Name\",\n\"lastName\": \"Last Name\",\n\"email\": \"partner@email.com\",\n\"isEmailNotify\": false,\n\"isSuccessNotify\": false,\n\"properties\": {\n\"entry\": [\n{\n\"key\": \"key1\",\n\"value\": \"value1\"\n}\n]\n}\n}\n}"
	    	)
	)	    		
	}
)
@Path("{id}")
@PUT
@Consumes ({MediaType.APPLICATION_JSON})
@Produces ({MediaType.APPLICATION_JSON})
@Mapped(namespaceMap={@XmlNsMap(namespace="http://satv.ericsson.org/cms/services", jsonName="")}, attributesAsElements="href")
public Response update (@Context HttpServletRequest request,
@Parameter (description = "Partner identification number.") @PathParam("id") Long idStr,
@Parameter (hidden=true) @HeaderParam("Accept") String accept,
@Context javax.ws.rs.core.Request requestInfo,
@Context javax.ws.rs.core.UriInfo uriInfo,
String body);

/**
 * Associates a specific User to a specific Partner
 * 
 * @param request - incoming HTTP servlet request
 * @param idStr - the unique identification number of a Partner
 * @param userName - the logon name
 * @param requestInfo - request information
 * @param uriInfo - incoming uri information
 * @param securityContext - security context of the request
 * 
 * @return - a response object
 */

@Operation
(
	summary = "Associate a User to a specific Partner",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "204", description = "No Content"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "404", description = "Not Found"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)


@Path("{id}/users/{userName}")
@PUT
public Response associateUserToPartner
(
		@Context HttpServletRequest request,
		@Parameter (description = "Partner identification number.") @PathParam("id") Long idStr,
		@Parameter (description = "Logon name.") @PathParam("userName") String userName,
		@Context javax.ws.rs.core.Request requestInfo,
		@Context javax.ws.rs.core.UriInfo uriInfo,
		@Context SecurityContext securityContext
);



/**
 * Associates a specific Child Partner to a specific Parent Partner
 * 
 * @param request - incoming HTTP servlet request
 * @param idStr - the parent Partner's unique identification number
 * @param childIdStr - the child Partner's unique identification number
 * @param requestInfo - request information
 * @param uriInfo - incoming uri information
 * @param securityContext - security context of the request
 * 
 * @return - a response object
 */

@Operation
(
	summary = "Associate a Partner to another Partner",
	description = "A Partner can be associated to another Partner in a hierarchical parent-child relationship.",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "204", description = "No Content"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "404", description = "Not Found"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)


@Path("{id}/child/{childId}")
@PUT
public Response associateChildToPartner
(
		@Context HttpServletRequest request,
		@Parameter (description = "Partner identification number.") @PathParam("id") Long idStr,
		@Parameter (description = "Child Partner identification number.") @PathParam("childId") String childIdStr,
		@Context javax.ws.rs.core.Request requestInfo,
		@Context javax.ws.rs.core.UriInfo uriInfo,
		@Context SecurityContext securityContext
);

/**
 * Disassociates a specific Child Partner from a Parent Partner
 * 
 * @param request - incoming HTTP servlet request
 * @param idStr - the parent Partner's unique identification number
 * @param childIdStr - the child Partner's unique identification number
 * @param requestInfo - request information
 * @param uriInfo - incoming uri information
 * @param securityContext - security context of the request
 * 
 * @return - a response object
 */

@Operation
(
	summary = "Disassociates a specific Child Partner from a Parent Partner",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "204", description = "No Content"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "404", description = "Not Found"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)


@Path("{id}/child/{childId}")
@DELETE
public Response disAssociateChildFromPartner
(
		@Context HttpServletRequest request,
		@Parameter (description = "Partner identification number.") @PathParam("id") Long idStr,
		@Parameter (description = "Child Partner identification number.") @PathParam("childId") String childIdStr,
		@Context javax.ws.rs.core.Request requestInfo,
		@Context javax.ws.rs.core.UriInfo uriInfo,
		@Context SecurityContext securityContext
);

/**
 * Disassociates the specific User from the specific Partner
 * 
 * @param request - incoming HTTP servlet request
 * @param id - the unique identification number of a Partner
 * @param userName - the logon name
 * @param requestInfo - incoming JAX-RS request information
 * @param uriInfo - incoming uri information
 * @param securityContext - security context of the request
 * 
 * @return - a response object
 */

@Operation
(
	summary = "Disassociate a specific User from a specific Partner",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "204", description = "No Content"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "404", description = "Not Found"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)


@Path("{id}/users/{userName}")
@DELETE
public Response disassociateUserFromPartner
(
		@Context HttpServletRequest request,
		@Parameter (description = "Partner identification number.") @PathParam("id") Long id,
		@Parameter (description = "Logon name.") @PathParam("userName") String userName,
		@Context javax.ws.rs.core.Request requestInfo,
		@Context javax.ws.rs.core.UriInfo uriInfo,
		@Context SecurityContext securityContext
);
	
/**
 * Deletes a Partner from the CMS database
 * 
 * @param request - incoming http servlet request
 * @param id - unique identification number of the Partner
 * @param requestInfo - incoming JAX-RS request information
 * @param uriInfo - incoming uri information
 * @return - a response object
 */

@Operation (
	summary = "Delete a Partner from the CMS database",
	description = "<strong>Note</strong>: Only Partners of type SOURCE can be deleted.",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "204", description = "No Content"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "404", description = "Not Found"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)

@Path("{id}")
@DELETE	
public Response delete (@Context HttpServletRequest request,
	@Parameter (description = "Partner identification number.") @PathParam("id") Long id,
	@Context javax.ws.rs.core.Request requestInfo,
	@Context javax.ws.rs.core.UriInfo uriInfo);

/**
 * Displays the Content Classes that are associated with a specific Partner
 * 
 * @param request - incoming http servlet request
 * @param idStr - partner identification number
 * @param accept - indicates the format of the response body
 * @param requestInfo - incoming jaxrs request information
 * @param uriInfo - incoming uri information
 * 
 * @return - a response object
 */

@Operation (
	summary = "Displays the Content Classes that are associated with a specific Partner",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "200", description = "OK",
			content = {
				@Content(
					mediaType = MediaType.APPLICATION_XML,
					schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
					examples = @ExampleObject(
					    name = "Sample XML Response",
						value =	"<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n<contentClass href=\"https://{host}:{port}/v1/content/contentClass/2\">\n<type>Series</type>\n<name>Series</name>\n<description>Series content class</description>\n<specialUsage>None</specialUsage>\n<isDefault>false</isDefault>\n</contentClass>\n<contentClass href=\"https://{host}:{port}/v1/content/contentClass/3\">\n<type>Category</type>\n<name>Category</name>\n<description>Category content class</description>\n<specialUsage>None</specialUsage>\n<isDefault>false</isDefault>\n</contentClass>\n<contentClass href=\"https://{host}:{port}/v1/content/contentClass/1\">\n<type>Package</type>\n<name>Default</name>\n<description>Default content class</description>\n<specialUsage>None</specialUsage>\n<isDefault>true</isDefault>\n</contentClass>\n<contentClass href=\"https://{host}:{port}/v1/content/contentClass/4\">\n<type>Offer</type>\n<name>Offer</name>\n<description>Offer content class</description>\n<specialUsage>None</specialUsage>\n<isDefault>false</isDefault>\n</contentClass>\n</resourceList>"
					)
				),
				@Content(
					mediaType = MediaType.APPLICATION_JSON,
					schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
					examples = @ExampleObject(
					    name = "Sample JSON Response",
						value = "{\n\"resourceList\": {\n\"contentClass\": [\n{\n\"href\": \"https://{host}:{port}/v1/content/contentClass/1\",\n\"type\": \"Package\",\n\"name\": \"Default\",\n\"description\": \"Default content class\",\n\"specialUsage\": \"None\",\n\"isDefault\": true\n},\n{\n\"href\": \"https://{host}:{port}/v1/content/contentClass/3\",\n\"type\": \"Category\",\n\"name\": \"Category\",\n\"description\": \"Category content class\",\n\"specialUsage\": \"None\",\n\"isDefault\": false\n},\n{\n\"href\": \"https://{host}:{port}/v1/content/contentClass/2\",\n\"type\": \"Series\",\n\"name\": \"Series\",\n\"description\": \"Series content class\",\n\"specialUsage\": \"None\",\n\"isDefault\": false\n},\n{\n\"href\": \"https://{host}:{port}/v1/content/contentClass/4\",\n\"type\": \"Offer\",\n\"name\": \"Offer\",\n\"description\": \"Offer content class\",\n\"specialUsage\": \"None\",\n\"isDefault\": false\n},\n{\n\"href\": \"https://{host}:{port}/v1/content/contentClass/5\",\n\"type\": \"Package\",\n\"name\": \"PMM content class\",\n\"description\": \"test class for PMM user\",\n\"specialUsage\": \"None\",\n\"isDefault\": false\n},{\n\"href\": \"https://{host}:{port}/v1/content/contentClass/6\",\n\"type\": \"Package\",\n\"name\": \"Contract Titles\",\n\"description\": \"test class for creating contract titles\",\n\"specialUsage\": \"None\",\n\"isDefault\": false\n}\n]\n}\n}"
					)
				)			
			}
		),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "404", description = "Not Found"),
		@ApiResponse(responseCode = "415", description = "Unsupported Media Type"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)

@Path("{id}/contentClasses")
@GET
public Response listContentClasses (@Context HttpServletRequest request,
		@Parameter (description = "Partner identification number.") @PathParam("id") Long idStr,
		@Parameter (description="Indicate the format of the response body, it can be application/json or application/xml.",  hidden=true ) @HeaderParam("Accept") String accept,
		@Context javax.ws.rs.core.Request requestInfo,
		@Context javax.ws.rs.core.UriInfo uriInfo);

/**
 * Associate a content class to a partner
 * 
 * @param request - incoming HTTP servlet request
 * 
 * @return - a response object
 */
@Operation
(
	summary = "Associate content classes to partner",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "200", description = "OK"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)
@RequestBody(
	required = true,
	content = 
			@Content(
				mediaType = MediaType.APPLICATION_JSON,
				schema = @Schema(ref = "#/components/schemas/associateContentClassRequest"),
				examples = {
					    @ExampleObject(
						        name = "Note: Can not disassociate Default content class from partner, so the final associate content classes of this partner are Default,Offer,Category.",
						        summary = "Replace content classes to associate to partner",
						        value = "{\n    \"providerId\": \"PROVIDER\",\n    \"isReplace\": \"true\",\n    \"contentClasses\": [\n        \"Offer\",\n        \"Category\"\n    ]\n}"
						    ),
						    @ExampleObject(
						        name = "Append to associate content classes to partner",
						        summary = "Append to associate content classes to partner",
						        value = "{\n    \"providerId\": \"PROVIDER\",\n    \"isReplace\": \"false\",\n    \"contentClasses\": [\n        \"Offer\",\n        \"Category\"\n    ]\n}"
						    )
						}
			)	
)
@Path("associateContentClass")
@POST
@Consumes (MediaType.APPLICATION_JSON)
public Response associateContentClassToPartner(@Context HttpServletRequest request);


/**
 * dis-Associate a content class from a partner
 * 
 * @param request - incoming HTTP servlet request
 * 
 * @return - a response object
 */

@Operation
(
	summary = "Disassociate content classes from partner",
	description = "<strong>Note</strong>: Can not disassociate Default content class from partner",
	tags = { "Partner" },
	responses = {
		@ApiResponse(responseCode = "200", description = "OK"),
		@ApiResponse(responseCode = "400", description = "Bad Request"),
		@ApiResponse(responseCode = "401", description = "Unauthorized"),
		@ApiResponse(responseCode = "500", description = "Internal Server Error")
	}
)
@RequestBody(
	required = true,
	content = 
			@Content(
				mediaType = MediaType.APPLICATION_JSON,
				schema = @Schema(ref = "#/components/schemas/disassociateContentClassRequest"),
				examples = @ExampleObject(
				    name = "Disassociate content classes from partner",
				    value = "{\n    \"providerId\": \"PROVIDER\",\n    \"contentClasses\": [\n        \"Offer\",\n        \"Category\"\n    ]\n}"
				)
			)
)
@Path("disassociateContentClass")
@POST
@Consumes (MediaType.APPLICATION_JSON)
public Response disassociateContentClassToPartner(@Context HttpServletRequest request);
}
