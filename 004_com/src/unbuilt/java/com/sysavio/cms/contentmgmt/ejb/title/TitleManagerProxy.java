/*
 * Stateless EJB that makes the title manager operations available through both the local
 * ITitleManager and the remote ITitleManagerRemote interfaces. It passes each call unchanged to an
 * ITitleManager implementation taken from the default ServiceRegistry. Each method first calls
 * getService(), which does a fresh registry lookup. It then passes the arguments through and
 * returns the service's result, and checked exceptions such as TitleValidationException reach the
 * caller unchanged. The operations cover the title lifecycle (create, update, save, rollback,
 * retire, delete), lookups and properties, file lookup keys on assets, document conversion, series
 * and offer membership, and status updates.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleManagerRemote;
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

/**
 * Because it implements both interfaces, one bean serves callers inside the container and remote
 * clients alike. The class declares no fields, so any pooled instance can handle any call.
 */
@Stateless
public class TitleManagerProxy extends ServiceProxy<ITitleManager> implements ITitleManager, ITitleManagerRemote {

    @Override
    public ISavedTitle create(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
        return getService().create( title, draft, source);
    }

    @Override
    public ISavedTitle update(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
        return getService().update( title, draft, source);
    }

    /**
     * Unlike the overload above, this one passes no draft flag, so draft handling is decided
     * entirely by the service.
     */
    @Override
    public ISavedTitle update(Title title, ITitleActionSource source) throws TitleValidationException {
        return getService().update( title, source);
    }

    /**
     * Takes the whole Title and may throw TitleValidationException. The id-and-status overload
     * further down declares no checked exceptions.
     */
    @Override
    public void updateDistributionStatus(Title title) throws TitleValidationException {
        getService().updateDistributionStatus( title );
    }

    @Override
    public void updateProcessingStatus( Title title ) throws TitleValidationException, TitlePersistenceException {
        getService().updateProcessingStatus( title );
    }

    /**
     * The version string goes through untouched; checking that it exists is the service's job.
     */
    @Override
    public ISavedTitle rollback(Long titleID, String version, boolean draft, ITitleActionSource source) throws TitleValidationException {
        return getService().rollback( titleID, version, draft, source );
    }

    /**
     * The boolean result comes straight from the service; this proxy adds no meaning of its own to
     * it.
     */
    @Override
    public boolean delete(Long titleID) {
        return getService().delete( titleID );
    }

    /**
     * The four read paths that follow differ only in which arguments they pass on: plain id, id
     * with ignoreDraft, id for update, and id with a version string.
     */
    @Override
    public Title get(Long titleID) {
        return getService().get( titleID );
    }

    @Override
    public Title get(Long titleID, boolean ignoreDraft) {
        return getService().get( titleID, ignoreDraft );
    }

    @Override
    public Title getForUpdate(Long titleID) {
        return getService().getForUpdate( titleID );
    }

    @Override
    public Title get(Long titleID, String version) {
        return getService().get( titleID, version );
    }

    @Override
    @Deprecated
    public Title getWithHistory(Long titleID) {
        return getService().getWithHistory( titleID );
    }

    @Override
    public Long getIDByAssetID(Long rootAssetID) {
        return getService().getIDByAssetID( rootAssetID );
    }

    @Override
    public boolean isActive(Long titleID) {
        return getService().isActive( titleID );
    }

    @Override
    public boolean isExisting(Long titleID) {
        return getService().isExisting( titleID );
    }

    /**
     * Returns void and declares no checked exceptions, so a failure from the service can only
     * reach the caller as an unchecked exception.
     */
    @Override
    public void verifyTitleExists(Long id) {
        getService().verifyTitleExists( id );
    }

