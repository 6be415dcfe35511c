/*
 * Lets a user play one of a video asset's files and capture four avail time codes from the player
 * position, then writes them back into the asset's Avails/Avail field tree. initWidgets builds the
 * player area, a grid of four capture buttons with text boxes, and Done and Cancel buttons.
 * setAssetInfo then either initializes the panel or calls refreshView, which lists the playable
 * files, loads any stored codes into the boxes and reads the asset's frame rate. Each capture
 * button formats the player position with that frame rate as HH:mm:ss:FF. Done copies the box
 * texts into the time fields, creating missing fields from the asset's definition.
 */
package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VideoAvailTimeCodePanel extends VideoPanel {
	
	/**
	 * The four buttons are also handed to the player in newPlayerInstance.
	 */
	ButtonWidget timeCodeOneButton;
	ButtonWidget timeCodeTwoButton;
	ButtonWidget timeCodeThreeButton;
	ButtonWidget timeCodeFourButton;
	
	/**
	 * Hold the captured or stored codes; Done copies their text into the asset.
	 */
	TextBoxWidget timeCodeOneTextBox;
	TextBoxWidget timeCodeTwoTextBox;
	TextBoxWidget timeCodeThreeTextBox;
	TextBoxWidget timeCodeFourTextBox;
	
	ErrorPanel errorMessagePanel;
	
	/**
	 * Builds new asset fields when Done finds an Avails, Avail or time code child missing from the
	 * asset.
	 */
	IUIAssetFactory factory = new UIAssetFactory();
	/**
	 * Whole frames per second, set by refreshView from the asset's Content/FrameRate field and
	 * read when a capture is formatted; 0 makes the frame part always "00".
	 */
	int frameRate = 0;
	
	/**
	 * The trailing colon leaves room for the two-digit frame number that
	 * getElapsedTimeHoursMinutesSecondsString appends.
	 */
	protected static final DateTimeFormat TIME_DATE_FORMAT_AVAIL_TIME_CODE = DateTimeFormat.getFormat("HH:mm:ss:");

	@Override
	void initWidgets() {
		mainContainer = new VerticalContainer();
		mainContainer.addStyleName("VideoAvailTimeCodePanel");
		mainContainer.setSpacing(10);

		fileListBox = createListBoxWidget();

		errorMessagePanel = new ErrorPanel();
		errorMessagePanel.setVisible(false);
		
		// One row per time code: the capture button, a colon label, and the text box that receives
		// the formatted position.
		Grid grid = new Grid(4,3);
		grid.addStyleName("TimeCodeGrid");
		grid.setCellSpacing(5);
		
		timeCodeOneTextBox = new TextBoxWidget();
		timeCodeTwoTextBox = new TextBoxWidget();
		timeCodeThreeTextBox = new TextBoxWidget();
		timeCodeFourTextBox = new TextBoxWidget();

		timeCodeOneButton = new ButtonWidget("Time Code One");
		timeCodeOneButton.removeStyleName("gwt-Button");
		timeCodeOneButton.addStyleName("ebBtn");
		timeCodeOneButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Each capture overwrites only its own box; the value reaches the asset only when
				// Done is pressed.
				String formattedTime = getElapsedTimeHoursMinutesSecondsString(getPlayerPosition());
				timeCodeOneTextBox.setText(formattedTime);
			}
		});
		
		timeCodeTwoButton = new ButtonWidget("Time Code Two");
		timeCodeTwoButton.removeStyleName("gwt-Button");
		timeCodeTwoButton.addStyleName("ebBtn");
		timeCodeTwoButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String formattedTime = getElapsedTimeHoursMinutesSecondsString(getPlayerPosition());
				timeCodeTwoTextBox.setText(formattedTime);
			}
		});
		
		timeCodeThreeButton = new ButtonWidget("Time Code Three");
		timeCodeThreeButton.removeStyleName("gwt-Button");
		timeCodeThreeButton.addStyleName("ebBtn");
		timeCodeThreeButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String formattedTime = getElapsedTimeHoursMinutesSecondsString(getPlayerPosition());
				timeCodeThreeTextBox.setText(formattedTime);
			}
		});
		
		timeCodeFourButton = new ButtonWidget("Time Code Four");
		timeCodeFourButton.removeStyleName("gwt-Button");
		timeCodeFourButton.addStyleName("ebBtn");
		timeCodeFourButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String formattedTime = getElapsedTimeHoursMinutesSecondsString(getPlayerPosition());
				timeCodeFourTextBox.setText(formattedTime);
			}
		});	
		
		grid.setWidget(0, 0, timeCodeOneButton);
		grid.setWidget(0, 1, new LabelWidget(":"));
		grid.setWidget(0, 2, timeCodeOneTextBox);
		
		grid.setWidget(1, 0, timeCodeTwoButton);
		grid.setWidget(1, 1, new LabelWidget(":"));
		grid.setWidget(1, 2, timeCodeTwoTextBox);
		
		grid.setWidget(2, 0, timeCodeThreeButton);
		grid.setWidget(2, 1, new LabelWidget(":"));
		grid.setWidget(2, 2, timeCodeThreeTextBox);
		
		grid.setWidget(3, 0, timeCodeFourButton);
		grid.setWidget(3, 1, new LabelWidget(":"));
		grid.setWidget(3, 2, timeCodeFourTextBox);

		Button okButton = new Button("Done");
		okButton.removeStyleName("gwt-Button");
		okButton.addStyleName("ebBtn");
		okButton.addStyleName("ebBtn_color_green");
		okButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Resolve (or create) the avail time code fields on the asset
				UIAsset videoAsset = assetInfo.getAsset();

				UIComplexField rootField = videoAsset.getRootField();
				UIComplexFieldDefinition definition = assetInfo.getDefinition().getRootFieldDefinition();		
				// Definitions are looked up top down because each child definition is found inside
				// its parent's; a missing one comes back null, and getChildField then creates
				// nothing at that level.
				UIComplexFieldDefinition availsDefn = getFieldDefinition(definition, "Avails");
				UIComplexField availsField = getChildField(rootField, "Avails", availsDefn);
				UIComplexFieldDefinition availDefn = getFieldDefinition(availsDefn, "Avail");
				UIComplexField availField = getChildField(availsField, "Avail", availDefn);


				UITimeFieldDefinition code1Defn = getFieldDefinition(availDefn, "TimeCodeOne");
				UITimeField code1Field = getChildField(availField, "TimeCodeOne", code1Defn);
				UITimeFieldDefinition code2Defn = getFieldDefinition(availDefn, "TimeCodeTwo");
				UITimeField code2Field = getChildField(availField, "TimeCodeTwo", code2Defn);
				UITimeFieldDefinition code3Defn = getFieldDefinition(availDefn, "TimeCodeThree");
				UITimeField code3Field = getChildField(availField, "TimeCodeThree", code3Defn);
				UITimeFieldDefinition code4Defn = getFieldDefinition(availDefn, "TimeCodeFour");
				UITimeField code4Field = getChildField(availField, "TimeCodeFour", code4Defn);
				
				String timeCodeOneFrameTime = timeCodeOneTextBox.getText();
				String timeCodeTwoFrameTime = timeCodeTwoTextBox.getText();
				String timeCodeThreeFrameTime = timeCodeThreeTextBox.getText();
				String timeCodeFourFrameTime = timeCodeFourTextBox.getText();
				
				// A code whose field could neither be found nor created is skipped by
				// setFieldValue, so the text of its box is dropped.
				setFieldValue(code1Field, timeCodeOneFrameTime);
				setFieldValue(code2Field, timeCodeTwoFrameTime);
				setFieldValue(code3Field, timeCodeThreeFrameTime);
				setFieldValue(code4Field, timeCodeFourFrameTime);

				
				// Unlike Cancel, Done passes the updated assetInfo to the redraw.
				playerWidget.close();
				assetPanel.redraw(assetInfo);

			}
		});
		
		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.addStyleName("cms_button_container");
		buttonsPanel.add(okButton);

		Button cancelButton = new Button("Cancel");
		cancelButton.removeStyleName("gwt-Button");
		cancelButton.addStyleName("ebBtn");
	
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				playerWidget.close();
				// Cancel leaves the asset as it was: refreshView only reads fields and never
				// creates them, and captures only change the text boxes.
				assetPanel.redraw();
			}
		});
		buttonsPanel.add(cancelButton);

		playerWidget = createPlayerWidget("");

		mainContainer.add(fileListBox);
		mainContainer.add(playerWidget);
		mainContainer.add(errorMessagePanel);
		
		
		// The fast-forward and audio controls are added only when VLC is available, between the
		// error panel and the time code grid.
		if (JWPlayerWidget.isVLCAvailable()) {
			videoControls = new VideoFfwdAndAudioControlPanel(playerWidget, 0);
			mainContainer.add(videoControls);
		}
		
		mainContainer.add(grid);
		mainContainer.add(buttonsPanel);
		setWidget(mainContainer);
	}
		
	@Override
	protected JWPlayerWidget newPlayerInstance(int width, int height, String flashVersionString, Map<String, String> flashVars, Map<String, String> basicVars) {
		// Reads the four button fields, so it relies on initWidgets having assigned them already;
		// if it ran earlier, the list would hold nulls.
		TimeCodePlayer player = new TimeCodePlayer(width, height, flashVersionString, flashVars, basicVars);
		List<ButtonWidget> buttons = new ArrayList<ButtonWidget>();
		buttons.add(timeCodeOneButton);
		buttons.add(timeCodeTwoButton);
		buttons.add(timeCodeThreeButton);
		buttons.add(timeCodeFourButton);
		player.setButtons(buttons);
		
		return player;
	}
		
	
	/**
	 * Shows the message in the error panel, which refreshView hides again on the next refresh.
	 */
	void handleValidationError(String errMsg) {
		errorMessagePanel.setWidth("99%");
		errorMessagePanel.showErrorMessage(errMsg);
		errorMessagePanel.setVisible(true);
	}
	
	/**
	 * Stores the asset first, so initialize or refreshView sees the new one; the first call
	 * initializes the panel and later calls only refresh it.
	 */
	public void setAssetInfo(AssetTree.AssetInfo assetInfo) {
		this.assetInfo = assetInfo;
		if(!initialized) {
			initialize();
		}
		else {
			refreshView();
		}
	}
  
	@Override
	void refreshView() {
		errorMessagePanel.setVisible(false);

		if (assetInfo == null) {
			return;
		}
		
		UIAsset uiMovieAsset = assetInfo.getAsset();
		// The list is rebuilt from scratch on each refresh.
		fileListBox.clear();
		fileListBox.setWidth("500px");
		for (UIAssetFile file:uiMovieAsset.getFiles()) {
			
			// The custom EncodeFormat value, when present and non-empty, takes precedence over the
			// URI's file extension below.
			UIAssetFileField encodeFormatField = file.getFields().get("/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value");
			String encodeFormatFieldValue = null;
			if (encodeFormatField != null && encodeFormatField.getField() != null) {
				encodeFormatFieldValue = encodeFormatField.getField().getDisplayValue();
			}
						
			UIAssetFileField fileTypeField = file.getFields().get("/Fields/Locator/Description/Text");
			// A file without a description, with a HISTORICAL one or with an empty URI is not
			// offered for playback.
			if (fileTypeField != null && fileTypeField.getField().getDisplayValue() != null
					&& !fileTypeField.getField().getDisplayValue().isEmpty()) {
				UIStringField stringField = (UIStringField)fileTypeField.getField();
				String stringFieldValue = stringField.getDisplayValue();
				if (stringFieldValue.equalsIgnoreCase("HISTORICAL")) {
					continue;
				}
			
				UIAssetFileField field = file.getFields().get("/Fields/Locator/Uri");
				if (field == null) {
					continue;
				}
				Object fieldValue = field.getField().getDisplayValue();
				if (fieldValue == null || String.valueOf(fieldValue).isEmpty()) {
					continue;
				}
				
				String fileURI = String.valueOf(fieldValue);
				String fileEncodeFormat = "";
						
				if (encodeFormatFieldValue != null && !String.valueOf(encodeFormatFieldValue).isEmpty()) {
					fileEncodeFormat = String.valueOf(encodeFormatFieldValue);
				} else {
					// Falls back to the text after the last dot, e.g. "media/clip.mp4" gives
					// "mp4"; a URI without a dot gives the whole URI.
					fileEncodeFormat = fileURI.substring(fileURI.lastIndexOf(".") + 1);
				}

				if (JWPlayerWidget.isPlayable(fileEncodeFormat)) {
					// Items read as format:URI, e.g. "mp4:media/clip.mp4"; the format is trimmed
					// but the URI is not.
					fileListBox.addItem(fileEncodeFormat.trim() + ":" + fileURI);
				}
			}
			
		}
		// The first playable file is selected and loaded into the player; with no playable file
		// the player is not refreshed.
		if (fileListBox.getItemCount() > 0) {
			fileListBox.setSelectedIndex(0);
			refreshPlayer(fileListBox.getValue(0));
		}
		
		//*** set time codes on UI [start] ***//
		UIAsset videoAsset = assetInfo.getAsset();
		
		UIComplexField rootField = videoAsset.getRootField();
		// A null definition makes getChildField a pure lookup, so a refresh never adds fields to
		// the asset; any missing level yields null for everything below it.
		UIComplexField availsField = getChildField(rootField, "Avails", null);
		UIComplexField availField = getChildField(availsField, "Avail", null);
		
		UITimeField code1Field = getChildField(availField, "TimeCodeOne", null);
		UITimeField code2Field = getChildField(availField, "TimeCodeTwo", null);
		UITimeField code3Field = getChildField(availField, "TimeCodeThree", null);
		UITimeField code4Field = getChildField(availField, "TimeCodeFour", null);
				
		String code1Time = code1Field != null ? code1Field.getDisplayValue() : null;
		String code2Time = code2Field != null ? code2Field.getDisplayValue() : null;
		String code3Time = code3Field != null ? code3Field.getDisplayValue() : null;
		String code4Time = code4Field != null ? code4Field.getDisplayValue() : null;

		// The boxes are filled only when all four stored codes are non-empty. Otherwise they are
		// emptied.
		if (code1Time != null && !code1Time.isEmpty()
				&& code2Time != null && !code2Time.isEmpty()
				&& code3Time != null && !code3Time.isEmpty()
				&& code4Time != null && !code4Time.isEmpty()) {
				timeCodeOneTextBox.setText(code1Time);
				timeCodeTwoTextBox.setText(code2Time);
				timeCodeThreeTextBox.setText(code3Time);
				timeCodeFourTextBox.setText(code4Time);
		} else {
				timeCodeOneTextBox.setText("");
				timeCodeTwoTextBox.setText("");
				timeCodeThreeTextBox.setText("");
				timeCodeFourTextBox.setText("");
		}
		//*** set time codes on UI [end] ***//

		
		//*** if the asset has a frame rate field then use it [start] ***//
		UIComplexField contentField = getChildField(rootField, "Content", null);
		// Looked up without a definition like the time codes; the value below must parse as a
		// number, or Double.parseDouble throws NumberFormatException out of refreshView.
		UIStringField frameRateField = getChildField(contentField, "FrameRate", null);
		// A missing or empty FrameRate field leaves the rate at 0. A fractional value such as 29.97
		// is rounded to the nearest whole rate.
		frameRate = frameRateField != null && frameRateField.getDisplayValue() != null && !frameRateField.getDisplayValue().isEmpty()
				? (int) Math.round(Double.parseDouble(frameRateField.getDisplayValue())) : 0;
		//*** if the asset has a frame rate field then use it [end] ***//
	}


	@Override
	public String getElapsedTimeHoursMinutesSecondsString(String timeLinePosition) {
		// The position is seconds as text; a non-numeric string makes Float.parseFloat throw
		// NumberFormatException.
		float val = Float.parseFloat(timeLinePosition);
		long posTimeInMilliseconds = (long)(val * 1000);
		
		// Milliseconds past the whole second, used only for the frame number, e.g. "75.5" gives
		// 75500 ms in total and 500 here.
		long frameTimeInMilliSec = posTimeInMilliseconds % 1000;
		
		// Parse date from empty date and time, and then add time from milliseconds.
		Date frameDate = TIME_DATE_FORMAT_AVAIL_TIME_CODE.parse("00:00:00:");
		// Adding the elapsed time to a date whose time fields parse as zero lets the HH:mm:ss:
		// pattern print the elapsed hours, minutes and seconds; 75500 ms prints "00:01:15:". HH is
		// the hour of day, so 24 hours or more wrap back to 00.
		frameDate.setTime(frameDate.getTime() + posTimeInMilliseconds);
		
		String posTimeString = TIME_DATE_FORMAT_AVAIL_TIME_CODE.format(frameDate);
		String frame = "00";

		if (frameRate > 0) {
			// Integer division truncates to a whole frame: 500 ms at 25 fps is 500 * 25 / 1000 =
			// 12, giving "00:01:15:12".
			frame = NumberFormat.getFormat("00").format(((frameTimeInMilliSec * frameRate) / 1000));
		}
		
		return posTimeString + frame;
	}
	
	/**
	 * Returns the named child of parent, or, when it is missing and a definition is given, creates
	 * one with factory and adds it to parent. Returns null for a null parent, so a missing level
	 * makes each level below it null too. The cast is unchecked: a child of another type fails
	 * with ClassCastException where the result is assigned.
	 */
	private <T extends UIField> T getChildField(UIComplexField parent, String childName,
			UIFieldDefinition fieldDefinition) {

		if (parent == null) {
			return null;
		}
		
		UIField field = parent.getChildren().getField(childName);
		if (field == null && fieldDefinition != null) {
			field = factory.createAssetField(fieldDefinition);
			parent.addField(field);
		}
		return (T) field;
	}
	
	/**
	 * Returns the first child definition whose name equals childName exactly (case sensitive), or
	 * null when parent is null, has no children or has no match; the cast is unchecked.
	 */
	private <T extends UIFieldDefinition> T getFieldDefinition(UIComplexFieldDefinition parent, String childName) {
		if (parent == null || parent.getChildren() == null) {
			return null;
		}

		for (UIFieldDefinition definition : parent.getChildren()) {
			if (definition.getName().equals(childName)) {
				return (T) definition;
			}
		}

		return null;
	}
	
	/**
	 * The box text is stored as typed, an empty string included; nothing checks its format here.
	 */
	private void setFieldValue(UITimeField field, String value) {
		if (field == null) {
			return;
		}
		field.setValue(value);
	}

	
}
