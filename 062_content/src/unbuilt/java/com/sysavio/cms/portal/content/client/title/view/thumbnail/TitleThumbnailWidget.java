/*
 * Shows a title's thumbnail image. The image path comes from a remote thumbnail service, and a
 * partner thumbnail page URL is used instead when there is no title, the call fails or the path is
 * empty. setInput stores the title and asset ids and calls refresh. refresh bumps a request
 * counter so that only the newest asynchronous reply may set the image URL. If an image fails to
 * load, an error handler swaps in a static placeholder image.
 */
package com.sysavio.cms.portal.content.client.title.view.thumbnail;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.title.service.ITitleThumbnailService;
import com.sysavio.cms.portal.content.client.title.service.ITitleThumbnailServiceAsync;
import com.sysavio.cms.portal.content.client.util.FileUrlUtils;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

public class TitleThumbnailWidget extends Composite {

    private ImageWidget imageWidget = new ImageWidget();

    private Long titleId;
    private Long assetId;
    /**
     * Counts refresh calls. Each callback keeps its own number and drops its reply once a later
     * refresh has run, so a slow earlier reply cannot overwrite a newer image.
     */
    private int requestCount = 0;

    /**
     * One asynchronous service proxy, shared by every instance of the widget.
     */
    private static ITitleThumbnailServiceAsync thumbnailService = (ITitleThumbnailServiceAsync)GWT
            .create(ITitleThumbnailService.class);

    private static final String THUMBNAIL_GENERATING_IMAGE = "cms_contentmgmt_ui/resources/images/thumbnail_generating.png";

    public TitleThumbnailWidget() {
        initWidget(imageWidget);
        addStyleName("content-TitleThumbnailWidget");
        // Any load error, including one from the partner thumbnail URL, shows the placeholder
        // image instead.
        imageWidget.addErrorHandler(new ErrorHandler() {

            public void onError(ErrorEvent event) {
                imageWidget.setUrl(THUMBNAIL_GENERATING_IMAGE);

            }

        });

    }

    public void setInput(Long titleId, Long assetId) {
        this.titleId = titleId;
        this.assetId = assetId;
        refresh();
    }

    public void refresh() {
        // Incremented before the branch, so even the no-title path makes callbacks from an earlier
        // title stale.
        final int request = ++requestCount;
        if (titleId == null) {
            imageWidget.setUrl(getSrcUrlForPartnerThumbnail());
            return;
        }
        else {
            thumbnailService.getThumbnailPath(titleId, assetId,
                    new NeptuneAsyncCallback<String>() {

                        public void onNeptuneFailure(Throwable caught) {
                            // A newer refresh has started, so its image is left in place.
                            if (request != requestCount) {
                                return;
                            }
                            imageWidget.setUrl(getSrcUrlForPartnerThumbnail());
                        }

                        @Override
                        public void onNeptuneSuccess(String path) {
                            if (request != requestCount) {
                                return;
                            }
                            if (StringUtils.isEmpty(path)) {
                                imageWidget.setUrl(getSrcUrlForPartnerThumbnail());
                            }
                            else {
                                // A non-empty path is turned into a file URL that carries an
                                // access token.
                                String url = FileUrlUtils.buildFilePathWithAccessToken(path);
                                imageWidget.setUrl(url);
                            }

                        }

                    });
        }

    }

    /**
     * With a null titleId the id parameter is left blank. Each call appends a fresh random key, so
     * repeated calls produce different URLs.
     */
    private String getSrcUrlForPartnerThumbnail() {
        String url = "cms_contentmgmt_ui/jsps/partner_thumbnail.jsp?titleId=";
        if (titleId != null) {
            url += titleId.toString();
        }
        url += "&key=" + Random.nextInt();
        return url;
    }
    
    public Long getTitleId() {
        return titleId;
    }

    public Long getAssetId() {
        return assetId;
    }

}
