package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.view.asset.field.MetadataWidgetBuilder;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.BooleanFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.DateFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.FloatFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.IntegerFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.StringFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.TimeFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;

/**
 * Builds Metadata widgets tailored to the layout and behavior
 * requirements of the file view. Reference to the file the metadata widget
 * is being built for is maintained so the builder can process the events
 * from the widgets it creates and notify the file view of value changes
 * from those widgets.
 */

class FileMetadataWidgetBuilder extends MetadataWidgetBuilder {
	/** The file view for the metadata. */
	private FileView fileView;
	
	/** The file this builder is building widgets for. */
	private UIAssetFile file;
	
	/** The field definition of the current metadata field being built. */
	private UIAssetFileFieldDefinition fileFieldDefinition;
	
	/** The field of the current metadata field this builder is building widgets for. */
	private UIAssetFileField fileField;
	
	/** The field name for the file URI field. */
	private static final String FILE_URI_FIELD_NAME = "/tns:Fields/tns:Locator/tns:Uri";
		
	/**
	 * Constructor.
	 * @param fileView the file view for the file to create widgets for.
	 * @param file the file to create widgets for.
	 */
	public FileMetadataWidgetBuilder(FileView fileView, UIAssetFile file) {
		// The cast depends on factory already being the FileDataTypeWidgetFactory that
		// initializeFactory creates.
		this.fileView = fileView;
		
		// pass the file to the factory so that the file URI suggest box can use it
		((FileDataTypeWidgetFactory)factory).setFile(file);
	}
	
	@Override
	protected void initializeFactory() {
		// This replaces the default factory, so every widget this builder creates gets the file
		// view's sizes and the URI suggest box.
		factory = new FileDataTypeWidgetFactory();
	}
	
	/**
	 * Builds the appropriate simple field widget for the given simple field
	 * pair information.
	 * @param file the file to build widgets for.
	 * @param fieldDefinition the definition of the simple field to build widgets for.
	 * @param field the simple field instance to build widgets for.
	 * @param readOnly the read-only flags to set for the built widgets.
	 * @return a simple field widget that represents the given field.
	 */
	public SimpleFieldWidget<?, ?, ?> build(UIAssetFile file, UIAssetFileFieldDefinition fieldDefinition, UIAssetFileField field, boolean readOnly) {
		// These are set before delegating, because the visit methods read file and fileField while
		// the build runs. getBuiltWidget clears them again afterwards.
		this.file = file;
		this.fileFieldDefinition = fieldDefinition;
		this.fileField = field;
		UISimpleFieldDefinition simpleDefinition = fileFieldDefinition.getFieldDefinition();
		UISimpleField<?> simpleField = fileField.getField();
		return build(simpleDefinition, simpleField, readOnly);
	}
	
    @Override
    protected SimpleFieldWidget<?, ?, ?> getBuiltWidget() {
        // This clears the per-build state, so the builder keeps no reference to the last file or
        // field between builds.
        file = null;
        fileFieldDefinition = null;
        fileField = null;
        return super.getBuiltWidget();
    }

	// -------------------------------------
	// UISimpleFieldDefinitionVisitor Methods
	// -------------------------------------

	/**
	 * Creates a boolean widget that is tailored to display within a field item 
	 * on the file view.
	 * @param definition the <code>BooleanFieldDefinition</code> to build a widget
	 * for.
	 */
	public void visit(UIBooleanFieldDefinition definition) {
		// The cast relies on the superclass visit having just built a BooleanFieldWidget. The same
		// pattern holds for each typed visit below.
		super.visit(definition);
		// Read-only widgets get no change handler, so they never write to the field or notify the
		// view.
		if(!readOnly) {
			BooleanFieldWidget widget = (BooleanFieldWidget)builtWidget;
			widget.addValueChangeHandler(new WidgetValueChangeHandler<Boolean>(fileView, file, fileField, widget));
		}
	}
	
	/**
	 * Creates a integer widget that is tailored to display withina field item on the
	 * file view.
	 * @param definition the <code>IntegerFieldDefinition</code> to build a widget
	 * for.
	 */
	public void visit(UIIntegerFieldDefinition definition) {
		super.visit(definition);
		if(!readOnly) {
			IntegerFieldWidget widget = (IntegerFieldWidget)builtWidget;
			widget.addValueChangeHandler(new WidgetValueChangeHandler<Long>(fileView, file, fileField, widget));
		}		
	}
	
