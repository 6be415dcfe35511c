package com.sysavio.cms.services.filter;

import com.sysavio.cms.services.RESTAuthentication;
import com.sysavio.neptune.sso.model.NeptuneSSOPrincipal;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;

/**
 * In case basic auth user is set, then enforce the existence of the token
 * instead of the session cookie
 * 
 */
public class BasicAuthFilter implements Filter {

   /**
    * Session key for the SSO principal. The filter swaps the value stored under it for the length
    * of one request.
    */
   private final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

   private final Logger logger = Logger.getLogger(BasicAuthFilter.class);

   public void init(FilterConfig filterConfig) throws ServletException {
      logger.debug("Init called - nothing to do in here!");
   }

   public void destroy() {
      logger.debug("Destroy called - nothing to do in here!");
   }

   /**
    * Order matters: authenticate, save the session's principal, install a temporary one, run the
    * chain, then restore and log out in finally so this also happens when the chain throws.
    */
   public void doFilter(ServletRequest request, ServletResponse response,
                        FilterChain filterChain) throws IOException, ServletException {
      logger.debug("Begin of basic auth filter");

      // try to get the auth against neptune SSO
      RESTAuthentication auth = null;
      // Any failure while logging in ends the request with 401, and the rest of the chain is never
      // called.
      try {
         auth = getAuth(request);
      }
      catch (Exception ex) {
         setUnauthorizedResponse(response, ex);
         return;
      }

      // get the nsp from session, can be anything or null
      HttpSession session = ((HttpServletRequest) request).getSession(true);
      // Saved before the swap so recoverNSP can put back exactly what was there, including its
      // absence.
      // Requests on the same session run one at a time, so each restores what was there before it
      // and none sees another's temporary principal. The lock is the session id, since the server
      // may hand each request its own session object.
      synchronized (session.getId().intern()) {
      NeptuneSSOPrincipal orignalNSP = getNSP(session);

      try {
         // Without an Authorization header auth is null, and the request passes through with the
         // session untouched.
         if (auth != null) {
            // set on the session, just for the session (to allow for parallel requests
            // for the same session that are not using the auth)
            setOauthPass(session);
         }

         // continue with request processing
         logger.debug("Continuing with rest of the filters in the filter chain");
         filterChain.doFilter(request, response);
      }
      finally {
         logger.debug("End of basic auth filter");

         // if we were in the auth mode, then repair the
         // original nsp and logout the user
         if (auth != null) {
            recoverNSP(session, orignalNSP);
            auth.logout();
         }
      }
      }
   }

   private NeptuneSSOPrincipal getNSP(HttpSession session) {
      return (NeptuneSSOPrincipal) session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
   }

   /**
    * Installs a fresh principal so later filters see the session as authenticated for this
    * request.
    */
   private void setOauthPass(HttpSession session) {
      NeptuneSSOPrincipal nsp = new NeptuneSSOPrincipal();
      nsp.setExpiryLimit(200); // enough time
      session.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);
   }

   /**
    * A null original means the key was absent, so it is removed instead of being set to null.
    */
   private void recoverNSP(HttpSession session, NeptuneSSOPrincipal originalNSP) {
      if (originalNSP == null) {
         session.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
      }
      else {
         session.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, originalNSP);
      }
   }

   /**
    * Get auth information from basic auth in header
    * 
    * @param request
    * @return the authentication, or null when there is no authorization header
    */
   private RESTAuthentication getAuth(ServletRequest request) {
      // Only a missing header returns null. An empty or malformed header goes on to the login
      // call, and any exception it throws becomes a 401.
      String authorizationHeader = ((HttpServletRequest) request).getHeader(HttpHeaders.AUTHORIZATION);
      if (authorizationHeader == null) {
         return null;
      }

      return RESTAuthentication.loginIfHasAnyOfThePermissions(authorizationHeader,
                                                              "AssetManagement_View",
                                                              "WorkOrderManagement_View",
                                                              "ResourceManagement_View");
   }

   /**
    * Answers 401 with the exception message as the body.
    */
   private void setUnauthorizedResponse(ServletResponse response, Exception ex) throws IOException {
      HttpServletResponse resp = (HttpServletResponse) response;
      resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      resp.getWriter().write(ex.getMessage() != null ? ex.getMessage() : "");
      resp.setContentType(MediaType.TEXT_PLAIN);
   }

}
