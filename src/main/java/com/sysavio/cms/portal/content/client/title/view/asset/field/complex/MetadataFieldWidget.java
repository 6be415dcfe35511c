package com.sysavio.cms.portal.content.client.title.view.asset.field.complex;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;

/**
 * Complex field widget displaying the metadata section for the root field definition of an asset definition.
 */
public class MetadataFieldWidget extends ComplexFieldWidget {

    /**
     * Constructor
     *
     * @param assetDefinition Asset definition whose root field definition is displayed.
     * @param readOnly True if the widget is read-only, otherwise false for editing support.
     */
    public MetadataFieldWidget(UIAssetDefinition assetDefinition, boolean readOnly, boolean batchEdit) {
        // The superclass constructor builds the heading and so calls the overridden
        // getFieldDisplayName before this constructor body runs. This works only because the
        // override uses the base class's messages field, assigned before initialize.
        super(assetDefinition.getRootFieldDefinition(), readOnly, batchEdit);
    }

    /** {inheritDoc} */
    @Override
    protected String getFieldDisplayName() {

        // Use the localized view message for the metadata section heading.
        return getViewMessages().metadataSectionHeading();
    }
}
