package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Equality and hashing use only id. A title without an id equals only itself.
 */
public class Title {

    private Long id;
    /** Identifies the ContentClass that must be applied to this Title
     */
    private Long contentClassId;
    /** Identifies the partner that has been applied to this title
     */
    private Long partnerId;
    private TitleStatus status;
    private String externalLocation;
    private String metadataContent;
    /** The root asset of this Title.
     * Other assets are added as children
     */
    private Asset asset;
    private Collection<IAssetList> titlelists;
    private Collection<ProgressItem> progressItems;
    private Map<String,TitleStatus> assetVersionStatusMap;
    private Long originalId; // the ID of the Title from which this one was copied
    private String originalVersion; // the version of the asset from which this Title was copied
    private Date lastModifiedTime;
    private Date retirementDate;
    /**
     * The same xpath is used to read and write lookup keys, so a key written here is always found
     * again by getLookupKey.
     */
    private static final String FILE_LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";

    /**
     * Creates an empty Title
     */
    public Title(){

        progressItems = new ArrayList<ProgressItem>();
        titlelists = new ArrayList<IAssetList>();
        status = TitleStatus.DRAFT;
        assetVersionStatusMap = new HashMap<String, TitleStatus>();
    }

    /** Create a copy of the input title.  Must not be null.
     */
    public Title(Title title){
        // Shallow copy: the asset, title lists, progress items and status map are shared with the
        // source, so changes made through either title show in both.
        this.id = title.id;
        this.contentClassId = title.contentClassId;
        this.partnerId = title.partnerId;
        this.status = title.status;
        this.externalLocation = title.externalLocation;
        this.metadataContent = title.metadataContent;
        this.asset = title.asset;
        this.titlelists = title.titlelists;
        this.progressItems = title.progressItems;
        this.assetVersionStatusMap = title.assetVersionStatusMap;
        this.originalId = title.originalId;
        this.originalVersion = title.originalVersion;
        this.lastModifiedTime = title.lastModifiedTime;
        this.retirementDate = title.retirementDate;
    }

    /** Creates a title with the given ID.
     * Other fields are set to the default values.
     */
    public Title(Long id){
        this();
        this.id = id;
    }

    public Title(TitleStatus status){
        this();
        this.status = status;
    }

    public Long getId(){
        return id;
    }

    public void setId(Long id){
        this.id = id;
    }

    public Long getContentClassId(){
        return this.contentClassId;
    }

    public void setContentClassId(Long contentClassId){
        this.contentClassId = contentClassId;
    }

    public Long getPartnerId(){
        return this.partnerId;
    }

    public void setPartnerId(Long partnerId){
        this.partnerId = partnerId;
    }

    /** Returns the status of an existing Title.
     * @return status of the Title.
     */
    public TitleStatus getStatus() {
        return status;
    }

    /** Sets the status of the title.
     * @param status
     */
    public void setStatus(TitleStatus status) {
        this.status = status;
    }

    /** @return the external location of the title
     *
     */
    public String getExternalLocation(){
        return externalLocation;
    }

    public void setExternalLocation(String loc){
        externalLocation = loc;
    }

    public String getMetadataContent(){
        return metadataContent;
    }

    public void setMetadataContent(String metadataContent){
        this.metadataContent = metadataContent;
    }

    public Asset getAsset(){
        return asset;
    }

    public void setAsset(Asset asset){
        this.asset = asset;
    }

    public String getVersion(){
        return (getAsset()!=null) ? getAsset().getVersion() : null;
    }

    /**
     * Requires a root asset; unlike getVersion, this does not check for null.
     */
    public Boolean getIsActive(){
        return getAsset().isActive();
    }

    public void setIsActive(Boolean isActive){
        getAsset().setState(isActive);
    }

    public Collection<IAssetList> getTitlelists(){
        return (this.titlelists);
    }

