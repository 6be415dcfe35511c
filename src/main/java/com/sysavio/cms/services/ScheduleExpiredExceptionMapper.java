package com.sysavio.cms.services;

import com.sysavio.cms.services.exception.ScheduleExpiredException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Registered as a JAX-RS provider: a rule set whose schedule has expired is refused with 400 and
 * the exception message as plain text.
 */
@Provider
public class ScheduleExpiredExceptionMapper implements ExceptionMapper<ScheduleExpiredException>
{
	@Override
	public Response toResponse(ScheduleExpiredException exception)
	{
	    return Response.status(Response.Status.BAD_REQUEST).entity(exception.getMessage()).type("text/plain").build();
	}
}
