/*
 * Wraps a Title for display and adds view-only state: an alert flag, an external key, an external
 * location name, a URL query string and metadata fields. The id and status come from the wrapped
 * title. Metadata lookups go through TitleUtil over the fields set on the bean.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.TitleUtil;

import java.util.Collection;

public class TitleBean {
    protected Title title;
    protected boolean hasAlert;
    protected String externalKey;
    protected String externalLocationName;
    protected String urlQueryString;
    /**
     * Stays null until setTitleFields is called and is passed to TitleUtil as it stands.
     */
    private Collection<Field> titleFields;

    public TitleBean(Title title) {
        this.title = title;
    }

    public Title getTitle() {
        return this.title;
    }

    public void setTitle(Title t) {
        this.title = t;
    }

    public boolean isHasAlert() {
        return hasAlert;
    }

    public void setHasAlert(boolean hasAlert) {
        this.hasAlert = hasAlert;
    }

    /**
     * Gets the metadata value for the given field name from the title fields.
     * @param fieldName the field name.
     * @param orgName the section name used to pick the specific metadata.
     * @return the metadata value corresponding to the given field and section.
     */
    public String getTitleMetadata(String fieldName, String orgName) {
        // The same field name can return different values depending on which section name orgName
        // selects.
        return TitleUtil.getMetadataValue(titleFields, fieldName, orgName);
    }

    public Long getId() {
        return title.getId();
    }

    public TitleStatus getStatus() {
        return title.getStatus();
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }    

    public String getUrlQueryString() {
        return urlQueryString;
    }

    public void setUrlQueryString(String urlQueryString) {
        this.urlQueryString = urlQueryString;
    }

    public String getExternalLocationName() {
        return externalLocationName;
    }

    public void setExternalLocationName(String externalLocationName) {
        this.externalLocationName = externalLocationName;
    }

    public Collection<Field> getTitleFields() {
        return titleFields;
    }

    public void setTitleFields(Collection<Field> titleFields) {
        this.titleFields = titleFields;
    }
}
