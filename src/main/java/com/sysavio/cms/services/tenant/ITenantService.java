package com.sysavio.cms.services.tenant;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

/**
 * This claass provides RESTful service endpoint to determine if partner is a tenant ot not. This service
 * will return if any direct partner of the current user is a tenant or not.
 *
 */
@Path( "tenants" )
public interface ITenantService {
	@GET
	@Path("access")
	@Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON } )
	public Response getTenantAccess(@Context Request request);
}
