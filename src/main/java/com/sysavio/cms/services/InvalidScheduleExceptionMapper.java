/*
 * Registered as a provider, it turns an InvalidScheduleException thrown by a resource into a
 * plain-text response with status 475 and the exception message as body.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.InvalidScheduleException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class InvalidScheduleExceptionMapper 
							implements ExceptionMapper<InvalidScheduleException>    
{
	@Override
	public Response toResponse(InvalidScheduleException exception) 
	{
	    return Response.status(475).entity(exception.getMessage()).type("text/plain").build();
	}
}
