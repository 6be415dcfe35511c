/*
 * Shows the key frames of an asset one page at a time and lets the user pick one to become the
 * image asset's file. setAssetInfo resets the pager and calls refreshImagesTable, whose callback
 * rebuilds keyframeImagesList and fileUriLookup and then calls displayImages. The image URL is the
 * shared key: displayImages, getFrameTimeString, getFileUri and onDone each map it back to the
 * server file URI through fileUriLookup. setAssetPanel and setAssetInfo must both run before Done
 * or Cancel is clicked, because those handlers use assetPanel and assetInfo directly. Subclasses
 * change which asset is paged by overriding getAssetId, and change what a click or Done does by
 * overriding onImageSelected and onDone.
 */
package com.sysavio.cms.portal.content.client.title.view.keyframes;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.model.ImageType;
import com.sysavio.cms.portal.content.client.title.model.UIKeyFrames;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.service.KeyframesService;
import com.sysavio.cms.portal.content.client.title.service.KeyframesServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the key frames kept for the selected asset of the title, a page at a time; clicking one puts it
 * in the image widget and Done stores its URI as the image asset's file (first file's
 * /Fields/Locator/Uri). Key frames kept in the video indexer's storage are copied to the derived
 * files folder first.
 */
public class KeyframesSetImagePanel extends SimpleContainer {

	protected static final String FILE_URI_XPATH = "/Fields/Locator/Uri";
	/**
	 * The server file URI is URL-encoded and appended to this path, with the current page's
	 * protocol and host in front.
	 */
	protected static final String IMAGE_JSP = "/portal/cms_contentmgmt_ui/jsps/get_image.jsp?fileURI=";
	protected static final int NUM_COLS = 4;
	/**
	 * The pager treats a page as PAGE_SIZE rows of NUM_COLS frames, which is 12 frames per page.
	 */
	protected static final int PAGE_SIZE = 3;

	protected final KeyframesServiceAsync keyframesService = (KeyframesServiceAsync) GWT.create(KeyframesService.class);

	/** the images of the current page, in display order */
	protected List<Image> keyframeImagesList = new ArrayList<Image>();

	/**
	 * Set by setAssetPanel and used without a null check by Done, Cancel and setImageFile.
	 */
	protected AssetPanel assetPanel;
	protected AssetTree.AssetInfo assetInfo;

	protected final TitleImageWidget titleImageWidget = new TitleImageWidget();
	private final FlexTable imagesTable = new FlexTable();
	private final Label pageLabel = new Label();
	protected final Label messageLabel = new Label();
	protected final VerticalPanel main = new VerticalPanel();
	private final Button prevButton = new Button("&lt;");
	private final Button nextButton = new Button("&gt;");

	/** image URL shown -> file URI on the server */
	private final Map<String, String> fileUriLookup = new HashMap<String, String>();
	/**
	 * One-based, and reset to 1 by setAssetInfo.
	 */
	private int pageNumber = 1;
	/**
	 * totalKeyFrames, framesPerSecond and imageType are replaced only by a successful page
	 * response, so a failed fetch keeps the earlier values.
	 */
	private int totalKeyFrames = 0;
	private String framesPerSecond;
	private ImageType imageType;

