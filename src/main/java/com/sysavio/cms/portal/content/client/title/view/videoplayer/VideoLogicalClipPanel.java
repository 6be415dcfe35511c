/*
 * Builds a clip-marking panel and keeps it in step with the clip in assetInfo. setAssetInfo stores
 * the clip, then builds the widgets on the first call and refreshes them on later calls.
 * refreshView fills the file list from the clip's parent asset, loads the first playable file and
 * restores the stored marks. The mark buttons copy the player's position into the text boxes. Done
 * hands both texts to KeyframesLogicalClipPanel.storeMarks and shows its error, or closes the
 * player and redraws the asset panel. Cancel closes and redraws without storing anything.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.keyframes.KeyframesLogicalClipPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Sets the mark in and mark out of a logical clip while playing the video it is cut from (its
 * parent asset): the Mark In and Mark Out buttons take the player's position; Done stores both
 * as the clip's MarkIn and MarkOut time fields.
 */
public class VideoLogicalClipPanel extends VideoPanel {

	/**
	 * Shown when the clip has no stored mark, giving a starting span of five minutes.
	 */
	private static final String DEFAULT_MARK_IN_TIME = "00:00:00";
	private static final String DEFAULT_MARK_OUT_TIME = "00:05:00";

	TextBoxWidget markInTextBox;
	TextBoxWidget markOutTextBox;
	/**
	 * Hidden until a Done click fails; refreshView hides it again for each new clip.
	 */
	ErrorPanel errorMessagePanel;

