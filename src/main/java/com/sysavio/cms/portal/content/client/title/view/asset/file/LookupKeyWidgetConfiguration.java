package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;

/**
 * Configuration for metadata fields whose will have a lookup key
 *
 */
public class LookupKeyWidgetConfiguration
        extends StringWidgetConfiguration {

    /** asset type whose lookup keys the options offer; options are named "<asset type>-<key>" */
    private String assetType;

    /**
     * Constructor for the widget for displaying a metadata field representing a
     * lookup key
     *
     */
    public LookupKeyWidgetConfiguration() {
        // Adds no state of its own beyond StringWidgetConfiguration. Its type is what sets a
        // lookup key field apart.
        super();
    }

    /**
     * Constructor for the widget for displaying a metadata field representing a
     * lookup key.
     *
     * @param fieldDefinition The field definition of the lookup key.
     */
    public LookupKeyWidgetConfiguration(UIStringFieldDefinition fieldDefinition) {
        // The definition is passed to the superclass unchanged.
        super(fieldDefinition);
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }
}
