/*
 * Builds the editor for one simple content class field in a single horizontal panel. The panel
 * holds a value input chosen from the field's suggested values and data type, an optional parent
 * value label, a context menu anchor, and lock and disabled icons. refresh clears and rebuilds the
 * panel from the field each time. The constructor and the menu's Enable/Disable and Lock/Unlock
 * actions therefore all go through it after changing the model, while setRequired only redraws the
 * label. Value changes go to change handlers built with the field. At partner level a parent lock
 * disables the input and removes the menu.
 */
package com.sysavio.cms.portal.content.client.contentclass.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.bundle.IContentClassResourceBundle;
import com.sysavio.cms.portal.content.client.contentclass.dialog.FieldPropertiesDialog;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIFieldDataType;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedDateBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.DateConverter;

import java.util.Set;

/**
 * One simple field of a content class (or of a content class and partner pair): the default value
 * input, the lock and disabled icons and a context menu with Enable/Disable, Lock/Unlock and, at
 * content class level, Properties. Every change is written straight into the field model.
 */
public class ContentClassFieldWidget extends Composite {

	/** Level of the field: the content class itself, or a partner's metadata for a content class. */
	public enum Type { ContentClass, ContentClassPartner }

	/**
	 * Shared by all instances; supplies the context menu, lock and disabled images.
	 */
	private static final IContentClassResourceBundle bundle = GWT.create(IContentClassResourceBundle.class);

	/** stored format of DATE and TIME values (see UIContentClassField) */
	private static final String DATE_INPUT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * These match the patterns UIContentClassField parses DATE and TIME values with, so the stored
	 * shape stays fixed while the shown format may differ.
	 */
	private static final String TIME_INPUT_FORMAT = "HH:mm:ss";

	private final Type type;
	private final UIContentClassField field;
	/**
	 * False shows the input disabled and drops the context menu entirely, whatever the field's own
	 * flags.
	 */
	private final boolean isEditable;
	private final UIContentClass contentClass;
	/**
	 * May be null, in which case no label text is kept up to date.
	 */
	private final HTML label;
	private final HorizontalPanel rootPanel;
	private boolean required;

	/**
	 * Fields are assigned before refresh runs because refresh reads them all; required is still
	 * false here, so the asterisk appears only after setRequired(true).
	 */
	public ContentClassFieldWidget(Type type, UIContentClassField field, boolean isEditable, UIContentClass cc, HTML label) {
		this.type = type;
		this.field = field;
		this.isEditable = isEditable;
		this.contentClass = cc;
		this.label = label;
		rootPanel = new HorizontalPanel();
		initWidget(rootPanel);
		addStyleName("ContentClassFieldWidget");
		refresh();
	}

	public UIContentClassField getField() {
		return field;
	}

	public UIContentClass getContentClass() {
		return contentClass;
	}

	public boolean hasSuggestedValues() {
		return field.hasSuggestedValues();
	}

	/** Marks the label of a required field with an asterisk. */
	public void setRequired(boolean required) {
		this.required = required;
		refreshLabel();
	}

