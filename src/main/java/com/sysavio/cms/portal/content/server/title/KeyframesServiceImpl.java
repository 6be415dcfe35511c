/*
 * Serves keyframe images of a title asset to the portal, and copies single frames out of Azure
 * Video Indexer storage. The keyframe calls look up the asset's TitleAssetResource through the
 * ITitleAssetResourceManager from the ServiceRegistry and use its resource path as a folder. They
 * read keyframes.properties there for the frame rate, list the other files, order them by the
 * number in their names and cut out one page. The download call builds a dated folder under the
 * derivedAssets directory and copies an image into it. Each public data method first calls the
 * AssetManagement_View authorization check.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.mediakind.neptune.azurevideoindexer.client.AzureVideoIndexerClient;
import com.mediakind.neptune.common.util.BlobContentUtility;
import com.sysavio.cms.portal.content.client.title.model.ImageType;
import com.sysavio.cms.portal.content.client.title.model.UIKeyFrames;
import com.sysavio.cms.portal.content.client.title.service.KeyframesService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class KeyframesServiceImpl implements KeyframesService, NeptuneRemoteService {
	private Logger logger = Logger.getLogger(KeyframesServiceImpl.class);

	/**
	 * Holds the frame rate and sits in the keyframes folder itself, so it is skipped when the
	 * images are listed.
	 */
	private static final String KEYFRAMES_PROPERTY_FILE = "keyframes.properties";
	private static final String KEYFRAMES_RATE_PROPERTY = "FRAMES_PER_SECONDS";
	private static final String DERIVED_FILES_DIR = "derivedAssets";
	private static final String FILE_PATH_SEPARATOR = "/";
	/**
	 * Shared by all calls and not thread-safe, so its use is wrapped in a synchronized block on
	 * it.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	@Transactional
	@Override
	public Boolean hasKeyframesImageURIs(Long assetId, Long titleId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "AssetManagement_View" });

		ITitleAssetResourceManager amsService = getService();

		// Only a non-null resource is tested; the folder and its contents are not checked here.
		TitleAssetResource res = amsService.getKeyFrames(titleId, assetId);
		return res != null;
	}

	@Transactional
	@Override
	public UIKeyFrames getPagedKeyframesImageURIs(Long assetId, Long titleId, int numCols, int pageNum, int pageSize) throws NeptuneException {
		UIKeyFrames keyFrames = new UIKeyFrames();

		NeptuneAuthorizationManager.isAuthorized(new String[] { "AssetManagement_View" });

		ITitleAssetResourceManager amsService = getService();
		TitleAssetResource res = amsService.getKeyFrames(titleId, assetId);

		// A missing resource or folder yields an empty UIKeyFrames, whereas an empty properties
		// file is treated as an error below.
		if (res == null) {
			logger.warn("No keyframe image URIs(TitleAssetResource) for titleId = " + titleId + " and assetId =" + assetId);
			return keyFrames;
		}

		String keyFramesFolder = res.getResourcePath(); 

		logger.debug("keyFramesFolder = " + keyFramesFolder + " for titleId = " + titleId + " and assetId = " + assetId);

		if (!ContentServerUtil.isDirectory(keyFramesFolder)) {
			logger.warn("imagesRootFolder = " + keyFramesFolder + " does not exist or is not a directory.");
			return keyFrames;
		}

		logger.debug("imagesRootFolder = " + keyFramesFolder);

		// The file name is appended straight to the resource path, so that path is expected to end
		// with a separator.
		String keyFramesContent = ContentServerUtil.getFileContent(keyFramesFolder + KEYFRAMES_PROPERTY_FILE);

		logger.debug("key frames content: " + keyFramesContent);

		if (StringUtils.isEmpty(keyFramesContent)) {
			throw new NeptuneException("Exception getting keyframes image URIs: key frames empty. ");
		}

		try (StringReader reader = new StringReader(keyFramesContent)) {
			setKeyFrames(numCols, pageNum, pageSize, keyFrames, keyFramesFolder, reader);
		} catch (Exception e) {
			logger.error(e);
			throw new NeptuneException("Exception getting keyframes image URIs: " + e.toString());
		}

		return keyFrames;
	}

	private void setKeyFrames(int numCols, int pageNum, int pageSize, UIKeyFrames keyFrames, String keyFramesFolder, StringReader reader)
			throws IOException {
		List<String> allKeyframesImageURIs = new ArrayList<String>();
		Properties properties = new Properties();
		properties.load(reader);
		
		String framesPerSecond = properties.getProperty(KEYFRAMES_RATE_PROPERTY);
		
		AzureVideoIndexerClient azureVideoIndexerClient = AzureVideoIndexerClient.getInstance();
		
		// Without the rate the page is still built, and only the frames-per-second field stays
		// unset.
		if(framesPerSecond == null) {
			logger.warn(KEYFRAMES_RATE_PROPERTY +" is null in property file");
		}else {
			keyFrames.setFramesPerSecond(framesPerSecond);
		}

		// The AVI test comes first, so a folder that is both an indexer URL and a blob is reported
		// as AVI_SOURCE.
		if(azureVideoIndexerClient.isAzureVideoIndexerUrl(keyFramesFolder)) {
			keyFrames.setType(ImageType.AVI_SOURCE);
		}else if(BlobContentUtility.isBlob(keyFramesFolder)) {
			keyFrames.setType(ImageType.BLOB_SOURCE);
		}else {
			keyFrames.setType(ImageType.LOCAL_SOURCE);
		}
		
		List<String> imageFilesList = ContentServerUtil.listSubFilePaths(keyFramesFolder);
		
		logger.debug("imageFiles = " + imageFilesList);

		for (String imageFileURI : imageFilesList) {
			// This is a suffix match, so any file whose name ends in keyframes.properties is left
			// out.
			if (!imageFileURI.endsWith(KEYFRAMES_PROPERTY_FILE)) {
				allKeyframesImageURIs.add(imageFileURI);
				logger.debug("Adding imageFileURI = " + imageFileURI);
			}
		} // for imageFiles

		sort(allKeyframesImageURIs);

		// Pages are 1-based and hold pageSize rows of numCols images. With pageSize 4, numCols 3
		// and 20 images, page 2 gives start 12 and max 20, so 8 URIs. Page 3 gives start 24, and
		// min(24, 20) makes an empty subList rather than an exception.
		int maxNumImagesPerPage = pageSize * numCols;
		int start = (pageNum - 1) * maxNumImagesPerPage;
		int max = allKeyframesImageURIs.size();

		if (start + maxNumImagesPerPage < max) {
			max = start + maxNumImagesPerPage;
		}

		List<String> keyframesImageURIs = new ArrayList<String>(allKeyframesImageURIs.subList(Math.min(start, max), max));

		keyFrames.setKeyframesImageURIs(keyframesImageURIs);
		// The total counts every image, not just this page, so the client can work out the number
		// of pages.
		keyFrames.setTotalNumberKeyFrames(allKeyframesImageURIs.size());
		
		if (keyframesImageURIs.isEmpty()) {
			logger.warn("No keyframes found in " + keyFramesFolder + " for page # " + pageNum);
		}
	}

	@Override
	public String downloadImageFromAviStorage(String providerId, String sourceFile, String fileName) {
		// Runtime failures pass through unchanged; checked ones are wrapped because the method
		// declares no checked exception.
		try {
			NeptuneAuthorizationManager.isAuthorized(new String[] { "AssetManagement_View" });
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Not authorized: " + e.getMessage(), e);
		}
		AzureVideoIndexerClient azureVideoIndexerClient = AzureVideoIndexerClient.getInstance();
		// Both names become parts of the destination path, so a slash, a backslash, "." or ".." is
		// rejected before any file work.
		if (!isPathSegment(providerId) || !isPathSegment(fileName) || !azureVideoIndexerClient.isAzureVideoIndexerUrl(sourceFile)) {
			throw new IllegalArgumentException("Invalid provider id, file name or source file");
		}
		// The token is appended to the source URL below as an accessToken query parameter.
		String accessToken = azureVideoIndexerClient.getAccountAccessToken(true);
		
		try {
		String srcFolder = PMMProperties.getInstance().getProperty(DERIVED_FILES_DIR);
		// Dropping a trailing slash keeps the joined path free of a double separator.
		srcFolder = srcFolder.endsWith(FILE_PATH_SEPARATOR) ? srcFolder.substring(0, srcFolder.length() - 1) : srcFolder;
		Date date = new Date();
		String dateFolder;
		synchronized (sdf) {
			dateFolder = sdf.format(date);
		}
		
		// For provider p and file f the result is <derivedAssets>/p/<yyyy-MM-dd-HH-mm-ss>/f.jpg,
		// so copies made in different seconds land in separate folders.
		srcFolder = new StringBuffer(srcFolder).append(FILE_PATH_SEPARATOR)
				.append(providerId).append(FILE_PATH_SEPARATOR)
				.append(dateFolder).append(FILE_PATH_SEPARATOR)
				.toString();
		
		String destFile = new StringBuilder(srcFolder).append(fileName).append(".jpg").toString();
		
		sourceFile = String.format("%s?accessToken=%s", sourceFile, accessToken);
		ContentServerUtil.createFolder(srcFolder);
		ContentServerUtil.copyFile(sourceFile, destFile);
		
		return destFile;
		} catch (IOException e) {
			// the RPC interface declares no exception; the client gets the failure message
			throw new IllegalStateException("Could not copy the image from the video indexer: " + e.getMessage(), e);
		}
	}

	// A path segment names a single entry and cannot leave its parent folder.
	private static boolean isPathSegment(String name) {
		// A null name passes the check.
		if (name == null) {
			return true;
		}
		return !name.contains("/") && !name.contains("\\") && !".".equals(name) && !"..".equals(name);
	}

	// The frame number is the text between the last '-' and the last '.' of the image URI.
	private int getFrameNumber(String imageURI) {
		// For "frame-0042.jpg" this yields "0042" and so 42. A name whose slice is not a number
		// gets -1 and sorts ahead of the numbered frames.
		String strFrameNumber = imageURI.substring(imageURI.lastIndexOf('-') + 1, imageURI.lastIndexOf('.'));
		int frameNumber = -1;
		try {
			frameNumber = Integer.parseInt(strFrameNumber);
		} catch (NumberFormatException e) {
			;
		}
		return frameNumber;
	}

	private void sort(List<String> imageURIs) {
		Collections.sort(imageURIs, new Comparator<String>() {
			@Override
			public int compare(String imageURI1, String imageURI2) {
				int frameNumber1 = getFrameNumber(imageURI1);
				int frameNumber2 = getFrameNumber(imageURI2);
				// Numeric order puts frame 10 after frame 9, not after frame 1 as a text sort
				// would.
				return frameNumber1 - frameNumber2;
			}
		});
	}

	private ITitleAssetResourceManager getService() {
		return ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
	}

	@Override
	public String getRelativePath() {
		return "service/content/title/KeyframesService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

}
