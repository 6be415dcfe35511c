/*
 * Serves paged lists of keyframe image file paths for a title's asset. The keyframe resource is
 * looked up through the service registry, its folder is listed, and the frame rate is read from a
 * properties file kept in that same folder. The file paths are sorted by the frame number parsed
 * from each file name and then cut into one page. The existence check and the paged fetch each run
 * the same view-permission check and resource lookup, and share no state between calls.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.model.UIKeyFrames;
import com.sysavio.cms.portal.content.client.title.service.KeyframesService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class KeyframesServiceImpl
   implements KeyframesService, NeptuneRemoteService {

   private Logger logger = Logger.getLogger(KeyframesServiceImpl.class);

   private static final String KEYFRAMES_PROPERTY_FILE = "keyframes.properties";
   private static final String KEYFRAMES_RATE_PROPERTY = "FRAMES_PER_SECONDS";

   @Transactional
   @Override
    public
    Boolean hasKeyframesImageURIs(Long assetId, Long titleId)
         throws NeptuneException {
      // Checks for the view permission before the resource lookup; the same call is made again in
      // the paged method.
      NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});
      ITitleAssetResourceManager titleAssetResourceManager = getService();
      // A resource being present is the only thing checked here; the folder and its files are not
      // looked at.
      TitleAssetResource keyframesResource = titleAssetResourceManager.getKeyFrames(titleId, assetId);
      if (keyframesResource == null) {
         return false;
      }
      return true;
   }

   @Transactional
   @Override
    public
    UIKeyFrames getPagedKeyframesImageURIs(Long assetId, Long titleId, int num_cols, int pageNumber,
         int pageSize) throws NeptuneException {

      // An empty result is returned instead of an error when the resource or its folder is
      // missing.
      UIKeyFrames keyframes = new UIKeyFrames();

      NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_View"});

      ITitleAssetResourceManager titleAssetResourceManager = getService();
      TitleAssetResource keyframesResource = titleAssetResourceManager.getKeyFrames(titleId, assetId);
      if (keyframesResource == null) {
         logger.warn("No keyframe image URIs(TitleAssetResource) for titleId = " + titleId + " and assetId ="
               + assetId);
         return keyframes;
      }

      List<String> allKeyframesImageUris = new ArrayList<String>();
      List<String> currentKeyframesImageUris = new ArrayList<String>();
      String keyFramesFolder = keyframesResource.getResourcePath();

      logger.debug("keyFramesFolder = " + keyFramesFolder + " for titleId = " + titleId + " and assetId = "
            + assetId);
      try {
         File imageFilesRootFolder = new File(keyFramesFolder);
         logger.debug("imagesRootFolder = " + imageFilesRootFolder);

         if (!imageFilesRootFolder.exists() || !imageFilesRootFolder.isDirectory()) {
            logger.warn("imagesRootFolder = " + imageFilesRootFolder + " does not exist or is not a directory.");
            return keyframes;
         }

         Properties properties = new Properties();
         // The file name is added straight onto the resource path with no separator, so the path
         // must end with one to reach inside the folder. A missing file throws, and that error
         // comes out as a NeptuneException.
         try (FileInputStream propertiesStream = new FileInputStream(keyFramesFolder + KEYFRAMES_PROPERTY_FILE)) {
            properties.load(propertiesStream);
         }
         String framesPerSecond = properties.getProperty(KEYFRAMES_RATE_PROPERTY);
         if (framesPerSecond == null) {
            logger.warn(KEYFRAMES_RATE_PROPERTY + " is null in property file");
         } else {
            keyframes.setFramesPerSecond(framesPerSecond);
         }

         File[] files = imageFilesRootFolder.listFiles();
         logger.debug("imageFiles = " + files);
         for (File file : files) {
            String imageFilePath = file.getPath();
            // Skips the properties file, so only image paths count toward the total and the
            // paging.
            if (!imageFilePath.endsWith(KEYFRAMES_PROPERTY_FILE)) {
               allKeyframesImageUris.add(imageFilePath);
               logger.debug("Adding imageFileURI = " + imageFilePath);
            }
         }

         // Sorting must come before the page cut, or a page would take files in directory-listing
         // order.
         sort(allKeyframesImageUris);
         // Each page holds pageSize rows of num_cols frames, and page numbers start at 1. With
         // pageSize 3 and num_cols 4 a page is 12 frames, so page 2 starts at index 12. With 20
         // files the end is capped at 20, which returns 8 frames.
         int maxNumberFramesPerPage = (pageSize * num_cols);
         int startFrame = (pageNumber - 1) * maxNumberFramesPerPage;
         int lastFrame = allKeyframesImageUris.size();
         // The end of the page is capped at the list size. A page past the end gives an empty list
         // and a warning. A page number below 1 gives a negative start index, and the exception
         // that follows is rethrown as a NeptuneException.
         if (startFrame + maxNumberFramesPerPage < lastFrame) {
            lastFrame = startFrame + maxNumberFramesPerPage;
         }
         for (int i = startFrame; i < lastFrame; i++) {
            currentKeyframesImageUris.add(allKeyframesImageUris.get(i));
         }
         keyframes.setKeyframesImageURIs(currentKeyframesImageUris);
         // The total is the count of all images, not the page count, so the client can work out
         // how many pages there are.
         keyframes.setTotalNumberKeyFrames(allKeyframesImageUris.size());
         if (currentKeyframesImageUris.size() < 1) {
            logger.warn("No keyframes found in " + keyFramesFolder + " for page # " + pageNumber);
         }
      } catch (Exception e) {
         logger.error(e);
         throw new NeptuneException("Exception getting keyframes image URIs : " + e);
      }
      return keyframes;
   }

   private int getFrameNumber(String str) {
      // Takes the text between the last '-' and the last '.'; for "/kf/frame-0042.jpg" that is
      // "0042", which gives 42. A name with no '.' makes substring throw.
      String strFrameNumber = str.substring(str.lastIndexOf("-") + 1, str.lastIndexOf("."));
      int framenumber = -1;
      try {
         // A name whose middle part isn't numeric gets -1, so it sorts before every numbered
         // frame.
         framenumber = Integer.parseInt(strFrameNumber);
      } catch (NumberFormatException nfe) {
         // we made a suposition with the filename format that is not right
      }
      return framenumber;
   }

   private void sort(List<String> frameList) {
      Collections.sort(frameList, new Comparator<String>() {
         public int compare(String o1, String o2) {
            int compareResult = 0;
            int frame1 = getFrameNumber(o1);
            int frame2 = getFrameNumber(o2);
            // Sorts in ascending frame order, using the difference of the two parsed numbers.
            compareResult = frame1 - frame2;
            return compareResult;
         }
      });

   }

   private ITitleAssetResourceManager getService() {
      return (ITitleAssetResourceManager)ServiceRegistry.getDefault()
            .lookup(ITitleAssetResourceManager.class);
   }

   /**
    * Path and implementation class under which this remote service is published.
    */
   public String getRelativePath() {
      return "service/content/title/KeyframesService";
   }

   public Class<?> getServiceImplementation() {
      return this.getClass();
   }
}
