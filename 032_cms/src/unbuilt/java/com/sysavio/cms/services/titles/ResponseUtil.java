package com.sysavio.cms.services.titles;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * The Class ResponseUtil.
 */
public class ResponseUtil {
  
  /**
   * Holds static helpers only and is never instantiated.
   */
  private ResponseUtil() {
    
  }
  
  /**
   * Creates the bad request response.
   *
   * @param message the message
   * @return the response
   */
  public static Response createBadRequestResponse(String message) {
    // The plain-text variants send the message raw as a text/plain body with the named status.
    ResponseBuilder bld = Response.status(Status.BAD_REQUEST);
    bld.entity(message);
    bld.type(MediaType.TEXT_PLAIN);
    return bld.build();
  }

  /**
   * Creates the unauthorized response.
   *
   * @param message the message
   * @return the response
   */
  public static Response createUnauthorizedResponse(String message) {
    ResponseBuilder bld = Response.status(Status.UNAUTHORIZED);
    bld.entity(message);
    bld.type(MediaType.TEXT_PLAIN);
    return bld.build();
  }

  /**
   * Creates the unauthorized response.
   *
   * @return the response
   */
  public static Response createUnauthorizedResponse() {
    // Same status, but with no body.
    ResponseBuilder bld = Response.status(Status.UNAUTHORIZED);
    bld.type(MediaType.TEXT_PLAIN);
    return bld.build();
  }

  /**
   * Creates the internal server error response.
   *
   * @param message the message
   * @return the response
   */
  public static Response createInternalServerErrorResponse(String message) {
    ResponseBuilder bld = Response.status(Status.INTERNAL_SERVER_ERROR);
    bld.entity(message);
    bld.type(MediaType.TEXT_PLAIN);
    return bld.build();
  }

  /**
   * Creates the internal server error with json response.
   *
   * @param message the message
   * @return the response
   * @throws JSONException the JSON exception
   */
  public static Response createInternalServerErrorWithJsonResponse(String message) throws JSONException {
    // Returns 500 with the JSON body {"error": message}.
    return Response.serverError()
                   .type(MediaType.APPLICATION_JSON)
                   .entity(new JSONObject().put("error", message).toString())
                   .build();
  }
  
  /**
   * Creates the not fount error with json response.
   *
   * @param message the message
   * @return the response
   * @throws JSONException the JSON exception
   */
  public static Response createNotFountErrorWithJsonResponse(String message) throws JSONException {
    // Returns 404 with the same {"error": message} body.
    return Response.status(Response.Status.NOT_FOUND)
                   .type(MediaType.APPLICATION_JSON)
                   .entity(new JSONObject().put("error", message).toString())
                   .build();
  }
  
  /**
   * Creates the json ok response.
   *
   * @param message the message
   * @return the response
   * @throws JSONException the JSON exception
   */
  public static Response createJsonOkResponse(String message) throws JSONException {
    // A String is wrapped as {"message": ...}. The JSONObject overload below sends its argument
    // unchanged, so the argument type decides the body shape.
    return Response.ok()
                   .type(MediaType.APPLICATION_JSON)
                   .entity(new JSONObject().put("message", message).toString())
                   .build();
  }

  /**
   * Creates the OK response.
   *
   * @return the response
   */
  public static Response createOKResponse() {
    // Returns 200 with no body.
    ResponseBuilder bld = Response.status(Status.OK);
    bld.type(MediaType.TEXT_PLAIN);
    return bld.build();
  }

  /**
   * Creates the not found response.
   *
   * @param message the message
   * @return the response
   */
  public static Response createNotFoundResponse(String message) {
    ResponseBuilder bld = Response.status(Status.NOT_FOUND);
    bld.entity(message);
    bld.type(MediaType.TEXT_PLAIN);
    return bld.build();
  }

  /**
   * Creates the no content OK response.
   *
   * @return the response
   */
  public static Response createNoContentOKResponse() {
    // A 204 response carries no body, so only the content type is set.
    ResponseBuilder bld = Response.status(Status.NO_CONTENT);
    bld.type(MediaType.TEXT_PLAIN);
    return bld.build();
  }
  
  /**
   * Creates the json ok response.
   *
   * @param message the message
   * @return the response
   * @throws JSONException the JSON exception
   */
  public static Response createJsonOkResponse(JSONObject message) throws JSONException {
    return Response.ok()
                   .type(MediaType.APPLICATION_JSON)
                   .entity(message.toString())
                   .build();
    
  }
  
  /**
   * Creates the bad request json response.
   *
   * @param message the message
   * @return the response
   */
  public static Response createBadRequestJsonResponse(JSONObject message) {
    // Returns 400 with the given object as the body, unchanged.
    return Response.status(Response.Status.BAD_REQUEST)
                   .type(MediaType.APPLICATION_JSON)
                   .entity(message.toString())
                   .build();
  }
}
