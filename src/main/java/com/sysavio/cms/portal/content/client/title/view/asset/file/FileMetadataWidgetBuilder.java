package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.HasKeyUpHandlers;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyService;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyServiceAsync;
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
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder class for creating {@link SimpleFieldWidget}s from
 * {@link UISimpleFieldDefinition}s or and {@link UISimpleField}s.
 *
 */
class FileMetadataWidgetBuilder extends MetadataWidgetBuilder {

    /**
     * The view that is notified of value changes and that supplies file paths for the URI widget.
     */
    private FileView fileView;

    private UIAssetFile file;

    private UIAssetFileFieldDefinition fileFieldDefinition;

    private UIAssetFileField fileField;

    /**
     * Compared exactly against the definition name to choose the file URI widget.
     */
    private static final String FILE_URI_FIELD_NAME = "/Fields/Locator/Uri";

    /**
     * Compared exactly against the definition name to choose the lookup key list widget.
     */
    private static final String LOOKUP_KEY_FIELD_NAME = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

    private static final String STYLE_VIEW_SUFFIX = "fileView";

    /**
     * Dependent style names read "fileView-" plus a datatype name, or "fileView-fileURI".
     */
    private static final String STYLE_TYPE_SUFFIX = STYLE_VIEW_SUFFIX + "-";

    private static final String FILE_URI_TYPE = "fileURI";

    /**
     * Service used to fetch lookup key names for an asset type when a lookup key field is built.
     */
    private ILookupKeyServiceAsync lookupKeyService = GWT.create(ILookupKeyService.class);

    public FileMetadataWidgetBuilder(FileView fileView, UIAssetFile file) {
        super();
        this.fileView = fileView;
        ((FileDataTypeWidgetFactory)factory).setFile(file);
    }

    @Override
    protected void initializeFactory() {
        this.factory = new FileDataTypeWidgetFactory();
    }

    /**
     * Builds a widget from the given file, field definition and field.
     *
     * @param file The file that the field is part of.
     * @param fieldDefinition The field definition of the metadata field
     * @param field The field being represented.
     *
     * @return the widget representation of the given field.
     */
    public SimpleFieldWidget<?, ?, ?> build(UIAssetFile file,
            UIAssetFileFieldDefinition fieldDefinition, UIAssetFileField field,
            boolean readOnly) {
        // Set the inputs
        this.file = file;
        // These inputs are read by the visit methods during this build. fileFieldDefinition must
        // be set for a lookup key field, because its asset type comes from it.
        this.fileFieldDefinition = fieldDefinition;
        this.fileField = field;

        UISimpleFieldDefinition simpleDefinition = this.fileFieldDefinition.getFieldDefinition();
        UISimpleField<?> simpleField = this.fileField.getField();

        // The superclass build dispatches to the visit overloads below, which use the inputs set
        // above.
        return build(simpleDefinition, simpleField, readOnly);
    }

    @Override
    protected SimpleFieldWidget<?, ?, ?> getBuiltWidget() {
        // Clear the inputs
        this.file = null;
        // Clears the per-build inputs, so later builds never reuse the previous file or field.
        this.fileFieldDefinition = null;
        this.fileField = null;
        return super.getBuiltWidget();
    }

    @Override
    public void visit(UIBooleanFieldDefinition definition) {
        super.visit(definition);

        // Handle the value changes
        if(!readOnly) {
            // This cast holds because super.visit has just built a boolean widget for a boolean
            // definition. The same pattern applies in each visit below.
            BooleanFieldWidget widget = (BooleanFieldWidget)builtWidget;

            widget.addValueChangeHandler(new WidgetValueChangeHandler<>(fileView,
                    file, fileField, widget));
        }

        // Add the style names
        builtWidget.addStyleDependentName(STYLE_VIEW_SUFFIX);
        // E.g. "fileView-" followed by the datatype name of the definition.
        builtWidget.addStyleDependentName(STYLE_TYPE_SUFFIX + definition.getDatatype()
                .getName());
    }

    @Override
    public void visit(UIIntegerFieldDefinition definition) {
        super.visit(definition);

        // Handle the value changes
        if(!readOnly) {
            IntegerFieldWidget widget = (IntegerFieldWidget)builtWidget;

            widget.addValueChangeHandler(new WidgetValueChangeHandler<>(fileView,
                    file, fileField, widget));
        }

        // Add the style names
        builtWidget.addStyleDependentName(STYLE_VIEW_SUFFIX);
        builtWidget.addStyleDependentName(STYLE_TYPE_SUFFIX + definition.getDatatype()
                .getName());
    }

    @Override
    public void visit(UIFloatFieldDefinition definition) {
        super.visit(definition);

        // Handle the value changes
        if(!readOnly) {
            FloatFieldWidget widget = (FloatFieldWidget)builtWidget;

            widget.addValueChangeHandler(new WidgetValueChangeHandler<>(fileView,
                    file, fileField, widget));
        }

        // Add the style names
        builtWidget.addStyleDependentName(STYLE_VIEW_SUFFIX);
        builtWidget.addStyleDependentName(STYLE_TYPE_SUFFIX + definition.getDatatype()
                .getName());
    }

