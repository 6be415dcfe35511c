package com.sysavio.cms.portal.content.titlelist.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lightweight UI object to hold a tuple of title and asset while
 * associating with any title list.
 */
public class UiAssetMap implements IsSerializable {

    /**
     * ID of the title list element (the title and asset's entry in the list)
     */
    private Long id;

    /**
     * ID of the title
     */
    private Long titleId;

    /**
     * The title
     */
    private UiTitle title;

    /**
     * The asset
     */
    private UiAsset asset;

    /**
     * A list of metadata fields on the asset map.
     */
    private List<UiMetadataField> metadataFields;

    /**
     * Instates a New UI Asset Map with empty Asset and Title Objects
     */
    public UiAssetMap() {
        init(new UiTitle(), new UiAsset());
    }

    /**
     * The entry with the given id, e.g. to find or remove it in a list (entries are equal by id).
     */
    public UiAssetMap(final Long id) {
        this();
        this.id = id;
    }

    /**
     * The asset starts as an empty UiAsset, never null.
     */
    public UiAssetMap(final Long id, final UiTitle title) {
        this.id = id;
        init(title, new UiAsset());
    }

    /**
     * Instates a UI Asset Map with a new Title Object for the given title and partner ids
     * 
     * @param titleId
     * @param partnerId
     * @param asset
     */
    public UiAssetMap(final Long id, final Long titleId, final Long partnerId, final UiAsset asset) {
        this.id = id;
        // Only this constructor sets titleId; the others leave getTitleId() returning null even
        // when a title is given.
        this.titleId = titleId;

        // titleId must not be null; longValue() throws NullPointerException before init runs.
        UiTitle uiTitle = new UiTitle(titleId.longValue());
        uiTitle.setPartnerId(partnerId);
        init(uiTitle, asset);
    }

    public UiAssetMap(final Long id, final UiTitle uiTitle, final UiAsset asset) {
        this.id = id;
        init(uiTitle, asset);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Entries are equal by id; entries without an id only to themselves.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UiAssetMap) || id == null) {
            return false;
        }
        return id.equals(((UiAssetMap) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    private void init(final UiTitle uiTitle, final UiAsset asset) {

        this.title = uiTitle;
        this.asset = asset;

        // Always a fresh empty list, so metadata fields are non-null until setMetadataFields
        // replaces them, possibly with null.
        metadataFields = new ArrayList<UiMetadataField>();
    }

    public void setTitle(UiTitle title) {
        this.title = title;
    }

    public UiTitle getTitle() {
        return title;
    }

    public void setAsset(UiAsset asset) {
        this.asset = asset;
    }

    public UiAsset getAsset() {
        return asset;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setMetadataFields(List<UiMetadataField> metadataFields) {
        this.metadataFields = metadataFields;
    }

    public List<UiMetadataField> getMetadataFields() {
        return metadataFields;
    }
}
