package com.sysavio.cms.portal.content.client.title.view.asset.field;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIBooleanField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIDateField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIFloatField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIIntegerField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.BooleanFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.DateFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.FloatFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.IntegerFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.StringFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.TimeFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.BooleanWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DateWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DefaultDataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.FloatWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.IntegerWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.TimeWidgetConfiguration;

/**
 * Builds the appropriate widget for a simple metadata field, given its definition and input field.
 */
public abstract class MetadataWidgetBuilder implements IUIFieldDefinitionVisitor {

	/** The factory for producing datatype widgets. */
	protected DataTypeWidgetFactory factory;

	/** The simple field definition to build. */
	protected UISimpleFieldDefinition simpleFieldDefinition = null;
	/** The UI field object to build the widget for. */
	protected UIField field = null;
	/** The resulting simple field widget. */
	protected SimpleFieldWidget<?, ?, ?> builtWidget = null;
	/** Whether the built widget is in read-only or writable mode. */
	protected boolean readOnly = false;
	
	/** Constructor.
	 */
	public MetadataWidgetBuilder() {
		// This runs from the base constructor, before any subclass fields are initialised or its
		// constructor body runs, so an override must not depend on subclass state.
		initializeFactory();
	}
	
	/** Initializes the data type widget factory. 
	 */
	protected void initializeFactory() {
		// Subclasses may override initializeFactory to supply a different factory; all visit
		// methods go through this field.
		factory = new DefaultDataTypeWidgetFactory();
	}
	
	/** Builds a field widget.
	 * @param fieldDefinition The definition of the field to build.
	 * @param field The UI field object to build the widget for.
	 * @param readOnly Set to true if the widget is read-only.
	 * @return The simple field widget that was built.
	 */
	protected SimpleFieldWidget<?, ?, ?> build(UISimpleFieldDefinition fieldDefinition,
			UIField field, boolean readOnly) {
		// The visit methods receive only the definition, so the field and read-only flag travel
		// through instance state. A nested or concurrent build on the same builder would overwrite
		// them.
		this.simpleFieldDefinition = fieldDefinition;
		this.field = field;
		this.readOnly = readOnly;
		
		// Dispatches to exactly one visit overload, which sets builtWidget or throws
		// MetadataTypeMismatchException. On a throw, getBuiltWidget is not reached and the
		// definition and field stay set until the next build.
		simpleFieldDefinition.accept(this);
		
		// Clears all per-build state, so the builder keeps no reference to the field or widget
		// after returning.
		return getBuiltWidget();
	}
	
	/** Gets the simple field widget that was built during the last build operation. Calling this 
	 * method resets the field widget references.
	 * @return The simple field widget that was just built.
	 */
	protected SimpleFieldWidget<?, ?, ?> getBuiltWidget() {
		SimpleFieldWidget<?, ?, ?> widget = builtWidget;
		simpleFieldDefinition = null;
		field = null;
		readOnly = false;
		builtWidget = null;
		return widget;
	}
	
// *************************************************************************************************
// Field definition type visitor overrides.
	
	/** {@inheritDoc} */
	@Override
	public void visit(UIComplexFieldDefinition definition) {
		builtWidget = null;
		// Complex definitions never produce a simple widget here; this overload always throws.
		throw new MetadataTypeMismatchException(definition.getName(), definition, field);
	}
	
	/** {@inheritDoc} */
	@Override
	public void visit(UIBooleanFieldDefinition definition) {
		// The local deliberately shadows this.field with the type-checked version. A mismatch
		// throws before any widget is created.
		UIBooleanField field = getSimpleField(definition, this.field, UIBooleanField.class);
		
		BooleanWidgetConfiguration configuration = new BooleanWidgetConfiguration(definition);
		DataTypeWidget<Boolean> typedWidget = factory.createBooleanWidget(configuration);
		// The value is loaded into the data type widget before it is wrapped and before the
		// read-only flag is applied.
		initializeWidgetValue(typedWidget, field);
		BooleanFieldWidget widget = new BooleanFieldWidget(definition, field, typedWidget);
		widget.setReadOnly(readOnly);
		builtWidget = widget;
	}
	
	/** {@inheritDoc} */
	@Override
	public void visit(UIIntegerFieldDefinition definition) {
		UIIntegerField field = getSimpleField(definition, this.field, UIIntegerField.class);
		
		IntegerWidgetConfiguration configuration = new IntegerWidgetConfiguration(definition);
		// Integer fields are edited as Long values, so UIIntegerField must be a UISimpleField of
		// Long for initializeWidgetValue to compile.
		DataTypeWidget<Long> typedWidget = factory.createIntegerWidget(configuration);
		initializeWidgetValue(typedWidget, field);
		IntegerFieldWidget widget = new IntegerFieldWidget(definition, field, typedWidget);
		widget.setReadOnly(readOnly);
		builtWidget = widget;
	}
	
