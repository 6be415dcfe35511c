/*
 * Modal dialog that edits the properties of the field held by the given ContentClassFieldWidget.
 * The constructor builds a Main form whose rows depend on the field: read-only name and data type,
 * then min/max, batch, autofill and display-format controls. When the widget has suggested values,
 * it also builds an Options tab with a table of selectable options, and refresh copies the field's
 * current values into all these controls. Save checks the min/max flags kept by the text-box
 * change handlers, writes the controls back to the field, rebuilds the field's suggested and
 * filtered values from the option table, refreshes the widget and closes. Header and per-row popup
 * menus add, edit and delete option rows through EditOptionDialog, which reports back through
 * IEditOptionDialogListener.onSave.
 */
package com.sysavio.cms.portal.content.client.contentclass.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.bundle.IContentClassResourceBundle;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIFieldDataType;
import com.sysavio.cms.portal.content.client.contentclass.widget.ContentClassFieldWidget;
import com.sysavio.cms.portal.content.client.contentclass.widget.ImageAnchor;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldPropertiesDialog extends DialogBox 
{
    /**
     * Tooltips for the min and max boxes; the change handlers accept any integer of at least 1,
     * and the two-character limit caps it at 99.
     */
    private static final String TIP_MIN = "Enter positive integer from 1 to 99. Leave the field blank to use default (1) value.";
    private static final String TIP_MAX = "Enter positive integer from 1 to 99. Leave the field blank to use default (unlimited) value.";
    /**
     * CSS class added to a min or max box while its text fails validation and removed once it
     * passes.
     */
    private static final String ERROR_STYLE = "WidgetValidationError"; 
    
    /**
     * Created through GWT deferred binding; supplies the context menu image.
     */
    private static final IContentClassResourceBundle bundle = (IContentClassResourceBundle) GWT.create(IContentClassResourceBundle.class);
    
    /**
     * Owner of the field being edited; its getField() is read when building the form and written
     * on save.
     */
    private ContentClassFieldWidget widget;

    private TextBox txtName;
    private TextBox txtDataType;
    
    private TextBox txtMin;
    /**
     * Validity flags for the min and max boxes, set only by their change handlers; they start true
     * so untouched boxes never block Save.
     */
    private boolean minIsValid = true;
    private TextBox txtMax;
    private boolean maxIsValid = true;
    
    /**
     * Created only for fields that may be included in a batch and left null otherwise; refresh and
     * setMainValues test for null before use.
     */
    private CheckBox cbBatch;
    /**
     * Created together with listAutofillProvider, only when the field can have a default value.
     */
    private CheckBox cbAutofillable;
    private ListBox listAutofillProvider;
    
    /**
     * Row 0 is the header; each later row holds a checkbox, a value label, a display-name label
     * and, when options may be added, a menu anchor in columns 0 to 3. Stays null unless the
     * Options tab is built.
     */
    private FlexTable optionTable;
    
    // format for Date/Time data types
    private TextBox txtDisplayFormat;
    
    private Button btnSave;

    public FieldPropertiesDialog(ContentClassFieldWidget widget)
    {
        this.widget = widget;

        addStyleName("FieldPropertiesDialog");

        setModal(true);
        setText("Properties");
        setGlassEnabled(true);

        VerticalPanel rootPanel = new VerticalPanel();

        // Built first because it creates the text boxes and checkboxes that refresh later fills.
        Panel mainView = createMainView();
        
        // The Options tab, and with it optionTable, exists only when the widget reports suggested
        // values.
        if(widget.hasSuggestedValues()) {
            Panel optionsView = createOptionsView();
            TabContainer tabContainer = new TabContainer();
            tabContainer.add(mainView, "Main");
            tabContainer.add(optionsView, "Options");
            tabContainer.selectTab(0);
            rootPanel.add(tabContainer);
        }
        else {
            rootPanel.add(mainView);
        }

        Widget buttonPanel = createButtonPanel();
        rootPanel.add(buttonPanel);

        // Must run after createButtonPanel, since it enables btnSave, and after both views, since
        // it fills their controls.
        refresh();
        
        setWidget(rootPanel);
    }

    /**
     * Skips any control that was not created for this field by testing the same conditions used
     * when building it.
     */
    private void refresh() 
    {
        if (widget == null) {
            return;
        }

        UIContentClassField field = widget.getField();
        if (field == null) {
            return;
        }
               
        
        // check access permissions and enable/disable controls: Save button
        boolean canSave = ClientAuthorizationManager.isAuthorized(new String[] {
               "ContentClassManagement_View",
               "ContentClassManagement_Modify" });
        
        btnSave.setEnabled(canSave);
        
        
        txtName.setValue(field.getDisplayName());
        txtDataType.setValue(field.getDataType().name());

        if(field.isMultiValue()) {
            // A null min or max shows as blank, and a blank box is saved back as null by parseInt.
            txtMin.setValue((field.getMin() == null) ? "" : String.valueOf(field.getMin()));
            txtMax.setValue((field.getMax() == null) ? "" : String.valueOf(field.getMax()));
        }

        if(cbBatch != null) {
            cbBatch.setValue(field.isIncludeInBatch());
        }

        if(cbAutofillable!=null) {
            cbAutofillable.setValue(field.isAutofillable());
            String provider = field.getAutofillProvider();
            // If no item matches, the blank item selected in createMainView stays selected.
            if(provider!=null) {
                // select the stored provider, skipping the empty first item
                for(int i=1; i<listAutofillProvider.getItemCount(); i++) {
                    if(listAutofillProvider.getValue(i).equals(provider)) {
                        listAutofillProvider.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }

        if(UIFieldDataType.DATE==field.getDataType() ||
           UIFieldDataType.TIME==field.getDataType()) {
           txtDisplayFormat.setValue(field.getDisplayFormat());
        }

        if(field.hasSuggestedValues()) {
            refreshOptionTable(field);
        }
    }

    /**
     * Rebuilds the header row and one row per suggested value, checking each row unless its value
     * is in the field's filtered set; a null filtered set leaves every row checked.
     */
    private void refreshOptionTable(UIContentClassField field) 
    {
        optionTable.clear();

        // Add 'select all' check box
        final CheckBox mcb = new CheckBox();
        // Select-all copies its own state to the column 0 checkbox of every option row, skipping
        // header row 0.
        mcb.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                boolean selected = mcb.getValue();
                for(int row=1; row<optionTable.getRowCount(); row++) {
                    CheckBox cb = (CheckBox) optionTable.getWidget(row, 0);
                    cb.setValue(selected);
                }
            }
        });
        optionTable.setWidget(0, 0, mcb);

        optionTable.setWidget(0, 1, new Label("Value"));
        optionTable.setWidget(0, 2, new Label("Display Name"));
        for(int i=0; i<=2; i++) {
            optionTable.getCellFormatter().setStyleName(0, i, "portlet-tableHeader");
        }

        Anchor headerContextMenuAnchor;

        // The add menu appears only for fields that allow new options; the same test decides the
        // per-row anchors below.
        if(widget.getField().canAddOptions()) {
            headerContextMenuAnchor = new ImageAnchor(createContextMenuImage());
            HeaderContextMenuClickHandler headerContextMenuHandler = new HeaderContextMenuClickHandler();
            headerContextMenuAnchor.addClickHandler(headerContextMenuHandler);
            
            optionTable.setWidget(0, 3, headerContextMenuAnchor);
            optionTable.getCellFormatter().setStyleName(0, 3, "portlet-table-text");
        }

        // add options
        List<KeyValuePair> list = field.getSuggestedValues();
        Set<String> excludedItems = field.getFilteredSuggestedValueKeys();

        int row = 1;

        for(KeyValuePair kvp : list) {
            CheckBox cb = new CheckBox();
            // Example: values A and B with filtered set {B} give A checked and B unchecked.
            if(excludedItems==null || !excludedItems.contains(kvp.getValue())) {
                cb.setValue(true);
            }

            Anchor contextMenuAnchor = new ImageAnchor(createContextMenuImage());
            // Each handler keeps its row's value and display name so it can find the row again
            // later.
            ContextMenuClickHandler contextMenuHandler = new ContextMenuClickHandler(kvp.getValue(), kvp.getKey());
            contextMenuAnchor.addClickHandler(contextMenuHandler);

            optionTable.setWidget(row, 0, cb);
            optionTable.setWidget(row, 1, new Label(kvp.getValue()));
            optionTable.setWidget(row, 2, new Label(kvp.getKey()));
            for(int i=0; i<3; i++) {
                optionTable.getCellFormatter().setStyleName(row, i, "portlet-table-text");
            }

            if(widget.getField().canAddOptions()) {
                optionTable.setWidget(row, 3, contextMenuAnchor);
                optionTable.getCellFormatter().setStyleName(row, 3, "portlet-table-text");
            }

            row++;
        }
    }

    /**
     * The row counter only advances for controls that apply to this field, so skipped controls
     * take no line and stay null.
     */
    private Panel createMainView()
    {
        SimplePanel panel = new SimplePanel();
        panel.addStyleName("ContentClassEditView");

        // With no field, an empty panel is returned and no controls are created.
        if (widget == null || widget.getField() == null) {
            return panel;
        }

        final UIContentClassField field = widget.getField();

        final FlexTable table = new FlexTable();

        table.addStyleName("FormPanel");
        table.addStyleName("FormFieldTable");

        int row = 0;

        txtName = new TextBox();
        txtName.setEnabled(false);
        table.setWidget(row, 0, new Label("Field Name"));
        table.setWidget(row, 1, txtName);
        row++;

        txtDataType = new TextBox();
        txtDataType.setEnabled(false);
        table.setWidget(row, 0, new Label("Data Type"));
        table.setWidget(row, 1, txtDataType);
        row++;

        final UIContentClassField uiField = widget.getField();
        
        if(uiField.isMultiValue()) {
            txtMin = new TextBox();
            // Two characters at most; together with the check for at least 1 below, the accepted
            // range is 1 to 99.
            txtMin.setMaxLength(2);
            txtMin.setTitle(TIP_MIN);
            txtMin.addValueChangeHandler(new ValueChangeHandler<String>() {
                public void onValueChange(ValueChangeEvent<String> event) 
                {
                    Widget widget = (Widget) event.getSource();
                    // Blank input is valid and means the default; otherwise the trimmed text must
                    // parse to at least 1. Example: '0' or 'x' marks the box invalid and blocks
                    // Save, while ' 5' passes.
                    String value = trim(event.getValue());
                    if (! isEmpty(value)) {
                        Integer iVal = parseInt(value);
                        if (iVal == null || iVal.intValue() < 1) {
                            widget.addStyleName(ERROR_STYLE);
                            minIsValid = false;
                            return;
                        }
                    }
                    // valid value
                    widget.removeStyleName(ERROR_STYLE);
                    minIsValid = true;
                }
            });
            table.setWidget(row, 0, new Label("Min Occurrence"));
            table.setWidget(row, 1, txtMin);
            row++;

            txtMax = new TextBox();
            txtMax.setMaxLength(2);
            txtMax.setTitle(TIP_MAX);
            // Same rule as the min box, tracked in maxIsValid.
            txtMax.addValueChangeHandler(new ValueChangeHandler<String>() { 
                public void onValueChange(ValueChangeEvent<String> event) {
                    Widget widget = (Widget) event.getSource();
                    String value = trim(event.getValue());
                    if (! isEmpty(value)) {
                        Integer iVal = parseInt(value);
                        if (iVal == null || iVal.intValue() < 1) {
                            widget.addStyleName(ERROR_STYLE);
                            maxIsValid = false;
                            return;
                        }
                    }
                    // valid value
                    widget.removeStyleName(ERROR_STYLE);
                    maxIsValid = true;
                }
            });
            table.setWidget(row, 0, new Label("Max Occurrence"));
            table.setWidget(row, 1, txtMax);
            row++;
        }

        // Batch inclusion is offered for single-value fields, or for multi-value fields whose max
        // is exactly 1; a multi-value field with a null max does not get it.
        if(!uiField.isMultiValue() || (uiField.getMax() != null && uiField.getMax() == 1)) {
            cbBatch = new CheckBox();
            table.setWidget(row, 0, new Label("Include in Batch"));
            table.setWidget(row, 1, cbBatch);
            row++;
        }

        if(uiField.canHaveDefaultValue()) {
            cbAutofillable = new CheckBox();

            listAutofillProvider = new ListBox();
            // Blank first item with a null value, so the field can be left without a provider.
            listAutofillProvider.addItem("", (String) null);

            if (widget != null) {
                UIContentClass cc = widget.getContentClass();
                if (cc != null) {
                    List<KeyValuePair> providers = cc.getAutofillProviders();
                    if(providers!=null) {
                        for (KeyValuePair kvp : providers) {
                            // Each provider's value is shown as the item text, and its key is the
                            // item value stored on save.
                            listAutofillProvider.addItem(kvp.getValue(), kvp.getKey());
                        }
                    }
                }
            }

            listAutofillProvider.setSelectedIndex(0);

            table.setWidget(row, 0, new Label("Auto Fillable"));
            table.setWidget(row, 1, cbAutofillable);
            row++;

            table.setWidget(row, 0, new Label("Autofill Provider"));
            table.setWidget(row, 1, listAutofillProvider);
            row++;
        }

        // Offered only for DATE and TIME fields, matching the checks in refresh and setMainValues.
        if(UIFieldDataType.DATE==field.getDataType() ||
           UIFieldDataType.TIME==field.getDataType()) {
            txtDisplayFormat = new TextBox();
            table.setWidget(row, 0, new Label("Display Format"));
            table.setWidget(row, 1, txtDisplayFormat);
            row++;
        }
        
        panel.add(table);
        return panel;
    }

    /**
     * The rows of the option table are filled later by refresh, not here.
     */
    private Panel createOptionsView()
    {
        VerticalPanel contentPanel = new VerticalPanel();
        contentPanel.addStyleName("Content");
        
        // Create table for the options of this field
        createOptionTable();

        VerticalPanel formPanel = new VerticalPanel();
        formPanel.addStyleName("FormFieldTable");
        formPanel.add(optionTable);

        contentPanel.add(formPanel);
        
        return contentPanel;
    }

    private void createOptionTable()
    {
        optionTable = new FlexTable();
        optionTable.addStyleName("portletTable");
    }

    private Widget createButtonPanel()
    {
        btnSave = new Button("Save");
        btnSave.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event)
            {
                onSave();
            }
        });

        Button btnCancel = new Button("Cancel");
        btnCancel.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event)
            {
                onCancel();
            }
        });

        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.addStyleName("ButtonPanel");
        buttonPanel.add(btnSave);
        buttonPanel.add(btnCancel);

        return buttonPanel;
    }

    /**
     * Only reports the flags kept by the min and max handlers; it does not re-read the boxes.
     */
    private boolean validate() {
        if(!minIsValid) {
            return false;
        }
        if(!maxIsValid) {
            return false;
        }
        return true;
    }

    /**
     * Nothing is written when validation fails, and the dialog then stays open; the field is
     * updated before widget.refresh redraws it.
     */
    private void onSave()
    {
        if(!validate()) {
            return;
        }
        setMainValues();
        setOptions();
        widget.refresh();
        hide();
    }

    private void onCancel()
    {
        hide();
    }

    private void setMainValues()
    {
        UIContentClassField uiField = widget.getField();

        if(uiField.isMultiValue()) {
            // Blank or unparsable text becomes null; for example, '' makes Integer.parseInt throw,
            // and parseInt catches that and returns null.
            uiField.setMin(FieldPropertiesDialog.parseInt(txtMin.getValue()));
            uiField.setMax(FieldPropertiesDialog.parseInt(txtMax.getValue()));
        }

        if(cbBatch != null) {
            uiField.setIncludeInBatch(cbBatch.getValue());
        }

        if(cbAutofillable!=null) {
            uiField.setAutofillable(cbAutofillable.getValue());
            // If nothing is selected, the index is -1 and getValue throws, so the provider is
            // cleared instead.
            try {
                int idx = listAutofillProvider.getSelectedIndex();
                String value = listAutofillProvider.getValue(idx);
                uiField.setAutofillProvider(value);
            }
            catch(Exception ex) {
                uiField.setAutofillProvider(null);
            }
        }

        if(UIFieldDataType.DATE==uiField.getDataType() ||
           UIFieldDataType.TIME==uiField.getDataType()) {
            // Trimmed; an empty box stores an empty string, not null.
            uiField.setDisplayFormat(FieldPropertiesDialog.trim(txtDisplayFormat.getValue()));
        }
    }
    
    private static String trim(String str) 
    {
        return (str == null) ? null : str.trim();
    }

    private static boolean isEmpty(String str)
    {
        return str == null || str.length() < 1;
    }

    /**
     * Example: ' 12 ' gives 12, while null, '' or '7a' give null.
     */
    private static Integer parseInt(String str) 
    {
        if (str == null) {
            return null;
        }
        str = str.trim();
        try {
            return Integer.parseInt(str);
        }
        catch (Exception ex) {
        }
        return null;
    }

    /**
     * Stores the rows in table order, including unchecked ones, and records the unchecked values
     * as filtered. Example: A checked and B unchecked give suggested [A, B] and filtered {B}, and
     * a field value of B is then cleared.
     */
    private void setOptions()
    {
        if(optionTable == null) {
            return;
        }

        List<KeyValuePair> options = new ArrayList<KeyValuePair>();
        Set<String> filteredKeys = new HashSet<String>();

        // starting from 1 to ignore header
        for(int row=1; row<optionTable.getRowCount(); row++) {
            CheckBox cb = (CheckBox) optionTable.getWidget(row, 0);
            Label lblValue = (Label) optionTable.getWidget(row, 1);
            Label lblDisplayName = (Label) optionTable.getWidget(row, 2);
            String value = lblValue.getText();
            String displayName = lblDisplayName.getText();
            // The display name becomes the key and the option value becomes the value, the same
            // pairing refreshOptionTable reads.
            options.add(new KeyValuePair(displayName, value));
            if(!cb.getValue()) {
                filteredKeys.add(value);
            }
        }

        widget.getField().setSuggestedValues(options);
        widget.getField().setFilteredSuggestedValueKeys(filteredKeys);

        // clear value if it is filtered out
        String oldValue = widget.getField().getValue();
        if(oldValue!=null && filteredKeys.contains(oldValue)) {
            widget.getField().setValue(null);
        }
    }
    
    private Image createContextMenuImage()
    {
        Image img = new Image(bundle.contextMenuImage());
        img.addStyleName("ContextMenuImage");
        return img;
    }
    
    /**
     * Returns the first row after the header whose value label equals the given value, or -1 for
     * null or no match.
     */
    private int findOptionRowIndexByValue(String value)
    {
        if(value==null) {
            return -1;
        }
        for(int row=1; row<optionTable.getRowCount(); row++) {
            Label lblValue = (Label) optionTable.getWidget(row, 1);
            if(value.equals(lblValue.getText())) {
                return row;
            }
        }    
        return -1;
    }
    
    private void deleteOption(String value)
    {
        int row = findOptionRowIndexByValue(value); 
        // Rejects -1 and the header row.
        if(row > 0) {
            optionTable.removeRow(row);
        }
    }
    
    private void changeOption(int rowIndex, String value, String displayName)
    {
        // Row 0 and out-of-range indexes such as -1 are ignored.
        if(rowIndex > 0 && rowIndex < optionTable.getRowCount()) {
            Label lblValue = (Label) optionTable.getWidget(rowIndex, 1);
            lblValue.setText(value);
            Label lblName = (Label) optionTable.getWidget(rowIndex, 2);
            lblName.setText(displayName);
        }
    }
    
    /**
     * Returns the first problem found as a message, or null if the pair is accepted. The blank
     * checks trim the text, but the stored text is not trimmed. BOOLEAN accepts true or false in
     * any letter case, INTEGER and FLOAT values must parse, and other types only need to be
     * non-blank.
     */
    private String validateOption(String value, String displayName)
    {            
        if(value==null || value.trim().length() < 1) {
            return "Value could not be empty";
        }
        if(displayName==null || displayName.trim().length() < 1) {
            return "Display name could not be empty";
        }
        UIFieldDataType type = widget.getField().getDataType();
        if(type==UIFieldDataType.BOOLEAN) {
            if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                return "Invalid boolean value. Valid values are 'true' or 'false'";
            }
        }
        if(type==UIFieldDataType.INTEGER) {
            try {
                Integer.parseInt(value);
            } 
            catch(Exception ex) {
                return "Invalid integer value";
            }
        }
        if(type==UIFieldDataType.FLOAT) {
            try {
                Double.parseDouble(value);
            } 
            catch(Exception ex) {
                return "Invalid float value";
            }
        }
        return null;
    }

    /**
     * Appends a checked row at the end; the anchor is placed without testing canAddOptions,
     * because this is only reached from the header menu, which exists only when options may be
     * added.
     */
    private void addOption(String value, String displayName)
    {
        CheckBox cb = new CheckBox();
        cb.setValue(true);

        Anchor contextMenuAnchor = new ImageAnchor(createContextMenuImage());
        ContextMenuClickHandler contextMenuHandler = new ContextMenuClickHandler(value, displayName);
        contextMenuAnchor.addClickHandler(contextMenuHandler);

        int row = optionTable.getRowCount();
        optionTable.setWidget(row, 0, cb);
        optionTable.setWidget(row, 1, new Label(value));
        optionTable.setWidget(row, 2, new Label(displayName));
        optionTable.setWidget(row, 3, contextMenuAnchor);
        for(int i=0; i<=3; i++) {
            optionTable.getCellFormatter().setStyleName(row, i, "portlet-table-text");
        }
    }
    
    /**
     * Offers 'Add New...' from the header and, as the dialog listener, appends the entered option
     * once it is valid.
     */
    private class HeaderContextMenuClickHandler implements ClickHandler, IEditOptionDialogListener
    {
        HeaderContextMenuClickHandler() {
        }
        
        public void onClick(ClickEvent event) 
        {
            // Auto-hide popup: a click outside it closes it.
            final PopupPanel menuPanel = new PopupPanel(true);
            menuPanel.addStyleName("ContentClassPopupPanel");
            
            // Client coordinates plus the scroll offsets give the page position where the popup is
            // placed.
            int x = event.getNativeEvent().getClientX() + Window.getScrollLeft();
            int y = event.getNativeEvent().getClientY() + Window.getScrollTop();
            menuPanel.setPopupPosition(x, y);

            MenuBar menu = new MenuBar(true);
            
            menu.addItem("Add New...", new Command() {
                public void execute() {
                    menuPanel.hide(); 
                    EditOptionDialog dialog = new EditOptionDialog(HeaderContextMenuClickHandler.this);
                    dialog.refresh("", "");
                    dialog.center();
                }
            });
            
            menuPanel.add(menu);
            menuPanel.show();
        }
        
        @Override
        public String onSave(String newValue, String newDisplayName) 
        {
            // On a validation message the table is left unchanged and the message is returned.
            String validationError = validateOption(newValue, newDisplayName);
            if(validationError != null) {
                return validationError;
            }
            addOption(newValue, newDisplayName);
            
            return null;
        }
    }
    
    /**
     * Finds its row by optionValue, which is updated after each edit so that later edits and
     * deletes still find the row.
     */
    private class ContextMenuClickHandler implements ClickHandler, IEditOptionDialogListener
    {
        private String optionValue;
        private String optionDisplayName;
        /**
         * Row captured when Edit is chosen; -1 until then.
         */
        private int lastOptionIndex = -1;
        /**
         * Only CMD_EDIT is ever set, and onSave does nothing but return null for any other value.
         */
        private int lastCommand;
        private static final int CMD_EDIT = 1;

        ContextMenuClickHandler(String value, String displayName) {
            optionValue = value;
            optionDisplayName = displayName;
        }

        public void onClick(ClickEvent event) 
        {
            final PopupPanel menuPanel = new PopupPanel(true);
            menuPanel.addStyleName("ContentClassPopupPanel");
            
            int x = event.getNativeEvent().getClientX() + Window.getScrollLeft();
            int y = event.getNativeEvent().getClientY() + Window.getScrollTop();
            menuPanel.setPopupPosition(x, y);

            MenuBar menu = new MenuBar(true);
            
            menu.addItem("Edit...", new Command() {
                public void execute() {
                    menuPanel.hide(); 
                    lastCommand = CMD_EDIT;
                    // Looked up when Edit is chosen, since earlier deletions may have shifted the
                    // rows.
                    lastOptionIndex = findOptionRowIndexByValue(optionValue);
                    EditOptionDialog dialog = new EditOptionDialog(ContextMenuClickHandler.this);
                    dialog.refresh(optionValue,  optionDisplayName);
                    dialog.center();
                }
            });
            
            menu.addItem("Delete", new Command() {
                public void execute() {
                    deleteOption(optionValue);
                    menuPanel.hide(); 
                }
            });
            
            menuPanel.add(menu);
            menuPanel.show();
        }
        
        @Override
        public String onSave(String newValue, String newDisplayName) 
        {
            switch(lastCommand) {
                case CMD_EDIT:
                    String validationError = validateOption(newValue, newDisplayName);
                    if(validationError != null) {
                        return validationError;
                    }
                    optionValue = newValue;
                    optionDisplayName = newDisplayName;

                    // Uses the row captured when Edit was chosen.
                    changeOption(lastOptionIndex, newValue, newDisplayName);
            }
            return null;
        }
    }
}
