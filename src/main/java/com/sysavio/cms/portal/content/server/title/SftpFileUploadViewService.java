package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.model.UISftpUpload;
import com.sysavio.cms.portal.content.client.title.service.ISftpUploadViewService;
import com.sysavio.cms.portal.content.client.title.service.TitleServiceException;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.util.PMMProperties;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Serves the settings for the SFTP upload client and registers uploaded files as asset content.
 */
public class SftpFileUploadViewService implements ISftpUploadViewService, NeptuneRemoteService {

  private Logger logger = Logger.getLogger(SftpFileUploadViewService.class);

  private static final String XTRA_PARM_ACCOUNT = "account";
  private static final String UPLOADED_FILES_DIR = "uploadedAssets";

  @Override
  public UISftpUpload getSettings(String providerId) throws NeptuneException {

    UISftpUpload settings = new UISftpUpload();
    // Insertion-ordered maps keep the parameters in the order they are read from the
    // configuration.
    Map<String, String> appltRegParams = new LinkedHashMap<String, String>();
    Map<String, String> appltXtrParams = new LinkedHashMap<String, String>();


    PreferenceProvider parmsConfFile = new PreferenceProvider();

    // read settings from configuration file
    Map<String, String> defParms = parmsConfFile.getFileUploadParams();

    if(defParms != null) {
      // Keys are copied to an array first, so the loop only reads the map and never changes it.
      Object[] keys = defParms.keySet().toArray();
      for(int i = 0; i < keys.length; i++) {
        String key = (String) keys[i];
        // parameters without a value are not sent to the client side
        String value = defParms.get(key);
        if (value!=null) {
          // keys carry a four character prefix; "reg_" marks regular parameters
          if(key.startsWith("reg_")) {
            appltRegParams.put(key.substring(4), value);
          } else {
            // Any key without the "reg_" prefix is an extra parameter, and it also loses its first
            // four characters.
            appltXtrParams.put(key.substring(4), value);
          }
        }
      }
    }

    //parameters that are specific to user
    appltXtrParams.put(XTRA_PARM_ACCOUNT, getUploadedFileFolder(providerId));    

    settings.setAppltRegParams(appltRegParams);
    settings.setAppltXtrParams(appltXtrParams);

    return settings;
  }


  /**
   * Registers an uploaded file with an asset.
   * @param assetId - the id of the newly created asset
   * @param titleId - id of the title this asset is part of
   * @param uploadedFiles - list of file names. We are only interested in the first one.
   * @throws NeptuneException 
   */
  @Override
  @Transactional()
  public void saveUploadedFileAssets(Long assetId, Long titleId, List<String> uploadedFiles)
  throws NeptuneException {
    logger.trace("In saveUploadedFileAssets() : assetId="
        + assetId
        + " titleId="
        + titleId
        + "  uploadedFiles="
        + uploadedFiles.toString());
    NeptuneAuthorizationManager.isAuthorized(new String[] { "AssetManagement_Modify" });
    List<String> fileUrls = new ArrayList<String>();
    String uploadedFilesDirPath;
    try {
      PMMProperties properties = PMMProperties.getInstance();
      // The directory comes from the "uploadedAssets" property. If reading it throws, the fixed
      // default below is used instead.
      uploadedFilesDirPath = properties.getProperty(UPLOADED_FILES_DIR);
    } catch (Exception e) {
      logger.error("Exception occurred:" + e);
      //use default path
      uploadedFilesDirPath = "/content/uploaded";
    }
    for (String uploadedFile : uploadedFiles) {
      // For example, directory "/content/uploaded" and name "a.mxf" give
      // "/content/uploaded/a.mxf".
      String fileUrl = uploadedFilesDirPath + "/" + uploadedFile;
      // Every name is checked before anything is registered, so one name that resolves outside the
      // directory rejects the whole call.
      if (!isInsideFolder(uploadedFilesDirPath, fileUrl)) {
        throw new TitleServiceException("Invalid uploaded file name: " + uploadedFile, false);
      }
      fileUrls.add(fileUrl);
    }
    logger.debug("In saveUploadedFileAssets() : " + fileUrls.toString());
    RegisterUploadedFileHandler fileHandler = new RegisterUploadedFileHandler();
    // Only the first URL is registered, but every name in the list has already passed the folder
    // check.
    fileHandler.registerFile(assetId, titleId, fileUrls.get(0)); //uses the first file

  }

  /**
   * Get folder for stored uploaded files. The folder name consists of the provider id and current date.
   * @param providerId - id of the requesting provider
   * @return String - path to folder 
   */ 
  private String getUploadedFileFolder(String providerId) {
    // A new formatter is created per call because SimpleDateFormat is not thread-safe. With second
    // precision, two requests for the same provider within one second get the same folder.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    String timeStamp = format.format(new Date());
    String fileFolder = providerId + "/" + timeStamp;
    return fileFolder;
  }

  /**
   * After normalize(), a name like "../x" turns "/content/uploaded/../x" into "/content/x", which
   * fails the check. Path.startsWith compares whole name elements, so "/content/uploadedX" is not
   * inside "/content/uploaded". A path that cannot be parsed counts as outside.
   */
  private boolean isInsideFolder(String folder, String filePath) {
    try {
      Path base = Paths.get(folder + "/").normalize();
      return Paths.get(filePath).normalize().startsWith(base);
    } catch (InvalidPathException e) {
      return false;
    }
  }

  public String getRelativePath() {
    return "service/content/title/ISftpUploadViewService";
  }

  public Class<? extends SftpFileUploadViewService> getServiceImplementation() {
    return getClass();
  }

}
