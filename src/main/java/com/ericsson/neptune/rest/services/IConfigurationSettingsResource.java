package com.ericsson.neptune.rest.services;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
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

@Path("/settings")
public interface IConfigurationSettingsResource {

	public static final String PERMISSION_SETTINGSMGM_VIEW = "SettingsManagement_View";
	public static final String PERMISSION_SETTINGSMGM_MODIFY = "SettingsManagement_Modify";
	
	/**
	 * Retrieve a collection of all setting groups.
	 * 
	 * @param httpRequest
	 *            Http request
	 * @param request
	 *            Java representation of the request
	 * @param uriInfo
	 *            Context for security
	 * @param sec
	 *            Security info
	 * @return Response object with the representations of all setting definitions
	 */
	@GET
	@Path("")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed(PERMISSION_SETTINGSMGM_VIEW)	
	public Response getAllSettingGroups(@Context HttpServletRequest httpRequest,
			@Context Request request, @Context UriInfo uriInfo,
			@Context SecurityContext sec);

	
	/**
	 * Retrieve a setting definition with a specific path Returns HTTP 404 if no setting definition matches the path.
	 * 
	 * @param settingGroup
	 *            Setting definition identifier
	 * @param httpRequest
	 *            Http request
	 * @param request
	 *            Java representation of the request
	 * @param uriInfo
	 *            Context for security
	 * @param sec
	 *            Security info
	 * 
	 * @return Response object with the setting definition
	 */
	@GET
	@Path("{SettingGroup}")
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed(PERMISSION_SETTINGSMGM_VIEW)
	public Response getSettingGroup(
			@PathParam("SettingGroup") String settingGroup,
			@Context HttpServletRequest httpRequest, @Context Request request,
			@Context UriInfo uriInfo, @Context SecurityContext sec);

	
	
	/**
	 * Update a settings group in the persistance layer
	 * 
	 * @param ignoreValidation
	 *            flag that validates if the settings will be validated before saving
	 * @param settingGroupName
	 *            Setting group name
	 * @param httpRequest
	 *            Http request
	 * @param request
	 *            Java representation of the request
	 * @param sec
	 *            Security info
	 * @param jsonObject
	 *           The object with all the settings (name, pswd, etc)
	 * 
	 * @return Response object with the setting definition
	 */
	@PUT
	@Path("{SettingGroup}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed(PERMISSION_SETTINGSMGM_MODIFY)
	public Response updateSettingGroup(
			@DefaultValue("false") @QueryParam("ignoreValidation") boolean ignoreValidation,
			@PathParam("SettingGroup") String settingGroupName,
			@Context HttpServletRequest httpRequest, @Context Request request,
			@Context SecurityContext sec, String jsonObject);

	/**
	 * Update a list of settings group in the persistance layer
	 * 
	 * @param ignore
	 *            flag that validated if the settings will be validated before saving
	 * @param httpRequest
	 *            Http request
	 * @param request
	 *            Java representation of the request
	 * @param sec
	 *            Security info
	 * @param jsonObject
	 *           The object with all the settings (name, pswd, etc)
	 * 
	 * @return Response object with the setting definition
	 */
	@PUT
	@Path("")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@RolesAllowed(PERMISSION_SETTINGSMGM_MODIFY)
	public Response updateSettingGroups(
			@DefaultValue("false") @QueryParam("ignoreValidation") boolean ignore,
			@Context HttpServletRequest httpRequest, @Context Request request,
			@Context SecurityContext sec, String jsonObject);	
}