    @Override
    public void visit(UIDateFieldDefinition definition) {
        super.visit(definition);

        // Handle the value changes
        if(!readOnly) {
            DateFieldWidget widget = (DateFieldWidget)builtWidget;

            widget.addValueChangeHandler(new WidgetValueChangeHandler<>(fileView,
                    file, fileField, widget));
        }

        // Add the style names
        builtWidget.addStyleDependentName(STYLE_VIEW_SUFFIX);
        builtWidget.addStyleDependentName(STYLE_TYPE_SUFFIX + definition.getDatatype()
                .getName());
    }

    @Override
    public void visit(UITimeFieldDefinition definition) {
        super.visit(definition);

        // Handle the value changes
        if(!readOnly) {
            TimeFieldWidget widget = (TimeFieldWidget)builtWidget;

            widget.addValueChangeHandler(new WidgetValueChangeHandler<>(fileView,
                    file, fileField, widget));
        }

        // Add the style names
        builtWidget.addStyleDependentName(STYLE_VIEW_SUFFIX);
        builtWidget.addStyleDependentName(STYLE_TYPE_SUFFIX + definition.getDatatype()
                .getName());
    }

    @Override
    public void visit(UIStringFieldDefinition definition) {
        // Both checks are made before building, because they also decide which handlers and styles
        // are added below.
        boolean isFileURIField = definition.getName().equals(FILE_URI_FIELD_NAME);
        boolean isLookupKeyField = definition.getName()
                .equals(LOOKUP_KEY_FIELD_NAME);

        if(isFileURIField) {
            // Build a widget using the file URI to determine the configuration
            // based off of the specified string field definition
            buildFileURIWidget(definition);
        } else if(isLookupKeyField) {
            buildLookupKeyWidget(definition);
        } else {
            // No special case for this field, then just let it process
            // like any other string typed widget
            super.visit(definition);
        }

        // Handle the value changes
        if(!readOnly) {
            // The cast covers all three branches, since each builds a StringFieldWidget.
            StringFieldWidget widget = (StringFieldWidget)builtWidget;
            // The tool tip is captured right after building. It is restored whenever the typed
            // value becomes blank.
            String defaultToolTip = widget.getToolTip();

            // Add the handler that will listen for changes
            widget.addValueChangeHandler(new WidgetValueChangeHandler<String>(fileView,
                    file, fileField, widget, defaultToolTip, isFileURIField));
            // Only the URI field gets a key-up handler, so its tool tip follows the text while
            // typing and not only on value change.
            if(isFileURIField && widget.getDataTypeWidget() instanceof HasKeyUpHandlers) {
                HasKeyUpHandlers handler = (HasKeyUpHandlers)widget.getDataTypeWidget();

                handler.addKeyUpHandler(new WidgetKeyHandler(widget, defaultToolTip));
            }
        }

        // Add the style names
        builtWidget.addStyleDependentName(STYLE_VIEW_SUFFIX);
        if(isFileURIField) {
            String text = builtWidget.getTextValue();

            // A blank or whitespace-only URI keeps the default tool tip. Otherwise the trimmed
            // value is shown.
            if(text != null && text.trim().length() > 0) {
                builtWidget.setToolTip(text.trim());
            }

            // File URI values get their own style
            builtWidget.addStyleDependentName(STYLE_TYPE_SUFFIX + FILE_URI_TYPE);
        } else {
            builtWidget.addStyleDependentName(STYLE_TYPE_SUFFIX + definition.getDatatype()
                    .getName());
        }
    }

    /**
     * Builds a special file URI field widget based off of the given string
     * field definition.
     *
     * @param definition A string field definition of the file URI.
     */
    private void buildFileURIWidget(UIStringFieldDefinition definition) {
        // Extract the simple field
        UIStringField field = getSimpleField(definition, this.field,
                UIStringField.class);
        // Build a wrapping string field widget that takes a special URI widget
        // which supports auto-complete of file paths
        FileURIWidgetConfiguration configuration = new FileURIWidgetConfiguration(definition);

        // The path list is copied into the configuration at build time. Paths added to the view
        // later are not offered by this widget.
        configuration.setFilePaths(fileView.getFilePaths());

        DataTypeWidget<String> typedWidget = factory.createStringWidget(configuration);

        // The field's value is loaded before wrapping, so the wrapping widget starts with the
        // current value.
        initializeWidgetValue(typedWidget, field);

        StringFieldWidget widget = new StringFieldWidget(definition, field, typedWidget);

        widget.setReadOnly(readOnly);
        this.builtWidget = widget;
    }

