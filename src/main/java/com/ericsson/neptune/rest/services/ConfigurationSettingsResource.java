package com.ericsson.neptune.rest.services;

import com.ericsson.neptune.rest.exceptions.NeptuneRESTException;
import com.ericsson.neptune.rest.json.GroupJson;
import com.ericsson.neptune.rest.json.SettingGroupJson;
import com.ericsson.neptune.rest.json.SettingGroupsJson;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.service.JSONToMapConverter;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

public class ConfigurationSettingsResource implements
		IConfigurationSettingsResource {

	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

	// Logger
	private static final Logger logger = Logger.getLogger(ConfigurationSettingsResource.class);
		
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
	public Response getAllSettingGroups(HttpServletRequest httpRequest,
			Request request, UriInfo uriInfo, SecurityContext sec) {
		
		ResponseBuilder builder = null;
		
		//check authorization
		builder = authorize(httpRequest, builder);
		if(builder != null){
			return builder.build();
		}
		
		//authorized
		String allSettingGroups = null;
		allSettingGroups = getConfigService().getAllSettingDefinitionsAsJSON();
		
		//TODO check if some data needs to be validated
		//create the response
		if (allSettingGroups != null && !allSettingGroups.isEmpty()) {
			builder = Response.ok();
			builder.entity(allSettingGroups);			
		} else {
			builder = Response.status(Status.NOT_FOUND);			
		}

		return builder.build();
	}

	/**
	 * authorize if user has permission to connect
	 * @param httpRequest
	 * @param builder
	 * @return
	 */
	private ResponseBuilder authorize(HttpServletRequest httpRequest,
			ResponseBuilder builder) {
		NeptunePrincipal nsp = (NeptunePrincipal) httpRequest
				.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
		
		if(nsp != null && nsp.getRoles() != null){
			if(httpRequest.getMethod().equals("GET") && (!nsp.getRoles().contains(PERMISSION_SETTINGSMGM_VIEW)) ||
				(httpRequest.getMethod().equals("PUT") && (!nsp.getRoles().contains(PERMISSION_SETTINGSMGM_MODIFY)))
			){
				builder = Response.status(Status.FORBIDDEN);
			}
		} else {
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
		}
		return builder;
	}

	/**
	 * Retrieve a setting definition with a specific path Returns HTTP 404 if no
	 * setting definition matches the path.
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
	public Response getSettingGroup(String settingGroup,
			HttpServletRequest httpRequest, Request request, UriInfo uriInfo,
			SecurityContext sec) {
		
		ResponseBuilder builder = null;
		
		//check authorization
		builder = authorize(httpRequest, builder);		
		if(builder != null){
			return builder.build();
		}		
		
		//authorized, perform request
		String settingGroupAsJSON = null;
		if(settingGroup !=null){
			settingGroupAsJSON = getConfigService().getPropertiesAsJSON(settingGroup.trim());
		} 
		
		//TODO check if some data is required to be validated
		//create the response and return it
		if (settingGroupAsJSON != null && !settingGroupAsJSON.isEmpty()) {
			builder = Response.ok(settingGroupAsJSON);
		} else {
			logger.warn("SETTINGGROUP " + settingGroup + " doesn't exist");
			builder = Response.status(Status.NOT_FOUND);
			builder.entity(RestValidationMessages.getStringAsJSON("neptune.rest.settinggroup.not.exist"));
		}
		return builder.build();
	}

	
	
	/**
	 * Update a settings group in the persistance layer
	 * 
	 * @param ignoreValidation
	 *            flag that validates if the settings will be validated before saving (if false, will use the validation engine)
	 * @param settingGroupName
	 *            Setting definition identifier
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
	public Response updateSettingGroup(boolean ignoreValidation,
			String settingGroupName, HttpServletRequest httpRequest,
			Request request, SecurityContext sec, String jsonObject) {
		
		ResponseBuilder builder = null;
		
		//check authorization
		builder = authorize(httpRequest, builder);
		
		if(builder != null){
			return builder.build();
		}
		
		/*
		 * Perform update task
		 */
		String jsonResult = null;
		
		if(isValidJSON(jsonObject)){
			
			try {
				jsonResult = updateJSONSettingGroup(settingGroupName, jsonObject, ignoreValidation);
			} catch (NeptuneRESTException e) {				
				builder = Response.status(Status.INTERNAL_SERVER_ERROR);
				builder.entity(e.getErrorAsJSON());
				return builder.build();
			} catch (SettingValidationException e){			
				builder = Response.status(Status.INTERNAL_SERVER_ERROR);
				builder.entity(e.getValidationErrorsAsJSON());
				return builder.build();
			}
			
			if (jsonResult != null && !jsonResult.isEmpty()) {
				builder = Response.ok(jsonResult);
			} else {
				builder = Response.status(Status.NOT_FOUND);
			}
			return builder.build();
			
		}else{
			builder = Response.status(Status.BAD_REQUEST);
			builder.entity(RestValidationMessages.getStringAsJSON("neptune.rest.json.not.well.formated"));
			return builder.build();
		}		
	}

	/**
	 * Update a list of settings groups in the persistance layer
	 * 
	 * @param ignore
	 *            flag that validates if the settings will be validated before saving - default is false (will use the validation engine)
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
	public Response updateSettingGroups(boolean ignore,
			HttpServletRequest httpRequest, Request request,
			SecurityContext sec, String jsonObject) {
		
		ResponseBuilder builder = null;
		
		//check authorization
		builder = authorize(httpRequest, builder);
		
		if(builder != null){
			return builder.build();
		}
		
		/*
		 * Perform update task
		 */
		String jsonResult = null;

		if (isValidJSON(jsonObject)) {
			
			try {
				jsonResult = updateListJSONSettingGroup(jsonObject, ignore);
			} catch (NeptuneRESTException e) {				
				builder = Response.status(Status.INTERNAL_SERVER_ERROR);
				builder.entity(e.getErrorAsJSON());
				return builder.build();
			} catch (SettingValidationException e){			
				builder = Response.status(Status.INTERNAL_SERVER_ERROR);
				builder.entity(e.getValidationErrorsAsJSON());
				return builder.build();
			}	

			if (jsonResult != null && !jsonResult.isEmpty()) {
				builder = Response.ok(jsonResult);
			} else {
				builder = Response.status(Status.NOT_MODIFIED);
			}
			return builder.build();

		} else {
			builder = Response.status(Status.BAD_REQUEST);
			builder.entity(RestValidationMessages.getStringAsJSON("neptune.rest.json.not.well.formated"));
			return builder.build();
		}
	}

		
	/**
	 * Update a list of settings groups using the REST services
	 * @param listSettingGroupsJSON 
	 * @param ignoreValidation
	 * @return
	 * @throws SettingValidationException
	 * @throws NeptuneRESTException
	 */
	private String updateListJSONSettingGroup(
			String listSettingGroupsJSON, boolean ignoreValidation) throws SettingValidationException, NeptuneRESTException {
		
		SettingGroupsJson settingGroups = null;
				
		if (listSettingGroupsJSON != null) {
			ObjectMapper mapper = new ObjectMapper();
			Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
			try {
				logger.debug("On updateListJSONSettingGroup() reading value from Mapper...");
				settingGroups = mapper.readValue(listSettingGroupsJSON, SettingGroupsJson.class);
				
				logger.debug("On updateListJSONSettingGroup() getting list of SettingGroupJson...");
				ArrayList<SettingGroupJson> settingGroupList = settingGroups.get("settingGroups");
				
				for (SettingGroupJson setting : settingGroupList) {
					GroupJson group = setting.getSettingGroup();
					String path = group.getPath();
					String settingsJSON = group.getSettings();
					
					JsonNode node = null;
					logger.debug("On updateListJSONSettingGroup() reading Tree into JsonNode...");
					node = (new ObjectMapper()).readTree(settingsJSON);				
				
					//starting the extractor from the new node from JSON
					logger.debug("On updateListJSONSettingGroup() converting Json to Map...");
					JSONToMapConverter jsonToMapConver = new JSONToMapConverter(node);
					logger.debug("On updateListJSONSettingGroup() invoking savingSettings...");
					settings.put(path, jsonToMapConver.convert());
					
				}
			} catch (JsonParseException e) {
				logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
				throw new NeptuneRESTException(e.getMessage());
			} catch (JsonMappingException e) {
				logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
				throw new NeptuneRESTException(e.getMessage());
			} catch (IOException e) {
				logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
				throw new NeptuneRESTException(e.getMessage());
	 		} catch (Exception e) {
	 			logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
				throw new NeptuneRESTException(e.getMessage());
	 		}
			
			try{
				getConfigService().importAllSettings(settings, ignoreValidation);
			}catch (SettingValidationException e){
				logger.error("ERROR ON NEPTUNE REST SERVICES: " + e.getMessage());
				throw e; 
			}
		}
		return getConfigService().getAllSettingDefinitionsAsJSON();
	}

	/**
	 * Updating a Setting Group using the REST Services
	 * 
	 * @param groupPath
	 * @param jsonObject
	 * @param ignore 
	 * @return
	 * @throws SettingValidationException 
	 * @throws NeptuneRESTException
	 */
	private String updateJSONSettingGroup(String groupPath,
			String jsonObject, boolean ignore) throws SettingValidationException, NeptuneRESTException {
				
		String jsonString = null;
		JSONToMapConverter jsonToMapper = null;
		Map<String, String> values = null;

		if (jsonObject != null) {
			ObjectMapper m = new ObjectMapper();
			try {
				
				Object o = m.readTree(jsonObject);
				
				if (o == null) {
					o = NullNode.getInstance();
				}
				
				jsonToMapper = new JSONToMapConverter((JsonNode) o);
				values = jsonToMapper.convert();
				getConfigService().saveSettings(groupPath, values, ignore);
				jsonString = getConfigService().getPropertiesAsJSON(groupPath);
			} catch (JsonProcessingException e1) {
				logger.error("ERROR ON REST SERVICES: JSON ==> " + e1.getMessage());
				throw new NeptuneRESTException(e1.getMessage());
			} catch (IOException e1) {
				logger.error("ERROR ON REST SERVICES: JSON ==> " + e1.getMessage());
				throw new NeptuneRESTException(e1.getMessage());
			}
		}
		return jsonString;
	}

	/**
	 * Check if string has a valid JSON format
	 * @param json (string representing a JSON object)
	 * @return
	 */
	private boolean isValidJSON(final String json) {
	    boolean valid = false;
	    try (JsonParser parser = new ObjectMapper().getFactory().createParser(json)) {
	        while(parser.nextToken() != null) {
	        }
	        valid = true;
	    } catch (JsonParseException jpe) { 
	    	jpe.printStackTrace();
	    } catch (IOException ioe) {
	      ioe.printStackTrace();
	    }
	    return valid;
	}

	// service code
	private IConfigurationService configService;

	/**
	 * @return
	 */
	private IConfigurationService getConfigService() {
		if (configService == null) {
			configService = InjectionUtil
					.injectInstance("cms/ConfigurationService/local",
							IConfigurationService.class);
		}
		return configService;
	}
}
