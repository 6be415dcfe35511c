/*
 * A Jackson-mapped data holder for a production record, read from and written to JSON, with no
 * logic beyond field access. The outer object holds scalar attributes, policy and device-category
 * sets, an array of subscription ids, labels and an optional multi-view layout. The layout nests a
 * template name and a list of windows. Unknown JSON keys are skipped at every level instead of
 * failing, and null top-level fields are left out when the object is written.
 */
package com.sysavio.cms.services.orchestrator.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

/**
 * ignoreUnknown lets incoming payloads carry new keys without breaking reads. NON_NULL drops null
 * fields on output, so a partly filled instance serializes only what was set. Neither annotation
 * reaches the nested classes, which declare their own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Production {

  /**
   * A name paired with a set of values. Values deserialize into a Set, so a value repeated in the
   * JSON array collapses into one entry, and the array's order is not kept.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Label {

    private String name;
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

    public void setValues(Set<String> values) {
      this.values = values;
    }
  }

  /**
   * One entry of a multi-view layout. This class has no NON_NULL rule of its own, so a window's
   * null fields are written as JSON nulls unless the mapper is configured otherwise.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Window {
    private String contentType;
    private String eventExternalId;
    private String serviceCollectionId;
    private String serviceCollectionName;
    private String serviceCollectionOwnerId;
    private String windowName;
    /**
     * Kept as a List, so order and duplicates from the payload survive, unlike the Set-typed
     * fields elsewhere in this model.
     */
    private List<String> audioLabels;

    public String getContentType() {
      return contentType;
    }

    public void setContentType(String contentType) {
      this.contentType = contentType;
    }

    public String getEventExternalId() {
      return eventExternalId;
    }

    public void setEventExternalId(String eventExternalId) {
      this.eventExternalId = eventExternalId;
    }

    public String getServiceCollectionId() {
      return serviceCollectionId;
    }

    public void setServiceCollectionId(String serviceCollectionId) {
      this.serviceCollectionId = serviceCollectionId;
    }

    public String getServiceCollectionName() {
      return serviceCollectionName;
    }

    public void setServiceCollectionName(String serviceCollectionName) {
      this.serviceCollectionName = serviceCollectionName;
    }

    public String getServiceCollectionOwnerId() {
      return serviceCollectionOwnerId;
    }

    public void setServiceCollectionOwnerId(String serviceCollectionOwnerId) {
      this.serviceCollectionOwnerId = serviceCollectionOwnerId;
    }

    public String getWindowName() {

      return windowName;
    }

    public void setWindowName(String windowName) {
      this.windowName = windowName;
    }

    public List<String> getAudioLabels() {

      return audioLabels;
    }

    public void setAudioLabels(List<String> audioLabels) {
      this.audioLabels = audioLabels;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class MultiView {

    /**
     * The explicit names equal the field names, so the JSON keys stay templateName and windows.
     */
    @JsonProperty("templateName")
    private String templateName;

    @JsonProperty("windows")
    private List<Window> windows;

    public String getTemplateName() {
      return templateName;
    }

    public void setTemplateName(String templateName) {
      this.templateName = templateName;
    }

    public List<Window> getWindows() {
      return windows;
    }

    public void setWindows(List<Window> windows) {
      this.windows = windows;
    }
  }

  /**
   * A wrapper Long, so a missing id stays null and is omitted on output rather than written as 0.
   */
  private Long id;
  private String externalId;
  private String status;
  /**
   * The JSON uses snake_case keys for both timestamps while the Java fields are camelCase. The
   * values stay raw strings with no date parsing.
   */
  @JsonProperty("created_at")
  private String createdAt;
  @JsonProperty("updated_at")
  private String updatedAt;
  private String name;
  private String description;
  private String productionType;
  private String qualityLevel;
  /**
   * Boolean wrappers allow three states: true, false or absent. An absent value is omitted on
   * output.
   */
  private Boolean liveToOnDemand;
  private Boolean isLowLatencyEnabled;
  /**
   * A primitive array, so its elements cannot be null. The array itself may be null and is then
   * omitted.
   */
  private long [] subscriptions;
  private Set<String> geoPolicyIds;
  /**
   * Elements are Event.Label from another model class, not the nested Label declared above.
   */
  private List<Event.Label> labels;
  private Set<String> allowedDeviceCategories;
  private Set<String> deviceCategoryPolicyIds;
  private Set<String> contentTags;
  private Set<String> blockedDeviceCategories;
  @JsonProperty("multiView")
  private MultiView multiView;

  public MultiView getMultiView() {
    return multiView;
  }

  public void setMultiView(MultiView multiView) {
    this.multiView = multiView;
  }

  public Long getId() { return id; }
  public String getExternalId() { return externalId; }
  public String getStatus() { return status; }
  public String getCreatedAt() { return createdAt; }
  public String getUpdatedAt() { return updatedAt; }
  public String getName() { return name; }

  public void setId(Long id) {
    this.id = id;
  }

  public void setExternalId(String externalId) {
    this.externalId = externalId;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setProductionType(String productionType) {
    this.productionType = productionType;
  }

  public long [] getSubscriptions() {
    return subscriptions;
  }

  public void setSubscriptions(long [] subscriptions) {
    this.subscriptions = subscriptions;
  }

  public String getDescription() {
    return description;
  }

  public String getProductionType() {
    return productionType;
  }

  public String getQualityLevel() {
    return qualityLevel;
  }

  public void setQualityLevel(String qualityLevel) {
    this.qualityLevel = qualityLevel;
  }

  public Boolean getLiveToOnDemand() {
    return liveToOnDemand;
  }

  public void setLiveToOnDemand(Boolean liveToOnDemand) {
    this.liveToOnDemand = liveToOnDemand;
  }

  /**
   * This getter and setter pair, with its lowercase "is", maps to the JSON key
   * isLowLatencyEnabled, the same as the field name.
   */
  public Boolean getisLowLatencyEnabled() {
    return isLowLatencyEnabled;
  }

  public void setisLowLatencyEnabled(Boolean isLowLatencyEnabled) {
    this.isLowLatencyEnabled = isLowLatencyEnabled;
  }

  /**
   * Collection getters return the stored object itself, so changes made through the result alter
   * this instance.
   */
  public Set<String> getGeoPolicyIds() {
    return geoPolicyIds;
  }

  public void setGeoPolicyIds(Set<String> geoPolicyIds) {
    this.geoPolicyIds = geoPolicyIds;
  }

  public List<Event.Label> getLabels() {
    return labels;
  }

  public void setLabels(List<Event.Label> labels) {
    this.labels = labels;
  }

  public Set<String> getAllowedDeviceCategories() {
    return allowedDeviceCategories;
  }

  public void setAllowedDeviceCategories(Set<String> allowedDeviceCategories) {
    this.allowedDeviceCategories = allowedDeviceCategories;
  }

  public Set<String> getBlockedDeviceCategories() {
    return blockedDeviceCategories;
  }

  public void setBlockedDeviceCategories(Set<String> blockedDeviceCategories) {
    this.blockedDeviceCategories = blockedDeviceCategories;
  }

  public Set<String> getDeviceCategoryPolicyIds() {
    return deviceCategoryPolicyIds;
  }

  public void setDeviceCategoryPolicyIds(Set<String> deviceCategoryPolicyIds) {
    this.deviceCategoryPolicyIds = deviceCategoryPolicyIds;
  }

  public Set<String> getContentTags() {
    return contentTags;
  }

  public void setContentTags(Set<String> contentTags) {
    this.contentTags = contentTags;
  }
}