    /** Return the active progress items
     */
    public Collection<ProgressItem> getProgressItems(){
        // Builds a new list on every call, so adding to the result does not change the title.
        Collection<ProgressItem> progressItems = new ArrayList<ProgressItem>();
        for(ProgressItem progress : this.progressItems){
            if (progress.getIsActive()){
                progressItems.add(progress);
            }
        }
        return progressItems;
    }

    /** Get all progress items on this title, regardless of active state
     */
    public Collection<ProgressItem> getAllProgressItems(){
        return new ArrayList<ProgressItem>(progressItems);
    }

    /** Returns the map of asset versions and statuses.
     * The key of the map is the version of the asset.
     * The value of the map is the TitleStatus of the Title
     * at that version of the Asset.
     *
     * @return Map of versions and statuses
     */
    public Map<String,TitleStatus> getAssetStatusMap(){
        return assetVersionStatusMap;
    }

    public void setAssetStatusMap(Map<String,TitleStatus> assetStatusMap){
        this.assetVersionStatusMap = assetStatusMap;
    }


    /** Get the status of the version of the Title's asset
     * @param version version of the Title's asset whose status you want to retrieve
     * @return Status of the Title at the given version
     */
    public TitleStatus getStatus(String version) {
        // Returns null for a version that has no recorded status.
        return assetVersionStatusMap.get(version);
    }

    /** Obtain the ID of the Title from which this title has been copied.
     * The associated original title version is defined using the getOriginalVersion
     * return value.
     * @return ID of the title from which this title is copied, or null if this title has not been copied.
     */
    public Long getOriginalId(){
        return originalId;
    }

    public void setOriginalId(Long originalId){
        this.originalId = originalId;
    }

    /** Obtain the original version of the Asset used to create the copy.
     * @return version of the asset from which the title has been copied
     */
    public String getOriginalVersion(){
        return originalVersion;
    }

    /** Set the source asset version
     *
     * @param originalVersion
     */
    public void setOriginalVersion(String originalVersion){
        this.originalVersion = originalVersion;
    }

    /** Determine whether or not this title is a copy.
     * @return True if& only if this Title represents a copy of a different title.
     */
    public boolean isCopy(){
        return getOriginalId()!=null;
    }

    /** Retrieves the last modified time of this title.
     *
     * @return last modified date and time
     */
    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    /** Set the last modified time.
     * @param lastModifiedTime
     */
    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /** Gets the title's retirement date.
     * @return date on which this title is to be retired, or null if this title has not been retired.
     */
    public Date getRetirementDate() {
        return retirementDate;
    }

    /** Sets the title's retirement date.
     * @param retireDate date on which this title is to be retired.
     */
    public void setRetirementDate(Date retireDate){
        this.retirementDate = retireDate;
    }

    /** Has the title been retired?
     * @return True if and only if this title has a retirement date.
     */
    public boolean hasBeenRetired(){
        return retirementDate!=null;
    }

    public String toString() {
        // Shows null in place of the root asset id when there is no root asset.
        String desc = "[" + id + " | " + (asset != null ? asset.getId() : null) + "] ";
        if (isCopy()) {
            desc += "copied from [" + getOriginalId() + " v" + getOriginalVersion()+ "] ";
        }
        desc += status;
        return desc;
    }

    @Override
    public int hashCode(){
        // Without an id this falls back to identity hashing, which matches equals. The hash
        // changes once an id is assigned, so keep id-less titles out of hash-based collections
        // until they are saved.
        if (id==null) return super.hashCode();
        final int prime = 31;
        return prime + id.hashCode();
    }

    @Override
    public boolean equals(Object obj){
        if (this==obj) return true;
        if (!(obj instanceof Title)) return false;
        Title other = (Title)obj;
        // Two distinct titles that both have a null id are never equal.
        return this.id!=null && this.id.equals(other.getId());
    }

    /**
     * retrieves a list of assets stored in this title.
     *
     * @see Asset#getAllAssets(boolean)
     * @param appendFiles  if true files attached to each asset in this Title are also added to the list
     * @return all assets stored within this Title
     */
    public Collection<Asset> getAllAssets(boolean appendFiles) {
        return (null != asset) ? asset.getAllAssets(appendFiles) : new ArrayList<Asset>();
    }

