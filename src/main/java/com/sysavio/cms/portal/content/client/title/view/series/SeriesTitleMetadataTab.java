/*
 * Builds the metadata tab for series titles: a scroll area holding a validation view above an
 * asset-panel cell, with a row of commit buttons below it. initialize creates every widget and
 * stores it in fields inherited from TitleMetadataTab, and the click handlers forward to that
 * class's action methods. The commit buttons all start hidden and disabled. updateTabButtons later
 * shows the select button in select mode, and otherwise either the bulk-edit save trio or the
 * single-title save pair, while read-only metadata hides them all; disableTabButtons hides them
 * again.
 */
package com.sysavio.cms.portal.content.client.title.view.series;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.metadata.TitleMetadataTab;
import com.sysavio.cms.portal.content.client.title.view.metadata.TitleValidationView;
import com.sysavio.cms.portal.content.client.title.view.metadata.TitleValidationViewInput;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.GridContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class SeriesTitleMetadataTab extends TitleMetadataTab {

	public SeriesTitleMetadataTab(TitleView parent) {
		super(parent);
	}
	
	@Override
	protected void initialize() {

		getContainer().addStyleDependentName("metadata");

		// The validation view and its input are linked before the view is placed in the grid.
		validationView = new TitleValidationView(this);
		validationViewInput = new TitleValidationViewInput();
		validationView.setInput(validationViewInput);

		// Two rows, one column: row 0 holds the validation view, row 1 the asset panel.
		contentPanel = new GridContainer(2, 1);
		contentPanel.addStyleName("content-TitleMetadataTab-scrollContents");
		contentPanel.setWidget(0, 0, validationView);
		contentPanel.getCellFormatter().addStyleName(0, 0, "content-TitleMetadataTab-validationCell");

		contentPanel.setWidget(1, 0, new LabelWidget(""));	// Filled in later.
		contentPanel.getCellFormatter().addStyleName(1, 0, "content-TitleMetadataTab-assetPanelCell");

		scrollContainer = new ScrollContainer(contentPanel);
		scrollContainer.addStyleName("content-TitleMetadataTab-scrollContainer");
		// The scroll container starts at zero pixels. resizeCommand wraps resizeScrollContainer as
		// a Scheduler command so the size can be applied whenever that command is scheduled.
		scrollContainer.setPixelSize(0, 0);

		resizeCommand = new Scheduler.ScheduledCommand() {
			public void execute() {
				resizeScrollContainer();
			}
		};

		String selectText = getViewMessages().selectButton();
		selectButton = new ButtonWidget(selectText);
		selectButton.addStyleDependentName("commit-button");
		selectButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				mapClickedAction();
			}
		});
		// Every commit button starts hidden and disabled; updateTabButtons decides which ones
		// appear for the loaded metadata.
		selectButton.setVisible(false);
		selectButton.setEnabled(false);

		String saveAllText = getViewMessages().saveAllButton();
		saveAllButton = new ButtonWidget(saveAllText);
		saveAllButton.addStyleDependentName("commit-button");
		saveAllButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				saveAllClickedAction();
			}
		});
		saveAllButton.setVisible(false);
		saveAllButton.setEnabled(false);

		String saveCurrentText = getViewMessages().saveAsCurrentStatusButton();
		saveCurrentButton = new ButtonWidget(saveCurrentText);
		saveCurrentButton.addStyleDependentName("commit-button");
		saveCurrentButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				saveCurrentClickedAction();
			}
		});
		saveCurrentButton.setVisible(false);
		saveCurrentButton.setEnabled(false);

		String saveAllAsDraftText = getViewMessages().saveAllAsDraftButton();
		saveAllAsDraftButton = new ButtonWidget(saveAllAsDraftText);
		saveAllAsDraftButton.addStyleDependentName("commit-button");
		saveAllAsDraftButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				saveAllAsDraftClickedAction();
			}
		});
		saveAllAsDraftButton.setVisible(false);
		saveAllAsDraftButton.setEnabled(false);

		String saveText = getViewMessages().saveButton();
		saveButton = new ButtonWidget(saveText);
		saveButton.addStyleDependentName("commit-button");
		saveButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				saveClickedAction();
			}
		});
		saveButton.setVisible(false);
		saveButton.setEnabled(false);

		String saveAsDraftText = getViewMessages().saveAsDraftButton();
		saveAsDraftButton = new ButtonWidget(saveAsDraftText);
		saveAsDraftButton.addStyleDependentName("commit-button");
		saveAsDraftButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				saveAsDraftClickedAction();
			}
		});
		saveAsDraftButton.setVisible(false);
		saveAsDraftButton.setEnabled(false);

		String cancelText = getViewMessages().cancelButton();
		// Cancel is a local variable and never has its visibility toggled, so it stays visible and
		// enabled in every mode. Neither disableTabButtons nor updateTabButtons touches it.
		ButtonWidget cancelButton = new ButtonWidget(cancelText);
		cancelButton.addStyleDependentName("dataloss-button");
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				cancelClickedAction();
			}
		});

		controlsContainer = new VerticalContainer();
		controlsContainer.addStyleName("content-TitleMetadataTab-buttonContainer");

		// Buttons appear left to right in the order added: select, save all, save all as draft,
		// save current, save, save as draft, cancel.
		buttonContainer = new HorizontalContainer();
		buttonContainer.add(selectButton);
		buttonContainer.add(saveAllButton);
		buttonContainer.add(saveAllAsDraftButton);
		buttonContainer.add(saveCurrentButton);
		buttonContainer.add(saveButton);
		buttonContainer.add(saveAsDraftButton);
		buttonContainer.add(cancelButton);
		controlsContainer.add(buttonContainer);

		// mainContainer stacks the scroll area above the controls, with the controls aligned
		// bottom-left in their cell.
		mainContainer = new VerticalContainer();
		mainContainer.add(scrollContainer);
		mainContainer.add(controlsContainer);
		mainContainer.setCellHorizontalAlignment(controlsContainer, VerticalPanel.ALIGN_LEFT);
		mainContainer.setCellVerticalAlignment(controlsContainer, VerticalPanel.ALIGN_BOTTOM);

		LabelWidget blankLabel = new LabelWidget();

		// After initialize the tab container shows only a blank label; mainContainer is built here
		// but this method does not put it in the container.
		getContainer().setWidget(blankLabel);
	}

	@Override
	protected void disableTabButtons() {
		selectButton.setVisible(false);
		selectButton.setEnabled(false);
		saveButton.setVisible(false);
		saveButton.setEnabled(false);
		saveAsDraftButton.setVisible(false);
		saveAsDraftButton.setEnabled(false);
		saveAllButton.setVisible(false);
		saveAllButton.setEnabled(false);
		saveAllAsDraftButton.setVisible(false);
		saveAllAsDraftButton.setEnabled(false);
		saveCurrentButton.setVisible(false);
		saveCurrentButton.setEnabled(false);
	}
	
	@Override
	protected void updateTabButtons(UITitleMetadata metadata) {
		// For each button, visibility and enabled state are always set to the same value. Example:
		// with select mode on and not read-only, only select shows; with select mode off in bulk
		// edit, save all, save all as draft and save current show; read-only hides all of them.
		boolean readOnly = isReadOnly(metadata);
		boolean selectMode = getViewInput().isSelectButtonVisible();
		
		selectButton.setVisible(selectMode && !readOnly);
		selectButton.setEnabled(selectMode && !readOnly);
		
		// Bulk edit is read from the parent title view's input, while select mode comes from this
		// tab's view input.
		if (titleView.getInput().isBulkEdit()) {
			saveAllButton.setVisible(!selectMode && !readOnly);
			saveAllButton.setEnabled(!selectMode && !readOnly);
			saveAllAsDraftButton.setVisible(!selectMode && !readOnly);
			saveAllAsDraftButton.setEnabled(!selectMode && !readOnly);
			saveCurrentButton.setVisible(!selectMode && !readOnly);
			saveCurrentButton.setEnabled(!selectMode && !readOnly);
		} else {
			saveButton.setVisible(!selectMode && !readOnly);
			saveButton.setEnabled(!selectMode && !readOnly);
			saveAsDraftButton.setVisible(!selectMode && !readOnly);
			saveAsDraftButton.setEnabled(!selectMode && !readOnly);
		}
	}
	
}
