/*
 * Servlet filter for optional Basic-style authorization. With an Authorization header, it logs in
 * through RESTAuthentication, which needs any one of three view permissions. It then puts a
 * temporary SSO principal into the session for the rest of the chain. A failed login ends the
 * request with 401 and the exception message. After the chain returns, the session's earlier
 * principal is put back, or the attribute is removed if there was none, and the login is ended.
 * Requests without the header pass through untouched.
 */
package com.sysavio.cms.services.filter;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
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

import org.apache.log4j.Logger;

public class BasicAuthFilter implements Filter
{
    /**
     * Session attribute key shared by the read, set and restore helpers, so all three touch the
     * same slot.
     */
    private final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    private final Logger logger = new TitleWoContextLogger(Logger.getLogger(BasicAuthFilter.class));

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        logger.debug("Init called - nothing to do in here!");
    }

    @Override
    public void destroy()
    {
        logger.debug("Destroy called - nothing to do in here!");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
    {
        logger.debug("Begin of basic auth filter");
        RESTAuthentication auth = null;
        try
        {
            // A null result means no header was sent; an exception means the login failed.
            auth = getAuth(request);
        }
        catch (Exception ex)
        {
            // Returning here keeps an unauthorized request from ever reaching the rest of the
            // chain.
            setUnauthorizedResponse(response, ex);
            return;
        }

        // A session is created when absent, because the temporary principal needs somewhere to
        // live.
        HttpSession session = ((HttpServletRequest)request).getSession(true);
        // Requests on the same session run one at a time, so each restores what was there before it
        // and none sees another's temporary principal. The lock is the session id, since the server
        // may hand each request its own session object.
        synchronized (session.getId().intern()) {
        // Captured before any change so the finally block can restore exactly this value.
        NeptuneSSOPrincipal orignalNSP = getNSP(session);
        try
        {
            // if there was an auth token, set the oauth pass as well
            if (auth != null)
                setOauthPass(session);
            logger.debug("Continuing with rest of the filters in the filter chain");
            filterChain.doFilter(request, response);
        }
        finally
        {
            // make sure session is updated with whatever it had already.
            logger.debug("End of basic auth filter");
            // Only authenticated requests changed the session, so only they restore it and log
            // out.
            if (auth != null)
            {
                recoverNSP(session, orignalNSP);
                // Logout comes after the restore, so the session never keeps the temporary
                // principal once the login ends.
                auth.logout();
            }
        }
        }
    }

    private NeptuneSSOPrincipal getNSP(HttpSession session)
    {
        return (NeptuneSSOPrincipal) session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
    }
    
    private void setOauthPass(HttpSession session)
    {
        NeptuneSSOPrincipal nsp = new NeptuneSSOPrincipal();
        nsp.setExpiryLimit(200);
        session.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, nsp);
    }

    private void recoverNSP(HttpSession session, NeptuneSSOPrincipal originalNSP)
    {
        // Null means the attribute was absent before, so it is removed rather than set to null.
        if (originalNSP == null)
            session.removeAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        else
            session.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL, originalNSP);
    }

    private RESTAuthentication getAuth(final ServletRequest request)
    {
        String authorizationHeader = ((HttpServletRequest)request).getHeader("Authorization");
        // if no auth, return now
        if (authorizationHeader == null)
            return null;
        // Any exception thrown by the login goes back to doFilter, which turns it into the 401
        // reply.
        return RESTAuthentication.loginIfHasAnyOfThePermissions(authorizationHeader, "AssetManagement_View", "WorkOrderManagement_View", "ResourceManagement_View");
    }

    private void setUnauthorizedResponse(ServletResponse response, Exception ex) throws IOException
    {
        HttpServletResponse resp = (HttpServletResponse) response;
        resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // An exception with no message yields an empty body instead of the text "null".
        resp.getWriter().write(ex.getMessage() != null ? ex.getMessage() : "");
        resp.setContentType("text/plain");
    }

}
