package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.sso.model.NeptuneSSOPrincipal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.wildfly.security.auth.server.SecurityDomain;
import org.wildfly.security.authz.Roles;

/**
 * Signs users in against the user table, in place of the single sign-on service. A request whose
 * session holds no principal must carry HTTP Basic credentials of an active user (the browser
 * asks for them on the 401 reply); the principal is then kept in the session, with the user name
 * in the session attribute "username" (which the reports' single sign-on reads). Each request gets
 * the principal in the attribute "neptune_sso_oauth2_principal" and as its user principal, and is
 * held in the ThreadLocalRequestStore while it is served. Where the request has a security domain
 * (on WildFly the server's default one, "other", which the EJBs share), it is served as that user
 * in the domain, with the user's permissions (MODULENAME_PERMISSIONNAME) as roles, so that the
 * EJBs' role checks and caller principal are the user's.
 * <p>
 * Init parameter "excludes": comma-separated path prefixes (below the context path) served
 * without sign-in.
 */
public class LocalSignInFilter extends BaseSecurityFilter {

    private static final String BASIC = "Basic ";
    private static final String REALM = "cms";

    private final List<String> excludes = new ArrayList<String>();

    @Override
    public void loadConfiguration(FilterConfig cfg) throws ServletException {
        String value = cfg == null ? null : cfg.getInitParameter("excludes");
        if (value != null) {
            for (String path : value.split(",")) {
                if (!path.trim().isEmpty()) {
                    excludes.add(path.trim());
                }
            }
        }
    }

    @Override
    public void applyFilter(HttpServletRequest req, HttpServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        String path = req.getRequestURI().substring(req.getContextPath().length());
        for (String exclude : excludes) {
            if (path.startsWith(exclude)) {
                chain.doFilter(req, resp);
                return;
            }
        }
        NeptunePrincipal principal = getSessionPrincipal(req);
        if (principal == null) {
            principal = signIn(req);
            if (principal == null) {
                resp.setHeader("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Sign in required");
                return;
            }
            if (req.getSession(false) != null) {
                req.changeSessionId();
            }
            req.getSession(true).setAttribute(NeptunePrincipal.ATTRIBUTE_NAME, principal);
            req.getSession().setAttribute("username", principal.getUserName());
        }
        req.setAttribute(NeptunePrincipal.ATTRIBUTE_NAME, principal);
        final NeptunePrincipal user = principal;
        HttpServletRequest signedIn = new HttpServletRequestWrapper(req) {
            @Override
            public Principal getUserPrincipal() {
                return user;
            }

            @Override
            public String getRemoteUser() {
                return user.getUserName();
            }
        };
        ThreadLocal<HttpServletRequest> store = ThreadLocalRequestStore.getInstance().getStore();
        HttpServletRequest former = store.get();
        store.set(signedIn);
        try {
            SecurityDomain domain = SecurityDomain.getCurrent();
            if (domain == null) {
                chain.doFilter(signedIn, resp);
            } else {
                final Roles roles = Roles.fromSet(getRoles(user));
                domain.createAdHocIdentity(user.getUserName()).withDefaultRoleMapper(r -> roles)
                        .runAs((PrivilegedExceptionAction<Void>) () -> {
                            chain.doFilter(signedIn, resp);
                            return null;
                        });
            }
        } catch (PrivilegedActionException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw (ServletException) e.getCause();
        } finally {
            if (former == null) {
                store.remove();
            } else {
                store.set(former);
            }
        }
    }

    private static NeptunePrincipal getSessionPrincipal(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object principal = session.getAttribute(NeptunePrincipal.ATTRIBUTE_NAME);
        if (!(principal instanceof NeptunePrincipal) || ((NeptunePrincipal) principal).getUserName() == null) {
            return null;
        }
        if (principal instanceof NeptuneSSOPrincipal && ((NeptuneSSOPrincipal) principal).isExpired()) {
            session.removeAttribute(NeptunePrincipal.ATTRIBUTE_NAME);
            return null;
        }
        return (NeptunePrincipal) principal;
    }

    /**
     * @return the permissions of the user, read once and kept in the principal
     */
    private static Set<String> getRoles(NeptunePrincipal user) throws ServletException {
        if (user.getRoles() == null) {
            try {
                user.setRoles(AuthorizationModule.getRoles(user.getUserName()));
            } catch (Exception e) {
                throw new ServletException("Cannot read the roles of " + user.getUserName(), e);
            }
        }
        return user.getRoles();
    }

    /**
     * @return the principal of the user named by valid Basic credentials of the request, or null
     */
    private NeptunePrincipal signIn(HttpServletRequest req) {
        String header = req.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        String userName = credentials.substring(0, colon);
        String password = credentials.substring(colon + 1);
        try {
            User user = AuthorizationModule.getUser(userName);
            if (user.getId() == null || !user.isActive() || user.getPassword() == null) {
                logger.info("Sign-in refused for " + userName);
                return null;
            }
            AuthorizationModule.validateUserPassword(userName, password);
        } catch (Exception e) {
            logger.info("Sign-in refused for " + userName);
            return null;
        }
        logger.info(userName + " signed in");
        return new NeptuneSSOPrincipal(userName);
    }
}
