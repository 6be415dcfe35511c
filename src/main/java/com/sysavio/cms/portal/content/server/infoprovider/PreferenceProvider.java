/*
 * Builds the string settings the content UI asks for, reading property files from the
 * "contentMgmt" folder of the configuration service. getInfo takes ui.properties, then adds image
 * and video asset types from the asset-types service and four license flags from the license
 * manager. The other getters each read one property file. Two of them also rewrite a URL entry so
 * its host name becomes an IP address. getDateFormat builds a date format from a pattern found in
 * the getInfo map.
 */
package com.sysavio.cms.portal.content.server.infoprovider;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.server.util.HostnameResolver;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;
import com.sysavio.watchpoint.pmm.title.conf.IAssetTypesConfigurationService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.log4j.Logger;

public class PreferenceProvider implements IServerInfoProvider {
    
    private static String PREFERENCE_FOLDER = "contentMgmt";
    private static String PREFERENCE_FILE = "ui.properties";  
    private static String FILEUPLOAD_PARAMS_FILE = "fileupload.properties";
    private static String VIDEOPLAYER_PARAMS_FILE = "videoplayer.properties";
    private static String IMAGEEDITOR_PARAMS_FILE = "imageeditor.properties";
    private static String SERIES_PARAMS_FILE = "seriesidentifiers.properties";
    
    /**
     * Shared pattern "yyyy-MM-dd HH:mm". It is only handed out as a clone, because
     * SimpleDateFormat keeps mutable state and is not thread-safe.
     */
    private static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    private static final String VIDEO_PREVIEW_LIC_KEY = "VideoPreviewLicense";
    private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";
    private static final String CATEGORY_MANAGER_LIC_KEY = "CategoryManagerLicense";
    private static final String METADATA_ENHANCEMENT_LIC_KEY = "MetadataEnhancementLicense";
    
    private static final String FTP_URL_KEY = "reg_url";
    private static final String STREAMING_SERVER_KEY = "flash_streamer";
    
    
    /**
     * The services are looked up once, when the instance is created, by their local names or
     * through the service registry. Each getter calls them on every request.
     */
    IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    IAssetSpecificationManager specificationManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
    ILicenseManager licenseManager = (ILicenseManager)InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    private Logger logger = Logger.getLogger(PreferenceProvider.class);
    
    
    IAssetTypesConfigurationService assetTypesConfigurationService = 
        ServiceRegistry.getDefault().lookup(IAssetTypesConfigurationService.class);

    public PreferenceProvider() {
        
    }
    
    @SuppressWarnings({ "unchecked" })
    public Map<String, String> getInfo() {
        
        File preferenceFile = configurationService.getFile(PREFERENCE_FOLDER, PREFERENCE_FILE);
        // The map is read fresh from disk on each call. The puts below overwrite any entry of the
        // same name in ui.properties.
        Map<String, String> preferences = PropertyFileReader.readProperties(preferenceFile);
        
        // asset types are read from the configuration service on every call
        String strImageAssetTypes = assetTypesConfigurationService.getImageAssetTypesValue();
        preferences.put("ContentComponent.imageAssetTypes", strImageAssetTypes);

        String strVideoAssetTypes = assetTypesConfigurationService.getVideoAssetTypesValue();
        preferences.put("ContentComponent.videoAssetTypes", strVideoAssetTypes);

        // Two kinds of license flag are added. The video preview and edit image flags default to
        // "true" when the license has no entry. The category manager and metadata enhancement
        // flags default to "false".
        preferences.put(VIDEO_PREVIEW_LIC_KEY, getLincenseInfo(VIDEO_PREVIEW_LIC_KEY));
        preferences.put(EDIT_IMAGE_LIC_KEY, getLincenseInfo(EDIT_IMAGE_LIC_KEY));           
        preferences.put(CATEGORY_MANAGER_LIC_KEY, getCategoryManagerLincenseInfo());   
        preferences.put(METADATA_ENHANCEMENT_LIC_KEY, getMetadataEnhancementLincenseInfo());           
       
        return preferences;
    }

    /**
     * Returns the license value exactly as stored when it is non-empty. It returns "false" when
     * the entry is null or empty, or when the license cannot be read. So this feature is off
     * unless the license grants it.
     */
    private String getCategoryManagerLincenseInfo() {
    	String isLicensed = null;
        try {
        	isLicensed = licenseManager.getProperty(CATEGORY_MANAGER_LIC_KEY);
        	if (isLicensed == null || isLicensed.isEmpty()) {
        		return "false";
        	}
        } catch (InvalidLicenseException e) {
            //not allow by default if reading license gives exception
        	logger.error("Error reading license file for "+ CATEGORY_MANAGER_LIC_KEY + ":", e);
            isLicensed = "false";
        }       
        return isLicensed;
    }

