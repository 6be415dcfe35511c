/*
 * Saves an edited image, sent as a base64 data URL, and registers it as a derived file of a title
 * asset. saveImage checks the file name, builds a timestamped path under the configured
 * derived-files directory, and confirms that the path stays inside that directory. It then writes
 * the decoded content and registers the file through a file manager that is looked up on first
 * use. The caller sees every failure as a NeptuneException, and details of unexpected errors go
 * only to the log.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.cms.portal.content.client.title.service.ImageEditorService;
import com.sysavio.cms.portal.content.client.title.service.SaveImageRequest;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.ITitleFileManager;
import com.sysavio.watchpoint.pmm.title.TitleFileRequest;
import com.sysavio.watchpoint.pmm.title.TitleServiceException;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.util.PMMProperties;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ImageEditorServiceImpl implements ImageEditorService, NeptuneRemoteService {

	private Logger logger = Logger.getLogger(ImageEditorServiceImpl.class);
	
	private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");
	
	/**
	 * The timestamp becomes a path segment, so saves of the same file name for the same asset land
	 * in separate folders unless they fall in the same second.
	 */
	private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
	
	private static final String SEPARATOR = "/";
	private static final String DERIVED_FILES_DIR = "derivedAssets";
	
	private ITitleFileManager titleFileManager;

	@Override
	public void saveImage(SaveImageRequest saveImageRequest) throws NeptuneException {
		logger.trace("In saveImage() : saveImageRequest : " + saveImageRequest);
		
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_Modify"});

		String imageFileName = saveImageRequest.getImageFileName();
	    // A blank name saves nothing and is reported to the caller as a failure.
	    if (StringUtils.isBlank(imageFileName)) {
	    	logger.warn("fileName is blank...");
	        throw new NeptuneException("Image file name is not specified.");
	    }
	    	    
	    // This changes the request object in place. The containment check, the write and
	    // registerFile all read the path back from the request, so this call must come first.
	    setDerivedImagePath(saveImageRequest);
	    logger.debug("derived image path: " + saveImageRequest.getDerivedImageFilePath());
	    
        try {

	        if (!isWithinDerivedFilesDir(saveImageRequest.getDerivedImageFilePath())) {
	        	logger.warn("derived image path is outside the derived files directory: "
	        			+ saveImageRequest.getDerivedImageFilePath());
	        	throw new NeptuneException(messageUtil.getMessageValue(imageFileName));
	        }

	      	// save the image data that follows the data URL prefix
	        String imageDataBase64 = saveImageRequest.getImageDataBase64().split(",")[1];
	        // If the data holds no comma, the split above has no second element, and the resulting
	        // exception ends in the generic catch below.
	        ContentServerUtil.saveBase64ImageContent(
	        		saveImageRequest.getDerivedImageFilePath(), imageDataBase64);
	    	
	        // This runs only after the write returns. A TitleServiceException from registration
	        // arrives here already converted to a NeptuneException.
	        registerFile(saveImageRequest);
        }
        catch (NeptuneException ne) {
			// NeptuneException is rethrown unchanged so its message reaches the client. Java
			// requires this clause to come before the general Exception clause.
			logger.error("Exception occurred : " + ne, ne);
			throw ne;
		} 
	    catch (Exception e) {
			logger.error("Exception occurred : " + e, e);
			// The original exception is only logged, and the client sees a generic message naming
			// the file.
			throw new NeptuneException("Failure saving file : " + imageFileName);
		}
	    
	}

	/**
	 * Sets the derived image file path to be used when saving the image and registering with PMM.
	 * @param saveImageRequest
	 */
	private void setDerivedImagePath(SaveImageRequest saveImageRequest) {
		
		String dateTimeStamp = LocalDateTime.now().format(formatter);
		// Example: a property value of "/derived/" is trimmed and loses its trailing slash, so
		// provider "p", title 5, asset 9 and name "a.png" give "/derived/p/5/9/<stamp>/a.png".
		String derivedPath = 
				StringUtils.joinWith(SEPARATOR, 
						StringUtils.removeEnd(PMMProperties.getInstance()
						.getProperty(DERIVED_FILES_DIR).trim(), SEPARATOR), 
						saveImageRequest.getProviderId(),
						saveImageRequest.getTitleId(),
						saveImageRequest.getAssetId(),
						dateTimeStamp, 
						saveImageRequest.getImageFileName());
		
		saveImageRequest.setDerivedImageFilePath(derivedPath);
		
	}

	/**
	 * Checks that the derived path does not leave the derived files directory.
	 * @param derivedPath
	 * @return true if the path stays inside the derived files directory
	 */
	private boolean isWithinDerivedFilesDir(String derivedPath) {
		// The base is recomputed the same way as in setDerivedImagePath, so the prefix matches a
		// path built there.
		String baseDir = StringUtils.removeEnd(PMMProperties.getInstance()
				.getProperty(DERIVED_FILES_DIR).trim(), SEPARATOR);
		String prefix = baseDir + SEPARATOR;
		if (derivedPath == null || !derivedPath.startsWith(prefix)) {
			return false;
		}
		// Normalizing folds ".." segments. For example, a file name of "../../../../../x" turns
		// the remainder "p/5/9/<stamp>/../../../../../x" into "../x", which the next line rejects.
		Path relative = Paths.get(derivedPath.substring(prefix.length())).normalize();
		// The absolute and root tests reject a remainder such as "/x", which would resolve from
		// the file system root rather than beneath the base.
		return !relative.isAbsolute() && relative.getRoot() == null && !relative.startsWith("..");
	}
	
	/**
	 * Registers the file with PMM.
	 * 
	 * @param imageRequest
	 * @throws NeptuneException
	 */
	private void registerFile(SaveImageRequest imageRequest) throws NeptuneException {
		
		TitleFileRequest request = new TitleFileRequest()
				.setAssetId(imageRequest.getAssetId())
				.setTitleId(imageRequest.getTitleId())
		        .setFilePath(imageRequest.getDerivedImageFilePath())
		        .setUsername(NeptuneAuthorizationManager.getAuthorizationService().getUserName())
				.setOriginalFilePath(imageRequest.getOriginalFilePath())
				.setLookupKey(imageRequest.getLookupKey());
		try {
			getTitleFileManager().registerFile(request);
		} catch (TitleServiceException e) {
			// Only the localized message of the TitleServiceException is carried over.
			throw new NeptuneException(e.getLocalizedMessage());
		}
	}

	@Override
	public String getRelativePath() {
		return "service/content/title/ImageEditorService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}

	private ITitleFileManager getTitleFileManager() {
		// The manager is looked up on first use and cached in the field, so later calls reuse the
		// same instance.
		if (titleFileManager == null) {
			titleFileManager = (ITitleFileManager) InjectionUtil.injectInstance(
					"cms/TitleFileManagerProxy/local", ITitleFileManager.class);
		}
		return titleFileManager;
	}

}
