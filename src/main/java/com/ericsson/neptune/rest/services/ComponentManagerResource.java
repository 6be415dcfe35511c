/*
 * REST resource that returns every component from the component manager service as one JSON
 * object. getAllComponents fetches the list through a service that is looked up on first use. It
 * wraps the list under a components key and serializes it with Jackson. The result is 200 with the
 * JSON text, or 500 with an error message when serialization fails.
 */
package com.ericsson.neptune.rest.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

public class ComponentManagerResource implements IComponentManagerResource {

	/**
	 * @see com.ericsson.neptune.rest.services.IComponentManagerResource#getAllComponents(javax.servlet.http.HttpServletRequest, javax.ws.rs.core.Request, javax.ws.rs.core.UriInfo, javax.ws.rs.core.SecurityContext)
	 */
	@Override
	public Response getAllComponents(HttpServletRequest httprequest,
			Request request, UriInfo uriInfo, SecurityContext sec) {
		
		ResponseBuilder builder = null;
		
		// This call sits outside the try block, so any exception from the service lookup or from
		// getComponents propagates out of this method instead of becoming a 500 entity.
		List<Component> components = getComponentManagerService().getComponents();
		
		//build a hashmap to return an array of components in json
		Map<String, Object> compJson = new HashMap<String, Object>();
		// Wrapping the list gives a body such as {"components":[...]}, and an empty list
		// serializes as an empty array.
		compJson.put("components", components);
		//create a mapper
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			String jsonString = mapper.writeValueAsString(compJson);
			builder = Response.ok();
			builder.entity(jsonString);
		} catch (Exception e) {
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			builder.entity(RestValidationMessages.getStringAsJSON(e.getMessage()));
		} 
		
		return builder.build();
	}

	// service code
	private com.ericsson.neptune.componentmgr.service.IComponentManager componentManagerService;
	

	/**
	 * Caches the service in an instance field and looks it up by name only while that field is
	 * still null.
	 */
	private com.ericsson.neptune.componentmgr.service.IComponentManager getComponentManagerService() {
		if (componentManagerService == null) {
			componentManagerService = InjectionUtil
					.injectInstance("cms/ComponentManager/local",
							com.ericsson.neptune.componentmgr.service.IComponentManager.class);
		}
		return componentManagerService;
	}

}
