/*
 * Opens a title's thumbnail files as streams, either for one asset or for the title's first listed
 * thumbnail. Both paths look up records through the registry's resource manager and share open,
 * which gives null instead of failing.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads the thumbnail files registered for the assets of titles (ITitleAssetResourceManager,
 * pmm_title_asset_resource); the console's title_thumbnail.jsp shows them (TitleThumbnailLoader).
 */
public class TitleThumbnailReader implements ITitleThumbnailReader {

	private static final String SERVICE_NAME = "Title Thumbnail Reader";

	public String getServiceName() {
		return SERVICE_NAME;
	}

	public void start() {
	}

	public void stop() {
	}

	public InputStream getThumbnail(Long titleId, Long assetId) {
		return open(getResourceManager().getThumbnail(titleId, assetId));
	}

	public InputStream getThumbnail(Long titleId) {
		List<TitleAssetResource> thumbnails = getResourceManager().getThumbnails(titleId);
		// An empty list gives null without opening anything; otherwise only the first entry is
		// tried, even if its file is missing.
		return thumbnails.isEmpty() ? null : open(thumbnails.get(0));
	}

	private static InputStream open(TitleAssetResource thumbnail) {
		if (thumbnail == null) {
			return null;
		}
		try {
			// The caller owns the returned stream and must close it.
			return new FileInputStream(thumbnail.getResourcePath());
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private static ITitleAssetResourceManager getResourceManager() {
		return ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
	}
}
