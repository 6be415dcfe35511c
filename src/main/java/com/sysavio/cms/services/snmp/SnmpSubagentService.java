/*
 * Implements the SNMP attribute endpoint by reading the named MBean attribute through JMXClient
 * and serialising the value with Jackson. The response is 200 with that JSON, or 500 with no body
 * when nothing could be produced.
 */
package com.sysavio.cms.services.snmp;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

/**
 * This class provides implementation for ISnmpSubagent service
 *
 */
public class SnmpSubagentService implements ISnmpSubagentService {
	
	private static final Logger logger=Logger.getLogger(SnmpSubagentService.class);
	
	@Override
	public Response getAttributeByMbeanName(HttpServletRequest servletRequest, Request request, String authorizationHeader, String mbeanName, String attribute) {
		logger.debug("MBean: " + mbeanName + " attribute: " + attribute);

		// The authorization header and request are not consulted; only mbeanName and attribute
		// drive the lookup.
		Object obj = JMXClient.getInstance().getMbeanAttribute(mbeanName, attribute);
		String json="";
		ObjectMapper mapper = new ObjectMapper();
		try {
		if (obj != null) {
				logger.debug("Mbean attribute value: " + obj.toString());
				json=mapper.writeValueAsString(obj);
			}
		} catch (Exception ex) {
			logger.error("Error parsing MBean attribute value", ex);
		}
		// json stays empty when the attribute was null or serialisation threw, and both cases give
		// 500.
		if (!json.isEmpty()) {
			return Response.ok(json, MediaType.APPLICATION_JSON).build();
		}
		logger.debug("JMXClient did not return valid value");
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
	}
}
