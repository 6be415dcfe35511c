package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * This widget is a text field with text box, image(search icon) and a tip type
 * popup editor, which show the metedatatree widget like a pull down to help
 * user choose the fields value.
 */

public class MetadataFieldWidget extends HorizontalContainer {
	/**
	 * Both prefixes are "$". A leading "$" marks the text as a metadata field reference rather
	 * than a literal value.
	 */
	private static final String FULL_DISPLAY_NAME_PREFIX = "$";
	private final static String FULL_NAME_PREFIX = "$";
	private static final String SCHEDULE_METADATA_TEXTBOX_STYLE = "schedule-metadata-textbox-style";
	String value;
	TextBoxWidget textBox;
	ImageWidget imageWidget;
	UiMetadataTree metadataTree;
	MetadataSelector metadataSelector;
	boolean editable = false;

	/**
	 * When editAble is true, the box accepts typing and the search icon opens the selector. When
	 * it is false, the box is read-only and clicking or focusing it opens the selector instead.
	 */
	public MetadataFieldWidget(boolean editAble) {
		super();
		textBox = new TextBoxWidget();
		imageWidget = new ImageWidget(
				"cms_scheduling_ui/images/popup_searchicon.png");
		this.setEditable(editAble);
		add(textBox);
		textBox.addStyleDependentName(SCHEDULE_METADATA_TEXTBOX_STYLE);
		MetadataFieldClickAndFocusHandler handler = new MetadataFieldClickAndFocusHandler();
		if (editable) {
			add(imageWidget);
			imageWidget.addClickHandler(handler);
		} else {
			textBox.addClickHandler(handler);
			textBox.addFocusHandler(handler);
		}
	}

	/**
	 * Widgets built from a tree are always read-only.
	 */
	public MetadataFieldWidget(UiMetadataTree tree) {
		this(false);
		this.setMetadataTree(tree);
	}

	/**
	 * set the textBox showing visible length.
	 * 
	 * @param visibleLength
	 */
	public void setVisibleLength(int visibleLength) {
		textBox.setVisibleLength(visibleLength);
	}

	/**
	 * Returns the text currently shown in the text box.
	 * 
	 * @return the text box content
	 */
	public String getText() {
		return textBox.getText();
	}

	/**
	 * Sets the text shown in the text box without changing the value.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		textBox.setText(text);
	}

	/**
	 * get Metadata tree in which includes the structure of fields.
	 * 
	 * @return the metadata tree
	 */
	public UiMetadataTree getMetadataTree() {
		return metadataTree;
	}

	/**
	 * set Metadata tree, after set, the value will be refresh by tree mapping
	 * 
	 * @param metadataTree
	 */
	public void setMetadataTree(UiMetadataTree metadataTree) {
		this.metadataTree = metadataTree;
		// Re-resolves the stored value so that the shown display name follows the new tree.
		resolveTextBox(value);
	}

	/**
	 * set whether the widget is editable or not.
	 * 
	 * @param editAble
	 */
	private void setEditable(boolean editAble) {
		this.editable = editAble;
		textBox.setReadOnly(!this.editable);
	}

	/**
	 * return the field name chosen based on tree if the text box shows a
	 * metadata field; otherwise returns the text box content.
	 * 
	 * @return the field name or the text
	 */
	public String getValue() {
		// Text starting with "$" is a display name, so the stored full name is returned instead.
		// Any other text is returned as typed.
		String text = textBox.getText();
		if (text != null && text.startsWith(FULL_NAME_PREFIX))
			return value;
		else
			return text;
	}

	/**
	 * set metadata field value if tree is set, the field value is mapping to
	 * full display name
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
		resolveTextBox(value);

	}

	public void setEnabled(boolean enabled) {
		textBox.setEnabled(enabled);
	}

	private void resolveTextBox(String value) {
		String text = value;
		if (value != null && value.startsWith(FULL_NAME_PREFIX)) {
			// Maps the stored "$"-prefixed full name to its display name through the current tree.
			text = Common.getMetadataFieldDisplayName(metadataTree, this.value);
		}
		this.setText(text);
	}

	private void showMetadataSelector() {
		String selectedFullDispalyName = null;
		String text = textBox.getText();
		// Strips the "$" so the selector can preselect the current field by its display name.
		if (text.startsWith(FULL_NAME_PREFIX)) {
			selectedFullDispalyName = text.substring(FULL_DISPLAY_NAME_PREFIX
					.length());
		}
		metadataSelector = new MetadataSelector(metadataTree, !editable,
				selectedFullDispalyName);
		metadataSelector
				.addSelectionHandler(new SelectionHandler<UiMetadataTree>() {
					@Override
					public void onSelection(SelectionEvent<UiMetadataTree> event) {
						UiMetadataTree metadataNode = event
								.getSelectedItem();
						// The box shows "$" plus the display name while value keeps "$" plus the
						// full name; getValue relies on this pairing.
						textBox.setText(FULL_NAME_PREFIX
								+ metadataNode.getFullDisplayName());
						value = FULL_NAME_PREFIX
								+ metadataNode.getFullName();
					}
				});
		int x = textBox.getAbsoluteLeft();
		int y = textBox.getAbsoluteTop();
		// In editable mode the selector opens just below the box so the box stays visible for
		// typing. Otherwise it opens over the box.
		if (editable) {
			y = textBox.getAbsoluteTop() + textBox.getOffsetHeight();
		}
		metadataSelector.show(x, y);
		if (editable) {
			// Selecting all lets the next keystrokes replace the current text.
			textBox.selectAll();
			textBox.setFocus(true);
		}
	}

	class MetadataFieldClickAndFocusHandler implements ClickHandler,
			FocusHandler {
		// A mouse click on an unfocused box fires focus and then click; only one selector is opened.
		private boolean openedOnFocus = false;

		@Override
		public void onClick(ClickEvent event) {
			if (openedOnFocus) {
				openedOnFocus = false;
				return;
			}
			showMetadataSelector();

		}

		@Override
		public void onFocus(FocusEvent event) {
			openedOnFocus = !editable;
			showMetadataSelector();
		}

	}
}