	@Override
	void initWidgets() {
		mainContainer = new VerticalContainer();
		mainContainer.addStyleName("VideoLogicalClipPanel");
		mainContainer.setSpacing(10);

		fileListBox = createListBoxWidget();
		errorMessagePanel = new ErrorPanel();
		errorMessagePanel.setVisible(false);
		errorMessagePanel.setWidth("99%");

		markInTextBox = new TextBoxWidget();
		markOutTextBox = new TextBoxWidget();

		ButtonWidget markInButton = new ButtonWidget("Mark In");
		markInButton.removeStyleName("gwt-Button");
		markInButton.addStyleName("ebBtn");
		markInButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Converts the player's current position to an hours:minutes:seconds string and
				// replaces whatever the box held.
				markInTextBox.setText(getElapsedTimeHoursMinutesSecondsString(getPlayerPosition()));
			}
		});
		ButtonWidget markOutButton = new ButtonWidget("Mark Out");
		markOutButton.removeStyleName("gwt-Button");
		markOutButton.addStyleName("ebBtn");
		markOutButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				markOutTextBox.setText(getElapsedTimeHoursMinutesSecondsString(getPlayerPosition()));
			}
		});

		// Two rows of three cells each: button, colon label, time box.
		Grid grid = new Grid(2, 3);
		grid.addStyleName("TimeCodeGrid");
		grid.setCellSpacing(5);
		grid.setWidget(0, 0, markInButton);
		grid.setWidget(0, 1, new LabelWidget(":"));
		grid.setWidget(0, 2, markInTextBox);
		grid.setWidget(1, 0, markOutButton);
		grid.setWidget(1, 1, new LabelWidget(":"));
		grid.setWidget(1, 2, markOutTextBox);

		Button okButton = new Button("Done");
		okButton.removeStyleName("gwt-Button");
		okButton.addStyleName("ebBtn");
		okButton.addStyleName("ebBtn_color_green");
		okButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The raw box texts are passed unchecked; a non-null result is an error message,
				// and returning here leaves the player open so the user can correct the marks.
				String error = KeyframesLogicalClipPanel.storeMarks(assetInfo, markInTextBox.getText(),
						markOutTextBox.getText());
				if (error != null) {
					errorMessagePanel.showErrorMessage(error);
					errorMessagePanel.setVisible(true);
					return;
				}
				// The player is stopped before the redraw replaces the panel's contents.
				playerWidget.close();
				assetPanel.redraw(assetInfo);
			}
		});
		Button cancelButton = new Button("Cancel");
		cancelButton.removeStyleName("gwt-Button");
		cancelButton.addStyleName("ebBtn");
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				playerWidget.close();
				// Unlike Done, no clip is passed and storeMarks is never called, so typed marks
				// are dropped.
				assetPanel.redraw();
			}
		});
		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.addStyleName("cms_button_container");
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);

		// Starts with an empty URL; refreshView later loads the first playable file through
		// refreshPlayer.
		playerWidget = createPlayerWidget("");

		mainContainer.add(errorMessagePanel);
		mainContainer.add(fileListBox);
		mainContainer.add(playerWidget);
		// The fast-forward and audio panel is added only when the VLC plugin is detected;
		// otherwise the layout has no such row.
		if (JWPlayerWidget.isVLCAvailable()) {
			videoControls = new VideoFfwdAndAudioControlPanel(playerWidget, 0);
			mainContainer.add(videoControls);
		}
		mainContainer.add(grid);
		mainContainer.add(buttonsPanel);
		setWidget(mainContainer);
	}

	/**
	 * The first call builds the widgets; later calls only refresh them for the new clip.
	 */
	public void setAssetInfo(AssetTree.AssetInfo assetInfo) {
		// Stored first because refreshView reads it.
		this.assetInfo = assetInfo;
		if (!initialized) {
			initialize();
		} else {
			refreshView();
		}
	}

	/**
	 * Lists the playable, non historical files of the video the clip is cut from, plays the first
	 * and shows the clip's stored marks (else the defaults).
	 */
	@Override
	void refreshView() {
		// Clears any earlier error; with a null clip, the list and marks keep their previous
		// contents.
		errorMessagePanel.setVisible(false);
		if (assetInfo == null) {
			return;
		}
		UIAsset clip = assetInfo.getAsset();
		// A clip with no parent lists and plays its own files.
		UIAsset video = clip.getParentAsset() != null ? clip.getParentAsset() : clip;

		fileListBox.clear();
		fileListBox.setWidth("500px");
		for (UIAssetFile file : video.getFiles()) {
			// Historical files are skipped by a case-insensitive match on the file type's display
			// value.
			UIAssetFileField fileTypeField = file.getFields().get(FILE_FILETYPE_XPATH);
			if (fileTypeField != null && fileTypeField.getField() != null
					&& FILE_TYPE_HISTORICAL.equalsIgnoreCase(fileTypeField.getField().getDisplayValue())) {
				continue;
			}
			UIAssetFileField uriField = file.getFields().get(FILE_URI_XPATH);
			String fileURI = (uriField == null || uriField.getField() == null) ? null : uriField.getField().getDisplayValue();
			// A file with no URI cannot be played, so it is left out.
			if (fileURI == null || fileURI.isEmpty()) {
				continue;
			}
			UIAssetFileField formatField = file.getFields().get(FILE_ENCODEFORMAT_XPATH);
			String format = (formatField == null || formatField.getField() == null) ? null : formatField.getField().getDisplayValue();
			if (format == null || format.isEmpty()) {
				// Falls back to the URI extension: "clip.MP4" gives "MP4", which isPlayable trims
				// and lowercases to "mp4". A URI with no dot yields the whole URI, since
				// lastIndexOf returns -1 and the substring starts at 0.
				format = fileURI.substring(fileURI.lastIndexOf(".") + 1);
			}
			if (JWPlayerWidget.isPlayable(format)) {
				// Each item reads as the trimmed format, a colon, then the URI; the first item's
				// value is what refreshPlayer receives.
				fileListBox.addItem(format.trim() + ":" + fileURI);
			}
		}
		// With no playable file, the player keeps whatever it loaded before.
		if (fileListBox.getItemCount() > 0) {
			fileListBox.setSelectedIndex(0);
			refreshPlayer(fileListBox.getValue(0));
		}

		// Marks come from the clip's own fields, not the parent's.
		UIComplexField root = clip.getRootField();
		String markIn = getTime(root, KeyframesLogicalClipPanel.FIELD_MARK_IN);
		String markOut = getTime(root, KeyframesLogicalClipPanel.FIELD_MARK_OUT);
		// A missing or empty mark falls back to the default.
		markInTextBox.setText(markIn == null || markIn.isEmpty() ? DEFAULT_MARK_IN_TIME : markIn);
		markOutTextBox.setText(markOut == null || markOut.isEmpty() ? DEFAULT_MARK_OUT_TIME : markOut);
	}

	private static String getTime(UIComplexField root, String name) {
		if (root == null) {
			return null;
		}
		UIField field = root.getChildren().getField(name);
		// Gives null for a missing root or a field that is not a UITimeField, so such marks show
		// the defaults.
		return field instanceof UITimeField ? ((UITimeField) field).getDisplayValue() : null;
	}
}
