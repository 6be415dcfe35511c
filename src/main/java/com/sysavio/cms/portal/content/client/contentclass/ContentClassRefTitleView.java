/*
 * Edits the reference title of a content class in a GWT form: a display name, the content classes
 * it may reference, and a relationship kind. The constructor builds the widgets and `refresh`
 * fills them from a `UIContentClass`. `refresh` sets the name and relationship at once, but fills
 * the two list boxes only later, when the asynchronous server call returns. The arrow buttons move
 * entries between the two list boxes. `buildRefTitle` reads the current widget state back into a
 * new `UIContentClassReferenceTitle`, so calling it before the callback runs sees whatever the
 * lists held before.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.bundle.I18nContentClassConstants;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassReferenceTitle;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewService;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewServiceAsync;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentClassRefTitleView extends Composite {
	public static final String STYLE_NAME_CONTENTCLASS_ALLOWED_LIST_BOX = "contentclass-allowed-ListBox";
	public static final String RELATIONSHIP = "relationship";
	I18nContentClassConstants constants = new I18nContentClassConstants("content");
	private static final String RELATIONSHIP_STYLE = "contentclass-relationship";
	/**
	 * Caps the display name text box at 24 characters.
	 */
	private static final int DISPLAY_NAME_LENGTH = 24;
	private final static I18nContentMessages MESSAGES = new I18nContentMessages();
	private SimpleContainer rootContainer;
	private TextBox displayNameField;
	private HorizontalPanel allowedContentClassesField;
	private ListBoxWidget<UIContentClass> availableContentListBox = new ListBoxWidget<UIContentClass>();
	private ListBoxWidget<UIContentClass> selectedContentClassListBox = new ListBoxWidget<UIContentClass>();
	private ButtonWidget exclude = new ButtonWidget("> ");
	private ButtonWidget include = new ButtonWidget("< ");
	private ButtonWidget excludeAll = new ButtonWidget(">>");
	private ButtonWidget includeAll = new ButtonWidget("<<");
	private HorizontalContainer relationshipField;
	private RadioButtonWidget relationshipContains;
	private RadioButtonWidget relationshipOneToMany;
	private RadioButtonWidget relationshipManyToMany;
	/**
	 * Keys are the exact `Relationship` enum constant names, because `buildRefTitle` turns a key
	 * back into the enum with `valueOf` and `refresh` looks up a button by `name()`.
	 */
	private Map<String, RadioButtonWidget> relationshipContainsMap = new HashMap<String, RadioButtonWidget>();
	private IContentClassViewServiceAsync service = (IContentClassViewServiceAsync) GWT
			.create(IContentClassViewService.class);
	/**
	 * Receives the server error message when loading the content class list fails.
	 */
	private ResizableContainer parentContainer;
	
	/**
	 * Constructor method that instantiate objects and bind handler.
	 * 
	 * 
	 * @param parentContainer
	 *            the container used to show error messages
	 */
	public ContentClassRefTitleView(ResizableContainer parentContainer) {
		this.parentContainer = parentContainer;
		rootContainer = new SimpleContainer();
		// The `Composite` wraps `rootContainer`; the form table is placed into it at the end of
		// the constructor.
		initWidget(rootContainer);
		displayNameField = new TextBox();
		displayNameField.setMaxLength(DISPLAY_NAME_LENGTH);

		// Trims the text after the user edits it. The handler's `setText` does not raise another
		// value change event, so it does not loop.
		displayNameField.addValueChangeHandler(new ValueChangeHandler<String>(){
			public void onValueChange(ValueChangeEvent<String> event) {
				if(event.getValue() != null)
					displayNameField.setText(event.getValue().trim());
			}
		});
		
		allowedContentClassesField = createDialogBox();
		// All three buttons share the group name `RELATIONSHIP`, so the browser keeps at most one
		// of them checked.
		relationshipContains = new RadioButtonWidget(RELATIONSHIP,
				constants.contains());

		relationshipOneToMany = new RadioButtonWidget(RELATIONSHIP,
				constants.oneToMany());

		relationshipManyToMany = new RadioButtonWidget(RELATIONSHIP,
				constants.manyToMany());

		relationshipContainsMap.put(UIContentClassReferenceTitle.Relationship.contains.name(), relationshipContains);
		relationshipContainsMap.put(UIContentClassReferenceTitle.Relationship.oneToMany.name(), relationshipOneToMany);
		relationshipContainsMap.put(UIContentClassReferenceTitle.Relationship.manyToMany.name(), relationshipManyToMany);

		
		relationshipField = createRadioContainer(relationshipContains,
				relationshipOneToMany, relationshipManyToMany);

		// Three label/field rows: display name, the allowed-classes chooser and the relationship
		// radios.
		FlexTable table = new FlexTable(); 
		table.addStyleName("FormPanel");
		table.addStyleName("FormFieldTable");
		table.setWidget(0, 0, new Label(constants.labelDisplayName()));
		table.setWidget(0, 1, displayNameField);
		table.setWidget(1, 0, new Label(constants.labelAllowedContentClasses()));
		table.setWidget(1, 1, allowedContentClassesField);
		table.setWidget(2, 0, new Label(constants.labelRelationship()));
		table.setWidget(2, 1, relationshipField);
		
		
		rootContainer.setWidget(table);
	}

	/**
	 * Lays the three radios in a row, with 10px empty spacers between them. It disables all three,
	 * so here the relationship can be seen but not changed by the user.
	 */
	private HorizontalContainer createRadioContainer(
			RadioButtonWidget relationshipContains,
			RadioButtonWidget relationshipOneToMany,
			RadioButtonWidget relationshipManyToMany) {

		HorizontalContainer container = new HorizontalContainer();
		container.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		container.addStyleName(RELATIONSHIP_STYLE);
		container.add(relationshipContains);
		HorizontalPanel space = new HorizontalPanel();
		LabelWidget label = new LabelWidget();
		space.add(label);
		space.setCellWidth(label, "10px");
		container.add(space);
		container.add(relationshipOneToMany);
		HorizontalPanel space2 = new HorizontalPanel();
		LabelWidget label2 = new LabelWidget();
		space2.add(label2);
		space2.setCellWidth(label2, "10px");
		container.add(space2);
		container.add(relationshipManyToMany);
		relationshipContains.setEnabled(false);
		relationshipOneToMany.setEnabled(false);
		relationshipManyToMany.setEnabled(false);
		return container;
	}

	/**
	 * Fills the view from the given content class and fetches the list of
	 * content classes from the server.
	 */
	public void refresh(final UIContentClass contentClass, boolean isEditable) {
		// With no reference titles the name box is blank; `isEditable` only governs the name box.
		displayNameField.setText(contentClass.getReferenceTitles() == null ? ""
				: contentClass.getReferenceTitles().getDisplayName());
		displayNameField.setEnabled(isEditable);
		// Returns at once; `loadContentClass` fills the list boxes only when the response arrives.
		service.getContentClassListWithoutMetadata(new NeptuneAsyncCallback<List<UIContentClass>>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				parentContainer.setErrorMessage(caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(List<UIContentClass> result) {
				loadContentClass(contentClass, result);
			}
		});
		
		// Runs before the server responds. It ticks the stored relationship, or `manyToMany` when
		// the class has no reference titles yet.
		relationshipContainsMap.get(contentClass.getReferenceTitles() == null?
				UIContentClassReferenceTitle.Relationship.manyToMany.name() : 
					contentClass.getReferenceTitles().getRelationship().name()).setValue(true);

	}

	/**
	 * This method used to create a listbox for selecting content class for the
	 * content class.
	 * 
	 * @return the panel
	 */
	private HorizontalPanel createDialogBox() {

		// Create a panel to layout the content
		HorizontalPanel dialogContents = new HorizontalPanel();
		// Left to right: the selected list, the arrow buttons, then the available list. So "<"
		// moves entries into the selected list and ">" moves them out.
		dialogContents.setHeight("15em");
		selectedContentClassListBox.setStyleName(STYLE_NAME_CONTENTCLASS_ALLOWED_LIST_BOX);
		selectedContentClassListBox.setVisibleItemCount(10);

		VerticalPanel multiBoxPanel = new VerticalPanel();
		multiBoxPanel.setSpacing(1);
		multiBoxPanel.add(new HTML(MESSAGES.labelSelectedContentClassList()));
		multiBoxPanel.add(selectedContentClassListBox);
		dialogContents.add(multiBoxPanel);

		// Drops the default button style so that `arrowButton` alone styles the arrows.
		include.removeStyleName("gwt-Button");
		include.addStyleName("arrowButton");
		include.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Moves only the highlighted entries. It removes them from the source before
				// adding them to the target, and does nothing when none are highlighted.
				List<UIContentClass> selectedContentClass = getSelectedContentClass(availableContentListBox);
				removeSelectedContentClass(selectedContentClass,
						availableContentListBox);
				addSelectedContentClass(selectedContentClass,
						selectedContentClassListBox);
			}
		});
		includeAll.removeStyleName("gwt-Button");
		includeAll.addStyleName("arrowButton");
		includeAll.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Copying first keeps this list independent of the box that
				// `removeSelectedContentClass` is about to empty.
				List<UIContentClass> allItems = new ArrayList<UIContentClass>(
						availableContentListBox.getAllItems());
				removeSelectedContentClass(allItems, availableContentListBox);
				addSelectedContentClass(allItems, selectedContentClassListBox);
			}
		});
		exclude.removeStyleName("gwt-Button");
		exclude.addStyleName("arrowButton");
		exclude.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				List<UIContentClass> selectedContentClasses = getSelectedContentClass(selectedContentClassListBox);
				removeSelectedContentClass(selectedContentClasses,
						selectedContentClassListBox);
				addSelectedContentClass(selectedContentClasses,
						availableContentListBox);
			}
		});
		excludeAll.removeStyleName("gwt-Button");
		excludeAll.addStyleName("arrowButton");
		excludeAll.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				List<UIContentClass> allItems = new ArrayList<UIContentClass>(
						selectedContentClassListBox.getAllItems());
				removeSelectedContentClass(allItems,
						selectedContentClassListBox);
				addSelectedContentClass(allItems, availableContentListBox);
			}
		});
		// add buttons between two list Boxes
		VerticalPanel buttonsPanel = new VerticalPanel();
		buttonsPanel.setSpacing(5);
		// Two empty entries push the arrow buttons down from the top of the column.
		buttonsPanel.add(new HTML("")); // To add some space at top.
		buttonsPanel.add(new HTML(""));
		buttonsPanel.add(include);
		buttonsPanel.add(includeAll);
		buttonsPanel.add(exclude);
		buttonsPanel.add(excludeAll);
		dialogContents.add(buttonsPanel);

		availableContentListBox.setStyleName(STYLE_NAME_CONTENTCLASS_ALLOWED_LIST_BOX);
		availableContentListBox.setVisibleItemCount(10);

		VerticalPanel multiBoxPanel1 = new VerticalPanel();
		multiBoxPanel1.setSpacing(1);
		multiBoxPanel1.add(new HTML(MESSAGES.labelAvailableContentClassList()));
		multiBoxPanel1.add(availableContentListBox);
		dialogContents.add(multiBoxPanel1);

		return dialogContents;
	}

	/**
	 * Loads allowed and available content classes in the lists.
	 * 
	 * @param currentContentClass
	 *            the content class being shown.
	 * @param allContentClasses
	 *            content classes from the server.
	 */
	private void loadContentClass(UIContentClass currentContentClass,
			List<UIContentClass> allContentClasses) {

		// Both boxes are cleared before filling, so repeated `refresh` calls do not pile up
		// duplicate entries.
		selectedContentClassListBox.clear();
		List<UIContentClass> allowedContentClasses = (currentContentClass
				.getReferenceTitles() == null ? new ArrayList<UIContentClass>()
				: currentContentClass.getReferenceTitles()
						.getAllowedContentClasses());
		for (UIContentClass contentClass : allowedContentClasses) {
			selectedContentClassListBox
					.addItem(contentClass.getName(), contentClass);
		}
		availableContentListBox.clear();
		// Changes the server's list in place, matching entries by `UIContentClass` equality.
		// Example: the server returns A, B, C, D; the current class is A and C is allowed. C is in
		// the selected box; removing C and then A leaves B and D as available.
		allContentClasses.removeAll(allowedContentClasses);
		allContentClasses.remove(currentContentClass);
		for (UIContentClass contentClass : allContentClasses) {
			availableContentListBox.addItem(contentClass.getName(),
					contentClass);
		}
	}

	/**
	 * This method used for getting all Selected content classes
	 * 
	 * @param lbox
	 *            the lbox
	 * @return the selected content class list
	 */
	private List<UIContentClass> getSelectedContentClass(
			ListBoxWidget<UIContentClass> lbox) {

		// Walks every index in list order and collects the highlighted entries. With nothing
		// highlighted it returns an empty list, which the add and remove helpers ignore.
		List<UIContentClass> selectedContentClass = new ArrayList<UIContentClass>();
		for (int index = 0; index < lbox.getItemCount(); index++) {

			if (lbox.isItemSelected(index)) {
				selectedContentClass.add(lbox
						.getItem(index));
			}
		}
		return selectedContentClass;
	}

	/**
	 * The method used for adding Selected items in list.
	 * 
	 * @param selectedContentClasses
	 *            the selected content class
	 * @param lbox
	 *            the lbox
	 */
	private void addSelectedContentClass(
			List<UIContentClass> selectedContentClasses,
			ListBoxWidget<UIContentClass> lbox) {

		// A null or empty list leaves the box unchanged.
		if (selectedContentClasses == null || selectedContentClasses.isEmpty()) {
			return;
		}
		for (UIContentClass uicc : selectedContentClasses) {
			// Appends to the end of the box, so moved entries follow the existing ones rather than
			// returning to their former positions.
			lbox.addItem(uicc.getName(), uicc);
		}
	}

	/**
	 * The method used for removing Selected items from list.
	 * 
	 * @param selectedContentClasses
	 *            the selected content class
	 * @param lbox
	 *            the lbox
	 */
	private void removeSelectedContentClass(
			List<UIContentClass> selectedContentClasses,
			ListBoxWidget<UIContentClass> lbox) {

		if (selectedContentClasses == null || selectedContentClasses.isEmpty()) {
			return;
		}
		for (UIContentClass uicc : selectedContentClasses) {
			// Removes by item object, not by index, so it does not depend on where the entry sits
			// in the box.
			lbox.removeItem(uicc);
		}
	}

	/**
	 * Builds a new title from the widgets. The name is the box text as shown. The relationship
	 * comes from the checked radio: since they share a group at most one matches, and the loop
	 * stops there. If none is checked the relationship is left unset. The allowed classes are
	 * every entry of the selected box, highlighted or not.
	 */
	public UIContentClassReferenceTitle buildRefTitle() {
		UIContentClassReferenceTitle referenceTitle = new UIContentClassReferenceTitle();
		referenceTitle.setDisplayName(getName());
		Set<String> radios = relationshipContainsMap.keySet();
		for(String radio : radios){
			if(Boolean.TRUE.equals(relationshipContainsMap.get(radio).getValue())){
				referenceTitle.setRelationship(UIContentClassReferenceTitle.Relationship.valueOf(radio));
				break;
			}
		}
		List<UIContentClass> allowedContentClasses = new ArrayList<UIContentClass>();
		// The copy goes into a fresh list, so later moves in the box do not change the returned
		// title.
		allowedContentClasses.addAll(selectedContentClassListBox.getAllItems());
		referenceTitle.setAllowedContentClasses(allowedContentClasses );
		return referenceTitle;
	}

	public String getName() {
		// The raw text; it is trimmed only if the change handler fired after the last edit.
		return displayNameField.getText();
	}
}
