package com.sysavio.cms.util;

import com.ericsson.neptune.security.NeptunePrincipal;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

public class EndpointsAuthorizationUtil {
    
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

	/**
     * Checks that the principal of the request holds all given permissions.
     *
     * @param httpRequest the servlet request carrying the principal
     * @param builder the builder returned when all permissions are held
     * @param permissions the required permissions
     * @return the given builder, a FORBIDDEN builder, or an INTERNAL_SERVER_ERROR builder if no principal or roles are present
     */
    public static Response.ResponseBuilder authorizePermissions(HttpServletRequest httpRequest, 
                                                             Response.ResponseBuilder builder, String... permissions) {
        // Passes only if every permission is among the principal's roles; the first missing one
        // gives 403. With no permissions given, the builder is returned unchanged.
        NeptunePrincipal nsp = (NeptunePrincipal) httpRequest.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        if (nsp != null && nsp.getRoles() != null) {
            Set<String> roles = new HashSet<String>(nsp.getRoles());
            for (String permission : permissions) {
                if (!roles.contains(permission)) {
                    builder = Response.status(Response.Status.FORBIDDEN);
                    break;
                }
            }
        } else {            
            // A missing principal or role list is answered as a server error (500), not as a
            // denial.
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return builder;
    }
    
    /**
     * Requires the principal attribute to be set on the request.
     */
    public static String getUserName(HttpServletRequest httpRequest) {
    	 NeptunePrincipal nsp = (NeptunePrincipal) httpRequest.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
    	 return nsp.getUserName();
    }
}
