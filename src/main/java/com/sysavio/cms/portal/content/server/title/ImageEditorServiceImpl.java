/*
 * Server side of the image editor. getSettings returns the editor parameters read by
 * PreferenceProvider. saveImage requires "AssetManagement_Modify" authorization and maps the
 * requested folder from the mapped-assets directory to the derived-assets directory. It then
 * checks, by canonical path, that the folder and file stay inside the expected directories.
 * Finally it writes the Base64-decoded image to a new file and registers it through
 * RegisterFileHandler with the converted folder path. isWithin supplies the containment test used
 * by both checks.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.model.UIImageEditor;
import com.sysavio.cms.portal.content.client.title.service.ImageEditorService;
import com.sysavio.cms.portal.content.client.title.service.SaveImageRequest;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.util.PMMProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * 
 * ImageEditorServiceImpl handles server side operations for image editor.
 * 
 * 
 */

public class ImageEditorServiceImpl implements ImageEditorService, NeptuneRemoteService {

    /** Logger instance for this class */
    private Logger logger = Logger.getLogger(ImageEditorServiceImpl.class);
    
    /** Literal to identify property for location of Mapped files */
    private static final String MAPPED_FILES_DIR = "mappedAssets";
    
    /** Literal to identify property for location of Derived files */
    private static final String DERIVED_FILES_DIR = "derivedAssets";

