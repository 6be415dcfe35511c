/*
 * Shows a title's thumbnail in an image widget. refresh asks the thumbnail service for a stored
 * path and loads it with an access token. It falls back to the partner thumbnail JSP when there is
 * no title id, the call fails or the path is empty. A request counter drops replies from refreshes
 * that were overtaken, and any image load error swaps in the generating image.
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

/**
 * Deal with getting the thumbnail based on the title id and asset id. Show the thumbnail
 * if there is one, otherwise the partner thumbnail; if the image fails to load, show a
 * "thumbnail is being generated" image.
 * 
 */
public class TitleThumbnailWidget extends Composite
{
    private ImageWidget imageWidget = new ImageWidget();
    
    private Long titleId;
    private Long assetId;
    /**
     * Incremented on every refresh, and each callback compares it with the value it captured so
     * stale replies are discarded.
     */
    private int requestCount = 0;
    
    private static ITitleThumbnailServiceAsync thumbnailService = GWT.create(ITitleThumbnailService.class);
    private static final String THUMBNAIL_GENERATING_IMAGE = "cms_contentmgmt_ui/resources/images/thumbnail_generating.png";
    public TitleThumbnailWidget()
    {
        initWidget(imageWidget);
        
        addStyleName("content-TitleThumbnailWidget");
        

        imageWidget.addErrorHandler( new ErrorHandler()
        {
            @Override
            public void onError(ErrorEvent event)
            {
                imageWidget.setUrl(THUMBNAIL_GENERATING_IMAGE);
            }
        });
    }
    
    public void setInput( Long titleId, Long assetId )
    {
        this.titleId = titleId;
        this.assetId = assetId;
        
        refresh();
    }

    public void refresh()
    {
        // For example, two quick refreshes capture 1 and 2. When the first reply arrives
        // requestCount is already 2, so that reply is ignored and only the second sets the URL.
        final int request = ++requestCount;
        // No service call is made here, but the counter has still advanced, so any pending reply
        // is discarded.
        if ( titleId == null )
        {
            imageWidget.setUrl(getSrcUrlForPartnerThumbnail());
        }
        else
        {
            thumbnailService.getThumbnailPath( titleId, assetId, new NeptuneAsyncCallback<String>()
            {
                @Override
                public void onNeptuneFailure(Throwable caught)
                {
                    if ( request != requestCount )
                    {
                        return;
                    }
                    imageWidget.setUrl(getSrcUrlForPartnerThumbnail());
                }
    
                @Override
                public void onNeptuneSuccess(String path)
                {
                    if ( request != requestCount )
                    {
                        return;
                    }
                    if ( StringUtils.isEmpty(path) )
                    {
                        imageWidget.setUrl(getSrcUrlForPartnerThumbnail());
                    }
                    else
                    {
                        // A non-empty path is turned into a file URL that carries an access token.
                        imageWidget.setUrl(FileUrlUtils.buildFilePathWithAccessToken(path,false ) );
                    }
                }
            });
        }
    }
    
    /**
     * Appends a random key so each call yields a new URL that the browser will not serve from its
     * cache. With a null title id the titleId parameter is left empty.
     */
    private String getSrcUrlForPartnerThumbnail()
    {
        String url = "cms_contentmgmt_ui/jsps/partner_thumbnail.jsp?titleId=";
        if ( titleId != null )
            url += titleId.toString();
        
        // avoid image cache.
        url += "&key=" + Random.nextInt();
        
        return url;
    }
    
    public Long getTitleId()
    {
        return titleId;
    }
    
    public Long getAssetId()
    {
        return assetId;
    }
}
