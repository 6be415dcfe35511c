/*
 * Declares the JAX-RS contract for the v2 site resource under v2/content/sites, and joins routing
 * annotations with OpenAPI documentation and RESTEasy JSON-mapping settings; the implementing
 * class supplies all behaviour. Create, update and child-create each come as a pair on the same
 * path and verb. One member of each pair is a documented JSON overload that receives the raw body
 * as a String. The other is a @Hidden XML overload that receives an unmarshalled Site. The runtime
 * picks between them by matching Content-Type against @Consumes and Accept against @Produces,
 * while reads and lists are single methods that produce either format.
 */
package com.sysavio.cms.services.site;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

@SuppressWarnings("RSReferenceInspection")
@Path("v2/content/sites")
public interface ISiteServiceV2 {

    @Operation (
        summary = "Create a single top-level site",
        description = "A Logical Site is a group of Distribution Sites. A Logical Site allows a Site hierarchy to be created and permits Rule Sets and Jobs to affect multiple Sites. Jobs for Logical Sites are shared across all associated Distribution Sites.<br/>A Distribution Site is an entity that represents a downstream system where CMS distributes content metadata and assets.",
            requestBody = @RequestBody(description = "Inside Operation"),
            tags = { "Site" },
            responses = { 
                @ApiResponse(
                responseCode = "200", description = "OK",
                content = { @Content(
                    mediaType = "application/xml", 
                    schema = @Schema(ref = "#/components/schemas/site_v2"),
                    examples = {
                        @ExampleObject(
                            name = "Sample XML Response of Create Distribution Site",
                            value = "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"http://{host}:{port}/v2/content/sites/3\">\n" + 
                            "<name>Name</name>\n" + 
                            "<externalID>External ID</externalID>\n" + 
                            "<activated>false</activated>\n" +
                            "<partner/>\n" +
                            "</distributionSite>"
                        ),
                        @ExampleObject(
                            name = "Sample XML Response of Create logical Site",
                            value = "<logicalSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"http://{host}:{port}/services/sites/5\">\n" + 
                            "<name>Name</name>\n" + 
                            "<externalID>External ID</externalID>\n" + 
                            "<activated>false</activated>\n" +
                            "<partner/>\n" +
                            "</logicalSite>"
                        )
                    }
                ),
    
                @Content(
                    mediaType = "application/json",
                    schema = @Schema(ref = "#/components/schemas/site_v2"),
                    examples = { 
                        @ExampleObject(
                            name = "Sample JSON Response of Create Distribution Site",
                            value = "{\n" + 
                            "\"distributionSite\":\n" + 
                            "{\n" + 
                            "\"href\": \"http://{host}:{port}/v2/content/sites/3\",\n" + 
                            "\"name\": \"Name\",\n" + 
                            "\"externalID\": \"External ID\",\n" +
                            "\"activated\": false,\n"+
                            "\"partner\": \"\"\n" + 
                            "}\n}"
                        ),
                        @ExampleObject(
                            name = "Sample JSON Response of Create logical Site",
                            value = "{\n" + 
                            "\"logicalSite\":\n" + 
                            "{\n" + 
                            "\"href\": \"http://{host}:{port}/v2/content/sites/5\",\n" + 
                            "\"name\": \"Name\",\n" + 
                            "\"externalID\": \"External ID\",\n" +
                            "\"activated\": false,\n"+
                            "\"partner\": \"\"\n" + 
                            "}\n}"
                        )
                    }
                ) }),
                @ApiResponse(
                        responseCode = "400", description = "Bad Request"
                ),
                @ApiResponse(
                    responseCode = "500", description = "Internal Server Error"
                )
            })
        @RequestBody (
            description = "Sample Request Body in XML",
            required = true,
            content = { 
                @Content(
                    mediaType = "application/xml", 
                    schema = @Schema(ref = "#/components/schemas/site_v2"),
                    examples = {
                        @ExampleObject(
                            name = "Sample Request Body of Create Distribution Site", 
                            summary = "Sample Request Body of Create Distribution Site",
                            value = 
                            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
                            "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"https://{host}:{port}/v2/content/sites/28\">\n" +
                            "    <name>test5</name>\n" +
                            "    <externalID>test5</externalID>\n" +
                            "    <description></description>\n" +
                            "    <activated>false</activated>\n" +
                            "    <partner>\n" +
                            "        <providerId></providerId>\n" +
                            "        <lookupKey></lookupKey>\n" +
                            "        <firstName></firstName>\n" +
                            "        <lastName></lastName>\n" +
                            "        <email></email>\n" +
                            "    </partner>\n" +
                            "    <distributionOption>AUTOMATIC</distributionOption>\n" +
                            "    <metadataFormat>OpenStreamVOD</metadataFormat>\n" +
                            "    <distributionConfiguration>Export Package To Folder</distributionConfiguration>\n" +
                            "    <associatedResources>\n" +
                            "        <resource>\n" +
                            "            <groupName>Site Manager</groupName>\n" +
                            "            <resourceName>site2</resourceName>\n" +
                            "        </resource>\n" +
                            "    </associatedResources>\n" +
                            "    <monitoredResources>\n" +
                            "        <resource>\n" +
                            "            <groupName>Variable Functions</groupName>\n" +
                            "        </resource>\n" +
                            "        <resource>\n" +
                            "            <groupName>Heavy Use FFmpeg</groupName>\n" +
                            "            <resourceName>FFmpegHeavyUse_default_server1</resourceName>\n" +
                            "        </resource>\n" +
                            "    </monitoredResources>\n" +
                            "    <alertDelayPeriod>1</alertDelayPeriod>\n" +
                            "    <lookupKeys>\n" +
                            "        <lookupKey>AUDIO-ORIGINAL</lookupKey>\n" +
                            "    </lookupKeys>\n" +
                            "    <partialDependsOnDistribution>false</partialDependsOnDistribution>\n" +
                            "    <dependsOnSites/>\n" +                            
                            "    <actionOnFailure></actionOnFailure>\n" +
                            "    <attempts></attempts>\n" +
                            "    <waitTimeToRetry></waitTimeToRetry>\n" +
                            "    <cisMode></cisMode>\n"+
                            "    <partialOfferDistribution>false</partialOfferDistribution>\n" +
                            "</distributionSite>"
                        ),
                        @ExampleObject(
                            name = "Sample Request Body of Create logical Site", 
                            summary = "Sample Request Body of Create logical Site",
                            value = "<logicalSite xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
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
                            "</properties>\n"+                          
                            "</partner>\n" + 
                            "</logicalSite>"
                        ) 
                    }
                ),
                @Content(
                    mediaType = "application/json", 
                    schema = @Schema(ref = "#/components/schemas/site_v2"),
                    examples ={
                        @ExampleObject(
                            name = "Sample Request Body of Create Distribution Site", 
                            summary = "Sample Request Body of Create Distribution Site",
                            value = 
                            "{\n" +
                            "    \"distributionSite\": {\n" +
                            "        \"name\": \"test5\",\n" +
                            "        \"externalID\": \"test5\",\n" +
                            "        \"description\": \"\",\n" +
                            "        \"activated\": false,\n" +
                            "        \"partner\": {\n" +
                            "            \"providerId\": \"\",\n" +
                            "            \"lookupKey\": \"\",\n" +
                            "            \"firstName\": \"\",\n" +
                            "            \"lastName\": \"\",\n" +
                            "            \"email\": \"\"\n" +
                            "        },\n" +
                            "        \"distributionOption\": \"AUTOMATIC\",\n" +
                            "        \"metadataFormat\": \"OpenStreamVOD\",\n" +
                            "        \"distributionConfiguration\": \"Export Package To Folder\",\n" +
                            "        \"associatedResources\": {\n" +
                            "            \"resource\": {\n" +
                            "                \"groupName\": \"Site Manager\",\n" +
                            "                \"resourceName\": \"site2\"\n" +
                            "            }\n" +
                            "        },\n" +
                            "        \"monitoredResources\": {\n" +
                            "            \"resource\": [\n" +
                            "                {\n" +
                            "                    \"groupName\": \"Variable Functions\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"groupName\": \"Heavy Use FFmpeg\",\n" +
                            "                    \"resourceName\": \"FFmpegHeavyUse_default_server1\"\n" +
                            "                }\n" +
                            "            ]\n" +
                            "        },\n" +
                            "        \"alertDelayPeriod\": 1,\n" +
                            "        \"lookupKeys\": {\n" +
                            "            \"lookupKey\": \"AUDIO-ORIGINAL\"\n" +
                            "        },\n" +
                            "        \"partialDependsOnDistribution\": false,\n" +
                            "        \"dependsOnSites\": \"\",\n" +
                            "        \"actionOnFailure\": \"\",\n" +
                            "        \"attempts\": \"\",\n" +
                            "        \"waitTimeToRetry\": \"\",\n" +
                            "        \"cisMode\": \"\",\n" +
                            "        \"partialOfferDistribution\": false\n" +
                            "    }\n" +
                            "}" 
                        ),
                        @ExampleObject(name = "Sample Request Body of Create logical Site", 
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
                        )
                    }
                )
            }) 
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("")
    @Mapped(
            namespaceMap = {
                    @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = ""),
                    @XmlNsMap(namespace = "http://www.w3.org/2001/XMLSchema-instance", jsonName = "")
            },
            attributesAsElements="href"
    )
    Response createSite(@Context HttpServletRequest servletRequest, @HeaderParam("Content-Type") String contentType, @HeaderParam("Accept") String accept, @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext securityContext, String body);

    @Hidden
    @POST
    @Consumes({MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_XML})
    @Path("")
    Response createSite(
            @Context HttpServletRequest servletRequest,
            @Parameter(hidden = true, description = "Indicate the format of the request body, it can be application/json or application/xml.") @HeaderParam("Content-Type") String contentType,
            @Parameter(hidden = true, description = "Indicate the format of the response body, it can be application/json or application/xml.") @HeaderParam("Accept") String accept,
            @Context Request request,
            @Context UriInfo uriInfo,
            @Context SecurityContext securityContext,
            Site site
    );

    @Mapped(
            namespaceMap = {
                    @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "")
            }
    )
    @PUT
    @Consumes({MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_XML})
    @Path("{siteId}")
    @Hidden
    Response updateSite(
            @Context HttpServletRequest servletRequest,
            @HeaderParam("Content-Type") String contentType,
            @HeaderParam("Accept") String accept,
            @QueryParam("cascadeActivation") String cascadeActivation,
            @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId,
            @Context UriInfo uriInfo,
            @Context SecurityContext securityContext,
            Site site
    );

    /**
     * Documented update of one site by id, with the new state sent as a raw JSON String. It shares
     * PUT {siteId} with the hidden XML overload, and media-type matching decides which one runs.
     * The response list adds 401, 404 and 503 to create's codes, but these annotations only
     * document outcomes; the returned status is set by the implementation. The sample shows a
     * single child, associatedResources.resource, written as a plain object and repeated children,
     * monitoredResources.resource and lookupKey, written as arrays, so the same element name can
     * take either JSON shape depending on its count.
     */
    @Operation (
        summary = "Modify a single Site",
        requestBody = @RequestBody(description = "Inside Operation"),
        tags = { "Site"},
        responses = {
            @ApiResponse (
                responseCode = "200", description = "OK"
            ),
            @ApiResponse(
                responseCode = "400", description = "Bad Request"
            ),
            @ApiResponse (
                responseCode = "401", description = "Unauthorized"
            ),
            @ApiResponse (
                responseCode = "404", description = "Not Found"
            ),
            @ApiResponse (
                responseCode = "500", description = "Internal Server Error"
            ),
            @ApiResponse (
                responseCode = "503", description = "Service Unavailable"
            )
        })
    @RequestBody(description = "Sample Request Body", required = true, content = {
        @Content(
            mediaType = "application/json", 
            schema = @Schema(ref = "#/components/schemas/site_v2"),
            examples = {
                @ExampleObject(
                    name = "Sample JSON Request Body",
                    summary = "Sample JSON Request Body",
                    value = 
                    "{\n" +
                    "    \"distributionSite\": {\n" +
                    "        \"name\": \"Name\",\n" +
                    "        \"externalID\": \"External ID\",\n" +
                    "        \"description\": \"Description\",\n" +
                    "        \"activated\": false,\n" +
                    "        \"partner\": {\n" +
                    "            \"providerId\": \"provider.example\",\n" +
                    "            \"lookupKey\": \"Look Up Key\",\n" +
                    "            \"firstName\": \"First Name\",\n" +
                    "            \"lastName\": \"Last Name\",\n" +
                    "            \"email\": \"partner@email.com\",\n" +
                    "            \"properties\": {\n" +
                    "                \"entry\": [\n" +
                    "                    {\n" +
                    "                        \"key\": \"First Key\",\n" +
                    "                        \"value\": \"First Value\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"key\": \"Second Key\",\n" +
                    "                        \"value\": \"Second Value\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            }\n" +
                    "        },\n" +
                    "        \"distributionOption\": \"IMMEDIATE\",\n" +
                    "        \"metadataFormat\": \"CableLabsVOD1.1\",\n" +
                    "        \"distributionConfiguration\": \"Content Distribution - FTP\",\n" +
                    "        \"associatedResources\": {\n" +
                    "            \"resource\": {\n" +
                    "                \"groupName\": \"Site Manager\",\n" +
                    "                \"resourceName\": \"site2\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        \"monitoredResources\": {\n" +
                    "            \"resource\": [\n" +
                    "                {\n" +
                    "                    \"groupName\": \"Variable Functions\"\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"groupName\": \"Heavy Use FFmpeg\",\n" +
                    "                    \"resourceName\": \"FFmpegHeavyUse_default_server1\"\n" +
                    "                }\n" +
                    "            ]\n" +
                    "        },\n" +
                    "        \"exportConfiguration\": \"CSV Site Exporter\",\n" +
                    "        \"distributionStatusPlugin\": \"Test Plugin\",\n" +
                    "        \"deploymentStatusPlugin\": \"Test Deployment Plugin\",\n" +
                    "        \"alertDelayPeriod\": 60,\n" +
                    "        \"lookupKeys\": {\n" +
                    "            \"lookupKey\": [\n" +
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
                    "        \"actionOnFailure\": \"RETRY\",\n" +
                    "        \"attempts\": \"5\",\n" +
                    "        \"waitTimeToRetry\": \"5\",\n" +
                    "        \"distConfParams\": {\n" +
                    "            \"entry\": [\n" +
                    "                {\n" +
                    "                    \"key\": \"Schedule Id\",\n" +
                    "                    \"value\": 123\n" +
                    "                },\n" +
                    "                {\n" +
                    "                    \"key\": \"FTP Location\",\n" +
                    "                    \"value\": \"dir\"\n" +
                    "                }\n" +
                    "            ]\n" +
                    "        },\n" +
                    "        \"exportConfParams\": {\n" +
                    "            \"entry\": {\n" +
                    "                \"key\": \"Export Directory\",\n" +
                    "                \"value\": \"dir\"\n" +
                    "            }\n" +
                    "        }\n" +
                    "    }\n" +
                    "}"
                )
            }
        ),
        @Content(
            mediaType = "application/xml", 
            schema = @Schema(ref = "#/components/schemas/site_v2"),
            examples = {
                @ExampleObject(
                    name = "Sample XML Request Body",
                    summary = "Sample XML Request Body",
                    value = 
                    "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"https://{host}:{port}/v2/content/sites/1\">\n" + 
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
            }
        )
    })
    @Mapped(
        namespaceMap = {
            @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "")
        }
    )
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{siteId}")
    Response updateSite(
            @Context HttpServletRequest servletRequest, 
            @Parameter(hidden = true, description = "Indicate the format of the request body, it can be application/json or application/xml.") @HeaderParam("Content-Type") String contentType,
            @Parameter(hidden = true, description = "Indicate the format of the response body, it can be application/json or application/xml.") @HeaderParam("Accept") String accept,
            @Parameter(description = "When true (enabled), all Child Sites are active. Default is false.") @QueryParam("cascadeActivation") String cascadeActivation,
            @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId,
            @Context UriInfo uriInfo,
            @Context SecurityContext securityContext,
            String body
    );

    @Operation (
        summary = "Displays the details for a single site",
        tags = { "Site" },
        responses = {
            @ApiResponse(
                responseCode = "200", description = "OK",
                content = {
                    @Content(
                        mediaType = "application/xml", 
                        schema = @Schema(ref = "#/components/schemas/site_v2"),
                        examples = @ExampleObject(
                            name = "Sample XML Response",
                            value = 
                            "<distributionSite xmlns=\\\"http://satv.ericsson.org/cms/services\\\" href=\\\"https://{host}:{port}/v2/content/sites/1\\\">\n" +
                            "    <name>s1</name>\n" +
                            "    <externalID>s1</externalID>\n" +
                            "    <description></description>\n" +
                            "    <activated>true</activated>\n" +
                            "    <partner>\n" +
                            "        <providerId></providerId>\n" +
                            "        <lookupKey></lookupKey>\n" +
                            "        <firstName></firstName>\n" +
                            "        <lastName></lastName>\n" +
                            "        <email></email>\n" +
                            "    </partner>\n" +
                            "    <distributionOption>IMMEDIATE</distributionOption>\n" +
                            "    <metadataFormat>CableLabsVOD1.1</metadataFormat>\n" +
                            "    <distributionConfiguration>Export Package To Folder\n" +
                            "    </distributionConfiguration>\n" +
                            "    <associatedResources>\n" +
                            "        <resource>\n" +
                            "            <groupName>Site Manager</groupName>\n" +
                            "            <resourceName>site2</resourceName>\n" +
                            "        </resource>\n" +
                            "    </associatedResources>\n" +
                            "    <monitoredResources>\n" +
                            "        <resource>\n" +
                            "            <groupName>Variable Functions</groupName>\n" +
                            "        </resource>\n" +
                            "        <resource>\n" +
                            "            <groupName>Heavy Use FFmpeg</groupName>\n" +
                            "            <resourceName>FFmpegHeavyUse_default_server1</resourceName>\n" +
                            "        </resource>\n" +
                            "    </monitoredResources>\n" +
                            "    <alertDelayPeriod>12</alertDelayPeriod>\n" +
                            "    <lookupKeys>\n" +
                            "        <lookupKey>BOXCOVER-ORIGINAL</lookupKey>\n" +
                            "    </lookupKeys>\n" +
                            "    <actionOnFailure></actionOnFailure>\n" +
                            "    <attempts></attempts>\n" +
                            "    <waitTimeToRetry></waitTimeToRetry>\n" +
                            "</distributionSite>"
                        )
                    ),
                    @Content(
                        mediaType = "application/json",
                        schema = @Schema(ref = "#/components/schemas/site_v2"),
                        examples = @ExampleObject(
                            name = "Sample JSON Response",
                            value = 
                            "{\n" +
                            "    \"distributionSite\": {\n" +
                            "        \"href\": \"http://{host}:{port}/v2/content/sites/1\",\n" +
                            "        \"name\": \"s1\",\n" +
                            "        \"externalID\": \"s1\",\n" +
                            "        \"description\": \"\",\n" +
                            "        \"activated\": true,\n" +
                            "        \"partner\": {\n" +
                            "            \"providerId\": \"\",\n" +
                            "            \"lookupKey\": \"\",\n" +
                            "            \"firstName\": \"\",\n" +
                            "            \"lastName\": \"\",\n" +
                            "            \"email\": \"\"\n" +
                            "        },\n" +
                            "        \"distributionOption\": \"IMMEDIATE\",\n" +
                            "        \"metadataFormat\": \"CableLabsVOD1.1\",\n" +
                            "        \"distributionConfiguration\": \"Export Package To Folder\",\n" +
                            "        \"associatedResources\": {\n" +
                            "            \"resource\": {\n" +
                            "                \"groupName\": \"Site Manager\",\n" +
                            "                \"resourceName\": \"site2\"\n" +
                            "            }\n" +
                            "        },\n" +
                            "        \"monitoredResources\": {\n" +
                            "            \"resource\": [\n" +
                            "                {\n" +
                            "                    \"groupName\": \"Variable Functions\"\n" +
                            "                },\n" +
                            "                {\n" +
                            "                    \"groupName\": \"Heavy Use FFmpeg\",\n" +
                            "                    \"resourceName\": \"FFmpegHeavyUse_default_server1\"\n" +
                            "                }\n" +
                            "            ]\n" +
                            "        },\n" +
                            "        \"alertDelayPeriod\": 12,\n" +
                            "        \"lookupKeys\": {\n" +
                            "            \"lookupKey\": \"BOXCOVER-ORIGINAL\"\n" +
                            "        },\n" +
                            "        \"actionOnFailure\": \"\",\n" +
                            "        \"attempts\": \"\",\n" +
                            "        \"waitTimeToRetry\": \"\"\n" +
                            "    }\n" +
                            "}"
                        )
                    ),
                }
            ),
            @ApiResponse(
                responseCode = "400", description = "Bad Request"
            ),
            @ApiResponse (
                responseCode = "401", description = "Unauthorized"
            ),
            @ApiResponse (
                responseCode = "404", description = "Not Found"
            ),
            @ApiResponse (
                responseCode = "500", description = "Internal Server Error"
            )
        }
    )
    @Mapped(
        namespaceMap = {
            @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = "")
        },
        attributesAsElements="href"
    )

    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path("{siteId}")
    Response getSite(
            @Context HttpServletRequest servletRequest,
            @Parameter(hidden = true, description = "Indicate the format of the response body, it can be application/json or application/xml.") @HeaderParam("Accept") String accept,
            @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId,
            @Context Request request,
            @Context UriInfo uriInfo,
            @Context SecurityContext securityContext
    );

    @Operation (
        summary = "Displays a list of the Child Sites (Tracking Site under Distribution Site or Distribution Site under Logical Site) for a specific Site",
        tags = { "Site" },
        responses = {
            @ApiResponse(
                responseCode = "200", description = "OK",
                content = { 
                    @Content(
                        mediaType = "application/xml", 
                        schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
                        examples = @ExampleObject(
                            name = "Sample XML Response",
                            summary = "Sample XML Response",
                            value = 
                            "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                            "<site xmlns:xsi=http://www.w3.org/2001/XMLSchema-instance xsi:type=\"distributionSite\" href=\"http://{host}:{port}/v2/content/sites/3/children/6\">\n" + 
                            "<name>Name</name>\n" + 
                            "<externalID>External ID</externalID>\n" + 
                            "<activated>false</activated>\n" + 
                            "<alertDelayPeriod>60</alertDelayPeriod>\n" + 
                            "</site>\n" + 
                            "...\n" + 
                            "</resourceList>"
                        )
                    ),
        
                    @Content(
                        mediaType = "application/json",
                        schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
                        examples = @ExampleObject(
                            name = "Sample JSON Response",
                            summary = "Sample JSON Response",
                            value = 
                            "{\n" + 
                            "    \"resourceList\": {\n" + 
                            "        \"site\": [\n" + 
                            "            {\n" + 
                            "                \"type\": \"trackingSite\",\n" + 
                            "                \"href\": \"https://{host}:{port}/v2/content/sites/3/children/6\",\n" + 
                            "                \"name\": \"Name\",\n" + 
                            "                \"externalID\": \"External ID\",\n" + 
                            "                \"activated\": true,\n" + 
                            "                \"alertDelayPeriod\": 1\n" + 
                            "            },\n" + 
                            "            {\n" + 
                            "                \"type\": \"trackingSite\",\n" + 
                            "                \"href\": \"https://{host}:{port}/v2/content/sites/3/children/7\",\n" + 
                            "                \"name\": \"Name2\",\n" + 
                            "                \"externalID\": \"External ID2\",\n" + 
                            "                \"activated\": true,\n" + 
                            "                \"alertDelayPeriod\": 1\n" + 
                            "            }\n" + 
                            "        ]\n" + 
                            "    }\n" + 
                            "}"
                        )
                    )
                }),
        
            @ApiResponse(
                responseCode = "400", description = "Bad Request"
            ),
            @ApiResponse(
                responseCode = "401", description = "Unauthorized"
            ),
            @ApiResponse(
                responseCode = "404", description = "Not Found"
            ),
            @ApiResponse(
                responseCode = "500", description = "Internal Server Error"
            ),
            @ApiResponse(
                responseCode = "503", description = "Service Unavailable"
            )
        }
    )  
    @Path("{siteId}/children")
    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Mapped(
        namespaceMap = {
            @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = ""),
            @XmlNsMap(namespace = "http://www.w3.org/2001/XMLSchema-instance", jsonName = "")
        },
        attributesAsElements="href"
    )
    Response listSiteChildren(@Context HttpServletRequest servletRequest, @Parameter(hidden = true, description = "Indicate the format of the response body, it can be application/json or application/xml.") @HeaderParam("Accept") String accept, @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext securityContext);

    /**
     * Creates a site under the existing site named by siteId, from a raw JSON String. The
     * description says tracking sites can only be created under existing distribution sites, and
     * the summary also allows distribution sites under logical sites. The request examples use a
     * trackingSite root with name, externalID, description, activated, alertDelayPeriod and
     * deploymentStatusPlugin, and the responses echo href and alertDelayPeriod. It shares POST
     * {siteId}/children with the hidden XML overload, and Content-Type and Accept decide which one
     * runs. If a response carries xsi:type, the second namespace mapping renders it as an
     * unprefixed field.
     */
    @Operation (
        summary = "Create a Tracking Site under Distribution Site or a Distribution Site under Logical Site",
        description = "A Tracking Site is an entity within CMS that tracks downstream Content deployments to their subsidiaries.<br/>Tracking Sites, which are related to specific Distribution Sites, allow CMS to receive Site status information so Content status can be updated accordingly.<br/>When the downstream distribution system also distributes to systems that are not communicating directly with CMS, a Distribution Site can have a deployment Tracking Site.<br/>Tracking Sites can only be created under existing Distribution Sites, which are identified as the {siteId} in the URI.",
        requestBody = @RequestBody(description = "Inside Operation"),
        tags = { "Site" },
        responses = { 
            @ApiResponse(
                responseCode = "200", description = "OK",
                content = { 

                @Content(
                    mediaType = "application/json",
                    schema = @Schema(ref = "#/components/schemas/trackingSite"),
                    examples = @ExampleObject(
                        name = "Sample JSON Response of Create Tracking Site",
                        value = 
                        "{\n" + 
                        "\"trackingSite\":\n" + 
                        "{\n" + 
                        "\"href\": \"http://{host}:{port}/v2/content/sites/5\",\n" + 
                        "\"name\": \"Name\",\n" + 
                        "\"externalID\": \"External ID\",\n" +
                        "\"activated\": false,\n"+
                        "\"alertDelayPeriod\": 30\n" + 
                        "}\n}"
                    )
                ),
                
                @Content(
                    mediaType = "application/xml",
                    schema = @Schema(ref = "#/components/schemas/trackingSite"),
                    examples = @ExampleObject(
                        name = "Sample XML Response of Create Tracking Site",
                        value = 
                        "<trackingSite xmlns=\"http://satv.ericsson.org/cms/services\" href=\"http://{host}:{port}/v2/content/sites/5\">\n" + 
                        "<name>Name</name>\n" + 
                        "<externalID>External ID</externalID>\n" + 
                        "<activated>false</activated>\n" +
                        "<alertDelayPeriod>30</alertDelayPeriod>\n" +
                        "</trackingSite>"
                    )
                )
            }),
        @ApiResponse(
            responseCode = "400", description = "Bad Request"
        ),
        @ApiResponse (
            responseCode = "401", description = "Unauthorized"
        ),
        @ApiResponse(
            responseCode = "500", description = "Internal Server Error"
        )
            })
        @RequestBody(description = "Sample Request Body", required = true, content = {
        @Content(mediaType = "application/json", schema = @Schema(ref = "#/components/schemas/trackingSite"), examples = {
            @ExampleObject(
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
                "}\n}"
            )
        }),
        @Content(mediaType = "application/xml", schema = @Schema(ref = "#/components/schemas/trackingSite"), examples = {
            @ExampleObject(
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
        })
        })
    @Path("{siteId}/children")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    @Mapped(
        namespaceMap = {
            @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = ""),
            @XmlNsMap(namespace = "http://www.w3.org/2001/XMLSchema-instance", jsonName = "")
        },
        attributesAsElements="href"
    )
    Response createChildSite(@Context HttpServletRequest servletRequest, @Parameter(hidden = true, description = "Indicate the format of the request body, it can be application/json or application/xml.") @HeaderParam("Content-Type") String contentType, @Parameter(hidden = true, description = "Indicate the format of the response body, it can be application/json or application/xml.") @HeaderParam("Accept") String accept, @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId, @Context Request request, @Context UriInfo uriInfo, @Context SecurityContext securityContext, String body);
    
    @Hidden
    @POST
    @Consumes({MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_XML})
    @Path("{siteId}/children")
    Response createChildSite(
            @Context HttpServletRequest servletRequest,
            @HeaderParam("Content-Type") String contentType,
            @HeaderParam("Accept") String accept,
            @Parameter(description = "Site identification number.") @PathParam("siteId") String siteId,
            @Context Request request,
            @Context UriInfo uriInfo,
            @Context SecurityContext securityContext,
            Site site
    );

    @Operation (
        summary = "View all sites or only view sites of the type specified using the type parameter",
        tags = { "Site" },
        responses = {
            @ApiResponse(
                responseCode = "200", description = "OK",
                content = {
                    @Content(
                        mediaType = "application/xml", 
                        schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
                        examples = {
                            @ExampleObject(
                                name = "Sample XML Response",
                                value = 
                                "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" + 
                                "<site xmlns:xsi=http://www.w3.org/2001/XMLSchema-instance xsi:type=\"distributionSite\" href=\"https://{host}:{port}/v2/content/sites/4\">\n" + 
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
                                "<cisMode></cisMode>\n"+
                                "</site>\n" + 
                                "</resourceList>"
                            ),
                            @ExampleObject(
                                name = "Sample XML Response (detail = summary)",
                                value = 
                                "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" +
                                "<site href=\"https://{host}:{port}/v2/content/sites/4\n" +
                                "<type>distributionSite</type>\n" +
                                "<name>Name</name>\n" +
                                "<externalID>External ID</externalID>\n" +
                                "<description>Description</description>\n" +
                                "<activated>false</activated>\n" +
                                "</site>\n" +
                                "<site href=\"https://{host}:{port}/v2/content/sites/6\">\n" +
                                "<type>logicalSite</type>\n" +
                                "...\n" +
                                "</site>\n" +
                                "<site href=\"https://{host}:{port}/v2/content/sites/2\">\n" +
                                "<type>trackingSite</type>\n" +
                                "...\n" +
                                "</site>\n" +
                                "...\n" +
                                "</resourceList>"
                            ),
                            @ExampleObject( 
                                name = "Sample XML Response (detail = treeSummary)",
                                value = 
                                "<resourceList xmlns=\"http://satv.ericsson.org/cms/services\">\n" +
                                "<site xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                                "xsi:type=\"distributionSite\" href=\" http://{host}:{port}/v2/content/sites/20\">\n" +
                                "<name>Dist 0</name>\n" +
                                "<externalID>List Site Title Performance testing1</externalID>\n" +
                                "<activated>true</activated>\n" +
                                "<childSites>\n" +
                                "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v2/content/sites/21\">\n" +
                                "<name>2_1</name>\n" +
                                "<externalID>2_1</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>true</activated>\n" +
                                "</site>\n" +
                                "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v2/content/sites/210\">\n" +
                                "<name>2_10</name>\n" +
                                "<externalID>2_10</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>true</activated>\n" +
                                "</site>\n" +
                                "</childSites>\n" +
                                "</site>\n" +
                                "<site xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"logicalSite\" href=\"http://{host}:{port}/v2/content/sites/11\">\n" +
                                "<name>Logical1</name>\n" +
                                "<externalID>Logical1</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>false</activated>\n" +
                                "<childSites>\n" +
                                "<site xsi:type=\"distributionSite\" href=\"http://{host}:{port}/v2/content/sites/100\">\n" +
                                "<name>Dist 100</name>\n" +
                                "<externalID>List Site Title Performance testing1</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>false</activated>\n" +
                                "<childSites>\n" +
                                "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v2/content/sites/1001\">\n" +
                                "<name>100_1</name>\n" +
                                "<externalID>100_1</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>false</activated>\n" +
                                "</site>\n" +
                                "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v2/content/sites/21\">\n" +
                                "<name>2_1</name>\n" +
                                "<externalID>2_1</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>true</activated>\n" +
                                "</site>\n" +
                                "<site xsi:type=\"trackingSite\" href=\"http://{host}:{port}/v2/content/sites/22\">\n" +
                                "<name>2_2</name>\n" +
                                "<externalID>2_2</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>true</activated>\n" +
                                "Mk-CMS-V9.1-APIGuide 171 www.vendor.example\n" +
                                "2021-08-06\n" +
                                "</site>\n" +
                                "</childSites>\n" +
                                "</site>\n" +
                                "<site xsi:type=\"distributionSite\" href=\"http://{host}:{port}/v2/content/sites/99\">\n" +
                                "<name>Dist 99</name>\n" +
                                "<externalID>List Site Title Performance testing1</externalID>\n" +
                                "<description></description>\n" +
                                "<activated>false</activated>\n" +
                                "</site>\n" +
                                "</childSites>\n" +
                                "</site>\n" +
                                "</resourceList>"
                            )
                        }
                    ),
                    @Content(
                        mediaType = "application/json",
                        schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
                        examples = {
                            @ExampleObject(
                                name = "Sample JSON Response",
                                value = 
                                "{\n" +
                                "    \"resourceList\": {\n" +
                                "        \"site\": [\n" +
                                "            {\n" +
                                "                \"type\": \"distributionSite\",\n" +
                                "                \"href\": \"https://{host}:{port}/v2/content/sites/2\",\n" +
                                "                \"name\": \"License Dist\",\n" +
                                "                \"externalID\": 2232,\n" +
                                "                \"description\": \"\",\n" +
                                "                \"activated\": true,\n" +
                                "                \"partner\": {\n" +
                                "                    \"providerId\": \"\",\n" +
                                "                    \"lookupKey\": \"\",\n" +
                                "                    \"firstName\": \"\",\n" +
                                "                    \"lastName\": \"\",\n" +
                                "                    \"email\": \"\"\n" +
                                "                },\n" +
                                "                \"distributionOption\": \"TIMED\",\n" +
                                "                \"metadataFormat\": \"CableLabsVOD1.1\",\n" +
                                "                \"distributionConfiguration\": \"Export Package To Folder\",\n" +
                                "                \"associatedResources\": {\n" +
                                "                    \"resource\": {\n" +
                                "                        \"groupName\": \"Site Manager\",\n" +
                                "                        \"resourceName\": \"site2\"\n" +
                                "                    }\n" +
                                "                },\n" +
                                "                \"monitoredResources\": {\n" +
                                "                    \"resource\": [\n" +
                                "                        {\n" +
                                "                            \"groupName\": \"Variable Functions\"\n" +
                                "                        },\n" +
                                "                        {\n" +
                                "                            \"groupName\": \"Heavy Use FFmpeg\",\n" +
                                "                            \"resourceName\": \"FFmpegHeavyUse_default_server1\"\n" +
                                "                        }\n" +
                                "                    ]\n" +
                                "                },\n" +
                                "                \"alertDelayPeriod\": 5,\n" +
                                "                \"lookupKeys\": {\n" +
                                "                    \"lookupKey\": \"MOVIE-ORIGINAL\"\n" +
                                "                },\n" +
                                "                \"actionOnFailure\": \"\",\n" +
                                "                \"attempts\": \"\",\n" +
                                "                \"waitTimeToRetry\": \"\",\n" +
                                "                \"cisMode\": \"\"\n" +
                                "            },\n" +
                                "            {\n" +
                                "                \"type\": \"distributionSite\",\n" +
                                "                \"href\": \"https://{host}:{port}/v2/content/sites/5\",\n" +
                                "                \"name\": \"PMM Distribution site\",\n" +
                                "                \"externalID\": 4321,\n" +
                                "                \"description\": \"\",\n" +
                                "                \"activated\": true,\n" +
                                "                \"partner\": {\n" +
                                "                    \"providerId\": \"\",\n" +
                                "                    \"lookupKey\": \"\",\n" +
                                "                    \"firstName\": \"\",\n" +
                                "                    \"lastName\": \"\",\n" +
                                "                    \"email\": \"\"\n" +
                                "                },\n" +
                                "                \"distributionOption\": \"AUTOMATIC\",\n" +
                                "                \"metadataFormat\": \"CableLabsVOD1.1\",\n" +
                                "                \"distributionConfiguration\": \"Export Package To Folder\",\n" +
                                "                \"associatedResources\": {\n" +
                                "                    \"resource\": {\n" +
                                "                        \"groupName\": \"Site Manager\",\n" +
                                "                        \"resourceName\": \"site2\"\n" +
                                "                    }\n" +
                                "                },\n" +
                                "                \"monitoredResources\": {\n" +
                                "                    \"resource\": [\n" +
                                "                        {\n" +
                                "                            \"groupName\": \"Variable Functions\"\n" +
                                "                        },\n" +
                                "                        {\n" +
                                "                            \"groupName\": \"Heavy Use FFmpeg\",\n" +
                                "                            \"resourceName\": \"FFmpegHeavyUse_default_server1\"\n" +
                                "                        }\n" +
                                "                    ]\n" +
                                "                },\n" +
                                "                \"alertDelayPeriod\": 2,\n" +
                                "                \"lookupKeys\": {\n" +
                                "                    \"lookupKey\": \"MOVIE-ORIGINAL\"\n" +
                                "                },\n" +
                                "                \"partialDependsOnDistribution\": true,\n" +
                                "                \"dependsOnSites\": {\n" +
                                "                    \"dependsOnSite\": {\n" +
                                "                        \"href\": \"https://{host}:{port}/v2/content/sites/2\",\n" +
                                "                        \"id\": 2,\n" +
                                "                        \"name\": \"License Dist\"\n" +
                                "                    }\n" +
                                "                },\n" +
                                "                \"actionOnFailure\": \"\",\n" +
                                "                \"attempts\": \"\",\n" +
                                "                \"waitTimeToRetry\": \"\",\n" +
                                "                \"cisMode\": \"\"\n" +
                                "            }\n" +
                                "        ]\n" +
                                "    }\n" +
                                "}"
                            ),
                            @ExampleObject(
                                name = "Sample JSON Response (detail = summary)",
                                value = 
                                "{\n" +
                                "\"resourceList\": {\n" +
                                "\"site\": [\n" +
                                "{\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/4\",\n" +
                                "\"type\": \"distributionSite\",\n" +
                                "\"name\": \"Name\",\n" +
                                "\"externalID\": \"External ID\",\n" +
                                "\"description\": \"Description\",\n" +
                                "\"activated\": true\n" +
                                "},\n" +
                                "{\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/3\",\n" +
                                "\"type\": \"logicalSite\",\n" +
                                "\"name\": \"Name\",\n" +
                                "\"externalID\": \"External ID\",\n" +
                                "\"description\": \"Description\",\n" +
                                "\"activated\": true\n" +
                                "},\n" +
                                "{\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/2\",\n" +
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
                            @ExampleObject(
                                name = "Sample JSON Response (detail = treeSummary)",
                                value = 
                                "{\n" +
                                "\"resourceList\": {\n" +
                                "\"site\": [\n" +
                                "{\n" +
                                "\"type\": \"distributionSite\",\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/20\",\n" +
                                "\"name\": \"Dist 0\",\n" +
                                "\"externalID\": \"List Site Title Performance testing1\",\n" +
                                "\"activated\": true,\n" +
                                "\"childSites\": {\n" +
                                "\"site\": [\n" +
                                "{\n" +
                                "\"type\": \"trackingSite\",\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/21\",\n" +
                                "\"name\": \"2_1\",\n" +
                                "\"externalID\": \"2_1\",\n" +
                                "\"description\": \"\",\n" +
                                "\"activated\": true\n" +
                                "},\n" +
                                "{\n" +
                                "\"type\": \"trackingSite\",\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/210\",\n" +
                                "\"name\": \"2_10\",\n" +
                                "\"externalID\": \"2_10\",\n" +
                                "\"description\": \"\",\n" +
                                "\"activated\": true\n" +
                                "},\n" +
                                "{\n" +
                                "\"type\": \"trackingSite\",\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/211\",\n" +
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
                                "\"href\": \"http://{host}:{port}/v2/content/sites/11\",\n" +
                                "\"name\": \"Logical1\",\n" +
                                "\"externalID\": \"Logical1\",\n" +
                                "\"description\": \"\",\n" +
                                "\"activated\": false,\n" +
                                "\"childSites\": {\n" +
                                "\"site\": [\n" +
                                "{\n" +
                                "\"type\": \"distributionSite\",\n" +
                                "\"href\": \"http://{host}:{port}/v2/content/sites/100\",\n" +
                                "\"name\": \"Dist 100\",\n" +
                                "\"externalID\": \"List Site Title Performance testing1\",\n" +
                                "\"description\": \"\",\n" +
                                "\"activated\": false,\n" +
                                "\"childSites\": {\n" +
                                "\"site\": [\n" +
                                "{\n" +
                                "\"type\": \"trackingSite\", \"href\": \"http://{host}:{port}/v2/content/sites/1001\",\n" +
                                "\"name\": \"100_1\",\n" +
                                "\"externalID\": \"100_1\",\n" +
                                "\"description\": \"\",\n" +
                                "\"activated\": false\n" +
                                "},\n" +
                                "{\n" +
                                "\"type\": \"trackingSite\", \"href\": \"http://{host}:{port}/v2/content/sites/22\",\n" +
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
                                "\"href\": \"http://{host}:{port}/v2/content/sites/99\",\n" +
                                "\"name\": \"Dist 99\",\n" +
                                "\"externalID\": \"List Site Title Performance testing1\",\n" +
                                "\"description\": \"\",\n" +
                                "\"activated\": false\n" +
                                "}\n" +
                                "]\n" +
                                "}\n" +
                                "}\n" +
                                "]\n" +
                                "}\n" +
                                "}"
                            )
                        }
                    )
                }),
        
            @ApiResponse(
                responseCode = "400", description = "Bad Request"
            ),
            @ApiResponse(
                responseCode = "401", description = "Unauthorized"
            ),
            @ApiResponse(
                responseCode = "500", description = "Internal Server Error"
            )
        }
    )  
    @GET
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Path("")
    @Mapped(
        namespaceMap = {
            @XmlNsMap(namespace = "http://satv.ericsson.org/cms/services", jsonName = ""),
            @XmlNsMap(namespace = "http://www.w3.org/2001/XMLSchema-instance", jsonName = "")
        },
        attributesAsElements = "href"
    )
    Response getTypeList(
            @Context HttpServletRequest servletRequest,
            @HeaderParam("Expires") Date expires,
            @Parameter(hidden = true, description = "Indicate the format of the response body, it can be application/json or application/xml.") @HeaderParam("Accept") String accept,
            @Context Request request,
            @Parameter(description = "<p>Limits the returned information to only include the following Site types:</p><ul><li>logical</li><li>distribution</li><li>tracking</li></ul>", schema = @Schema(allowableValues = { "logical", "distribution", "tracking" })) @QueryParam("type") String type,
            @Parameter(description = "<p>Defines the amount of information to retrieve, as follows:</p><ul><li>full</li><li>summary</li><li>treeSummary</li></ul>", schema = @Schema(allowableValues = { "full", "summary", "treeSummary" })) @DefaultValue("full") @QueryParam("detail") String detail,
            @Context UriInfo uriInfo,
            @Context SecurityContext securityContext
    );
}
