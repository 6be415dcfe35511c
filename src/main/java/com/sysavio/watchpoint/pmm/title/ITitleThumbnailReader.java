package com.sysavio.watchpoint.pmm.title;

import com.sysavio.workflow.core.service.Service;

import java.io.InputStream;

/**
 * Reads the thumbnail images registered for titles.
 */
public interface ITitleThumbnailReader extends Service {

	/**
	 * @return the thumbnail of that asset of the title, null when it has none
	 */
	InputStream getThumbnail(Long titleId, Long assetId);

	/**
	 * @return the thumbnail of the title, null when it has none
	 */
	InputStream getThumbnail(Long titleId);
}
