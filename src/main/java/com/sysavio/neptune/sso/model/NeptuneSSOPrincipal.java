package com.sysavio.neptune.sso.model;

import com.ericsson.neptune.security.NeptunePrincipal;

/**
 * The principal that a sign-in puts in the session under "neptune_sso_oauth2_principal". It is
 * valid for a number of seconds from its creation (the expiry limit).
 */
public class NeptuneSSOPrincipal extends NeptunePrincipal {

    private static final long serialVersionUID = 1L;

    private final long createdAt = System.currentTimeMillis();
    private int expiryLimit;

    public NeptuneSSOPrincipal() {
    }

    public NeptuneSSOPrincipal(String userName) {
        super(userName);
    }

    /**
     * @return the seconds the principal stays valid; 0 means no limit
     */
    public int getExpiryLimit() {
        return expiryLimit;
    }

    public void setExpiryLimit(int expiryLimit) {
        this.expiryLimit = expiryLimit;
    }

    /**
     * @return true if the expiry limit has passed since the principal was made
     */
    public boolean isExpired() {
        return expiryLimit > 0 && System.currentTimeMillis() - createdAt > expiryLimit * 1000L;
    }
}
