/*
 * Jackson request body that names a provider and the content classes to associate with it. Jackson
 * builds it through the annotated constructor, then fills the optional replace flag, content class
 * ids and partner id through setters; unknown JSON properties are ignored.
 */
package com.sysavio.cms.services.partner;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssociateContentClassReq {


    private String providerId;
    private List<String> contentClasses;
    /**
     * The annotation fixes the JSON key for this field as "isReplace".
     */
    @JsonProperty("isReplace")
    private Boolean isReplace;
    private List<Long> contentClassIds;
    private Long partnerId;

    /**
     * providerId and contentClasses are marked required here, so Jackson must find both keys in
     * the body.
     */
    @JsonCreator
    public AssociateContentClassReq(@JsonProperty(value = "providerId", required = true) String providerId,
                                    @JsonProperty(value = "contentClasses", required = true) List<String> contentClasses) {
        this.providerId = providerId;
        this.contentClasses = contentClasses;

    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public List<String> getContentClasses() {
        return contentClasses;
    }

    public void setContentClasses(List<String> contentClasses) {
        this.contentClasses = contentClasses;
    }

    /**
     * Returns null, not false, when the body had no isReplace key.
     */
    public Boolean isReplace() {
        return isReplace;
    }

    public void setReplace(Boolean replace) {
        isReplace = replace;
    }

    public List<Long> getContentClassIds() {
        return contentClassIds;
    }

    public void setContentClassIds(List<Long> contentClassIds) {
        this.contentClassIds = contentClassIds;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }
}