	/** {@inheritDoc} */
	@Override
	public void visit(UIFloatFieldDefinition definition) {
		UIFloatField field = getSimpleField(definition, this.field, UIFloatField.class);
		
		FloatWidgetConfiguration configuration = new FloatWidgetConfiguration(definition);
		// Float, date and time widgets all edit String values. Their fields' value type must
		// therefore be String.
		DataTypeWidget<String> typedWidget = factory.createFloatWidget(configuration);
		initializeWidgetValue(typedWidget, field);
		FloatFieldWidget widget = new FloatFieldWidget(definition, field, typedWidget);
		widget.setReadOnly(readOnly);
		builtWidget = widget;
	}
	
	/** {@inheritDoc} */
	@Override
	public void visit(UIDateFieldDefinition definition) {
		UIDateField field = getSimpleField(definition, this.field, UIDateField.class);
		
		DateWidgetConfiguration configuration = new DateWidgetConfiguration(definition);
		DataTypeWidget<String> typedWidget = factory.createDateWidget(configuration);
		initializeWidgetValue(typedWidget, field);
		DateFieldWidget widget = new DateFieldWidget(definition, field, typedWidget);
		widget.setReadOnly(readOnly);
		builtWidget = widget;
	}
	
	/** {@inheritDoc} */
	@Override
	public void visit(UITimeFieldDefinition definition) {
		UITimeField field = getSimpleField(definition, this.field, UITimeField.class);
		
		TimeWidgetConfiguration configuration = new TimeWidgetConfiguration(definition);
		DataTypeWidget<String> typedWidget = factory.createTimeWidget(configuration);
		initializeWidgetValue(typedWidget, field);
		TimeFieldWidget widget = new TimeFieldWidget(definition, field, typedWidget);
		widget.setReadOnly(readOnly);
		builtWidget = widget;
	}
	
	/** {@inheritDoc} */
	@Override
	public void visit(UIStringFieldDefinition definition) {
		UIStringField field = getSimpleField(definition, this.field, UIStringField.class);
		
		StringWidgetConfiguration configuration = new StringWidgetConfiguration(definition);
		DataTypeWidget<String> typedWidget = factory.createStringWidget(configuration);
		initializeWidgetValue(typedWidget, field);
		StringFieldWidget widget = new StringFieldWidget(definition, field, typedWidget);
		widget.setReadOnly(readOnly);
		builtWidget = widget;
	}
	
	/** Gets the simple field object that corresponds to the given definition. If the
	 * type of the given field does not correspond to the expected type, then a metadata mismatch
	 * exception is thrown.
	 * @param <FieldType> The type of simple field that is expected.
	 * @param definition The metadata definition to be used.
	 * @param field The declared input asset field.
	 * @param expectedType The expected type of simple asset field.
	 * @return The declared input field matching the expected type. This same instance is returned
	 * 		by the method, parameterized properly for the caller.
	 */
	protected <FieldType extends UIField> FieldType getSimpleField(UIFieldDefinition definition,
			UIField field, Class<FieldType> expectedType) {
		// This compares exact classes, not instanceof, so a subclass of the expected type is also
		// rejected. A null field fails here with a NullPointerException.
		if (! field.getClass().equals(expectedType)) {
			builtWidget = null;
			String name = definition.getName();
			throw new MetadataTypeMismatchException(name, definition, field);
		}
		
		// This unchecked cast cannot fail, because the class was just matched exactly.
		return (FieldType) field;
	}
	
	/** Initializes the newly-created data type field widget with the value in the declared simple
	 * asset field.
	 * @param <DataType> The type of data being edited by the widget. This type matches that of the
	 * 		declared simple asset field.
	 * @param widget The data type widget to be used for editing the field's value.
	 * @param field The simple asset field to take the value from.
	 */
	protected <DataType, FieldType extends UISimpleField<DataType>>
		void initializeWidgetValue(DataTypeWidget<DataType> widget, FieldType field) {
		
		// Precedence: the typed value first, then the raw string value as text, otherwise an
		// explicit null. For example, a field with no typed value but string value "abc" shows
		// "abc" through setTextValue.
		if (field.getValue() != null) {
			DataType value = field.getValue();
			widget.setValue(value);
		} else if (field.getStringValue() != null) {
			widget.setTextValue(field.getStringValue());
		} else {
			// With neither value present, the widget is given null explicitly rather than left as
			// the factory created it.
			widget.setValue(null);
		}
	}
}
