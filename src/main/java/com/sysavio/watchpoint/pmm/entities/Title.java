/*
 * Models a title built around a root Asset tree, along with status values, dates, progress items
 * and per-version statuses. The root asset is held directly or known only by document id; getAsset
 * loads it on demand through the ITitleManager in the ServiceRegistry and caches it, and every
 * tree operation goes through that call. Helpers list assets breadth first or search depth first
 * for a file's nearest non-file ancestor. addFile and updateFileLookupKey use that search to keep
 * file lookup keys unique among sibling files.
 */
package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * Represents a Title.
 *
 */
public class Title implements Serializable {

    private static final long serialVersionUID = -5335618502714977317L;
    private Long id;
    private Long contentClassId;
    private Long partnerId;
    private TitleStatus status;
    private TitleDistributionStatus distributionStatus;
    private TitleProcessingStatus processingStatus;
    private String externalLocation;
    private String metadataContent;
    /**
     * When asset is set, documentId mirrors its id; otherwise documentId alone names the asset to
     * load, and 0 or null means there is none.
     */
    private Asset asset = null;
    private Long documentId = 0L;

	private Collection<IAssetList> titlelists;
    private Collection<ProgressItem> progressItems;
    private Map<String, TitleStatus> assetVersionStatusMap; 

	private Long originalId;
	private String originalVersion;
	
	private Date lastModifiedTime;
    private Date retirementDate;
    private Date createDate;
    private Date distributionDate;
    
    /**
     * Starts as a draft with no distribution or processing status, empty collections and document
     * id 0, so getAsset returns null without a lookup.
     */
    public Title() {
        progressItems = new ArrayList<ProgressItem>();
        titlelists = new ArrayList<IAssetList>();
        status = TitleStatus.DRAFT;
        distributionStatus = TitleDistributionStatus.NONE;
        processingStatus = TitleProcessingStatus.NONE;
        assetVersionStatusMap = new HashMap<String, TitleStatus>();
        documentId = 0L;
    }

	/**
	 * Shallow copy: the asset and all collections are shared with the source, so a progress item
	 * added through one title shows up in the other.
	 */
	public Title(Title title) {
		 this.id = title.id;
		 this.contentClassId = title.contentClassId;
		 this.partnerId = title.partnerId;
		 this.status = title.status;
		 this.distributionStatus = title.distributionStatus;
		 this.processingStatus = title.processingStatus;
		 this.externalLocation = title.externalLocation;
		 this.metadataContent = title.metadataContent;
		 this.asset = title.asset;
		 this.documentId = title.documentId;
		 this.titlelists = title.titlelists;
		 this.progressItems = title.progressItems;
		 this.assetVersionStatusMap = title.assetVersionStatusMap;
		 this.originalId = title.originalId;
		 this.originalVersion = title.originalVersion;
		 this.lastModifiedTime = title.lastModifiedTime;
		 this.createDate = title.createDate;
		 this.retirementDate = title.retirementDate;
		 this.distributionDate = title.distributionDate;
	 }
    
    public Title(Long id) {
        // Chaining to the no-arg constructor sets up the collections and default statuses before
        // the id is assigned.
        this();
        this.id = id;
    }   

    public Title(TitleStatus status) {
        this();
        this.status = status;
    }   

    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public Long getDocumentId() {
        // Never triggers loading; returns the held asset's id if there is one, otherwise the
        // stored value, which may be 0 or null.
        return asset != null ? asset.getId() : documentId;
    }
    
    public void setDocumentId(Long documentId) {
        // Stops documentId from disagreeing with a root asset already in place; call
        // setAsset(null) first to switch to id-only.
        if (asset != null) {
            throw new IllegalStateException("Cannot set the title document ID when the root asset is set for the title.");
        }
        this.documentId = documentId;
    }
    
    public Long getContentClassId() {
        return contentClassId;
    }

