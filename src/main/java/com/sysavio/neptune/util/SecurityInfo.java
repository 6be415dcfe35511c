package com.sysavio.neptune.util;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.security.NeptunePrincipal;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Who the current request was made by.
 */
public final class SecurityInfo {

    private SecurityInfo() {
    }

    /**
     * @return the principal of the signed-in user of the request that the current thread
     *         serves, or null when there is none
     */
    public static Principal getCallerPrincipal() {
        HttpServletRequest request = ThreadLocalRequestStore.getInstance().getStore().get();
        if (request == null) {
            return null;
        }
        Object principal = request.getAttribute(NeptunePrincipal.ATTRIBUTE_NAME);
        if (principal == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                principal = session.getAttribute(NeptunePrincipal.ATTRIBUTE_NAME);
            }
        }
        if (principal instanceof Principal) {
            return (Principal) principal;
        }
        return request.getUserPrincipal();
    }
}
