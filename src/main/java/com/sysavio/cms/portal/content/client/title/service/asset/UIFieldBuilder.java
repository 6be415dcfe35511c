package com.sysavio.cms.portal.content.client.title.service.asset;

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
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeCodeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;

/**
 * Class responsible for building of the fields based on the provided field definition.
 */
class UIFieldBuilder implements IUIFieldDefinitionVisitor {

	/**
	 * Scratch state for a single build. getBuiltField clears it on return, so one instance can run
	 * builds one after another but holds the result of only one build at a time.
	 */
	private transient UIField builtField = null;
	private transient boolean buildRequiredChildren = true;

	public UIFieldBuilder() {
	}

	/**
	 * Method used to build the UIField for the provided field definition. It will also create all required sub fields.
	 * 
	 * @param fieldDefinition
	 * 	The field definition used to create the field.
	 * @return
	 * 	The built {@link UIField} object.
	 */
	public UIField build(UIFieldDefinition fieldDefinition) {
		return build(fieldDefinition, true);
	}

	/**
	 * Method used to build the {@link UIField} for the provided field definition.
	 * 
	 * @param fieldDefinition
	 * 	The definition of the field that is to be created.
	 * @param buildChildren
	 * 	When set to true will create all required sub fields.
	 * @return
	 * 	The built {@link UIField}
	 */
	public UIField build(UIFieldDefinition fieldDefinition, boolean buildChildren) {
		// Read once, by visit(UIComplexFieldDefinition), before its children loop starts.
		buildRequiredChildren = buildChildren;
		// Dispatches to the matching visit overload, which leaves its result in builtField for
		// getBuiltField to collect.
		fieldDefinition.accept(this);
		return getBuiltField();
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor#visit(com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition)
	 */
	@Override
	public void visit(UIComplexFieldDefinition fieldDefinition) {
		UIComplexField field = new UIComplexField();
		field.setName(fieldDefinition.getName());

		// Each child goes through build(childDefinition), which passes true, so required sub
		// fields are created at every nesting depth once the top level asks for them.
		if (buildRequiredChildren) {
			for (UIFieldDefinition childDefinition : fieldDefinition.getChildren()) {
				// A minimum count of zero or less adds nothing. A minimum of 3 adds three separate
				// field instances built from the same definition.
				int requiredCount = childDefinition.getMinimumCount();
				for (int i = 0; i < requiredCount; i++) {
					// This nested call ends by clearing builtField and resetting the flag. The
					// flag was already checked above, so the reset does not cut the loop short.
					UIField childField = build(childDefinition);
					field.addField(childField);
				}
			}
		}

		// Stored only after all children are built, since the nested build calls would overwrite
		// or clear an earlier assignment.
		builtField = field;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor#visit(com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition)
	 */
	@Override
	public void visit(UIBooleanFieldDefinition fieldDefinition) {
		UIBooleanField field = new UIBooleanField();
		buildSimpleField(field, fieldDefinition);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor#visit(com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition)
	 */
	@Override
	public void visit(UIIntegerFieldDefinition fieldDefinition) {
		UIIntegerField field = new UIIntegerField();
		buildSimpleField(field, fieldDefinition);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor#visit(com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition)
	 */
	@Override
	public void visit(UIFloatFieldDefinition fieldDefinition) {
		UIFloatField field = new UIFloatField();
		buildSimpleField(field, fieldDefinition);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor#visit(com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition)
	 */
	@Override
	public void visit(UIDateFieldDefinition fieldDefinition) {
		UIDateField field = new UIDateField();
		buildSimpleField(field, fieldDefinition);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor#visit(com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition)
	 */
	@Override
	public void visit(UITimeFieldDefinition fieldDefinition) {
		UITimeField field = new UITimeField();
		buildSimpleField(field, fieldDefinition);
	}

	@Override
	public void visit(UITimeCodeFieldDefinition fieldDefinition) {
		UITimeCodeField field = new UITimeCodeField();
		buildSimpleField(field, fieldDefinition);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor#visit(com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition)
	 */
	@Override
	public void visit(UIStringFieldDefinition fieldDefinition) {
		UIStringField field = new UIStringField();
		buildSimpleField(field, fieldDefinition);
	}

	/**
	 * Method used to build the simple field from the provided definition.
	 * 
	 * @param field
	 * 	The field where to set the data.
	 * @param fieldDefinition
	 * 	The field definition.
	 */
	private void buildSimpleField(UISimpleField<?> field, UISimpleFieldDefinition fieldDefinition) {
		// Simple fields receive only a name and the attribute flag. They never get children, so
		// buildRequiredChildren has no effect on them.
		field.setName(fieldDefinition.getName());
		field.setAttribute(fieldDefinition.isAttribute());
		builtField = field;
	}

	/**
	 * Method used to get and clear the built field.
	 * 
	 * @return
	 * 	The built field.
	 */
	private UIField getBuiltField() {
		// Resetting returns the builder to its defaults, with no leftover field and children
		// enabled, so each recursive child build hands back its own field.
		UIField field = builtField;
		builtField = null;
		buildRequiredChildren = true;
		return field;
	}

}
