package com.sysavio.cms.portal.content.client.title.view.imageeditor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.lookupkey.model.UiLookupKey;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyService;
import com.sysavio.cms.portal.content.client.rpc.lookupkey.ILookupKeyServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ImageEditorService;
import com.sysavio.cms.portal.content.client.title.service.ImageEditorServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.SaveImageRequest;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;

import java.util.List;

/**
 * Title Image Dialog for viewing and editing an existing image, imported as
 * HTML widget.
 */
public class EditImageDialogBox extends DialogBox {

	private final ImageEditorServiceAsync imageEditorService = GWT
			.create(ImageEditorService.class);

	private TitleViewMessages messages = GWT.create(TitleViewMessages.class);

	private static final String DEFAULT_FILE_EXTENSION = ".jpg";

	private String sourceFileName;
	/**
	 * Defaults to ".jpg". The three-argument constructor replaces it with the source file's
	 * extension when the source name contains a dot.
	 */
	private String sourceFileExtension = DEFAULT_FILE_EXTENSION;
	private String assetType;
	private String lookupKey;

	private Button saveButton;
	private Button cancelButton;

	private ILookupKeyServiceAsync lookupKeyService = GWT.create(ILookupKeyService.class);
	
	private SaveImageRequest saveImageRequest;

	public EditImageDialogBox() {
		super();
	}

	public EditImageDialogBox(boolean autoHide) {
		super(autoHide);
	}

	/**
	 * sourceFileName must not be null. The extension keeps its dot and is taken after the last
	 * dot, so "poster.final.png" gives ".png". Only this constructor calls init(); the other two
	 * leave the dialog empty.
	 */
	public EditImageDialogBox(String sourceFileName, String assetType, String lookupKey, boolean autoHide, boolean modal) {
		super(autoHide, modal);

		this.sourceFileName = sourceFileName;
		if (sourceFileName.lastIndexOf(".") != -1) {
			this.sourceFileExtension = sourceFileName.substring(sourceFileName
					.lastIndexOf("."));
		}
		this.assetType = assetType;
		this.lookupKey = lookupKey;
		
		init();
	}

