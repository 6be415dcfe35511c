/*
 * Holds the editable main properties of one content class. refresh copies a UIContentClass into
 * the widgets and enables or disables the name, description and special usage controls. The type
 * is always read-only text. The getters return the current widget values, with the description cut
 * to the column limit and the special usage list index used as its id. An overlong description is
 * also cut while the user edits, with a warning through the notification controller.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.content.client.bundle.ContentClassConstants;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;

/**
 * Main tab of the content class editor: name, description, type and special usage. The editor
 * reads the values back through the getters when it saves or copies.
 */
public class ContentClassMainView extends Composite {

	/** column cms_content_class.description is VARCHAR(4000) */
	private static final int MAX_DESCRIPTION_LENGTH = 4000;

	/** display names of ContentClass.Type, by type id */
	private static final String[] TYPES = { "Package", "Series", "Category", "Offer" };

	/** display names of ContentClass.SpecialUsage, by special usage id */
	private static final String[] SPECIAL_USAGES = { "None", "PreRoll", "PostRoll" };

	private ContentClassConstants constants = (ContentClassConstants) GWT.create(ContentClassConstants.class);
	private INotificationController notificationController;

	private TextBox txtName;
	private TextArea txtDescription;
	private Label lblType;
	private ListBox listSpecialUsage;

	public ContentClassMainView(INotificationController notificationController) {
		this.notificationController = notificationController;

		txtName = new TextBox();
		// The name input is capped at 255 characters by the browser.
		txtName.setMaxLength(255);

		txtDescription = new TextArea();
		txtDescription.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				String value = event.getValue();
				// Runs on the text area's change event: text longer than 4000 characters is cut to
				// its first 4000 and a warning shown, while shorter text is left alone.
				if (value != null && value.length() > MAX_DESCRIPTION_LENGTH) {
					txtDescription.setValue(value.substring(0, MAX_DESCRIPTION_LENGTH));
					ContentClassMainView.this.notificationController.showWarningMessage(
							constants.warningDescriptionTruncated());
				}
			}
		});

		lblType = new Label();

		listSpecialUsage = new ListBox();
		for (String usage : SPECIAL_USAGES) {
			listSpecialUsage.addItem(usage);
		}

		FlexTable table = new FlexTable();
		table.addStyleName("FormPanel");
		table.addStyleName("FormFieldTable");
		table.setWidget(0, 0, new Label("Name"));
		table.setWidget(0, 1, txtName);
		table.setWidget(1, 0, new Label("Description"));
		table.setWidget(1, 1, txtDescription);
		table.setWidget(2, 0, new Label("Type"));
		table.setWidget(2, 1, lblType);
		table.setWidget(3, 0, new Label("Special Usage"));
		table.setWidget(3, 1, listSpecialUsage);

		initWidget(table);
		addStyleName("ContentClassMainView");
	}

	public void refresh(UIContentClass contentClass, boolean isEditable) {
		txtName.setValue(contentClass.getName());
		// setValue here fires no change event, so a stored description longer than the limit is
		// not cut at load; getDescription covers that case.
		txtDescription.setValue(contentClass.getDescription());
		int typeId = contentClass.getTypeId();
		// A type id inside the table shows its name and any other id shows as the number itself,
		// e.g. typeId 7 displays "7".
		lblType.setText(typeId >= 0 && typeId < TYPES.length ? TYPES[typeId] : String.valueOf(typeId));
		int usageId = contentClass.getSpecialUsageId();
		// An out-of-range special usage id selects index 0, "None", so saving without a change
		// writes 0 back.
		listSpecialUsage.setSelectedIndex(usageId >= 0 && usageId < SPECIAL_USAGES.length ? usageId : 0);

		txtName.setEnabled(isEditable);
		txtDescription.setEnabled(isEditable);
		listSpecialUsage.setEnabled(isEditable);
	}

	public String getName() {
		return txtName.getValue();
	}

	public String getDescription() {
		String description = txtDescription.getValue();
		// Cut again here because the change handler only runs on user edits; e.g. a 4100 character
		// description returns its first 4000 characters.
		if (description != null && description.length() > MAX_DESCRIPTION_LENGTH) {
			description = description.substring(0, MAX_DESCRIPTION_LENGTH);
		}
		return description;
	}

	public int getSpecialUsageId() {
		int idx = listSpecialUsage.getSelectedIndex();
		// getSelectedIndex gives -1 when nothing is selected, which is returned as 0.
		return idx < 0 ? 0 : idx;
	}
}
