/*
 * Wraps the inherited build for one ComplexFieldTable cell and, only for editable cells, adds a
 * value-change handler that stores the new value in the cell's simple field and then passes the
 * row's complex field to the table, which may commit the blank row and fire a view change.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.complex.table;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.view.asset.field.MetadataWidgetBuilder;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;

/**
 * Builds the widget of one cell of a complex field table. Every change is committed to the cell's
 * field and reported to the table for the row's complex field.
 */
public class ComplexTableMetadataWidgetBuilder extends MetadataWidgetBuilder {

	private final ComplexFieldTable table;

	public ComplexTableMetadataWidgetBuilder(ComplexFieldTable table) {
		super();
		this.table = table;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SimpleFieldWidget<?, ?, ?> build(final UIComplexField field, UISimpleFieldDefinition definition,
			final UIField simpleField, boolean readOnly) {
		final SimpleFieldWidget widget = build(definition, simpleField, readOnly);
		// Read-only cells get no handler, so their changes never reach the field or the table; a
		// null widget is returned unchanged.
		if (widget != null && !readOnly) {
			widget.addValueChangeHandler(new ValueChangeHandler() {
				@Override
				public void onValueChange(ValueChangeEvent event) {
					((UISimpleField) simpleField).setValue(event.getValue());
					// Runs after the value is stored, so a blank row committed here joins its
					// parent already holding the new value.
					table.handleMetadataValueChanged(field, widget);
				}
			});
		}
		return widget;
	}
}
