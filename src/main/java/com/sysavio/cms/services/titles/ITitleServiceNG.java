/*
 * Defines the JAX-RS contract for the title resource mounted at v1/content/titles. Each abstract
 * method binds one HTTP verb and path to a handler that returns a raw Response, so status codes,
 * headers and bodies come entirely from the implementing class. Input reaches a handler through
 * annotated path and query parameters and through injected context objects (HttpServletRequest,
 * Request, UriInfo). Where a body is documented but no entity parameter is declared, the body is
 * reachable only through the servlet request stream. The OpenAPI annotations only feed the
 * generated API document; @Hidden operations are left out of it but route like the rest. The
 * interface holds no state and imposes no call order.
 */
package com.sysavio.cms.services.titles;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONException;

/**
 * The missing leading slash changes nothing: JAX-RS joins this path to each method path, so
 * "/{id}" answers at v1/content/titles/{id} relative to the application root. Several GET paths
 * (/savedSearches, /countBySite, /dueStatusSummary, /titleCountSummary) also fit the "/{id}"
 * template. JAX-RS ranks templates with more literal characters first, so each literal wins and no
 * title id can be fetched under those names. An implementing class inherits these annotations only
 * while its overriding method carries no JAX-RS annotation of its own; adding one drops every
 * inherited annotation for that method.
 */