    /**
     * Same rules as the category manager check: the stored value when non-empty, otherwise
     * "false", including when the license read throws.
     */
    private String getMetadataEnhancementLincenseInfo() {
    	String isLicensed = null;
        try {
        	isLicensed = licenseManager.getProperty(METADATA_ENHANCEMENT_LIC_KEY);
        	if (isLicensed == null || isLicensed.isEmpty()) {
        		return "false";
        	}
        } catch (InvalidLicenseException e) {
            //not allow by default if reading license gives exception
        	logger.error("Error reading license file for "+ METADATA_ENHANCEMENT_LIC_KEY + ":", e);
            isLicensed = "false";
        }       
        return isLicensed;
    }
	/**
	 * Generic flag lookup used for features that are on by default. A missing or empty entry gives
	 * "true", while an InvalidLicenseException gives "false" and is logged.
	 */
	private String getLincenseInfo(String licKey) {
		String isLicensed;
		try {
			isLicensed = licenseManager.getProperty(licKey);
			if (isLicensed == null || isLicensed.isEmpty()) {
				isLicensed = "true";//allow by default if no license entry exists in license file
			}
		} catch (InvalidLicenseException e) {
		    //not allow by default if reading license gives exception
			isLicensed = "false";
			logger.error("Error reading license file for " + licKey + ":", e);
		}		
		return isLicensed;
	}

    public Map<String, String> getFileUploadParams() {
        
        File paramFile = configurationService.getFile(PREFERENCE_FOLDER, FILEUPLOAD_PARAMS_FILE);
        Map<String, String> fileUploadParams = PropertyFileReader.readProperties(paramFile);        
        // Only the "reg_url" entry is rewritten, and only if it is present in
        // fileupload.properties.
        replaceURLWithIP(fileUploadParams, FTP_URL_KEY);        
        return fileUploadParams;
    }
    
    public Map<String, String> getVideoPlayerParams() {
        
        File paramFile = configurationService.getFile(PREFERENCE_FOLDER, VIDEOPLAYER_PARAMS_FILE);
        Map<String, String> videoPlayerParams = PropertyFileReader.readProperties(paramFile);
        // Only the "flash_streamer" entry of videoplayer.properties is rewritten.
        replaceURLWithIP(videoPlayerParams, STREAMING_SERVER_KEY);    
        return videoPlayerParams;
    }
    
    public Map<String, String> getImageEditorParams() {
        
        File paramFile = configurationService.getFile(PREFERENCE_FOLDER, IMAGEEDITOR_PARAMS_FILE);
        Map<String, String> imageEditorParams = PropertyFileReader.readProperties(paramFile);
        return imageEditorParams;
    }
    
    public Map<String, String> getSeriesIdentifiers() {
        
        File seriesParamFile = configurationService.getFile(PREFERENCE_FOLDER, SERIES_PARAMS_FILE);
        Map<String, String> seriesIdentifierParams = PropertyFileReader.readProperties(seriesParamFile);
        return seriesIdentifierParams;
    }
    
    /**
     * @param formatKey key to retrieve the date format
     * @param defaultFormat format used when no valid format is configured
     * @return the date format to use
     **/
    public DateFormat getDateFormat(String formatKey, DateFormat defaultFormat) {
        // Every call rebuilds the whole getInfo map, which re-reads ui.properties and the license.
        // An absent or blank pattern returns the default. An invalid pattern such as "yyyy-QQ"
        // makes SimpleDateFormat throw IllegalArgumentException; it is caught below and the
        // default is returned.
        try {
            String format = this.getInfo().get(formatKey);
            if ((format != null) && (format.trim().length() > 0)) {
                return new SimpleDateFormat(format);
            } else {
                return defaultFormat;
            }
        } catch (Exception ex) {
            
        }
        return defaultFormat;
    }
    
    public DateFormat getDateFormat(String formatKey) {
        // The clone gives each caller its own formatter, so callers never share the static
        // instance.
        return this.getDateFormat(formatKey, (DateFormat) DEFAULT_DATE_FORMAT.clone());
    }
    
    // Replaces the host name in the URL stored under the given key with its IP address
    private void replaceURLWithIP(Map<String, String> props, String key) {
        String url = props.get(key);
        // A missing key leaves the map unchanged; no entry is added.
        if (url == null) return;
        try {
            url = HostnameResolver.replaceURIWithIP(url);
        } catch (Exception ex) {
            // On a resolution failure, url still holds the original string, so the put below
            // writes back the unchanged value.
            logger.error("Unable to resolve IP  for : " + url, ex);
        }

        props.put(key, url);
    }

}
