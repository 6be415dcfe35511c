/*
 * Saves an image that the client sends as base64 text into a folder on the server's disk, then
 * registers the written file with the title file manager. saveImage checks the modify permission
 * and may redirect the folder path from the mapped assets directory to the derived one. It then
 * confines the target file to that folder, refuses to overwrite an existing file, decodes and
 * writes the bytes, and finally calls registerFile. The file manager is injected once in the
 * constructor and reused on every call.
 */
package com.sysavio.cms.portal.content.server.title;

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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class ImageEditorServiceImpl implements ImageEditorService, NeptuneRemoteService
{
    private Logger logger = Logger.getLogger(ImageEditorServiceImpl.class);

    private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");

    private static final String MAPPED_FILES_DIR = "mappedAssets";
    private static final String DERIVED_FILES_DIR = "derivedAssets";
    
    private ITitleFileManager titleFileManager;
    
    public ImageEditorServiceImpl()
    {
        // The manager is looked up by this name once, and every saveImage call on this instance
        // shares it.
        titleFileManager = (ITitleFileManager) InjectionUtil.injectInstance("cms/TitleFileManagerProxy/local", ITitleFileManager.class);
    }

    @Override
    public void saveImage(SaveImageRequest saveImageRequest) throws NeptuneException
    {
        logger.trace("In saveImage() : saveImageRequest : " + saveImageRequest);
        
        // The authorization manager is consulted for AssetManagement_Modify before any path or
        // file work begins.
        NeptuneAuthorizationManager.isAuthorized(new String[] { "AssetManagement_Modify" });
        
        String imageFolderPath = saveImageRequest.getImageFolderPath();
        String imageFileName = saveImageRequest.getImageFileName();
        String imageDataBase64 = saveImageRequest.getImageDataBase64();
        
        
        // A folder path under the mapped assets directory is redirected to the derived assets directory
        String derivedFilesDirPath = null;
        try 
        {
            PMMProperties properties = PMMProperties.getInstance();
            String mappedFilesDirPath = properties.getProperty(MAPPED_FILES_DIR);
            derivedFilesDirPath = properties.getProperty(DERIVED_FILES_DIR);
            
            // The redirect happens only when the folder path and both configured directories are
            // non-null. Otherwise the path is used unchanged.
            if (imageFolderPath != null && mappedFilesDirPath != null && derivedFilesDirPath != null)
            {
                if (imageFolderPath.toLowerCase().contains(mappedFilesDirPath.toLowerCase()))
                {
                    logger.debug("imageFolderPath : " + imageFolderPath + " contains mappedFilesDirPath : " + mappedFilesDirPath + ". Replacing with derivedFilesDirPath : " + derivedFilesDirPath);
                    // Quoting makes the configured paths literal text, and the match ignores case.
                    // Every occurrence is replaced. For example, "/data/MappedAssets/42" with
                    // mapped "/data/mappedassets" and derived "/data/derived" becomes
                    // "/data/derived/42".
                    imageFolderPath = Pattern.compile(Pattern.quote(mappedFilesDirPath), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                                             .matcher(imageFolderPath).replaceAll(Matcher.quoteReplacement(derivedFilesDirPath));
                }
            }
        } 
        catch (Exception e) 
        {
            // A failure here is only logged. The folder path keeps its current value, and
            // derivedFilesDirPath keeps whatever was read before the failure.
            logger.error("Exception occurred : " + e);
        }
        
        // A null folder path arrives here unchanged, and the File constructor throws
        // NullPointerException for it.
        File imagesRootFolder = new File(imageFolderPath);
        logger.debug("imagesRootFolder = " + imagesRootFolder);
        
        if (imagesRootFolder.exists() && imagesRootFolder.isDirectory())
        {
            logger.debug("imagesRootFolder : " + imagesRootFolder + " exists and is a directory.");
            
            logger.debug("imageFileName = " + imageFileName);
            
            if (imageFileName != null)
            {
                try
                {
                    File file = new File(imagesRootFolder, imageFileName);
                    // Canonical paths resolve "..", so a name like "../x.png" that lands outside
                    // the folder is rejected.
                    if (!isInsideFolder(imagesRootFolder, file))
                    {
                        throw new IllegalArgumentException("File name " + imageFileName + " resolves outside of " + imagesRootFolder);
                    }
                    // This applies only when a derived directory is configured. The file must then
                    // also lie under that directory, even if the folder was never redirected.
                    if (derivedFilesDirPath != null && !isInsideFolder(new File(derivedFilesDirPath), file))
                    {
                        throw new IllegalArgumentException("File name " + imageFileName + " resolves outside of " + derivedFilesDirPath);
                    }
                    // An existing file raises a localized error instead of being overwritten.
                    if (file.exists())
                    {
                        String msg = messageUtil.getMessageValue("errorFileAlreadyExists", new Object[]{file.getPath()});
                        throw new NeptuneException(msg);
                    }
                    file.setWritable(true);
                    // Expects the data URL form "data:image/png;base64,AAAA", so index 1 keeps the
                    // text after the first comma. Input with no comma throws here, and the generic
                    // catch reports it.
                    imageDataBase64 = (imageDataBase64.split(","))[1];
                    byte[] imageBytes = new Base64().decode(imageDataBase64.getBytes());
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    try
                    {
                        bos.write(imageBytes);
                        bos.flush();
                    }
                    finally
                    {
                        bos.close();
                    }
                    
                    logger.info("Output File written : " + file);
                    
                    // Registration runs only after the bytes are on disk. If it fails, the written
                    // file stays in place and the error propagates.
                    registerFile(saveImageRequest, file.getPath());                    
                }
                catch (NeptuneException ne)
                {
                    logger.error("Exception occurred : " + ne, ne);
                    
                    // A NeptuneException is rethrown as is, which keeps its localized text. Any
                    // other exception is replaced with a generic message naming only the file
                    // name.
                    throw ne;
                }
                catch (Exception e)
                {
                    logger.error("Exception occurred : " + e, e);
                    
                    throw new NeptuneException("Failure saving file : " + imageFileName);
                    
                }                
            }
            else
            {
                logger.warn("fileName is null...");
                throw new NeptuneException("Image file name is not specified.");
            }
        }
        else
        {
            logger.warn("imagesRootFolder : " + imagesRootFolder + " either does not exist or is not a directory.");
            throw new NeptuneException("Image folder " + imagesRootFolder + " either does not exist or is not a directory.");
        }
    }
    
    private boolean isInsideFolder(File folder, File file) throws java.io.IOException
    {
        String folderPath = folder.getCanonicalPath();
        // The trailing separator keeps sibling names from matching. For example, folder "/a/img"
        // yields prefix "/a/img/", so "/a/images/x.png" fails the check while "/a/img/x.png"
        // passes.
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }
    
    private void registerFile(SaveImageRequest imageRequest, String filePath) throws NeptuneException
    {
        // The user name comes from the current authorization service. The other fields are copied
        // from the client's request.
        TitleFileRequest request = new TitleFileRequest()
                                    .setAssetId(imageRequest.getAssetId())
                                    .setTitleId(imageRequest.getTitleId())
                                    .setFilePath(filePath)
                                    .setUsername(NeptuneAuthorizationManager.getAuthorizationService().getUserName())
                                    .setOriginalFilePath(imageRequest.getOriginalFilePath())
                                    .setLookupKey(imageRequest.getLookupKey());
        try
        {
            titleFileManager.registerFile(request);
        }
        catch (TitleServiceException e)
        {
            // The manager's checked exception becomes a NeptuneException that carries its
            // localized message.
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }
    
    public String getRelativePath()
    {
        // This fixed path is the endpoint the client calls for this service.
        return "service/content/title/ImageEditorService";
    }

    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }
}
