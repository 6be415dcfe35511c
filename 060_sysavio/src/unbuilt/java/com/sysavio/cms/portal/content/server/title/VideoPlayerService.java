/*
 * Serves a video player's client-side needs: its configuration, snapshot creation and stored still
 * images. getSettings splits preference values into three ordered maps by key prefix.
 * createImageFromVideoFile builds a workflow control message through createWorkFlowMessage,
 * marshals it to XML with convert and sends it through a routing service. getStillImageURIs
 * fetches still-image resources from the registry-provided manager and pairs each image path with
 * a seek position read from a keyframes properties file beside the image.
 */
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
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 *
 * Implementation of IVideoPlayerService interface
 *
 * @see IVideoPlayerService
 */

public class VideoPlayerService implements IVideoPlayerService, NeptuneRemoteService {
    /**
     * Parameter name under which the workflow template name is passed to the create command.
     */
    private String TEMPLATE_NAME = "_template";
    /**
     * Identifier given to every control message built in createWorkFlowMessage.
     */
    private String MESSAGE_UID = "CM0104";
    private String COMMAND_NAME = "create";

    /**
     * File looked up in the same folder as each still image to find its timeline position.
     */
    private final static String KEYFRAMES_PROPERTY_FILE = "keyframes.properties";
    private final static String SEEK_TO_POSITION_PROPERTY = "SEEK_TO_POSITION";

    private Logger logger = Logger.getLogger(VideoPlayerService.class);

    /**
    *
    *  @return Video Player parameters.
    *  @throws NeptuneException - Exception
     */
    @Override
    public UIVideoPlayer getSettings() throws NeptuneException {
        UIVideoPlayer settings = new UIVideoPlayer();

        // Use LinkedHashMap to make sure that the key/values will store in the same order
        // in which they added into the map.
        //
        Map basicVars = new LinkedHashMap();
        Map flashVars = new LinkedHashMap();
        Map paramVars = new LinkedHashMap();

        PreferenceProvider parmsConfFile = new PreferenceProvider();
        // When the provider returns null, all three maps are still set, but empty.
        Map defParms = parmsConfFile.getVideoPlayerParams();

        if (defParms != null) {
            Object keys[] = defParms.keySet().toArray();

            for (int i=0; i<keys.length; i++) {
                String key = (String)keys[i];

                String value = (String)defParms.get(key);
                if (value != null) {
                    // Both prefixes are six characters, so substring(6) strips them; for example
                    // "flash_autoplay" goes to flashVars as "autoplay", "param_wmode" to paramVars
                    // as "wmode", and any other key to basicVars unchanged. Keys and values are
                    // trimmed, and entries with null values are dropped.
                    if (key.startsWith("flash_"))
                        flashVars.put(key.substring(6).trim(), value.trim());
                    else if (key.startsWith("param_"))
                        paramVars.put(key.substring(6).trim(), value.trim());
                    else
                        basicVars.put(key.trim(), value.trim());
                }
            }
        }

        settings.setBasicVars(basicVars);
        settings.setFlashVars(flashVars);
        settings.setParamVars(paramVars);

        return settings;
    }

    /**
    *  This method calls Workflow Service via MessageService to
    *  create a SnapShot image for a given assetId, videoFileURI, timePosition.
    *  @param assetId AssetId of the video.
    *  @param fileURI Path of the video file.
    *  @param timePosition Position from where to take the snapshot photo.
    *  @throws NeptuneException - Exception
     */
    @Override
    public void createImageFromVideoFile(Long assetId, Long titleId, String providerId, String fileURI, String timePosition)
            throws NeptuneException {
        // Keys become the workflow payload values, so they must match the template's input
        // variable names; the last five are always sent as empty strings.
        Map allVariables = new HashMap();

        // assetId and titleId must be non-null, since toString is called on them directly.
        allVariables.put("assetId", assetId.toString());
        allVariables.put("titleId", titleId.toString());
        allVariables.put("providerId", providerId);
        allVariables.put("videoFilePath", fileURI);
        allVariables.put("position", timePosition);
        allVariables.put("numOfFramesPerSec", "");
        allVariables.put("numOfFrames", "");
        allVariables.put("videoDuration", "");
        allVariables.put("imageSize", "");
        allVariables.put("imageFilePath", "");

        String templateName = "Generate SnapShot Image";

        logger.debug("In createImageFromVideoFile() : variables = " + allVariables.toString());

        // Start the snapshot workflow for the given video position.
        WorkflowMessage wMsg = createWorkFlowMessage(templateName, allVariables);

        logger.debug("WorkflowMessage created successfully : " + wMsg.toString());

        // A new routing service is created for each snapshot request.
        IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
        try {
            IMessage msg = convert(wMsg);
            router.send(msg);
        } catch (Exception e) {
            // Any marshalling or sending failure reaches the caller as an unchecked
            // RuntimeException wrapping the cause, not as a NeptuneException.
            throw new RuntimeException(e);
        }
    }

