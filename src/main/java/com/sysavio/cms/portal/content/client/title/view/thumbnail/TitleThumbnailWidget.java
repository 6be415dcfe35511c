/*
 * Shows a title's thumbnail image, loaded from a server page whose URL carries the title id and
 * asset id. setInput stores both ids and calls refresh to rebuild the URL.
 */
package com.sysavio.cms.portal.content.client.title.view.thumbnail;

import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

public class TitleThumbnailWidget extends Composite {

	private ImageWidget imageWidget = new ImageWidget();
	
	private Long titleId;
	private Long assetId;
	
	public TitleThumbnailWidget() {
		initWidget(imageWidget);
		addStyleName("content-TitleThumbnailWidget");
	}
	
	public void setInput(Long titleId, Long assetId) {
		this.titleId = titleId;
		this.assetId = assetId;
		refresh();
	}
	
	public void refresh() {
		// With a null titleId the URL ends in an empty "titleId=" value, and a null assetId leaves
		// out the assetId parameter. For example, titleId 5 and assetId 9 give
		// "...?titleId=5&assetId=9&key=" followed by a random number.
		String url = "cms_contentmgmt_ui/jsps/title_thumbnail.jsp?titleId=";
		if (this.titleId != null) {
			url += this.titleId.toString();
		}
		if (this.assetId != null) {
			url += "&assetId=" + this.assetId.toString();
		}
		// Add a random key to make sure the image always refreshes
		url += "&key=" + Random.nextInt();		
		this.imageWidget.setUrl(url);
	}
	
	public Long getTitleId() {
		return this.titleId;
	}
	
	public Long getAssetId() {
		return this.assetId;
	}
}
