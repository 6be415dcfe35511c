/*
 * Asks for one option's value and display name in a modal dialog and leaves the decision to the
 * listener. refresh loads both texts and hides any earlier error, so it belongs before each
 * showing. On Save the listener's onSave gets the two box values. A null return closes the dialog,
 * and any other string is shown above the form while the dialog stays open.
 */
package com.sysavio.cms.portal.content.client.contentclass.dialog;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Edits the value and display name of one option of a field. Save hands both to the listener; the
 * dialog closes only when the listener accepts them, else it shows the listener's message.
 */
public class EditOptionDialog extends DialogBox
{
    private final IEditOptionDialogListener listener;
    private final TextBox txtValue = new TextBox();
    private final TextBox txtDisplayName = new TextBox();
    /**
     * Hidden until the listener rejects a save; refresh hides it again.
     */
    private final Label lblError = new Label();

    public EditOptionDialog(IEditOptionDialogListener listener)
    {
        this.listener = listener;

        addStyleName("FieldPropertiesDialog");
        setModal(true);
        setText("Option");
        setGlassEnabled(true);

        FlexTable table = new FlexTable();
        table.addStyleName("FormFieldTable");
        table.setWidget(0, 0, new Label("Value"));
        table.setWidget(0, 1, txtValue);
        table.setWidget(1, 0, new Label("Display Name"));
        table.setWidget(1, 1, txtDisplayName);

        lblError.addStyleName("WidgetValidationError");
        lblError.setVisible(false);

        Button btnSave = new Button("Save");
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
                hide();
            }
        });

        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.addStyleName("ButtonPanel");
        buttonPanel.add(btnSave);
        buttonPanel.add(btnCancel);

        VerticalPanel rootPanel = new VerticalPanel();
        rootPanel.add(lblError);
        rootPanel.add(table);
        rootPanel.add(buttonPanel);
        setWidget(rootPanel);
    }

    public void refresh(String value, String displayName)
    {
        txtValue.setValue(value);
        txtDisplayName.setValue(displayName);
        // Clearing the text as well as hiding the label keeps a reused dialog from showing an old
        // message.
        lblError.setText("");
        lblError.setVisible(false);
    }

    private void onSave()
    {
        // The values go over untrimmed, exactly as typed; all checking is left to the listener.
        String message = listener.onSave(txtValue.getValue(), txtDisplayName.getValue());
        if (message != null) {
            lblError.setText(message);
            lblError.setVisible(true);
            return;
        }
        hide();
    }
}
