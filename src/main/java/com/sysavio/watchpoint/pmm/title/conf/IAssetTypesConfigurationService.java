package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

/**
 * The asset types whose files are images and videos, as configured.
 */
public interface IAssetTypesConfigurationService extends Service {

    /**
     * @return the image asset types, comma separated (e.g. "Image,Poster")
     */
    String getImageAssetTypesValue();

    /**
     * @return the video asset types, comma separated (e.g. "Movie,Preview")
     */
    String getVideoAssetTypesValue();
}
