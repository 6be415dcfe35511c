/*
 * Returns the configured image and video asset type lists as raw strings read from the PMM
 * settings; start and stop do nothing.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.util.PMMProperties;

import java.io.IOException;

/**
 * Reads the image and video asset types from the PMM settings (pmm.properties: imageAssetTypes,
 * videoAssetTypes).
 */
public class AssetTypesConfigurationService implements IAssetTypesConfigurationService {

    private static final String SERVICE_NAME = "Asset Types Configuration Service";
    /**
     * These key names must match the entries in the PMM settings.
     */
    private static final String IMAGE_ASSET_TYPES = "imageAssetTypes";
    private static final String VIDEO_ASSET_TYPES = "videoAssetTypes";

    public String getServiceName() {
        return SERVICE_NAME;
    }

    public void start() {
    }

    public void stop() {
    }

    public String getImageAssetTypesValue() {
        return getProperty(IMAGE_ASSET_TYPES);
    }

    public String getVideoAssetTypesValue() {
        return getProperty(VIDEO_ASSET_TYPES);
    }

    private String getProperty(String name) {
        try {
            return PMMProperties.getInstance().getProperty(name, "");
        } catch (IOException e) {
            // A failure to read the settings becomes an unchecked IllegalStateException, so
            // neither getter throws a checked exception, and the IOException is kept as the cause.
            throw new IllegalStateException("Cannot read the PMM settings", e);
        }
    }
}
