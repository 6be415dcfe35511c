/*
 * Turns an HTTP Basic Authorization header into a username and password and logs in through a
 * JBoss SecurityClient when the object is constructed. The static factories log in first and then
 * check permissions through Authorizer. When the check fails they log out again and throw
 * AuthorizationException. A returned instance is still logged in, so the caller is expected to
 * call logout when done.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.services.exception.AuthorizationException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;
import org.jboss.security.client.SecurityClient;
import org.jboss.security.client.SecurityClientFactory;

public class RESTAuthentication {
	private static final Logger logger = Logger.getLogger(RESTAuthentication.class.getName());
	
	private SecurityClient securityClient;
	private LoginInfo loginInfo;
	
	/**
	 * Parsing runs before login: a missing or malformed header throws WebApplicationException
	 * before any login attempt, and a login failure arrives as AuthorizationException.
	 */
	public RESTAuthentication(String authorizationHeader) {
		loginInfo = getLoginInfoForAuthorizationHeader(authorizationHeader);
		securityClient = login(loginInfo);
	}

	public String getUsername() {
		if( loginInfo == null ) return null;
		return loginInfo.getUsername();
	}
	

	/**
	 * Performs the same any-of check as loginIfHasAnyOfThePermissions, passing when at least one
	 * permission is held.
	 */
	public static RESTAuthentication loginWithoutPermissions(String authorizationHeader, String... permissions) {
		RESTAuthentication result = new RESTAuthentication(authorizationHeader);
	
		if( !result.hasAnyPermission(permissions) ) {
			result.logout();
			throw new AuthorizationException( "Caller is unauthorized to execute operation." );
		}
		
		return result;
	}
	
	public static RESTAuthentication loginIfHasAnyOfThePermissions(String authorizationHeader, String... permissions) {
		RESTAuthentication result = new RESTAuthentication(authorizationHeader);
		
		if( !result.hasAnyPermission(permissions) ) {
			result.logout();
			throw new AuthorizationException( "Caller is unauthorized to execute operation." );
		}
		
		return result;
	}

	/**
	 * Passes the whole array to Authorizer in one call.
	 */
	private boolean hasAllPermissions(String ...permissions) {
		return Authorizer.hasPermissionNoModule(permissions);
	}

	/**
	 * Returns true at the first granted permission; an empty array returns false, so a factory
	 * given no permissions always rejects.
	 */
	private boolean hasAnyPermission(String ...permissions) {
		for(String permission: permissions) {
			if (Authorizer.hasPermissionNoModule(permission))
				return true;
		}
		
		return false;
	}

	public static RESTAuthentication loginIfHasAllOfThePermissions(String authorizationHeader, String... permissions) {
		RESTAuthentication result = new RESTAuthentication(authorizationHeader);
		
		if( !result.hasAllPermissions(permissions) ) {
			result.logout();
			throw new AuthorizationException( "Caller is unauthorized to execute operation." );
		}
		
		return result;
	}
	
	private SecurityClient login(LoginInfo loginInfo) throws AuthorizationException {
		try{
			SecurityClient result = SecurityClientFactory.getSecurityClient();
			result.setSimple(loginInfo.getUsername(), loginInfo.getPassword());
			result.login();
			
			return result;
		}catch(Exception e) {
			throw new AuthorizationException(e);
		}
	}
	
	public static LoginInfo getLoginInfoForAuthorizationHeader(String authorizationHeader) {
	    // The "Basic " prefix is matched case-insensitively; a null or other scheme gives 401.
	    if(authorizationHeader != null && authorizationHeader.toUpperCase().startsWith("BASIC ")) {        
	        String decodedUsernameAndPassword = decodeUsernameAndPassword(authorizationHeader);

	        // The match runs from the first colon to the end, so the username cannot contain a
	        // colon but the password can: "user:a:b" gives username "user" and password "a:b". No
	        // colon at all gives 401.
	        Pattern pattern = Pattern.compile(":.*$");
	        Matcher matcher = pattern.matcher(decodedUsernameAndPassword);
	        if( !matcher.find() ) {
	            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	        }
	        
	        String username = decodedUsernameAndPassword.substring(0, matcher.start());
	        String password = matcher.group().substring(1);
	        
	        return new LoginInfo(username,password);
	    }else{
	        throw new WebApplicationException(Response.Status.UNAUTHORIZED);
	    }
	}

	private static String decodeUsernameAndPassword(String authorizationHeader) {
		try{
			// Skips the six characters of "Basic " and decodes the rest with the platform default
			// charset. A decoding failure becomes a WebApplicationException wrapping the cause,
			// which JAX-RS reports as 500.
			String encodedUsernameAndPassword = authorizationHeader.substring(6);
			String decodedUsernameAndPassword = new String(DatatypeConverter.parseBase64Binary(encodedUsernameAndPassword));
			return decodedUsernameAndPassword;
		}catch(Exception e) {
			logger.error("Error trying to decode authentication header", e);
			throw new WebApplicationException(e);
		}
	}
	
	public static class LoginInfo {
		String username;
		String password;
		
		public LoginInfo(String username, String password) {
			this.username = username;
			this.password = password;
		}
		
		public String getUsername() {
			return username;
		}
		public String getPassword() {
			return password;
		}
	
	}
	
	/**
	 * Uses the client stored by the constructor, so it applies only to an instance whose login
	 * succeeded.
	 */
	public void logout() {
		securityClient.logout();
	}
}
