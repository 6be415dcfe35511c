/*
 * Holds one history record as five optional strings with plain getters and setters, for Jackson to
 * bind. Null fields are dropped from the JSON it writes.
 */
package com.sysavio.cms.services.orchestrator.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the activity history of an event or a production, taken from the title's progress
 * items.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Activity {

  /**
   * All fields stay null until set, and nothing here checks their values.
   */
  private String user;
  private String action;
  /**
   * Bound to the snake_case key action_time, while the other four fields keep their Java names.
   */
  @JsonProperty("action_time")
  private String actionTime;
  private String description;
  private String revision;

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getActionTime() {
    return actionTime;
  }

  public void setActionTime(String actionTime) {
    this.actionTime = actionTime;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getRevision() {
    return revision;
  }

  public void setRevision(String revision) {
    this.revision = revision;
  }
}
