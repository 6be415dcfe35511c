/*
 * Builds an editable form for one entry's element metadata. The constructor copies each field
 * description, asks createDataTypeWidget for a widget by data type and records field and widget in
 * row order. initMetadataFields loads stored values into the widgets by field name,
 * getMetadataFields copies the widget text back into the copies and returns them, and
 * getInvalidFieldsMessages checks for required and invalid values.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.imageeditor.TypedImageBoxWidget;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetMap;
import com.sysavio.cms.portal.content.titlelist.client.model.UiDataType;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DateWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DefaultDataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.TimeWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.WidgetConfiguration;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form of the element metadata of one title list entry: one row per metadata field the list type
 * declares for its elements, built the way TitleListForm builds the list's own metadata. The form
 * works on its own copies of the fields, so each entry keeps its own values.
 */
public class AssetMetadataForm extends Composite {

	/**
	 * Used both for the factory's input formats and for each date and time widget, so that typing
	 * and display follow the same pattern.
	 */
	private static final String TIME_FORMAT = "HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private final TitleListConstants constants = (TitleListConstants) GWT.create(TitleListConstants.class);
	private final long titleListId;
	/**
	 * Its id goes into each image widget's save request.
	 */
	private final UiAssetMap uiAssetMap;
	/** the form's fields in row order, with their widgets */
	private final Map<UiMetadataField, DataTypeWidget<?>> metadataFieldsMap = new LinkedHashMap<UiMetadataField, DataTypeWidget<?>>();

	public AssetMetadataForm(long titleListId, UiAssetMap uiAssetMap, List<UiMetadataField> elementMetadataFields) {
		this.titleListId = titleListId;
		this.uiAssetMap = uiAssetMap;

		FormContainer form = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
		DefaultDataTypeWidgetFactory factory = new DefaultDataTypeWidgetFactory();
		factory.setInputDateFormat(DATE_FORMAT);
		factory.setInputTimeFormat(TIME_FORMAT);
		for (UiMetadataField typeField : elementMetadataFields) {
			// A fresh copy per entry keeps this form's values out of the shared type field. The
			// value starts null and the required flag is copied next, but the options list is the
			// very list object of the type field.
			UiMetadataField field = new UiMetadataField(typeField.getName(), typeField.getDisplayName(), typeField.getDataType());
			field.setRequired(typeField.isRequired());
			field.setOptions(typeField.getOptions());
			DataTypeWidget<?> widget = createDataTypeWidget(factory, field);
			// data types without a widget get no row, as on the list's own form
			if (widget != null) {
				// The keys are the copies themselves. UiMetadataField defines no equals, so each
				// copy is its own key even when two fields share a name.
				metadataFieldsMap.put(field, widget);
				form.addRow(field.getDisplayName(), widget, field.isRequired());
			}
		}
		initWidget(form);
		addStyleName("AssetMetadataForm");
	}