    /** Fetches the Asset with the given assetId in the title
     */
    public Asset getAsset(long assetId) {
        // Returns the first match in breadth-first order, starting from the root.
        for(Asset a : getAssetsInBreadthFirstOrder()) {
            if (a.getId() == assetId) {
                return a;
            }
        }
        return null;
    }

    /** Removes the Asset from the Title
     *
     * @throws IllegalArgumentException if the asset is the root asset
     */
    public void removeAsset(Asset assetToRemove) {
        // assetToRemove must not be null, since equals is called on it.
        if (assetToRemove.equals(asset)) {
            throw new IllegalArgumentException("Cannot remove the root asset from the title.");
        }
        if (asset != null) {
            asset.removeAsset(assetToRemove);
        }
    }

    /**
     * retrieves a list of assets stored in this Title with the given asset type
     *
     * @param assetType
     * @return list of Assets with the given type; may be empty
     */
    public List<Asset> getAssets(String assetType) {
        List<Asset> result = new ArrayList<Asset>();
        if (assetType == null) throw new IllegalArgumentException("assetType can't be null");
        for(Asset asset : getAssetsInBreadthFirstOrder()) {

            if (asset != null && assetType.equals(asset.getAssetType())) {
                result.add(asset);
            }
        }
        return result;
    }

    public Asset getAssetContainingFile(File file) {
        if (file == null) throw new IllegalArgumentException("file can't be null");
        return findFirstNotFileAscendant(file);
    }

    private Asset findFirstNotFileAscendant(File file) {
        if (file == null) throw new IllegalArgumentException("file can't be null");
        // Depth-first walk. For each asset waiting on assetStack, the matching slot in
        // firstNotFileAscendantStack holds its nearest ancestor that is not a File. Example: root
        // A (not a file) has child file B, which has child file F. Searching for F gives B the
        // slot A. Because B is a file, A is passed down to F, so A is returned. If the file is the
        // root itself, null is returned. A file not in the tree throws.
        LinkedList<Asset> assetStack = new LinkedList<Asset>();
        assetStack.add((Asset)this.asset);
        LinkedList<Asset> firstNotFileAscendantStack = new LinkedList<Asset>();
        firstNotFileAscendantStack.add(null);
        while (assetStack.size() > 0) {
            Asset asset = assetStack.removeLast();
            // The file inside the asset and the file passed to this method can be
            // different objects with the same Id
            Asset firstNotFileAscendant = firstNotFileAscendantStack.removeLast();
            // Ids of zero or below are matched only by object identity, so two unsaved files are
            // never confused with each other.
            if (asset==file || ((file.getId() > 0) && (file.getId() == asset.getId()))) return firstNotFileAscendant;
            Asset firstNotFileAscendantOfChildren = null;
            if (!assetIsAFile(asset)) {
                firstNotFileAscendantOfChildren = asset;
            } else {
                firstNotFileAscendantOfChildren = firstNotFileAscendant;
            }
            // add direct children
            for (Asset child : asset.getImmediateChildren()) {
                // Skips a child that is already waiting, which avoids pushing the same asset
                // twice.
                if (!assetStack.contains(child)) {
                    assetStack.add(child);
                    firstNotFileAscendantStack.add(firstNotFileAscendantOfChildren);
                }
            }
        }
        throw new IllegalArgumentException("file not found on asset tree");
    }

    private boolean assetIsAFile(Asset asset) {
        return (asset instanceof File);
    }

    public void addFile(Asset parentAsset, File file) {
        if (parentAsset == null) throw new IllegalArgumentException("parentAsset can't be null");
        if (file == null) throw new IllegalArgumentException("file can't be null");
        // The sibling files are collected before the new file is attached. So the new file is
        // never in this list: it keeps its own lookup key and file type, and the existing files
        // give way.
        List<File> files = getFilesInSiblingSubtreesOfFiles(parentAsset);
        removeClashingLookupKeys(getLookupKey(file), files);
        // only need to worry about original files.
        if (file.isOriginal()) {
            changeFileTypeToHistoricalIfOriginal(files);
        }
        parentAsset.addChild(file);
    }