	/**
	 * Creates a floating-point widget that is tailored to display within a field item
	 * on the file view.
	 * @param definition the <code>FloatFieldDefinition</code> to build a widget for.
	 */
	public void visit(UIFloatFieldDefinition definition) {
		super.visit(definition);
		if(!readOnly) {
			FloatFieldWidget widget = (FloatFieldWidget)builtWidget;
			widget.addValueChangeHandler(new WidgetValueChangeHandler<String>(fileView, file, fileField, widget));
		}		
	}
	
	/**
	 * Creates a date widget that is tailored to display itself within a field item
	 * on the file view.
	 * @param definition the <code>DateFieldDefinition</code> to build a widget for.
	 */
	public void visit(UIDateFieldDefinition definition) {	
		super.visit(definition);
		if(!readOnly) {
			DateFieldWidget widget = (DateFieldWidget)builtWidget;
			widget.addValueChangeHandler(new WidgetValueChangeHandler<String>(fileView, file, fileField, widget));
		}		
	}

	/**
	 * Creates a time widget that is tailored to display itself within a field item
	 * on the file view.
	 * @param definition the <code>TimeFieldDefinition</code> to build a widget for.
	 */
	public void visit(UITimeFieldDefinition definition) {
		super.visit(definition);
		if(!readOnly) { 
			TimeFieldWidget widget = (TimeFieldWidget)builtWidget;
			widget.addValueChangeHandler(new WidgetValueChangeHandler<String>(fileView, file, fileField, widget));
		}
	}
	
	/**
	 * Creates a string widget that is tailored to display itself within a field item
	 * on the file view.
	 * @param definition the <code>StringFieldDefinition</code> to build a widget for.
	 */
	public void visit(UIStringFieldDefinition definition) {
		// Only the field whose name matches the locator URI constant exactly gets the suggest-box
		// widget.
		boolean isFileURIField = definition.getName().equals(FILE_URI_FIELD_NAME);
		
		if(isFileURIField) {
			buildFileURIWidget(definition);
		} else {
			super.visit(definition);
		}
		
		if(!readOnly) {
			// This cast assumes both branches above leave a StringFieldWidget as builtWidget.
			StringFieldWidget widget = (StringFieldWidget)builtWidget;
			// The tooltip is captured before any value is shown in it, so it can be restored when
			// the text is cleared.
			String defaultToolTip = widget.getToolTip();
			widget.addValueChangeHandler(new WidgetValueChangeHandler<String>(fileView, file, fileField, widget, defaultToolTip, isFileURIField));
			
			// A value change fires only when an edit is committed, so key-up keeps the tooltip in
			// step while the user types.
			if(isFileURIField && widget.getDataTypeWidget() instanceof HasKeyUpHandlers) {
				HasKeyUpHandlers handler = (HasKeyUpHandlers)widget.getDataTypeWidget();
				handler.addKeyUpHandler(new WidgetKeyHandler(widget, defaultToolTip));
			}
		}
		
		// for the file URI field, we also have to assign a tooltip here because
		// (a) no change event will be fired when new file URIs are loaded and
		// (b) the text value for the field may not be null upon creation
		if(isFileURIField) {
			String text = builtWidget.getTextValue();
			if(text != null && text.trim().length() > 0) {
				builtWidget.setToolTip(text.trim());
			}
		}
	}	
	
	/**
	 * Builds a widget and stores it as the built widget that can be used
	 * to display the view of a {@link UIAssetFileField} that has a field 
	 * name equal to {@link #FILE_URI_FIELD_NAME}. The widget
	 * that is built by this method is a string widget configured with a
	 * suggest box using an oracle that gets its values from the file paths
	 * of the file view.
	 * @param definition the string field definition to build the widget for.
	 */
	private void buildFileURIWidget(UIStringFieldDefinition definition) {
		// this.field is the simple field set for the current build, typed here as a string field.
		UIStringField field = getSimpleField(definition, this.field, UIStringField.class);

		// create the text box widget
		FileURIWidgetConfiguration configuration = new FileURIWidgetConfiguration(definition);
		// The view's known file paths feed the oracle, so the suggestions include them.
		configuration.setFilePaths(fileView.getFilePaths());
		DataTypeWidget<String> typedWidget = factory.createStringWidget(configuration);
		// The widget gets the field's current value before wrapping, so the tooltip code after the
		// build can read it.
		initializeWidgetValue(typedWidget, field);
		StringFieldWidget widget = new StringFieldWidget(definition, field, typedWidget);
		// The read-only flag is applied here because this path skips the superclass visit.
		widget.setReadOnly(readOnly);
		builtWidget = widget;
	}

	
	// -------------------------------------
	// Inner Classes
	// -------------------------------------

