package com.sysavio.cms.portal.content.client.title.view.keyframes;

import com.google.gwt.user.client.ui.Image;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;

/**
 * Sets the mark in and mark out of a logical clip from the key frames of the video it is cut from
 * (its parent asset): clicking a key frame copies its time into Mark In, the next click into Mark
 * Out, and so on alternately. Done stores both, as the clip's MarkIn and MarkOut time fields.
 */
public class KeyframesLogicalClipPanel extends KeyframesSetImagePanel {

	public static final String FIELD_MARK_IN = "MarkIn";
	public static final String FIELD_MARK_OUT = "MarkOut";

	private final LogicalClipPanel logicalClipPanel = new LogicalClipPanel();
	private boolean nextIsMarkIn = true;

	public KeyframesLogicalClipPanel() {
		titleImageWidget.setVisible(false);
		logicalClipPanel.clipHintMsg.setText("Click a key frame to set the mark in, then another to set the mark out.");
		main.insert(logicalClipPanel, 1);
	}

	@Override
	public void setAssetInfo(AssetTree.AssetInfo assetInfo) {
		logicalClipPanel.reset();
		nextIsMarkIn = true;
		UIComplexField root = assetInfo.getAsset().getRootField();
		String markIn = getValue(root, FIELD_MARK_IN);
		String markOut = getValue(root, FIELD_MARK_OUT);
		if (markIn != null && !markIn.isEmpty()) {
			logicalClipPanel.clipStartTime.setText(markIn);
		}
		if (markOut != null && !markOut.isEmpty()) {
			logicalClipPanel.clipEndTime.setText(markOut);
		}
		super.setAssetInfo(assetInfo);
	}

	/** the key frames are those of the video the clip is cut from */
	@Override
	protected Long getAssetId() {
		UIAsset asset = assetInfo == null ? null : assetInfo.getAsset();
		if (asset != null && asset.getParentAsset() != null) {
			asset = asset.getParentAsset();
		}
		return asset == null ? null : asset.getId();
	}

	@Override
	protected void onImageSelected(Image image) {
		String frameTime = getFrameTimeString(image.getUrl());
		if (frameTime == null || frameTime.isEmpty()) {
			logicalClipPanel.clipMsg.setText("The time of this key frame is not known.");
			return;
		}
		logicalClipPanel.clipMsg.setText("");
		if (nextIsMarkIn) {
			logicalClipPanel.clipStartTime.setText(frameTime);
		} else {
			logicalClipPanel.clipEndTime.setText(frameTime);
		}
		nextIsMarkIn = !nextIsMarkIn;
	}

	@Override
	protected void onDone() {
		String error = storeMarks(assetInfo, logicalClipPanel.clipStartTime.getText(),
				logicalClipPanel.clipEndTime.getText());
		if (error != null) {
			logicalClipPanel.clipMsg.setText(error);
			return;
		}
		assetPanel.redraw(assetInfo);
	}

	/**
	 * Stores the mark in and mark out (HH:mm:ss with optional .SSS) in the clip's MarkIn and MarkOut
	 * time fields, creating them from the asset's definition when the clip has none yet.
	 *
	 * @return null when stored, else why not
	 */
	public static String storeMarks(AssetTree.AssetInfo assetInfo, String markIn, String markOut) {
		long in = toMillis(markIn);
		long out = toMillis(markOut);
		if (in < 0) {
			return "Invalid mark in: use HH:mm:ss.";
		}
		if (out < 0) {
			return "Invalid mark out: use HH:mm:ss.";
		}
		if (out <= in) {
			return "The mark out must come after the mark in.";
		}
		UIComplexField root = assetInfo.getAsset().getRootField();
		UIComplexFieldDefinition definition = assetInfo.getDefinition().getRootFieldDefinition();
		UITimeField inField = getOrCreate(root, definition, FIELD_MARK_IN);
		UITimeField outField = getOrCreate(root, definition, FIELD_MARK_OUT);
		if (inField == null || outField == null) {
			return "The asset has no mark in and mark out fields.";
		}
		inField.setValue(markIn.trim());
		outField.setValue(markOut.trim());
		return null;
	}

	/**
	 * @return the milliseconds of "HH:mm:ss" or "HH:mm:ss.SSS", or -1 when the text is neither
	 */
	static long toMillis(String time) {
		if (time == null || !time.trim().matches("\\d{1,2}:[0-5]\\d:[0-5]\\d(\\.\\d{1,3})?")) {
			return -1;
		}
		String[] parts = time.trim().split("[:.]");
		long millis = (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
		if (parts.length > 3) {
			String fraction = (parts[3] + "00").substring(0, 3);
			millis += Long.parseLong(fraction);
		}
		return millis;
	}

	private static String getValue(UIComplexField root, String name) {
		if (root == null) {
			return null;
		}
		UIField field = root.getChildren().getField(name);
		return field instanceof UITimeField ? ((UITimeField) field).getDisplayValue() : null;
	}

	private static UITimeField getOrCreate(UIComplexField root, UIComplexFieldDefinition definition, String name) {
		if (root == null) {
			return null;
		}
		UIField field = root.getChildren().getField(name);
		if (field == null && definition != null && definition.getChildren() != null) {
			for (UIFieldDefinition child : definition.getChildren()) {
				if (name.equals(child.getName())) {
					field = new UIAssetFactory().createAssetField(child);
					root.addField(field);
					break;
				}
			}
		}
		return field instanceof UITimeField ? (UITimeField) field : null;
	}
}