    private void changeFileTypeToHistoricalIfOriginal(List<File> files) {
        for(File file : files) {
            if (file.isOriginal()) {
                file.setFileType(FileType.HISTORICAL);
            }
        }
    }

    // Returns null if the file has no LookupKey
    private String getLookupKey(File file) {
        if (file == null) return null;
        Field lookupKeyField = file.getFirstField(FILE_LOOKUP_KEY_XPATH);
        if (lookupKeyField == null) return null;
        return lookupKeyField.getValue();
    }

    private void setLookupKey(File file, String lookupKey) {
        Field field = file.getFirstField(FILE_LOOKUP_KEY_XPATH);
        if (field == null) {
            // If there is no lookup-key field yet, one is added, so this always leaves exactly one
            // readable key.
            file.addField(new Field(FILE_LOOKUP_KEY_XPATH, lookupKey));
        } else {
            field.setValue(lookupKey);
        }
    }

    private void removeClashingLookupKeys(String lookupKey, List<File> files) {
        // A file without a lookup key clashes with nothing.
        if (lookupKey==null) return;
        for(File file : files) {
            if (lookupKey.equals(getLookupKey(file))) {
                // A clash is resolved by blanking the other file's key to an empty string rather
                // than removing the field.
                setLookupKey(file, "");
            }
        }
    }

    private List<File> getFilesInSiblingSubtreesOfFiles(Asset asset) {
        Asset parentOfSubtrees = null;
        // For a file, the sibling files are those under its nearest non-file ancestor, not under
        // the file itself.
        if (assetIsAFile(asset)) {
            parentOfSubtrees = getAssetContainingFile((File)asset);
        } else {
            parentOfSubtrees = asset;
        }
        return parentOfSubtrees.getDirectDescendantFiles();
    }

    private List<Asset> getAssetsInBreadthFirstOrder(Asset asset) {
        List<Asset> result = new ArrayList<Asset>();
        result.add(asset);
        int currentIndex = 0;
        // Index-based breadth-first walk over a growing list. The contains check stops an asset
        // reached twice from being listed or expanded again. The result is never empty: the
        // starting asset, even a null one, is always its first element.
        while(currentIndex < result.size()) {
            Asset currentAsset = result.get(currentIndex++);
            // add direct children
            for(Asset childAsset : currentAsset.getImmediateChildren()) {
                if (!result.contains(childAsset)) {
                    result.add(childAsset);
                }
            }
        }
        return result;
    }

    public List<File> getAllFiles() {
        List<File> result = new ArrayList<File>();
        for(Asset a : getAssetsInBreadthFirstOrder()) {
            if (assetIsAFile(a)) {
                result.add((File)a);
            }
        }
        return result;
    }

    public File getFile(Long fileAssetId) {
        // A null id matches nothing.
        if (fileAssetId == null) return null;
        for(File f : getAllFiles()) {
            if (f != null && fileAssetId.equals(f.getId())) {
                return f;
            }
        }
        return null;
    }

    public void updateFileLookupKey(File file, String lookupKey) {
        if (file == null) throw new IllegalArgumentException("File can't be null");
        // This list includes the file itself. Its own key is blanked along with any clashing ones
        // and only then set, so setLookupKey must stay last.
        List<File> files = getFilesInSiblingSubtreesOfFiles(file);
        removeClashingLookupKeys(lookupKey, files);
        setLookupKey(file, lookupKey);
    }

    /**
     * Starts from the root asset. Callers such as getAsset(long), getAssets and getAllFiles
     * therefore fail when the title has no asset, whereas getAllAssets returns an empty list.
     */
    private List<Asset> getAssetsInBreadthFirstOrder() {
        return getAssetsInBreadthFirstOrder(asset);
    }
}