	/**
	 * init method that contains all the initialization/creational logic
	 * to form the Dialog Box widget
	 */
	public void init() {
		setText(messages.editImageDialogBoxCaption());
		VerticalPanel verticalPanel = new VerticalPanel();

		// Add the div for imageEditor
		StringBuffer tmp = new StringBuffer(
				"<div style=\"visibility:hidden\" id=\"imageeditor\">");
		// The hidden wrapper with ids "imageeditor" and "container" is placed in the dialog so it
		// is already in the document when the editor is initialized on attach.
		tmp.append("<div id=\"container\" >");
		tmp.append("\r\n</div>");
		tmp.append("\r\n</div>");
		final HTML imgEditorHTML = new HTML(tmp.toString());
		verticalPanel.add(imgEditorHTML);

		// Initialize the full screen image editor
		verticalPanel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				// The editor is created only after the panel is attached. initImageEditor skips
				// creation when $wnd.ImageEditor already exists, so attaching again reuses the
				// existing editor.
				if (event.isAttached()) {
					initImageEditor();
				}
			}
		});

		HorizontalPanel horizontalPanel = new HorizontalPanel();
		horizontalPanel.addStyleName("cms_button_container");
		horizontalPanel.setSpacing(5);

		Label label = new Label(messages.saveAsImageLabel());
		horizontalPanel.add(label);

		final TextArea saveImageContent = new TextArea();
		saveImageContent.setVisible(false);
		horizontalPanel.add(saveImageContent);

		final TextBox textBoxImageFileName = new TextBox();
		// The default name carries the source extension, for example "custom_image1.png" for a PNG
		// source, so it passes the save-time extension check unless the editor reports a different
		// extension.
		textBoxImageFileName.setText(new StringBuilder("custom_image1").append(sourceFileExtension).toString());
		horizontalPanel.add(textBoxImageFileName);
		
		Label labelLookupKey = new Label(messages.lookupKeyLabel());
		horizontalPanel.add(labelLookupKey);

		final ListBoxWidget<String> lookupKeyListBox = new ListBoxWidget<String>();
		horizontalPanel.add(lookupKeyListBox);
		// The blank first entry lets the user save with no lookup key. In that case the selected
		// item is null.
		lookupKeyListBox.addItem(null, null);
		
		// The list fills asynchronously after the dialog is built. On failure only the blank entry
		// remains, and no message is shown.
		lookupKeyService.getLookupKeysByAssetType(assetType,
				new NeptuneAsyncCallback<List<UiLookupKey>> () {
			@Override
			public void onNeptuneFailure(Throwable caught) {
			}

			@Override
			public void onNeptuneSuccess(List<UiLookupKey> result) {
				for (UiLookupKey key : result) {
					lookupKeyListBox.addItem(key.getName(), key.getName());
				}
				// Preselection runs after the options are added, because the constructor's key can
				// only match an item that already exists.
				lookupKeyListBox.setSelectedItem(EditImageDialogBox.this.lookupKey);
			}
		});

		// Both buttons are created here before any click, since setSavingState touches both
		// fields.
		horizontalPanel.add(initSaveButton(textBoxImageFileName, lookupKeyListBox));
		horizontalPanel.add(initCancelButton());

		verticalPanel.add(horizontalPanel);

		setWidget(verticalPanel);
	}

	private Button initCancelButton() {
		cancelButton = new Button(messages.cancelButtonText());
		// remove GWT CSS
		cancelButton.removeStyleName("gwt-Button");
		cancelButton.addStyleName("ebBtn");
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The editor is closed before the dialog hides. The global $wnd.ImageEditor
				// reference is kept, so a later initImageEditor reuses it instead of creating a
				// new one.
				cleanupImageEditor();
				EditImageDialogBox.this.hide(true);

			}
		});
		return cancelButton;
	}

	private Button initSaveButton(final TextBox textBoxImageFileName, final ListBoxWidget<String> lookupKeyListBox) {
		saveButton = new Button(messages.saveButtonText());
		// remove GWT CSS
		saveButton.removeStyleName("gwt-Button");
		saveButton.addStyleName("ebBtn");
		saveButton.addStyleName("ebBtn_color_green");
		saveButton.addStyleName("save_button_icon");
		saveButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Both buttons are disabled while validating and saving, so a second click cannot
				// send another request.
				setSavingState(true);

				// Check that the file extension of filename is a valid
				// extension.
				String fileName = textBoxImageFileName.getText();
				// An empty name, or a name without a dot, skips the extension check and is sent as
				// typed.
				if (fileName != null && !"".equals(fileName)
						&& fileName.lastIndexOf(".") > -1) {
					// valid file name provided
					String inputFileExtension = fileName.substring(fileName
							.lastIndexOf("."));
					String validFileExtension = getValidFileExtension();
					// The comparison is case-sensitive, so ".JPG" is rejected when ".jpg" is
					// expected.
					if (!inputFileExtension.equals(validFileExtension)) {
						// Invalid File Extension, pop error message.
						Window.alert(new StringBuilder(
								"The file extension must be the same as the source file extension: ")
								.append(validFileExtension).toString());
						setSavingState(false);
						return;
					}
				}

				// Check that imagebase64 data is not empty
				String imageDataBase64 = getImageDataBase64();
				if (imageDataBase64 == null || "".equals(imageDataBase64)) {
					setSavingState(false);
					return;
				}

				String lookupKey = lookupKeyListBox.getSelectedItem();

				// save the image via RPC
				if (saveImageRequest != null) {
					saveImageRequest.setImageFileName(fileName);
					saveImageRequest.setImageDataBase64(imageDataBase64);
					saveImageRequest.setLookupKey(lookupKey);
					imageEditorService.saveImage(saveImageRequest,
							new AsyncCallback<Void>() {
								@Override
								public void onFailure(Throwable caught) {
									Window
											.alert(new StringBuilder(
													"Failed to save image : saveImage RPC Failure : ")
													.append(
															caught.getMessage())
													.append(
															"\n Please try again with a new file name.")
													.toString());
									setSavingState(false);
								}

								@Override
								public void onSuccess(Void result) {
									// Reloading the page discards this dialog and shows the saved
									// image through a fresh load.
									EditImageDialogBox.this.hide(true);
									Window.Location.reload();
								}
							});
				}
			};
		});
		return saveButton;
	}

	private void setSavingState(boolean isSaving) {
		saveButton.setEnabled(!isSaving);
		cancelButton.setEnabled(!isSaving);
		if (isSaving) {
			saveButton.setText(messages.savingButtonText());
		} else {
			saveButton.setText(messages.saveButton());
		}
	}

	private String getValidFileExtension() {
		// A non-empty file name from the editor takes precedence. For example, with source "a.jpg"
		// and editor name "b.png", ".png" is required.
		String fileExtension = sourceFileExtension;

		String imagingComponentFileName = getImageEditorFileName();
		if (imagingComponentFileName != null
				&& !"".equals(imagingComponentFileName)) {
			// If the image editor provides a file name, use its
			// file extension.
			fileExtension = imagingComponentFileName
					.substring(imagingComponentFileName.lastIndexOf("."));
		}

		return fileExtension;
	}

	/**
	 * Returns the JS image editor's filename
	 */
	public static native String getImageEditorFileName() /*-{
		var imageEditor = $wnd.ImageEditor;
		if (imageEditor != null) {
			return imageEditor.getImage().fileName;
		} else {
			return null;
		}
	}-*/;

	/**
	 * Gets the image data in base64 format from the JS image editor
	 * 
	 * @return base64 data
	 */
	public static native String getImageDataBase64() /*-{
		var imageEditor = $wnd.ImageEditor;
		if (imageEditor != null) {
			return imageEditor.getImage().toBase64();
		} else {
			return null;
		}
	}-*/;

	/**
	 * Initializes the image editor with the given url
	 * 
	 * @param imageUrl
	 * @param imageName
	 */
	public static native void loadImageUrl(String imageUrl,
			String imageName) /*-{
		var image = new $wnd.Image();
		image.setAttribute('crossOrigin', 'anonymous'); // Important to set
														// BEFORE src
		image.onload = function() { // event
			$wnd.ImageEditor.loadImage(image, imageName);
		}
		image.src = imageUrl;
	}-*/;

	/**
	 * Initializes the image editor
	 */
	public static native void initImageEditor() /*-{

		if ($wnd.ImageEditor == null) {

			$wnd.ImageEditor = new $wnd.Editor(
					{
						host : '@com.sysavio.neptune.config.Config::IMAGE_EDITOR_HOST()',
						crossorigin : 'anonymous',
						theme : 'minimum'
					});

			// If it is null, then we should create it first
			$wnd.ImageEditor.create();

		}
	}-*/;

	/**
	 * Cleans up the image editor
	 */
	public static native void cleanupImageEditor() /*-{
		$wnd.ImageEditor
				.close()
	}-*/;

	public SaveImageRequest getSaveImageRequest() {
		return saveImageRequest;
	}

	/**
	 * This must be set before Save is clicked, because the save handler reads this field at click
	 * time.
	 */
	public void setSaveImageRequest(SaveImageRequest saveImageRequest) {
		this.saveImageRequest = saveImageRequest;
	}

}
