/*
 * Shows a thumbnail of an image served by a server-side page, with one button to edit or replace
 * it and one to clear it. The image URL is built from the shared SaveImageRequest: its ids decide
 * which query parameters are sent, and a random key is added each time so the browser fetches a
 * fresh copy. Upload first stores the request in the session through the RPC service. It then
 * opens the editor dialog and, when the dialog reports a save, reloads the thumbnail with decoding
 * requested. Remove clears the image data, stores the request, and reloads with a removal flag
 * that is set only while that call is in flight.
 */
package com.sysavio.cms.portal.content.titlelist.client.imageeditor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.titlelist.client.i18n.I18nTitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

public class ImageWidget extends Composite implements INeptuneWidget {
    /**
     * Server-relative path that generateUrl appends to the current page's protocol and host.
     */
    private static final String GET_IMAGE_JSP_PATH = "/portal/cms_titlelistmgmt_ui/jsps/get_image.jsp";
    private final ImageEditorServiceAsync imageEditorService = GWT.create(ImageEditorService.class);
    private I18nTitleListConstants constants = new I18nTitleListConstants();
    private Image image;
    private VerticalPanel mainPanel;
    /**
     * Shared with the upload dialog. Its ids and field name choose the URL parameters, and
     * removeImage() nulls its image data. Replacing it through the setter does not reload the
     * thumbnail; only the next generateUrl call sees the new request.
     */
    private SaveImageRequest saveImageRequest;
    /**
     * True only between removeImage() and the reply to its RPC, so the URL built in onSuccess
     * carries removeImage=yes and later URLs do not.
     */
    private boolean removeImage = false;
    /**
     * Shown only during the upload flow's session RPC and hidden in both of its callbacks.
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();


    public ImageWidget(SaveImageRequest saveImageRequest){
        initializeWidget(saveImageRequest);
    }

    /**
     * saveImageRequest must be non-null here, because generateUrl dereferences it when the first
     * image URL is built below.
     */
    private void initializeWidget(SaveImageRequest saveImageRequest) {
        this.saveImageRequest = saveImageRequest;
        Button uploadImageButton = new Button(constants.upload());
        // Drops GWT's default button class so that only the ebBtn classes style the button.
        uploadImageButton.removeStyleName("gwt-Button");
        uploadImageButton.addStyleName("ebBtn");
        uploadImageButton.addStyleName("ebBtn_color_green");
        Button removeImageButton = new Button(constants.remove());
        removeImageButton.removeStyleName("gwt-Button");
        removeImageButton.addStyleName("ebBtn");
        removeImageButton.addStyleName("delete_button_icon");

        uploadImageButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                loadUploadDialog();
            }
        });

        removeImageButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                removeImage();
            }
        });

        image = new Image();
        image.setHeight("80px");
        // First load asks for no decoding, and removeImage is still false, so no removal flag is
        // sent.
        image.setUrl(generateUrl(false));

        mainPanel = new VerticalPanel();
        mainPanel.add(image);

        Label vertSpace = new Label();
        vertSpace.setHeight("5px");
        mainPanel.add(vertSpace);

        HorizontalPanel buttonsPanel = new HorizontalPanel();
        buttonsPanel.addStyleName("cms_button_container");
        buttonsPanel.add(uploadImageButton);

        Label horSpace = new Label();
        horSpace.setWidth("5px");
        buttonsPanel.add(horSpace);

        buttonsPanel.add(removeImageButton);

        mainPanel.add(buttonsPanel);

        // Composite requires initWidget to be called once with the root panel before the widget is
        // attached.
        initWidget(mainPanel);
    }

    private void loadUploadDialog() {
        busyIndicator.center();
        // store the image that was selected into session
        imageEditorService.putImageInSession(saveImageRequest, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert("Failed to store image in session : putImageInSession RPC Failure : " + caught.getMessage() + "\n Please try again.");
            }

            @Override
            public void onSuccess(Void result) {
                // A new dialog is built on each click. Its callback fires only after the editor's
                // save RPC succeeds, and then the thumbnail is reloaded.
                UploadImageDialogBox uploadImageDialogBox = new UploadImageDialogBox(new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        Window.alert("Failed to load the upload image dialog : " + caught.getMessage() + "\n Please try again.");
                    }

                    @Override
                    public void onSuccess(Void result) {
                        // after the image is saved, reload it with decoding requested
                        image.setUrl(generateUrl(true));
                    }
                });
                uploadImageDialogBox.setSaveImageRequest(saveImageRequest);
                uploadImageDialogBox.center();
                // Runs after center() has shown the dialog, so its attach handler has already
                // called initImageEditor before the current image URL is loaded. The file name
                // passed is fixed.
                UploadImageDialogBox.loadImageUrl(generateUrl(false), "dummy.jpg");
                busyIndicator.hide();
            }
        });
    }

    private void removeImage() {
        // The request is stored with no image data, so the session no longer holds the previous
        // picture.
        saveImageRequest.setImageDataBase64(null);
        removeImage = true;

        imageEditorService.putImageInSession(saveImageRequest, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                Window.alert("Failed to store image in session : putImageInSession RPC Failure : " + caught.getMessage() + "\n Please try again.");
                // The flag is reset on failure so that later URLs do not ask for removal.
                removeImage = false;
            }

            @Override
            public void onSuccess(Void result) {
                // Built while removeImage is still true, so the URL includes removeImage=yes, but
                // only when the request has an asset list id or an element id.
                image.setUrl(generateUrl(false));
                removeImage = false;
            }
        });
    }

    private String generateUrl(boolean decode) {
        // Values are appended without URL encoding. Example: with assetListId 7, no element id,
        // field name F and decode false, the result is protocol//host plus the path, then
        // ?key=<random>&assetListId=7&metadataFieldName=F.
        StringBuffer imageUrl = new StringBuffer(Window.Location.getProtocol() + "//" + Window.Location.getHost() + GET_IMAGE_JSP_PATH);
        // The random key makes each URL differ so a cached image is not reused. It is always the
        // first parameter, so every later one starts with &.
        imageUrl.append("?key=" + Random.nextInt());
        if(decode) {
            imageUrl.append("&decode=true");
        }
        // An element id takes precedence, and then both ids are sent. If both ids are null, only
        // key and, when requested, decode are sent.
        if(saveImageRequest.getAssetListElementId() != null) {
            imageUrl.append("&assetListId=" + saveImageRequest.getAssetListId());
            imageUrl.append("&assetListElementId=" + saveImageRequest.getAssetListElementId());
            imageUrl.append("&metadataFieldName=" + saveImageRequest.getMetadataFieldName());
            if(removeImage) {
                imageUrl.append("&removeImage=yes");
            }
        } else if (saveImageRequest.getAssetListId() != null) {
            imageUrl.append("&assetListId=" + saveImageRequest.getAssetListId());
            imageUrl.append("&metadataFieldName=" + saveImageRequest.getMetadataFieldName());
            if(removeImage) {
                imageUrl.append("&removeImage=yes");
            }
        }

        return imageUrl.toString();
    }

    // Setters and Getters

    public void setImage(Image image) {
        // Later setUrl calls in this class act on whichever instance is stored here.
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setSaveImageRequest(SaveImageRequest saveImageRequest) {
        this.saveImageRequest = saveImageRequest;
    }

    public SaveImageRequest getSaveImageRequest() {
        return saveImageRequest;
    }
}
