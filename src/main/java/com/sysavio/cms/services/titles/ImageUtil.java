/*
 * Makes a thumbnail of an image file at a "large" or other (medium) size. It picks a portrait or
 * landscape target box by comparing height to width, then scales the image to fit inside that box
 * while keeping its aspect ratio. The constructor reads the original's properties through
 * ContentServerUtil and computes the scale, dimensions, format and checksum path only when those
 * properties are readable. generateResizedFile has ContentServerUtil write the thumbnail next to
 * the original and returns its bytes and time, while getCachedResizedFile returns an existing file
 * of that name instead. isSameFile and save compare and store the original's checksum in a text
 * file in the same folder.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.content.image.ImageProperties;
import com.sysavio.content.image.ResizeImageResult;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ImageUtil {

    private final static Logger logger = Logger.getLogger(ImageUtil.class);
    
    /**
     * Each pair is a bounding box, not an exact output size: after fitting, usually only one side
     * reaches its target.
     */
    private static final int PORTRAIT_IMG_WIDTH_LARGE = 180;
    private static final int PORTRAIT_IMG_HEIGHT_LARGE = 250;
    private static final int PORTRAIT_IMG_WIDTH_MEDIUM = 55;
    private static final int PORTRAIT_IMG_HEIGHT_MEDIUM = 77;
    
    private static final int LANDSCAPE_IMG_WIDTH_LARGE = 200;
    private static final int LANDSCAPE_IMG_HEIGHT_LARGE = 150;
    private static final int LANDSCAPE_IMG_WIDTH_MEDIUM = 75;
    private static final int LANDSCAPE_IMG_HEIGHT_MEDIUM = 56;
    
    /**
     * Both the thumbnail and the checksum file names start with this prefix, and both files sit in
     * the original's folder.
     */
    private static final String THUMBNAIL_FILE_PREFIX = "thumbnail_file_for_portal";

    private final String size;
    private final String originalPostFilePath;
    /**
     * While false, initialize has not run, so scale and the actual sizes stay 0 and imageFormat
     * stays null.
     */
    private boolean canReadImage = false;

    // scale is steadily calculated, once created
    private double scale;
    private int actualWidth;
    private int actualHeight;
    private String imageFormat;
    private String saveFolderPath;
    private ImageProperties originalImageProperties;
    
    //store MD5 checksum of the file used to generate thumb
    private String originChecksum;
    /**
     * Set by isSameFile from the checksum file, or to "" when reading that file throws.
     */
    private String storedChecksum;
    private String storedChecksumFileName;
   
    public ImageUtil(String size, String originalPostFilePath) {
        this.size = size;
        this.originalPostFilePath = originalPostFilePath;

        File originalImageFile = new File(originalPostFilePath);
        this.saveFolderPath = originalImageFile.getParent();
        this.originalImageProperties = ContentServerUtil.getImagePropeties(originalPostFilePath);
        logger.debug(new StringBuilder("Get original Image File Properties: ")
                .append(this.originalImageProperties)
                .append(" checksum: ")
                .append(this.originalImageProperties == null ? null : this.originalImageProperties.getCheckSum()).toString());
        // Unreadable originals end construction here, so callers should check isCanReadImage
        // before generating or looking up files.
        if (this.originalImageProperties == null) {
            logger.error("Can not read original image file");
            this.canReadImage = false;
            return;
        }

        initialize();
        this.canReadImage = true;
    }
    

    private void initialize() {
        calculateThumbnailWidthHeight(this.originalImageProperties.getWidth(),
                this.originalImageProperties.getHeight());

        this.imageFormat = this.originalImageProperties.getImageFileFormat();
        // This relies on saveFolderPath, which the constructor sets before calling initialize.
        this.storedChecksumFileName = getStoredOriginMd5FilePath();
     }

    protected void calculateThumbnailWidthHeight(int originalWidth, int originalHeight) {     
        logger.debug(new StringBuilder("OriginalWidth ").append(originalWidth).append(" OriginalHeight ").append(originalHeight).toString());
        int targetWidth;
        int targetHeight;
        // Square images take the landscape branch. Any size other than "large" in any case gets
        // medium, and a null size throws NullPointerException here.
        if (originalHeight > originalWidth) {
            if (size.equalsIgnoreCase("large")) {
                targetWidth = PORTRAIT_IMG_WIDTH_LARGE;
                targetHeight = PORTRAIT_IMG_HEIGHT_LARGE;
            } else {
                targetWidth = PORTRAIT_IMG_WIDTH_MEDIUM;
                targetHeight = PORTRAIT_IMG_HEIGHT_MEDIUM;
            }
        } else {
            if (size.equalsIgnoreCase("large")) {
                targetWidth = LANDSCAPE_IMG_WIDTH_LARGE;
                targetHeight = LANDSCAPE_IMG_HEIGHT_LARGE;
            } else {
                targetWidth = LANDSCAPE_IMG_WIDTH_MEDIUM;
                targetHeight = LANDSCAPE_IMG_HEIGHT_MEDIUM;
            }
        }
        logger.debug(new StringBuilder("TargetWidth ").append(targetWidth).append(" TargetHeight ").append(targetHeight).toString());   
        // calculate scale and actual width and height.
        scale = determineImageScale(originalWidth, originalHeight,
                targetWidth, targetHeight);

        // The cast truncates, so 0.25*401=100.25 becomes 100. Images smaller than the box get a
        // scale above 1 and are enlarged.
        actualWidth = (int) (scale * originalWidth);
        actualHeight = (int) (scale * originalHeight);
        logger.debug(new StringBuilder("Scale: ").append(scale).append("ActualWidth ").append(actualWidth)
                                            .append(" ActualHeight ").append(actualHeight).toString());
    }
    
    public boolean isCanReadImage() {
        return canReadImage;
    }

    /**
     * The lock is this instance only, so calls on one object never run their resize and read steps
     * at the same time.
     */
    public synchronized ResizeImageResult generateResizedFile() {
        logger.debug("Start to generate resized File...");
        ResizeImageResult result = null;
        try {
            String resizedFilePath = getResizedImageFilePath();
            logger.debug(new StringBuilder("Checking: originalPostFilePath...").append(originalPostFilePath).toString());
            logger.debug(new StringBuilder("Checking: resizedFilePath...").append(resizedFilePath).toString());
            // The returned time string is passed unchanged into the result.
            String lastModifiedTime 
                = ContentServerUtil.resizeImage(originalPostFilePath, resizedFilePath, String.valueOf(actualWidth), 
                                                    String.valueOf(actualHeight));
            result = buildResult(resizedFilePath, lastModifiedTime);            
            logger.debug(new StringBuilder("Generated resized image file : ").append(resizedFilePath).toString());
            return result;
        } catch (Exception e) {
            logger.error("Meets error during calling Imagemagic to generate thumbnail.", e);
        	return null;
        }
    }
    
    protected boolean isSameFile() {
        // get MD5 checksum from saved file
        try {
            // A missing or unreadable checksum file only logs a warning and leaves storedChecksum
            // as an empty string.
            storedChecksum = getstoredChecksumFileContent(storedChecksumFileName);
        } catch (Exception e) {
            logger.warn(new StringBuilder("File: ").append(storedChecksumFileName).append(" is not exist.").toString(), e);
            storedChecksum = "";
        }
        originChecksum = this.originalImageProperties.getCheckSum();
        logger.debug(new StringBuilder("Checking: originChecksum...").append(originChecksum)
                .append(" storedChecksum ").append(storedChecksum).toString());
        // StringUtils.equals treats two nulls as equal and null versus non-null as different.
        return StringUtils.equals(storedChecksum, originChecksum);
    }
    
    /**
     * Protected so a subclass can supply the stored checksum without touching the content server.
     */
    protected String getstoredChecksumFileContent(String storedChecksumFileName) {
        return ContentServerUtil.getFileContent(storedChecksumFileName);
    }

    protected void save() throws IOException {
        // originChecksum is only assigned in isSameFile, so isSameFile must run before save to
        // have a checksum to write.
        ContentServerUtil.writeToContentServer(this.storedChecksumFileName, this.originChecksum);
    }
    
    /**
     * The resized file written before, or null when there is none; its modification time in
     * milliseconds is the last modified time.
     */
    public ResizeImageResult getCachedResizedFile() {
        // The name includes the size and the original's format, so a change of format points at a
        // different cached file.
        File resizedFile = new File(getResizedImageFilePath());
        if (!resizedFile.isFile()) {
            return null;
        }
        // The time here is File.lastModified, in milliseconds since the epoch, turned into a
        // string.
        return buildResult(resizedFile.getPath(), String.valueOf(resizedFile.lastModified()));
    }

    /**
     * Returns null when reading the bytes fails; the exception is only logged.
     */
    private ResizeImageResult buildResult(String filePath, String lastModifiedTime) {
        ResizeImageResult result = null;
        try {
            byte[] imageContent = ContentServerUtil.getImageContent(filePath);
            logger.debug(new StringBuilder("Get resized image lastModifiedTime : ")
                                    .append(lastModifiedTime).toString());
            logger.debug(new StringBuilder("Get resized image content as byte, size is: ")
                                    .append(imageContent.length).toString());
            result = new ResizeImageResult(lastModifiedTime, imageContent);
        } catch (Exception e) {
            logger.warn(new StringBuilder("Failed to get imageProperties with filePath: ")
                    .append(filePath).toString(), e);
        }
        return result;
    }

    
    public String getResizedImageFilePath() {
        String fileName = new StringBuilder(THUMBNAIL_FILE_PREFIX)
            .append("_")
            .append(this.size)
            .append(".")
            .append(this.imageFormat).toString();
        // getName equals the whole string only when it has no path separators. A size such as
        // "a/b" therefore fails the check and throws instead of producing a path outside
        // saveFolderPath.
        if (!new File(fileName).getName().equals(fileName)) {
            throw new IllegalArgumentException("Invalid thumbnail file name: " + fileName);
        }
        return new StringBuilder(String.valueOf(saveFolderPath)).append(File.separator)
                                            .append(fileName).toString();
    }
    
    /**
     * The name does not depend on size, so large and medium thumbnails in one folder share a
     * single checksum file.
     */
    public String getStoredOriginMd5FilePath() {
        String fileName = THUMBNAIL_FILE_PREFIX + "_md5.txt";
        return new StringBuilder(String.valueOf(saveFolderPath)).append(File.separator)
                .append(fileName).toString();
    }




    /**
     * Taking the smaller ratio keeps both sides within the box. A zero source side makes its ratio
     * infinite in double arithmetic, so the other ratio is chosen.
     */
    private double determineImageScale(int sourceWidth, int sourceHeight,
                                       int targetWidth, int targetHeight) {
        double scalex = (double) targetWidth / sourceWidth;
        double scaley = (double) targetHeight / sourceHeight;
        return Math.min(scalex, scaley);
    }


    /**
     * Stays 0 when the original could not be read.
     */
    public int getActualWidth() {
        return actualWidth;
    }



    public int getActualHeight() {
        return actualHeight;
    }
}
