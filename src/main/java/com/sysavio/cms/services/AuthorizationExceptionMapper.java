package com.sysavio.cms.services;

import com.sysavio.cms.services.exception.AuthorizationException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Registered as a JAX-RS provider: a caller without the permissions a resource needs gets 403 with
 * the exception message as plain text.
 */
@Provider
public class AuthorizationExceptionMapper implements ExceptionMapper<AuthorizationException>
{
	@Override
	public Response toResponse(AuthorizationException exception)
	{
	    return Response.status(Response.Status.FORBIDDEN).entity(exception.getMessage()).type("text/plain").build();
	}
}
