/*
 * Holds one entry of a title's progress history: ids that link it to a title and an asset list, a
 * name and a value, a success flag, a timestamp, the title revision and the source it came from.
 * Each field has a plain getter and setter. createCopy copies every field and gives back a
 * separate object, and UITitleHistory.createCopy calls it once for each item in its list.
 */
package com.sysavio.cms.portal.content.client.title.model.history;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

import java.util.Date;

/** Progress item model. */
public class UIProgressItem implements IsSerializable, ICopyable {
    /** Progress Item Id. */
    private Long id;
    /** Title Id. */
    private Long titleId;
    /** Asset list Id. */
    private Long assetListId;
    /** Progress item name. */
    private String name;
    /** Progress item value. */
    private String value;
    /** Flag to indicate success. */
    private boolean success;
    /** Progress Item timestamp. */
    private Date timestamp;
    /** Title revision. */
    private String titleRevision;


    /** Source Component Name. */
    private String sourceComponentName;
    /** Source Entity Name. */
    private String sourceEntityName;
    /** Source Id. */
    private String sourceId;

    /**
     * A new item starts with this flag false. Only the setter changes it, and createCopy carries
     * it over as it is.
     */
    private boolean latestRevision = false;

    /**
     * GWT RPC serialization of IsSerializable types needs a no-argument constructor. createCopy
     * also starts from this constructor, with nulls and false in every field.
     */
    public UIProgressItem() { }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(final Long titleId) {
        this.titleId = titleId;
    }

    public Long getAssetListId() {
        return assetListId;
    }

    public void setAssetListId(final Long assetListId) {
        this.assetListId = assetListId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitleRevision() {
        return titleRevision;
    }

    public void setTitleRevision(final String titleRevision) {
        this.titleRevision = titleRevision;
    }

    public String getSourceComponentName() {
        return sourceComponentName;
    }

    public void setSourceComponentName(final String sourceComponentName) {
        this.sourceComponentName = sourceComponentName;
    }

    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(final String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isLatestRevision() {
        return latestRevision;
    }

    public void setLatestRevision(final boolean latestRevision) {
        this.latestRevision = latestRevision;
    }

    @Override
    public UIProgressItem createCopy() {
        final UIProgressItem copy = new UIProgressItem();

        // The copy assigns fields directly instead of calling the setters. Long and String are
        // immutable, so sharing their references cannot let a change in one object show up in the
        // other.
        copy.id = this.id;
        copy.titleId = this.titleId;
        copy.assetListId = this.assetListId;

        copy.name = this.name;
        copy.value = this.value;
        copy.success = this.success;
        // Date is mutable, so the copy gets its own Date built from the millisecond value. Calling
        // setTime on one object's timestamp then leaves the other object's timestamp unchanged,
        // and a null timestamp stays null.
        copy.timestamp = this.timestamp == null ? null : new Date(this.timestamp.getTime());

        copy.sourceComponentName = this.sourceComponentName;
        copy.sourceEntityName = this.sourceEntityName;
        copy.titleRevision = this.titleRevision;
        copy.sourceId = this.sourceId;

        // Both success and latestRevision are primitives, so assigning them copies the value.
        copy.latestRevision = this.latestRevision;

        return copy;
    }
}