    /**
    *  @param assetId AssetId of the video.
    *  @param titleId Identifier of the title
    *  @return List of SnapShot Image StringTO Object.
     */
    @Override
    @Transactional
    public List<UIStillImage> getStillImageURIs(Long assetId, Long titleId) throws NeptuneException {
        this.logger.debug("In getSnapshotImageURIs() : assetId=" + assetId + "  titleId=" + titleId);
        List<UIStillImage> imageInfos = new ArrayList<UIStillImage>();

        ITitleAssetResourceManager titleAssetResManager = getService();
        // One UIStillImage is built per resource, in the order the manager returns them.
        List<TitleAssetResource> assetResources = titleAssetResManager.getStillImages(titleId, assetId);

        for (TitleAssetResource assetResource : assetResources) {
            UIStillImage imageInfo = new UIStillImage();
            String imageURI = assetResource.getResourcePath();
            imageInfo.setImageURI(imageURI);
            // The position is the empty string when the keyframes file or its property cannot be
            // read.
            imageInfo.setTimelinePosition(getPositionFromPropertyFile(imageURI));
            imageInfos.add(imageInfo);

            this.logger.debug("In getSnapshotImageURIs() : stillImage: " + imageInfo.toString());
        }

        return imageInfos;
    }

    private String getPositionFromPropertyFile(String imageURI) {
        String timelinePosition = "";
        // Falls back to a backslash for Windows-style paths. For "/data/img/frame1.jpg" the index
        // is 9, so the folder is "/data/img/". With no separator at all the index stays -1 and the
        // folder is empty, so the properties file is opened relative to the working directory.
        int lastIndexOfFileSeparator = imageURI.lastIndexOf("/");
        if (lastIndexOfFileSeparator < 0)
            lastIndexOfFileSeparator = imageURI.lastIndexOf("\\");

        String imageFileFolder = imageURI.substring(0, lastIndexOfFileSeparator+1);

        Properties properties = new Properties();
        // try-with-resources closes the stream even when loading fails.
        try (FileInputStream in = new FileInputStream(imageFileFolder + KEYFRAMES_PROPERTY_FILE)) {
            properties.load(in);
            // A missing key makes getProperty return null, and trim then throws; the catch below
            // turns that into the empty-string result.
            timelinePosition = properties.getProperty(SEEK_TO_POSITION_PROPERTY).trim();
        } catch (Exception e) {
            // Failures are only logged at warn level, so one unreadable folder does not stop the
            // rest of the image list.
            logger.warn("Error getting SEEK_TO_POSITION_PROPERTY: " +  e.getMessage());
        }

        return timelinePosition;
    }

    private ITitleAssetResourceManager getService() {
        // Looked up from the default registry on every call rather than cached.
        return (ITitleAssetResourceManager) ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
    }

    /**
    * Converting the WorkflowMessage
    * @param message WorkflowMessage that needs to be converted to IMessage.
    * @return Returns IMessage after doing marshall on the given WorkflowMessage.
    * @throws Exception
    */
    private IMessage convert(WorkflowMessage message) throws Exception {
        // The workflow message is first marshalled to a DOM document and then serialized into a
        // string payload. Its attachment is carried over separately, because it is not part of
        // that string.
        Document document = Marshaller.newMarshaller().marshal(message);

        StringPayload payload = new StringPayload(XMLDocumentUtility.convertToString(document));
        return new MessageImpl(payload, message.getAttachment());
    }

    /**
    *  Creating the WorkflowMessage.
    *
    *  @param taskName Workflow template name.
    *  @param variables Variables that maps to the input variables of the template.
    *  @return WorkflowMessage
     */
    private WorkflowMessage createWorkFlowMessage(String taskName, Map<String, String> variables) {
        // Each message carries a single create command whose template parameter names the workflow
        // template to start.
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage(MESSAGE_UID);
        WPCLCommand command = new WPCLCommand(COMMAND_NAME);

        command.addParameter(TEMPLATE_NAME, taskName);
        message.setCommand(command);
        WorkflowPayload payload = message.getPayload();

        // Every variable is copied as-is into the payload, including the empty-string
        // placeholders.
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            payload.putValue(variable.getKey(), variable.getValue());
        }

        return message;
    }

    public String getRelativePath() {
        // Path reported to the remote service framework for this service.
        return "service/content/title/IVideoPlayerService";
    }

    public Class<? extends VideoPlayerService> getServiceImplementation() {
        // Returns the runtime class, so a subclass reports itself rather than VideoPlayerService.
        return getClass();
    }
}
