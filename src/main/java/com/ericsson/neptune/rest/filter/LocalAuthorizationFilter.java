/*
 * Servlet filter step that requires an authenticated principal on the request and loads that
 * principal's roles before passing the request on. It reads the principal from a request
 * attribute, answers 401 when the attribute is absent, and fetches roles by user name from
 * AuthorizationModule when the principal has none yet. Loaded roles are stored on the principal so
 * that later handlers can check permissions. A failed role lookup ends the request with 500.
 */
package com.ericsson.neptune.rest.filter;

import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.filter.BaseSecurityFilter;

import java.io.IOException;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalAuthorizationFilter extends BaseSecurityFilter {

    /**
     * ConfigurationSettingsResource reads the principal and its roles under this same attribute
     * name.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
    
    public LocalAuthorizationFilter() {
    }

	@Override
	public void applyFilter(HttpServletRequest req, HttpServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
        logger.debug("Local Authorization Filter interrupting the request");

        NeptunePrincipal nsp = (NeptunePrincipal) req.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        
        if(nsp == null) {
            //401
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid user credentials");
            return;
        } else {
            Set<String> roles = nsp.getRoles();            
            
            //we have not yet read the roles from the authorization module for this NeptunePrincipal
            if(roles==null) {
                try {
                    roles = AuthorizationModule.getRoles(nsp.getUserName());
                } catch (Exception e) {                    
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal server error");
                    return;
                } 
                //save the roles
                nsp.setRoles(roles);
                // Stores the principal back under the same attribute so that downstream code reads
                // it with its roles attached.
                req.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);
            }
        }  
        
        // Reached only when a principal is present and any needed role lookup has succeeded,
        // because both failure branches return without calling the chain.
        chain.doFilter(req, resp);
	}

	@Override
	public void loadConfiguration(FilterConfig cfg) throws ServletException {
		//nothing to do here
	}

}
