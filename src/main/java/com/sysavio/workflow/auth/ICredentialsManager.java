package com.sysavio.workflow.auth;

import java.security.Principal;

/**
 * Gives the credentials of a signed-in user.
 */
public interface ICredentialsManager {

    Credentials getCredentials(Principal principal) throws CredentialException;
}
