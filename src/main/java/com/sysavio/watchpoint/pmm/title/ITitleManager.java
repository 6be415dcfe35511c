/*
 * Declares the main title service contract, adding the title lifecycle to the inherited asset and
 * document managers: create, update, rollback to a version, retire, delete and save, most of them
 * taking an ITitleActionSource and returning an ISavedTitle. It also declares normalization,
 * per-title string properties, distribution and processing status updates, series association,
 * offer membership, and type checks such as isOffer, isPackage and isContent. Failures surface as
 * the checked TitleValidationException and TitlePersistenceException, though many methods declare
 * neither.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ITitleManager extends ITitleAssetManager, ITitleDocumentManager, Service {
	
	/**
	 * The structuralValidation flag is chosen per call; the two-argument update overload omits it,
	 * leaving that choice to the implementation.
	 */
	ISavedTitle create( Title title, boolean structuralValidation, ITitleActionSource actionSource ) throws TitleValidationException, TitlePersistenceException;
	
	ISavedTitle update( Title title, boolean structuralValidation, ITitleActionSource actionSource ) throws TitleValidationException, TitlePersistenceException;	

	ISavedTitle update( Title title, ITitleActionSource actionSource ) throws TitleValidationException, TitlePersistenceException;

	void updateDistributionStatus( Title title ) throws TitleValidationException, TitlePersistenceException;

	void updateDistributionStatus( Long id, String status );

	void updateProcessingStatus( Title title ) throws TitleValidationException, TitlePersistenceException;
	
	ISavedTitle rollback( Long id, String versionNumber, boolean structuralValidation, ITitleActionSource actionSource ) 
			throws TitleValidationException, TitlePersistenceException;	

	/**
	 * Declares TitleDeleteException, which, unlike the other exceptions here, is not imported and
	 * so resolves to this package; the delete overload taking a boolean declares no checked
	 * exception at all.
	 */
	boolean delete(Long id) throws TitleDeleteException, TitlePersistenceException;

	/**
	 * The get overloads differ by argument: one adds a version number string, and the one taking a
	 * boolean declares no checked exception.
	 */
	Title get(Long id) throws TitlePersistenceException;	
	
	/**
	 * Returned Title is flagged so that the Repository can take actions to ensure that it is persisted such that the entry in the 
	 * database is locked until the current transaction is complete.
	 */
	Title getForUpdate(Long id) throws TitlePersistenceException;	
	
	Title get(Long id, String versionNumber) throws TitlePersistenceException;

	@Deprecated
	Title getWithHistory(Long id) throws TitlePersistenceException;
	
	Long getIDByAssetID(Long assetID);

	boolean isActive( Long titleId );
	
	boolean isExisting( Long titleId );
	
	void verifyTitleExists( Long titleId );

	List<TitleValidationMessage> validate( Title title, boolean forDistribution ) throws TitleValidationException;
	
	ISavedTitle retire( Long id, ITitleActionSource actionSource ) throws TitlePersistenceException, TitleValidationException ;
	
	Title normalize( Title title, String language );
	
	Title normalizeWithMetatadataEnhancement(Title title, String language, String metadataSource);
	
	ISavedTitle save( Title title, ITitleActionSource actionSource ) throws TitleValidationException;
	
	/**
	 * All three ids are boxed Long, so any of them may be null at the call site; which nulls are
	 * accepted is left to the implementation.
	 */
	ISavedTitle associateTitleToSeries( Long seasonId, Long seriesId, Long episodeId, ITitleActionSource actionSource ) 
			throws TitleValidationException, TitlePersistenceException;
	
	void dissociateTitleFromSeries( Long episodeId ) 
			throws TitleValidationException, TitlePersistenceException;
	
	/**
	 * Properties are plain string key/value pairs per title; getProperties returns them as a Map,
	 * and a four-argument setProperty overload also takes an expected value.
	 */
	String getProperty( Long titleId, String key );
	
	void setProperty( Long titleId, String key, String value );
	
	Map<String,String> getProperties( Long titleId );
	
	Long getPartnerId( Long titleId );
	
	void saveProcessingStatus( long titleId, TitleProcessingStatus status, ITitleActionSource actionSource ) throws TitleValidationException;
	
	boolean isOriginalTitle( long titleId );
	
	ISavedTitle addTitleToOffer( Long offerId, Long titleId, ITitleActionSource actionSource ) 
			throws TitleValidationException, TitlePersistenceException;
	
	ISavedTitle removeTitleFromOffer( Long offerId, Long titleId, ITitleActionSource actionSource ) 
			throws TitleValidationException, TitlePersistenceException;
	
	List<Long> getReferencedTitleIdsFromOffer( Long titleId ) throws TitleValidationException;
	
	/**
	 * Returns nothing and declares no checked exception, unlike the offer methods around it.
	 */
	void addTitleToOfferValidation( final Long offerId );
	
	boolean isOffer( Long titleId ) throws TitleValidationException;
	
	List<Long> getOfferIds( Long titleId ) throws TitleValidationException;
	
	boolean isPackage( Long titleId ) throws TitleValidationException;
	
	String getPriority( Long titleId );

	/**
	 * A third updateDistributionStatus overload takes a primitive id and declares only
	 * TitleValidationException, while the Long-and-status overload declares none.
	 */
	void updateDistributionStatus(long id) throws TitleValidationException;

	boolean delete(Long titleID, boolean disableNexidia);

	Title get(Long titleID, boolean disableNexidia);

	List<TitleProperty> getProperties(List<Long> titleIds, String propertyName);

	NormalizedItem normalizeTitle(Title title, String eventType);

	Title normalizeWithMetadataEnhancement(Title title, String eventType, String workflowInstanceID);

	NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String eventType, String workflowInstanceID);

	ISavedTitle retire(Long titleID, ITitleActionSource titleActionSource, boolean prepareDocumentWithFolderPath);

	void setProperty(Long id, String name, String expectedValue, String value);

	void updateDistributionDate(Long id, Date distributionDate);

	void addTitleListToOffer(List<Long> titleIdToAddList, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException;

	void addTitleAssociation(List<Long> titleIdList, Long offerTitleId);

	void removeAssociation(List<Long> titleIdList, Long offerTitleId);

	void removeAllReferencedTitles(Long offerTitleId);

	void removeTitleListFromOffer(List<Long> titleIDList, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException;

	Long getTotalRefTitleCountByOfferId(Long offerTitleId);

	/**
	 * Paged variant of getReferencedTitleIdsFromOffer, taking the offer title id after the paging
	 * information.
	 */
	List<Long> getReferencedTitleIdsFromOffer(PagingInfo pagingInfo, Long offerTitleId) throws TitleValidationException;

	boolean isOffer(Title title);

	boolean isContent(Long titleID) throws TitleValidationException;

	long getClusterWideSearchCount(Set<String> propertyNameList, String searchTerm) throws TitleValidationException;

	Collection<ProgressItem> getTitleHistory(Long title, Long assetID);

	Integer getTotalItemsCount(Long titleID);

	ISavedTitle savePlannerTitle(Title title, ITitleActionSource titleActionSource) throws TitleValidationException;
}