    @Override
    public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
        return getService().validate( title, draft );
    }

    @Override
    public Map<String, String> getProperties(Long titleID) {
        return getService().getProperties( titleID );
    }

    @Override
    public String getProperty(Long titleID, String name) {
        return getService().getProperty( titleID, name );
    }

    @Override
    public Title normalize(Title title, String contentEventName) {
        return getService().normalize( title, contentEventName );
    }

    @Override
    public Title normalizeWithMetatadataEnhancement(Title title, String contentEventName, String requestKey) {
        return getService().normalizeWithMetatadataEnhancement( title, contentEventName, requestKey );
    }

    @Override
    public ISavedTitle retire(Long titleID, ITitleActionSource source) throws TitlePersistenceException, TitleValidationException {
        return getService().retire( titleID, source );
    }

    @Override
    public ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException {
        return getService().save( title, source );
    }

    /**
     * All four arguments are final and passed in the same order; seriesDocumentId and
     * seasonAssetId are not checked here.
     */
    @Override
    public ISavedTitle associateTitleToSeries(final Long titleID, final Long seriesDocumentId, final Long seasonAssetId, final ITitleActionSource source) throws TitleValidationException {
        return getService().associateTitleToSeries(titleID, seriesDocumentId, seasonAssetId, source);
    }

    @Override
    public void dissociateTitleFromSeries(final Long titleID) throws TitleValidationException {
        getService().dissociateTitleFromSeries(titleID);
    }

    @Override
    public void setProperty(Long titleID, String name, String value) {
        getService().setProperty( titleID, name, value );
    }

    @Override
    public Long getPartnerId(Long titleId) {
        return getService().getPartnerId( titleId );
    }

    @Override
    public Set<String> getFileLookupKeys(Asset asset) {
        return getService().getFileLookupKeys( asset );
    }

    @Override
    public String getFileLookupKey(File file) {
        return getService().getFileLookupKey( file );
    }

    @Override
    public File getFileWithLookupKey(Asset asset, String fileLookupKey) {
        return getService().getFileWithLookupKey( asset, fileLookupKey );
    }

    @Override
    public Collection<File> getFilesWithoutLookupKey(Asset asset) {
        return getService().getFilesWithoutLookupKey (asset );
    }

    /**
     * Overload taking a set of lookup keys; the next one takes a single key. Both return void, so
     * any change shows up only on the Asset passed in or in the service.
     */
    @Override
    public void filterFiles(Asset asset, Set<String> fileLookupKeys) {
        getService().filterFiles( asset, fileLookupKeys );
    }


    @Override
    public void filterFiles(Asset asset, String fileLookupKey) {
        getService().filterFiles( asset, fileLookupKey );
    }

    /**
     * The only method here that declares MetadataException, which passes through from the service
     * unchanged.
     */
    @Override
    public void updateWithFileMetadata(Asset asset, String fileLookupKey) throws MetadataException {
        getService().updateWithFileMetadata( asset, fileLookupKey );
    }

    @Override
    public void setLookupKey(File file, String value) {
        getService().setLookupKey( file, value );
    }

    @Override
    public File createDerivedFile() {
        return getService().createDerivedFile();
    }

    @Override
    public File createOriginalFile() {
        return getService().createOriginalFile();
    }

    @Override
    public Document getDocument(Title title, Specification specification) throws TitleDocumentActionException {
        return getService().getDocument( title, specification );
    }

    /**
     * Deprecated overload without a Specification; the service decides which document form it
     * produces.
     */
    @Override
    @Deprecated
    public Document getDocument(Title title) throws TitleDocumentActionException {
        return getService().getDocument( title );
    }

    @Override
    public Document getTTVDocument(Title title) throws TitleDocumentActionException {
        return getService().getTTVDocument( title );
    }

    @Override
    public Document getECMFDocument(Title title) throws TitleDocumentActionException {
        return getService().getECMFDocument( title );
    }

    @Override
    public Title getTitle(Document document) throws TitleDocumentActionException {
        return getService().getTitle( document );
    }

    @Override
    public List<Long> getTitleIDs(Document document) throws TitleDocumentActionException {
        return getService().getTitleIDs( document );
    }

    /**
     * Looks the implementation up again on every call instead of caching it. A method that called
     * getService() twice would therefore do two lookups, and each call uses whatever the registry
     * returns at that moment.
     */
    @Override
    protected ITitleManager getService() {
        return ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }

	@Override
	public Asset getAsset(Long id) {
		return getService().getAsset(id);
	}

	/**
	 * titleID is a primitive long, so a caller holding a null Long gets a NullPointerException on
	 * unboxing before anything is forwarded. The same holds for isOriginalTitle below.
	 */
	@Override
	public void saveProcessingStatus(long titleID, TitleProcessingStatus processingStatus,
                                     ITitleActionSource titleActionSource) throws TitleValidationException {
		getService().saveProcessingStatus(titleID, processingStatus, titleActionSource);
	}

	@Override
	public boolean isOriginalTitle(long titleId) {
		return getService().isOriginalTitle(titleId);
	}

	/**
	 * Overload of updateDistributionStatus(Title) that takes an id and a status string and
	 * declares no checked exceptions.
	 */
	@Override
	public void updateDistributionStatus(Long id, String status) {
		getService().updateDistributionStatus(id, status);
	}

	@Override
	public void updateDistributionDate(Long id, Date date) {
		getService().updateDistributionDate(id, date);
	}

	/**
	 * The offer methods from here on declare TitleValidationException even when they only query,
	 * such as isOffer and getOfferIds, so callers must handle it.
	 */
	@Override
	public ISavedTitle addTitleToOffer(Long titleId, Long offerId, ITitleActionSource source)
			throws TitleValidationException {
		return getService().addTitleToOffer(titleId, offerId, source);
	}

	@Override
	public void addTitleToOfferValidation(Long titleId) {
		getService().addTitleToOfferValidation(titleId);
	}

	@Override
	public ISavedTitle removeTitleFromOffer(Long titleId, Long offerId, ITitleActionSource source) throws TitleValidationException {
		return getService().removeTitleFromOffer(titleId, offerId, source);
	}

	@Override
	public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException {
		 return getService().getReferencedTitleIdsFromOffer(offerTitleId);
	}

	@Override
	public boolean isOffer(Long titleId) throws TitleValidationException{
		return getService().isOffer(titleId);
	}

	
	@Override
	public List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException{
		return getService().getOfferIds(referenceTitleId);
	}

	@Override
	public boolean isPackage(Long titleId) throws TitleValidationException {
		return getService().isPackage(titleId);
	}
	
	@Override
	public String getPriority(Long titleId){
		return getService().getPriority(titleId);
	}

	/**
	 * Returns a primitive long, so the service's count comes back already unboxed.
	 */
	@Override
	public long getClusterWideSearchCount(Set<String> fields, String value) throws TitleValidationException {
		return getService().getClusterWideSearchCount( fields, value );
	}


	@Override
	public ISavedTitle savePlannerTitle(Title title, ITitleActionSource source) throws TitleValidationException {
		return getService().savePlannerTitle( title, source );
	}

	/**
	 * Returns void and declares no checked exceptions, so the caller learns of a failure only
	 * through an unchecked exception.
	 */
	@Override
	public void syncElasticSearch(Title title){
		getService().syncElasticSearch( title );
	}

}
