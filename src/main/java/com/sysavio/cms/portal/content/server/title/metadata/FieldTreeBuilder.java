package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.IUIFieldVisitor;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIBooleanField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIDateField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIFloatField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIIntegerField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeCodeField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Builds a UI Asset fields into a field tree.
 *
 */
class FieldTreeBuilder implements IUIFieldVisitor {
    /**
     * Result slot of the last visit; visit methods store into it and getBuiltFieldTreeNode() reads
     * and clears it.
     */
    private transient FieldTreeNode builtFieldTreeNode = null;
    
    /**
     * Constructor
     */
    public FieldTreeBuilder() {
    }

    /**
     * Builds a field tree from the specified UI asset.
     * @param uiAsset
     * @return
     */
    public FieldTree build(UIAsset uiAsset) {
        FieldTree fieldTree = new FieldTree();
        // The root is a complex field, whose visit always sets a node. Only its children are
        // copied under the tree's own root, and its name is discarded.
        FieldTreeNode rootNode = buildFieldTreeNode(uiAsset.getRootField());
        fieldTree.getRootElement().setChildren(rootNode.getChildren());
        return fieldTree;
    }
    
    /**
     * Builds a field tree node for the specified file.
     * @param fileField
     * @return
     */
    public FieldTreeNode build(UIAssetFileField fileField) {
        // Returns null for a blank simple field that has neither auto-fill nor nullify set.
        return buildFieldTreeNode(fileField.getField());
    }
    
    /**
     * Builds a field tree node for the specified UI field
     * @param uiField
     * @return
     */
    private FieldTreeNode buildFieldTreeNode(UIField uiField) {
        uiField.accept(this);
        return getBuiltFieldTreeNode();
    }
    
    /**
     * Gets the built field tree node and clears it.
     * @return
     */
    private FieldTreeNode getBuiltFieldTreeNode() {
        FieldTreeNode fieldTreeNode = builtFieldTreeNode;
        // Clearing is required: visitSimpleField can return without storing a node, and without
        // the clear a blank field would return the previous node.
        builtFieldTreeNode = null;
        return fieldTreeNode;
    }

    /**
     * Builds a field tree node from the specified complex field and it's children. {@ inheritDoc}
     */
    public void visit(UIComplexField complexField) {
        FieldTreeNode treeNode = new FieldTreeNode();
        treeNode.setName(complexField.getName());
        
        // A child named WRAPPED_FIELD_NAME becomes this node's own field instead of a child; if
        // several match, the last one wins. Null (blank) children are skipped.
        for (UIField child : complexField.getChildren().getAll()) {
            FieldTreeNode childTreeNode = buildFieldTreeNode(child);
            if (isWrappedNode(childTreeNode)) {
                treeNode.setField(childTreeNode.getField());
            } else {
                if (childTreeNode != null) {
                    treeNode.addChild(childTreeNode);
                }
            }
        }
        
        // Assigned after the loop because each recursive child visit reuses and clears the slot.
        builtFieldTreeNode = treeNode;
    }

    /**
     * Builds a field tree node from the specified boolean field. {@ inheritDoc}
     */
    public void visit(UIBooleanField simpleField) {
        visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
    }

    /**
     * Builds a field tree node from the specified integer field. {@ inheritDoc}
     */
    public void visit(UIIntegerField simpleField) {
        visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
    }

    /**
     * Builds a field tree node from the specified float field. {@ inheritDoc}
     */
    public void visit(UIFloatField simpleField) {
        Float value = null;
        String stringValue = simpleField.getValue();
        String unparsableValue = simpleField.getStringValue();
        // Blank or whitespace-only text leaves value null. "1.5 " parses to 1.5f; "abc" keeps the
        // untrimmed text as the string value, so it is not lost.
        if (stringValue != null && stringValue.trim().length() > 0) {
            try {
                value = Float.parseFloat(stringValue.trim());
            } catch (Exception e) {
                unparsableValue = stringValue;
            }
        }
        
        visitSimpleField(simpleField, value, unparsableValue);
    }

    /**
     * Builds a field tree node from the specified date field. {@ inheritDoc}
     */
    public void visit(UIDateField simpleField) {
        Date value = null;
        String stringValue = simpleField.getValue();
        String unparsableValue = simpleField.getStringValue();
        if (stringValue != null && stringValue.trim().length() > 0) {
            try {
                // The pattern has no zone, so the text is read in the JVM default time zone.
                // SimpleDateFormat is lenient by default, and parse ignores trailing text.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                value = format.parse(stringValue.trim());
            } catch (Exception e) {
                unparsableValue = stringValue;
            }
        }
        
        visitSimpleField(simpleField, value, unparsableValue);
    }

    /**
     * Builds a field tree node from the specified time field. {@ inheritDoc}
     */
    public void visit(UITimeField simpleField) {
        visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
    }

    /**
     * Builds a field tree node from the specified time code field. {@ inheritDoc}
     */
    public void visit(UITimeCodeField simpleField) {
        visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
    }
    
    /**
     * Builds a field tree node from the specified string field. {@ inheritDoc}
     */
    public void visit(UIStringField simpleField) {
        visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
    }
    
    /**
     * Builds a simple field tree node from the specified simple field.
     * @param simpleField
     * @param value
     * @param stringValue
     */
    private void visitSimpleField(UISimpleField<?> simpleField, Object value, String stringValue) {
        // Auto-fill or nullify forces a node even for a blank value, so these flags still reach
        // the domain field.
        boolean hasBatchProperties = simpleField.isAutoFill() || simpleField.isNullify();
        if (!hasBatchProperties && isValueBlank(value, stringValue)) {
            return;
        }
        
        FieldTreeNode treeNode = new FieldTreeNode();
        treeNode.setName(simpleField.getName());
        treeNode.setAttribute(simpleField.isAttribute());
        
        Field field = new Field();
        if (simpleField.getId() != null) {
            field.setId(simpleField.getId());
        }
        
        // A typed value takes precedence; the string is stored only when no typed value exists,
        // e.g. unparsable text.
        if (value != null) {
            field.setTypedValue(value);
        } else {
            field.setValue(stringValue);
        }
        
        field.setNullify(simpleField.isNullify());
        field.setAutoFill(simpleField.isAutoFill());

        treeNode.setField(field);
        
        builtFieldTreeNode = treeNode;
    }
    
    /**
     * Determines if the specified tree node is a wrapped field node.
     * @param node
     * @return
     */
    private boolean isWrappedNode(FieldTreeNode node) {
        if (node == null) {
            return false;
        }

        String name = node.getName();
        String wrappedFieldName = UISimpleFieldDefinition.WRAPPED_FIELD_NAME;
        // The identity check followed by a null-safe equals matches the name set by UIAssetBuilder
        // when it wraps a field.
        return name == wrappedFieldName || (name != null && name.equals(wrappedFieldName));
    }
    
    /**
     * Determines if the specified value and string value are both blank.
     * @param value
     * @param stringValue
     * @return
     */
    private boolean isValueBlank(Object value, String stringValue) {
        // Only empty strings count as blank; whitespace-only text, false and 0 are kept.
        if (value == null && (stringValue == null || stringValue.length() == 0)) {
            return true;
        }
        if (value instanceof String) {
            String typedValue = (String)value;
            if (typedValue.length() == 0) {
                return true;
            }
        }
        
        return false;
    }
}