	/** Rebuilds the widget from the field, e.g. after the properties dialog changed it. */
	public void refresh() {
		rootPanel.clear();
		refreshLabel();

		// A partner cannot change a value its content class has locked.
		boolean parentLocked = type == Type.ContentClassPartner && field.isParentLocked();
		// An editable field that is neither disabled nor parent-locked gets an enabled input; a
		// read-only widget, a parent lock or a disabled field each turn it off.
		boolean enabled = isEditable && !parentLocked && !field.isDisabled();

		Widget valueWidget = createValueWidget(enabled);
		rootPanel.add(valueWidget);

		// Shows the content class's value in brackets next to the partner's own, e.g. (42).
		if (type == Type.ContentClassPartner && field.getParentValue() != null) {
			Label parentValue = new Label("(" + field.getParentValue() + ")");
			parentValue.addStyleName("ParentValue");
			parentValue.setTitle("Content class value");
			rootPanel.add(parentValue);
		}

		// No menu when nothing may be changed, so a parent lock also blocks Enable/Disable and
		// Lock/Unlock at partner level.
		if (isEditable && !parentLocked) {
			Image img = new Image(bundle.contextMenuImage());
			img.addStyleName("ContextMenuImage");
			Anchor contextMenuAnchor = new ImageAnchor(img);
			contextMenuAnchor.addClickHandler(new ContextMenuClickHandler());
			rootPanel.add(contextMenuAnchor);
		}

		Image lockImage = new Image(bundle.getLockImage());
		// Shown for the field's own lock and, at partner level, for a parent lock.
		lockImage.setVisible(field.isLocked() || parentLocked);
		rootPanel.add(lockImage);

		Image disabledImage = new Image(bundle.getDisabledImage());
		// Added even when hidden, so the panel always ends with both icons.
		disabledImage.setVisible(field.isDisabled());
		rootPanel.add(disabledImage);
	}

	private void refreshLabel() {
		if (label == null) {
			return;
		}
		// Falls back to the path when no display name is set.
		String name = field.getDisplayName() == null ? field.getPath() : field.getDisplayName();
		label.setText(name);
		if (required) {
			// setText escapes the name first, then the asterisk span is appended as markup so it
			// is not escaped.
			label.setHTML(label.getHTML() + "<span class=\"RequiredField\">*</span>");
		}
	}

	private Widget createValueWidget(boolean enabled) {
		// One handler serves whichever non-date input is built below; its widget info is null
		// unless the field is a TIME field without a time code.
		ContentClassValueChangeHandler handler = new ContentClassValueChangeHandler(field, createWidgetInfo());

		if (field.hasSuggestedValues()) {
			ListBox listBox = new ListBox();
			// The empty first entry stays selected when the stored value matches no option, and
			// lets the user clear the value.
			listBox.addItem("", "");
			Set<String> excluded = field.getFilteredSuggestedValueKeys();
			// At partner level, suggested values whose value is in the field's filtered key set
			// are skipped, while at content class level every one is listed. If several options
			// share the stored value, the last one ends up selected.
			for (KeyValuePair kvp : field.getSuggestedValues()) {
				// at partner level only the options the partner kept are offered
				if (type == Type.ContentClassPartner && excluded != null && excluded.contains(kvp.getValue())) {
					continue;
				}
				listBox.addItem(kvp.getKey(), kvp.getValue());
				if (kvp.getValue() != null && kvp.getValue().equals(field.getValue())) {
					listBox.setSelectedIndex(listBox.getItemCount() - 1);
				}
			}
			listBox.addChangeHandler(handler);
			listBox.setEnabled(enabled);
			return listBox;
		}

		if (field.getDataType() == UIFieldDataType.BOOLEAN) {
			ListBox listBox = new ListBox();
			listBox.addItem("", "");
			listBox.addItem("true", "true");
			listBox.addItem("false", "false");
			// Matching ignores case, so a stored TRUE selects index 1, while any other text leaves
			// the empty entry selected.
			if ("true".equalsIgnoreCase(field.getValue())) {
				listBox.setSelectedIndex(1);
			} else if ("false".equalsIgnoreCase(field.getValue())) {
				listBox.setSelectedIndex(2);
			}
			listBox.addChangeHandler(handler);
			listBox.setEnabled(enabled);
			return listBox;
		}

		if (field.getDataType() == UIFieldDataType.DATE) {
			// Parses with the stored pattern and shows the date in the field's display format, or
			// in the stored pattern when none is set.
			TypedDateBoxWidget dateBox = new TypedDateBoxWidget(
					new DateConverter(DATE_INPUT_FORMAT, displayFormat(DATE_INPUT_FORMAT)));
			dateBox.setValue(field.getValue());
			dateBox.addValueChangeHandler(new ContentClassDateValueChangeHandler(field));
			dateBox.setEnabled(enabled);
			return dateBox;
		}

		if (field.isMultiLineInput()) {
			TextArea textArea = new TextArea();
			textArea.setValue(field.getValue());
			textArea.addValueChangeHandler(handler);
			textArea.setEnabled(enabled);
			return textArea;
		}

		TextBox textBox = new TextBox();
		String value = field.getValue();
		// time stamps are shown in the display format and stored in the input format
		if (field.getDataType() == UIFieldDataType.TIME && !field.isTimeCodeType() && value != null) {
			try {
				WidgetInfo info = createWidgetInfo();
				// With display format h:mm a, the stored 13:45:00 is shown as 1:45 PM; parseStrict
				// throws on text that does not fit HH:mm:ss, and the stored text is then shown
				// unchanged.
				value = info.getDisplayFormat().format(info.getInputFormat().parseStrict(value));
			} catch (Exception ex) {
				// keep the stored text
			}
		}
		textBox.setValue(value);
		textBox.addValueChangeHandler(handler);
		textBox.setEnabled(enabled);
		return textBox;
	}

