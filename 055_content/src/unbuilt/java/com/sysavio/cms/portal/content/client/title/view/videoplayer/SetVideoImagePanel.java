package com.sysavio.cms.portal.content.client.title.view.videoplayer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.title.model.ImageType;
import com.sysavio.cms.portal.content.client.title.model.UIStillImage;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.keyframes.KeyframesSetImagePanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class extends the KeyframesSetImagePanel so the Snapshot Images panel can be refreshed with Avi images.
 * An Avi image panel will be shown in a second tab if Avi is enabled and there are both Internal and Avi images.
 */
public class SetVideoImagePanel extends KeyframesSetImagePanel {

    /**
     * Messages and style name are shared by every instance, since they hold no per-panel state.
     */
    private static final I18nContentMessages MESSAGES = new I18nContentMessages();

    private static final String TITLE_VIEW_TABCONTAINER = "content-TitleView-tabContainer";

    private FlexTable aviImagesTable = new FlexTable();
    private TabContainer tabContainer;
    private List<Image> aviImagesList;
    private List<Image> internalImagesList;
    private Map<String, String> positionLookup;

    protected IVideoPlayerServiceAsync videoPlayerService = GWT.create(IVideoPlayerService.class);

    public SetVideoImagePanel() {
        internalImagesList = new ArrayList<>();
        aviImagesList = new ArrayList<>();
        this.positionLookup = new HashMap<>();
    }

    @Override
    public void refreshImagesTable(final Long assetId, final Long subclipId) {
        // With no asset, no fetch is made and the current images are left as they are.
        if (assetId == null) {
            return;
        }

        this.videoPlayerService.getStillImageURIs(assetId, subclipId, new AsyncCallback<List<UIStillImage>>() {

            @Override
            public void onFailure(Throwable caught) {
                Window.alert(MESSAGES.errorGetSnapshotImageURIsFailure(caught.toString()));
            }

            @Override
            public void onSuccess(final List<UIStillImage> imageInfos) {

                // These collections are fields because the nested enableAvi callback reads them.
                // They are cleared on every successful fetch so repeated refreshes don't add to
                // the previous results.
                internalImagesList.clear();
                aviImagesList.clear();
                positionLookup.clear();

                List<ImageType> imageTypeList = new ArrayList<>();
                List<ImageType> aviImageTypeList = new ArrayList<>();

                for (UIStillImage imageInfo : imageInfos) {

                    Image image = new Image(imageInfo.getImageURI());
                    image.setWidth("200px");
                    image.setHeight("150px");

                    ImageType type = imageInfo.getType();

                    // Only AVI_SOURCE images go to the Avi list. Every other type, including a
                    // null type, is treated as an internal image.
                    if (ImageType.AVI_SOURCE.equals(type)) {
                        aviImagesList.add(image);
                        aviImageTypeList.add(type);
                    } else {
                        internalImagesList.add(image);
                        imageTypeList.add(type);
                    }

                    // Positions are keyed by the image URL, so getFrameTimeString can find the
                    // timeline position of a clicked image. If two images share a URL, the later
                    // one's position replaces the earlier one.
                    positionLookup.put(image.getUrl(), imageInfo.getTimelinePosition());
                }

                // The Avi setting is fetched after every image fetch, so nothing is displayed
                // until both calls return. If this call fails, only the alert is shown.
                videoPlayerService.enableAvi(new AsyncCallback<Boolean>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        // For now we print Error Message on the alert box.
                        Window.alert(MESSAGES.errorGetEnableAviSettingFailure(caught.toString()));
                    }

                    @Override
                    public void onSuccess(Boolean enableAvi) {

                        /*
                         * Display Avi tab content only if Avi has been enabled in the properties and there are Avi images
                         * for the selected Master file.
                         */
                        if (Boolean.TRUE.equals(enableAvi)) {

                            // This is reached when either list is empty. If only Avi images exist,
                            // they fill the main table, or the Avi tab once the tabs have been
                            // built. If only internal images exist, or none at
                            // all, control falls through to the internal display below.
                            if (internalImagesList.isEmpty() || aviImageTypeList.isEmpty()) {

                                /*
                                 * If Avi has been enabled in the properties and there is no Internal source images but there
                                 * are Avi source images, then display the Avi source images without tabs.
                                 */
                                if (!aviImageTypeList.isEmpty()) {
                                    if (tabContainer != null) {
                                        displayImages(internalImagesList, imagesTable, imageTypeList);
                                        displayImages(aviImagesList, aviImagesTable, aviImageTypeList);
                                        tabContainer.selectTab(1);
                                        return;
                                    }
                                    displayImages(aviImagesList, imagesTable, aviImageTypeList);
                                    return;
                                }
                            } else {

                                /*
                                 * If Avi has been enabled in the properties and there is both Internal source images and Avi source
                                 * images for the selected Master file, then display in a tabbed view.
                                 */
                                setUpTabContainer();

                                // The internal images keep the first tab, which setUpTabContainer
                                // selects. The Avi images fill the second tab.
                                displayImages(internalImagesList, imagesTable, imageTypeList);
                                displayImages(aviImagesList, aviImagesTable, aviImageTypeList);
                                return;
                            }
                        }

                        // If Avi has not been enabled in the properties or there are no Avi images for the selected Master file,
                        // then only display the Internal Source images.
                        if (tabContainer != null) {
                            aviImagesTable.removeAllRows();
                            tabContainer.selectTab(0);
                        }
                        displayImages(internalImagesList, imagesTable, imageTypeList);

                    }
                });
            }
        });
    }

    @Override
    public String getFrameTimeString(String imageUrl) {
        // Returns an empty string, never null, when the URL has no known position or its position
        // is empty.
        String frameTimeString = "";
        String seekToPosition = positionLookup.get(imageUrl);
        if (seekToPosition != null && !seekToPosition.isEmpty()) {
            frameTimeString = seekToPosition;
        }
        return frameTimeString;
    }

    private void setUpTabContainer() {

        // The tab container is built only once. Later refreshes reuse it, and imagesTable stays
        // inside the first tab rather than in mainContainer.
        if (tabContainer == null) {
            mainContainer.remove(imagesTable);
            tabContainer = new TabContainer();
            tabContainer.addStyleName(TITLE_VIEW_TABCONTAINER);
            tabContainer.add(imagesTable, "Internal Source");
            tabContainer.add(aviImagesTable, "Azure Video Indexer");
            tabContainer.selectTab(0);
            mainContainer.add(tabContainer);
            setWidget(mainContainer);
        }
    }
}
