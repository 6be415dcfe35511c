package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.workflow.auth.CredentialException;
import com.sysavio.workflow.auth.Credentials;
import com.sysavio.workflow.auth.ICredentialsManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.util.CommonUtils;

import java.io.IOException;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.RequestProcessor;

/**
 * PMM application's request processor which being used to implement login/authorize control logic
 * by overriding Struts's RequestProcessor class's processPreProcess method
 */
public class PMMRequestProcessor extends RequestProcessor {
    private static final Logger logger = Logger.getLogger(PMMRequestProcessor.class);

    private static final String ACCESS_DENIED_PATH = "/pmm/unAuthorizedAccess.do";

    private static final String LOGIN_PATH = "/pmm/login.do";

    /**
     * The "preprocessor" request pipeline which is overriding the standard Struts request process
     * allows for using a single preprocess to implement request re-direction to support user
     * authentication and authorization Permissions details are kept in Credentials class instances
     * and credentials are retrieved using the login id from the Project CredentialsManager access
     * to get identity info
     */
    @Override
    public boolean processPreprocess(HttpServletRequest request, HttpServletResponse response) {
        //Set the character encoding of the request
        try {
			String characterEncoding = CommonUtils.getCharacterEncoding();
			request.setCharacterEncoding(characterEncoding);
			response.setContentType("text/html; charset=" + characterEncoding);
		} catch (Exception e1) {
			logger.warn("Failed to set character encoding to configured value, using default.", e1);
		}
        // The pages run inside the console's web application: paths are taken after its context path.
        String url = request.getRequestURI().substring(request.getContextPath().length());
        int pathLength = url.length();
        String queryString = request.getQueryString();
        if (queryString != null) {
            url = url + "?" + queryString;
        }
        logger.debug("url = " + url);
        if (!(url.equals(LOGIN_PATH) || url.equals(ACCESS_DENIED_PATH))) {
            Principal p = request.getUserPrincipal();
            if (p == null) {
                logger.warn("User is not logged in. Redirecting to login page: "+LOGIN_PATH);
                try {
                    response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + LOGIN_PATH));
                } catch (IOException e) {
                    logger.error("Forwarding is failed", e);
                }
                return false;
            } else {
                ICredentialsManager credentialManager =
                    (ICredentialsManager) ServiceRegistry.getDefault().lookup("PMM_CREDENTIALS_MANAGER");
                if (credentialManager == null) {
                    throw new RuntimeException("Null CredentialsManager obtained from Service Registry");
                }
                Credentials credentials;
                try {
                    credentials = credentialManager.getCredentials(p);
                } catch (CredentialException e) {
                    logger.error("Exception while getting credentials", e);
                    credentials = new Credentials(request.getUserPrincipal(), new HashSet<String>(),
                        new HashSet<String>(), new HashSet<String>());
                }
                request.getSession().setAttribute("credentials", credentials);
                Set<String> allowedPaths = credentials.getActions();
                for (String currP : allowedPaths) {
                    int matchIndex = url.indexOf(currP);
                    if (matchIndex >= 0 && matchIndex < pathLength) {
                        logger.debug("url contains path: " + currP);
                        return true;
                    }
                }
                logger.warn("Access denied. URL: " + url + " Redirecting to: "+ACCESS_DENIED_PATH);
                try {
                    response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + ACCESS_DENIED_PATH));
                } catch (IOException e) {
                    logger.error("Forwarding is failed", e);
                }
                return false;
            }
        } else {
            logger.debug("url is login, access denied or help path");
            return true;
        }

    }
}