    public void setContentClassId(Long contentClassId) {
        this.contentClassId = contentClassId;
    }
    
    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }
    
    public TitleStatus getStatus() {
        return status;
    }

    public void setStatus(TitleStatus status) {
        this.status = status;
    }
    
    public TitleDistributionStatus getDistributionStatus() {
        // Falls back to NONE when the field was set to null.
        if (distributionStatus == null) {
            return TitleDistributionStatus.NONE;
        }
        return distributionStatus;
    }
    
    public void setDistributionStatus(TitleDistributionStatus distributionStatus) {
        this.distributionStatus = distributionStatus;
    }
    
    public TitleProcessingStatus getProcessingStatus() {
        return processingStatus;
    }
    
    public void setProcessingStatus(TitleProcessingStatus processingStatus) {
        this.processingStatus = processingStatus;
    }
    
    public String getExternalLocation() {
        return externalLocation;
    }

    public void setExternalLocation(String externalLocation) {
        this.externalLocation = externalLocation;
    }
    
    public String getMetadataContent() {
        return metadataContent;
    }

    public void setMetadataContent(String metadataContent) {
        this.metadataContent = metadataContent;
    }
    
    /**
     * Loads only when no asset is held and the id is neither null nor 0. The manager's result is
     * cached, and a null result leaves the next call to try again.
     */
    @Transactional
    public Asset getAsset() {
        if ((asset == null) && (documentId != null) && (documentId != 0L)) {
            ITitleManager titleManager = 
                ServiceRegistry.getDefault().lookup(ITitleManager.class);
            asset = titleManager.getAsset(documentId);
        }
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
        // Keeps documentId in step with the asset; passing null clears both, so getAsset will not
        // reload anything.
        this.documentId = (this.asset != null ? asset.getId() : null);
    }
    
    /* 
     * Assumes entity here refers to the root document of the title entity. So this method will
     * return the version of the root document of this title entity. 
     * */
    public String getVersion() {
    		return getAsset() != null ? getAsset().getVersion() : null;
    }
    
    /* Will always return the status of the root document associated with this Title. */
    public Boolean getIsActive() {
        // Loads the root asset if needed and reads its active flag, so a root asset must exist.
        return getAsset().isActive();
    }
    
    /* Will always set the status of the root document associated with this Title. */
    public void setIsActive(Boolean isActive) {
    		getAsset().setState(isActive);
    }

    public Collection<IAssetList> getTitlelists() {
        return titlelists;
    }
    
	/**
	 * Returns a new collection holding only the items whose active flag is true; the items
	 * themselves are still shared with this title.
	 */
	public Collection<ProgressItem> getProgressItems() {
		Collection<ProgressItem> progressItems = new ArrayList<ProgressItem>();
		
		for (ProgressItem progress : this.progressItems) {
			if (progress.getIsActive()) {
				progressItems.add(progress);
			}
		}

		return progressItems;
	}
    
    /**
     * A new list with every item, active or not; adding to it does not change the title.
     */
    public Collection<ProgressItem> getAllProgressItems() {
        return new ArrayList<ProgressItem>(this.progressItems);
    }

    public Map<String, TitleStatus> getAssetStatusMap() {
        return assetVersionStatusMap;
    }
    
    public void setAssetStatusMap(Map<String, TitleStatus> assetStatusMap) {
        assetVersionStatusMap = assetStatusMap;
    }
    
    public TitleStatus getStatus(String version) {
        // Null when no status is recorded for that version.
        return assetVersionStatusMap.get(version);
    }

	public Long getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Long originalId) {
		this.originalId = originalId;
	}

	public String getOriginalVersion() {
		return originalVersion;
	}

	public void setOriginalVersion(String originalVersion) {
		this.originalVersion = originalVersion;
	}

	public boolean isCopy() {
		return getOriginalId() != null;
	}    
    
	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

    public Date getRetirementDate() {
        return retirementDate;
    }

    public void setRetirementDate(Date retirementDate) {
        this.retirementDate = retirementDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * @return when the title was last distributed, or null.
     */
    public Date getDistributionDate() {
        return distributionDate;
    }

    public void setDistributionDate(Date distributionDate) {
        this.distributionDate = distributionDate;
    }

    public boolean hasBeenRetired() {
        return retirementDate != null;
    }

    /**
     * Example: id 7, document 12, copied from title 3 version 1.0, status DRAFT gives "[7 | 12]
     * copied from [3 v1.0] DRAFT".
     */
    @Override
    public String toString() {
	    // Shows the root document id, which may be null or 0.
	    String desc =  "[" + id + " | " + getDocumentId() + "] ";
	    if (isCopy()) {
	        desc += "copied from [" + getOriginalId() + " v" + getOriginalVersion() + "] ";
	    }
	    desc += status;
	    return desc;
	}
    
    /**
     * Titles without an id fall back to identity hashing, which matches equals: an id-less title
     * equals only itself.
     */
    public int hashCode() {
        if (id == null) {
            return super.hashCode();
        }
        
        final int prime = 31;
        int result = prime + id.hashCode();
        return result;
    }
    
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Uses instanceof, so a subclass instance with the same id compares equal.
        if (!(obj instanceof Title))
            return false;
        Title other = (Title) obj;
        return id != null && id.equals(other.getId());
    }
    
    /**
     * Returns all assets of this title.
     * @param includeFiles Whether to include the Files itself.
     * @see com.sysavio.metadatamanager.model.Asset#getAllAssets(boolean)
     */
    public Collection<Asset> getAllAssets(boolean includeFiles) {
        Asset rootAsset = getAsset();
        return rootAsset != null ? rootAsset.getAllAssets(includeFiles) : new ArrayList<Asset>();
    }

    /**
     * Breadth-first from the root, so the shallowest match wins; null when nothing matches or
     * there is no root.
     */
    public Asset getAsset(long assetId) {
        for (Asset a : this.getAssetsInBreadthFirstOrder()) {
            if (a.getId() == assetId) {
                return a;
            }
        }
        return null;
    }

    public void removeAsset(Asset assetToRemove) {
        Asset rootAsset = getAsset();
        // The root can never be detached; removing anything below it is left to the root asset.
        if (assetToRemove.equals(rootAsset)) {
            throw new IllegalArgumentException("Cannot remove the root asset from the title.");
        }
        if (rootAsset != null) rootAsset.removeAsset(assetToRemove);
    }

    /**
     * Matches the type exactly and returns results in breadth-first order, skipping null entries.
     */
    public List<Asset> getAssets(String assetType) {
        List<Asset> result = new ArrayList<Asset>();
        if (assetType == null) {
            throw new IllegalArgumentException("assetType can't be null");
        }

        for (Asset asset : this.getAssetsInBreadthFirstOrder()) {
            if (asset == null) continue;
            if (assetType.equals(asset.getAssetType())) {
                result.add(asset);
            }
        }

        return result;
    }

    /**
     * Finds the first asset that is not a File in the ascendence of the given file,
     * i.e. the asset that contains the file, much like a folder in a file system.
     */
    public Asset getAssetContainingFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file can't be null");
        }
        return findFirstNotFileAscendant(file);
    }

    /**
     * Each popped asset is paired with the nearest non-file asset above it. A child inherits the
     * asset itself when that asset is not a File, and the asset's own pair when it is. Example:
     * folder A holds file F1, which holds file F2. Searching for F2 pops A (paired with null),
     * pushes F1 with A, pops F1, pushes F2 with A, then matches F2 and returns A. A match at the
     * root returns null, and no match throws.
     */
    private Asset findFirstNotFileAscendant(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file can't be null");
        }

        // Depth first walk using two parallel stacks: alongside each asset
        // we store a reference to its first non-file ascendant.

        LinkedList<Asset> assetStack = new LinkedList<Asset>();
        assetStack.add(getAsset());

        LinkedList<Asset> firstNotFileAscendantStack = new LinkedList<Asset>();
        firstNotFileAscendantStack.add(null);

        while (assetStack.size() > 0) {
            Asset asset = assetStack.removeLast();
            
            Asset firstNotFileAscendant = firstNotFileAscendantStack.removeLast();
            if (asset == file || 
                    (file.getId() > 0 && file.getId() == asset.getId())) {
                // matched by identity or, for persisted files, by id
                return firstNotFileAscendant;
            }

            
            Asset firstNotFileAscendantOfChildren = null;
            if (!assetIsAFile(asset)) {
                firstNotFileAscendantOfChildren = asset;
            } else {
                firstNotFileAscendantOfChildren = firstNotFileAscendant;
            }

            for (Asset child : asset.getImmediateChildren()) {
                // A child already waiting on the stack is not pushed a second time.
                if (!assetStack.contains(child)) {
                    assetStack.add(child);
                    firstNotFileAscendantStack.add(firstNotFileAscendantOfChildren);
                }
            }
        }

        throw new IllegalArgumentException("file not found on asset tree");
    }

    private boolean assetIsAFile(Asset asset) {
        return asset instanceof File;
    }

    public void addFile(Asset parentAsset, File file) {
        if (parentAsset == null) {
            throw new IllegalArgumentException("parentAsset can't be null");
        }
        if (file == null) {
            throw new IllegalArgumentException("file can't be null");
        }

        // The new file's lookup key must not clash with the sibling files, and
        //  if the new file is Original, any other Original copy among them
        //  is changed to Historical.
        List<File> files = getFilesInSiblingSubtreesOfFiles(parentAsset);
        removeClashingLookupKeys(getLookupKey(file), files);

        if (file.isOriginal()) {
            changeFileTypeToHistoricalIfOriginal(files);
        }

        // The siblings' keys and types are changed before the file is attached, so the list of
        // siblings is taken from the tree as it was.
        parentAsset.addChild(file);
    }

    private void changeFileTypeToHistoricalIfOriginal(List<File> files) {
        for (File file : files) {
            // Demotes every Original in the list, not just the first.
            if (file.isOriginal()) {
                file.setFileType(FileType.HISTORICAL);
            }
        }
    }

	/**
	 * Field path passed to getFirstField and addField to read and write a file's lookup key.
	 */
	private static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	
    /**
     * Null when the file is null or has no lookup key field.
     */
    private String getLookupKey(File file) {
        if (file == null) return null;
        Field lookupKeyField = file.getFirstField(FILE_LOOKUP_KEY_XPATH);
        if (lookupKeyField == null) return null;
        return lookupKeyField.getValue();
    }

    private void setLookupKey(File file, String lookupKey) {
        // Creates the field on first use, otherwise overwrites its value in place.
        Field field = file.getFirstField(FILE_LOOKUP_KEY_XPATH);
        if (field == null) {
            file.addField(new Field(FILE_LOOKUP_KEY_XPATH, lookupKey));
        } else {
            field.setValue(lookupKey);
        }
    }

    private void removeClashingLookupKeys(String lookupKey, List<File> files) {
        // A null key cannot clash, so no file is changed.
        if (lookupKey == null) return;

        for (File file : files) {
             // Case-sensitive match; a clashing file keeps its field, but the value is set to an
             // empty string.
             if (lookupKey.equals(getLookupKey(file))) {
                // is a clash: remove it
                setLookupKey(file, "");
            }
        }
    }

    /**
     * For a File, the sibling set comes from its nearest non-file ancestor, found by the
     * depth-first search; for any other asset it comes from the asset itself.
     */
    private List<File> getFilesInSiblingSubtreesOfFiles(Asset asset) {
        Asset parentOfSubtrees = null;
        if (assetIsAFile(asset)) {
            parentOfSubtrees = getAssetContainingFile((File)asset);
        } else {
            parentOfSubtrees = asset;
        }

        return parentOfSubtrees.getDirectDescendantFiles();
    }


    /**
     * The result list is also the queue: currentIndex walks it while children are appended. The
     * contains check keeps an asset reached by several paths, or through a cycle, to a single
     * entry. The root always comes first.
     */
    private List<Asset> getAssetsInBreadthFirstOrder(Asset asset) {
        List<Asset> result = new ArrayList<Asset>();
        result.add(asset);

        int currentIndex = 0;
        while (currentIndex < result.size()) {
            final Asset currentAsset = result.get(currentIndex++);
            for (final Asset childAsset : currentAsset.getImmediateChildren()) {
                if (!result.contains(childAsset)) {
                    result.add(childAsset);
                }
            }

        }
        return result;
    }

    public List<File> getAllFiles() {
        List<File> result = new ArrayList<File>();

        for (Asset a : this.getAssetsInBreadthFirstOrder()) {
            if (assetIsAFile(a)) {
                result.add((File)a);
            }
        }

        return result;

    }

    public File getFile(Long fileAssetId) {
        // A null id matches nothing; otherwise returns the first file in breadth-first order whose
        // id equals it.
        if (fileAssetId == null) return null;
        for (File f : getAllFiles()) {
            if (f != null && fileAssetId.equals(f.getId())) {
                return f;
            }
        }
        return null;
    }


 // it is needed to make sure that the new updated file will not have
    //  a lookup key which clashes with another one within the same Title structure
    //  and sub-structure.
    public void updateFileLookupKey(File file, String lookupKey) {
        // Clashing keys are cleared before the new key is set, so if this file is among the
        // collected siblings with a matching old key, it is cleared first and then given the new
        // one.
        if (file == null) {
            throw new IllegalArgumentException("File can't be null");
        }

        //Collect the files in the sibling subtrees of the file provided
        List<File> files = getFilesInSiblingSubtreesOfFiles(file);
        //Remove clashing keys from sibling files if they exist
        removeClashingLookupKeys(lookupKey, files);
        
        //Set lookup key on file provided
        setLookupKey(file, lookupKey);        
    }


    private List<Asset> getAssetsInBreadthFirstOrder() {
        Asset rootAsset = getAsset();
        // A missing root, including one the manager could not load, gives an empty list.
        return rootAsset != null ? getAssetsInBreadthFirstOrder(rootAsset) : new ArrayList<Asset>();
    }
    
    /**
     * The copy is built with the copy constructor, not super.clone, so the class does not need to
     * implement Cloneable.
     */
    @Override
    public Title clone() {
    	Title t = new Title(this);
    	// Loads the asset through getAsset() if needed, so it throws only when there is no root asset.
    	// Everything else is shared with this title, as in the copy constructor.
    	t.asset = getAsset().fieldsClone();
    	return t;
    }
    
}
