package com.sysavio.cms.services.contentclass;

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
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

/**
 * Service definition for Content Class.
 */
@Path("v1/content/contentClass")
public interface IContentClassServiceV1 {

    /**
     * Add content classes to the allowed content classes of parent content class
     */
    @PUT
    @Path("/{contentClassName}/allowedContentClasses")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequestBody(
            description = "Sample Request Body",
            required = true,
            content = @Content(
                    examples = @ExampleObject(
                            name = "Sample Request Body of Add Allowed Content Classes",
                            summary = "Sample Request Body of Add Allowed Content Classes",
                            value = "[\"Default\", \"Category\"]"
                    ),
                    mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(ref = "#/components/schemas/contentClass_v1")
            )
    )
    @Operation(summary="Add allowed content classes for parent content class",
            description = "Add allowed content classes for parent content class incrementally.<br/>" +
                    "The allowed content classes defines the association between two content classes.<br/>" +
                    "Only one content class A is added to another content class B as allowed content class, " +
                    "can content class A title be associated to content class B title.",
            tags={"Content Class"},
            responses = {
                    @ApiResponse(responseCode = "200", description  = "OK"),
                    @ApiResponse(responseCode = "400", description  = "Bad Request"),
                    @ApiResponse(responseCode = "500", description  = "Internal Server Error")
            },
            requestBody = @RequestBody(description = "Inside Operation")
    )
    @Mapped(
        namespaceMap = @XmlNsMap(
            namespace = "http://cms.example/cms/services", jsonName = ""
        ),
        attributesAsElements = "href"
    )
    public Response addAllowedContentClasses(@Context HttpServletRequest servletRequest,
                                             @Parameter(description = "The content class name.") @PathParam("contentClassName") String contentClassName);

    /**
     * Remove content classes from the allowed content classes of parent content class
     */
    @DELETE
    @Path("/{contentClassName}/allowedContentClasses")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequestBody(
            description = "Sample Request Body",
            required = true,
            content = @Content(
                    examples = @ExampleObject(
                            name = "Sample Request Body of Removed Allowed Content Classes",
                            summary = "Sample Request Body of Removed Allowed Content Classes",
                            value = "[\"Default\", \"Category\"]"
                    ),
                    mediaType = MediaType.APPLICATION_JSON,
                    schema = @Schema(ref = "#/components/schemas/contentClass_v1")
            )
    )
    @Operation(summary="Remove allowed content classes from parent content class",
            description = "Remove allowed content classes from parent content class partially.<br/>" +
                    "The allowed content classes defines the association between two content classes.<br/>" +
                    "Once one content class A is removed from another content class B as allowed content class, " +
                    "the content class A title can't be associated to content class B title anymore.",
            tags={"Content Class"},
            responses = {
                    @ApiResponse(responseCode = "200", description  = "OK"),
                    @ApiResponse(responseCode = "400", description  = "Bad Request"),
                    @ApiResponse(responseCode = "500", description  = "Internal Server Error")
            },
            requestBody = @RequestBody(description = "Inside Operation")
    )
    @Mapped(
        namespaceMap = @XmlNsMap(
            namespace = "http://cms.example/cms/services", jsonName = ""
        ),
        attributesAsElements = "href"
    )
    public Response removeAllowedContentClasses(@Context HttpServletRequest servletRequest,
                                                @Parameter(description = "The content class name.") @PathParam("contentClassName") String contentClassName);
}