    /**
     * {@inheritDoc}
     */
    @Override
    public UIImageEditor getSettings() throws NeptuneException {
        
        UIImageEditor settings = new UIImageEditor();

        // A new PreferenceProvider is created on every call, and its parameter map is handed to
        // the client unchanged.
        PreferenceProvider parmsConfFile = new PreferenceProvider();
        Map<String, String> parms = parmsConfFile.getImageEditorParams();
        
        // Add all the image editor parameters to the return value.
        settings.setParameters(parms);
        
        return settings;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void saveImage(SaveImageRequest saveImageRequest) throws NeptuneException {
        
        logger.trace("In saveImage() : saveImageRequest : " + saveImageRequest);
        
        /* Authorize */
        NeptuneAuthorizationManager.isAuthorized(new String[] {"AssetManagement_Modify"});
        
        /* Get the details from the saveImageRequest */
        String imageFolderPath = saveImageRequest.getImageFolderPath();
        String imageFileName = saveImageRequest.getImageFileName();
        String imageDataBase64 = saveImageRequest.getImageDataBase64();
        
        /* Convert the path to have the derived files directory instead of the mapped files directory */
        String derivedFilesDirPath = null;
        // Any exception while reading the properties or replacing the path is logged and
        // swallowed. imageFolderPath then keeps whatever value it had when the failure occurred.
        try {
            PMMProperties properties = PMMProperties.getInstance();
            String mappedFilesDirPath =  properties.getProperty(MAPPED_FILES_DIR);
            derivedFilesDirPath =  properties.getProperty(DERIVED_FILES_DIR);
    
            // The match ignores case and the rest of the folder path keeps its case. For example,
            // "/Data/MappedAssets/X", with mapped "/data/mappedassets" and derived
            // "/data/derivedAssets", becomes "/data/derivedAssets/X". Every occurrence is replaced.
            if (imageFolderPath != null && mappedFilesDirPath != null
                    && derivedFilesDirPath != null && 
                    imageFolderPath.toLowerCase().contains(mappedFilesDirPath.toLowerCase())) {
                logger.debug("imageFolderPath : " + imageFolderPath + " contains mappedFilesDirPath : " + mappedFilesDirPath + ". Replacing with derivedFilesDirPath : " + derivedFilesDirPath);
                // Pattern.quote makes the mapped path match literally, even if it contains regex
                // metacharacters. Matcher.quoteReplacement keeps any '$' or '\' in the derived
                // path literal. UNICODE_CASE makes the match follow the same case folding as the
                // toLowerCase check above.
                imageFolderPath = Pattern.compile(Pattern.quote(mappedFilesDirPath), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                        .matcher(imageFolderPath).replaceAll(Matcher.quoteReplacement(derivedFilesDirPath));
            }
        } catch (Exception e) {
            logger.error("Exception occurred : " + e);
        }
         
        // A null folder path throws NullPointerException here, outside the try blocks, rather than
        // a NeptuneException.
        File imagesRootFolder = new File(imageFolderPath);
        logger.debug("imagesRootFolder = " + imagesRootFolder);
        // A missing folder or a null file name is logged and reported to the caller as a failure.
        if (imagesRootFolder.exists() && imagesRootFolder.isDirectory()) {
            logger.debug("imagesRootFolder : " + imagesRootFolder + " exists and is a directory.");
            
            logger.debug("imageFileName = " + imageFileName);
            
            if (imageFileName != null) {
                
                try {
                    /* Derive the file, and do not overwrite any existing file */
                    File file = new File(imagesRootFolder, imageFileName);
                    // When the derived directory is known, the folder must resolve, after
                    // canonicalisation, to that directory or somewhere below it.
                    if (derivedFilesDirPath != null
                            && !isWithin(new File(derivedFilesDirPath), imagesRootFolder)) {
                        String msg = "Folder " + imagesRootFolder.getPath()
                                + " is outside of the derived files directory. Cannot Save.";
                        throw new NeptuneException(msg);
                    }
                    // The file's parent must be the image folder or lie below it. A name such as
                    // "../x.png" resolves outside and is rejected. "sub/a.png" passes the check,
                    // but if "sub" does not exist the FileOutputStream fails and the caller gets
                    // "Failure saving file".
                    if (file.getParentFile() == null || !isWithin(imagesRootFolder, file.getParentFile())) {
                        String msg = "File " + file.getPath() + " is outside of the image folder. Cannot Save.";
                        throw new NeptuneException(msg);
                    }
                    if (file.exists()) {
                        String msg = "File " + file.getPath() + " already exists. Cannot Save.";
                        throw new NeptuneException(msg);
                    }

                    /* Write the base64 data to the derived file */
                    file.setWritable(true);
                    // The whole Base64 string is decoded in memory. A null image string throws
                    // NullPointerException here, which ends up as the generic failure below.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        bos.write(new Base64().decode(imageDataBase64.getBytes()));
                        bos.flush();
                    } finally {
                        // Closing in finally releases the file handle even when the write or flush
                        // fails.
                        bos.close();
                    }
                    
                    logger.info("Output File written : " + file);
                    
                    /* Store the converted path in the request used for registration */
                    saveImageRequest.setImageFolderPath(imageFolderPath);
                    
                    /* Register the file */
                    RegisterFileHandler registerFileHandler = new RegisterFileHandler();
                    // Registration runs only after the file is written. If it throws, the caller
                    // gets a save failure even though the file is already on disk.
                    registerFileHandler.registerFile(saveImageRequest);
              
                } catch (NeptuneException ne) {
                    // NeptuneExceptions from the checks above are rethrown with their own
                    // messages. Any other exception is replaced by a generic message that names
                    // only the file.
                    logger.error("Exception occurred : " + ne, ne);
                    throw ne;
                } catch (Exception e) {
                    logger.error("Exception occurred : " + e, e);
                    throw new NeptuneException("Failure saving file : " + imageFileName);
                }
            } else {
                logger.warn("fileName is null...");
                throw new NeptuneException("Image file name is not specified.");
            }
        } else {
            logger.warn("imagesRootFolder : " + imagesRootFolder + " either does not exist or is not a directory.");
            throw new NeptuneException("Image folder " + imagesRootFolder + " either does not exist or is not a directory.");
        }
    }
    
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test,
     * and getCanonicalPath may throw IOException. The base itself counts as within. The
     * separator-terminated prefix keeps a sibling like "/data/derivedX" from matching base
     * "/data/derived", while "/data/derived/a" does match.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRelativePath() {
        // Relative path under which this remote service is exposed.
        return "service/content/title/ImageEditorService";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

}
