/*
 * Enables or disables a list of rule sets through the rule manager, looked up by name, after the
 * caller is authenticated and holds the modify permission. One overload logs in with a username
 * and password through a JBoss security client; the other authenticates with a password alone.
 * Both return plain-text responses and log out in a finally block.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.log4j.Logger;
import org.jboss.security.client.SecurityClient;
import org.jboss.security.client.SecurityClientFactory;

public class RulesUtilities implements IRulesUtilities {
	
	private static final String RULES_MANAGEMENT_MODIFY = "RulesManagement_Modify";

	private static final Logger logger = Logger.getLogger(RulesUtilities.class);	

	@Override
	public Response enable(String username, String password, Boolean enabled, List<Integer> ruleSetIds) {
		SecurityClient securityClient = null;
		try {
			securityClient = SecurityClientFactory.getSecurityClient();
			securityClient.setSimple(username, password);
			securityClient.login();
			// The check runs only after login; a missing permission returns UNAUTHORIZED, and the
			// finally block still logs out.
			if (!Authorizer.hasPermission(RULES_MANAGEMENT_MODIFY)) 
				return Response.status(Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
			IRuleManager ruleManager = (IRuleManager)InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
			ruleManager.setRuleSetsEnabled(ruleSetIds,enabled);
		} catch (Exception e) {
			logger.error(e);
			// Any exception, from login or from the rule update, becomes BAD_REQUEST.
			return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
		} finally {
			// The client stays null if the factory call throws, so logout is skipped then.
			if (securityClient != null) securityClient.logout();
		}
		return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
	}
	
	@Override
	public Response enable(String password, Boolean enabled, List<Integer> ruleSetIds) {
		RESTAuthentication auth = null;
		try {
			auth = RESTAuthentication.loginIfHasAllOfThePermissions(password, RULES_MANAGEMENT_MODIFY);
			// A null result is answered with BAD_REQUEST, not the UNAUTHORIZED used by the other
			// overload.
			if (auth == null) return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
			IRuleManager ruleManager = (IRuleManager)InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
			ruleManager.setRuleSetsEnabled(ruleSetIds,enabled);
		} catch (Exception e) {
			logger.error(e);
			return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
		} finally {
			if (auth != null) auth.logout();
		}
		return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
	}

}
