package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelectorHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.MatchedItemTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * The field a normalization action works on (left-hand side) or takes its value from (right-hand
 * side): a box showing the field, which opens the field selector. A field under a matched item
 * of the rule's conditions is a matched field; its parent is that matched item.
 */
public class NormalizationActionField extends HorizontalContainer implements HasSelectionHandlers<IFieldTreeObject> {

	private final TextBoxWidget fieldBox = new TextBoxWidget();

	private final NormalizationRule rule;

	private final Object selector;

	private IFieldTreeObject selectedField;

	private IFieldTreeObject selectedFieldParent;

	private boolean matchedItem;

	private boolean fieldValid = true;

	private IFieldChangeChecker fieldChangeChecker;

	/**
	 * The left-hand field, chosen among the fields of the criteria type.
	 */
	public NormalizationActionField(NormalizationRule rule, CriteriaType critType) {
		this.rule = rule;
		this.selector = FieldSelector.getTree(critType, UiCriteriaMode.EPISODE);
		build();
	}

	/**
	 * The right-hand field, chosen among the fields of the data type (of the complex type for
	 * complex fields).
	 */
	public NormalizationActionField(UIDataType dataType, String complexType, NormalizationRule rule) {
		this.rule = rule;
		this.selector = ActionDataTypeSpecificFieldSelector.get(dataType);
		fieldBox.setTitle(complexType);
		build();
	}

	private void build() {
		fieldBox.setReadOnly(true);
		fieldBox.addStyleName("norm-action-field");
		fieldBox.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				showSelector();
			}
		});
		add(fieldBox);
	}

	private void showSelector() {
		FieldSelectorHandler handler = new FieldSelectorHandler() {
			@Override
			public void onSelection(TreeItem item) {
				if (fieldChangeChecker != null && !fieldChangeChecker.canChangeField()) {
					return;
				}
				select(item);
			}

			@Override
			public boolean isSelectable(TreeItem item) {
				return item.getUserObject() instanceof IFieldTreeObject
						&& ((IFieldTreeObject) item.getUserObject()).supportsActions();
			}
		};
		if (selector instanceof ActionDataTypeSpecificFieldSelector) {
			((ActionDataTypeSpecificFieldSelector) selector).show(fieldBox, selectedField, handler);
		} else {
			((FieldSelector) selector).show(fieldBox, selectedField, handler);
		}
	}

	private void select(TreeItem item) {
		IFieldTreeObject field = (IFieldTreeObject) item.getUserObject();
		IFieldTreeObject parent = field;
		boolean matched = false;
		// The nearest matched item at or above the field makes it a matched field.
		for (TreeItem i = item; i != null; i = i.getParentItem()) {
			if (i.getUserObject() instanceof MatchedItemTreeObject) {
				parent = (IFieldTreeObject) i.getUserObject();
				matched = true;
				break;
			}
		}
		if (!matched && item.getParentItem() != null && item.getParentItem().getUserObject() instanceof IFieldTreeObject) {
			parent = (IFieldTreeObject) item.getParentItem().getUserObject();
		}
		setSelection(field, parent, matched);
		SelectionEvent.fire(this, field);
	}

	private void setSelection(IFieldTreeObject field, IFieldTreeObject parent, boolean matched) {
		this.selectedField = field;
		this.selectedFieldParent = parent;
		this.matchedItem = matched;
		this.fieldValid = true;
		fieldBox.removeStyleName("pinkbox");
		fieldBox.setText(field.getFullDisplayName());
		fieldBox.setTitle(field.getAssetType() + field.getField());
	}

	/**
	 * Shows the given field as chosen (not a matched field).
	 */
	public void setFieldItem(IFieldTreeObject field) {
		setSelection(field, field, false);
	}

	/**
	 * Shows the field stored in an action: its asset type and xpath, and for a matched field the
	 * asset type and xpath of the matched item it is under.
	 */
	public void setFieldItem(String sectionType, String xpath, String rootSectionType, String rootxpath, boolean forMatched,
			UIFieldType fieldType, String displayName, UIDataType dataType, String complexType, String extendedDisplayName) {
		IFieldTreeObject field = FieldTreeCreator.getFieldTreeObject(fieldType, sectionType, xpath, displayName, dataType,
				complexType, extendedDisplayName);
		IFieldTreeObject parent = field;
		if (forMatched && rootxpath != null && !rootxpath.isEmpty()) {
			parent = FieldTreeCreator.getFieldTreeObject(fieldType, rootSectionType, rootxpath, rootxpath, dataType,
					complexType, rootxpath);
		}
		if (field == null) {
			setSimpleText(displayName, xpath);
			setErrorState();
			fieldValid = false;
			return;
		}
		setSelection(field, parent == null ? field : parent, forMatched);
	}

	/**
	 * Shows a text in place of a field that cannot be found.
	 */
	public void setSimpleText(String displayName, String xpath) {
		fieldBox.setText(displayName);
		fieldBox.setTitle(xpath);
	}

	public void setErrorState() {
		fieldBox.addStyleName("pinkbox");
	}

	public IFieldTreeObject getSelectedField() {
		return selectedField;
	}

	public IFieldTreeObject getSelectedFieldParent() {
		return selectedFieldParent;
	}

	/**
	 * The selector the field is chosen with: a FieldSelector, or an ActionDataTypeSpecificFieldSelector
	 * on the right-hand side.
	 */
	public Object getSelector() {
		return selector;
	}

	public boolean isMatchedItem() {
		return matchedItem;
	}

	public boolean isFieldValid() {
		return fieldValid;
	}

	public void setFieldValid(boolean fieldValid) {
		this.fieldValid = fieldValid;
	}

	public void setFieldChangeChecker(IFieldChangeChecker fieldChangeChecker) {
		this.fieldChangeChecker = fieldChangeChecker;
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<IFieldTreeObject> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
