package com.sysavio.cms.services.titles;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

/**
 * Category Service Interface
 *
 */
@Path("v1/content/categories")
public interface ICategoryService {

    /**
     * GET v1/content/categories
     * Produces: application/xml, application/json
     * Codes: 200, 400, 401, 500
     */
    @GET
    @Produces({"application/xml", "application/json"})
    @Operation(summary = "Displays the CMS Categories",
            tags = {"Category"},
            responses = {
                    @ApiResponse(responseCode = "200",
                            description = "OK",
                            content = {@Content(mediaType = "application/xml",
                                    schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
                                    examples = @ExampleObject(
                                            name = "Sample XML Response",
                                            value = "<resourceList>\n" +
                                                    "<category>\n" +
                                                    "<name>new category</name>\n" +
                                                    "<path>new category</path>\n" +
                                                    "<children></children>\n" +
                                                    "</category>\n" +
                                                    "</resourceList>")),
                                    @Content(mediaType = "application/json",
                                            schema = @Schema(ref = "#/components/schemas/resourceList_v2"),
                                            examples = @ExampleObject(
                                                    name = "Sample JSON Response",
                                                    value = "{\n" +
                                                            "\"resourceList\": {\n" +
                                                            "\"categories\": [\n" +
                                                            "{\n" +
                                                            "\"name\":\"new category\",\n" +
                                                            "\"path\":\"new category\",\n" +
                                                            "\"children\": []\n" +
                                                            "}\n" +
                                                            "]\n" +
                                                            "}\n" +
                                                            "}"))}),
                    @ApiResponse(responseCode = "400", description = "Bad Request"),
                    @ApiResponse(responseCode = "401", description = "Unauthorized"),
                    @ApiResponse(responseCode = "500", description = "Internal Server Error")})
    Response getCategories(@Context HttpServletRequest httpRequest, @Context Request request);

}
