/*
 * Exposes the title manager as a stateless session bean by forwarding each call, unchanged, to an
 * ITitleManager implementation found through the default ServiceRegistry. Each method calls
 * getService() once, which does a fresh registry lookup. It then passes its arguments straight
 * through and returns the delegate's result as is. The class has no fields, so calls share no
 * state and need no particular order; validation, persistence and ordering rules belong to the
 * delegate. No exception is caught here, so declared checked exceptions reach the caller exactly
 * as the delegate throws them.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleManagerRemote;
import com.sysavio.watchpoint.pmm.title.TitleDeleteException;
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.w3c.dom.Document;

@Stateless
@Local(ITitleManager.class)
public class TitleManagerProxy extends ServiceProxy<ITitleManager> implements ITitleManager, ITitleManagerRemote {

	/**
	 * The disableNexidia flag and the action source go through untouched; how the flag is used and
	 * what the saved title holds are decided by the delegate.
	 */
	@Override
	public ISavedTitle create(Title title, boolean disableNexidia, ITitleActionSource titleActionSource)
			throws TitleValidationException {
		return getService().create(title, disableNexidia, titleActionSource);
	}

	@Override
	public ISavedTitle update(Title title, boolean disableNexidia, ITitleActionSource titleActionSource)
			throws TitleValidationException {
		return getService().update(title, disableNexidia, titleActionSource);
	}

	/**
	 * Forwards to the delegate's own two-argument update, not to the three-argument overload
	 * above, so any value used in place of disableNexidia is chosen by the delegate.
	 */
	@Override
	public ISavedTitle update(Title title, ITitleActionSource titleActionSource) throws TitleValidationException {
		return getService().update(title, titleActionSource);
	}

	/**
	 * Takes a primitive long, so updateDistributionStatus(5L) resolves here, a Title resolves to
	 * the next overload, and a Long plus a String resolves to the one further down; a null Long
	 * fails while unboxing, before this runs.
	 */
	@Override
	public void updateDistributionStatus(long id) throws TitleValidationException {
		getService().updateDistributionStatus(id);

	}

	@Override
	public void updateDistributionStatus(Title title) throws TitleValidationException, TitlePersistenceException {
		getService().updateDistributionStatus(title);
	}

	@Override
	public void updateProcessingStatus(Title title) throws TitleValidationException {
		getService().updateProcessingStatus(title);

	}

	/**
	 * The version string is passed exactly as received; nothing here parses or checks it.
	 */
	@Override
	public ISavedTitle rollback(Long titleID, String version, boolean disableNexidia,
			ITitleActionSource titleActionSource) throws TitleValidationException {
		return getService().rollback(titleID, version, disableNexidia, titleActionSource);
	}

	/**
	 * Declares both checked delete exceptions. The next overload declares none, and Java therefore
	 * requires that the delegate's two-argument delete throws only unchecked exceptions.
	 */
	@Override
	public boolean delete(Long titleID) throws TitleDeleteException, TitlePersistenceException {
		return getService().delete(titleID);
	}

	@Override
	public boolean delete(Long titleID, boolean disableNexidia) {
		return getService().delete(titleID, disableNexidia);
	}

	@Override
	public Title get(Long titleID) {
		return getService().get(titleID);
	}

	@Override
	public Title get(Long titleID, boolean disableNexidia) {
		return getService().get(titleID, disableNexidia);
	}

	/**
	 * The proxy adds nothing between the call and the result; any difference from get comes from
	 * the delegate.
	 */
	@Override
	public Title getForUpdate(Long titleID) {
		return getService().getForUpdate(titleID);
	}

	/**
	 * With a Long and a String, Java picks this version overload; with a Long and a boolean, it
	 * picks the disableNexidia overload.
	 */
	@Override
	public Title get(Long titleID, String version) {
		return getService().get(titleID, version);
	}

	/**
	 * Still forwarded despite the deprecation, so existing callers keep working.
	 */
	@Override
	@Deprecated
	public Title getWithHistory(Long titleID) {
		return getService().getWithHistory(titleID);
	}

	@Override
	public Long getIDByAssetID(Long assetID) {
		return getService().getIDByAssetID(assetID);
	}

	@Override
	public boolean isActive(Long titleID) {
		return getService().isActive(titleID);
	}

	@Override
	public boolean isExisting(Long titleID) {
		return getService().isExisting(titleID);
	}

	@Override
	public void verifyTitleExists(Long titleID) {
		getService().verifyTitleExists(titleID);
	}

	/**
	 * Callers must handle both outcomes: a thrown TitleValidationException and a returned list of
	 * messages.
	 */
	@Override
	public List<TitleValidationMessage> validate(Title title, boolean isPmmTitle) throws TitleValidationException {
		return getService().validate(title, isPmmTitle);
	}

	@Override
	public Map<String, String> getProperties(Long titleID) {
		return getService().getProperties(titleID);
	}

	@Override
	public String getProperty(Long titleID, String propertyName) {
		return getService().getProperty(titleID, propertyName);
	}

	/**
	 * The argument types separate these overloads. One title id yields a name-to-value map, while
	 * a list of ids plus one property name yields TitleProperty entries.
	 */
	@Override
    public List<TitleProperty> getProperties(List<Long> titleIds, String propertyName) {
        return getService().getProperties(titleIds, propertyName);
    }

	@Override
	@Deprecated
	public Title normalize(Title title, String eventType) {
		return getService().normalize(title, eventType);
	}

	/**
	 * Replaces the deprecated normalize above and returns a NormalizedItem instead of a Title.
	 */
	@Override
	public NormalizedItem normalizeTitle(Title title, String eventType) {
		return getService().normalizeTitle(title, eventType);
	}
	
	@Override
	@Deprecated
	public Title normalizeWithMetadataEnhancement(Title title, String eventType, String workflowInstanceID) {
		return getService().normalizeWithMetadataEnhancement(title, eventType, workflowInstanceID);
	}

	@Override
	public Title normalizeWithMetatadataEnhancement(Title title, String language, String metadataSource) {
		return getService().normalizeWithMetatadataEnhancement(title, language, metadataSource);
	}

	@Override
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String eventType, String workflowInstanceID){
		return getService().normalizeTitleWithMetadataEnhancement(title, eventType, workflowInstanceID);
	}

	@Override
	public ISavedTitle retire(Long titleID, ITitleActionSource titleActionSource) throws TitlePersistenceException, TitleValidationException {		
		return getService().retire(titleID, titleActionSource);
	}

	/**
	 * Unlike the two-argument retire, this overload declares no checked exceptions, so the
	 * delegate's matching method can throw only unchecked ones.
	 */
	@Override
	public ISavedTitle retire(Long titleID, ITitleActionSource titleActionSource,
                              boolean prepareDocumentWithFolderPath) {
		return getService().retire(titleID, titleActionSource, prepareDocumentWithFolderPath);
	}

	@Override
	public ISavedTitle save(Title title, ITitleActionSource titleActionSource) throws TitleValidationException {
		return getService().save(title, titleActionSource);
	}

	/**
	 * Both series and season ids are forwarded without null checks; any rule about which may be
	 * absent is the delegate's.
	 */
	@Override
	public ISavedTitle associateTitleToSeries(Long titleId, Long seriesAssetId, Long seasonAssetId, ITitleActionSource source)
			throws TitleValidationException {
		return getService().associateTitleToSeries(titleId, seriesAssetId, seasonAssetId, source);
	}

	@Override
	public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException {
		getService().dissociateTitleFromSeries(titleId);
	}

	@Override
	public void setProperty(Long id, String name, String value) {
		getService().setProperty(id, name, value);
	}

	/**
	 * Sends an expected value along with the new one; what happens when the stored value differs
	 * is up to the delegate.
	 */
	@Override
	public void setProperty(Long id, String name, String expectedValue, String value) {
		getService().setProperty(id, name, expectedValue, value);
	}

	@Override
	public Long getPartnerId(Long titleID) {
		return getService().getPartnerId(titleID);
	}

	@Override
	public Set<String> getFileLookupKeys(Asset asset) {
		return getService().getFileLookupKeys(asset);
	}

	@Override
	public String getFileLookupKey(File file) {
		return getService().getFileLookupKey(file);
	}

	@Override
	public File getFileWithLookupKey(Asset asset, String key) {
		return getService().getFileWithLookupKey(asset, key);
	}

	@Override
	public Collection<File> getFilesWithoutLookupKey(Asset asset) {
		return getService().getFilesWithoutLookupKey(asset);
	}

	/**
	 * This method and setLookupKey return nothing, so any effect they have shows up only as
	 * changes to the Asset or File passed in, or inside the delegate.
	 */
	@Override
	public void filterFiles(Asset asset, Set<String> lookupKeys) {
		getService().filterFiles(asset, lookupKeys);
	}

	@Override
	public void filterFiles(Asset asset, String key) {
		getService().filterFiles(asset, key);
	}

	/**
	 * MetadataException passes through to the caller uncaught.
	 */
	@Override
	public void updateWithFileMetadata(Asset asset, String keyPrefix) throws MetadataException {
		getService().updateWithFileMetadata(asset, keyPrefix);
	}

	@Override
	public void setLookupKey(File file, String keyPrefix) {
		getService().setLookupKey(file, keyPrefix);
	}

	@Override
	public File createDerivedFile() {
		return getService().createDerivedFile();
	}

	@Override
	public File createOriginalFile() {
		return getService().createOriginalFile();
	}

	/**
	 * Returns a W3C DOM Document; this specification-driven form is the non-deprecated alternative
	 * to the one-argument getDocument below.
	 */
	@Override
	public Document getDocument(Title title, Specification specification) throws TitleDocumentActionException {
		return getService().getDocument(title, specification);
	}

	@Override
	@Deprecated
	public Document getDocument(Title title) throws TitleDocumentActionException {
		return getService().getDocument(title);
	}

	@Override
	public Document getTTVDocument(Title title) throws TitleDocumentActionException {
		return getService().getTTVDocument(title);
	}

	@Override
	public Document getECMFDocument(Title title) throws TitleDocumentActionException {
		return getService().getECMFDocument(title);
	}

	/**
	 * Works in the opposite direction to the getDocument methods: it reads a DOM Document back
	 * into a Title, and the next method reads it into title ids.
	 */
	@Override
	public Title getTitle(Document document) throws TitleDocumentActionException {
		return getService().getTitle(document);
	}
	
	@Override
	public List<Long> getTitleIDs(Document document) throws TitleDocumentActionException {
		return getService().getTitleIDs(document);
	}

	/**
	 * The lookup runs on every call instead of being cached in a field, which keeps the bean
	 * stateless; each proxy method therefore uses whatever ITitleManager the registry holds at
	 * call time.
	 */
	@Override
	protected ITitleManager getService() {
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	@Override
	public Asset getAsset(Long assetID) {
		return getService().getAsset(assetID);
	}

	/**
	 * The primitive long means a caller holding a null Long fails with NullPointerException while
	 * unboxing, before any delegate call; the same holds for isOriginalTitle.
	 */
	@Override
	public void saveProcessingStatus(long titleID, TitleProcessingStatus status, ITitleActionSource titleActionSource)
			throws TitleValidationException {
		getService().saveProcessingStatus(titleID, status, titleActionSource);
	}

	@Override
	public boolean isOriginalTitle(long titleId) {
		return getService().isOriginalTitle(titleId);
	}

	@Override
	public void updateDistributionStatus(Long id, String distributionStatus) {
		getService().updateDistributionStatus(id, distributionStatus);
	}

	@Override
	public void updateDistributionDate(Long id, Date distributionDate) {
		getService().updateDistributionDate(id, distributionDate);
	}

	/**
	 * The single-title form returns the saved offer, while the list form below returns nothing and
	 * declares only TitleValidationException.
	 */
	@Override
	public ISavedTitle addTitleToOffer(Long titleIdToAdd, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException, TitlePersistenceException {
		return getService().addTitleToOffer(titleIdToAdd, offerTitleId, titleActionSource);
	}

    @Override
    public void addTitleListToOffer(List<Long> titleIdToAddList, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException {
        getService().addTitleListToOffer(titleIdToAddList, offerTitleId, titleActionSource);
    }

	/**
	 * The association methods here take no action source and declare no checked exceptions, unlike
	 * the add and remove offer methods.
	 */
	@Override
	public void addTitleAssociation(List<Long> titleIdList, Long offerTitleId) {
		getService().addTitleAssociation(titleIdList, offerTitleId);		
	}

	@Override
	public void removeAssociation(List<Long> titleIdList, Long offerTitleId) {
		getService().removeAssociation(titleIdList, offerTitleId);		
	}

	@Override
	public void removeAllReferencedTitles(Long offerTitleId) {
		getService().removeAllReferencedTitles(offerTitleId);		
	}

	@Override
	public void addTitleToOfferValidation(Long titleID) {
		getService().addTitleToOfferValidation(titleID);
		
	}

	@Override
	public void removeTitleListFromOffer(List<Long> titleIDList, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException {
		getService().removeTitleListFromOffer(titleIDList, offerTitleId, titleActionSource);
	}

	@Override
	public ISavedTitle removeTitleFromOffer(Long titleIDToRemove, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException, TitlePersistenceException {
		return getService().removeTitleFromOffer(titleIDToRemove, offerTitleId, titleActionSource);
	}

	@Override
	public Long getTotalRefTitleCountByOfferId(Long offerTitleId) {
		return getService().getTotalRefTitleCountByOfferId(offerTitleId);
	}

	@Override
	public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException {
		return getService().getReferencedTitleIdsFromOffer(offerTitleId);
	}

	/**
	 * Paged overload; the PagingInfo goes to the delegate unchanged, and the unpaged form above
	 * passes none.
	 */
	@Override
	public List<Long> getReferencedTitleIdsFromOffer(PagingInfo pagingInfo, Long offerTitleId) throws TitleValidationException {
		return getService().getReferencedTitleIdsFromOffer(pagingInfo, offerTitleId);
	}

	@Override
	public boolean isOffer(Long titleID) throws TitleValidationException {
		return getService().isOffer(titleID);
	}

	@Override
	public boolean isPackage(Long titleID) throws TitleValidationException {
		return getService().isPackage(titleID);
	}
	
	/**
	 * Checks a Title object already in hand and declares no checked exception, while the id-based
	 * isOffer can throw TitleValidationException.
	 */
	@Override
	public boolean isOffer(Title title) {
		return getService().isOffer(title);
	}

	@Override
	public List<Long> getOfferIds(Long titleId) throws TitleValidationException {
		return getService().getOfferIds(titleId);
	}

	@Override
	public boolean isContent(Long titleID) throws TitleValidationException {
		return getService().isContent(titleID);
	}

	@Override
	public String getPriority(Long titleID) {
		return getService().getPriority(titleID);
	}
	
	/**
	 * Returns a primitive long; the property name set and search term are forwarded without
	 * trimming or checks.
	 */
	@Override
	public long getClusterWideSearchCount(Set<String> propertyNameList, String searchTerm) throws TitleValidationException {
		return getService().getClusterWideSearchCount(propertyNameList, searchTerm);
	}

	@Override
	public Collection<ProgressItem> getTitleHistory(Long title, Long assetID) {
		return getService().getTitleHistory(title, assetID);
	}

	@Override
	public Integer getTotalItemsCount(Long titleID) {
		return getService().getTotalItemsCount(titleID);
	}

	/**
	 * Has the same parameters as save but calls the delegate's separate savePlannerTitle, so the
	 * two are not interchangeable.
	 */
	@Override
	public ISavedTitle savePlannerTitle(Title title, ITitleActionSource titleActionSource)
			throws TitleValidationException {
		return getService().savePlannerTitle(title, titleActionSource);
	}

}
