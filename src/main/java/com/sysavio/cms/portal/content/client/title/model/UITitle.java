package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.activity.UITitleActivity;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;

import java.util.List;

/**
 *
 * Represents the UI title object.
 *
 */
public class UITitle implements IsSerializable, ICopyable {

    private Long id;
    private Long contentClassId;
    private Long partnerId;
    private UITitleOverview overview;
    private UITitleMetadata metadata;
    private UITitleHistory history;
    private UITitleActivity activity;
    private UITitleSites sites;


    public Long getId() {
        return id;
    }

    public void setId(Long titleId) {
        this.id = titleId;
    }

    public UITitleOverview getOverview() {
        return overview;
    }

    public void setOverview(UITitleOverview overview) {
        this.overview = overview;
    }

    public UITitleMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(UITitleMetadata metadata) {
        this.metadata = metadata;
    }

    public UITitleHistory getHistory() {
        return history;
    }

    public void setHistory(UITitleHistory history) {
        this.history = history;
    }

    public UITitleActivity getActivity() {
        return activity;
    }

    public void setActivity(UITitleActivity activity) {
        this.activity = activity;
    }

    public UITitleSites getSites() {
        return sites;
    }

    public void setSites(UITitleSites sites) {
        this.sites = sites;
    }

    public Long getContentClassId() {
        return contentClassId;
    }

    public void setContentClassId(Long contentClassId) {
        this.contentClassId = contentClassId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }



    /**
     * Is responsible for copying this title instance. Implements the deep clone pattern.
     *
     * @return
     *          a clone of this title (deep clone).
     */
    @Override
    public UITitle createCopy() {
        // The Long ids are shared as they are. Each sub-object is copied through its own
        // createCopy, and one that is null stays null in the copy.
        UITitle copy = new UITitle();
        copy.setId(getId());
        copy.setContentClassId(getContentClassId());
        copy.setPartnerId(getPartnerId());
        if (getOverview() != null)
            copy.setOverview(getOverview().createCopy());
        if (getMetadata() != null)
            copy.setMetadata(getMetadata().createCopy());
        if (getHistory() != null)
            copy.setHistory(getHistory().createCopy());
        if (getActivity() != null)
            copy.setActivity(getActivity().createCopy());
        if (getSites() != null)
            copy.setSites(getSites().createCopy());
        return copy;
    }

    /**
     * Finds the asset in the metadata by the path
     * @param path to the asset
     * @return the matching asset, or null if none is found
     */
    public UIAsset findAssetByPath(String path) {
        if (path == null)
            return null;
        if (metadata == null)
            return null;
        // For example, "A/B" gives ["A", "B"]. A path of only slashes, such as "/", gives an empty
        // array.
        String[] pathElements = path.split("/");
        // split never returns null, so only the length check can trigger. It catches paths made
        // only of slashes.
        if (pathElements == null || pathElements.length < 1)
            return null;
        UIAsset root = metadata.getRootAsset();
        if (root == null || root.getAssetType() == null)
            return null;
        // A match on the first element returns the root even if more elements follow. For example,
        // "ROOT/X" returns the root when its type is ROOT.
        if (root.getAssetType().equals(pathElements[0]))
            return root; // 1st path element represents root asset,   in this case there is no group asset and no possible children
        // Reached only when the first element did not match the root type. It is not compared
        // again here. Only the second element is checked, and only against direct children. In
        // "A/B/C", "C" is never examined.
        if (root instanceof UIGroupAsset && pathElements.length > 1) { // 1st path element represents group asset (child of root asset)
            List<UIAsset> assets = ((UIGroupAsset)root).getChildren().getAll();
            for (UIAsset asset : assets) {
                if (asset.getAssetType() != null && asset.getAssetType().equals(pathElements[1])) {
                    return asset;
                }
            }
        }
        return null; // Path not found in existing asset tree
    }

}
