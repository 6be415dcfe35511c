/*
 * Carries an event between JSON and Java as a plain bean: scalar string fields, a nested Location,
 * and lists of Team, Label and Production, with no logic beyond getters and setters. Jackson fills
 * it through the setters and reads it through the getters, skipping unknown JSON keys on Event and
 * on each nested class. Nothing here checks values, list sizes or time formats. NON_NULL is
 * declared on Event only, so the nested classes use the mapper's default inclusion.
 */
package com.sysavio.cms.services.orchestrator.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

/**
 * A live event as the events REST resource reads and writes it (JSON). It is stored as a title of
 * content class Offer, its data in the /Fields/LiveEvent fields. Times are strings in the format
 * DateParseUtil checks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Event {

  /**
   * A label name with its values.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Label {

    private String name;
    /**
     * Because this is a Set, duplicate strings in the incoming JSON array collapse, so ["a","a"]
     * becomes one value.
     */
    private Set<String> values;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public Set<String> getValues() {
      return values;
    }

    /**
     * The set is stored as given, not copied.
     */
    public void setValues(Set<String> values) {
      this.values = values;
    }
  }

  /**
   * One of the (at most two) teams of the event.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Team {

    /**
     * All three fields are optional strings with no checks, and role is stored exactly as sent.
     */
    private String name;
    private String externalId;
    private String role;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getExternalId() {
      return externalId;
    }

    public void setExternalId(String externalId) {
      this.externalId = externalId;
    }

    public String getRole() {
      return role;
    }

    public void setRole(String role) {
      this.role = role;
    }
  }

  /**
   * Where the event takes place.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Location {

    /**
     * Each of the six fields stays null when its key is absent from the JSON.
     */
    private String name;
    private String externalId;
    private String address;
    private String city;
    private String stateOrProvince;
    private String country;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getExternalId() {
      return externalId;
    }

    public void setExternalId(String externalId) {
      this.externalId = externalId;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getCity() {
      return city;
    }

    public void setCity(String city) {
      this.city = city;
    }

    public String getStateOrProvince() {
      return stateOrProvince;
    }

    public void setStateOrProvince(String stateOrProvince) {
      this.stateOrProvince = stateOrProvince;
    }

    public String getCountry() {
      return country;
    }

    public void setCountry(String country) {
      this.country = country;
    }
  }

  /**
   * Boxed Long, so a body without an id leaves it null rather than 0.
   */
  private Long id;
  private String externalId;
  private String name;
  private String description;
  private String status;
  private String eventType;
  private String league;
  /**
   * Kept as raw strings: Jackson binds any text here without parsing it as a date.
   */
  private String scheduledStart;
  private String scheduledEnd;
  private String actualStart;
  private String actualEnd;
  /**
   * Only createdAt and updatedAt map to snake_case keys, and every other field keeps its camelCase
   * name, so the JSON carries scheduledStart but created_at.
   */
  @JsonProperty("created_at")
  private String createdAt;
  @JsonProperty("updated_at")
  private String updatedAt;
  /**
   * A nested object: an absent key leaves this null, and NON_NULL then leaves it out on output.
   */
  private Location location;
  /**
   * Null when the key is absent, which differs from an empty array, which gives an empty list.
   * This class applies no size limit.
   */
  private List<Team> teams;
  private List<Label> labels;
  private List<Production> productions;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getExternalId() {
    return externalId;
  }

  public void setExternalId(String externalId) {
    this.externalId = externalId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public String getLeague() {
    return league;
  }

  public void setLeague(String league) {
    this.league = league;
  }

  public String getScheduledStart() {
    return scheduledStart;
  }

  public void setScheduledStart(String scheduledStart) {
    this.scheduledStart = scheduledStart;
  }

  public String getScheduledEnd() {
    return scheduledEnd;
  }

  public void setScheduledEnd(String scheduledEnd) {
    this.scheduledEnd = scheduledEnd;
  }

  public String getActualStart() {
    return actualStart;
  }

  public void setActualStart(String actualStart) {
    this.actualStart = actualStart;
  }

  public String getActualEnd() {
    return actualEnd;
  }

  public void setActualEnd(String actualEnd) {
    this.actualEnd = actualEnd;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public Location getLocation() {
    return location;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  /**
   * Returns the stored list itself, so changes made through it alter this event.
   */
  public List<Team> getTeams() {
    return teams;
  }

  /**
   * Stores the caller's list reference without copying it, so later changes by the caller show
   * here.
   */
  public void setTeams(List<Team> teams) {
    this.teams = teams;
  }

  public List<Label> getLabels() {
    return labels;
  }

  public void setLabels(List<Label> labels) {
    this.labels = labels;
  }

  public List<Production> getProductions() {
    return productions;
  }

  /**
   * Keeps the given list by reference, the same as teams and labels.
   */
  public void setProductions(List<Production> productions) {
    this.productions = productions;
  }
}
