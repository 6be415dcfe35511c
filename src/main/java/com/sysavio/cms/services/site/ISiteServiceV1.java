/*
 * Declares the JAX-RS contract for the v1 site resource under v1/content/sites: creating, reading,
 * listing, updating and deleting sites, and linking child sites to parent sites. Most operations
 * come as two methods on the same path and HTTP verb. One consumes XML, is hidden from the OpenAPI
 * output, and gets its body already bound to Site or ResourceList. The other consumes JSON,
 * carries the Swagger documentation, and gets its body as a raw String. The runtime chooses
 * between them by matching the request Content-Type against each @Consumes, so every pair must
 * keep the same path and verb and different media types. The interface holds no state; each call
 * gets its request, URI, security and header values through @Context and @HeaderParam injection.
 */
package com.sysavio.cms.services.site;

import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.services.resources.Site;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

/**
 * API for Site related operations
 */
@Path("v1/content/sites")
public interface ISiteServiceV1
{

    /**
     * The booking shall create a site in the system.
     */
    @Path("")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Hidden
    public Response createSite(@Context HttpServletRequest httpRequest,
        @Parameter(hidden = true, description = "Indicate the format of the request body, it can be application/json or application/xml.") @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType,
        @Parameter(hidden = true, description = "Indicate the format of the response body, it can be application/json or application/xml.") @HeaderParam(HttpHeaders.ACCEPT) String accept, @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext, Site site);

