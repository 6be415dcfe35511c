/*
 * Serves video-player requests for title assets: it returns player parameters from preferences,
 * asks a workflow engine to generate a snapshot image from a video at a given position, and lists
 * a title asset's still images with their timeline positions and source kinds. Snapshot generation
 * puts request values into a variable map, wraps them in a control message whose command names a
 * template, and sends it without waiting for any result. Listing fetches the asset resource
 * manager from the service registry and reads each image's position from its URL query or from a
 * keyframes properties file in the image's folder. The preference provider and configuration
 * service are created on first use and then reused.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.mediakind.neptune.azurevideoindexer.client.AzureVideoIndexerClient;
import com.mediakind.neptune.common.util.BlobContentUtility;
import com.sysavio.cms.portal.content.client.title.model.ImageType;
import com.sysavio.cms.portal.content.client.title.model.UIStillImage;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VideoPlayerService implements IVideoPlayerService, NeptuneRemoteService
{
	//Command parameter key that carries the name of the workflow template to use.
	private static final String TEMPLATE_NAME = "_template";
	/**
	 * Message UID passed to the factory when building each workflow control message.
	 */
	private static final String MESSAGE_UID = "CM0104";
	private static final String COMMAND_NAME = "create";
	/**
	 * Properties file looked up in the same folder as each non-AVI still image; its
	 * SEEK_TO_POSITION entry gives that image's timeline position.
	 */
	private static final String KEYFRAMES_PROPERTY_FILE = "keyframes.properties";
	private static final String SEEK_TO_POSITION_PROPERTY = "SEEK_TO_POSITION";
	 
	private final Logger logger = Logger.getLogger(VideoPlayerService.class);

	/**
	 * Created lazily by getParmsConfFile and kept for the life of this instance.
	 */
	private PreferenceProvider parmsConfFile;

	private static final String DERIVED_FILES_DIR = "derivedAssets";
	/**
	 * Group and key read by enableAvi on every call, so a configuration change takes effect
	 * without a restart.
	 */
	private static final String AVI_GROUP = "com.mediakind.cms.azurevideoindexer";
	private static final String AVI_ENABLE_KEY = "enable";
	private IConfigurationService configurationService;

	@Override
	public UIVideoPlayer getSettings() throws NeptuneException {

		UIVideoPlayer settings = new UIVideoPlayer();

		// Keeps the iteration order of the preference map, so the client receives parameters in
		// that order.
		Map<String,String> basicVars = new LinkedHashMap<>();
		Map<String, String> defParms = getParmsConfFile().getVideoPlayerParams();
		
		// Entries with null values are dropped, and keys and values are trimmed, so " width "="
		// 640 " becomes "width"="640"; two keys that differ only by spaces collapse, and the later
		// one wins.
		if(defParms != null){
			defParms.entrySet()
			.stream()
			.filter(m-> m.getValue() != null)
			.forEach(m-> basicVars.put(m.getKey().trim(), m.getValue().trim()));
		} 
		
		settings.setBasicVars(basicVars);

		return settings;
	}

	@Override
	public void createImageFromVideoFile(Long assetId, Long titleId, String providerId, String fileURI, String timePosition)throws NeptuneException{

		Map<String, String> variables = new HashMap<>();
		// A null assetId or titleId throws NullPointerException here, before any message is built
		// or sent.
		variables.put("assetId", assetId.toString());
		variables.put("titleId", titleId.toString());
		variables.put("providerId", providerId);
		variables.put("videoFilePath", fileURI);
		variables.put("position", timePosition);

		// These keys are sent with empty values because the caller supplies nothing for them.
		variables.put("numOfFramesPerSec", "");
		variables.put("numOfFrames", "");
		variables.put("videoDuration", "");
		variables.put("imageSize", "");
		variables.put("imageFilePath", "");

		try {
			// An I/O failure becomes a NeptuneException carrying only the original message.
			variables.put("basePath", PMMProperties.getInstance().getProperty(DERIVED_FILES_DIR));
		} catch (java.io.IOException e) {
			throw new NeptuneException("Unable to read the PMM configuration: " + e.getMessage());
		}

		String templateName = "Generate SnapShot Image";

		logger.debug ("In createImageFromVideoFile() : variables = " + variables.toString());
		WorkflowMessage wMsg = createWorkFlowMessage(templateName, variables);
		logger.debug ("WorkflowMessage created successfully : " + wMsg.toString());
		try{											
			WorkflowCreationSender.send(wMsg);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	@Override
	@Transactional
	public List<UIStillImage> getStillImageURIs(Long assetId, Long titleId) throws NeptuneException {
		logger.debug ("In getSnapshotImageURIs() : assetId="+assetId+"  titleId="+titleId);

		AzureVideoIndexerClient azureVideoIndexerClient = AzureVideoIndexerClient.getInstance();
		// Read once per call, not once per image.
		final boolean enableAvi = enableAvi();
		final List<UIStillImage> imageInfos = new ArrayList<UIStillImage>();
		final ITitleAssetResourceManager titleAssetResManager = getService();
		final List<TitleAssetResource> assetResources = titleAssetResManager.getStillImages(titleId, assetId);

		for(final TitleAssetResource assetResource : assetResources){
			final UIStillImage imageInfo = new UIStillImage();
			String imageURI = assetResource.getResourcePath();
			imageInfo.setImageURI(imageURI);
			if(azureVideoIndexerClient.isAzureVideoIndexerUrl(imageURI)){//avi still image
				// When AVI is disabled, AVI images are skipped entirely, so the result can be
				// shorter than the resource list.
				if(!enableAvi){
					continue;
				}
				// Null if the URL has no time_position parameter.
				imageInfo.setTimelinePosition(getValueFromQueryParameter(imageURI, "time_position"));
				imageInfo.setType(ImageType.AVI_SOURCE);
			}else if(BlobContentUtility.isBlob(imageURI)){//blob still image
				// Blob and local images share the keyframes lookup and differ only in their type;
				// a missing or empty keyframes file aborts the whole listing with a
				// NeptuneException.
				imageInfo.setTimelinePosition(getPositionFromPropertyFile(imageURI));	
				imageInfo.setType(ImageType.BLOB_SOURCE);
			}else{//local still image
				imageInfo.setTimelinePosition(getPositionFromPropertyFile(imageURI));
				imageInfo.setType(ImageType.LOCAL_SOURCE);
			}
			imageInfos.add(imageInfo);
			logger.debug ("In getSnapshotImageURIs() : stillImage: " + imageInfo.toString());
		}
		return imageInfos;
	}

	private String getPositionFromPropertyFile(final String imageURI) throws NeptuneException {
		String timelinePosition = "";

		// Example: "a/b/img.jpg" gives index 3, folder "a/b/" and file "a/b/keyframes.properties";
		// with no separator the index stays -1, the folder is "" and the bare file name is read.
		int lastIndexOfFileSeparator = imageURI.lastIndexOf('/');

		//to make it cross-platform work in some situations
		if (lastIndexOfFileSeparator < 0) {
			lastIndexOfFileSeparator = imageURI.lastIndexOf('\\');
		}

		String imageFileFolder = imageURI.substring(0, lastIndexOfFileSeparator + 1);
		Properties properties = new Properties();
		String keyFramesContent = ContentServerUtil.getFileContent(imageFileFolder + KEYFRAMES_PROPERTY_FILE);

		logger.debug ("key frames content: "+keyFramesContent);
		if(StringUtils.isEmpty(keyFramesContent)) {
			throw new NeptuneException("Exception getting keyframes image URIs: key frames empty. ");
		}
		try(StringReader reader = new StringReader(keyFramesContent)){ 
			properties.load(reader);

			// A missing property makes getProperty return null, and the resulting exception is
			// caught and logged, so the method returns "".
			timelinePosition = properties.getProperty(SEEK_TO_POSITION_PROPERTY).trim();
		}catch (Exception e) {
			logger.warn("Error getting SEEK_TO_POSITION_PROPERTY: "+e.getMessage(),e);
		}
		return timelinePosition;
	}
	
	private ITitleAssetResourceManager getService(){
		return ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
	}

	/**
	 * Creates a workflow control message for the given template and variables.
	 */

	private WorkflowMessage createWorkFlowMessage(String templateName, Map<String, String> variables) 
	{
		// The command carries the template name as a parameter, and every variable is copied into
		// the payload as a separate value.
		WorkflowMessage msg=WorkflowMessageFactory.createControlMessage(MESSAGE_UID);
		WPCLCommand command=new WPCLCommand(COMMAND_NAME);
		command.addParameter(TEMPLATE_NAME, templateName);
		msg.setCommand(command);
		WorkflowPayload payload= msg.getPayload();

		for (Entry<String, String> variable : variables.entrySet()) {
			payload.putValue(variable.getKey(), variable.getValue());
		}
		return msg;
	}

	@Override
	public boolean enableAvi() {
		final Map<String, String> config = getConfigurationService().getProperties(AVI_GROUP);
		// parseBoolean yields true only for "true" in any letter case; a missing key gives false.
		return Boolean.parseBoolean(config.get(AVI_ENABLE_KEY));
	}

	@Override
	public String getRelativePath() {
		return "service/content/title/IVideoPlayerService";
	}

	@Override
	public Class<? extends VideoPlayerService> getServiceImplementation() {
		// Returns the runtime class, so a subclass reports itself rather than this class.
		return this.getClass();
	}

	private PreferenceProvider getParmsConfFile() {
		if(parmsConfFile == null){
			parmsConfFile = new PreferenceProvider();
		}
		return parmsConfFile;
	}

	private String getValueFromQueryParameter(String strUrl, String para){
		String[] querys = strUrl.split("\\?");
		if(querys.length < 2) {
			return null;
		}

		String query = querys[1];
		for(String pair: query.split("&")){
			int idx = pair.indexOf("=");
			if(idx >= 0 && para.equals(pair.substring(0, idx))){
				return pair.substring(idx + 1);
			}
		}
		return null;
	}
	
	private IConfigurationService getConfigurationService(){
		if(configurationService == null){
			// Injected by name on first call and cached in the field for later calls.
			configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}
}