@Path("v1/content/titles")
public interface ITitleServiceNG {
	@POST
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	@Operation(summary = "Create content with metadata info", requestBody = @RequestBody(
			description = "Inside Operation"), tags = { "Content" }, responses = {
					@ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/cmsTitle"), examples = @ExampleObject(name = "Sample XML Response", value = "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/298\"> \n"
							+ "  <metadata> \n" + "    <ECMFSpec documentId=\"1321\" revision=\"1\">.....</ECMFSpec> \n"
							+ "  </metadata>  \n" + "  <TitleValidationMessages> \n"
							+ "    <TitleValidationMessage type=\"Info\">this is an info</TitleValidationMessage>  \n"
							+ "    <TitleValidationMessage type=\"Warning\">this is a warning</TitleValidationMessage> \n"
							+ "  </TitleValidationMessages> \n" + "</cmsTitle>"))),
					@ApiResponse(responseCode = "400", description = "Bad Request"),
					@ApiResponse(responseCode = "500", description = "Internal Server Error") })
	@RequestBody(description = "Sample Request Body in XML", required = true, content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/cmsTitle"), examples = @ExampleObject(name = "Sample Request Body in XML", value = "<cmsTitle> \n"
			+ "  <metadata> \n"
			+ "    <ECMFSpec xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" revision=\"1\" xsi:noNamespaceSchemaLocation=\"ECMFSpec.xsd\">  \n"
			+ "      <Package> \n" + "        <Title> \n" + "          <Fields> \n"
			+ "            <Advertisements> \n" + "              <Advertisement> \n"
			+ "                <Slate> \n"
			+ "                  <EndDate>2016-04-21T00:00:00</EndDate>  \n"
			+ "                  <StartDate>2016-04-14T00:00:00</StartDate> \n"
			+ "                </Slate> \n" + "              </Advertisement> \n" + "            </Advertisements>  \n"
			+ "            <AssetClass>title</AssetClass> \n" + "            <ProviderInfo> \n"
			+ "              <Identifier> \n" + "                <Id>TTV.COM</Id> \n"
			+ "              </Identifier>  \n" + "              <Name>TTV</Name> \n"
			+ "            </ProviderInfo>  \n" + "            <Identifier> \n" + "              <Id/> \n"
			+ "            </Identifier> \n" + "          </Fields> \n" + "        </Title>  \n"
			+ "        <Movie> \n" + "          <Fields> \n" + "            <AssetClass>movie</AssetClass>  \n"
			+ "            <ProviderInfo> \n" + "              <Identifier> \n"
			+ "                <Id>TTV.COM</Id> \n" + "              </Identifier>  \n"
			+ "              <Name>TTV</Name> \n" + "            </ProviderInfo>  \n" + "            <Identifier> \n"
			+ "              <Id/> \n" + "            </Identifier> \n" + "          </Fields> \n"
			+ "        </Movie>  \n" + "        <Fields> \n" + "          <AssetClass>package</AssetClass>  \n"
			+ "          <AssetName>01CM38 Content MangermentRT Test</AssetName>  \n"
			+ "          <ProviderInfo> \n" + "            <Identifier> \n" + "              <Id>TTV.COM</Id> \n"
			+ "            </Identifier>  \n" + "            <Name>TTV</Name> \n" + "          </ProviderInfo>  \n"
			+ "          <Identifier> \n" + "            <Id/> \n" + "          </Identifier>  \n"
			+ "          <CustomFields> \n" + "            <CustomField name=\"priority\"> \n"
			+ "              <BooleanValue>false</BooleanValue> \n" + "            </CustomField> \n"
			+ "          </CustomFields> \n" + "        </Fields> \n" + "      </Package> \n" + "    </ECMFSpec> \n"
			+ "  </metadata> \n" + "</cmsTitle>\n", summary = "Sample Request Body in XML")))
	public Response create(@Context HttpServletRequest servletRequest,
			@Parameter(description = "Provider identification number.", required = true) @QueryParam("providerId") String providerId,
			@Parameter(description = "Specifies the Content Class name. <br/>If contentClass is not provided, Default Content Class is used.") @QueryParam("contentClass") String contentClass,
			@Parameter(description = "<p>Specifies whether to send message with specified selector key to Workflow.</p>"
					+ "<p><code>false</code>: This is the default value.</p>"
					+ "<p><code>true</code>: After the Title is saved, message is sent with specified selector key to Workflow to trigger the corresponding ingest template.</p>") @QueryParam("sendWorkflowMsg") @DefaultValue("false") Boolean sendWorkflowMsg,
			@Parameter(description = "<p>Specifies the selector key associated with the ingest template to be triggered by Workflow. "
					+ "Note: This parameter should be used together with <code>sendWorkflowMsg</code>(true).</p>"
					+ "<p>If selectorKey is not provided, default selector key 'CM0155' is used.</p>") @QueryParam("selectorKey") String selectorKey);

	@PUT
	@Path("/{id}")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	@Operation(summary = "Update metadata for specific content by title id", parameters = {
			@Parameter(name = "ETag", description = "The unix timestamp for title's last modified time, "
					+ "we can call get title rest api to get the \"ETag\" value from response header.", in = ParameterIn.HEADER) }, requestBody = @RequestBody(description = "Inside Operation"), tags = {
					"Content" }, responses = {
							@ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/cmsTitle"), examples = @ExampleObject(name = "Sample XML Response", value = "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/298\"> \n"
									+ "  <metadata> \n"
									+ "    <ECMFSpec documentId=\"1321\" revision=\"1\">...</ECMFSpec> \n"
									+ "   </metadata>  \n" + "  <TitleValidationMessages> \n"
									+ "    <TitleValidationMessage type=\"Info\">this is an info</TitleValidationMessage>  \n"
									+ "    <TitleValidationMessage type=\"Warning\">this is a warning</TitleValidationMessage> \n"
									+ "  </TitleValidationMessages> \n" + "</cmsTitle>\n"))),
							@ApiResponse(responseCode = "400", description = "Bad Request"),
							@ApiResponse(responseCode = "401", description = "Unauthorized"),
							@ApiResponse(responseCode = "404", description = "Not Found"),
							@ApiResponse(responseCode = "412", description = "Precondition Failed"),
							@ApiResponse(responseCode = "500", description = "Internal Server Error") })
	@RequestBody(description = "Sample Request Body in XML", required = true, content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/cmsTitle"), examples = @ExampleObject(name = "Sample Request Body in XML", value = "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/298\"> \n"
			+ "  <metadata> \n" + "    <ECMFSpec documentId=\"1321\" revision=\"1\">...</ECMFSpec> \n"
			+ "  </metadata> \n" + "</cmsTitle>\n", summary = "Sample Request Body in XML")))
	public Response update(@Context HttpServletRequest servletRequest,
			@Parameter(description = "Provider identification number.") @PathParam("id") Long titleId,
			@Parameter(description = "Specifies the event name to indicate that this request is from UI. <br/>For example, sendEvent=UIUPDATED") @QueryParam("sendEvent") String sendEvent,
			@Parameter(description = "Specifies the Content Class name. <br/>If contentClass is not provided, Default Content Class is used.") @QueryParam("contentClass") String contentClass,
			@Parameter(description = "<p>Specifies whether to send message with specified selector key to Workflow.</p>"
					+ "<p><code>false</code>: This is the default value.</p>"
					+ "<p><code>true</code>: After the Title is saved, message is sent with specified selector key to Workflow to trigger the corresponding ingest template.</p>") @QueryParam("sendWorkflowMsg") @DefaultValue("false") Boolean sendWorkflowMsg,
			@Parameter(description = "<p>Specifies the selector key associated with the ingest template to be triggered by Workflow. "
					+ "Note: This parameter should be used together with <code>sendWorkflowMsg</code>(true).</p>"
					+ "<p>If selectorKey is not provided, default selector key 'CM0155' is used.</p>") @QueryParam("selectorKey") String selectorKey);

	/**
	 * Returns one title's metadata as XML. Unlike update, it injects the JAX-RS Request first,
	 * which offers evaluatePreconditions for conditional GETs against an entity tag or
	 * last-modified date; the servlet request comes second. specification falls back to "TTV" only
	 * when the query key is absent; ?specification= is a present value and arrives as an empty
	 * string. allowableValues lists four aliases for the document but enforces nothing. An
	 * unrecognised alias therefore still reaches the method, and any rejection, such as the
	 * documented 400, is produced by the implementation.
	 */
	@GET
	@Path("/{id}")
	@Produces(MediaType.APPLICATION_XML)
	@Operation(summary = "Retrieves metadata for specific content by title id", tags = { "Content" }, responses = {
			@ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/cmsTitle"), examples = @ExampleObject(name = "Sample XML Response", value = "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/2\"> \n"
							+ "  <status>COMMITTED</status>  \n"
							+ "  <distributionStatus>NONE</distributionStatus>  \n"
							+ "  <processingStatus>PROCESSING</processingStatus>  \n"
							+ "  <missingContent>PACKAGE/MOVIE()</missingContent>  \n" + "  <metadata> \n"
							+ "    <ECMFSpec xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" documentId=\"4\" revision=\"3\" xsi:noNamespaceSchemaLocation=\"ECMFSpec.xsd\">  \n"
							+ "      <Package assetId=\"4\"> \n" + "        <Title assetId=\"6\"> \n"
							+ "          <Fields> \n" + "            <AssetClass>title</AssetClass>  \n"
							+ "            <TvId> \n" + "              <Network>HBO</Network> \n"
							+ "            </TvId>  \n" + "            <ProviderInfo> \n"
							+ "              <Name>PName1</Name>  \n" + "              <Identifier> \n"
							+ "                <Id>partner1.com</Id> \n" + "              </Identifier> \n"
							+ "            </ProviderInfo>  \n" + "            <Duration> \n"
							+ "              <Duration>01:03:44</Duration>  \n"
							+ "              <DisplayDuration>01:03:44</DisplayDuration> \n"
							+ "            </Duration>  \n" + "            <Rights> \n"
							+ "              <LicensingWindowStart>2016-08-05T00:00:00</LicensingWindowStart>  \n"
							+ "              <LicensingWindowEnd>2016-08-09T00:00:00</LicensingWindowEnd> \n"
							+ "            </Rights>  \n" + "            <Distributor> \n"
							+ "              <Name>Columbia</Name>  \n" + "              <RoyaltyInfo> \n"
							+ "                <RoyaltyPercent>25.0</RoyaltyPercent> \n"
							+ "              </RoyaltyInfo> \n" + "            </Distributor>  \n"
							+ "            <Title> \n" + "              <DisplayTitle> \n"
							+ "                <Value>This is the End</Value> \n"
							+ "              </DisplayTitle> \n" + "            </Title>  \n"
							+ "            <Identifier> \n"
							+ "              <Id>CMTI2671464226179343</Id> \n"
							+ "            </Identifier> \n" + "          </Fields> \n"
							+ "        </Title>  \n" + "        <Movie assetId=\"5\"> \n"
							+ "          <Fields> \n" + "            <AssetClass>movie</AssetClass>  \n"
							+ "            <ProviderInfo> \n"
							+ "              <Name>PName1</Name>  \n"
							+ "              <Identifier> \n"
							+ "                <Id>partner1.com</Id> \n"
							+ "              </Identifier> \n"
							+ "            </ProviderInfo>  \n"
							+ "            <Identifier> \n"
							+ "              <Id>CMMO1101464226179338</Id> \n"
							+ "            </Identifier> \n" + "          </Fields> \n"
							+ "        </Movie>  \n" + "        <Fields> \n"
							+ "          <AssetClass>package</AssetClass>  \n"
							+ "          <ProviderInfo> \n"
							+ "            <Name>PName1</Name>  \n"
							+ "            <Identifier> \n"
							+ "              <Id>partner1.com</Id> \n"
							+ "            </Identifier> \n"
							+ "          </ProviderInfo>  \n"
							+ "          <CreationInfo> \n"
							+ "            <CreateDate>2016-05-29T00:00:00</CreateDate> \n"
							+ "          </CreationInfo>  \n"
							+ "          <Identifier> \n"
							+ "            <Id>CMPA0281464226179334</Id> \n"
							+ "          </Identifier>  \n"
							+ "          <CustomFields> \n"
							+ "            <CustomField name=\"priority\"> \n"
							+ "              <BooleanValue>false</BooleanValue> \n"
							+ "            </CustomField> \n"
							+ "          </CustomFields> \n"
							+ "        </Fields> \n"
							+ "      </Package> \n"
							+ "    </ECMFSpec> \n"
							+ "  </metadata> \n"
							+ "</cmsTitle>"))),
					@ApiResponse(responseCode = "302", description = "FOUND"),
					@ApiResponse(responseCode = "304", description = "Not Modified"),
					@ApiResponse(responseCode = "400", description = "Bad Request"),
					@ApiResponse(responseCode = "401", description = "Unauthorized"),
					@ApiResponse(responseCode = "403", description = "Forbidden"),
					@ApiResponse(responseCode = "404", description = "Not Found"),
					@ApiResponse(responseCode = "500", description = "Internal Server Error")
					})
	Response getTitle(@Context Request request, @Context HttpServletRequest servletRequest,
			@Parameter(description = "Title identification number.") @PathParam("id") Long titleId,
			@Parameter(description = "<p>Specification alias:</p>"
					+ "<ul>" + "<li>TTV</li>" + "<li>CL1_1</li>"
					+ "<li>OpenStreamVOD</li>"
					+ "<li>MSTV2</li>" + "</ul>.", schema = @Schema(allowableValues = {
					"TTV", "CL1_1", "OpenStreamVOD", "MSTV2" })) @DefaultValue("TTV") @QueryParam("specification") String specification);

	/**
	 * Lists titles a page at a time as XML or JSON, chosen by content negotiation on Accept.
	 * Absent keys default to start 0, count 100, detail "list", sort "lastModified" and order
	 * "desc". The documented caps (100, or 10 for detail=full) appear nowhere in the signature, so
	 * count=500 arrives as 500. The document's paging links advance by count: start=10 with
	 * count=10 gives prev start=0 and next start=20. Repeated keys build the lists in order, e.g.
	 * ?filter=a&filter=b gives [a, b], and an absent key gives an empty list. fields, by contrast,
	 * arrives as one raw comma-separated string.
	 */
	@GET
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Operation(summary = "Retrieves a list of titles", description = "<strong>Note</strong>: Some search fields' name are alias in FieldAlias schema at schema section.", tags = {
			"Content" }, responses = {
					@ApiResponse(responseCode = "200", description = "OK", content = {
							@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = {
									@ExampleObject(name = "Sample XML Response", value = "<resourceList start=\"0\" count=\"5\" next=\"https://localhost:8443/v1/content/titles?count=5&detail=summary&sort=lastModified&order=desc&start=5\"> \n"
											+ "  <cmsTitle href=\"https://localhost:8443/v1/content/titles/465\"> \n"
											+ "    <lastModified>2015-12-10 11:15:12</lastModified> \n"
											+ "  </cmsTitle>  \n"
											+ "  <cmsTitle href=\"https://localhost:8443/v1/content/titles/450\"> \n"
											+ "    <lastModified>2015-10-16 19:58:20</lastModified> \n"
											+ "  </cmsTitle>  \n"
											+ "  <cmsTitle href=\"https://localhost:8443/v1/content/titles/430\"> \n"
											+ "    <titleName>TITLE 1</titleName>  \n"
											+ "    <lastModified>2015-09-25 14:24:34</lastModified>  \n"
											+ "    <licenseStart>2009-11-01 00:00:00</licenseStart>  \n"
											+ "    <licenseEnd>2011-11-01 00:00:00</licenseEnd> \n"
											+ "  </cmsTitle> \n" + "</resourceList>\n"),
									@ExampleObject(name = "Sample XML Response (detail = Full)", value = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
											+ "<resourceList start=\"0\" count=\"5\" next=\"https://localhost:8443/v1/content/titles?count=5&detail=full&sort=lastModified&order=desc&start=5\">\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/465\">\n"
											+ "<metadata>\n"
											+ "<ECMFSpec documentId=\"4559\" revision=\"3\" xmlns:xsi=\"http://www.w3.org/2001/ XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"ECMFSpec.xsd\">\n"
											+ "<Package assetId=\"4559\">\n"
											+ "...\n"
											+ "</ECMFSpec>\n"
											+ "</metadata>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/450\">\n"
											+ "<metadata>\n"
											+ "<ECMFSpec documentId=\"4479\" revision=\"23\" xmlns:xsi=\"http://www.w3.org/2001/ XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"ECMFSpec.xsd\">\n"
											+ "...\n"
											+ "</ECMFSpec>\n"
											+ "</metadata>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/430\">\n"
											+ "<metadata>\n"
											+ "<ECMFSpec documentId=\"4341\" revision=\"1\" xmlns:xsi=\"http://www.w3.org/2001/ XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"ECMFSpec.xsd\">\n"
											+ "...\n"
											+ "</ECMFSpec>\n"
											+ "</metadata>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/420\">\n"
											+ "<metadata>\n"
											+ "<ECMFSpec documentId=\"4263\" revision=\"3\" xmlns:xsi=\"http://www.w3.org/2001/ XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"ECMFSpec.xsd\">\n"
											+ "...\n"
											+ "</ECMFSpec>\n"
											+ "</metadata>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/419\">\n"
											+ "<metadata>\n"
											+ "<ECMFSpec documentId=\"4259\" revision=\"5\" xmlns:xsi=\"http://www.w3.org/2001/ XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"ECMFSpec.xsd\">\n"
											+ "...\n"
											+ "</ECMFSpec>\n"
											+ "</metadata>\n"
											+ "</cmsTitle>\n" + "</resourceList>"),
									@ExampleObject(name = "Sample XML Response (detail = SearchResults)", value = "<resourceList start=\"10\" count=\"10\" first=\"https://localhost:8443/v1/content/ titles?count=10&detail=searchResults&sort=lastModified&order=desc&start=0\"\n"
											+ "prev=\"https://localhost:8443/v1/content/titles?count=10&detail=searchResults&sort= lastModified&order=desc&start=0\"\n"
											+ "next=\"https://localhost:8443/v1/content/titles?count=10&detail=searchResults&sort= lastModified&order=desc&start=20\">\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/406\" >\n"
											+ "<titleID>406</titleID>\n"
											+ "<status>READY</status>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/405\" >\n"
											+ "<titleID>405</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA06113733119083178</assetID>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/404\" >\n"
											+ "<titleID>404</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA0871372902025315</assetID>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/392\" >\n"
											+ "<titleID>392</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA0051371601268513</assetID>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/390\" >\n"
											+ "<titleID>390</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA0741368641273398</assetID>\n"
											+ "<licenseStart>2013-06-12 00:00:00</licenseStart>\n"
											+ "<licenseEnd>2013-06-19 00:00:00</licenseEnd>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/389\" >\n"
											+ "<titleID>389</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA0731367461422436</assetID>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/387\" >\n"
											+ "<titleID>387</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA0921366917975278</assetID>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/384\" >\n"
											+ "<titleID>384</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA0831366681522709</assetID>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/383\" >\n"
											+ "<titleID>383</titleID>\n"
											+ "<status>READY</status>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href= \"https://localhost:8443/v1/content/titles/378\" >\n"
											+ "<titleID>378</titleID>\n"
											+ "<status>COMMITTED</status>\n"
											+ "<assetID>CMPA0561364438794364</assetID>\n"
											+ "</cmsTitle>\n"
											+ "</resourceList>"),
									@ExampleObject(name = "Sample XML Response (detail = List)", value = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
											+ "<resourceList start=\"0\" count=\"12\" next=\"https://localhost:8443/v1/content/titles?count=10&detail=list&sort=lastModified&order=desc&start=10\">\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/1\">\n"
											+ "<titleName>Title brief 1</titleName>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/2\">\n"
											+ "<titleName>Title brief 2</titleName>\n"
											+ "</cmsTitle>\n" + "</resourceList>"),
									@ExampleObject(name = "Sample XML Response (detail = portal)", value = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
											+ "<resourceList start=\"0\" count=\"10\" total=\"118\" next=\"https://localhost:8443/v1/content/titles?count=10&detail=portal&sort=lastModified&order=desc&start=10\">\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/1\">\n"
											+ "<id>1</id>\n"
											+ "<providerName>PID</providerName>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href=\"https://localhost:8443/v1/content/titles/2\">\n"
											+ "<id>2</id>\n"
											+ "<providerName>PID</providerName>\n"
											+ "</cmsTitle>\n" + "</resourceList>") }),
					@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = {
							@ExampleObject(name = "Sample JSON Response", value = "{\n" + "\"resourceList\":\n"
									+ "{\n" + "\"start\": 0,\n" + "\"count\": 5,\n"
									+ "\"next\": \"https://localhost:8443/v1/content/titles?count=5&detail=summary&sort=lastModified&order=desc&start=5\",\n"
									+ "\"cmsTitle\":\n" + "[\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/465\",\n"
									+ "\"lastModified\": \"2015-12-10 11:15:12\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/450\",\n"
									+ "\"lastModified\": \"2015-10-16 19:58:20\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/430\",\n"
									+ "\"titleName\": \"HAHAHHAH\",\n"
									+ "\"lastModified\": \"2015-09-25 14:24:34\",\n"
									+ "\"licenseStart\": \"2009-11-01 00:00:00\",\n"
									+ "\"licenseEnd\": \"2011-11-01 00:00:00\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/420\",\n"
									+ "\"lastModified\": \"2015-08-28 18:27:28\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/419\",\n"
									+ "\"lastModified\": \"2015-08-28 18:14:33\"\n" + "}\n" + "]\n" + "}\n"
									+ "}"),
							@ExampleObject(name = "Sample JSON Response (detail = SearchResults)", value = "{\n"
									+ "\"resourceList\": {\n" + "\"start\": 10,\n" + "\"count\": 10,\n"
									+ "\"first\": \"https://localhost:8443/v1/content/titles?count=10&detail= searchResults&sort=lastModified&order=desc&start=0\",\n"
									+ "\"prev\": \"https://localhost:8443/v1/content/titles?count=10&detail= searchResults&sort=lastModified&order=desc&start=0\",\n"
									+ "\"next\": \"https://localhost:8443/v1/content/titles?count=10&detail= searchResults&sort=lastModified&order=desc&start=20\",\n"
									+ "\"cmsTitle\": [\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/406\",\n"
									+ "\"titleID\": 406,\n" + "\"status\": \"READY\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/405\",\n"
									+ "\"titleID\": 405,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA06113733119083178\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/404\",\n"
									+ "\"titleID\": 404,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA0871372902025315\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/392\",\n"
									+ "\"titleID\": 392,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA0051371601268513\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/390\",\n"
									+ "\"titleID\": 390,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA0741368641273398\",\n"
									+ "\"licenseStart\": \"2013-06-12 00:00:00\",\n"
									+ "\"licenseEnd\": \"2013-06-19 00:00:00\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/389\",\n"
									+ "\"titleID\": 389,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA0731367461422436\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/387\",\n"
									+ "\"titleID\": 387,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA0921366917975278\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/384\",\n"
									+ "\"titleID\": 384,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA0831366681522709\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/383\",\n"
									+ "\"titleID\": 383,\n" + "\"status\": \"READY\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/378\",\n"
									+ "\"titleID\": 378,\n" + "\"status\": \"COMMITTED\",\n"
									+ "\"assetID\": \"CMPA0561364438794364\"\n" + "}\n" + "]\n" + "}\n" + "}"),
							@ExampleObject(name = "Sample JSON Response (detail = List)", value = "{\n"
									+ "\"resourceList\": {\n" + "\"start\": 0,\n" + "\"count\": 12,\n"
									+ "\"next\": \"https://localhost:8443/v1/content/titles?count=12&detail=list&sort=lastModified&order=desc&start=10\",\n"
									+ "\"cmsTitle\": [\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/1\",\n"
									+ "\"titleName\": \"Title brief 1\"\n" + "},\n" + "{\n"
									+ "\"href\": \"https://localhost:8443/v1/content/titles/2\",\n"
									+ "\"titleName\": \"Title brief 2\"\n" + "}\n" + "]\n" + "}\n" + "}"),
							@ExampleObject(name = "Sample JSON Response (detail = portal)", value = "{\n"
									+ "\"resourceList\" :\n" + "{\n" + "\"start\" : 0,\n" + "\"count\" : 10,\n"
									+ "\"total\" : 118,\n"
									+ "\"next\" : \"https://localhost:8443/v1/content/titles?count=10&detail=portal&sort=lastModified&order=desc&start=10\",\n"
									+ "\"cmsTitle\" :\n" + "[\n" + "{\n"
									+ "\"href\" : \"https://localhost:8443/v1/content/titles/1\",\n"
									+ "\"thumbnail\" :\n" + "{\n"
									+ "\"servicePath\" : \"1/thumbnail\"\n" + "},\n"
									+ "\"id\" : 1,\n" + "\"providerName\" : \"PID\"\n" + "},\n" + "{\n"
									+ "\"href\" : \"https://localhost:8443/v1/content/titles/2\",\n"
									+ "\"thumbnail\" :\n" + "{\n"
									+ "\"servicePath\" : \"2/thumbnail\"\n" + "},\n"
									+ "\"id\" : 2,\n" + "\"providerName\" : \"PID\",\n"
									+ "\"contentClassType\": \"Offer\"\n" + "}\n" + "]\n" + "}\n" + "}") }) }),
					@ApiResponse(responseCode = "400", description = "Bad Request"),
					@ApiResponse(responseCode = "500", description = "Internal Server Error") })
	Response list(@Context HttpServletRequest servletRequest, @Context Request request,
			@Parameter(description = "Specifies the list entry after which the returned list should start.") @DefaultValue("0") @QueryParam("start") Integer start,
			@Parameter(description = "The maximum number of objects to return in the response. The maximum value is 100. "
					+ "<br/><strong>Note</strong>: When detail parameter is full, count maximum is 10.") @DefaultValue("100") @QueryParam("count") Integer count,
			@Parameter(description = "Limit the results to entries which have changed after a specified time stamp. Format: \"yyyy-MM-dd\" or \"yyyy-MM-dd HH:mm:ss\".") @QueryParam("modifiedAfter") String modifiedAfter,
			@Parameter(description = "<p>Indicates the level of detail in the returned Content.</p> "
					+ "<p><code>full</code>: includes all metadata </p>"
					+ "<p><code>summary</code>: href, titleName, lastModified, licenseStart, licenseEnd</p>"
					+ "<p><code>searchResults</code>: href, plus all fields defined as search results in content search </p>"
					+ "<p><code>list</code>: href, titleName </p>"
					+ "<p><code>portal</code>: href, title id, titleName, lastModified, licenseStart, licenseEnd, providerName, create date, distribution status, processing status, thumbnail, missingContent, contentClassType.</p>", schema = @Schema(allowableValues = {
					"full",
					"summary",
					"searchResults",
					"list",
					"portal" })) @DefaultValue("list") @QueryParam("detail") String detail,
			@Parameter(description = "Field to sort by must be one of the following: CMF xpath One of the Field aliases (see Field Aliases below) Default is lastModified.") @DefaultValue("lastModified") @QueryParam("sort") String sort,
			@Parameter(description = "<p>Sort field to order by.</p><p>Field to order by must be one of the following:</p>"
					+ "<ul>" + "<li>ASC</li> " + "<li>DESC</li>" + "</ul>" + "<p>Default is DESC.</p>"
					+ "<p><strong>Note</strong>: ASC means ascending order. DESC means descending order.</p>", schema = @Schema(allowableValues = {
					"desc",
					"asc" })) @DefaultValue("desc") @QueryParam("order") String order,
			@Parameter(description = "Site identification number.") @QueryParam("siteId") List<Integer> siteIds,
			@Parameter(description = "SiteHref is entered similar to the following: siteHref=https://{host}:{port}/v1/content/sites/{siteId}") @QueryParam("siteHref") List<String> siteHrefs,
			@Parameter(description = "<p>Zero or more filter conditions to limit the list returned. Field aliases are supported (see the Field Aliases schema below).</p>"
					+ "<p>filter=&lt;XPath&gt;:&lt;compare&gt;:&lt;value&gt;</p>" + "<p>compare options:</p>"
					+ "<ul>" + "<li>EQUAL</li>" + "<li>LESSTHAN</li>" + "<li>GREATERTHAN</li>" + "<li>LESSTHANEQUAL</li>"
					+ "<li>GREATERTHANEQUAL</li>" + "<li>NOTEQUAL</li>" + "<li>IN/NOTIN</li>" + "<li>CONTAINS</li>" + "</ul>"
					+ "<p>Contains is currently implemented using the oracle contains method, which is a word-based search.</p>"
					+ "<p><strong>Note</strong>: When \"ecmf_field\" is Date, the date format is \"yyyy-MM-dd\" or \"yyyy-MM-dd HH:mm:ss\".</p>") @QueryParam("filter") List<String> filters,
			@Parameter(description = "Partner identification number.") @QueryParam("partnerId") List<Long> partnerIds,
			@Parameter(description = "Comma separated list of fields or alias to include in response. "
					+ "Fields are specified using CMF xpath. href is always included. The specified "
					+ "fields are returned as name value pairs under the extFields element. They are "
					+ "only supported when getting EMCF fields. <br/>Aliases with entity PMM_TITTLE are not "
					+ "supported (see the Field Aliases schema below). <br/>Children are not included. <br/>Complex type is not supported. "
					+ "<br/><strong>Note</strong>: Fields are only affected when value for detail is portal.") @QueryParam("fields") String fields,
			@Parameter(description = "Zero or more filter items that are joined with an OR. Supports the same filter conditions as the filter property. Field aliases are also supported (see the Field Aliases schema below). "
					+ "<br/>If filter and orFilter are both specified, the orFilter conditions are grouped together and the group joined to the filter with an AND.") @QueryParam("orFilter") List<String> orFilters);

	/**
	 * Hidden from the API document but routed normally, this GET returns JSON only, so an Accept
	 * header asking solely for XML gets 406. It takes the same partnerId, filter and orFilter
	 * lists as list, bound the same way: repeated keys in order, empty when absent. It has no
	 * paging, sorting, site or detail parameters. A non-numeric partnerId entry fails conversion
	 * to Long and yields 404 before the method runs.
	 */
	@GET
	@Path("/countBySite")
	@Produces(MediaType.APPLICATION_JSON)
	@Hidden
	Response countBySite(@Context HttpServletRequest servletRequest, @Context Request request,
			@QueryParam("partnerId") List<Long> partnerIds,
			@QueryParam("filter") List<String> filters,
			@QueryParam("orFilter") List<String> orFilters);

	@DELETE
	@Path("/{id}")
	@Produces(MediaType.TEXT_PLAIN)
	@Operation(summary = "Delete or retire (hide) specific Content", tags = { "Content" }, responses = {
			@ApiResponse(responseCode = "204", description = "No Content"),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "404", description = "Not Found"),
			@ApiResponse(responseCode = "412", description = "Precondition Failed"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error") })
	Response delete(@Context HttpServletRequest servletRequest, @Context Request request,
			@Parameter(description = "Title identification number.") @PathParam("id") Long titleId,
			@Parameter(description = "True - Indicates to retire the title. False or parameter not specified - Indicates to delete the title.") @DefaultValue("false") @QueryParam("retire") Boolean retire,
			@DefaultValue("false") @QueryParam("isForceDelete") Boolean isForceDelete);

	@PUT
	@Path("/{id}/target")
	@Operation(summary = "Target specific Content to Sites using targeting rules or to specific Site", description = "<ul>"
			+ "<li>If no parameter is specified in the query string or request body, use targeting rules to select Sites to target.</li>"
			+ "<li>If siteId parameter is not specified and resource list is specified in the request body, target to Sites specified in the resource list.</li>"
			+ "<li>If siteId parameter is not specified, no resource list specified in the request body, and the value for targetToFailedSite is true, target Titles to the failed Sites.</li>"
			+ "<li>If siteId parameter is specified, target to Sites specified in the request parameter.</li>" + "<li>If siteId parameter is specified and targetToFailedSite is true, a bad request response is thrown.</li>" + "</ul>", requestBody = @RequestBody(
					description = "Inside Operation"), tags = { "Content" }, responses = {
					@ApiResponse(responseCode = "202", description = "Accepted", content = {
							@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample XML Response", value = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
									+ "\n" + "<resourceList> \n"
									+ "  <site href=\"https://{host}:{port}/v1/content/sites/37\"/>  \n"
									+ "  <site href=\"https://{host}:{port}/v1/content/sites/38\"/> \n"
									+ "</resourceList>")),
							@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample JSON Response", value = "{\n"
									+ "\"resourceList\":\n" + "{\n" + "\"site\": [\n" + "{\n"
									+ "\"href\": \"https://{host}:{port}/v1/content/sites/37\"\n" + "},\n"
									+ "{\n" + "\"href\": \"https://{host}:{port}/v1/content/sites/38\"\n" + "}\n" + "]\n"
									+ "}\n" + "}")) }),
					@ApiResponse(responseCode = "400", description = "Bad Request"),
					@ApiResponse(responseCode = "401", description = "Unauthorized"),
					@ApiResponse(responseCode = "500", description = "Internal Server Error")
					})
	@RequestBody(description = "Sample Request Body in XML", content = {
			@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample Request Body in XML", value = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "\n" + "<resourceList> \n"
					+ "  <site href=\"https://{host}:{port}/v1/content/sites/37\"/>  \n"
					+ "  <site href=\"https://{host}:{port}/v1/content/sites/38\"/> \n" + "</resourceList>",
					summary = "Sample Request Body in XML")),
			@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample Request Body in JSON", value = "{\n" + "\"resourceList\":\n"
					+ "{\n" + "\"site\": [\n" + "{\n"
					+ "\"href\": \"https://{host}:{port}/v1/content/sites/112\"\n" + "},\n" + "{\n"
					+ "\"href\": \"https://{host}:{port}/v1/content/sites/113\"\n" + "}\n" + "]\n" + "}\n" + "}", summary = "Sample Request Body in JSON")) })
	Response targetTitle(@Context HttpServletRequest servletRequest,
			@Parameter(description = "Title identification number.") @PathParam("id") Long titleId,
			@Parameter(description = "Site identification number.") @QueryParam("siteId") List<Integer> siteIds,
			@Parameter(description = "Retarget the Master Title only to the Sites where the distribution of the Site Titles failed.<br/>"
					+ "<strong>Note</strong>: When targetToFailedSite is specified and set as true, the API "
					+ "retargets the Title to all Sites where the distributuion of the Site Titles failed.") @DefaultValue("false") @QueryParam("targetToFailedSite") Boolean targetToFailedSite);

	/**
	 * Lists the site-level titles tied to a title id, or only the one entry when the id is itself
	 * a site title, per the operation description. type defaults to "distribution"; "all" adds
	 * tracking sites. As with the other allowableValues here, the two choices are documentary
	 * only, so any other string reaches the method unchanged. A titleId that fails conversion
	 * gives 404 at binding, the same code documented for an unknown title.
	 */
	@GET
	@Path("/{id}/siteTitles")
	@Produces({
			// XML or JSON is chosen from Accept, and a client accepting neither gets 406 before
			// the method runs. The JSON examples use a cmsTitle array even for a single entry.
			MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Operation(summary = "Displays Site Content and Sites associated with a Master or Site Content", description = "<ul>"
			+ "<li>If the titleId supplied is for a Master Content item, the operation returns information for all Site Content items associated with the Master Content item.</li>"
			+ "<li>If the titleId supplied is for a Site Content item, the operation returns only information for the Site Content item.</li>"
			+ "</ul>", tags = { "Content" }, responses = {
					@ApiResponse(responseCode = "200", description = "OK", content = {
							@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = {
									@ExampleObject(name = "Sample XML Response", value = "<resourceList>\n"
											+ "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/10\">\n"
											+ "<site href=\"https://{host}:{port}/v1/content/sites/5\">\n"
											+ "<id>5</id>\n"
											+ "<name>PMM Distribution site</name>\n"
											+ "</site>\n"
											+ "<distributionStatus>DISTRIBUTED</distributionStatus>\n"
											+ "</cmsTitle>\n" + "</resourceList>"),
									@ExampleObject(name = "Sample XML Response(with Master Title 2 with type = distribution Sites)", value = "<resourceList>\n"
											+ "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/2\">\n"
											+ "<site href=\"https://{host}:{port}/v1/content/sites/310\">\n"
											+ "<id>310</id>\n"
											+ "<name>Distribution site 1</name>\n"
											+ "</site>\n"
											+ "<distributionStatus>DISTRIBUTED</distributionStatus>\n"
											+ "</cmsTitle>\n" + "</resourceList>"),
									@ExampleObject(name = "Sample XML Response(for Master Title 1 with type = all)", value = "<resourceList>\n"
											+ "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/2\">\n"
											+ "<site href=\"https://{host}:{port}/v1/content/sites/310\">\n"
											+ "<id>310</id>\n"
											+ "<name>Distribution site</name>\n"
											+ "</site>\n"
											+ "<distributionStatus>DISTRIBUTED</distributionStatus>\n"
											+ "<trackingSite href=\"https://{host}:{port}/v1/content/sites/411\">\n"
											+ "<id>311</id>\n"
											+ "<name>My tracking site 1</name>\n"
											+ "<status>TARGETED</status>\n"
											+ "</trackingSite>\n"
											+ "<trackingSite href=\"https://{host}:{port}/v1/content/sites/412\">\n"
											+ "<id>312</id>\n"
											+ "<name>My tracking site 2</name>\n"
											+ "<status>TARGETED</status>\n"
											+ "</trackingSite>\n"
											+ "</cmsTitle>\n"
											+ "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/3\">\n"
											+ "<site href=\"https://{host}:{port}/v1/content/sites/311\">\n"
											+ "<id>310</id>\n"
											+ "<name>Distribution site 2</name>\n"
											+ "</site>\n"
											+ "<distributionStatus>DISTRIBUTED</distributionStatus>\n"
											+ "<trackingSite href=\"https://{host}:{port}/v1/content/sites/411\">\n"
											+ "<id>311</id>\n"
											+ "<name>My tracking site 1</name>\n"
											+ "<status>TARGETED</status>\n"
											+ "</trackingSite>\n"
											+ "<trackingSite href=\"https://{host}:{port}/v1/content/sites/413\">\n"
											+ "<id>312</id>\n"
											+ "<name>My tracking site 3</name>\n"
											+ "<status>TARGETED</status>\n"
											+ "</trackingSite>\n"
											+ "</cmsTitle>\n"
											+ "</resourceList>") }),
							@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = {
									@ExampleObject(name = "Sample JSON Response", value = "{\n" + "\"resourceList\": {\n" + "\"cmsTitle\": [\n" + "{\n"
											+ "\"href\": \"https://{host}:{port}/v1/content/titles/10\",\n"
											+ "\"distributionStatus\": \"DISTRIBUTED\",\n" + "\"site\": {\n"
											+ "\"href\": \"https://{host}:{port}/v1/content/sites/5\",\n" + "\"id\": 5,\n"
											+ "\"name\": \"PMM Distribution site\"\n" + "}\n" + "}\n" + "]\n"
											+ "}\n" + "}"),
									@ExampleObject(name = "Sample JSON Response(with Master Title 2 with type = distribution Sites)", value = "{\n"
											+ "\"resourceList\": {\n" + "\"cmsTitle\": [\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/titles/2\",\n"
											+ "\"distributionStatus\": \"DISTRIBUTED\",\n" + "\"site\": {\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/sites/310\",\n" + "\"id\": 310,\n"
											+ "\"name\": \"Distribution site 1\"\n" + "}\n" + "}\n" + "]\n"
											+ "}\n" + "}"),
									@ExampleObject(name = "Sample JSON Response(for Master Title 1 with type = all)", value = "{\n" + "\"resourceList\": {\n" + "\"cmsTitle\": [\n"
											+ "{\n" + "\"href\": \"http://{host}:{port}/v1/content/titles/2\",\n"
											+ "\"distributionStatus\": \"DISTRIBUTED\",\n" + "\"site\": {\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/sites/310\",\n"
											+ "\"id\": 310,\n" + "\"name\": \"Distribution site 1\"\n" + "},\n"
											+ "\"trackingSite\": [\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/sites/411\",\n"
											+ "\"id\": 411,\n" + "\"name\": \"My tracking site 1\",\n"
											+ "\"status\": \"TARGETED\"\n" + "},\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/sites/412\",\n"
											+ "\"id\": 412,\n" + "\"name\": \"My tracking site 2\",\n"
											+ "\"status\": \"TARGETED\"\n" + "}\n" + "]\n" + "},\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/titles/3\",\n"
											+ "\"distributionStatus\": \"DISTRIBUTED\",\n" + "\"site\": {\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/sites/311\",\n"
											+ "\"id\": 311,\n" + "\"name\": \"Distribution site 2\"\n" + "},\n"
											+ "\"trackingSite\": [\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/sites/411\",\n"
											+ "\"id\": 411,\n" + "\"name\": \"My tracking site 1\",\n"
											+ "\"status\": \"TARGETED\"\n" + "},\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/sites/413\",\n"
											+ "\"id\": 413,\n" + "\"name\": \"My tracking site 3\",\n"
											+ "\"status\": \"TARGETED\"\n" + "}\n" + "]\n" + "}\n" + "]\n"
											+ "}\n" + "}") }) }),
					@ApiResponse(responseCode = "401", description = "Unauthorized"),
					@ApiResponse(responseCode = "404", description = "Not Found"),
					@ApiResponse(responseCode = "500", description = "Internal Server Error")
					})
	Response getChildTitles(@Context Request request, @Context HttpServletRequest servletRequest,
			@Parameter(description = "Title identification number.") @PathParam("id") Long titleId,
			@Parameter(description = "<p>Limits returned Content to the specified type:</p>"
					+ "<p><code>distribution</code> - Only returns information about the Site Content and its Distribution Site.</p>"
					+ "<p><code>all</code> - Returns information about the Site Content, its Distribution Site and all Tracking Sites associated with the Site Content.</p>", schema = @Schema(allowableValues = {
					"distribution", "all" })) @QueryParam("type") @DefaultValue("distribution") String type);

	/**
	 * Ingests a title supplied in any format a deployed specification plug-in understands, as the
	 * description states; the sample is an ADI package with title, movie and poster assets. The
	 * XML body has no entity parameter and is reachable only through servletRequest. The query
	 * parameters mirror create exactly: providerId is required in the document only and is null if
	 * omitted, contentClass and selectorKey are null when absent, and sendWorkflowMsg defaults to
	 * false with Boolean text parsing. The literal /ingest is distinct from the POST on the
	 * collection root, so the two never compete for a request.
	 */
	@POST
	@Path("/ingest")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	@Operation(summary = "Ingest Provider-specific Content in a format which any of the installed specification plug-ins support", description = "An XML request must include the Title metadata in the Request Body. The metadata must be presented in the specification format of a deployed plug-in.", requestBody = @RequestBody(
					description = "Inside Operation"), tags = { "Content" }, responses = {
					@ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/TitleValidationMessages"), examples = @ExampleObject(name = "Sample XML Response", value = "<TitleValidationMessages>\n"
							+ "<TitleValidationMessage type=\"Info\">this is an info</TitleValidationMessage>\n"
							+ "<TitleValidationMessage type=\"Warning\">this is a warning</TitleValidationMessage>\n"
							+ "</TitleValidationMessages>"))),
					@ApiResponse(responseCode = "400", description = "Bad Request"),
					@ApiResponse(responseCode = "401", description = "Unauthorized"),
					@ApiResponse(responseCode = "500", description = "Internal Server Error")
					})
	@RequestBody(description = "Sample Request Body in XML", required = true, content = @Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/ADI"), examples = @ExampleObject(name = "Sample Request Body in XML", value = "<ADI>\n"
			+ "    <Metadata>\n"
			+ "        <AMS Asset_Class=\"package\" Asset_ID=\"CLAA123\" Asset_Name=\"tinCupPackage\" Creation_Date=\"2008-06-30\" Description=\"tinCupPackage\" Product=\"MOD\" Provider=\"TTV\" Provider_ID=\"TTV.COM\" Verb=\"\" Version_Major=\"1\" Version_Minor=\"0\"/>\n"
			+ "        <App_Data App=\"MOD\" Name=\"Metadata_Spec_Version\" Value=\"CableLabsVOD1.1\"/>\n"
			+ "        <App_Data App=\"MOD\" Name=\"priority\" Value=\"false\"/>\n"
			+ "    </Metadata>\n"
			+ "    <Asset>\n"
			+ "        <Metadata>\n"
			+ "            <AMS Asset_Class=\"title\" Asset_ID=\"CLAB123\" Asset_Name=\"tinCupPackage_Title\" Creation_Date=\"2008-06-30\" Description=\"tinCupPackage_Title updated\" Product=\"MOD\" Provider=\"TTV\" Provider_ID=\"TTV.COM\" Verb=\"\" Version_Major=\"1\" Version_Minor=\"0\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Type\" Value=\"title\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Title_Brief\" Value=\"Demo-Title-FromAPI3\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Title\" Value=\"Demo-Title-FromAPI-localFile\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Summary_Short\" Value=\"Romantic comedy about a small-town Texas golf pro who qualifies for and enters the US Open golf tournament to win the respect and love of his rival's girlfriend\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Rating\" Value=\"PG\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Closed_Captioning\" Value=\"N\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Run_Time\" Value=\"00:00:19\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Display_Run_Time\" Value=\"00:01\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Billing_ID\" Value=\"1234\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Licensing_Window_Start\" Value=\"2007-08-07T00:00:00\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Licensing_Window_End\" Value=\"2039-09-25\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Preview_Period\" Value=\"330\"/>\n"
			+ "            <App_Data App=\"MOD\" Name=\"Provider_QA_Contact\" Value=\"somebody@provider.example\"/>\n"
			+ "        </Metadata>\n"
			+ "        <Asset>\n"
			+ "            <Metadata>\n"
			+ "                <AMS Asset_Class=\"movie\" Asset_ID=\"CLAM123\" Asset_Name=\"tinCupPackage_Movie\" Creation_Date=\"2008-06-30\" Description=\"tinCupPackage_Movie updated\" Product=\"MOD\" Provider=\"TTV\" Provider_ID=\"TTV.COM\" Verb=\"\" Version_Major=\"1\" Version_Minor=\"0\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Type\" Value=\"movie\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Audio_Type\" Value=\"Stereo\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Screen_Format\" Value=\"Standard\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"HDContent\" Value=\"N\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Bit_Rate\" Value=\"2200\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Content_FileSize\" Value=\"\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Content_CheckSum\" Value=\"\"/>\n"
			+ "            </Metadata>\n"
			+ "            <Content Value=\"10seconds.mp4\"/>\n"
			+ "        </Asset>\n"
			+ "        <Asset>\n"
			+ "            <Metadata>\n"
			+ "                <AMS Asset_Class=\"poster\" Asset_ID=\"CLAC123\" Asset_Name=\"tinCupPackage_Poster\" Creation_Date=\"2008-07-28\" Description=\"tinCupPackage_Poster\" Product=\"MOD\" Provider=\"TTV\" Provider_ID=\"TTV.COM\" Verb=\"\" Version_Major=\"1\" Version_Minor=\"0\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Type\" Value=\"poster\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Content_FileSize\" Value=\"\"/>\n"
			+ "                <App_Data App=\"MOD\" Name=\"Content_CheckSum\" Value=\"\"/>\n"
			+ "            </Metadata>\n"
			+ "            <Content Value=\"a1.jpg\"/>\n"
			+ "        </Asset>\n"
			+ "    </Asset>\n"
			+ "</ADI>\n", summary = "Sample Request Body in XML")))
	Response ingest(@Context HttpServletRequest servletRequest,
			@Parameter(description = "Provider identification number.", required = true) @QueryParam("providerId") String providerId,
			@Parameter(description = "Specifies the Content Class name.<br/>If contentClass is not provided, Default Content Class is used.") @QueryParam("contentClass") String contentClass,
			@Parameter(description = "<p>Specifies whether to send message with specified selector key to Workflow.</p>"
					+ "<p><code>false</code>: This is the default value.</p>"
					+ "<p><code>true</code>: After the Title is saved, message is sent with specified selector key to Workflow to trigger the corresponding ingest template.</p>") @QueryParam("sendWorkflowMsg") @DefaultValue("false") Boolean sendWorkflowMsg,
			@Parameter(description = "<p>Specifies the selector key associated with the ingest template to be triggered by Workflow. "
					+ "Note: This parameter should be used together with <code>sendWorkflowMsg</code>(true).</p>"
					+ "<p>If selectorKey is not provided, default selector key 'CM0155' is used.</p>") @QueryParam("selectorKey") String selectorKey);

	@GET
	@Path("/{id}{assetId : (/\\d+)?}/thumbnail")
	@Produces({
			"image/*" })
	@Hidden
	Response getThumbnail(@Context HttpServletRequest servletRequest,
			@PathParam("id") long id,
			@PathParam("assetId") String assetId,
			@QueryParam("size") String size);

	/**
	 * Hidden summary of titles by due status for a given dueDate. dueDate is taken as raw text
	 * with no format stated in this signature, so parsing it and handling its failures belong to
	 * the implementation; an absent dueDate arrives as null. partnerId, though singular in name,
	 * is a List<Long> built from repeated keys, e.g. ?partnerId=3&partnerId=9 gives [3, 9].
	 */
	@GET
	@Path("/dueStatusSummary")
	@Produces({
			// JSON precedes XML in this list, the reverse of most operations here. The choice
			// still follows the client's Accept header, and a client accepting neither gets 406.
			MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Hidden
	Response getDueStatusSummary(@Context HttpServletRequest servletRequest, @Context Request request,
			@QueryParam("dueDate") String dueDate,
			@QueryParam("partnerId") List<Long> partnerId);

	/**
	 * Hidden PUT on a single site-level title named by the path. The Java parameter is called
	 * siteContentId while the template variable is id. Both context objects are injected, but
	 * there are no query parameters and no entity parameter.
	 */
	@PUT
	@Path("/{id}/purgesitetitle")
	@Consumes({
			// The request Content-Type must be JSON or XML or JAX-RS replies 415, even though no
			// body is bound to a parameter. Any body sent is reachable only through
			// servletRequest.
			MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Produces({
			// The response media type is negotiated between these two and Accept. A Response built
			// without an explicit type gets whichever of them negotiation selects.
			MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Hidden
	Response purgeSiteTitle(@Context HttpServletRequest servletRequest, @Context Request request, @PathParam("id") Long siteContentId);

	/**
	 * Hidden GET for the QC report of one asset within a title. Both ids are primitive longs from
	 * the path, so /42/7/qcreport binds id 42 and assetId 7, and a non-numeric segment yields 404.
	 * Unlike the thumbnail path, assetId here is mandatory and holds no slash.
	 */
	@GET
	@Path("/{id}/{assetId}/qcreport")
	@Produces({
			// XML is the only response type, so an Accept header that rules out XML gets 406
			// before the method runs.
			MediaType.APPLICATION_XML })
	@Hidden
	Response getQcReport(@Context HttpServletRequest servletRequest, @PathParam("id") long id, @PathParam("assetId") long assetId);

	/**
	 * Hidden, paged list of work orders for a title. start and count are primitive ints and can
	 * never be null: absent keys take 0 and 100, and non-numeric text such as count=ten fails
	 * conversion and yields 404. No upper bound on count is expressed here. UriInfo is injected
	 * alongside the two request objects and exposes the request URI and its query parameters.
	 */
	@GET
	@Path("/{id}/workOrders")
	@Produces({
			// JSON is listed first, but the response type is still negotiated against Accept, and
			// the client gets 406 when neither type is acceptable.
			MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Hidden
	Response getWorkorders(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@Context UriInfo uriInfo,
			@PathParam("id") long id,
			@QueryParam("start") @DefaultValue("0") int start,
			@QueryParam("count") @DefaultValue("100") int count);

	@PUT
	@Path("/{offerId}/referenced/{titleId}")
	@Operation(summary = "Add (reference) a Title to an Offer", tags = { "Content" }, responses = {
			@ApiResponse(responseCode = "200", description = "OK"),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "404", description = "Not Found"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error") })
	Response addTitleToOffer(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@Parameter(description = "Offer identification number.") @PathParam("offerId") Long offerId,
			@Parameter(description = "Title identification number.") @PathParam("titleId") Long titleId);

	/**
	 * Lists the titles an offer references; it is the read side of the add and remove operations
	 * on /{offerId}/referenced/{titleId}. Only the offer id is taken. No start or count parameters
	 * exist, and the examples show a resourceList without paging attributes.
	 */
	@GET
	@Path("/{offerId}/referenced")
	@Produces({
			// JSON is listed before XML, while the document's examples show XML first. The
			// negotiated type depends only on Accept and this list.
			MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Operation(summary = "Displays the referenced Titles for an Offer.", tags = { "Content" }, responses = {
			@ApiResponse(responseCode = "200", description = "OK", content = {
					@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample XML Response", value = "<resourceList>\n"
							+ "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/1\">\n"
							+ "<titleName>Penguins of Madagascar</titleName>\n" + "</cmsTitle>\n"
							+ "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/406\">\n"
							+ "<titleName>007 Golden Eye</titleName>\n" + "</cmsTitle>\n"
							+ "<cmsTitle href=\"https://{host}:{port}/v1/content/titles/2\">\n"
							+ "<titleName>Jurassic World</titleName>\n" + "</cmsTitle>\n" + "</resourceList>")),
					@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample JSON Response", value = "{\n"
							+ "\"resourceList\": {\n" + "\"cmsTitle\": [\n" + "{\n"
							+ "\"href\": \"https://{host}:{port}/v1/content/titles/1\",\n"
							+ "\"titleName\": \"Penguins of Madagascar\"\n" + "},\n" + "{\n"
							+ "\"href\": \"https://{host}:{port}/v1/content/titles/406\",\n"
							+ "\"titleName\": \"007 Golden Eye\"\n" + "},\n" + "{\n"
							+ "\"href\": \"https://{host}:{port}/v1/content/titles/2\",\n"
							+ "\"titleName\": \"Jurassic World\"\n" + "}\n" + "]\n" + "}\n" + "}")) }),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "404", description = "Not Found"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error")
			})
	Response getOfferReferencedTitles(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@Parameter(description = "Offer identification number.") @PathParam("offerId") Long offerId);

	@DELETE
	@Path("/{offerId}/referenced/{titleId}")
	@Operation(summary = "Delete (disassociate) a referenced Title from an Offer", tags = { "Content" }, responses = {
			@ApiResponse(responseCode = "204", description = "No Content"),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "404", description = "Not Found"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error")
			})
	Response removeTitleFromOffer(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@Parameter(description = "Offer identification number.") @PathParam("offerId") Long offerId,
			@Parameter(description = "Title identification number.") @PathParam("titleId") Long titleId);

	/**
	 * Lists the saved searches visible to the calling user. No query parameter narrows the result,
	 * so which searches come back (all, owned, shared) depends only on the caller's identity and
	 * permissions, reachable through servletRequest. In the examples the Show All search has href
	 * /savedSearches/0, which matches the executeSavedSearch route.
	 */
	@GET
	@Path("/savedSearches")
	@Produces({
			// XML and JSON are both offered. Per the examples, the JSON form puts the entries
			// directly in a resourceList array, while the XML form wraps each one in a savedSearch
			// element.
			MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Operation(summary = "Displays the searches that were created and saved using the CMS GUI", description = "<p>The User logged on must have permissions to view saved searches.</p>"
			+ "<p>The User can view the following search types:</p>" + "<ul>" + "<li>Show All searches</li>"
			+ "<li>All the searches the user owns</li>" + "<li>All the shared searches the user does not own</li>" + "</ul>"
			+ "<p><strong>Note</strong>: Some search fields' name are alias in FieldAlias schema at schema section.</p>", tags = {
					"Content" }, responses = {
							@ApiResponse(responseCode = "200", description = "OK", content = {
									@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample XML Response", value = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
											+ "\n" + "<resourceList xmlns=\"http://vendor.example/cms/services\">  \n"
											+ "  <savedSearch href=\"http://{host}:{port}/v1/content/titles/savedSearches/0\"> \n"
											+ "    <name>Show All</name>  \n" + "    <owner/>  \n"
											+ "    <shared>true</shared> \n" + "  </savedSearch>  \n"
											+ "  <savedSearch href=\"http://{host}:{port}/v1/content/titles/savedSearches/1\"> \n"
											+ "    <name>Search 1</name>  \n" + "    <owner>user1</owner>  \n"
											+ "    <shared>false</shared> \n" + "  </savedSearch>  \n"
											+ "  <savedSearch href=\"http://{host}:{port}/v1/content/titles/savedSearches/2\"> \n"
											+ "    <name>Search 2</name>  \n" + "    <owner>user2</owner>  \n"
											+ "    <shared>true</shared> \n" + "  </savedSearch> \n"
											+ "</resourceList>\n")),
									@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample JSON Response", value = "{\n"
											+ "\"resourceList\": [\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/titles/savedSearches/0\",\n"
											+ "\"name\": \"Show all\",\n" + "\"owner\": \"\",\n" + "\"shared\": true\n"
											+ "},\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/titles/savedSearches/1\",\n"
											+ "\"name\": \"Search 1\",\n" + "\"owner\": \"user1\",\n"
											+ "\"shared\": false\n" + "},\n" + "{\n"
											+ "\"href\": \"http://{host}:{port}/v1/content/titles/savedSearches/2\",\n"
											+ "\"name\": \"Search 2\",\n" + "\"owner\": \"user2\",\n"
											+ "\"shared\": true\n" + "}\n" + "]\n" + "}")) }),
							@ApiResponse(responseCode = "500", description = "Internal Server Error")
							})
	Response getSavedSearches(@Context HttpServletRequest servletRequest,
			@Context Request request);

	@GET
	@Path("/savedSearches/{searchId}")
	@Produces({
			// Accept decides between XML and JSON. The example next links carry count and detail
			// in their query string, e.g. count=5&detail=summary.
			MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Operation(summary = "Run a Search that was saved using the CMS GUI", description = "Supports to search by parameters detail, fields, and pagination (sort and count).", tags = {
			"Content" }, responses = {
					@ApiResponse(responseCode = "200", description = "OK", content = {
							@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample XML Response", value = "<resourceList start=\"0\" count=\"5\" next=\"http://{host}:{port}/v1/content/titles/savedSearches/1?count=5&detail=summary&start=0\">\n"
									+ "<cmsTitle href=\"http://{host}:{port}/v1/content/titles/465\">\n"
									+ "<lastModified>2015-12-10 11:15:12</lastModified>\n" + "</cmsTitle>\n"
									+ "<cmsTitle href=\"http://{host}:{port}/v1/content/titles/450\">\n"
									+ "<lastModified>2015-10-16 19:58:20</lastModified>\n" + "</cmsTitle>\n"
									+ "<cmsTitle href=\"http://{host}:{port}/v1/content/titles/430\">\n"
									+ "<titleName>search titles progress</titleName>\n"
									+ "<lastModified>2016-09-25 14:24:34</lastModified>\n"
									+ "<licenseStart>2005-11-01 00:00:00</licenseStart>\n"
									+ "<licenseEnd>2015-11-30 00:00:00</licenseEnd>\n" + "</cmsTitle>\n"
									+ "...\n" + "</resourceList>")),
							@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/resourceList_v2"), examples = @ExampleObject(name = "Sample JSON Response", value = "{\n"
									+ "\"resourceList\":\n" + "{\n" + "\"start\": 0,\n" + "\"count\": 5,\n"
									+ "\"next\": \"http://{host}:{port}/v1/content/titles/savedSearches/1?count=5&detail=summary&start=0\",\n"
									+ "\"cmsTitle\": [\n" + "{\n"
									+ "\"href\": \"http://{host}:{port}/v1/content/titles/465\",\n"
									+ "\"lastModified\": \"2015-12-10 11:15:12\"\n" + "},\n" + "{\n"
									+ "\"href\": \"http://{host}:{port}/v1/content/titles/450\",\n"
									+ "\"lastModified\": \"2015-10-16 19:58:20\"\n" + "},\n" + "{\n"
									+ "\"href\": \"http://{host}:{port}/v1/content/titles/430\",\n"
									+ "\"titleName\": \"search titles progress\",\n"
									+ "\"lastModified\": \"2016-09-25 14:24:34\",\n"
									+ "\"licenseStart\": \"2015-11-01 00:00:00\",\n"
									+ "\"licenseEnd\": \"2015-11-30 00:00:00\"\n" + "},\n" + "...\n"
									+ "]\n" + "} }")) }),
							@ApiResponse(responseCode = "500", description = "Internal Server Error")
							})
	Response executeSavedSearch(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@Parameter(description = "Specifies the Search ID") @PathParam("searchId") Integer searchId,
			@Parameter(description = "Specifies the list entry after which the returned list should start.") @DefaultValue("0") @QueryParam("start") Integer start,
			@Parameter(description = "The maximum number of objects to return in the response. The maximum value is 100. <br/><strong>Note</strong>: When detail parameter is full, count maximum is 10.") @DefaultValue("100") @QueryParam("count") Integer count,
			@Parameter(description = "<p>Indicates the level of detail in the returned Content.</p> <p><code>full</code>: includes all metadata </p><p><code>summary</code>: href, titleName, lastModified, licenseStart, licenseEnd</p><p><code>searchResults</code>: href, plus all fields defined as search results in content search </p><p><code>list</code>: href, titleName </p><p><code>portal</code>: href, title id, titleName, lastModified, licenseStart, licenseEnd, providerName, create date, distribution status, processing status, thumbnail, missingContent, contentClassType.</p>", schema = @Schema(allowableValues = {
					"full",
					"summary",
					"searchResults",
					"list",
					"portal" })) @DefaultValue("list") @QueryParam("detail") String detail,
			@Parameter(description = "Comma separated list of fields or alias to include in response. Fields are specified using CMF xpath. href is always included. The specified fields are returned as name value pairs under the extFields element. They are only supported when getting EMCF fields. <br/>Aliases with entity PMM_TITTLE are not supported (see the Field Aliases schema below). <br/>Children are not included. <br/>Complex type is not supported. <br/><strong>Note</strong>: Fields are only affected when value for detail is portal.") @QueryParam("fields") String fields,
			@QueryParam("sortBy") String sortBy,
			@Parameter(description = "<p>Sort field to order by.</p><p>Field to order by must be one of the following:</p>"
					+ "<ul>" + "<li>ASC</li> " + "<li>DESC</li>" + "</ul>" + "<p>Default is DESC.</p>"
					+ "<p><strong>Note</strong>: ASC means ascending order. DESC means descending order.</p>", schema = @Schema(allowableValues = {
					"desc",
					"asc" })) @QueryParam("order") String order);

	/**
	 * Hidden PUT that sets a title's processing status from a numeric code in the path:
	 * /42/status/3 binds titleId 42 and status 3. The meaning of each code is not defined here. A
	 * non-integer status such as /42/status/done fails conversion and yields 404 before the method
	 * runs.
	 */
	@PUT
	@Path("/{titleId}/status/{status}")
	@Consumes({
			// Only a JSON Content-Type is accepted, otherwise 415, although the method binds no
			// body. Any body sent is readable only through servletRequest.
			MediaType.APPLICATION_JSON })
	@Produces({
			// Replies are JSON only, so an Accept header excluding JSON gets 406.
			MediaType.APPLICATION_JSON })
	@Hidden
	Response updateProcessingStatus(@Context HttpServletRequest servletRequest, @Context Request request,
			@PathParam("titleId") Long titleId,
			@PathParam("status") Integer status);

	/**
	 * Hidden PUT that reports a distribution retry event for a work order on a title, with every
	 * value taken from the path: /42/workorderid/9/eventtype/E binds titleId 42, workOrderId 9 and
	 * eventType "E". The literals workorderid and eventtype are lower-case and matched
	 * case-sensitively, so /42/workOrderId/9/... does not route here. eventType is free text, and
	 * the implementation decides which values it accepts.
	 */
	@PUT
	@Path("/{titleId}/workorderid/{workOrderId}/eventtype/{eventType}")
	@Consumes({
			// The request must declare JSON as its Content-Type or JAX-RS answers 415, even though
			// every input comes from the path.
			MediaType.APPLICATION_JSON })
	@Produces({
			// JSON is the only response type offered, so a client must accept it or get 406.
			MediaType.APPLICATION_JSON })
	@Hidden
	Response notifyDistributionRetry(@Context HttpServletRequest servletRequest, @Context Request request, @PathParam("titleId") Long titleId,
			@PathParam("workOrderId") Long workOrderId,
			@PathParam("eventType") String eventType);

	/**
	 * Hidden PUT reporting a targeting event for an offer on a site, keyed by work order. The
	 * leading literal targeted and the five-segment length keep it apart from the two-segment
	 * /{id}/target route. /targeted/9/5/37/E binds workOrderId 9, offerId 5, siteId 37 and
	 * eventType "E". siteId is an Integer while the other ids are Long, so a site id above
	 * 2147483647 fails conversion and yields 404. The second segment differs from the other
	 * five-segment PUT route, /{titleId}/workorderid/..., so the two never overlap.
	 */
	@PUT
	@Path("/targeted/{workOrderId}/{offerId}/{siteId}/{eventType}")
	@Consumes({
			// text/plain is the only accepted request type, so a JSON or XML Content-Type gets
			// 415. No body parameter exists.
			MediaType.TEXT_PLAIN })
	@Produces({
			// Replies are text/plain, unlike the JSON used by the two neighbouring hidden
			// notifications.
			MediaType.TEXT_PLAIN })
	@Hidden
	Response notifyOfferTargetEvent(@Context HttpServletRequest servletRequest, @Context Request request,
			@PathParam("workOrderId") Long workOrderId,
			@PathParam("offerId") Long offerId,
			@PathParam("siteId") Integer siteId,
			@PathParam("eventType") String eventType);

	/**
	 * Hidden, paged list of users related to a title. start and count default to 0 and 100.
	 * includeSelfPartnerUsers defaults to true, so only an explicit value other than "true" turns
	 * it off, e.g. ?includeSelfPartnerUsers=no gives false. The path id comes last in the
	 * parameter list, after the query parameters, which matters only to code that calls the
	 * interface directly.
	 */
	@GET
	@Path("/{titleId}/users")
	@Produces({
			// Accept chooses between XML and JSON, and a client accepting neither is refused with
			// 406 before the method is called.
			MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Hidden
	Response listUsers(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@DefaultValue("0") @QueryParam("start") Integer start,
			@DefaultValue("100") @QueryParam("count") Integer count,
			@DefaultValue("true") @QueryParam("includeSelfPartnerUsers") Boolean includeSelfPartnerUsers,
			@PathParam("titleId") Long titleId);

	@PUT
	@Path("/{titleId}/assets/{assetId}/file")
	@Operation(summary = "Register the file to the title on the asset", tags = { "Content" }, responses = {
			@ApiResponse(responseCode = "200", description = "OK", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/message"), examples = @ExampleObject(name = "Sample JSON Response", value = "{\n"
					+ "    \"message\": \"File [file path] registered to titleId [titleId] on the asset + [assetId]\"\n"
					+ "}"))),
			@ApiResponse(responseCode = "400", description = "Bad Request"),
			@ApiResponse(responseCode = "401", description = "Unauthorized"),
			@ApiResponse(responseCode = "500", description = "Internal Server Error")
			})
	Response registerAssetFile(@Context HttpServletRequest servletRequest,
			@Parameter(description = "Title identification number.") @PathParam("titleId") Long titleId,
			@Parameter(description = "Asset identification number.") @PathParam("assetId") Long assetId,
			@Parameter(description = "Specifies the event name to indicate that this request is from UI."
					+ "<br/>For example, sendEvent=UIUPDATED") @QueryParam("sendEvent") String sendEvent,
			@Parameter(description = "The path of the file you want to register", required = true) @QueryParam("fileUri") String filePath)
			throws JSONException;

	/**
	 * Counts titles grouped by distribution status, filtered by creation date and partner.
	 * createDateAfter and createDateBefore are raw strings: the documented formats are not checked
	 * at binding, and either may be null. partnerIds is empty when no partnerId key is sent. In
	 * the sample reply the four status counts add up to totalTitleCount: 10 + 1 + 30 + 5 = 46.
	 */
	@GET
	@Path("/titleCountSummary")
	@Produces({
			// XML is listed first here, though the document shows the JSON example first. Accept
			// alone decides which one a client receives, with 406 if it accepts neither.
			MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Operation(summary = "Retrieves distribution status counts for titles", description = "<strong>Note</strong>: This endpoint returns only the count of titles grouped by distribution status. Supports same filters as the list endpoint.", tags = {
			"Content" }, responses = {
					@ApiResponse(responseCode = "200", description = "OK", content = {
							@Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(ref = "#/components/schemas/titleCountSummary"), examples = @ExampleObject(name = "Sample JSON Response", value = "{\n"
									+ "  \"distributed\": 10,\n" + "  \"inprogress\": 1,\n"
									+ "  \"failed\": 30,\n" + "  \"none\": 5,\n"
									+ "  \"totalTitleCount\": 46\n" + "}")),
							@Content(mediaType = MediaType.APPLICATION_XML, schema = @Schema(ref = "#/components/schemas/titleCountSummary"), examples = @ExampleObject(name = "Sample xml Response", value = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
									+ "<titleCountSummary>\n" + "  <distributed>10</distributed>\n"
									+ "  <inprogress>1</inprogress>\n" + "  <failed>30</failed>\n"
									+ "  <none>5</none>\n"
									+ "  <totalTitleCount>46</totalTitleCount>\n" + "</titleCountSummary>")) }),
					@ApiResponse(responseCode = "400", description = "Bad Request"),
					@ApiResponse(responseCode = "500", description = "Internal Server Error")
					})
	Response titleCountSummary(@Context HttpServletRequest servletRequest,
			@Context Request request,
			@Parameter(description = "Filter results to only items created after the specified date. Format: yyyy-MM-dd or yyyy-MM-dd HH:mm:ss.") @QueryParam("createDateAfter") String createDateAfter,
			@Parameter(description = "Filter results to only items created before the specified date. Format: yyyy-MM-dd or yyyy-MM-dd HH:mm:ss.") @QueryParam("createDateBefore") String createDateBefore,
			@Parameter(description = "Partner identification numbers.") @QueryParam("partnerId") List<Long> partnerIds);
}