    /**
     * The booking shall create a site in the system.
     */
    @Path("")
    @POST
    @Operation
    (
       summary = "Create a single top-level site",
       description = "Recommend use v2 API.<br/>" + 
    		   "A Logical Site is a group of Distribution Sites. A Logical Site allows a Site hierarchy to be created and permits Rule Sets and Jobs to affect multiple Sites." + 
    		   " Jobs for Logical Sites are shared across all associated Distribution Sites.<br/>" +    		   
    		   "A Distribution Site is an entity that represents a downstream system where CMS distributes content metadata and assets.<br/>" + 
    		   "A CMS Sender Site is an entity that represents an Example Distribution Manager Sender system in which CMS " +
    		   "distributes Content using the CableLabs VOD 1.1 Metadata Specification.",
       requestBody = @RequestBody(description = "Inside Operation"),
       tags = {"Site"},
       deprecated = true,
       responses =
       {
          @ApiResponse
          (
             responseCode = "200",
             description = "OK",
             content =
             {
              @Content
              (
                mediaType = MediaType.APPLICATION_XML, 
                examples = 
                {
                   @ExampleObject
                   (
                     name = "Sample XML Response of Create Distribution Site",
                     value =
                         "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"http://{host}:{port}/v1/content/sites/3\">\n" + 
                         "<name>Name</name>\n" + 
                         "<externalID>External ID</externalID>\n" +                          
                         "<activated>false</activated>\n" + 
                         "<partner/>\n" + 
                         "</distributionSite>"
                   ),
                   @ExampleObject
                   (
                     name = "Sample XML Response of Create logical Site",
                     value =
                         "<logicalSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"http://{host}:{port}/services/sites/5\">\n" + 
                         "<name>Name</name>\n" + 
                         "<externalID>External ID</externalID>\n" + 
                         "<activated>false</activated>\n" + 
                         "<partner/>\n" + 
                         "</logicalSite>"
                   ),
                   @ExampleObject
                   (
                     name = "Sample XML Response of Create cmsSender Site",
                     value =
                         "<cmsSenderSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"http://{host}:{port}/services/sites/1\">\n" + 
                         "<name>Name</name>\n" + 
                         "<externalID>External ID</externalID>\n" +
                         "<activated>false</activated>\n" + 
                         "<partner/>\n" + 
                         "</cmsSenderSite>"
                   )
                },
                schema = @Schema(ref = "#/components/schemas/site_v1")
               ),
               @Content
               (
                mediaType = MediaType.APPLICATION_JSON, 
                examples =
                {
                   @ExampleObject
                   (
                     name = "Sample JSON Response of Create Distribution Site",
                     value =
                         "{\n" + 
                         "\"distributionSite\":\n" + 
                         "{\n" + 
                         "\"href\": \"http://{host}:{port}/v1/content/sites/3\",\n" + 
                         "\"name\": \"Name\",\n" + 
                         "\"externalID\": \"External ID\",\n" + 
                         "\"activated\": false,\n" + 
                         "\"partner\": \"\"\n" + 
                         "}\n" + 
                         "}"
                   ),
                   @ExampleObject
                   (
                      name = "Sample JSON Response of Create logical Site",
                      value =
                          "{\n" + 
                          "\"logicalSite\":\n" + 
                          "{\n" + 
                          "\"href\": \"http://{host}:{port}/v1/content/sites/5\",\n" + 
                          "\"name\": \"Name\",\n" + 
                          "\"externalID\": \"External ID\",\n" + 
                          "\"activated\": false,\n" + 
                          "\"partner\": \"\"\n" + 
                          "}\n" + 
                          "}"
                   ),
                   @ExampleObject
                   (
                      name = "Sample JSON Response of Create cmsSender Site",
                      value =
                          "{\n" + 
                          "\"cmsSenderSite\":\n" + 
                          "{\n" + 
                          "\"href\": \"http://{host}:{port}/services/sites/1\",\n" + 
                          "\"name\": \"Name\",\n" + 
                          "\"externalID\": \"External ID\",\n" + 
                          "\"activated\": false,\n" + 
                          "\"partner\": \"\"\n" + 
                          "}\n" + 
                          "}"
                   )
                },
                schema = @Schema(ref = "#/components/schemas/site_v1")
               )
             }),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error")
       }
    )
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Mapped(namespaceMap =
    {
       @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services"),
       @XmlNsMap(jsonName = "", namespace = "http://www.w3.org/2001/XMLSchema-instance")
    },
    attributesAsElements = "href")
    @RequestBody(description = "Sample Request Body in XML", required = true,
        content = {
                 @Content
                 (
                    mediaType = MediaType.APPLICATION_XML, 
                    examples = 
                    {
                       @ExampleObject
                       (
                         name = "Sample Request Body of Create Distribution Site",
                         summary = "Sample Request Body of Create Distribution Site",
                         value =
                            "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                            "<name>Name</name>\n" + 
                            "<externalID>External ID</externalID>\n" + 
                            "<description>Description</description>\n" + 
                            "<activated>false</activated>\n" + 
                            "<partner>\n" + 
                            "<providerId>provider.example</providerId>\n" + 
                            "<lookupKey>Look Up Key</lookupKey>\n" + 
                            "<firstName>First Name</firstName>\n" + 
                            "<lastName>Last Name</lastName>\n" + 
                            "<email>partner@email.com</email>\n" + 
                            "<properties>\n" + 
                            "<entry>\n" + 
                            "<key>First Key</key>\n" + 
                            "<value>First Value</value>\n" + 
                            "</entry>\n" + 
                            "<entry>\n" + 
                            "<key>Second Key</key>\n" + 
                            "<value>Second Value</value>\n" + 
                            "</entry>\n" + 
                            "</properties>\n" + 
                            "</partner>\n" + 
                            "<distributionOption>AUTOMATIC</distributionOption>\n" + 
                            "<metadataFormat>CableLabsVOD1.1</metadataFormat>\n" + 
                            "<distributionConfiguration>Content Distribution - FTP</distributionConfiguration>\n" + 
                            "<associatedGroup>File Management Subsystem</associatedGroup>\n" + 
                            "<associatedResource>7</associatedResource>\n" +                               
                            "<exportConfiguration>CSV Site Exporter</exportConfiguration>\n" + 
                            "<distributionStatusPlugin>Test Plugin</distributionStatusPlugin>\n" +
                            "<deploymentStatusPlugin>Test Deployment Plugin</deploymentStatusPlugin>\n" + 
                            "<alertDelayPeriod>60</alertDelayPeriod>\n" +
                            "<lookupKeys>\n" +
                            "<lookupKey>AUDIO-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>BARKER-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>BOXCOVER-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>DISPLAY-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>ENCRYPTED-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>GAME-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>LOGICALCLIP-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>MOVIE-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>MOVIESEGMENTGROUP-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>PACKAGE-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>POSTER-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>PREVIEW-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>PREVIEWSEGMENTGROUP-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>SEASON-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>SERIES-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>TITLE-ORIGINAL</lookupKey>\n" +
                            "<lookupKey>TRICK-ORIGINAL</lookupKey>\n" +
                            "</lookupKeys>\n" +
                            "<actionOnFailure>RETRY</actionOnFailure>\n" +
                            "<attempts>5</attempts>\n" +
                            "<waitTimeToRetry>5</waitTimeToRetry>\n" +
                            "<distConfParams>\n" +
                            "<entry>\n" + 
                            "<key>Schedule Id</key>\n" + 
                            "<value>123</value>\n" + 
                            "</entry>\n" + 
                            "<entry>\n" +
                            "<key>FTP Location</key>\n" + 
                            "<value>dir</value>\n" + 
                            "</entry>\n" + 
                            "</distConfParams>\n" + 
                            "<exportConfParams>\n" + 
                            "<entry>\n" + 
                            "<key>Export Directory</key>\n" + 
                            "<value>dir</value>\n" + 
                            "</entry>\n" + 
                            "</exportConfParams>\n" + 
                            "</distributionSite>"
                       ),
                       @ExampleObject
                       (
                         name = "Sample Request Body of Create logical Site",
                         summary = "Sample Request Body of Create logical Site",
                         value =
                             "<logicalSite xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                             "<name>Name</name>\n" + 
                             "<externalID>External ID</externalID>\n" + 
                             "<description>Description</description>\n" + 
                             "<activated>false</activated>\n" + 
                             "<partner>\n" + 
                             "<providerId>provider.example</providerId>\n" + 
                             "<lookupKey>Look Up Key</lookupKey>\n" + 
                             "<firstName>First Name</firstName>\n" + 
                             "<lastName>Last Name</lastName>\n" + 
                             "<email>partner@email.com</email>\n" + 
                             "<properties>\n" + 
                             "<entry>\n" + 
                             "<key>First Key</key>\n" + 
                             "<value>First Value</value>\n" + 
                             "</entry>\n" + 
                             "<entry>\n" + 
                             "<key>Second Key</key>\n" + 
                             "<value>Second Value</value>\n" + 
                             "</entry>\n" + 
                             "</properties>\n" + 
                             "</partner>\n" + 
                             "</logicalSite>"
                       ),
                       @ExampleObject
                       (
                         name = "Sample Request Body of Create cmsSender Site",
                         summary = "Sample Request Body of Create cmsSender Site",
                         value =
                             "<cmsSenderSite xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                             "<name>Name</name>\n" + 
                             "<externalID>External ID</externalID>\n" + 
                             "<description>Description</description>\n" + 
                             "<activated>false</activated>\n" + 
                             "<partner>\n" + 
                             "<providerId>provider.example</providerId>\n" + 
                             "<lookupKey>Look Up Key</lookupKey>\n" + 
                             "<firstName>First Name</firstName>\n" + 
                             "<lastName>Last Name</lastName>\n" + 
                             "<email>partner@email.com</email>\n" + 
                             "<properties>\n" + 
                             "<entry>\n" + 
                             "<key>First Key</key>\n" + 
                             "<value>First Value</value>\n" + 
                             "</entry>\n" + 
                             "<entry>\n" + 
                             "<key>Second Key</key>\n" + 
                             "<value>Second Value</value>\n" + 
                             "</entry>\n" + 
                             "</properties>\n" + 
                             "</partner>\n" + 
                             "<distributionOption>IMMEDIATE</distributionOption>\n" + 
                             "<metadataFormat>CableLabsVOD1.1</metadataFormat>\n" + 
                             "<distributionConfiguration>Content Distribution - FTP</distributionConfiguration>\n" + 
                             "<associatedGroup>File Management Subsystem</associatedGroup>\n" + 
                             "<associatedResource>7</associatedResource>\n" +                            
                             "<exportConfiguration>CSV Site Exporter</exportConfiguration>\n" + 
                             "<distributionStatusPlugin>Test Plugin</distributionStatusPlugin>\n" +
                             "<deploymentStatusPlugin>Test Deployment Plugin</deploymentStatusPlugin>\n" + 
                             "<alertDelayPeriod>60</alertDelayPeriod>\n" +
                             "<lookupKeys>\n" +
                             "<lookupKey>AUDIO-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>BARKER-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>BOXCOVER-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>DISPLAY-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>ENCRYPTED-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>GAME-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>LOGICALCLIP-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>MOVIE-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>MOVIESEGMENTGROUP-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>PACKAGE-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>POSTER-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>PREVIEW-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>PREVIEWSEGMENTGROUP-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>SEASON-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>SERIES-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>TITLE-ORIGINAL</lookupKey>\n" +
                             "<lookupKey>TRICK-ORIGINAL</lookupKey>\n" +
                             "</lookupKeys>\n" +                               
                             "<actionOnFailure>RETRY</actionOnFailure>\n" +
                             "<attempts>5</attempts>\n" +
                             "<waitTimeToRetry>5</waitTimeToRetry>\n" +
                             "<distConfParams>\n" +
                             "<entry>\n" + 
                             "<key>Schedule Id</key>\n" + 
                             "<value>123</value>\n" + 
                             "</entry>\n" + 
                             "<entry>\n" +
                             "<key>FTP Location</key>\n" + 
                             "<value>dir</value>\n" + 
                             "</entry>\n" + 
                             "</distConfParams>\n" + 
                             "<exportConfParams>\n" + 
                             "<entry>\n" + 
                             "<key>Export Directory</key>\n" + 
                             "<value>dir</value>\n" + 
                             "</entry>\n" + 
                             "</exportConfParams>\n" + 
                             "</cmsSenderSite>"
                       )
                    },
                    schema = @Schema(ref = "#/components/schemas/site_v1")
                 ),
                  @Content
                  (
                   mediaType = MediaType.APPLICATION_JSON, 
                   examples =
                   {
                    @ExampleObject
                    (
                      name = "Sample Request Body of Create Distribution Site",
                      summary = "Sample Request Body of Create Distribution Site",
                      value =
                          "{\n" + 
                          "\"distributionSite\": {\n" + 
                          "\"name\": \"Name\",\n" + 
                          "\"externalID\": \"External ID\",\n" + 
                          "\"description\": \"Description\",\n" + 
                          "\"activated\": false,\n" + 
                          "\"partner\": {\n" + 
                          "\"providerId\": \"provider.example\",\n" + 
                          "\"lookupKey\": \"Look Up Key\",\n" + 
                          "\"firstName\": \"First Name\",\n" + 
                          "\"lastName\": \"Last Name\",\n" + 
                          "\"email\": \"partner@email.com\",\n" + 
                          "\"properties\": {\n" + 
                          "\"entry\": [\n" + 
                          "{\n" + 
                          "\"key\": \"First Key\",\n" + 
                          "\"value\": \"First Value\"\n" + 
                          "},\n" + 
                          "{\n" + 
                          "\"key\": \"Second Key\",\n" + 
                          "\"value\": \"Second Value\"\n" + 
                          "}\n" + 
                          "]\n" + 
                          "}\n" + 
                          "},\n" + 
                          "\"distributionOption\": \"IMMEDIATE\",\n" + 
                          "\"metadataFormat\": \"CableLabsVOD1.1\",\n" + 
                          "\"distributionConfiguration\": \"Content Distribution - FTP\",\n" + 
                          "\"associatedGroup\": \"File Management Subsystem\",\n" + 
                          "\"associatedResource\": 7,\n" +                            
                          "\"exportConfiguration\": \"CSV Site Exporter\",\n" + 
                          "\"distributionStatusPlugin\": \"Test Plugin\",\n" +
                          "\"deploymentStatusPlugin\": \"Test Deployment Plugin\",\n" + 
                          "\"alertDelayPeriod\": 60,\n" +
                          "\"lookupKeys\": {\n" +
                          "\"lookupKey\": [\n" +
                          "\"AUDIO-ORIGINAL\",\n" +
                          "\"BARKER-ORIGINAL\",\n" +
                          "\"BOXCOVER-ORIGINAL\",\n" +
                          "\"DISPLAY-ORIGINAL\",\n" +
                          "\"ENCRYPTED-ORIGINAL\",\n" +
                          "\"GAME-ORIGINAL\",\n" +
                          "\"LOGICALCLIP-ORIGINAL\",\n" +
                          "\"MOVIE-ORIGINAL\",\n" +
                          "\"MOVIESEGMENTGROUP-ORIGINAL\",\n" +
                          "\"PACKAGE-ORIGINAL\",\n" +
                          "\"POSTER-ORIGINAL\",\n" +
                          "\"PREVIEW-ORIGINAL\",\n" +
                          "\"PREVIEWSEGMENTGROUP-ORIGINAL\",\n" +
                          "\"SEASON-ORIGINAL\",\n" +
                          "\"SERIES-ORIGINAL\",\n" +
                          "\"TITLE-ORIGINAL\",\n" +
                          "\"TRICK-ORIGINAL\"\n" +
                          "]\n" +
                          "},\n" +                               
                          "\"actionOnFailure\": \"RETRY\",\n" +
                          "\"attempts\": \"5\",\n" +
                          "\"waitTimeToRetry\": \"5\",\n" +
                          "\"distConfParams\": {\n" +
                          "\"entry\": [\n" +
                          "{\n" + 
                          "\"key\": \"Schedule Id\",\n" + 
                          "\"value\": 123\n" + 
                          "},\n" + 
                          "{\n" +
                          "\"key\": \"FTP Location\",\n" + 
                          "\"value\": \"dir\"\n" + 
                          "}\n" + 
                          "]\n" +
                          "},\n" + 
                          "\"exportConfParams\": {\n" + 
                          "\"entry\": {\n" + 
                          "\"key\": \"Export Directory\",\n" + 
                          "\"value\": \"dir\"\n" + 
                          "}\n" + 
                          "}\n" + 
                          "}\n" + 
                          "}"
                    ),
                    @ExampleObject
                    (
                       name = "Sample Request Body of Create logical Site",
                       summary = "Sample Request Body of Create logical Site",
                       value =
                           "{\n" + 
                           "    \"logicalSite\":{\n" + 
                           "        \"name\":\"Name\",\n" + 
                           "        \"externalID\":\"External ID\",\n" + 
                           "        \"description\":\"Description\",\n" + 
                           "        \"activated\":false,\n" + 
                           "        \"partner\":{\n" + 
                           "            \"providerId\":\"provider.example\",\n" + 
                           "            \"lookupKey\":\"Look Up Key\",\n" + 
                           "            \"firstName\":\"First Name\",\n" + 
                           "            \"lastName\":\"Last Name\",\n" + 
                           "            \"email\":\"partner@email.com\",\n" + 
                           "            \"properties\":{\n" + 
                           "                \"entry\":[\n" + 
                           "                    {\n" + 
                           "                        \"key\":\"First Key\",\n" + 
                           "                        \"value\":\"First Value\"\n" + 
                           "                    },\n" + 
                           "                    {\n" + 
                           "                        \"key\":\"Second Key\",\n" + 
                           "                        \"value\":\"Second Value\"\n" + 
                           "                    }\n" + 
                           "                ]\n" + 
                           "            }\n" + 
                           "        }\n" + 
                           "    }\n" + 
                           "}"
                    ),
                    @ExampleObject
                    (
                       name = "Sample Request Body of Create cmsSender Site",
                       summary = "Sample Request Body of Create cmsSender Site",
                       value =
                           "{\n" + 
                           "    \"cmsSenderSite\":{\n" + 
                           "        \"name\":\"Name\",\n" + 
                           "        \"externalID\":\"External ID\",\n" + 
                           "        \"description\":\"Description\",\n" + 
                           "        \"activated\":false,\n" + 
                           "        \"partner\":{\n" + 
                           "            \"providerId\":\"provider.example\",\n" + 
                           "            \"lookupKey\":\"Look Up Key\",\n" + 
                           "            \"firstName\":\"First Name\",\n" + 
                           "            \"lastName\":\"Last Name\",\n" + 
                           "            \"email\":\"partner@email.com\",\n" + 
                           "            \"properties\":{\n" + 
                           "                \"entry\":[\n" + 
                           "                    {\n" + 
                           "                        \"key\":\"First Key\",\n" + 
                           "                        \"value\":\"First Value\"\n" + 
                           "                    },\n" + 
                           "                    {\n" + 
                           "                        \"key\":\"Second Key\",\n" + 
                           "                        \"value\":\"Second Value\"\n" + 
                           "                    }\n" + 
                           "                ]\n" + 
                           "            }\n" + 
                           "        },\n" + 
                           "        \"distributionOption\":\"IMMEDIATE\",\n" + 
                           "        \"metadataFormat\":\"CableLabsVOD1.1\",\n" + 
                           "        \"distributionConfiguration\":\"Content Distribution - FTP\",\n" + 
                           "        \"associatedGroup\":\"File Management Subsystem\",\n" + 
                           "        \"associatedResource\":7,\n" + 
                           "        \"exportConfiguration\":\"CSV Site Exporter\",\n" + 
                           "        \"distributionStatusPlugin\":\"Test Plugin\",\n" + 
                           "        \"deploymentStatusPlugin\":\"Test Deployment Plugin\",\n" + 
                           "        \"alertDelayPeriod\":60,\n" + 
                           "        \"lookupKeys\":{\n" + 
                           "            \"lookupKey\":[\n" + 
                           "                \"AUDIO-ORIGINAL\",\n" + 
                           "                \"BARKER-ORIGINAL\",\n" + 
                           "                \"BOXCOVER-ORIGINAL\",\n" + 
                           "                \"DISPLAY-ORIGINAL\",\n" + 
                           "                \"ENCRYPTED-ORIGINAL\",\n" + 
                           "                \"GAME-ORIGINAL\",\n" + 
                           "                \"LOGICALCLIP-ORIGINAL\",\n" + 
                           "                \"MOVIE-ORIGINAL\",\n" + 
                           "                \"MOVIESEGMENTGROUP-ORIGINAL\",\n" + 
                           "                \"PACKAGE-ORIGINAL\",\n" + 
                           "                \"POSTER-ORIGINAL\",\n" + 
                           "                \"PREVIEW-ORIGINAL\",\n" + 
                           "                \"PREVIEWSEGMENTGROUP-ORIGINAL\",\n" + 
                           "                \"SEASON-ORIGINAL\",\n" + 
                           "                \"SERIES-ORIGINAL\",\n" + 
                           "                \"TITLE-ORIGINAL\",\n" + 
                           "                \"TRICK-ORIGINAL\"\n" + 
                           "            ]\n" + 
                           "        },\n" + 
                           "        \"actionOnFailure\":\"RETRY\",\n" + 
                           "        \"attempts\":\"5\",\n" + 
                           "        \"waitTimeToRetry\":\"5\",\n" + 
                           "        \"distConfParams\":{\n" + 
                           "            \"entry\":[\n" + 
                           "                {\n" + 
                           "                    \"key\":\"Schedule Id\",\n" + 
                           "                    \"value\":123\n" + 
                           "                },\n" + 
                           "                {\n" + 
                           "                    \"key\":\"FTP Location\",\n" + 
                           "                    \"value\":\"dir\"\n" + 
                           "                }\n" + 
                           "            ]\n" + 
                           "        },\n" + 
                           "        \"exportConfParams\":{\n" + 
                           "            \"entry\":{\n" + 
                           "                \"key\":\"Export Directory\",\n" + 
                           "                \"value\":\"dir\"\n" + 
                           "            }\n" + 
                           "        }\n" + 
                           "    }\n" + 
                           "}"
                    )
                   },
                   schema = @Schema(ref = "#/components/schemas/site_v1")
                  )
               }
       )
       
