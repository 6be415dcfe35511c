/*
 * A video panel for picking a playable file of an asset, playing it and asking the server to make
 * a snapshot image at the point where the player is paused. setAssetInfo stores the asset data and
 * then either initializes the panel or calls refreshView. refreshView fills the file list with
 * playable, non-historical files as "format:uri" entries and loads the first one into the player.
 * The snapshot button checks that the player is paused and reads its position and the selected
 * file, then submitRequest calls the video player service behind a busy indicator. The success and
 * error panels are toggled so that at most one of them is visible.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.InlineLabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class VideoSnapshotPanel extends VideoPanel {
	
	/**
	 * Holds the snapshot-started text and a link to the Activity tab; it stays hidden until a
	 * request succeeds.
	 */
	FlowPanel requestSuccessMessagePanel;
	ErrorPanel requestErrorMessagePanel;
	ButtonWidget snapshotButton;
	
	/**
	 * Both style names are applied to each label in the success panel by addSuccessStyleForLabel.
	 */
	private String SUCCESS_MESSAGE_STYLE1 = "content-TitleView-feedbackPopup";
	private String SUCCESS_MESSAGE_STYLE2 = "content-TitleView-feedbackLabel";
	
	@Override
	void initWidgets() {
		mainContainer = new VerticalContainer();
		mainContainer.addStyleName("VideoSnapshotPanel");
		mainContainer.setSpacing(10);		
        requestSuccessMessagePanel = new FlowPanel();			
		InlineLabelWidget activityViewLabel = new InlineLabelWidget(messages.activityTabName());
		activityViewLabel.addStyleName("table-data-link");
		activityViewLabel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Clicking the link switches the enclosing title view to its "Activity" tab.
				titleView.showTab("Activity");
			}			
		});
		final String msg = messages.snapshotImageProcessInitiatedText();
		InlineLabelWidget targetingInitiatedLabel1 = new InlineLabelWidget(msg);
		addSuccessStyleForLabel(targetingInitiatedLabel1);
		addSuccessStyleForLabel(activityViewLabel);
		requestSuccessMessagePanel.add(targetingInitiatedLabel1);
		requestSuccessMessagePanel.add(activityViewLabel);
		requestSuccessMessagePanel.setVisible(false);

		requestErrorMessagePanel = new ErrorPanel();
		requestErrorMessagePanel.setVisible(false);
		requestErrorMessagePanel.setWidth("99%");		
		// The list starts empty and is filled by refreshView each time the asset changes.
		fileListBox = createListBoxWidget();
		snapshotButton = new ButtonWidget(messages.createSnapshotButtonText());
		snapshotButton.removeStyleName("gwt-Button");
		snapshotButton.addStyleName("ebBtn");
		snapshotButton.addStyleName("ebBtn_color_green");
		snapshotButton.addStyleName("create_button_icon");
		snapshotButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The snapshot time comes from the paused position, so any other state stops here
				// with an alert and no request is sent.
				String state = playerWidget.getState();
				if(!state.equals("PAUSED"))	{
					Window.alert("Please pause the player first.");
					return;
				}
				// The inherited helper formats the current player position as an
				// hours-minutes-seconds string, which is sent as the snapshot time.
				String formattedTime = getElapsedTimeHoursMinutesSecondsString(getPlayerPosition());
				UIAsset uiMovieAsset = assetInfo.getAsset();
				Long uiMovieAssetId = uiMovieAsset.getId();
				Long titleId = assetInfo.getInput().getTitleId();

				String providerId = assetInfo.getDefinition().getSpecification().getProviderId();
				// List values have the form "format:uri", so everything up to the first colon is
				// dropped. For example, "mp4:/media/a.mp4" becomes "/media/a.mp4". A value with no
				// colon, or with a colon at index 0, is sent unchanged.
				int selectedIndex = fileListBox.getSelectedIndex();
				String selectedFile = fileListBox.getValue(selectedIndex);
				String fileURI = selectedFile;
				int index = selectedFile.indexOf(":");
				if(index>0)	{
					fileURI = selectedFile.substring(index+1);
				}
				submitRequest(uiMovieAssetId, titleId, providerId, fileURI, formattedTime);

			}			
		}); 
		Button okButton = new Button(messages.videoSnapshotOkButtonText());
		okButton.removeStyleName("gwt-Button");
		okButton.addStyleName("ebBtn");
		okButton.addStyleName("ebBtn_color_green");
		okButton.addClickHandler(new ClickHandler(){

			@Override
			public void onClick(ClickEvent event) {
				// OK closes the player and redraws the asset panel. No request is sent.
				playerWidget.close();
				assetPanel.redraw();
			}
			
		});
		HorizontalPanel buttonsPanel = new HorizontalPanel();		
		buttonsPanel.addStyleName("cms_button_container");
		buttonsPanel.add(okButton);
		buttonsPanel.add(snapshotButton); 
		
		playerWidget = createPlayerWidget("");		
		mainContainer.add(requestSuccessMessagePanel);
		mainContainer.add(requestErrorMessagePanel);
		mainContainer.add(fileListBox);		
		mainContainer.add(playerWidget);			
		// The fast-forward and audio controls are added only when VLC is reported as available.
		if (JWPlayerWidget.isVLCAvailable()) {
			videoControls = new VideoFfwdAndAudioControlPanel(playerWidget,0);		
			mainContainer.add(videoControls);
		}	
		mainContainer.add(buttonsPanel);
		setWidget(mainContainer);
	}

	private void addSuccessStyleForLabel(InlineLabelWidget labelWidget) {
		labelWidget.addStyleName(SUCCESS_MESSAGE_STYLE1);
		labelWidget.addStyleName(SUCCESS_MESSAGE_STYLE2);
	}	

	/**
	 * Sets information about the asset to display in the right side of the
	 * panel. If the panel was already initialized, the panel will be updated
	 * with new data; otherwise, the panel will be initialized with the new
	 * data.
	 * 
	 * @param assetInfo
	 *            Information about the asset to display.
	 */
	public void setAssetInfo(AssetTree.AssetInfo assetInfo) {
		// assetInfo is assigned first because both initialize and refreshView read it.
		this.assetInfo = assetInfo;
		if (!initialized) {
			initialize();
		} else {
			refreshView();
		}
	}
	
	/**
	 * Updates the panel with new data, i.e., with contents of the new assetInfo.
	 */
	@Override	
	void refreshView() {
		if (assetInfo == null) {
			return;
		}
		// Clearing the list keeps entries from a previously shown asset from piling up.
		fileListBox.clear();
		fileListBox.setWidth("500px");
		
		UIAsset uiMovieAsset = assetInfo.getAsset();
		for (UIAssetFile file : uiMovieAsset.getFiles()) {
			//get files that are playable
			//check file format
            UIAssetFileField encodeFormatField = file.getFields().get("/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value");
            Object encodeFormatFieldValue  = null;
            if (encodeFormatField != null && encodeFormatField.getField() != null) {
            	encodeFormatFieldValue = encodeFormatField.getField().getDisplayValue();
            }               			
			//check Locator description, historical files are not added to the list
			UIAssetFileField fileTypeField = file.getFields().get("/Fields/Locator/Description/Text");
			// Only files with a non-empty Locator description are considered; files without one
			// are skipped entirely.
			if(fileTypeField!=null && fileTypeField.getField()!=null && fileTypeField.getField().getDisplayValue()!=null
					&& !String.valueOf(fileTypeField.getField().getDisplayValue()).isEmpty())
			{
				// The description field is cast to UIStringField to read its text as a String.
				UIStringField stringField = (UIStringField)fileTypeField.getField();
				String stringFieldValue = stringField.getDisplayValue();
				if(stringFieldValue.equalsIgnoreCase("HISTORICAL")){
					continue;
				}
				// add to the list box
				UIAssetFileField field = file.getFields().get("/Fields/Locator/Uri");
				// Files with no Locator Uri field cannot be played, so they are skipped.
				if(field==null){
					continue;
				}
				Object fieldValue = field.getField().getDisplayValue();					
	            if (fieldValue!=null && !String.valueOf(fieldValue).isEmpty()) {
	            	String fileURI = String.valueOf(fieldValue);
	            	String fileEncodeFormat = "";
	            	// An explicit encode format takes priority over the one derived from the URI's
	            	// extension.
	            	if(encodeFormatFieldValue!=null && !String.valueOf(encodeFormatFieldValue).isEmpty()) {
	            		fileEncodeFormat = String.valueOf(encodeFormatFieldValue);
	            	}
	            	else	{
	            		// When there is no format field, the text after the last dot is used, so
	            		// "clip.MP4" gives "MP4". A URI with no dot yields the whole URI, because
	            		// lastIndexOf returns -1.
	            		fileEncodeFormat = fileURI.substring(fileURI.lastIndexOf(".")+1);
	            	}
	            	// isPlayable sees the format untrimmed and in its original case. The stored
	            	// entry is trimmed and lowercased, so "MP4" with "clip.MP4" becomes
	            	// "mp4:clip.MP4".
	            	if(JWPlayerWidget.isPlayable(fileEncodeFormat))	{
	            		fileListBox.addItem(fileEncodeFormat.trim().toLowerCase() + ":" + fileURI);
	            	}	            	
	            } 
			}  
		}
		// Feedback from an earlier request is hidden whenever the view is refreshed.
		requestSuccessMessagePanel.setVisible(false);
		requestErrorMessagePanel.setVisible(false);
		// The first playable file is selected and loaded. If the list is empty, the selection and
		// the player are left untouched.
		if(fileListBox.getItemCount()>0) {
			fileListBox.setSelectedIndex(0);
			refreshPlayer(fileListBox.getValue(0));
		}
		
	}

	void submitRequest(final Long assetId, Long titleId, String providerId, String fileURI, String timePosition)	{
		// The indicator is centered over this panel and hidden in both callbacks, so it is removed
		// whether the call succeeds or fails.
		final BusyIndicator busyIndicator = new BusyIndicator(this);
		busyIndicator.center();
		videoPlayerService.createImageFromVideoFile(assetId, titleId, providerId, fileURI, timePosition, new NeptuneAsyncCallback<Void>() {
			public void onNeptuneSuccess(Void result) {
				busyIndicator.hide();
				handleSubmitRequestSuccess(assetId);
			}
			
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				handleSubmitRequestFailure(caught);
			}
		});
	}
	
	/**
	 * Hides any earlier error and shows the success message with its Activity link.
	 */
	void handleSubmitRequestSuccess(Long assetId) {
		requestErrorMessagePanel.setVisible(false);
		requestSuccessMessagePanel.setVisible(true);
	}

	void handleSubmitRequestFailure(Throwable caught) {
		// The exception's message is shown in the error panel, and the success message is hidden.
		requestErrorMessagePanel.showErrorMessage(caught.getMessage());
		requestSuccessMessagePanel.setVisible(false);
		requestErrorMessagePanel.setVisible(true);
	}

}