	private String displayFormat(String defaultFormat) {
		String format = field.getDisplayFormat();
		// A null or blank display format falls back to the given default.
		return (format == null || format.trim().length() < 1) ? defaultFormat : format;
	}

	private WidgetInfo createWidgetInfo() {
		// Time-code and non-TIME fields get null instead of formats.
		if (field.getDataType() != UIFieldDataType.TIME || field.isTimeCodeType()) {
			return null;
		}
		WidgetInfo info = new WidgetInfo();
		info.setInputFormat(DateTimeFormat.getFormat(TIME_INPUT_FORMAT));
		info.setDisplayFormat(DateTimeFormat.getFormat(displayFormat(TIME_INPUT_FORMAT)));
		return info;
	}

	private void setLocked(boolean locked) {
		field.setLocked(locked);
		// Rebuilds the widget so the icons and the input's enabled state match the new flag.
		refresh();
	}

	private void setDisabled(boolean disabled) {
		field.setDisabled(disabled);
		refresh();
	}

	/**
	 * Builds the menu on every click, so its items match the field's current state.
	 */
	private class ContextMenuClickHandler implements ClickHandler {

		@Override
		public void onClick(ClickEvent event) {
			// Auto-hide popup, so a click outside closes it without choosing an item.
			final PopupPanel menuPanel = new PopupPanel(true);
			menuPanel.addStyleName("ContentClassPopupPanel");

			// Client coordinates are relative to the viewport while popup positions are page
			// coordinates, so the scroll offsets are added.
			int x = event.getNativeEvent().getClientX() + Window.getScrollLeft();
			int y = event.getNativeEvent().getClientY() + Window.getScrollTop();
			menuPanel.setPopupPosition(x, y);

			MenuBar menu = new MenuBar(true);
			if (field.isDisabled()) {
				menu.addItem("Enable", new Command() {
					public void execute() {
						// Each command hides the popup before changing the field and rebuilding
						// the widget.
						menuPanel.hide();
						setDisabled(false);
					}
				});
			} else {
				menu.addItem("Disable", new Command() {
					public void execute() {
						menuPanel.hide();
						setDisabled(true);
					}
				});
			}
			if (field.isLocked()) {
				menu.addItem("Unlock", new Command() {
					public void execute() {
						menuPanel.hide();
						setLocked(false);
					}
				});
			} else {
				menu.addItem("Lock", new Command() {
					public void execute() {
						menuPanel.hide();
						setLocked(true);
					}
				});
			}
			// Properties is offered only at content class level; partner level gets just the
			// enable and lock toggles.
			if (type == Type.ContentClass) {
				menu.addItem("Properties...", new Command() {
					public void execute() {
						menuPanel.hide();
						// Gets this widget itself, whose getters expose the field and the content
						// class.
						FieldPropertiesDialog dialog = new FieldPropertiesDialog(ContentClassFieldWidget.this);
						dialog.center();
					}
				});
			}

			menuPanel.add(menu);
			menuPanel.show();
		}
	}
}
