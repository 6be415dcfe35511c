package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Service Interface for interacting with content ingested by a metadata file
 *
 */
public interface ITitleIngestService extends Service {

    /**
     * Create a title for content contained within a package
     * @param packageName to be added.
     * @param metadataPath path in the file system pointing to the potential metadata file.
     * @param objectPath path in the file system pointing to the package.
     * @param providerId to use for locating metadata and content. This is defined by the package.
     * @param actionSource to be used as an attribution for persistence.
     * @return a TitleIngestResult containing the result of the ingest
     * @throws TitleIngestException
     */
    TitleIngestResult createTitleForPackage(String packageName, String metadataPath, String objectPath, String providerId, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Create a title for content NOT contained within a package
     * @param metadataPath path in the file system pointing to the potential metadata file.
     * @param objectPath path in the file system pointing to the package.
     * @param providerId to use for locating metadata and content. This is defined by the package.
     * @param actionSource to be used as an attribution for persistence.
     * @return a TitleIngestResult containing the result of the ingest
     * @throws TitleIngestException
     */
    TitleIngestResult createTitleForMetadata(String metadataPath, String objectPath, String providerId, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Create a title based on a Metadata XML in a Document Object format
     * @param metadataDocument metadata as a document object
     * @param metadataPath path in the file system pointing to the potential metadata file.
     * @param objectPath path in the file system pointing to the package.
     * @param actionSource to be used as an attribution for persistence.
     * @return a Title entity with the ingested data
     * @throws TitleIngestException
     */
    ISavedTitle createTitleForMetadata(Document metadataDocument, String metadataPath, String objectPath, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Update a title based on a Metadata XML in a Document Object format
     * @param metadataDocument metadata as a document object
     * @param titleId id of the title to update
     * @param actionSource to be used as an attribution for persistence.
     * @return a Title entity with the ingested data
     * @throws TitleIngestException
     */
    ISavedTitle updateTitleForMetadata(Document metadataDocument, Long titleId, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Update a title for content contained within a package
     * @param packageName to be added.
     * @param metadataPath path in the file system pointing to the potential metadata file.
     * @param titleId title id of title to be updated
     * @param actionSource to be used as an attribution for persistence.
     * @return a TitleIngestResult containing the result of the update
     * @throws TitleIngestException
     */
    TitleIngestResult updateTitleForPackage(String packageName, String metadataPath, Long titleId, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Update a title for metadata NOT contained within a package
     * @param metadataPath path in the file system pointing to the metadata file.
     * @param titleId title id of title to be updated
     * @return a TitleIngestResult containing the result of the update
     * @throws TitleIngestException
     */
    TitleIngestResult updateTitleForMetadata(String metadataPath, Long titleId, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Update a title for content NOT contained within a package
     * @param objectPath path in the file system pointing to the content.
     * @param titleId title id of title / package to be updated
     * @return a TitleIngestResult containing the result of the update
     * @throws TitleIngestException
     */
    TitleIngestResult updateTitleForContent(String objectPath, Long titleId, ITitleActionSource actionSource) throws TitleIngestException;
    
    /**
     * Update a title for content NOT contained within a package
     * @param objectPath path in the file system pointing to the content.
     * @param title title / package to be updated
     * @return a TitleIngestResult containing the result of the update
     * @throws TitleIngestException
     */
    TitleIngestResult updateTitleForContent(String objectPath, Title title, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Update a title for content NOT contained within a package
     * @param objectPath path in the file system pointing to the content.
     * @param titlePackageId id of a title package to be updated.
     * @param assetId id of the asset to be updated.
     * @param actionSource to be used as an attribution for persistence.
     * @return a TitleIngestResult containing the result of the update
     * @throws TitleIngestException
     */
    TitleIngestResult updateTitleForContent(String objectPath, Long titlePackageId, Long assetId, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * As {@link #updateTitleForContent(String, Long, Long, ITitleActionSource)}; with
     * registerPathOnly the content's path is registered on the asset and the content itself is not
     * read.
     */
    TitleIngestResult updateTitleForContent(String objectPath, Long titlePackageId, Long assetId, ITitleActionSource actionSource,
            boolean registerPathOnly) throws TitleIngestException;

    /**
     * Find a content mapping by metadata path
     * @param path of the metadata file
     * @return a newly created mapping object or null
     */
    ContentMapping getMappingForMetadata(String path) throws TitleIngestException;

    /**
     * Find a content mapping by content path.
     * @param path content object path
     * @param providerId provider id to retrieve
     * @return a newly created mapping object or null
     */
    ContentMapping getMappingForContent(String path, String providerId);

    /**
     * Create a metadata path given a package name.
     * @param packageId the package to create metadata for
     * @return a metadata path
     */
    String getMetadataPathForPackage(String packageId) throws TitleIngestException;

    /**
     * Generate a relative path given a filepath and provider id
     * @param providerId the provider id / media store location to use when resolving files
     * @param filePath the file path of the file
     * @return the generated path
     */
    String generateUnmappedContentPath(String filePath, String providerId);
    
    /**
     * Get all of the unmapped content for a given title id.
     * @param titleId the title to pull unmapped content from.
     * @return a list of TitleAssetMapping, 0 or more
     * @throws TitleIngestException
     */
    Collection<TitleAssetMapping> getUnmappedContentForTitle(Long titleId) throws TitleIngestException;
    
    /**
     * Get a specific unmapped content mapping related to a title given the title id and assetId
     * @throws TitleIngestException
     */
    TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) throws TitleIngestException;
    
    /**
     * Get the content assets of a title.
     */
    public List<Asset> getContentAssets(Long titleId) throws TitleIngestException;
}
