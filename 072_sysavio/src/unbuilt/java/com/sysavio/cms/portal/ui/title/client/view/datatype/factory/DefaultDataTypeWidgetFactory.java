/*
 * Builds the concrete typed widgets for each field type from its configuration, pairing each
 * widget with a converter and setting localized tool tips from one messages instance. For
 * integers, floats and plain strings, having no options gives a text box. Options with fixed
 * values give a list box, and options with free values give a combo box. Booleans always get a
 * list box. Dates and times convert between a fixed stored pattern and a display pattern, which
 * comes from the configuration or, when blank, from the messages.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIBooleanOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIFloatOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIIntegerOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIStringOption;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedComboBoxWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedDateBoxWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedListBoxWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedTextAreaWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedTextBoxWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.BooleanConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.DateConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.FloatConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.IDateConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.IValueConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.IntegerConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.StringConverter;

public class DefaultDataTypeWidgetFactory extends DataTypeWidgetFactory {
	private DataTypeWidgetMessages messages;

	public DefaultDataTypeWidgetFactory() {
		super();
		// GWT.create supplies the generated implementation of the messages interface, and this one
		// instance serves every widget the factory builds.
		messages = (DataTypeWidgetMessages)GWT.create(DataTypeWidgetMessages.class);
	}

	protected DataTypeWidgetMessages getMessages() {
		return messages;
	}

	@Override
	public DataTypeWidget<Boolean> createBooleanWidget(BooleanWidgetConfiguration configuration) {
		IValueConverter<Boolean> converter = new BooleanConverter();
		TypedListBoxWidget<Boolean> widget = new TypedListBoxWidget<Boolean>(converter);

		// The undefined entry comes first and maps to null, so a boolean field can be left unset
		// whichever values follow.
		widget.addItem(messages.booleanWidgetUndefinedValue(), null);
		// Without configured options the list offers the localized true and false labels. With
		// options, only their names and values follow the undefined entry.
		if (!configuration.hasOptions()) {
			widget.addItem(messages.booleanWidgetTrueValue(), new Boolean(true));
			widget.addItem(messages.booleanWidgetFalseValue(), new Boolean(false));
		} else {
			for (UIBooleanOption valueOption : configuration.getOptions()) {
				widget.addItem(valueOption.getName(), valueOption.getValue());
			}
		}

		widget.setToolTip(messages.booleanWidgetToolTip());
		widget.setErrorToolTip(messages.booleanWidgetErrorToolTip());

		return widget;
	}

	@Override
	public DataTypeWidget<Long> createIntegerWidget(IntegerWidgetConfiguration configuration) {
		IValueConverter<Long> converter = new IntegerConverter();
		DataTypeWidget<Long> widget = null;

		// No options gives a free text box. Options with isAnyValueAllowed false give a list box
		// limited to them, and options with it true give a combo box that also accepts typed text.
		if (!configuration.hasOptions()) {
			widget = new TypedTextBoxWidget<Long>(converter);
		} else if (!configuration.isAnyValueAllowed()) {
			TypedListBoxWidget<Long> listBox = new TypedListBoxWidget<Long>(new IntegerConverter());
			// A leading empty label mapped to null lets the user clear the selection.
			listBox.addItem("", null);
			for (UIIntegerOption valueOption : configuration.getOptions()) {
				listBox.addItem(valueOption.getName(), valueOption.getValue());
			}
			widget = listBox;
		} else {
			TypedComboBoxWidget<Long> combo = new TypedComboBoxWidget<Long>(new IntegerConverter());
			combo.addItem("", null);
			for (UIIntegerOption valueOption : configuration.getOptions()) {
				combo.addItem(valueOption.getName(), valueOption.getValue());
			}
			widget = combo;
		}

		widget.setToolTip(messages.integerWidgetToolTip());
		widget.setErrorToolTip(messages.integerWidgetErrorToolTip());

		return widget;
	}

	@Override
	public DataTypeWidget<String> createFloatWidget(FloatWidgetConfiguration configuration) {
		// Float values stay typed as String, and the widget choice follows the same three cases as
		// for integers.
		IValueConverter<String> converter = new FloatConverter();
		DataTypeWidget<String> widget = null;

		if (!configuration.hasOptions()) {
			widget = new TypedTextBoxWidget<String>(converter);
		} else if (!configuration.isAnyValueAllowed()) {
			TypedListBoxWidget<String> listBox = new TypedListBoxWidget<String>(converter);
			listBox.addItem("", null);
			for (UIFloatOption valueOption : configuration.getOptions()) {
				listBox.addItem(valueOption.getName(), valueOption.getValue());
			}
			widget = listBox;
		} else {
			TypedComboBoxWidget<String> combo = new TypedComboBoxWidget<String>(converter);
			combo.addItem("", null);
			for (UIFloatOption valueOption : configuration.getOptions()) {
				combo.addItem(valueOption.getName(), valueOption.getValue());
			}
			widget = combo;
		}

		widget.setToolTip(messages.floatWidgetToolTip());
		widget.setErrorToolTip(messages.floatWidgetErrorToolTip());

		return widget;
	}

	@Override
	public DataTypeWidget<String> createDateWidget(DateWidgetConfiguration configuration) {
		// The stored value always uses this fixed pattern. Only the display pattern varies: it
		// comes from the configuration or, if that is null or blank, from the localized default.
		String inputFormat = "yyyy-MM-dd'T'HH:mm:ss";
		String dateFormat = configuration.getDateFormat();
		if ((dateFormat == null) || (dateFormat.trim().length() == 0)) {
			dateFormat = messages.dateWidgetFormat();
		}
		IDateConverter converter = new DateConverter(inputFormat, dateFormat);
		// The date box receives the IDateConverter, which maps between the stored and display
		// patterns.
		DataTypeWidget<String> widget = new TypedDateBoxWidget(converter);

		// Tool tips get the resolved display pattern, so they show the pattern the user must type.
		widget.setToolTip(messages.dateWidgetToolTip(dateFormat));
		widget.setErrorToolTip(messages.dateWidgetErrorToolTip(dateFormat));

		return widget;
	}

	@Override
	public DataTypeWidget<String> createTimeWidget(TimeWidgetConfiguration configuration) {
		// Times are stored as HH:mm:ss and edited in a plain text box. The DateConverter parses
		// strictly, so converting typed text back throws ValueFormatException unless it matches
		// the display pattern.
		String inputFormat = "HH:mm:ss";
		String timeFormat = configuration.getTimeFormat();
		if ((timeFormat == null) || (timeFormat.trim().length() == 0)) {
			timeFormat = messages.timeWidgetFormat();
		}
		IValueConverter<String> converter = new DateConverter(inputFormat, timeFormat);
		DataTypeWidget<String> widget = new TypedTextBoxWidget<String>(converter);

		widget.setToolTip(messages.timeWidgetToolTip(timeFormat));
		widget.setErrorToolTip(messages.timeWidgetErrorToolTip(timeFormat));

		return widget;
	}

	@Override
	public DataTypeWidget<String> createStringWidget(StringWidgetConfiguration configuration) {
		IValueConverter<String> converter = new StringConverter();
		DataTypeWidget<String> widget = null;

		// Long form is checked first, so a long-form field gets a text area even when it has
		// options. Otherwise options decide between list box and combo box, and no options give a
		// text box.
		if (configuration.isLongForm()) {
			TypedTextAreaWidget<String> textArea = new TypedTextAreaWidget<String>(converter);
			widget = textArea;
		} else if (configuration.hasOptions() && !configuration.isAnyValueAllowed()) {
			TypedListBoxWidget<String> listBox = new TypedListBoxWidget<String>(converter);
			listBox.addItem("", null);
			for (UIStringOption option : configuration.getOptions()) {
				listBox.addItem(option.getName(), option.getValue());
			}
			widget = listBox;
		} else if (configuration.hasOptions()) {
			TypedComboBoxWidget<String> comboBox = new TypedComboBoxWidget<String>(converter);
			comboBox.addItem("", null);
			for (UIStringOption option : configuration.getOptions()) {
				comboBox.addItem(option.getName(), option.getValue());
			}
			widget = comboBox;
		} else {
			widget = new TypedTextBoxWidget<String>(converter);
		}

		widget.setToolTip(messages.stringWidgetToolTip());
		widget.setErrorToolTip(messages.stringWidgetErrorToolTip());

		return widget;
	}

}