	public KeyframesSetImagePanel() {
		imagesTable.addStyleName("KeyframesImagesTable");
		messageLabel.addStyleName("WidgetValidationError");

		prevButton.setHTML("&lt;");
		prevButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// On the first page the click does nothing and no request is sent.
				if (pageNumber > 1) {
					pageNumber--;
					refreshImagesTable(getAssetId(), getTitleId());
				}
			}
		});
		nextButton.setHTML("&gt;");
		nextButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// With 25 frames, page 2 covers up to 24, so 24 < 25 allows page 3. On page 3, 36
				// < 25 is false, so the click is ignored.
				if (pageNumber * NUM_COLS * PAGE_SIZE < totalKeyFrames) {
					pageNumber++;
					refreshImagesTable(getAssetId(), getTitleId());
				}
			}
		});
		HorizontalPanel pager = new HorizontalPanel();
		pager.setSpacing(5);
		pager.add(prevButton);
		pager.add(pageLabel);
		pager.add(nextButton);

		Button doneButton = new Button("Done");
		doneButton.addStyleName("ebBtn");
		doneButton.addStyleName("ebBtn_color_green");
		doneButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onDone();
			}
		});
		Button cancelButton = new Button("Cancel");
		cancelButton.addStyleName("ebBtn");
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Redraws the panel without the asset info, so nothing chosen here is stored.
				assetPanel.redraw();
			}
		});
		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.addStyleName("cms_button_container");
		buttonsPanel.add(doneButton);
		buttonsPanel.add(cancelButton);

		main.addStyleName("KeyframesSetImagePanel");
		main.setSpacing(10);
		main.add(messageLabel);
		main.add(titleImageWidget);
		main.add(pager);
		main.add(imagesTable);
		main.add(buttonsPanel);
		setWidget(main);
	}

	public void setAssetPanel(AssetPanel assetPanel) {
		this.assetPanel = assetPanel;
	}

	public void setAssetInfo(AssetTree.AssetInfo assetInfo) {
		this.assetInfo = assetInfo;
		pageNumber = 1;
		// Clears the image picked for the previous asset before the first page of the new one
		// loads.
		titleImageWidget.reset();
		refreshImagesTable(getAssetId(), getTitleId());
	}

	protected Long getAssetId() {
		UIAsset asset = assetInfo == null ? null : assetInfo.getAsset();
		return asset == null ? null : asset.getId();
	}

	protected Long getTitleId() {
		return assetInfo == null ? null : assetInfo.getInput().getTitleId();
	}

	/**
	 * Loads the current page of key frames into keyframeImagesList and shows them.
	 */
	public void refreshImagesTable(Long assetId, Long titleId) {
		// With no asset id nothing is fetched, and the table keeps whatever it showed before.
		if (assetId == null) {
			return;
		}
		// A separate indicator is made for each request and is hidden in both callbacks.
		final BusyIndicator busyIndicator = new BusyIndicator();
		busyIndicator.center();
		keyframesService.getPagedKeyframesImageURIs(assetId, titleId, NUM_COLS, pageNumber, PAGE_SIZE,
				new NeptuneAsyncCallback<UIKeyFrames>() {
					@Override
					public void onNeptuneSuccess(UIKeyFrames keyFrames) {
						busyIndicator.hide();
						keyframeImagesList.clear();
						// The chosen image may come from another page. Its URL-to-URI entry is
						// kept across the clear so Done can still resolve it after paging.
						String selectedUrl = titleImageWidget.getImageUrl();
						String selectedUri = fileUriLookup.get(selectedUrl);
						fileUriLookup.clear();
						if (selectedUri != null) {
							fileUriLookup.put(selectedUrl, selectedUri);
						}
						totalKeyFrames = keyFrames.getTotalNumberKeyFrames();
						framesPerSecond = keyFrames.getFramesPerSecond();
						imageType = keyFrames.getType();
						if (keyFrames.getKeyframesImageURIs() != null) {
							for (String fileUri : keyFrames.getKeyframesImageURIs()) {
								// Each URL is unique to its file URI, which lets fileUriLookup map
								// it back.
								String imageUrl = Window.Location.getProtocol() + "//" + Window.Location.getHost()
										+ IMAGE_JSP + URL.encodeQueryString(fileUri);
								Image image = new Image(imageUrl);
								image.setWidth("200px");
								image.setHeight("150px");
								keyframeImagesList.add(image);
								fileUriLookup.put(imageUrl, fileUri);
							}
						}
						displayImages();
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						busyIndicator.hide();
						// The previous images stay on screen, and only the error text changes.
						messageLabel.setText(caught.getMessage());
					}
				});
	}

	/**
	 * Lays keyframeImagesList out NUM_COLS to a row, each with its frame time under it; a click
	 * selects the image.
	 */
	protected void displayImages() {
		imagesTable.removeAllRows();
		int i = 0;
		for (final Image image : keyframeImagesList) {
			VerticalPanel cell = new VerticalPanel();
			cell.add(image);
			String frameTime = getFrameTimeString(image.getUrl());
			if (frameTime != null && !frameTime.isEmpty()) {
				cell.add(new Label(frameTime));
				image.setTitle(frameTime);
			}
			image.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					onImageSelected(image);
				}
			});
			// Fills the table row by row; for example the sixth image, i = 5, goes to row 1,
			// column 1.
			imagesTable.setWidget(i / NUM_COLS, i % NUM_COLS, cell);
			i++;
		}
		// The placeholder sits in the first cell when the page has no images.
		if (keyframeImagesList.isEmpty()) {
			imagesTable.setWidget(0, 0, new Label("No key frames"));
		}
		// This is a ceiling division. For example, 25 frames gives (25 + 11) / 12 = 3 pages, and 0
		// frames still shows 1 page.
		int pages = totalKeyFrames == 0 ? 1 : (totalKeyFrames + NUM_COLS * PAGE_SIZE - 1) / (NUM_COLS * PAGE_SIZE);
		pageLabel.setText(pageNumber + " / " + pages);
		prevButton.setEnabled(pageNumber > 1);
		nextButton.setEnabled(pageNumber < pages);
	}

	/**
	 * @return the time of the key frame in the image (its frame number, the text between the
	 *         URI's last '-' and last '.', over the key frame rate) as HH:mm:ss.SSS, or "" when
	 *         either is unknown
	 */
	public String getFrameTimeString(String imageUrl) {
		String fileUri = fileUriLookup.get(imageUrl);
		// The frame number must sit between the last '-' and a later '.', so a URI with no '-' or
		// with its last '.' before it has no time.
		if (fileUri == null || framesPerSecond == null || fileUri.lastIndexOf('-') < 0
				|| fileUri.lastIndexOf('.') < fileUri.lastIndexOf('-')) {
			return "";
		}
		try {
			// For example, "...-250.jpg" at a rate of "25" gives frame 250, 10000 ms, and so
			// "00:00:10.000".
			int frame = Integer.parseInt(fileUri.substring(fileUri.lastIndexOf('-') + 1, fileUri.lastIndexOf('.')));
			double fps = Double.parseDouble(framesPerSecond);
			// A zero or negative rate gives no time, so the division below never runs with it.
			if (fps <= 0) {
				return "";
			}
			long millis = (long) (frame * 1000 / fps);
			// The pattern pads to at least two digits, so 100 hours or more print in full.
			NumberFormat two = NumberFormat.getFormat("00");
			return two.format(millis / 3600000) + ":" + two.format((millis / 60000) % 60) + ":"
					+ two.format((millis / 1000) % 60) + "." + NumberFormat.getFormat("000").format(millis % 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * @return the server file URI of the image shown at the given URL, or null
	 */
	protected String getFileUri(String imageUrl) {
		return fileUriLookup.get(imageUrl);
	}

	/** puts the clicked image in the image widget */
	protected void onImageSelected(Image image) {
		titleImageWidget.setImageUrl(image.getUrl());
	}

	protected void onDone() {
		String imageUrl = titleImageWidget.getImageUrl();
		final String fileUri = getFileUri(imageUrl);
		// Covers both no image chosen and a chosen URL that has no mapping.
		if (fileUri == null) {
			messageLabel.setText("Please select an image.");
			return;
		}
		if (imageType == ImageType.AVI_SOURCE) {
			String providerId = assetInfo.getDefinition().getSpecification().getProviderId();
			// The name is the last path segment without its extension; for example
			// ".../frame-12.jpg" gives "frame-12". The check for > 0 keeps a name that starts with
			// '.'.
			String fileName = fileUri.substring(fileUri.lastIndexOf('/') + 1);
			if (fileName.lastIndexOf('.') > 0) {
				fileName = fileName.substring(0, fileName.lastIndexOf('.'));
			}
			// The asset is updated only after the copy returns its new URI. A failure leaves the
			// asset unchanged and shows the error.
			keyframesService.downloadImageFromAviStorage(providerId, fileUri, fileName,
					new NeptuneAsyncCallback<String>() {
						@Override
						public void onNeptuneSuccess(String localUri) {
							setImageFile(localUri);
						}

						@Override
						public void onNeptuneFailure(Throwable caught) {
							messageLabel.setText(caught.getMessage());
						}
					});
		} else {
			setImageFile(fileUri);
		}
	}

	private void setImageFile(String fileUri) {
		UIAsset asset = assetInfo.getAsset();
		// Only the first file of the asset is updated; any others are left unchanged.
		if (asset.getFiles() == null || asset.getFiles().isEmpty()) {
			messageLabel.setText("The image asset has no file to set.");
			return;
		}
		UIAssetFile file = asset.getFiles().get(0);
		// The file's fields are looked up by this path key, and the value must be a string field.
		UIAssetFileField uriField = file.getFields().get(FILE_URI_XPATH);
		if (uriField == null || !(uriField.getField() instanceof UIStringField)) {
			messageLabel.setText("The image asset's file has no URI field.");
			return;
		}
		((UIStringField) uriField.getField()).setValue(fileUri);
		// Redraws with assetInfo so the panel shows the updated URI.
		assetPanel.redraw(assetInfo);
	}
}