	private DataTypeWidget<?> createDataTypeWidget(DefaultDataTypeWidgetFactory factory, UiMetadataField field) {
		DataTypeWidget<?> widget = null;
		// Equality is tested on the constants, so a null data type matches no branch and the
		// method returns null, which leaves the field off the form.
		if (UiDataType.BOOLEAN.equals(field.getDataType())) {
			widget = factory.createBooleanWidget(new WidgetConfiguration());
		} else if (UiDataType.DATE.equals(field.getDataType())) {
			DateWidgetConfiguration dateConfig = new DateWidgetConfiguration();
			dateConfig.setDateFormat(DATE_FORMAT);
			widget = factory.createDateWidget(dateConfig);
		} else if (UiDataType.FLOAT.equals(field.getDataType())) {
			widget = factory.createFloatWidget(new WidgetConfiguration());
		} else if (UiDataType.INTEGER.equals(field.getDataType())) {
			widget = factory.createIntegerWidget(new WidgetConfiguration());
		} else if (UiDataType.STRING.equals(field.getDataType())) {
			StringWidgetConfiguration swc = new StringWidgetConfiguration();
			List<UiMetadataField.Option> optionsList = field.getOptions();
			// A string field with options becomes a fixed choice list with any other value
			// disallowed. Without options, whether null or empty, it stays free text.
			if (optionsList != null && !optionsList.isEmpty()) {
				List<UIValueOption> options = new ArrayList<UIValueOption>();
				for (UiMetadataField.Option option : optionsList) {
					options.add(new UIValueOption(option.getKey(), option.getValue()));
				}
				swc.setAnyValueAllowed(false);
				swc.setOptions(options);
			}
			widget = factory.createStringWidget(swc);
		} else if (UiDataType.TIME.equals(field.getDataType())) {
			TimeWidgetConfiguration timeConfig = new TimeWidgetConfiguration();
			timeConfig.setTimeFormat(TIME_FORMAT);
			widget = factory.createTimeWidget(timeConfig);
		} else if (UiDataType.IMAGE.equals(field.getDataType())) {
			// The request identifies its target by this list's id, the entry id from uiAssetMap
			// and the field name.
			SaveImageRequest saveImageRequest = new SaveImageRequest();
			saveImageRequest.setAssetListId(titleListId);
			saveImageRequest.setAssetListElementId(uiAssetMap.getId());
			saveImageRequest.setMetadataFieldName(field.getName());
			widget = new TypedImageBoxWidget<String>((IValueConverter) new StringConverter(), saveImageRequest);
		}
		return widget;
	}

	public UiAssetMap getUiAssetMap() {
		return uiAssetMap;
	}

	/**
	 * Sets the widget values from the given fields, matched by name; others are ignored.
	 */
	public void initMetadataFields(List<UiMetadataField> metadataFields) {
		// Null means no stored values, so the widgets keep whatever they hold.
		if (metadataFields == null) {
			return;
		}
		for (UiMetadataField given : metadataFields) {
			for (Map.Entry<UiMetadataField, DataTypeWidget<?>> entry : metadataFieldsMap.entrySet()) {
				// The first form field with an equal name gets the value. Given fields with a null
				// name or a name not on the form are skipped, and form fields with no given value
				// keep their text.
				if (given.getName() != null && given.getName().equals(entry.getKey().getName())) {
					entry.getValue().setTextValue(given.getValue());
					break;
				}
			}
		}
	}

	/**
	 * @return the form's fields, with the values now in their widgets
	 */
	public List<UiMetadataField> getMetadataFields() {
		for (Map.Entry<UiMetadataField, DataTypeWidget<?>> entry : metadataFieldsMap.entrySet()) {
			// Writes the current widget text into each copy before returning. The list is new, but
			// its elements are the form's own copies, updated and in row order.
			entry.getKey().setValue(entry.getValue().getTextValue());
		}
		return new ArrayList<UiMetadataField>(metadataFieldsMap.keySet());
	}

	public boolean isValid() {
		// This check has a side effect: running it also marks blank required widgets with their
		// error.
		return getInvalidFieldsMessages().isEmpty();
	}

	/**
	 * @return a message for each required field left empty and each field with an invalid value
	 */
	public List<String> getInvalidFieldsMessages() {
		List<String> invalidFields = new ArrayList<String>();
		for (Map.Entry<UiMetadataField, DataTypeWidget<?>> entry : metadataFieldsMap.entrySet()) {
			UiMetadataField field = entry.getKey();
			DataTypeWidget<?> widget = entry.getValue();
			// Null or whitespace-only text counts as empty. Such a field is reported and its
			// widget shows the required tooltip.
			if (field.isRequired() && (widget.getTextValue() == null || widget.getTextValue().trim().equals(""))) {
				invalidFields.add(field.getDisplayName() + " (" + constants.requiredFieldToolTip() + ")");
				widget.showValidationError(constants.requiredFieldToolTip());
			}
			// Checked separately from the required test, so one field can add two messages, for
			// example "Start (<required tooltip>)" and "Start (<error tooltip>)".
			if (!widget.isValidValue()) {
				invalidFields.add(field.getDisplayName() + " (" + widget.getErrorToolTip() + ")");
			}
		}
		return invalidFields;
	}
}
