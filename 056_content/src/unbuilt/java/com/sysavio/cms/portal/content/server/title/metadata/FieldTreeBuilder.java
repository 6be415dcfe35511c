/*
 * Turns client-side field trees into metadata-manager FieldTreeNode trees by visitor double
 * dispatch. buildFieldTreeNode hands the builder to a UI field, the matching visit method leaves
 * its node in builtFieldTreeNode, and getBuiltFieldTreeNode takes and clears it. Complex fields
 * recurse through buildFieldTreeNode for each child, while every simple field type funnels into
 * visitSimpleField. visitSimpleField drops fields without a value by leaving the slot empty, so
 * the caller receives null. Float and date fields arrive as text and are parsed here, and text
 * that fails to parse is kept as the string value instead.
 */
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
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Builds model FieldTree from the corresponding UI model.
 *  Implements the visitor pattern to build FieldTreeNode metadata objects.
 *  NOTE: Only copies to the model tree that which is stored in the UI tree.
 *        For example, depending on type of asset, UI asset may not identify
 *        metadata fields with attributes, or may not include metadata fields
 *        that don't have values, etc.
 */
class FieldTreeBuilder implements IUIFieldVisitor
{
	/**
	 * Holds the node from the most recent visit; it stays null when visitSimpleField skips a
	 * field, which is how a skipped field reaches callers as null.
	 */
	private transient FieldTreeNode builtFieldTreeNode = null;
	
	public FieldTreeBuilder() {}
	
	/** Build top-level Field tree from UIAsset. */
	public FieldTree build(UIAsset uiAsset) {
		FieldTree fieldTree = new FieldTree();
		FieldTreeNode rootNode = buildFieldTreeNode(uiAsset.getRootField());
		// Only the children of the built root node move under the FieldTree's own root element;
		// the UI root node itself, with its name, is discarded.
		fieldTree.getRootElement().setChildren(rootNode.getChildren());
		return fieldTree;
	}
	
	/** Build Field tree from UIAssetFileField. */
	public FieldTreeNode build(UIAssetFileField fileField) {
		return buildFieldTreeNode(fileField.getField());
	}
	
	/**
	 * Relies on the slot being null before accept, which getBuiltFieldTreeNode ensures by clearing
	 * it after every call.
	 */
	private FieldTreeNode buildFieldTreeNode(UIField uiField) {
		uiField.accept(this);
		return getBuiltFieldTreeNode();
	}
	
	private FieldTreeNode getBuiltFieldTreeNode() {
		FieldTreeNode fieldTreeNode = builtFieldTreeNode;
		builtFieldTreeNode = null;
		
		return fieldTreeNode;
	}

	@Override public void visit(UIComplexField complexField) {
		FieldTreeNode treeNode = new FieldTreeNode();
		treeNode.setName(complexField.getName());
		
		// Each child call clears the slot, so the complex node is stored only after the loop; null
		// children are fields skipped for having no value.
		for (UIField uiChildField : complexField.getChildren().getAll()) {
			FieldTreeNode childTreeNode = buildFieldTreeNode(uiChildField);
			if (childTreeNode != null) {
				treeNode.addChild(childTreeNode);
			}
		}
		
		builtFieldTreeNode = treeNode;
	}

	@Override public void visit(UIBooleanField simpleField) {
		visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
	}

	@Override public void visit(UIIntegerField simpleField) {
		visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
	}

	@Override public void visit(UIFloatField simpleField) {
		Float value = null;
		String stringValue = simpleField.getValue();
		String unparsableValue = simpleField.getStringValue();
		// Null or blank text leaves value null, so only the existing string value counts. Example:
		// " 2.5 " parses to 2.5f, while "abc" fails, value stays null and "abc" becomes the string
		// value.
		if (stringValue != null && stringValue.trim().length() > 0) {
			try {
				value = Float.parseFloat(stringValue.trim());
			}
			catch (Exception e) {//hold default value
				// On failure the raw, untrimmed text replaces the string value, so it is stored as
				// text rather than lost.
				unparsableValue = stringValue;//copy value to unparsable field
			}
		}
		
		visitSimpleField(simpleField, value, unparsableValue);
	}

	@Override public void visit(UIDateField simpleField) {
		Date value = null;
		String stringValue = simpleField.getValue();
		String unparsableValue = simpleField.getStringValue();
		if (stringValue != null && stringValue.trim().length() > 0) {
			try {
				// The pattern expects date and time joined by a literal T with no zone, and
				// parsing uses the JVM default time zone.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				value = format.parse(stringValue.trim());
			}
			catch (Exception e) {//hold default value
				unparsableValue = stringValue;//copy value to unparsable field
			}
		}
		
		visitSimpleField(simpleField, value, unparsableValue);
	}

	@Override public void visit(UITimeField simpleField) {
		visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
	}

	@Override public void visit(UIStringField simpleField) {
		visitSimpleField(simpleField, simpleField.getValue(), simpleField.getStringValue());
	}
	
	private void visitSimpleField(UISimpleField<?> simpleField, Object value, String stringValue) {
		//Only copy if there is a valid value
		if (value == null && (stringValue == null || stringValue.length() == 0)) {
			return;
		}
		else if (value instanceof String) {
			String typedValue = (String)value;
			if (typedValue.length() == 0) {
				return;
			}
		}
		
		FieldTreeNode treeNode = new FieldTreeNode();
		treeNode.setName(simpleField.getName());
		treeNode.setAttribute(simpleField.isAttribute());
		Field field = new Field();
		if (simpleField.getId() != null) {
			field.setId(simpleField.getId());
		}
		field.setDataType(simpleField.getDatatype().getName());
		// A typed value takes precedence; the text is stored only when there is no typed value.
		if (value != null) {
			field.setTypedValue(value);
		}
		else {
			field.setValue(stringValue);
		}
		treeNode.setField(field);
		builtFieldTreeNode = treeNode;
	}
}