    /**
     * Build a special lookup key widget based on the string filed definition.
     *
     * @param definition - A string field definition of the lookup key definition.
     */
    private void buildLookupKeyWidget(UIStringFieldDefinition definition) {
        // Extract the simple field
        UIStringField field = getSimpleField(definition, this.field,
                UIStringField.class);

        // Build a wrapping string field widget that takes a list of lookup
        // key names, filled in once they are loaded for the asset type.
        LookupKeyWidgetConfiguration configuration = new LookupKeyWidgetConfiguration(definition);

        // Starts with an empty option list. Options are appended when the lookup keys arrive
        // asynchronously, and until then the list has no entries.
        configuration.setOptions(new ArrayList<UIValueOption>());
        configuration.setAssetType(fileFieldDefinition.getAssetFileDefinition().getParent().getAssetType());

        DataTypeWidget<String> typedWidget = factory.createStringWidget(configuration);

        initializeWidgetValue(typedWidget, field);

        final StringFieldWidget widget = new StringFieldWidget(definition, field, typedWidget);

        widget.setReadOnly(readOnly);
        this.builtWidget = widget;

        // Requires the file field definition, its asset file definition and that definition's
        // parent to be set. Only the file-specific build sets the file field definition.
        String assetType = fileFieldDefinition.getAssetFileDefinition().getParent().getAssetType();

        // The widget is returned before this call completes, so it is displayed first and filled
        // in later.
        lookupKeyService.getLookupKeysByAssetType(assetType, new NeptuneAsyncCallback<List<UiLookupKey>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
            }

            @Override
            public void onNeptuneSuccess(List<UiLookupKey> result) {
                // Assumes the factory built a list box for a lookup key configuration.
                TypedListBoxWidget<String> listBox = (TypedListBoxWidget<String>)widget.getDataTypeWidget();
                for (UiLookupKey key : result) {
                    // Each key name is used as both label and value. It is added to the
                    // configuration and to the list box so the two stay in step.
                    configuration.getOptions().add(new UIValueOption(key.getName(), key.getName()));
                    listBox.addItem(key.getName(),key.getName());
                }

            }

        });

    }

    /**
     * Handler for notifying the view of value changes coming from field value
     * widgets.
     */
    private static final class WidgetValueChangeHandler<DataType> implements
            ValueChangeHandler<DataType> {

        /**
         * The handler keeps its own references to the file and field, because the builder clears
         * its inputs after each build.
         */
        private FileView view;
        private UIAssetFile file;
        private UIAssetFileField field;
        private SimpleFieldWidget<?, ?, DataType> widget;
        private String defaultToolTip;
        private boolean showValueAsToolTip;

        public WidgetValueChangeHandler(FileView view, UIAssetFile file,
                UIAssetFileField field, SimpleFieldWidget<?, ?, DataType> widget) {
            this(view, file, field, widget, null, false);
        }

        public WidgetValueChangeHandler(FileView view, UIAssetFile file,
                UIAssetFileField field, SimpleFieldWidget<?, ?, DataType> widget,
                String defaultToolTip, boolean showValueAsToolTip) {
            this.view = view;
            this.file = file;
            this.field = field;
            this.widget = widget;
            this.defaultToolTip = defaultToolTip;
            // When true, the widget's trimmed text is shown as its tool tip after each change.
            // Only the file URI field uses this.
            this.showValueAsToolTip = showValueAsToolTip;
        }

        @Override
        public void onValueChange(ValueChangeEvent<DataType> event) {
            UISimpleField<DataType> simpleField = widget.getField();

            // Commit the new value to the field
            simpleField.setValue(event.getValue());

            // Update the tool tip if necessary
            if(this.showValueAsToolTip) {
                String toolTip = defaultToolTip;
                String text = widget.getTextValue();

                if(text != null && text.trim().length() > 0) {
                    // Whitespace-only text falls back to the default tool tip, e.g. "  " shows the
                    // default.
                    toolTip = text.trim();
                }
                this.widget.setToolTip(toolTip);
            }

            // Notify the view that a value has changed so that it can update
            // its view of the data and call validation methods
            view.handleMetadataValueChanged(file, field, this.widget);
        }
    }

    /**
     * Handler that shows the typed value of a field widget as its tool tip,
     * falling back to the default tool tip when the value is blank.
     */
    private static final class WidgetKeyHandler implements KeyUpHandler {

        private SimpleFieldWidget<?, ?, ?> widget;
        private String defaultToolTip;

        public WidgetKeyHandler(SimpleFieldWidget<?, ?, ?> widget, String defaultToolTip) {
            this.widget = widget;
            this.defaultToolTip = defaultToolTip;
        }

        @Override
        public void onKeyUp(KeyUpEvent event) {
            String toolTip = defaultToolTip;
            String text = widget.getTextValue();

            // Same rule as on value change: trimmed text if not blank, otherwise the default tool
            // tip.
            if(text != null && text.trim().length() > 0) {
                toolTip = text.trim();
            }
            this.widget.setToolTip(toolTip);

        }
    }
}
