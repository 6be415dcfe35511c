/*
 * Parses an HTTP Basic Authorization header into a user name and password, logs in through a JBoss
 * SecurityClient, and checks permissions through Authorizer. The two static factories build an
 * instance and return it only when the login succeeded and the caller holds any, or all, of the
 * given permissions. Otherwise they log out and return null. The caller of a returned instance
 * must call logout to end the login. A missing, non-Basic or colon-free header makes the
 * constructor throw WebApplicationException with UNAUTHORIZED.
 */
package com.sysavio.cms.services;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.jboss.security.authorization.AuthorizationException;
import org.jboss.security.client.SecurityClient;
import org.jboss.security.client.SecurityClientFactory;

import sun.misc.BASE64Decoder;

public class RESTAuthentication {

  private static final Logger logger = Logger.getLogger(RESTAuthentication.class.getName());

  private SecurityClient securityClient;
  private LoginInfo loginInfo;

  /**
   * A bad header throws from here, but a rejected login does not: it only leaves securityClient
   * null, which the factories check.
   */
  public RESTAuthentication(String authorizationHeader) {
    this.loginInfo = getLoginInfoForAuthorizationHeader(authorizationHeader);
    try {
      securityClient = login(this.loginInfo);
    } catch (AuthorizationException e) {
      e.printStackTrace();
    }
  }

  public String getUsername() {
    if (loginInfo == null) return null;
    return loginInfo.getUsername();
  }

  /**
   * An empty permissions list makes hasAnyPermission false, so the result is always null. Refusal
   * is reported by returning null, not by throwing.
   */
  public static RESTAuthentication loginIfHasAnyOfThePermissions(String authorizationHeader, String...permissions) {
    RESTAuthentication result = new RESTAuthentication(authorizationHeader);
    if (result.securityClient == null || !result.hasAnyPermission(permissions)) {
      if (result.securityClient != null) result.logout();
      try {
        throw new AuthorizationException("Caller is unauthorized to execute operation.");
      }
      catch (AuthorizationException e) {
        e.printStackTrace();
        return null;
      }
    }
    return result;
  }

  /**
   * An empty permissions list returns true, so loginIfHasAllOfThePermissions then admits any
   * caller who logged in.
   */
  private boolean hasAllPermissions(String...permissions) {
    for (String permission : permissions) {
      if (!userHasPermission(permission))
        return false;
    }
    return true;
  }

  /**
   * Any exception from Authorizer counts as not holding the permission.
   */
  private boolean userHasPermission(String permission) {
    try {
      return Authorizer.hasPermission(permission);
    } catch (Exception e) {
      return false;
    }
  }

  private boolean hasAnyPermission(String...permissions) {
    for (String permission : permissions) {
      if (userHasPermission(permission))
        return true;
    }
    return false;
  }

  /**
   * Returns null when the login failed or any one of the permissions is missing, after logging out
   * if the login had succeeded.
   */
  public static RESTAuthentication loginIfHasAllOfThePermissions(String authorizationHeader, String...permissions) {
    RESTAuthentication result = new RESTAuthentication(authorizationHeader);
    if (result.securityClient == null || !result.hasAllPermissions(permissions)) {
      if (result.securityClient != null) result.logout();
      try {
        throw new AuthorizationException("Caller is unauthorized to execute operation.");
      }
      catch (AuthorizationException e) {
        e.printStackTrace();
        return null;
      }
    }
    return result;
  }

  /**
   * Every failure, including rejected credentials, becomes a bare AuthorizationException that the
   * constructor swallows.
   */
  private SecurityClient login(LoginInfo loginInfo) throws AuthorizationException {
    try{
      SecurityClient result = SecurityClientFactory.getSecurityClient();
      result.setSimple(loginInfo.getUsername(), loginInfo.getPassword());
      result.login(); // when invalid credentials are supplied, this call will throw a LoginException
      return result;
    } catch (Exception  e){
      throw new AuthorizationException();
    }
  }

  private static LoginInfo getLoginInfoForAuthorizationHeader(String authorizationHeader) {
    if (authorizationHeader == null || !authorizationHeader.toUpperCase().startsWith("BASIC "))
      throw new WebApplicationException(Response.Status.UNAUTHORIZED);

    String decodedUsernameAndPassword = decodeUsernameAndPassword(authorizationHeader);

    // The first colon splits the pair, so the user name never holds a colon but the password may:
    // "u:p:q" gives user "u" and password "p:q", and "u:" gives an empty password.
    Pattern pattern = Pattern.compile(":.*$");
    Matcher matcher = pattern.matcher(decodedUsernameAndPassword);
    if (!matcher.find())
      throw new WebApplicationException(Response.Status.UNAUTHORIZED);

    String username = decodedUsernameAndPassword.substring(0,matcher.start());

    String password = matcher.group().substring(1); // include everything after matching pattern, except leading ':'
    return new LoginInfo(username, password);
  }

  private static String decodeUsernameAndPassword(String authorizationHeader) {
    try {
      BASE64Decoder base64Decoder = new BASE64Decoder();
      // Six is the length of the "BASIC " prefix, which was matched case-insensitively above. The
      // decoded bytes are turned into text with the platform's default charset.
      String encodedUsernameAndPassword = authorizationHeader.substring(6); // strip leading "BASIC " to get the encoded part
      String decodedUsernameAndPassword = new String(base64Decoder.decodeBuffer(encodedUsernameAndPassword));
      return decodedUsernameAndPassword;
    } catch (IOException e) {
      logger.error("Error trying to decode authentication header", e);
      throw new WebApplicationException(e);
    }
  }

  /**
   * Valid only after a successful login, since securityClient stays null when the login failed.
   */
  public void logout() {
    securityClient.logout();
  }

  private static class LoginInfo {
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
}
