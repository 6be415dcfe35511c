/*
 * Static factories that build JAX-RS Responses for the service endpoints. Most pair an HTTP status
 * with a text/plain body holding the message. The JSON variants wrap the message in a one-key
 * object, either {"error": message} or {"message": message}, or they serialize a JSONObject the
 * caller has already built.
 */
package com.sysavio.cms.services.titles;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ResponseUtil {

    /**
     * Private so that the class serves only as a holder for static methods.
     */
    private ResponseUtil() { }

    public static Response createBadRequestResponse(String message) {
        Response.ResponseBuilder bld = Response.status(Response.Status.BAD_REQUEST);
        bld.entity(message);
        bld.type(MediaType.TEXT_PLAIN);
        return bld.build();
    }

    public static Response createUnauthorizedResponse(String message) {
        Response.ResponseBuilder bld = Response.status(Response.Status.UNAUTHORIZED);
        bld.entity(message);
        bld.type(MediaType.TEXT_PLAIN);
        return bld.build();
    }

    /**
     * Sends status 401 with a text/plain type but no body.
     */
    public static Response createUnauthorizedResponse() {
        Response.ResponseBuilder bld = Response.status(Response.Status.UNAUTHORIZED);
        bld.type(MediaType.TEXT_PLAIN);
        return bld.build();
    }

    public static Response createInternalServerErrorResponse(String message) {
        Response.ResponseBuilder bld = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
        bld.entity(message);
        bld.type(MediaType.TEXT_PLAIN);
        return bld.build();
    }

    /**
     * Response.serverError() gives status 500; the body is the string form of {"error": message}.
     */
    public static Response createInternalServerErrorWithJsonResponse(String message) throws JSONException {
        return Response.serverError().type(MediaType.APPLICATION_JSON).entity(new JSONObject().put("error", message).toString()).build();
    }

    /**
     * Sends status 404 with a JSON body of the form {"error": message}, unlike
     * createNotFoundResponse, which sends plain text.
     */
    public static Response createNotFountErrorWithJsonResponse(String message) throws JSONException {
        return Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_JSON).entity(new JSONObject().put("error", message).toString()).build();
    }

    public static Response createJsonOkResponse(String message) throws JSONException {
        return Response.ok().type(MediaType.APPLICATION_JSON).entity(new JSONObject().put("message", message).toString()).build();
    }

    /**
     * Sends status 200 with no body.
     */
    public static Response createOKResponse() {
        Response.ResponseBuilder bld = Response.status(Response.Status.OK);
        bld.type(MediaType.TEXT_PLAIN);
        return bld.build();
    }

    public static Response createNotFoundResponse(String message) {
        Response.ResponseBuilder bld = Response.status(Response.Status.NOT_FOUND);
        bld.entity(message);
        bld.type(MediaType.TEXT_PLAIN);
        return bld.build();
    }

    /**
     * Despite "OK" in the name, the status is 204 No Content and no body is sent.
     */
    public static Response createNoContentOKResponse() {
        Response.ResponseBuilder bld = Response.status(Response.Status.NO_CONTENT);
        bld.type(MediaType.TEXT_PLAIN);
        return bld.build();
    }

    /**
     * Sends the caller's object unchanged as the JSON body, with no wrapping key.
     */
    public static Response createJsonOkResponse(JSONObject message) throws JSONException {
        return Response.ok().type(MediaType.APPLICATION_JSON).entity(message.toString()).build();
    }

    public static Response createBadRequestJsonResponse(JSONObject message) {
        return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(message.toString()).build();
    }

    /**
     * Sends status 409 with the message as a plain-text body.
     */
    public static Response createConflictResponse(String message) throws JSONException {
        return Response.status(Response.Status.CONFLICT).type(MediaType.TEXT_PLAIN).entity(message).build();
    }
}
