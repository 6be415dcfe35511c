package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeCodeField;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeCodeValidator;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeCodeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.TimeWidgetConfiguration;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Widget for viewing with or editing a {@link UITimeCodeField}
 *
 */
public class TimeCodeFieldWidget extends SimpleFieldWidget<UITimeCodeFieldDefinition, UITimeCodeField, String> {

	public TimeCodeFieldWidget(UITimeCodeFieldDefinition fieldDefinition, UITimeCodeField field,
			TimeWidgetConfiguration configuration) {
		// The wrapped widget has to exist before the super constructor runs, so a static helper
		// builds it.
		super(fieldDefinition, field, createTimeCodeDataTypeWidget(configuration, field));
	}

	/**
	 * Creates and initializes the time code text box widget. All widget
	 * dependents are initialized.
	 * 
	 * @param configuration
	 *            the widget configuration
	 * @param field
	 *            the field providing the initial value
	 * @return created and initialized widget
	 */
	private static DataTypeWidget<String> createTimeCodeDataTypeWidget(TimeWidgetConfiguration configuration,
			UITimeCodeField field) {
		final TitleConstants myConstants = GWT.create(TitleConstants.class);
		final IValueConverter<String> converter = new IValueConverter<String>() {

			@Override
			public String getTypedValue(String value) throws ValueFormatException {
				return validate(value);
			}

			public String validate(String value) {
				// Null and empty text both convert to null, so an empty box is an absent value
				// rather than a format error. Whether the field is required is checked in
				// SimpleFieldWidget.
				if (value != null && value.length() != 0) {
					// Normalize the time code before validating it
					value = TimeCodeValidator.getInstance().normalize(value);
					if(TimeCodeValidator.getInstance().validate(value)) {
						return value;
					} else {
						throw new ValueFormatException("Failed to convert value(" + value + ")");
					}
				}
				return null;
			}

			@Override
			public String getStringValue(String value) {
				// Converting a value back to text uses the same check, so an invalid time code
				// throws ValueFormatException here too.
				return validate(value);
			}
		};

		DataTypeWidget<String> widget = new TypedTextBoxWidget(converter);
		// A read-only widget gets no hint or error tool tips, only the read-only state.
		if (!configuration.isReadOnly()) {
			widget.setToolTip(myConstants.validTimeCodeTitle());
			widget.setErrorToolTip(myConstants.invalidTimeCodeTitle());
		} else {
			widget.setReadOnly(true);
		}
		
		initializeWidgetValue(widget, field);
		return widget;
	}

	/**
	 * Initializes the widget from the field
	 * 
	 * @param widget
	 *            the widget to initialize
	 * @param simpleField
	 *            the field
	 */
	private static <DataType, FieldType extends UISimpleField<DataType>> void initializeWidgetValue(
			DataTypeWidget<DataType> widget, FieldType simpleField) {
		// The typed value takes precedence over the string form, which is applied as raw text.
		// With neither present, the widget is cleared.
		if (simpleField.getValue() != null) {
			DataType value = simpleField.getValue();
			widget.setValue(value);
		} else if (simpleField.getStringValue() != null) {
			widget.setTextValue(simpleField.getStringValue());
		} else {
			widget.setValue(null);
		}
	}
}
