/*
 * Declares POST endpoints under rulesservice for fetching rule sets, fetching them by UUID, saving
 * a rule set sent as XML, and reloading a cache. The last of these answers plain text, and every
 * method takes only the servlet request.
 */
package com.sysavio.cms.services;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("rulesservice")
public interface IRulesService 
{	
	@Path("getRuleSets")
	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes()
	public Response getRuleSets(@Context HttpServletRequest servletRequest);
	
	@Path("getRuleSetsByUuid")
	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes()
	public Response getRuleSetsByUuid(@Context HttpServletRequest servletRequest);
	
	@Path("saveRuleSet")
	@POST
	@Consumes(MediaType.APPLICATION_XML)
	public Response saveRuleSet(@Context HttpServletRequest servletRequest);
	

	@Path("reloadCache")
	@POST
	@Produces(MediaType.TEXT_PLAIN)
	@Consumes()
	public Response reloadCache(@Context HttpServletRequest servletRequest);
}
