package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.model.UIStillImage;
import com.sysavio.cms.portal.content.client.title.model.UIVideoPlayer;
import com.sysavio.cms.portal.content.client.title.service.IVideoPlayerService;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class VideoPlayerService implements IVideoPlayerService, NeptuneRemoteService {
	// -----------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------
	private String TEMPLATE_NAME = "_template";
	private String MESSAGE_UID = "CM0104";
	private String COMMAND_NAME = "create";
	private static final String KEYFRAMES_PROPERTY_FILE = "keyframes.properties";
	private static final String SEEK_TO_POSITION_PROPERTY = "SEEK_TO_POSITION";

	private Logger logger = Logger.getLogger(VideoPlayerService.class);
	
	//----------------------------------------------------------- Properties----------------------------------------------------
	private PreferenceProvider parmsConfFile;
	
	/**
	 * This service accesses the Load preference (for the UI) configuration file 
	 * to create and returns a UIVideoPlayer object (with initial attributes and settings).
	 *
	 * @return UIVideoPlayer
	 * 		contains the Video Player attributes and settings.
	 * @throws NeptuneException
	 * 		 if there was a problem retrieving the values of services parameters.
	 */
	@Override
	public UIVideoPlayer getSettings() throws NeptuneException {
		
		UIVideoPlayer settings = new UIVideoPlayer();
		// LinkedHashMap keeps the order the provider's map iterates in.
		Map<String, String> basicVars = new LinkedHashMap<String, String>();
		Map<String, String> defParms = getParmsConfFile().getVideoPlayerParams();
		
		if(defParms != null){
			// Entries with null values are skipped. Keys and values are trimmed, so two keys that
			// differ only in surrounding whitespace collapse into one, and the later entry wins. A
			// null parameter map yields an empty basicVars.
			defParms.entrySet().stream().filter(n -> n.getValue() != null).forEach((n) -> {
				basicVars.put(n.getKey().trim(), n.getValue().trim());
			});
		}
		
		settings.setBasicVars(basicVars);

		return settings;
	}
	
	/**
	 * This will send a message to create a snapshot image out of a video file for the specified asset.
	 *
	 * @param assetId
	 *            The asset identifier. This is used for placing newly generated images in the correct root-level folder
	 * @param titleId
	 *            The title identifier. This is used for placing newly generated images in the correct root-level folder
	 * @param providerId
	 *            The provider identifier. This is used for placing newly generated images in the correct root-level folder
	 * @param fileURI
	 *            The video file path.
	 * @param timePosition
	 *            The timeline position
	 * @throws RuntimeException
	 *             An exception when something goes wrong.
	 */
	@Override
	public void createImageFromVideoFile(Long assetId, Long titleId, String providerId, String fileURI, String timePosition) throws NeptuneException {
		Map<String, String> allVariables = new HashMap<String, String>();
		// assetId and titleId must be non-null; toString on null throws before any message is
		// sent.
		allVariables.put("assetId", assetId.toString());
		allVariables.put("titleId", titleId.toString());
		allVariables.put("providerId", providerId);
		allVariables.put("videoFilePath", fileURI);
		allVariables.put("position", timePosition);
		// These keys are sent as empty strings, so they are always present in the workflow
		// payload.
		allVariables.put("numOfFramesPerSec", "");
		allVariables.put("numOfFrames", "");
		allVariables.put("videoDuration", "");
		allVariables.put("imageSize", "");
		allVariables.put("imageFilePath", "");
		String templateName = "Generate SnapShot Image";
		
		logger.debug("In createImageFromVideoFile() : variables = " + allVariables.toString());

		WorkflowMessage wMsg = createWorkFlowMessage(templateName, allVariables);
		logger.debug("WorkflowMessage created successfully : " + wMsg.toString());

		try {
			WorkflowCreationSender.send(wMsg);
		} catch (Exception e) {
			// Any send failure is rethrown unchecked, not as a NeptuneException.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * This method will retrieve a list of snapshot image file paths for the specified asset.
	 * 
	 * @param assetId
	 *            Specified asset id
	 * @param titleId
	 * 			  Specified title id
	 * @return  List
	 * 			List of image files for the specified asset
	 * @throws NeptuneException
	 * 		 if there was a problem retrieving the images.
	 */
	@Override
	@Transactional
	public List<UIStillImage> getStillImageURIs(Long assetId, Long titleId) throws NeptuneException {
		logger.debug("In getSnapshotImageURIs() : assetId=" + assetId + "  titleId=" + titleId);

		List<UIStillImage> imageInfos = new ArrayList<UIStillImage>();
		ITitleAssetResourceManager titleAssetResManager = getService();
		// Each resource path becomes one UIStillImage, in the order the manager returns them.
		List<TitleAssetResource> assetResources = titleAssetResManager.getStillImages(titleId, assetId);

		for (TitleAssetResource assetResource : assetResources) {
			UIStillImage imageInfo = new UIStillImage();
			String imageURI = assetResource.getResourcePath();
			imageInfo.setImageURI(imageURI);

			// Resolved per image. A missing or unreadable keyframes file leaves that image with an
			// empty position rather than failing the whole list.
			String timelinePosition = getPositionFromPropertyFile(imageURI);
			imageInfo.setTimelinePosition(timelinePosition);
			imageInfos.add(imageInfo);
			logger.debug("In getSnapshotImageURIs() : stillImage: " + imageInfo.toString());
		}

		return imageInfos;
	}

	/**
	 * This method will read the keyframes.properties file to retrieve the timeline position. If the properties file does not exist or any error
	 * occurs, then an empty string will be returned.
	 * 
	 * @param imageURI
	 *            The path to file
	 * @return String
	 * 			 the time position where the still image was taken out of the video
	 */
	private String getPositionFromPropertyFile(String imageURI) {
		String timelinePosition = "";

		// Prefers "/" and falls back to "\\". With neither separator, -1 + 1 gives 0 and the
		// folder is "", so the file name is resolved on its own. For example, "/img/42/shot.jpg"
		// reads "/img/42/keyframes.properties".
		int lastIndexOfFileSeparator = imageURI.lastIndexOf("/");
		if (lastIndexOfFileSeparator < 0) {
			lastIndexOfFileSeparator = imageURI.lastIndexOf("\\");
		}

		String imageFileFolder = imageURI.substring(0, lastIndexOfFileSeparator + 1);

		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(imageFileFolder + KEYFRAMES_PROPERTY_FILE)) {
			properties.load(in);
			// A missing SEEK_TO_POSITION key returns null, and trim then throws. The catch below
			// turns this into an empty position as well.
			timelinePosition = properties.getProperty(SEEK_TO_POSITION_PROPERTY).trim();
		} catch (Exception e) {
			// Errors are logged and swallowed, which keeps the method's empty-string result for
			// any failure.
			logger.warn("Error getting SEEK_TO_POSITION_PROPERTY: " + e.getMessage(), e);
		}

		return timelinePosition;
	}

	private ITitleAssetResourceManager getService() {
		// The service is looked up from the registry on every call rather than being held.
		ITitleAssetResourceManager titleAssetManager = (ITitleAssetResourceManager) ServiceRegistry.getDefault()
				.lookup(ITitleAssetResourceManager.class);
		return titleAssetManager;
	}

	/**
	 * This method creates a Workflow Message Object.
	 * 
	 * @param templateName
	 *            The String that is used to tell the WPCL which template to start.
	 * @param variables
	 *            A Map of key/value pars that are used for workflow variables.
	 * @return The WorkflowMessage that was created.
	 */
	private WorkflowMessage createWorkFlowMessage(String templateName, Map<String, String> variables) {

		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(this.MESSAGE_UID);
		WPCLCommand command = new WPCLCommand(this.COMMAND_NAME);
		// The template name travels as a command parameter. The variables go in the payload.
		command.addParameter(this.TEMPLATE_NAME, templateName);
		message.setCommand(command);
		WorkflowPayload payload = message.getPayload();

		// Every map entry is copied into the payload, including the empty-string ones.
		for (Map.Entry<String, String> var : variables.entrySet()) {
			payload.putValue(var.getKey(), var.getValue());
		}

		return message;
	}
	
    @Override
    public String getRelativePath() {
        // This fixed path is the endpoint the client calls for this service.
        return "service/content/title/IVideoPlayerService";
    }
	
	@Override
    public Class<? extends VideoPlayerService> getServiceImplementation() {
		return this.getClass();
	}
	
	private PreferenceProvider getParmsConfFile(){
		// The provider is created on first use and reused for later calls on this instance.
		if(this.parmsConfFile == null){
			this.parmsConfFile = new PreferenceProvider();
		}
		return this.parmsConfFile;
	}
}
