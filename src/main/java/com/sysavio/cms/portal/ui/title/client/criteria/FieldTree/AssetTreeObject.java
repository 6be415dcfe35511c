package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.criteria.IAssetTypeWFileProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IAssetTypeWFileProviderAsync;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;

import java.util.Set;

/**
 * Tree node for an asset. The asset type stands in for the field key, the way an XPath does for a
 * field node; an asset is complex, so it never stands on a right-hand side.
 */
public class AssetTreeObject extends BaseFieldTreeObject {

    private static final long serialVersionUID = 1L;

    /** The asset types that may hold files, once initialize has loaded them. */
    private static Set<String> assetTypesWithFiles;

    private UIAssetDefinition assetDefinition;

    public AssetTreeObject() {
        // for serialization
    }

    public AssetTreeObject(String displayName, String assetType, String complexType, String extendedDisplayName) {
        super(assetType, UIDataType.COMPLEX, assetType, displayName, complexType, extendedDisplayName);
    }

    public AssetTreeObject(UIAssetDefinition assetDefinition) {
        this(assetDefinition.getDisplayName(), assetDefinition.getAssetType(), null, null);
        this.assetDefinition = assetDefinition;
    }

    public UIAssetDefinition getAssetDefinition() {
        return assetDefinition;
    }

    @Override
    public UIFieldType getFieldType() {
        return UIFieldType.ASSET;
    }

    /**
     * An asset may repeat, so a condition on it can name the item it matched.
     */
    @Override
    public boolean supportsMatched() {
        return true;
    }

    /**
     * Loads the asset types that may hold files from the server, once; the callback hears when
     * they are there.
     */
    public static void initialize(final AsyncCallback<Void> callback) {
        if (assetTypesWithFiles != null) {
            callback.onSuccess(null);
            return;
        }
        IAssetTypeWFileProviderAsync provider = GWT.create(IAssetTypeWFileProvider.class);
        provider.getAssetTypeWFile(new AsyncCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> result) {
                assetTypesWithFiles = result;
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(Throwable caught) {
                callback.onFailure(caught);
            }
        });
    }

    public static boolean isInitialized() {
        return assetTypesWithFiles != null;
    }

    /**
     * Whether the asset may hold files: as its definition says, or, for a node built without one,
     * as the asset types loaded by initialize say.
     */
    public boolean supportsFiles() {
        if (assetDefinition != null) {
            return assetDefinition.isFilesAllowed();
        }
        return assetTypesWithFiles != null && assetTypesWithFiles.contains(assetType);
    }

    /**
     * Adds a child node below this one.
     */
    public void addChild(IFieldTreeObject child) {
        getChildren().add(child);
    }

    /**
     * The same as cloneWithoutChildAsset.
     */
    public AssetTreeObject cloneWithoutChildAssetFields() {
        return cloneWithoutChildAsset();
    }

    /**
     * A copy of this node that keeps its field children but none of its child assets.
     */
    public AssetTreeObject cloneWithoutChildAsset() {
        AssetTreeObject clone = new AssetTreeObject(displayName, assetType, complexType, extendedDisplayName);
        clone.assetDefinition = assetDefinition;
        for (IFieldTreeObject child : getChildren()) {
            if (!(child instanceof AssetTreeObject)) {
                clone.addChild(child);
            }
        }
        return clone;
    }
}