	/**
	 * Accepts ValueChangeEvent objects, stores the new value in the field and
	 * notifies the file view of the change.
	 */
	private static final class WidgetValueChangeHandler<DataType> implements ValueChangeHandler<DataType> {
		/** The file view the handler is dispatching change notifications to. */
		private FileView view;
		
		/** The file the widget is a part of. */
		private UIAssetFile file;
		
		/** The file field that a changed value is being dispatched for. */
		private UIAssetFileField field;
				
		/** The widget that is being monitored by this change handler. */
		private SimpleFieldWidget<?, ?, DataType> widget;
		
		/** A value to display as the widget tooltip if the tooltip is being displayed. */
		private String defaultToolTip;
		
		/** The flag to use to determine whether the widget value is displayed as a tool tip. */
		private boolean showValueAsToolTip;
		
		/**
		 * Constructor.
		 * @param view the file view to dispatch events to.
		 * @param file the file the widget is a part of.
		 * @param field the file field that will have its value changed.
		 * @param widget the widget that this handler is monitoring.
		 */
		public WidgetValueChangeHandler(FileView view, UIAssetFile file, UIAssetFileField field, SimpleFieldWidget<?, ?, DataType> widget) {
			this(view, file, field, widget, null, false);
		}
		
		/**
		 * Constructor.
		 * @param view the file view to dispatch events to.
		 * @param file the file the widget is a part of.
		 * @param field the file field that will have its value changed.
		 * @param widget the widget that this handler is monitoring.
		 * @param defaultToolTip the default tool tip for the given widget.
		 * @param showValueAsToolTip whether the widget value is displayed as its tool tip or not.
		 */
		public WidgetValueChangeHandler(FileView view, UIAssetFile file, UIAssetFileField field, SimpleFieldWidget<?, ?, DataType> widget, String defaultToolTip, boolean showValueAsToolTip) {
			this.view = view;
			this.file = file;
			this.field = field;
			this.widget = widget;
			this.defaultToolTip = defaultToolTip;
			this.showValueAsToolTip = showValueAsToolTip;
		}
		
		/**
		 * A widget's value has changed, so dispatch the new value to the file view.
		 * @param event the change event from the widget.
		 */
		public void onValueChange(ValueChangeEvent<DataType> event) {
			UISimpleField<DataType> simpleField = widget.getField();
			// The new value is stored in the field before the view is notified, so the view
			// already sees the updated value.
			simpleField.setValue(event.getValue());
			if(showValueAsToolTip) {
				// Text that is empty or all whitespace falls back to the default tooltip. The
				// default may be null when the short constructor is used.
				String toolTip = defaultToolTip;
				String text = widget.getTextValue();
				if(text != null && text.trim().length() > 0) {
					toolTip = text.trim();
				}
				widget.setToolTip(toolTip);
			}
			// The view is notified on every change, even when the tooltip is not being updated.
			view.handleMetadataValueChanged(file, field, widget);
		}
	}
	
	/**
	 * Updates the tool tip of the given text widget when any key is released.
	 */
	private static final class WidgetKeyHandler implements KeyUpHandler {
		private SimpleFieldWidget<?, ?, ?> widget;
		private String defaultToolTip;
		
		public WidgetKeyHandler(SimpleFieldWidget<?, ?, ?> widget, String defaultToolTip) {
			this.widget = widget;
			this.defaultToolTip = defaultToolTip;
		}
		
		public void onKeyUp(KeyUpEvent event) {
			// This is the same fallback rule as the value-change handler, so typing and committing
			// show the same tooltip.
			String toolTip = defaultToolTip;
			String text = widget.getTextValue();
			if(text != null && text.trim().length() > 0) {
				toolTip = text.trim();
			}
			widget.setToolTip(toolTip);
		}
	}
}