    public Response createSite(@Context HttpServletRequest httpRequest,
        @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType, 
        @HeaderParam(HttpHeaders.ACCEPT) String accept, @Context Request request, 
        @Context UriInfo uriInfo, @Context SecurityContext securityContext, String body);

    /**
     * The booking shall update a site in the system.
     */
    @Path("{siteId}")
    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Mapped(namespaceMap =
    { @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services") })
    @Hidden
    public Response updateSite(@Context HttpServletRequest httpRequest,
        @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType,
        @HeaderParam(HttpHeaders.ACCEPT) String accept,
        @QueryParam("cascadeActivation") String cascadeActivation,
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, @Context UriInfo uriInfo,
        @Context SecurityContext securityContext, Site site);

    /**
     * The booking shall update a site in the system.
     */
    @Path("{siteId}")
    @Operation
    (
       summary = "Modify a single Site",
       description = "Recommend use v2 API.",
       requestBody = @RequestBody(description = "Inside Operation"),
       tags = {"Site"},
       deprecated = true,
       responses =
       {
          @ApiResponse(responseCode = "200", description = "OK"),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "401", description = "Unauthorized"),
          @ApiResponse(responseCode = "404", description = "Not Found"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error"),
          @ApiResponse(responseCode = "503", description = "Service Unavailable")
       }
    )
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Mapped(namespaceMap =
    { @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services") })
    @RequestBody(description = "Sample Request Body", required = true,
    content =
    {
       @Content
       (
          mediaType = MediaType.APPLICATION_JSON, 
          examples =
          {
             @ExampleObject
             (
               name = "Sample JSON Request Body", 
               summary = "Sample JSON Request Body",
               value = 
                   "{\n" + 
                   "\"distributionSite\": {\n" + 
                   "\"name\": \"Name\",\n" + 
                   "\"externalID\": \"External ID\",\n" + 
                   "\"description\": \"Description\",\n" + 
                   "\"activated\": false,\n" + 
                   "\"partner\": {\n" + 
                   "\"providerId\": \"provider.example\",\n" + 
                   "\"lookupKey\": \"Look Up Key\",\n" + 
                   "\"firstName\": \"First Name\",\n" + 
                   "\"lastName\": \"Last Name\",\n" + 
                   "\"email\": \"partner@email.com\",\n" + 
                   "\"properties\": {\n" + 
                   "\"entry\": [\n" + 
                   "{\n" + 
                   "\"key\": \"First Key\",\n" + 
                   "\"value\": \"First Value\"\n" + 
                   "},\n" + 
                   "{\n" + 
                   "\"key\": \"Second Key\",\n" + 
                   "\"value\": \"Second Value\"\n" + 
                   "}\n" + 
                   "]\n" + 
                   "}\n" + 
                   "},\n" + 
                   "\"distributionOption\": \"IMMEDIATE\",\n" + 
                   "\"metadataFormat\": \"CableLabsVOD1.1\",\n" + 
                   "\"distributionConfiguration\": \"Content Distribution - FTP\",\n" + 
                   "\"associatedGroup\": \"File Management Subsystem\",\n" + 
                   "\"associatedResource\": 7,\n" +                                
                   "\"exportConfiguration\": \"CSV Site Exporter\",\n" + 
                   "\"distributionStatusPlugin\": \"Test Plugin\",\n" +
                   "\"deploymentStatusPlugin\": \"Test Deployment Plugin\",\n" + 
                   "\"alertDelayPeriod\": 60,\n" +
                   "\"lookupKeys\": {\n" +
                   "\"lookupKey\": [\n" +
                   "\"AUDIO-ORIGINAL\",\n" +
                   "\"BARKER-ORIGINAL\",\n" +
                   "\"BOXCOVER-ORIGINAL\",\n" +
                   "\"DISPLAY-ORIGINAL\",\n" +
                   "\"ENCRYPTED-ORIGINAL\",\n" +
                   "\"GAME-ORIGINAL\",\n" +
                   "\"LOGICALCLIP-ORIGINAL\",\n" +
                   "\"MOVIE-ORIGINAL\",\n" +
                   "\"MOVIESEGMENTGROUP-ORIGINAL\",\n" +
                   "\"PACKAGE-ORIGINAL\",\n" +
                   "\"POSTER-ORIGINAL\",\n" +
                   "\"PREVIEW-ORIGINAL\",\n" +
                   "\"PREVIEWSEGMENTGROUP-ORIGINAL\",\n" +
                   "\"SEASON-ORIGINAL\",\n" +
                   "\"SERIES-ORIGINAL\",\n" +
                   "\"TITLE-ORIGINAL\",\n" +
                   "\"TRICK-ORIGINAL\"\n" +
                   "]\n" +
                   "},\n" +                                
                   "\"actionOnFailure\": \"RETRY\",\n" +
                   "\"attempts\": \"5\",\n" +
                   "\"waitTimeToRetry\": \"5\",\n" +
                   "\"distConfParams\": {\n" +
                   "\"entry\": [\n" +
                   "{\n" + 
                   "\"key\": \"Schedule Id\",\n" + 
                   "\"value\": 123\n" + 
                   "},\n" + 
                   "{\n" +
                   "\"key\": \"FTP Location\",\n" + 
                   "\"value\": \"dir\"\n" + 
                   "}\n" + 
                   "]\n" +
                   "},\n" + 
                   "\"exportConfParams\": {\n" + 
                   "\"entry\": {\n" + 
                   "\"key\": \"Export Directory\",\n" + 
                   "\"value\": \"dir\"\n" + 
                   "}\n" + 
                   "}\n" + 
                   "}\n" + 
                   "}"
             )
          },
          schema = @Schema(ref = "#/components/schemas/site_v1")
         ),
          @Content
          (
             mediaType = MediaType.APPLICATION_XML,
             examples = 
             {
                @ExampleObject
                (
                  name = "Sample XML Request Body", 
                  summary =  "Sample XML Request Body",
                  value = 
                      "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"https://203.0.113.10:8443/v1/content/sites/1\">\n" + 
                      "<name>site_test</name>\n" + 
                      "<externalID>site_test</externalID>\n" + 
                      "<description>site_test</description>\n" + 
                      "<activated>false</activated>\n" + 
                      "<partner>\n" + 
                      "<providerId/>\n" + 
                      "<lookupKey>site_test</lookupKey>\n" + 
                      "<firstName/>\n" + 
                      "<lastName/>\n" + 
                      "<email/>\n" + 
                      "</partner>\n" + 
                      "<distributionOption>MANUAL</distributionOption>\n" + 
                      "<metadataFormat>OpenStreamVOD</metadataFormat>\n" + 
                      "<distributionConfiguration>DistributionTemplateWithDelay</distributionConfiguration>\n" + 
                      "<alertDelayPeriod>1</alertDelayPeriod>\n" + 
                      "<lookupKeys>\n" + 
                      "<lookupKey>AUDIO-ORIGINAL</lookupKey>\n" + 
                      "</lookupKeys>\n" + 
                      "<distConfParams>\n" + 
                      "<entry>\n" + 
                      "<key>To Success</key>\n" + 
                      "<value>0</value>\n" + 
                      "</entry>\n" + 
                      "<entry>\n" + 
                      "<key>Delay in Seconds</key>\n" + 
                      "<value>0</value>\n" + 
                      "</entry>\n" + 
                      "</distConfParams>\n" + 
                      "<actionOnFailure/>\n" + 
                      "<attempts/>\n" + 
                      "<waitTimeToRetry/>\n" + 
                      "<cisMode>STDADI30</cisMode>\n" + 
                      "<partialOfferDistribution>false</partialOfferDistribution>\n" + 
                      "</distributionSite>"
                )
             }, 
          schema = @Schema(ref = "#/components/schemas/site_v1"))
       }
    )
    public Response updateSite(@Context HttpServletRequest httpRequest,
        @Parameter(description = "Indicate the format of the request body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType,
        @Parameter(description = "Indicate the format of the response body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept,
        @Parameter(description = "When true (enabled), all Child Sites are active. Default is false.") @QueryParam("cascadeActivation") String cascadeActivation, 
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext, String body);

    /**
     * The booking shall list sites based on site types... logicalSite, distributionSite, trackingSite or cmsSenderSite
     */
    @Path("")
    @GET
    @Produces(
    { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Mapped(namespaceMap =
    {
       @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services"),
       @XmlNsMap(jsonName = "", namespace = "http://www.w3.org/2001/XMLSchema-instance")
    },
    attributesAsElements = "href")
    @Operation
    (
       summary = "View all sites or only view sites of the type specified using the type parameter",
       description = "Recommend use v2 API.",
       tags = {"Site"},
       deprecated = true,
       responses =
       {
          @ApiResponse
          (
             responseCode = "200",
             description = "OK",
             content =
             {
              @Content
              (
               mediaType = MediaType.APPLICATION_XML, 
               examples =
               {
                   @ExampleObject
                   (
                     name = "Sample XML Response",
                     value = 
                         "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                         "<site xmlns:xsi=http://www.w3.org/2001/XMLSchema-instance xsi:type=\"distributionSite\" href=\"https://{host}:{port}/v1/content/sites/4\">\n" + 
                         "<name>PMM site test</name>\n" + 
                         "<externalID>23</externalID>\n" + 
                         "<description></description>\n" + 
                         "<activated>true</activated>\n" + 
                         "<partner>\n" + 
                         "<providerId></providerId>\n" + 
                         "<lookupKey></lookupKey>\n" + 
                         "<firstName></firstName>\n" + 
                         "<lastName></lastName>\n" + 
                         "<email></email>\n" + 
                         "</partner>\n" + 
                         "<distributionOption>IMMEDIATE</distributionOption>\n" + 
                         "<metadataFormat>CableLabsVOD1.1</metadataFormat>\n" + 
                         "<distributionConfiguration>Content Distribution - FTP</distributionConfiguration>\n" + 
                         "<alertDelayPeriod>2</alertDelayPeriod>\n" + 
                         "<lookupKeys>\n" + 
                         "<lookupKey>MOVIE-ORIGINAL</lookupKey>\n" + 
                         "</lookupKeys>\n" + 
                         "<distConfParams>\n" + 
                         "<entry>\n" + 
                         "<key>Schedule Id</key>\n" + 
                         "<value>4</value>\n" + 
                         "</entry>\n" + 
                         "<entry>\n" + 
                         "<key>FTP Location</key>\n" + 
                         "<value>/content/</value>\n" + 
                         "</entry>\n" + 
                         "</distConfParams>\n" + 
                         "<actionOnFailure></actionOnFailure>\n" + 
                         "<attempts></attempts>\n" + 
                         "<waitTimeToRetry></waitTimeToRetry>\n" + 
                         "<cisMode></cisMode>\n" + 
                         "</site>\n" + 
                         "</resourceList>"
                   ),
                   @ExampleObject
                   (
                     name = "Sample XML Response (detail = summary)",
                     value =
                         "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                         "<site href=\"https://{host}:{port}/v1/content/sites/4\n" + 
                         "<type>distributionSite</type>\n" + 
                         "<name>Name</name>\n" + 
                         "<externalID>External ID</externalID>\n" + 
                         "<description>Description</description>\n" + 
                         "<activated>false</activated>\n" + 
                         "</site>\n" + 
                         "<site href=\"https://{host}:{port}/v1/content/sites/6\">\n" + 
                         "<type>logicalSite</type>\n" + 
                         "...\n" + 
                         "</site>\n" + 
                         "<site href=\"https://{host}:{port}/v1/content/sites/3\">\n" + 
                         "<type>cmsSenderSite</type>\n" + 
                         "...\n" +
                         "</site>\n" +                             
                         "<site href=\"https://{host}:{port}/v1/content/sites/2\">\n" + 
                         "<type>trackingSite</type>\n" + 
                         "...\n" +
                         "</site>\n" + 
                         "...\n" + 
                         "</resourceList>"
                   ),
                   @ExampleObject
                   (
                     name = "Sample XML Response (detail = treeSummary)",
                     value =
                     "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                     "<site xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" + 
                     "xsi:type=\"distributionSite\" href=\" http://{host}:{port}/v1/content/sites/20\">\n" + 
                     "<name>Dist 0</name>\n" + 
                     "<externalID>List Site Title Performance testing1</externalID>\n" + 
                     "<activated>true</activated>\n" + 
                     "<childSites>\n" + 
                     "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v1/content/sites/21\">\n" + 
                     "<name>2_1</name>\n" + 
                     "<externalID>2_1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>true</activated>\n" + 
                     "</site>\n" + 
                     "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v1/content/sites/210\">\n" + 
                     "<name>2_10</name>\n" + 
                     "<externalID>2_10</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>true</activated>\n" + 
                     "</site>\n" + 
                     "</childSites>\n" + 
                     "</site>\n" + 
                     "<site xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"logicalSite\" href=\"http://{host}:{port}/v1/content/sites/11\">\n" + 
                     "<name>Logical1</name>\n" + 
                     "<externalID>Logical1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>false</activated>\n" + 
                     "<childSites>\n" + 
                     "<site xsi:type=\"distributionSite\" href=\"http://{host}:{port}/v1/content/sites/100\">\n" + 
                     "<name>Dist 100</name>\n" + 
                     "<externalID>List Site Title Performance testing1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>false</activated>\n" + 
                     "<childSites>\n" + 
                     "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v1/content/sites/1001\">\n" + 
                     "<name>100_1</name>\n" + 
                     "<externalID>100_1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>false</activated>\n" + 
                     "</site>\n" + 
                     "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v1/content/sites/21\">\n" + 
                     "<name>2_1</name>\n" + 
                     "<externalID>2_1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>true</activated>\n" + 
                     "</site>\n" + 
                     "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v1/content/sites/22\">\n" + 
                     "<name>2_2</name>\n" + 
                     "<externalID>2_2</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>true</activated>\n" + 
                     "Vendor-CMS-V9.1-APIGuide 171 www.vendor.example\n" + 
                     "2021-08-06\n" + 
                     "</site>\n" + 
                     "</childSites>\n" + 
                     "</site>\n" + 
                     "<site xsi:type=\"distributionSite\" href=\"http://{host}:{port}/v1/content/sites/99\">\n" + 
                     "<name>Dist 99</name>\n" + 
                     "<externalID>List Site Title Performance testing1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>false</activated>\n" + 
                     "</site>\n" + 
                     "</childSites>\n" + 
                     "</site>\n" + 
                     "<site xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"cmsSenderSite\" href=\"http://{host}:{port}/v1/content/sites/91\">\n" + 
                     "<name>Sender 1</name>\n" + 
                     "<externalID>List Site Title Performance testing1</externalID>\n" + 
                     "<activated>true</activated>\n" + 
                     "<childSites>\n" + 
                     "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v1/content/sites/131\">\n" + 
                     "<name>13_1</name>\n" + 
                     "<externalID>13_1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>true</activated>\n" + 
                     "</site>\n" + 
                     "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v1/content/sites/1310\">\n" + 
                     "<name>13_10</name>\n" + 
                     "<externalID>13_10</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>true</activated>\n" + 
                     "</site>\n" + 
                     "</childSites>\n" + 
                     "</site>\n" + 
                     "</resourceList>"
                   )
               },
               schema = @Schema(ref = "#/components/schemas/resourceList_v1")
              ),
              @Content
              (
               mediaType = MediaType.APPLICATION_JSON, 
               examples =
               {
                @ExampleObject
                (
                  name = "Sample JSON Response",
                  value = 
                      "{\n" + 
                      "\"resourceList\": {\n" + 
                      "\"site\": [\n" + 
                      "{\n" + 
                      "\"type\": \"distributionSite\",\n" + 
                      "\"href\": \"https://{host}:{port}/v1/content/sites/2\",\n" + 
                      "\"name\": \"License Dist\",\n" + 
                      "\"externalID\": 2232,\n" + 
                      "\"description\": \"\",\n" + 
                      "\"activated\": true,\n" + 
                      "\"partner\": {\n" + 
                      "\"providerId\": \"\",\n" + 
                      "\"lookupKey\": \"\",\n" + 
                      "\"firstName\": \"\",\n" + 
                      "\"lastName\": \"\",\n" + 
                      "\"email\": \"\"\n" + 
                      "},\n" + 
                      "\"distributionOption\": \"TIMED\",\n" + 
                      "\"metadataFormat\": \"CableLabsVOD1.1\",\n" + 
                      "\"distributionConfiguration\": \"Export Package To Folder\",\n" + 
                      "\"associatedGroup\": \"Site Manager\",\n" + 
                      "\"associatedResource\": 7,\n" +                           
                      "\"alertDelayPeriod\": 5,\n" + 
                      "\"lookupKeys\": {\n" + 
                      "\"lookupKey\": \"MOVIE-ORIGINAL\"\n" + 
                      "},\n" + 
                      "\"actionOnFailure\": \"\",\n" + 
                      "\"attempts\": \"\",\n" + 
                      "\"waitTimeToRetry\": \"\",\n" + 
                      "\"cisMode\": \"\"\n" +                              
                      "},\n" + 
                      "{\n" + 
                      "\"type\": \"distributionSite\",\n" + 
                      "\"href\": \"https://{host}:{port}/v1/content/sites/5\",\n" + 
                      "\"name\": \"PMM Distribution site\",\n" + 
                      "\"externalID\": 4321,\n" + 
                      "\"description\": \"\",\n" + 
                      "\"activated\": true,\n" + 
                      "\"partner\": {\n" + 
                      "\"providerId\": \"\",\n" + 
                      "\"lookupKey\": \"\",\n" + 
                      "\"firstName\": \"\",\n" + 
                      "\"lastName\": \"\",\n" + 
                      "\"email\": \"\"\n" + 
                      "},\n" + 
                      "\"distributionOption\": \"DEPENDSON\",\n" + 
                      "\"metadataFormat\": \"CableLabsVOD1.1\",\n" + 
                      "\"distributionConfiguration\": \"Export Package To Folder\",\n" + 
                      "\"associatedGroup\": \"Site Manager\",\n" + 
                      "\"associatedResource\": 7,\n" +                              
                      "\"alertDelayPeriod\": 2,\n" + 
                      "\"lookupKeys\": {\n" + 
                      "\"lookupKey\": \"MOVIE-ORIGINAL\"\n" + 
                      "},\n" + 
                      "\"dependsOnSites\": {\n" + 
                      "\"dependsOnSite\": {\n" + 
                      "\"href\": \"https://{host}:{port}/v1/content/sites/2\",\n" + 
                      "\"id\": 2,\n" + 
                      "\"name\": \"License Dist\"\n" + 
                      "}\n" + 
                      "},\n" + 
                      "\"actionOnFailure\": \"\",\n" + 
                      "\"attempts\": \"\",\n" + 
                      "\"waitTimeToRetry\": \"\",\n" + 
                      "\"cisMode\": \"\"\n" +                               
                      "}]\n" + 
                      "}}"
                ),
                @ExampleObject
                (
                    name = "Sample JSON Response (detail = summary)",
                    value = 
                        "{\n" + 
                        "\"resourceList\": {\n" + 
                        "\"site\": [\n" + 
                        "{\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/4\",\n" + 
                        "\"type\": \"distributionSite\",\n" + 
                        "\"name\": \"Name\",\n" + 
                        "\"externalID\": \"External ID\",\n" + 
                        "\"description\": \"Description\",\n" + 
                        "\"activated\": true\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/6\",\n" + 
                        "\"type\": \"cmsSenderSite\",\n" + 
                        "\"name\": \"Name\",\n" + 
                        "\"externalID\": \"External ID\",\n" + 
                        "\"description\": \"Description\",\n" + 
                        "\"activated\": true\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/3\",\n" + 
                        "\"type\": \"logicalSite\",\n" + 
                        "\"name\": \"Name\",\n" + 
                        "\"externalID\": \"External ID\",\n" + 
                        "\"description\": \"Description\",\n" + 
                        "\"activated\": true\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/2\",\n" + 
                        "\"type\": \"trackingSite\",\n" + 
                        "\"name\": \"Name\",\n" + 
                        "\"externalID\": \"External ID\",\n" + 
                        "\"description\": \"Description\",\n" + 
                        "\"activated\": true\n" + 
                        "}\n" + 
                        "]\n" + 
                        "}\n" + 
                        "}"
                ),
                @ExampleObject
                (
                    name = "Sample JSON Response (detail = treeSummary)",
                    value = 
                        "{\n" + 
                        "\"resourceList\": {\n" + 
                        "\"site\": [\n" + 
                        "{\n" + 
                        "\"type\": \"distributionSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/20\",\n" + 
                        "\"name\": \"Dist 0\",\n" + 
                        "\"externalID\": \"List Site Title Performance testing1\",\n" + 
                        "\"activated\": true,\n" + 
                        "\"childSites\": {\n" + 
                        "\"site\": [\n" + 
                        "{\n" + 
                        "\"type\": \"trackingSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/21\",\n" + 
                        "\"name\": \"2_1\",\n" + 
                        "\"externalID\": \"2_1\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": true\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"type\": \"trackingSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/210\",\n" + 
                        "\"name\": \"2_10\",\n" + 
                        "\"externalID\": \"2_10\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": true\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"type\": \"trackingSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/211\",\n" + 
                        "\"name\": \"2_11\",\n" + 
                        "\"externalID\": \"2_11\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": true\n" + 
                        "}\n" + 
                        "]\n" + 
                        "}\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"type\": \"logicalSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/11\",\n" + 
                        "\"name\": \"Logical1\",\n" + 
                        "\"externalID\": \"Logical1\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": false,\n" + 
                        "\"childSites\": {\n" + 
                        "\"site\": [\n" + 
                        "{\n" + 
                        "\"type\": \"distributionSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/100\",\n" + 
                        "\"name\": \"Dist 100\",\n" + 
                        "\"externalID\": \"List Site Title Performance testing1\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": false,\n" + 
                        "\"childSites\": {\n" + 
                        "\"site\": [\n" + 
                        "{\n" + 
                        "\"type\": \"trackingSite\", \"href\": \"http://{host}:{port}/v1/content/sites/1001\",\n" + 
                        "\"name\": \"100_1\",\n" + 
                        "\"externalID\": \"100_1\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": false\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"type\": \"trackingSite\", \"href\": \"http://{host}:{port}/v1/content/sites/22\",\n" + 
                        "\"name\": \"2_2\",\n" + 
                        "\"externalID\": \"2_2\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": true\n" + 
                        "}\n" + 
                        "]\n" + 
                        "}\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"type\": \"distributionSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/99\",\n" + 
                        "\"name\": \"Dist 99\",\n" + 
                        "\"externalID\": \"List Site Title Performance testing1\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": false\n" + 
                        "}\n" + 
                        "]\n" + 
                        "}\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"type\": \"cmsSenderSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/91\",\n" + 
                        "\"name\": \"Sender 0\",\n" + 
                        "\"externalID\": \"List Site Title Performance testing1\",\n" + 
                        "\"activated\": true,\n" + 
                        "\"childSites\": {\n" + 
                        "\"site\": [\n" + 
                        "{\n" + 
                        "\"type\": \"trackingSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/121\",\n" + 
                        "\"name\": \"12_1\",\n" + 
                        "\"externalID\": \"12_1\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": true\n" + 
                        "},\n" + 
                        "{\n" + 
                        "\"type\": \"trackingSite\",\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/1210\",\n" + 
                        "\"name\": \"12_10\",\n" + 
                        "\"externalID\": \"12_10\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": true\n" + 
                        "}\n" + 
                        "]\n" + 
                        "}\n" + 
                        "}\n" + 
                        "]\n" + 
                        "}\n" + 
                        "}"
                )
               },
               schema = @Schema(ref = "#/components/schemas/resourceList_v1")
              )
             }),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "401", description = "Unauthorized"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error")
       }
    )
    public Response getTypeList(@Context HttpServletRequest httpRequest, @HeaderParam("Expires") Date expires,
        @Parameter(description = "Indicate the format of the response body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept,
        @Context Request request,
        @Parameter(schema = @Schema(allowableValues = { "logical", "distribution", "cmssender", "tracking" }),
            description = "<p>Limits the returned information to only include the following Site types:</p><ul>" + "<li>logical</li>"
                + "<li>distribution</li>" + "<li>cmssender</li>" + "<li>tracking</li>" + "</ul>") @QueryParam("type") String type,
        @Parameter(schema = @Schema(allowableValues =
        { "full", "summary", "treeSummary" }),
            description = "<p>Defines the amount of information to retrieve, as follows:</p><ul>" + "<li>full</li>"
                + "<li>summary</li>" + "<li>treeSummary</li>" + "</ul>") @DefaultValue("full") @QueryParam("detail") String detail,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext);

    /**
     * The booking shall retrieve a site from the system.
     */
    @Path("{siteId}")
    @GET
    @Produces(
    { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Mapped(namespaceMap =
    { @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services") }, attributesAsElements = "href")
    @Operation
    (
       summary = "Displays the details for a single site", 
       description = "Recommend use v2 API.",
       tags = {"Site"},
       deprecated = true,
       responses =
       {
          @ApiResponse
          (
             responseCode = "200",
             description = "OK",
             content =
             {
          @Content
          (
            mediaType = MediaType.APPLICATION_XML,
            examples = 
            {
               @ExampleObject
               (
                 name = "Sample XML Response",
                 value = 
                     "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"https://{host}:{port}/v1/content/sites/1\">\n" + 
                     "<name>s1</name>\n" + 
                     "<externalID>s1</externalID>\n" + 
                     "<description></description>\n" + 
                     "<activated>true</activated>\n" + 
                     "<partner>\n" + 
                     "<providerId></providerId>\n" + 
                     "<lookupKey></lookupKey>\n" + 
                     "<firstName></firstName>\n" + 
                     "<lastName></lastName>\n" + 
                     "<email></email>\n" + 
                     "</partner>\n" + 
                     "<distributionOption>IMMEDIATE</distributionOption>\n" + 
                     "<metadataFormat>CableLabsVOD1.1</metadataFormat>\n" + 
                     "<distributionConfiguration>Export Package To Folder\n" + 
                     "</distributionConfiguration>\n" + 
                     "<associatedGroup>File Subsystem</associatedGroup>\n" + 
                     "<associatedResource>2</associatedResource>\n" + 
                     "<alertDelayPeriod>12</alertDelayPeriod>\n" + 
                     "<lookupKeys>\n" + 
                     "<lookupKey>BOXCOVER-ORIGINAL</lookupKey>\n" + 
                     "</lookupKeys>\n" + 
                     "<actionOnFailure></actionOnFailure>\n" + 
                     "<attempts></attempts>\n" + 
                     "<waitTimeToRetry></waitTimeToRetry>\n"+  
                     "</distributionSite>"
               ) 
            },
            schema = @Schema(ref = "#/components/schemas/site_v1")
          ),
               @Content
               (
                mediaType = MediaType.APPLICATION_JSON, 
                examples = 
                {
                  @ExampleObject
                  (
                    name = "Sample JSON Response",
                    value = 
                        "{\n" + 
                        "\"distributionSite\": {\n" + 
                        "\"href\": \"http://{host}:{port}/v1/content/sites/1\",\n" + 
                        "\"name\": \"s1\",\n" + 
                        "\"externalID\": \"s1\",\n" + 
                        "\"description\": \"\",\n" + 
                        "\"activated\": true,\n" + 
                        "\"partner\": {\n" + 
                        "\"providerId\": \"\",\n" + 
                        "\"lookupKey\": \"\",\n" + 
                        "\"firstName\": \"\",\n" + 
                        "\"lastName\": \"\",\n" + 
                        "\"email\": \"\"\n" + 
                        "},\n" + 
                        "\"distributionOption\": \"IMMEDIATE\",\n" + 
                        "\"metadataFormat\": \"CableLabsVOD1.1\",\n" + 
                        "\"distributionConfiguration\": \"Export Package To Folder\",\n" + 
                        "\"associatedGroup\": \"File Subsystem\",\n" + 
                        "\"associatedResource\": 2,\n" +                            
                        "\"alertDelayPeriod\": 12,\n" + 
                        "\"lookupKeys\": {\n" + 
                        "\"lookupKey\": \"BOXCOVER-ORIGINAL\"\n" + 
                        "},\n" + 
                        "\"actionOnFailure\": \"\",\n" + 
                        "\"attempts\": \"\",\n" + 
                        "\"waitTimeToRetry\": \"\"\n" + 
                        "}\n" + 
                        "}"
                  )
                },
                schema = @Schema(ref = "#/components/schemas/site_v1")
             )
          }),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "401", description = "Unauthorized"),
          @ApiResponse(responseCode = "404", description = "Not Found"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error")
       }
    
      )
    public Response getSite(@Context HttpServletRequest httpRequest, 
        @Parameter(description = "Indicate the format of the response body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept,
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, 
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext);

    /**
     * The booking shall delete a site.
     */
    @Path("{siteId}")
    @DELETE
    @Mapped(namespaceMap =
    { @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services") })
    @Operation
    (
       summary = "Delete a single Site",
       tags = {"Site"},
       responses =
       {
          @ApiResponse(responseCode = "204", description = "No Content"),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "401", description = "Unauthorized"),
          @ApiResponse(responseCode = "404", description = "Not Found"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error")
       }
    )
    public Response deleteSite(@Context HttpServletRequest httpRequest, 
        @Parameter(description = "Indicate the format of the response body.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept,
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId,
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext);

    /**
     * The booking shall delete a child site or disassociate it from its parent site.
     */
    @Path("{siteId}/children/{childSiteId}")
    @DELETE
    @Mapped(namespaceMap =
    { @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services") })
    @Operation
    (
       summary = "Delete a Parent and Child Site or disassociate a Child Site from a Parent Site",
       description = "<strong>Note</strong>: If disassociating a Child Site from a Parent Site, " + 
                     "the Child Site is deleted from CMS if it is not associated with any other Parent Sites.",
       tags = {"Site"},
       responses =
       {
          @ApiResponse(responseCode = "204", description = "No Content"),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "401", description = "Unauthorized"),
          @ApiResponse(responseCode = "404", description = "Not Found"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error")
       }
    )
    public Response deleteChildSite(@Context HttpServletRequest httpRequest,
        @Parameter(description = "Indicate the format of the response body.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept,
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, 
        @Parameter(description = "Child site identification number.") @PathParam("childSiteId") String childSiteId,
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext);

    /**
     * The booking shall associate existing child sites to a parent site
     */
    @Path("{siteId}/children")
    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Hidden
    public Response associateChildSite(@Context HttpServletRequest httpRequest, 
        @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType,
        @HeaderParam(HttpHeaders.ACCEPT) String accept, 
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, ResourceList resourceList, 
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext);

    /**
     * The booking shall associate existing child sites to a parent site
     */
    @Path("{siteId}/children")
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Operation
    (
       summary = "Associate existing child sites to the parent sites",
       description = "<ul><li>Associate existing Tracking Sites to an existing Distribution Site.</li>" + 
                     "<li>Associate Distribution Sites or CMS Sender Sites to an existing Logical Site.</li></ul>" + 
                     "<p><strong>Note</strong>: Request body must be included in the request.</p>" + 
                     "<ul><li>To associate existing Tracking Sites to an existing Distribution site, specify the Distribution Site " + 
                     "ID (parent) in the URI, and specify Tracking Site ID (child) in the request body.</li>" + 
                     "<li>To associate existing Distribution Sites or CMS Sender Site to an existing Logical Site, " + 
                     "specify the Logical Site ID (parent) in the URI, " + 
                     "and specify the Site ID of the child sites, such as Distribution Site" + 
                     " or CMS Sender Site in the request body.</li></ul>",
       requestBody = @RequestBody(description = "Inside Operation"),
       tags = {"Site"},
       responses =
       {
          @ApiResponse(responseCode = "200", description = "OK", 
            content = 
            {
                 @Content
                 (
                    mediaType = MediaType.APPLICATION_JSON,
                    examples =
                    {@ExampleObject
                       (
                         name = "Sample JSON Response",
                         summary = "Sample JSON Response",
                         value = 
                             "{\n" + 
                             "\"resourceList\": {\n" + 
                             "\"site\": [\n" + 
                             "{\n" + 
                             "\"href\": \"http://{host}:{port}/v1/content/sites/5/children/7/\"\n" + 
                             "},\n" + 
                             "{\n" + 
                             "\"href\": \"http://{host}:{port}/v1/content/sites/5/children/8/\"\n" + 
                             "},\n" + 
                             "{\n" + 
                             "\"href\": \"http://{host}:{port}/v1/content/sites/5/children/9/\"\n" + 
                             "}\n" + 
                             "]\n" + 
                             "}\n" + 
                             "}"
                       )
                    },
                    schema = @Schema(ref = "#/components/schemas/resourceList_v1")
                 ),
                  @Content
                  (
                     mediaType = MediaType.APPLICATION_XML,
                     examples = 
                      { @ExampleObject
                        (
                          name = "Sample XML Response",
                          summary = "Sample XML Response",
                          value = 
                          "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                          "<site href=\"http://{host}:{port}/v1/content/sites/5/children/7/\"/>\n" + 
                          "<site href=\"http://{host}:{port}/v1/content/sites/5/children/8/\"/>\n" + 
                          "<site href=\"http://{host}:{port}/v1/content/sites/5/children/9/\"/>\n" + 
                          "</resourceList>"
                        )
                      },
                     schema = @Schema(ref = "#/components/schemas/resourceList_v1")  
                  )
            }
          ),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "401", description = "Unauthorized"),
          @ApiResponse(responseCode = "404", description = "Not Found"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error"),
          @ApiResponse(responseCode = "503", description = "Service Unavailable")
       }
    )
    @RequestBody(description = "Sample Request Body", required = true,
    content =
    {
            @Content
            (
               mediaType = MediaType.APPLICATION_JSON,
               examples =
               {
                  @ExampleObject
                  (
                    name = "Sample Request Body",
                    summary = "Sample JSON Request Body",
                    value = 
                          "{\n" + 
                          "\"resourceList\": {\n" + 
                          "\"site\": [\n" + 
                          "{\n" + 
                          "\"href\": \"http://{host}:{port}/v1/content/sites/7/\"\n" + 
                          "},\n" + 
                          "{\n" + 
                          "\"href\": \"http://{host}:{port}/v1/content/sites/8/\"\n" + 
                          "},\n" + 
                          "{\n" + 
                          "\"href\": \"http://{host}:{port}/v1/content/sites/9/\"\n" + 
                          "}\n" + 
                          "]\n" + 
                          "}\n" + 
                          "}"
                  )
               },
               schema = @Schema(ref = "#/components/schemas/resourceList_v1")
            ),
             @Content
             (
                mediaType = MediaType.APPLICATION_XML,
                examples = 
                 { @ExampleObject
                   (
                     name = "Sample Request Body",
                     summary = "Sample XML Request Body",
                     value = 
                     "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                     "<site href=\"http://{host}:{port}/v1/content/sites/7/\"/>\n" + 
                     "<site href=\"http://{host}:{port}/v1/content/sites/8/\"/>\n" + 
                     "<site href=\"http://{host}:{port}/v1/content/sites/9/\"/>\n" + 
                     "</resourceList>"
                   )
                 },
                schema = @Schema(ref = "#/components/schemas/resourceList_v1")  
             )
       }
    )
    @Mapped(namespaceMap =
    {
       @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services"),
       @XmlNsMap(jsonName = "", namespace = "http://www.w3.org/2001/XMLSchema-instance")
    },
    attributesAsElements = "href")
    public Response associateChildSite(@Context HttpServletRequest httpRequest, 
        @Parameter(description = "Indicate the format of the request body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType,
        @Parameter(description = "Indicate the format of the response body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept, 
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, String body, 
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext);

    /**
     * The booking shall create a list of all child sites (Distribution Site Role or Logical Site parent role) for this Site
     */
    @Path("{siteId}/children")
    @GET
    @Produces(
    { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Mapped(namespaceMap =
    {
       @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services"),
       @XmlNsMap(jsonName = "", namespace = "http://www.w3.org/2001/XMLSchema-instance")
    },
    attributesAsElements = "href")
    @Operation
    (
       summary = "Displays a list of the Child Sites (Tracking Site under Distribution Site "
          + "or Distribution Site under Logical Site) for a specific Site",
       tags = {"Site"},
       description = "Recommend use v2 API.",
       deprecated = true,
       responses =
       {
          @ApiResponse
          (
             responseCode = "200",
             description = "OK",
             content =
             {
                @Content
                (
                 mediaType = MediaType.APPLICATION_XML,
                 examples =
                 {
                    @ExampleObject
                    (
                      name = "Sample XML Response",
                      summary = "Sample XML Response",
                      value =
                          "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                          "<site xmlns:xsi=http://www.w3.org/2001/XMLSchema-instance xsi:type=\"distributionSite\" href=\"http://{host}:{port}/v1/content/sites/3/children/6\">\n" + 
                          "<name>Name</name>\n" + 
                          "<externalID>External ID</externalID>\n" + 
                          "<activated>false</activated>\n" + 
                          "<alertDelayPeriod>60</alertDelayPeriod>\n" + 
                          "</site>\n" + 
                          "<site xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"cmsSenderSite\" href=\"http://{host}:{port}/v1/content/sites/2/children/5\">\n" + 
                          "...\n" + 
                          "</site>\n" + 
                          "...\n" + 
                          "</resourceList>"
                    )
                 },
                 schema = @Schema(ref = "#/components/schemas/resourceList_v1")   
                ),
                 @Content
                  (
                   mediaType = MediaType.APPLICATION_JSON,
                   examples =
                   {
                      @ExampleObject
                      (
                        name = "Sample JSON Response",
                        summary = "Sample JSON Response",
                        value = 
                            "{\n" + 
                            "    \"resourceList\": {\n" + 
                            "        \"site\": [\n" + 
                            "            {\n" + 
                            "                \"type\": \"trackingSite\",\n" + 
                            "                \"href\": \"https://{host}:{port}/v1/content/sites/3/children/6\",\n" + 
                            "                \"name\": \"Name\",\n" + 
                            "                \"externalID\": \"External ID\",\n" + 
                            "                \"activated\": true,\n" + 
                            "                \"alertDelayPeriod\": 1\n" + 
                            "            },\n" + 
                            "            {\n" + 
                            "                \"type\": \"trackingSite\",\n" + 
                            "                \"href\": \"https://{host}:{port}/v1/content/sites/3/children/7\",\n" + 
                            "                \"name\": \"Name2\",\n" + 
                            "                \"externalID\": \"External ID2\",\n" + 
                            "                \"activated\": true,\n" + 
                            "                \"alertDelayPeriod\": 1\n" + 
                            "            }\n" + 
                            "        ]\n" + 
                            "    }\n" + 
                            "}"
                      )
                   },
                   schema = @Schema(ref = "#/components/schemas/resourceList_v1")
                  )
                }),
          @ApiResponse(responseCode = "400", description = "Bad Request"),
          @ApiResponse(responseCode = "401", description = "Unauthorized"),
          @ApiResponse(responseCode = "404", description = "Not Found"),
          @ApiResponse(responseCode = "500", description = "Internal Server Error"),
          @ApiResponse(responseCode = "503", description = "Service Unavailable")
       }
    )
    public Response listSiteChildren(@Context HttpServletRequest httpRequest, 
        @Parameter(description = "Indicate the format of the response body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept,
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, 
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext);
    
    /**
     * Retrieves the list of titles of a site
     */
    @Path("{siteId}/titles")
    @GET
    @Operation
    (
          summary = "Retrieves a list of site titles for a specific Site",
          tags = {"Site"},
          responses =
          {
             @ApiResponse
             (
                responseCode = "200",
                description = "OK",
                content = 
                {
                       @Content
                          (
                              mediaType = MediaType.APPLICATION_XML,
                              examples =
                              {
                                 @ExampleObject
                                 (
                                     name = "Sample XML Response",
                                     summary = "Sample XML Response",
                                     value = 
                                         "<resourceList start=\"0\" count=\"4\">\n" + 
                                         "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/13\"></cmsTitle>\n" + 
                                         "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/12\"></cmsTitle>\n" + 
                                         "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/11\"></cmsTitle>\n" + 
                                         "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/10\"></cmsTitle>\n" + 
                                         "</resourceList>"
                                 )
                             },
                             schema = @Schema(ref = "#/components/schemas/resourceList_v1")
                         ),
                         @Content
                         (
                             mediaType = MediaType.APPLICATION_JSON,
                             examples = 
                             {
                                  @ExampleObject
                                    (
                                          name = "Sample JSON Response",
                                          summary = "Sample JSON Response",
                                          value = 
                                              "{\n" + 
                                              "    \"resourceList\": {\n" + 
                                              "        \"start\": 0,\n" + 
                                              "        \"count\": 2,\n" + 
                                              "        \"cmsTitle\": [\n" + 
                                              "            {\n" + 
                                              "                \"href\": \"https://{host}:{port}/v1/content/titles/85\"\n" + 
                                              "            },\n" + 
                                              "            {\n" + 
                                              "                \"href\": \"https://{host}:{port}/v1/content/titles/84\"\n" + 
                                              "            }\n" + 
                                              "        ]\n" + 
                                              "    }\n" + 
                                              "}"
                                    )
                             },
                             schema = @Schema(ref = "#/components/schemas/resourceList_v1")
                      )
                 }),
                 @ApiResponse(responseCode = "500", description = "Internal Server Error")
          }
    )
    public Response redirectTitleList(@Context HttpServletRequest httpRequest, 	@Context HttpServletRequest otherHttpRequest,
    	@Parameter(description = "Site identification number.") @PathParam("siteId") String siteId);
    
    
    @Path("{siteId}/children")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Mapped(namespaceMap =
    {
       @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services"),
       @XmlNsMap(jsonName = "", namespace = "http://www.w3.org/2001/XMLSchema-instance")
    },
    attributesAsElements = "href")
    @Operation(
          summary = "Create a Tracking Site under Distribution Site or a Distribution Site under Logical Site",
          description = "Recommend use v2 API.<br/>" +
                  "A Tracking Site is an entity within CMS that tracks downstream Content deployments to their subsidiaries.<br/>" +
                  "Tracking Sites, which are related to specific Distribution Sites or CMS Sender Sites, allow CMS to receive Site " +
                  "status information so Content status can be updated accordingly.<br/>" +
                  "When the downstream distribution system also distributes to systems that are not communicating directly with " + 
                  "CMS, a Distribution Site can have a deployment Tracking Site.<br/>" +
                  "Tracking Sites can only be created under existing Distribution and CMS Sender Sites, " +
                  "which are identified as the {siteId} in the URI.",
          requestBody = @RequestBody(description = "Inside Operation"),
          deprecated = true,
          tags = {"Site"},
          responses = {
                  @ApiResponse(
                          responseCode = "200",
                          description = "OK",
                          content = {@Content(
                                  mediaType = MediaType.APPLICATION_JSON,
                                  examples = {@ExampleObject(
                                          name = "Sample JSON Response of Create Tracking Site",
                                          value =
                                              "{\n" + 
                                              "\"trackingSite\":\n" + 
                                              "{\n" + 
                                              "\"href\": \"http://{host}:{port}/v1/content/sites/5\",\n" + 
                                              "\"name\": \"Name\",\n" + 
                                              "\"externalID\": \"External ID\",\n" + 
                                              "\"activated\": false,\n" + 
                                              "\"alertDelayPeriod\": 30\n" + 
                                              "}\n" + 
                                              "}"
                                  )
                                  },
                                  schema = @Schema(ref = "#/components/schemas/trackingSite")
                                  ),
                                  @Content(
                                          mediaType = MediaType.APPLICATION_XML,
                                          examples = {@ExampleObject(
                                                  name = "Sample XML Response of Create Tracking Site",
                                                  value =
                                                      "<trackingSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"http://{host}:{port}/v1/content/sites/5\">\n" + 
                                                      "<name>Name</name>\n" + 
                                                      "<externalID>External ID</externalID>\n" + 
                                                      "<activated>false</activated>\n" + 
                                                      "<alertDelayPeriod>30</alertDelayPeriod>\n" + 
                                                      "</trackingSite>"
                                          )
                                          },
                                          schema = @Schema(ref = "#/components/schemas/trackingSite")
                              )
                       }
                  ),
                  @ApiResponse(responseCode = "400", description = "Bad Request"),
                  @ApiResponse(responseCode = "401", description = "Unauthorized"),
                  @ApiResponse(responseCode = "500", description = "Internal Server Error")
          }
    )
    @RequestBody(description = "Sample Request Body", required = true,
            content = {@Content(
            		mediaType = MediaType.APPLICATION_JSON, 
                    examples = 
                    {
                       @ExampleObject
                       (
                         name = "Sample Request Body of Create Tracking Site",
                         summary = "Sample Request Body of Create Tracking Site",
                         value = 
                           "{\n" + 
                           "\"trackingSite\": {\n" + 
                           "\"name\": \"Name\",\n" + 
                           "\"externalID\": \"External ID\",\n" + 
                           "\"description\": \"Description\",\n" + 
                           "\"activated\": false,\n" + 
                           "\"alertDelayPeriod\": 30,\n" + 
                           "\"deploymentStatusPlugin\": \"Test Deployment Plugin\"\n" + 
                           "}\n" + 
                           "}"
                       )
                    },
                    schema = @Schema(ref = "#/components/schemas/trackingSite")
                 ),
                  @Content(
                          mediaType = MediaType.APPLICATION_XML,
                          examples = {@ExampleObject(
                                  name = "Sample Request Body of Create Tracking Site",
                                  summary = "Sample Request Body of Create Tracking Site",
                                  value =
                                      "<trackingSite xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                                      "<name>Name</name>\n" + 
                                      "<externalID>External ID</externalID>\n" + 
                                      "<description>Description</description>\n" + 
                                      "<activated>false</activated>\n" + 
                                      "<alertDelayPeriod>30</alertDelayPeriod>\n" + 
                                      "<deploymentStatusPlugin>Test Deployment Plugin</deploymentStatusPlugin>\n" + 
                                      "</trackingSite>"
                          )
                          },
                          schema = @Schema(ref = "#/components/schemas/trackingSite")
                       )
                             
                  }
          )
    public Response createChildSite(@Context HttpServletRequest httpRequest, 
        @Parameter(description = "Indicate the format of the request body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType,
        @Parameter(description = "Indicate the format of the response body, it can be application/json or application/xml.", hidden = true) @HeaderParam(HttpHeaders.ACCEPT) String accept, 
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, 
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext, String body);
    
    @Path("{siteId}/children")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Hidden
    public Response createChildSite(@Context HttpServletRequest httpRequest, 
        @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType,
        @HeaderParam(HttpHeaders.ACCEPT) String accept, 
        @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, 
        @Context Request request,
        @Context UriInfo uriInfo, @Context SecurityContext securityContext, Site site);
}
