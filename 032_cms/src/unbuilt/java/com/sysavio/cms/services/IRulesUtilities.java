package com.sysavio.cms.services;

import com.sysavio.marvin.udt.ValidationMessage;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Utility endpoints for enabling, deleting, looking up and running rule sets. The two enable
 * methods share a name and differ only in path and in where the credentials come from: the
 * setenable path takes username and password form parameters, and setrulesetenable takes the
 * Authorization header. All other operations also read the Authorization header. Rule set ids for
 * enable arrive as repeated ruleSetIds query parameters. The file-based execution operations take
 * the rule set and metadata locations as query strings, while the by-id ones take numeric rule set
 * and title ids.
 */
@Path("rulesutil")
public interface IRulesUtilities
{

	// Enables or disables rulesets, authenticating with username and password
	@POST
	@Produces("application/xml")
	@Path("setenable")
	public Response enable(	@Context HttpServletRequest servletRequest,
							@FormParam("username") String username,
							@FormParam("password") String password,
							@QueryParam("enabled") Boolean enabled,
							@QueryParam("ruleSetIds") List<Integer> ruleSetIds);

	// Enables or disables rulesets, authenticating with the Authorization header
	@POST
	@Produces("application/xml")
	@Path("setrulesetenable")
	public Response enable(	@Context HttpServletRequest servletRequest,
							@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
							@QueryParam("enabled") Boolean enabled,
							@QueryParam("ruleSetIds") List<Integer> ruleSetIds);

	// Deletes a ruleset
	@DELETE
	@Path("ruleset/{rulesetid}")
	Response deleteRuleSet(	@Context HttpServletRequest servletRequest,
							@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
							@PathParam("rulesetid") Integer rulesetId);

	// Gets the ruleset IDs for a ruleset name
	@GET
	@Produces("text/plain")
	@Path("getrulesetid")
	List<Integer> getRuleSetId(	@Context HttpServletRequest servletRequest,
								@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
								@QueryParam("ruleSetName") String ruleSetName);

	// Gets the ruleset ID of the ruleset with the given UUID
	@GET
	@Path("getrulesetidbyuuid")
	@Produces(MediaType.TEXT_PLAIN)
	Response getRuleSetIdByUUID(@Context HttpServletRequest servletRequest,
												@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
												@QueryParam("ruleSetUUID") String ruleSetUUID);

	// Executes a validation ruleset file against a metadata file
	@Path("execvalidationrs")
	@GET
	@Produces("application/json")
	List<ValidationMessage> executeValdationRule(	@Context HttpServletRequest servletRequest,
													@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
													@QueryParam("ruleSetXmlFileLocation") String ruleSetXmlFileLocation,
													@QueryParam("cableLabsFileLocation") String cableLabsFileLocation);

	// Executes a normalization ruleset file against a metadata file
	@Path("execnormalizationrs")
	@GET
	@Produces("application/json")
	Response executeNormalizationRule(	@Context HttpServletRequest servletRequest,
										@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
										@QueryParam("ruleSetXmlFileLocation") String ruleSetXmlFileLocation,
										@QueryParam("cableLabsFileLocation") String cableLabsFileLocation);

	// Executes a normalization ruleset file against a metadata file (ECMF)
	@Path("execnormalizationrsecmf")
	@GET
	@Produces("application/json")
	Response executeNormalizationRuleEcmf(	@Context HttpServletRequest servletRequest,
											@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
											@QueryParam("ruleSetXmlFileLocation") String ruleSetXmlFileLocation,
											@QueryParam("cableLabsFileLocation") String cableLabsFileLocation);

	// Executes a validation ruleset by ID against a title
	@Path("execvalidationrsbyid")
	@GET
	@Produces("application/json")
	List<ValidationMessage> executeValdationRuleById(	@Context HttpServletRequest servletRequest,
														@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
														@QueryParam("rulesetid") Integer rulesetId,
														@QueryParam("titleId") Long titleId);

	// Executes all validation against a title
	@Path("execallvalidation")
	@GET
	@Produces("application/json")
	List<ValidationMessage> executeValdation(	@Context HttpServletRequest servletRequest,
												@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
												@QueryParam("titleId") Long titleId);

	// Executes a content processing ruleset by ID against a title
	@Path("execcprsbyid")
	@GET
	Response executeCPById(	@Context HttpServletRequest servletRequest,
							@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
							@QueryParam("rulesetid") Integer rulesetId,
							@QueryParam("titleId") Long titleId);

	// Executes all content processing for a title and event
	@Path("execallcp")
	@GET
	Response executeConentProc(	@Context HttpServletRequest servletRequest,
								@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
								@QueryParam("titleId") Long titleId,
								@QueryParam("event") String event);

	// Executes target title processing for a title
	@Path("exectargettitle")
	@GET
	Response executeTargetTitle(@Context HttpServletRequest servletRequest,
								@HeaderParam(HttpHeaders.AUTHORIZATION) String basicAuthorization,
								@QueryParam("titleId") Long titleId);
}
