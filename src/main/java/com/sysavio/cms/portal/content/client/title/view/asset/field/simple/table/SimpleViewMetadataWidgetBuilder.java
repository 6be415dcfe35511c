/*
 * Builds widgets for simple metadata fields and wires each editable one so that a value change is
 * written to its field and then reported to the owning group. The content class field given to
 * build is kept only while the three-argument build runs. During that time visit can choose
 * between the inherited string widget and a drop-down of suggested values. The field is reset
 * afterwards, so a later build never sees it.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple.table;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldFlat;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.view.asset.field.MetadataWidgetBuilder;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.StringFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the widgets of a simple field group. A string field whose content class field has
 * suggested values offers those (less the ones the content class disabled) instead of the
 * specification's options. Every change is committed to the field and reported to the group.
 */
public class SimpleViewMetadataWidgetBuilder extends MetadataWidgetBuilder {

	private final SimpleFieldGroup group;
	/**
	 * Non-null only during build; outside that window visit always falls back to the inherited
	 * string widget.
	 */
	private UIContentClassFieldFlat contentClassField;

	public SimpleViewMetadataWidgetBuilder(SimpleFieldGroup group) {
		super();
		this.group = group;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SimpleFieldWidget<?, ?, ?> build(UISimpleFieldDefinition fieldDefinition, final UISimpleField<?> field,
			boolean readOnly, UIContentClassFieldFlat contentClassField) {
		this.contentClassField = contentClassField;
		final SimpleFieldWidget widget;
		try {
			widget = build(fieldDefinition, field, readOnly);
		} finally {
			// Cleared in finally so an exception while building cannot leave a stale content class
			// field for the next call.
			this.contentClassField = null;
		}
		// A null result or a read-only widget gets no handler, so nothing is ever written back
		// from it.
		if (widget != null && !readOnly) {
			widget.addValueChangeHandler(new ValueChangeHandler() {
				@Override
				public void onValueChange(ValueChangeEvent event) {
					((UISimpleField) field).setValue(event.getValue());
					// The field is updated before the group is notified, so the group already sees
					// the new value.
					group.handleMetadataValueChanged(field, widget);
				}
			});
		}
		return widget;
	}

	@Override
	public void visit(UIStringFieldDefinition definition) {
		List<KeyValuePair> suggested = contentClassField == null ? null : contentClassField.getSuggestedValues();
		// A null or empty suggestion list means the specification's own options apply.
		if (suggested == null || suggested.isEmpty()) {
			super.visit(definition);
			return;
		}
		UIStringField field = getSimpleField(definition, this.field, UIStringField.class);
		StringWidgetConfiguration configuration = new StringWidgetConfiguration(definition);
		List<UIValueOption> options = new ArrayList<UIValueOption>();
		// The leading option has an empty label and a null value, which lets the user clear the
		// selection.
		options.add(new UIValueOption("", null));
		Set<String> disabled = contentClassField.getDisabledOptionKeys();
		for (KeyValuePair kvp : suggested) {
			// Disabled keys are compared with each pair's value, not its key; a null disabled set
			// keeps every suggestion.
			if (disabled == null || !disabled.contains(kvp.getValue())) {
				options.add(new UIValueOption(kvp.getKey(), kvp.getValue()));
			}
		}
		configuration.setOptions(options);
		// A locked definition forces read-only even when the builder itself is editable.
		boolean fieldReadOnly = this.readOnly || definition.isLocked();
		configuration.setReadOnly(fieldReadOnly);
		DataTypeWidget<String> typedWidget = this.factory.createStringWidget(configuration);
		initializeWidgetValue(typedWidget, field);
		StringFieldWidget widget = new StringFieldWidget(definition, field, typedWidget);
		widget.setReadOnly(fieldReadOnly);
		// The widget is stored in the inherited result slot rather than returned.
		this.builtWidget = widget;
	}
}
