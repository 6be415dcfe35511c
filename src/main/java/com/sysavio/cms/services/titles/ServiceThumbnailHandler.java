/*
 * Finds a title's poster image, or its box cover when the poster has no usable original file, and
 * returns a resized copy at the requested size. A checksum-backed cache is reused when possible.
 * The constructor parses the optional asset id and looks up the three managers from the default
 * ServiceRegistry. getResizeImageFile drives the private helpers, which read asset properties and
 * the title's asset tree. Every failed lookup, wrong asset type or unreadable image ends in a null
 * result rather than an exception.
 */
package com.sysavio.cms.services.titles;

import com.sysavio.content.image.ResizeImageResult;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.watchpoint.pmm.title.ITitleAssetPropertyManager;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ServiceThumbnailHandler {
    private static final String POSTER_ASSET_TYPE = "POSTER";
    private static final String BOX_COVER_ASSET_TYPE = "BOXCOVER";
    
    private static final Logger logger = Logger.getLogger(ServiceThumbnailHandler.class);
    private ITitleAssetResourceManager titleAssetSourceManager;
    private ITitleAssetPropertyManager titleAssetPropertyManager;
    private ITitleManager titleManager;
    
    private final long titleId;
    private final String size;
    private Long inputAssetId;
    
    /**
     * assetIdStr may be blank, in which case the asset is searched for by type. A malformed id
     * makes Long.parseLong throw out of this constructor.
     */
    public ServiceThumbnailHandler(long titleId, String assetIdStr, String size) {
        this.titleId = titleId;
        inputAssetId = parseAssetId(assetIdStr);
        this.size = size;
        titleAssetSourceManager = ServiceRegistry.getDefault().lookup(ITitleAssetResourceManager.class);
        titleAssetPropertyManager = ServiceRegistry.getDefault().lookup(ITitleAssetPropertyManager.class);
        titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }
    
    public ResizeImageResult getResizeImageFile() throws IOException {
        String originFilename = null;
        Long assetId = inputAssetId;
        // An explicitly given asset skips the poster and box-cover search, but its type is still
        // checked further down.
        if (assetId != null) {
            originFilename = getOriginalPosterFilePath(titleId, assetId);
        } else {
            // Poster comes first; the box cover is tried only when no poster was found or the
            // poster's original file is missing or not a regular file.
            assetId = findAssetId(POSTER_ASSET_TYPE);
            originFilename = getOriginalPosterFilePath(titleId, assetId);
            if (StringUtils.isBlank(originFilename)) {
                assetId = findAssetId(BOX_COVER_ASSET_TYPE);
                originFilename = getOriginalPosterFilePath(titleId, assetId);
            }
        }
        if (assetId == null || StringUtils.isBlank(originFilename)) {
            return null;
        }
        
        // The type comes from the asset's own property, so an explicit id pointing at some other
        // kind of asset yields null here.
        String assetType = getAssetType(assetId);
        boolean isPosterOrBoxCoverAssetType = POSTER_ASSET_TYPE.equalsIgnoreCase(assetType) || BOX_COVER_ASSET_TYPE.equalsIgnoreCase(assetType);
        if (assetType == null || !isPosterOrBoxCoverAssetType) {
            return null;
        }
        ImageUtil imageUtil = new ImageUtil(size, originFilename);
        // The image must be readable before any checksum is stored or a resized file is written.
        if (!imageUtil.isCanReadImage()) {
            return null;
        }
        // The cache is used only when both hold: the stored checksum matches the current original
        // and the resized file exists. isSameFile reads the checksum that save writes.
        if (imageUtil.isSameFile()) {
            ResizeImageResult cached = imageUtil.getCachedResizedFile();
            if (cached != null) {
                logger.debug("Use cached resized image file.");
                return cached;
            }
        }
        
        logger.debug("Generating cached resized image file.");
        // The checksum is saved before generating, and the file check above stops a failed
        // generation from being served as cached.
        imageUtil.save();
        ResizeImageResult resizedImage = imageUtil.generateResizedFile();
        if (resizedImage != null) {
            // The thumbnail is registered only after a successful generation, with the asset type
            // and the path that ImageUtil reports.
            titleAssetSourceManager.registerThumbnail(titleId, assetId, assetType, imageUtil.getResizedImageFilePath());
        }
        return resizedImage;
    }

    /**
     * Takes the type of the first property for this title and asset, and gives null when there are
     * none.
     */
    private String getAssetType(Long assetId) {
        List<TitleAssetProperty> assetProperties = titleAssetPropertyManager.getByTitleAsset(titleId, assetId);
        if (assetProperties.size() == 0) {
            return null;
        }
        return assetProperties.get(0).getAssetType();
    }
    
    /**
     * Returns the id of the first property, in the manager's list order, whose type matches
     * case-insensitively, or null when none matches.
     */
    private Long findAssetId(String assetType) {
        Long assetId = null;
        List<TitleAssetProperty> assetProperties = titleAssetPropertyManager.getByTitle(titleId);
        for (TitleAssetProperty assetProperty : assetProperties) {
            if (assetType.equalsIgnoreCase(assetProperty.getAssetType())) {
               assetId = assetProperty.getAssetId();
               break;
            }
        }
        return assetId;
    }
    
    /**
     * Any exception from the asset lookup counts as "no file". The first file flagged original
     * wins, and its URL is treated as a local path.
     */
    private String getOriginalPosterFilePath(long titleId, Long assetId) {
        Title title = titleManager.get(titleId);
        Asset asset = null;
        try {
            asset = title.getAsset(assetId);
        } catch (Exception e) {
            return null;
        }
        if (asset == null) {
            return null;
        }
        String filename = null;
        for (com.sysavio.metadatamanager.model.File file : asset.getDirectDescendantFiles()) {
            if (file.isOriginal()) {
                filename = file.getURL();
                break;
            }
        }
        // A filename is returned only if it names an existing regular file; with no original file
        // at all, the result stays null.
        if (filename != null) {
            File originFile = new File(filename);
            if (!originFile.isFile()) {
                return null;
            }
        }
        return filename;
    }
    
    private Long parseAssetId(String assetIdStr) {
        if (StringUtils.isBlank(assetIdStr)) {
            return null;
        }
        String[] assets = assetIdStr.split("/");
        if (assets.length != 2) {
            return null;
        }
        // Exactly one '/' is required. For example, "asset/42" gives 42, while "42" or "a/b/42"
        // gives null. A trailing slash, as in "asset/", splits to one part and also gives null.
        return Long.parseLong(assets[1]);
    }
}
