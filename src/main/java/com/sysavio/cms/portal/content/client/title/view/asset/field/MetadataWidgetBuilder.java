/*
 * Builds the widget for one simple metadata field by visiting its field definition. build stores
 * the definition, the field value and the read-only flag in instance fields. It then dispatches
 * through accept to the matching visit method. That method checks the field's runtime class,
 * creates a typed widget, seeds it with the field's value, wraps it and stores the result in
 * builtWidget, which getBuiltWidget hands back while resetting the shared state. Because this
 * state lives in fields, one builder must finish one build before starting the next; complex
 * definitions and class mismatches throw MetadataTypeMismatchException.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.rpc.titlelist.IVodPlaylistService;
import com.sysavio.cms.portal.content.client.rpc.titlelist.IVodPlaylistServiceAsync;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIBooleanField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIDateField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIFloatField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIIntegerField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeCodeField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.BooleanFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.DateFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.FloatFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.IntegerFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.SimpleFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.StringFieldWidget;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.TimeCodeFieldWidget;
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
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeCodeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DateWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DefaultDataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.TimeWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.WidgetConfiguration;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

import java.util.ArrayList;
import java.util.Map;

public abstract class MetadataWidgetBuilder implements IUIFieldDefinitionVisitor {
    /**
     * Assigned by initializeFactory during construction. A subclass override of initializeFactory
     * therefore runs before the subclass's own field initializers and must not rely on them.
     */
    protected DataTypeWidgetFactory factory;
    /**
     * These four fields are per-build state: build sets them before dispatch and getBuiltWidget
     * clears them afterwards.
     */
    protected UISimpleFieldDefinition simpleFieldDefinition = null;
    protected UIField field = null;
    protected SimpleFieldWidget<?, ?, ?> builtWidget = null;
    protected boolean readOnly = false;

    /**
     * Compared exactly, with no trimming or case folding, against definition.getXPath() to pick
     * the playlist list box over the plain string widget.
     */
    private static final String VOD_PLAYLIST_FIELD_NAME = "/Fields/VodPlaylistId";
    private IVodPlaylistServiceAsync VodPlaylistService;

    public MetadataWidgetBuilder() {
        // A GWT deferred-binding proxy for the remote service. It is used only to load the
        // playlist options.
        VodPlaylistService = (IVodPlaylistServiceAsync) GWT.create(IVodPlaylistService.class);
        initializeFactory();
    }

    protected void initializeFactory() {
        factory = new DefaultDataTypeWidgetFactory();
    }

    /**
     * Precondition: fieldDefinition must be non-null, because accept is called on it. If a visit
     * method throws, the stored state is not cleared and stays until the next build overwrites it.
     */
    public SimpleFieldWidget<?, ?, ?> build(UISimpleFieldDefinition fieldDefinition, UIField field, boolean readOnly) {
        this.simpleFieldDefinition = fieldDefinition;
        this.field = field;
        this.readOnly = readOnly;
        // Double dispatch: the definition calls back the visit overload for its own concrete type,
        // and that overload fills builtWidget.
        fieldDefinition.accept(this);
        return getBuiltWidget();
    }

    /**
     * Returns the widget and resets all per-build fields, so a second call without a new build
     * returns null.
     */
    protected SimpleFieldWidget<?, ?, ?> getBuiltWidget() {
        SimpleFieldWidget<?, ?, ?> widget = builtWidget;
        this.simpleFieldDefinition = null;
        this.field = null;
        this.readOnly = false;
        this.builtWidget = null;
        return widget;
    }

    @Override
    public void visit(UIComplexFieldDefinition definition) {
        // A complex definition cannot be shown as a simple widget, so any earlier result is
        // dropped before throwing.
        this.builtWidget = null;
        throw new MetadataTypeMismatchException(definition.getName(), definition, this.field);
    }

    @Override
    public void visit(UIBooleanFieldDefinition definition) {
        // Throws unless this.field is exactly a UIBooleanField; the same pattern starts every
        // simple visit method.
        UIBooleanField field = getSimpleField(definition, this.field, UIBooleanField.class);
        WidgetConfiguration configuration = new WidgetConfiguration(definition);
        boolean fieldReadOnly = this.readOnly;
        // A locked definition forces read-only even when the caller allowed editing, so the result
        // equals readOnly || locked. For example, readOnly false and locked true gives true.
        if (!this.readOnly && definition.isLocked()) {
            fieldReadOnly = true;
        }
        // The configuration must carry the flag before the factory call, since the typed widget is
        // built from it. The wrapper then gets the same flag separately.
        configuration.setReadOnly(fieldReadOnly);

        DataTypeWidget<Boolean> typedWidget = this.factory.createBooleanWidget(configuration);
        // Seeds the typed widget before it is wrapped, so the field widget starts out showing the
        // stored value.
        this.initializeWidgetValue(typedWidget, field);
        BooleanFieldWidget widget = new BooleanFieldWidget(definition, field, typedWidget);
        widget.setReadOnly(fieldReadOnly);
        this.builtWidget = widget;
    }

    @Override
    public void visit(UIIntegerFieldDefinition definition) {
        UIIntegerField field = getSimpleField(definition, this.field, UIIntegerField.class);
        WidgetConfiguration configuration = new WidgetConfiguration(definition);

        boolean fieldReadOnly = this.readOnly;
        if (!this.readOnly && definition.isLocked()) {
            fieldReadOnly = true;
        }
        configuration.setReadOnly(fieldReadOnly);

        // Integer fields use a Long-typed widget, unlike the String-typed float, date and time
        // widgets.
        DataTypeWidget<Long> typedWidget = this.factory.createIntegerWidget(configuration);
        this.initializeWidgetValue(typedWidget, field);
        IntegerFieldWidget widget = new IntegerFieldWidget(definition, field, typedWidget);
        widget.setReadOnly(fieldReadOnly);
        this.builtWidget = widget;
    }

    @Override
    public void visit(UIFloatFieldDefinition definition) {
        UIFloatField field = getSimpleField(definition, this.field, UIFloatField.class);
        WidgetConfiguration configuration = new WidgetConfiguration(definition);

        boolean fieldReadOnly = this.readOnly;
        if (!this.readOnly && definition.isLocked()) {
            fieldReadOnly = true;
        }
        configuration.setReadOnly(fieldReadOnly);

        // The float widget is String-typed, so the field's value reaches setValue as its text
        // form.
        DataTypeWidget<String> typedWidget = this.factory.createFloatWidget(configuration);
        this.initializeWidgetValue(typedWidget, field);
        FloatFieldWidget widget = new FloatFieldWidget(definition, field, typedWidget);
        widget.setReadOnly(fieldReadOnly);
        this.builtWidget = widget;
    }

    @Override
    public void visit(UIDateFieldDefinition definition) {
        UIDateField field = getSimpleField(definition, this.field, UIDateField.class);
        // Date fields use DateWidgetConfiguration, built from the definition, instead of the plain
        // WidgetConfiguration.
        DateWidgetConfiguration configuration = new DateWidgetConfiguration(definition);

        boolean fieldReadOnly = this.readOnly;
        if (!this.readOnly && definition.isLocked()) {
            fieldReadOnly = true;
        }
        configuration.setReadOnly(fieldReadOnly);

        DataTypeWidget<String> typedWidget = this.factory.createDateWidget(configuration);
        this.initializeWidgetValue(typedWidget, field);
        DateFieldWidget widget = new DateFieldWidget(definition, field, typedWidget);
        widget.setReadOnly(fieldReadOnly);
        this.builtWidget = widget;
    }

    @Override
    public void visit(UITimeFieldDefinition definition) {
        UITimeField field = getSimpleField(definition, this.field, UITimeField.class);
        TimeWidgetConfiguration configuration = new TimeWidgetConfiguration(definition);

        boolean fieldReadOnly = this.readOnly;
        if (!this.readOnly && definition.isLocked()) {
            fieldReadOnly = true;
        }
        configuration.setReadOnly(fieldReadOnly);

        DataTypeWidget<String> typedWidget = null;

        // Only these four avail XPaths get the hand-built time-code text box. Every other time
        // field uses the factory's time widget.
        if ("/Fields/Avails/Avail/TimeCodeOne".equals(definition.getXPath())
                || "/Fields/Avails/Avail/TimeCodeTwo".equals(definition.getXPath())
                || "/Fields/Avails/Avail/TimeCodeThree".equals(definition.getXPath())
                || "/Fields/Avails/Avail/TimeCodeFour".equals(definition.getXPath())) {
            typedWidget = this.createTimeCodeWidget(configuration);
        }
        else {
            typedWidget = this.factory.createTimeWidget(configuration);
        }

        this.initializeWidgetValue(typedWidget, field);
        TimeFieldWidget widget = new TimeFieldWidget(definition, field, typedWidget);
        widget.setReadOnly(fieldReadOnly);
        this.builtWidget = widget;
    }

    /**
     * Wraps a TypedTextBoxWidget around a converter that accepts a blank value, BOS, EOS or an
     * HH:MM:SS:FF string, and rejects anything else.
     */
    private DataTypeWidget<String> createTimeCodeWidget(TimeWidgetConfiguration configuration) {
        IValueConverter<String> converter = new IValueConverter<String>() {
            public boolean validateTime(String value) {
                // Exactly 11 characters, with colons at indexes 2, 5 and 8. For example,
                // "12:34:56:07" passes these checks and "1:34:56:07" fails on length.
                if (value.length() != 11) {
                    return false; //Time code value must be in format HH:MM:SS:FF
                }
                if (value.charAt(2) != ':') {
                    return false;
                }
                if (value.charAt(5) != ':') {
                    return false;
                }
                if (value.charAt(8) != ':') {
                    return false;
                }

                // The frame block is only checked as parseable, with no upper bound. For
                // "24:00:00:00" hh is 24, so the result is false. For "12:3a:00:00" parseInt
                // throws, and the catch returns false.
                try { //Parse valid numbers for each digit block in the value
                    int hh = Integer.parseInt(value.substring(0, 2));
                    int mm = Integer.parseInt(value.substring(3, 5));
                    int ss = Integer.parseInt(value.substring(6, 8));
                    Integer.parseInt(value.substring(9));

                    if (hh > 23) {
                        return false;
                    }
                    if (mm > 59) {
                        return false;
                    }
                    if (ss > 59) {
                        return false;
                    }

                    return true;
                }
                catch (Exception ex) {
                    return false;
                }
            }

            public String validate(String value) {
                //Strip blanks from the value
                if (value == null || value.trim().length() == 0) {
                    return null;
                }
                // BOS and EOS are accepted as special time code values.
                value = value.trim();
                // BOS and EOS match in any case and are returned with the caller's casing,
                // trimmed.
                if (value.equalsIgnoreCase("BOS") || value.equalsIgnoreCase("EOS")) {
                    return value;
                }

                boolean valid = validateTime(value);
                if (!valid) {
                    // This exception lets the text box flag invalid input; the error tooltip set
                    // below is shown for it.
                    throw new ValueFormatException("Failed to convert value(" + value + ")");
                }
                return value;
            }

            // Both conversion directions run the same validation, so displayed text and typed
            // value are always the same trimmed string.
            @Override
            public String getStringValue(String value) {
                return validate(value);
            }

            @Override
            public String getTypedValue(String value) throws ValueFormatException {
                return validate(value);
            }
        };

        DataTypeWidget<String> widget = new TypedTextBoxWidget(converter);
        // Tooltips are set only for editable boxes. A read-only box gets only setReadOnly(true).
        if (!configuration.isReadOnly()) {
            widget.setToolTip("Please enter a time code in HH:MM:SS:FF format");
            widget.setErrorToolTip("Invalid time code value, please enter a time code in HH:MM:SS:FF format");
        }
        else {
            widget.setReadOnly(true);
        }
        return widget;
    }

    @Override
    public void visit(UITimeCodeFieldDefinition definition) {
        UITimeCodeField field = getSimpleField(definition, this.field, UITimeCodeField.class);
        // Unlike the other visits, this configuration is built without the definition. No factory
        // widget or initializeWidgetValue is used here: the TimeCodeFieldWidget receives the
        // configuration directly.
        TimeWidgetConfiguration configuration = new TimeWidgetConfiguration();
        boolean fieldReadOnly = this.readOnly || definition.isLocked();
        configuration.setReadOnly(fieldReadOnly);
        TimeCodeFieldWidget widget = new TimeCodeFieldWidget(definition, field, configuration);
        widget.setReadOnly(fieldReadOnly);
        this.builtWidget = widget;
    }

    @Override
    public void visit(UIStringFieldDefinition definition) {
        // Precondition: getXPath() must be non-null, since equals is called on it.
        boolean isVodPlaylistField = definition.getXPath().equals(VOD_PLAYLIST_FIELD_NAME);
        if (isVodPlaylistField) {
            buildVodPlaylistWidget(definition);
        }
        else {
            // Changes the shared definition object before the widget is built.
            definition.setPositionField(false);
            UIStringField field = this.getSimpleField(definition, this.field, UIStringField.class);

            StringWidgetConfiguration configuration = new StringWidgetConfiguration(definition);
            boolean fieldReadOnly = this.readOnly;

            if (!this.readOnly && definition.isLocked()) {
                fieldReadOnly = true;
            }
            configuration.setReadOnly(fieldReadOnly);

            DataTypeWidget<String> typedWidget = this.factory.createStringWidget(configuration);
            this.initializeWidgetValue(typedWidget, field);
            StringFieldWidget widget = new StringFieldWidget(definition, field, typedWidget);
            widget.setReadOnly(fieldReadOnly);
            this.builtWidget = widget;
        }
    }

    /**
     * Builds a string list box synchronously, then fills it when the remote playlist lookup
     * returns. Here read-only comes only from this.readOnly; the definition's locked flag is not
     * consulted.
     */
    private void buildVodPlaylistWidget(UIStringFieldDefinition definition) {
        final UIStringField field = this.getSimpleField(definition, this.field, UIStringField.class);

        final StringWidgetConfiguration configuration = new StringWidgetConfiguration(definition);
        //Set up an empty options list if we don't already have one.
        if (!configuration.hasOptions()) {
            configuration.setOptions(new ArrayList<UIValueOption>());
        }
        //Set up the default options
        configuration.getOptions().add(new UIValueOption("", null));
        //Disable the "anyValueAllowed" case.
        configuration.setAnyValueAllowed(false);
        DataTypeWidget<String> typedWidget = this.factory.createStringWidget(configuration);
        this.initializeWidgetValue(typedWidget, field);
        final StringFieldWidget widget = new StringFieldWidget(definition, field, typedWidget);
        widget.setReadOnly(this.readOnly);
        this.builtWidget = widget;

        String type = "VodPlaylist";
        // The call is asynchronous: build returns the widget before the result arrives, and the
        // callback later updates that same widget and configuration.
        this.VodPlaylistService.getTitlelistsOfType(type, field.getValue(), new NeptuneAsyncCallback<Map<Long, String>>() {
            // On failure the list keeps the options it was created with.
            @Override public void onNeptuneFailure(Throwable caught) { /*Nothing.*/ }

            @Override
            public void onNeptuneSuccess(Map<Long, String> result) {
                TypedListBoxWidget<String> listBox = (TypedListBoxWidget<String>) widget.getDataTypeWidget();
                // Clearing drops the current entries and selection, so the blank entry is re-added
                // first and the stored value is reselected at the end.
                listBox.clear();
                listBox.addItem("", null);
                // Items appear in the Map's key iteration order. Each key is used in its string
                // form, paired with its mapped text.
                for (Long key : result.keySet()) {
                    // Entries are appended to the shared configuration list as well as the list
                    // box. If the list is populated again, duplicates accumulate in that list.
                    configuration.getOptions().add(new UIValueOption(key.toString(), result.get(key)));
                    listBox.addItem(result.get(key), key.toString());
                }
                // Restores the field's selection. This only matches an item if field.getValue()
                // equals one of the key strings or the blank entry.
                listBox.setValue(field.getValue());
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected <FieldType extends UIField> FieldType getSimpleField(UIFieldDefinition definition, UIField field, Class<FieldType> expectedType) {
        if (!field.getClass().equals(expectedType)) {
            // Clears any earlier result so a failed build cannot leave a stale widget behind.
            this.builtWidget = null;
            String name = definition.getName();
            throw new MetadataTypeMismatchException(name, definition, field);
        }
        return (FieldType) field;
    }

    protected <DataType, FieldType extends UISimpleField<DataType>> void initializeWidgetValue(
            DataTypeWidget<DataType> widget, FieldType simpleField) {

        if (simpleField.getValue() != null) {
            DataType value = simpleField.getValue();
            widget.setValue(value);
        }
        // Fall back to the raw text when no typed value is available
        else if (simpleField.getStringValue() != null) {
            widget.setTextValue(simpleField.getStringValue());
        }
        else {
            // Sets null explicitly so a widget with no stored value starts out empty.
            widget.setValue(null);
        }
    }

}
