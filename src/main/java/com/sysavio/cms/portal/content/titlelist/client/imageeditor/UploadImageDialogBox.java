/*
 * Hosts a JavaScript image editor inside a modal dialog and reaches it only through native calls
 * to functions on the window object. The editor is initialized when the dialog's content is
 * attached, so callers show the dialog before loading an image into it. Save reads the edited
 * image as a data URL and keeps the part after the first comma in the shared SaveImageRequest. It
 * stores the request in the session through RPC; on success it cleans up the editor, hides the
 * dialog and notifies the caller's callback, and on failure it re-enables the buttons and forwards
 * the error. Cancel cleans up and hides without notifying the callback.
 */
package com.sysavio.cms.portal.content.titlelist.client.imageeditor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.titlelist.client.i18n.I18nTitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorServiceAsync;

/**
 * Dialog box hosting the image editor, used for editing and saving an image.
 */
public class UploadImageDialogBox extends DialogBox {

    /**
     * The RPC proxy is created through GWT deferred binding.
     */
    private final ImageEditorServiceAsync imageEditorService = GWT.create(ImageEditorService.class);
    private I18nTitleListConstants constants = new I18nTitleListConstants();
    private Button saveButton;
    private Button cancelButton;
    /**
     * Set through the setter before Save is clicked. While it is null, Save only restores the
     * buttons and sends nothing.
     */
    private SaveImageRequest saveImageRequest;

    private AsyncCallback<Void> callback; // called on success/failure when the image is submitted

    public UploadImageDialogBox(AsyncCallback<Void> callback) {
        // Calls DialogBox(autoHide=false, modal=true), so clicking outside neither closes the
        // dialog nor reaches other widgets.
        super(false, true);
        this.callback = callback;
        init();
    }

    public void init() {
        setText(constants.uploadImage());

        VerticalPanel verticalPanel = new VerticalPanel();

        // Gives the native editor functions elements with fixed ids, imageeditor and container.
        // The outer div starts hidden.
        StringBuffer markup = new StringBuffer("<div style=\"visibility:hidden\" id=\"imageeditor\">");
        markup.append("<div id=\"container\" >");
        markup.append("\r\n</div>");
        markup.append("\r\n</div>");
        HTML imgEditorHTML = new HTML(markup.toString());
        verticalPanel.add(imgEditorHTML);

        // Runs on every attach, so each time the dialog is shown, initImageEditor runs after this
        // markup is in the document.
        verticalPanel.addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    initImageEditor();
                }
            }
        });

        HorizontalPanel horizontalPanel = new HorizontalPanel();
        horizontalPanel.setSpacing(5);
        final TextArea saveImageContent = new TextArea();
        saveImageContent.setVisible(false);
        horizontalPanel.add(saveImageContent);
        horizontalPanel.add(initSaveButton());
        horizontalPanel.add(initCancelButton());
        verticalPanel.add(horizontalPanel);

        setWidget(verticalPanel);
    }

    private Button initSaveButton() {
        saveButton = new Button(constants.saveButtonName());
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green");
        saveButton.addStyleName("save_button_icon");
        
        saveButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Both buttons are disabled before the data is read, so a second click cannot send
                // the image again or close the dialog mid-save.
                setSavingState(true);
                String imageDataBase64 = getImageDataBase64();
                if(saveImageRequest != null) {
                    // Expects a data URL. For example, "data:image/png;base64,iVBO" yields "iVBO",
                    // which means only the base64 payload is stored.
                    saveImageRequest.setImageDataBase64(imageDataBase64.split(",")[1]);
                    imageEditorService.putImageInSession(saveImageRequest, new AsyncCallback<Void>() {
                        public void onSuccess(Void result) {
                            // The editor is cleaned up and the dialog hidden only after the server
                            // has accepted the data.
                            cleanupImageEditor();
                            hide();
                            if(callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                        public void onFailure(Throwable caught) {
                            // The buttons are restored so the user can retry or cancel, and the
                            // dialog stays open.
                            setSavingState(false);
                            if(callback != null) {
                                callback.onFailure(caught);
                            }
                        }
                    });
                } else {
                    // No request is set, so nothing is sent and the dialog stays open with its
                    // buttons enabled again.
                    setSavingState(false);
                }
            }
        });

        return saveButton;
    }

    private Button initCancelButton() {
        cancelButton = new Button(constants.cancelButtonName());
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The caller's callback is not invoked on cancel, so the widget keeps its current
                // thumbnail.
                cleanupImageEditor();
                hide();
            }
        });

        return cancelButton;
    }

    /**
     * Passing true disables both buttons and shows the saving label; false restores them and the
     * normal save label.
     */
    private void setSavingState(boolean isSaving) {
        // we disable the button
        saveButton.setEnabled(!isSaving);
        cancelButton.setEnabled(!isSaving);
        // and switch to "saving" text
        saveButton.setText(isSaving ? constants.savingButtonText() : constants.saveButtonName());
    }

    /**
     * Gets the data of the image from the current image editor instance.
     */
    public static native String getImageDataBase64() /*-{
                                                      return $wnd.getData();
                                                      }-*/;

    public SaveImageRequest getSaveImageRequest() {
        return saveImageRequest;
    }

    public void setSaveImageRequest(SaveImageRequest saveImageRequest) {
        this.saveImageRequest = saveImageRequest;
    }

    //loads the image url into the image editor for being edited
    public static native void loadImageUrl(String imageUrl, String fileName) /*-{
                                                      $wnd.loadImageUrl(imageUrl, fileName);
                                                      }-*/;

    /**
     * These static natives act on page-level window functions, not on a particular dialog
     * instance.
     */
    public static native void initImageEditor() /*-{
                                           $wnd.initImageEditor();
                                           }-*/;

    public static native void cleanupImageEditor() /*-{
                                                      $wnd.cleanupImageEditor();
                                                      }-*/;

    /**
     * Writes the message to the browser console through window.console.log.
     */
    public static native void console(String message) /*-{
                                                      $wnd.console.log(message);
                                                      }-*/;
    
}
