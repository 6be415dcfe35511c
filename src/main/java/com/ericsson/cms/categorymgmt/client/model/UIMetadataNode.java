package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One occurrence of a metadata field of a category: the field's schema and its value.
 */
public class UIMetadataNode implements IsSerializable {

    private UICategoryFieldSchema schema;
    private UIMetadataContent content = new UIMetadataContent();

    public UIMetadataNode() {
    }

    public UIMetadataNode(UICategoryFieldSchema schema) {
        this.schema = schema;
    }

    public UICategoryFieldSchema getSchema() {
        return schema;
    }

    public UIMetadataContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return (schema == null ? "?" : schema.getName()) + "=" + content;
    }
}
