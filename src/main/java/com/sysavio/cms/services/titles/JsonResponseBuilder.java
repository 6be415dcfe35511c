package com.sysavio.cms.services.titles;

import java.util.Objects;

import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * The Class JsonResponseBuilder.
 *
 *         The role of this class is to build a JSON object wrapped as a {@link Response}.
 */
public class JsonResponseBuilder {

  /**
   * Holds mutable per-response state, so use a fresh newInstance() for each response. Log output
   * is filed under the TitleServiceNG logger.
   */
  private static final Logger LOGGER = Logger.getLogger(TitleServiceNG.class);
  /**
   * Defaults to true, so a builder without setOk answers 200.
   */
  private boolean isOk = true;
  private String msg;
  private Long titleId;
  private Long workOrderId;
  private String eventType;
  private String errorMsg;
  private Integer statusCode;

  /**
   * Instantiates a new JSON response builder.
   */
  private JsonResponseBuilder() {
  }

  /**
   * Instance.
   *
   * @return the JSON response builder
   */
  public static JsonResponseBuilder newInstance() {
    return new JsonResponseBuilder();
  }

  /**
   * Sets the title.
   *
   * @param titleId the title id
   * @return the JSON response builder
   */
  public JsonResponseBuilder setTitle(final Long titleId) {
    this.titleId = titleId;
    return this;
  }

  /**
   * Sets the ok.
   *
   * @param isOk the is ok
   * @return the JSON response builder
   */
  public JsonResponseBuilder setOk(final boolean isOk) {
    this.isOk = isOk;
    return this;
  }

  /**
   * Sets the msg.
   *
   * @param msg the msg
   * @return the JSON response builder
   */
  public JsonResponseBuilder setMsg(final String msg) {
    this.msg = msg;
    return this;
  }

  /**
   * Sets the work order id.
   *
   * @param workOrderId the work order id
   * @return the JSON response builder
   */
  public JsonResponseBuilder setWorkOrderId(final Long workOrderId) {
    this.workOrderId = workOrderId;
    return this;
  }

  /**
   * Sets the event type.
   *
   * @param eventType the event type
   * @return the JSON response builder
   */
  public JsonResponseBuilder setEventType(final String eventType) {
    this.eventType = eventType;
    return this;
  }

  /**
   * Sets the error msg.
   *
   * @param errorMsg the error msg
   * @return the JSON response builder
   */
  public JsonResponseBuilder setErrorMsg(final String errorMsg) {
    this.errorMsg = errorMsg;
    return this;
  }

  /**
   * Sets the status code.
   *
   * @param statusCode the status code
   * @return the JSON response builder
   */
  public JsonResponseBuilder setStatusCode(final Integer statusCode) {
    this.statusCode = statusCode;
    return this;
  }

  /**
   * Builds the JSON response.
   *
   * @return the response
   */
  public Response build() {
    JSONObject json = new JSONObject();
    try {
      
      // titleId is always written; every other field is written only when set.
      json.put("titleId", titleId);
      if (!Objects.isNull(workOrderId)) {
        json.put("workOrderId", workOrderId);
      }
      
      if (!Objects.isNull(eventType)) {
        json.put("eventType", eventType);
      }
      
      if (!Objects.isNull(statusCode)) {
        json.put("statusCode", statusCode);
      }
      
      if (!Objects.isNull(errorMsg)) {
        json.put("error", errorMsg);
      }
      
      if (!Objects.isNull(msg)) {
        json.put("msg", msg);
      }
      
      // Only isOk chooses the HTTP status, 200 or 400. statusCode goes into the body and does not
      // change that status.
      if (isOk) {
        return ResponseUtil.createJsonOkResponse(json);
      } else {
        return ResponseUtil.createBadRequestJsonResponse(json);
      }

    } catch (JSONException e) {
      LOGGER.error("JSON Exception.", e);
      // A JSON failure answers 500 with the exception message as plain text instead of the JSON
      // body.
      return ResponseUtil.createInternalServerErrorResponse(e.getMessage());
    }
  }

}
