package com.sysavio.cms.services.cis;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path ("v1/content/cis")
public interface ICISService {
    
    /**
     * {@code processMessage} processes the given Integrated Content Information Service (CIS). 
     * 
     * The func takes the given xml request and process the ServiceCheckRequest
     * or the CISNotificationRegistrationRequest.
     * 
     * The integrated Content Information Service (CIS) provides detailed metadata
     * of assets from a CIS to an advertisement system. The metadata can include the breakpoint data for a 
     * program asset and the advertisement metadata for an advertisement asset.
     * 
     * CIS notifications are sent when a content is distributed to a site, so each 
     * site has a CIS endpoint that is compliant with part 4 of the SCTE 130 standard.
     * 
     * The CIS interface is defined in part 4 of the SCTE 130 standard. The following 
     * SCTE 130 messages are implemented in current CMS: 
     * 
     * ServiceCheckRequest: Checks whether the CIS service is up and running. 
     * CISNotificationRegistrationRequest: Registers a remote system to CMS to receive CIS notifications.
     * 
     * Note: Query filter only support: Provider, Product, 
     * Provider_ID, Verb, App, Year, Licensing_Window_Start, Licensing_Window_End
     * 
     * @param servletRequest Site request XML. 
     * 
     * @param servletResponse Response the CIS reply is written to.
     * 
     * @param siteId The ID of the site
     * 
     * @return Http Header status or response body XML.
     *  
     */
    @Operation(summary = "ServiceCheckRequest or CISNotificationRegistrationRequest", 
    description = "<p>The integrated Content Information Service (CIS) provides detailed metadata "
            + "of assets from a CIS to an advertisement system. The metadata can include the breakpoint data for a "
            + "program asset and the advertisement metadata for an advertisement asset.</p>\n"
            + "<p>CIS notifications are sent when a content is distributed to a site, so each "
            + "site has a CIS endpoint that is compliant with part 4 of the SCTE 130 standard.</p>\n"
            + "<p>The CIS interface is defined in part 4 of the SCTE 130 standard. "
            + "The following SCTE 130 messages are implemented in current CMS:</p>\n"
            + "<p><code>ServiceCheckRequest</code>: Checks whether the CIS service is up and running.</p>\n"
            + "<p><code>CISNotificationRegistrationRequest</code>: Registers a remote system to CMS to receive CIS notifications. "
            + "<strong>Note</strong>: Query filter only support: Provider, Product, Provider_ID, Verb, App, Year, "
            + "Licensing_Window_Start, Licensing_Window_End.</p>",
    tags = "CIS",
    requestBody = @RequestBody(
            description = "Sample Request Body in XML",
            required = true,
            content = @Content(mediaType = "application/xml",
            schema = @Schema(ref = "#/components/schemas/cisRequest"),
            examples = {
                @ExampleObject(
                    name = "Sample ServiceCheckRequest",
                    summary = "Sample ServiceCheckRequest",
                    value = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                            + "   <soapenv:Header />\n" 
                            + "   <soapenv:Body>\n" 
                            + "      <ServiceCheckRequest xmlns=\"http://www.scte.org/schemas/130-2/2008a/core\" xmlns:ns2=\"http://www.scte.org/schemas/130-8/2011/gis\" xmlns:ns3=\"http://www.scte.org/schemas/130-4/2011/cis\" messageId=\"88809923-d328-4adf-9b89-9e1c152b173c\" version=\"1.1\" identity=\"1\" system=\"1\" />\n" 
                            + "   </soapenv:Body>\n" 
                            + "</soapenv:Envelope>"
                ),
                @ExampleObject(
                    name = "Sample CISNotificationRegistrationRequest",
                    summary = "Sample CISNotificationRegistrationRequest",
                    value = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                            + "   <soapenv:Header />\n" 
                            + "   <soapenv:Body>\n" 
                            + "      <ns3:CISNotificationRegistrationRequest xmlns:ns3=\"http://www.scte.org/schemas/130-4/2011/cis\" xmlns=\"http://www.scte.org/schemas/130-2/2008a/core\" xmlns:ns2=\"http://www.scte.org/schemas/130-8/2011/gis\" identity=\"CIS_3_067e6162-3b6f-4ae2-a171-2470b63dff00\" messageId=\"006d743e-c331-4fe1-89cc-899a56fdd539\">\n" 
                            + "         <Callout message=\"CISNotification\">\n" 
                            + "            <Address type=\"SOAP 1.1\">http://www.test123.com</Address>\n" 
                            + "         </Callout>\n" 
                            + "         <ns2:Query resultSetSizeOnly=\"false\" expandOutput=\"false\" queryId=\"qId-1\">\n" 
                            + "            <BasicQueryFilter>\n" 
                            + "               <ns2:BasicFilterElement valueIsRegex=\"false\" name=\"Provider_ID\" value=\"123\" />\n" 
                            + "            </BasicQueryFilter>\n" 
                            + "         </ns2:Query>\n" 
                            + "      </ns3:CISNotificationRegistrationRequest>\n" 
                            + "   </soapenv:Body>\n" 
                            + "</soapenv:Envelope>"
                )
            }
        )
    ),
    responses = @ApiResponse(
            responseCode = "200", 
            description = "OK", 
            content = @Content(mediaType = "application/xml",
            schema = @Schema(ref = "#/components/schemas/cisResponse"),
            examples = {
                @ExampleObject(
                    name = "Sample ServiceCheckResponse",
                    value = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                            + "   <soapenv:Header />\n" 
                            + "   <soapenv:Body>\n" 
                            + "      <ServiceCheckResponse xmlns=\"http://www.scte.org/schemas/130-2/2008a/core\" xmlns:ns2=\"http://www.scte.org/schemas/130-8/2011/gis\" xmlns:ns3=\"http://www.scte.org/schemas/130-4/2011/cis\" identity=\"CIS_3_067e6162-3b6f-4ae2-a171-2470b63dff00\" messageId=\"006d743e-c331-4fe1-89cc-899a56fdd539\" messageRef=\"88809923-d328-4adf-9b89-9e1c152b173c\" version=\"1.0\">\n" 
                            + "         <StatusCode class=\"0\" />\n" 
                            + "      </ServiceCheckResponse>\n" 
                            + "   </soapenv:Body>\n" 
                            + "</soapenv:Envelope>"
            ),
                @ExampleObject(
                    name = "Sample CISNotificationRegistrationResponse",
                    value = "<soapenv:Envelope xmlns=\"http://webservice.adaptor.workflow.example\"\n" 
                            + "                  xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" 
                            + "  <soapenv:Header/>\n" 
                            + "  <soapenv:Body>\n" 
                            + "    <ns3:CISNotificationRegistrationResponse xmlns=\"http://www.scte.org/schemas/130-2/2008a/core\"\n" 
                            + "                                               xmlns:ns2=\"http://www.scte.org/schemas/130-8/2011/gis\"\n" 
                            + "                                               xmlns:ns3=\"http://www.scte.org/schemas/130-4/2011/cis\"\n" 
                            + "                                               identity=\"CIS_1_067e6162-3b6f-4ae2-a171-2470b63dff00\"\n" 
                            + "                                               messageId=\"aaa83a38-07a5-41e6-993b-4a5eaa6a36f5\"\n" 
                            + "                                               messageRef=\"006d743e-c331-4fe1-89cc-899a56fdd539\"\n" 
                            + "                                               version=\"1.0\">\n" 
                            + "      <StatusCode class=\"0\" />\n" 
                            + "    </ns3:CISNotificationRegistrationResponse>\n" 
                            + "  </soapenv:Body>\n" 
                            + "</soapenv:Envelope>"
                )
            }
        )
    )
)
    
    @POST
    @Path("{siteId}")
    Response processMessage(
        @Context HttpServletRequest servletRequest,
        @Context HttpServletResponse servletResponse,
        @PathParam("siteId") @Parameter(description = "Site identification number.") String siteId);

}
