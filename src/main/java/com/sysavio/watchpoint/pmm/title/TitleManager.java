/*
 * Holds no state of its own: each call looks up the title service, persistence service or
 * specification manager in the ServiceRegistry, reads the current Hibernate session, or fetches
 * the TTVSpecHandler bean from the Spring context. Lifecycle writes go to the title service.
 * Retire, status and date changes load the title for update, change fields and save it through the
 * persistence service. Properties, progress, offer lookups and the cluster-wide search query the
 * session directly, the last two with native SQL over the stored XML documents. Offer membership
 * lives in the root Group's referenced-title list, which is edited in place and then saved through
 * update.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.w3c.dom.Document;

/**
 * The title manager of the PMM title module (registered by TitleActivator): the title lifecycle,
 * properties and history over the title service, the title persistence service, the title
 * properties and the metadata store. The EJB facade TitleManagerProxy forwards to it.
 */
public class TitleManager implements ITitleManager {

	/**
	 * Looked up on every call rather than cached in a field, so whatever instance the registry
	 * holds at call time is used.
	 */
	private ITitleService getTitleService() {
		return ServiceRegistry.getDefault().lookup(ITitleService.class);
	}

	private ITitlePersistenceService getPersistenceService() {
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
	}

	private ISpecificationManager getSpecificationManager() {
		return ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
	}

	private Session getCurrentSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	/**
	 * The same bean is cast to ISpecHandler in associateTitleToSeries, so it has to implement both
	 * interfaces.
	 */
	private ITTVDataModelHandler getTTVDataModelHandler() {
		return (ITTVDataModelHandler) ApplicationContextHelper.getInstance().getContext().getBean("TTVSpecHandler");
	}

	@Override
	public String getServiceName() {
		return "Title Manager";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	// ---- reading titles

	@Override
	public Asset getAsset(Long assetID) {
		try {
			// A SearchException is wrapped in an unchecked TitlePersistenceException with code
			// TPS-003, and the asset id is added as its parameter. This method declares no checked
			// exception, so callers see only the unchecked one.
			return getTTVDataModelHandler().getAsset(assetID);
		} catch (SearchException e) {
			TitlePersistenceException error = new TitlePersistenceException("TPS-003", "Failed to get asset[" + assetID + "], error: " + e.getMessage(), e);
			error.getParameters().add(String.valueOf(assetID));
			throw error;
		}
	}

	@Override
	public Title get(Long id) {
		return getTitleService().getTitle(id);
	}

	@Override
	public Title get(Long titleID, boolean disableNexidia) {
		// The disableNexidia flag is not used; this reads the title exactly as get(id) does.
		return get(titleID);
	}

	@Override
	public Title getForUpdate(Long id) {
		return getTitleService().getTitleForUpdate(id);
	}

	@Override
	public Title get(Long id, String versionNumber) {
		return getPersistenceService().get(id, versionNumber);
	}

	@Override
	@Deprecated
	public Title getWithHistory(Long id) {
		return getPersistenceService().getWithHistory(id);
	}

	@Override
	public Long getIDByAssetID(Long assetID) {
		return getTitleService().getTitleByAssetId(assetID).getId();
	}

	/** The title row, or null where there is none. */
	@Transactional
	private Title find(Long titleId) {
		// A null id returns null without touching the session, and Session.get returns null when
		// no row exists, so callers test for null and never catch an exception.
		return titleId == null ? null : (Title) getCurrentSession().get(Title.class, titleId);
	}

	@Override
	@Transactional
	public boolean isExisting(Long titleId) {
		return find(titleId) != null;
	}

	/** A title is active while it exists and its root document is active (delete deactivates it). */
	@Override
	@Transactional
	public boolean isActive(Long titleId) {
		Title title = find(titleId);
		// All three conditions must hold, and Boolean.TRUE.equals treats a null isActive as
		// inactive. A title that exists with no asset is therefore not active, even though
		// isExisting reports true for it.
		return title != null && title.getAsset() != null && Boolean.TRUE.equals(title.getIsActive());
	}

	@Override
	public void verifyTitleExists(Long titleId) {
		if (!isExisting(titleId)) {
			// Unchecked, code TPS-004; it is thrown for a null id too, because find returns null
			// for it.
			throw new TitlePersistenceException("TPS-004", "Title [" + titleId + "] does not exist");
		}
	}

	@Override
	@Transactional
	public Long getPartnerId(Long titleId) {
		Title title = find(titleId);
		return title == null ? null : title.getPartnerId();
	}

	@Override
	public boolean isOriginalTitle(long titleId) {
		Title title = find(titleId);
		// An unknown id gives false, the same answer as for a copy.
		return title != null && !title.isCopy();
	}

	// ---- writing titles

	@Override
	public ISavedTitle create(Title title, boolean structuralValidation, ITitleActionSource actionSource) throws TitleValidationException {
		// structuralValidation is not passed on. actionSource is dereferenced, so it must not be
		// null; its component name, entity name and id go to the service as separate arguments.
		return getTitleService().create(title, actionSource.getComponentName(), actionSource.getEntityName(), actionSource.getID());
	}

	@Override
	@Transactional
	public ISavedTitle update(Title title, boolean structuralValidation, ITitleActionSource actionSource) throws TitleValidationException {
		// a title read in an earlier session (the REST update's) joins this one, where its lazy
		// title lists are read by the validation
		if (title.getId() != null && !getCurrentSession().contains(title)) {
			// Session.update reattaches a detached instance. New titles (null id) and titles
			// already in this session are left alone.
			getCurrentSession().update(title);
		}
		return getTitleService().update(title, actionSource.getComponentName(), actionSource.getEntityName(), actionSource.getID());
	}

	@Override
	public ISavedTitle update(Title title, ITitleActionSource actionSource) throws TitleValidationException {
		// Always asks for structural validation.
		return update(title, true, actionSource);
	}

	@Override
	public ISavedTitle save(Title title, ITitleActionSource actionSource) throws TitleValidationException {
		// Saves without validating, so the result always carries an empty message list;
		// actionSource is not used.
		getTitleService().save(title);
		return new SaveResult(title, new ArrayList<TitleValidationMessage>());
	}

	@Override
	public ISavedTitle savePlannerTitle(Title title, ITitleActionSource actionSource) throws TitleValidationException {
		return save(title, actionSource);
	}

	@Override
	public List<TitleValidationMessage> validate(Title title, boolean forDistribution) throws TitleValidationException {
		// forDistribution is ignored, and false is always passed to the title service.
		return getTitleService().validate(title, false);
	}

	@Override
	public ISavedTitle rollback(Long id, String versionNumber, boolean structuralValidation, ITitleActionSource actionSource)
			throws TitleValidationException {
		try {
			// structural validation only: the rollback saved as a draft (the title view's rollbackTitleAsDraft)
			Title title = structuralValidation
					? getTitleService().rollbackAndSaveAsDraft(id, versionNumber, actionSource.getComponentName(),
							actionSource.getEntityName(), actionSource.getID())
					: getTitleService().rollback(id, versionNumber, actionSource.getComponentName(),
							actionSource.getEntityName(), actionSource.getID());
			return new SaveResult(title, new ArrayList<TitleValidationMessage>());
		} catch (TitleValidationException e) {
			// This catch must come before the one for Exception, which Java requires. It keeps
			// validation failures checked and unwrapped for the caller; any other failure becomes
			// TPS-005.
			throw e;
		} catch (Exception e) {
			throw new TitlePersistenceException("TPS-005", "Failed to roll back title[" + id + "] to version " + versionNumber + ", error: " + e.getMessage(), e);
		}
	}

	/**
	 * Retires the title: it keeps its metadata and stays readable, with the RETIRED status and its
	 * retirement date.
	 */
	@Override
	@Transactional
	public ISavedTitle retire(Long id, ITitleActionSource actionSource) {
		Title title = getForUpdate(id);
		// The title keeps its metadata and is still read through getForUpdate/get afterwards; only
		// status and dates change.
		title.setStatus(TitleStatus.RETIRED);
		title.setRetirementDate(new Date());
		// The last-modified time is taken from the retirement date, so both record the same
		// instant.
		title.setLastModifiedTime(title.getRetirementDate());
		getPersistenceService().save(title);
		return new SaveResult(title, new ArrayList<TitleValidationMessage>());
	}

	@Override
	public ISavedTitle retire(Long titleID, ITitleActionSource titleActionSource, boolean prepareDocumentWithFolderPath) {
		// prepareDocumentWithFolderPath is ignored.
		return retire(titleID, titleActionSource);
	}

	@Override
	public boolean delete(Long id) throws TitleDeleteException {
		try {
			return getTitleService().delete(id, false);
		} catch (AssociatedToTitleListException e) {
			// Title-list membership is reported as TDE-001 with the list ids in the message; any
			// other failure from the title service propagates unchanged.
			throw new TitleDeleteException("TDE-001", "Title [" + id + "] is in title lists " + e.getTitleListIds(), e);
		}
	}

	@Override
	public boolean delete(Long titleID, boolean disableNexidia) {
		try {
			return delete(titleID);
		} catch (TitleDeleteException e) {
			// This overload declares no checked exception, so the checked TitleDeleteException is
			// rethrown unchecked under the same code; disableNexidia is ignored.
			throw new TitlePersistenceException("TDE-001", e.getMessage(), e);
		}
	}

	@Override
	public Title normalize(Title title, String language) {
		return RulesEngineFacade.nationalize(title, language);
	}

	@Override
	public NormalizedItem normalizeTitle(Title title, String eventType) {
		// The event type is passed where normalize passes a language, and the NormalizedItem's
		// second value is always null.
		return new NormalizedItem(RulesEngineFacade.nationalize(title, eventType), null);
	}

	/**
	 * The NormalizeTitle message's normalization: the rules of the event run on the title, those
	 * that enhance its metadata among them (the workflow instance names the request).
	 */
	@Override
	public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String eventType, String workflowInstanceID) {
		// workflowInstanceID is not used; the result is exactly normalizeTitle's.
		return normalizeTitle(title, eventType);
	}

	// ---- properties

	@Override
	public String getProperty(Long titleId, String key) {
		// The two null arguments, together with getProperties' filter on null assetListId and
		// contextId, suggest these calls address title-level properties only.
		TitleProperty property = TitlePropertyManager.getInstance().retrieve(key, titleId, null, null);
		return property == null ? null : property.getValue();
	}

	@Override
	public void setProperty(Long titleId, String key, String value) {
		// A fresh property object is handed to the property manager on every call.
		TitleProperty property = new TitleProperty();
		property.setTitleId(titleId);
		property.setName(key);
		property.setValue(value);
		TitlePropertyManager.getInstance().store(property);
	}

	/** Sets the property only while it holds the expected value (null: while it is not set). */
	@Override
	public void setProperty(Long id, String name, String expectedValue, String value) {
		String current = getProperty(id, name);
		// Null-safe comparison. Example: expected null with nothing stored sets the value, while
		// expected "A" with "B" stored changes nothing and reports nothing.
		if (current == null ? expectedValue == null : current.equals(expectedValue)) {
			setProperty(id, name, value);
		}
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public Map<String, String> getProperties(Long titleId) {
		Query query = getCurrentSession().createQuery(
				"from TitleProperty p where p.titleId = :titleId and p.assetListId is null and p.contextId is null");
		query.setParameter("titleId", titleId);
		Map<String, String> properties = new HashMap<String, String>();
		for (TitleProperty property : (List<TitleProperty>) query.list()) {
			// Where two rows share a name, the HashMap keeps whichever the unordered query returns
			// last.
			properties.put(property.getName(), property.getValue());
		}
		return properties;
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public List<TitleProperty> getProperties(List<Long> titleIds, String propertyName) {
		if (titleIds == null || titleIds.isEmpty()) {
			// An empty or null id list returns a new empty list at once, so an empty list is never
			// bound to the in (...) clause.
			return new ArrayList<TitleProperty>();
		}
		Query query = getCurrentSession().createQuery(
				"from TitleProperty p where p.titleId in (:titleIds) and p.name = :name and p.assetListId is null and p.contextId is null");
		query.setParameterList("titleIds", titleIds);
		query.setParameter("name", propertyName);
		return query.list();
	}

	// ---- progress and status

	/** The title's progress items, oldest first, from the given position on. */
	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public Collection<ProgressItem> getTitleHistory(Long title, Long assetID) {
		// Ordering by timestamp and then id gives items with the same timestamp a fixed order,
		// which the offset below relies on.
		Query query = getCurrentSession().createQuery("from ProgressItem p where p.titleId = :titleId order by p.timestamp, p.id");
		query.setParameter("titleId", title);
		if (assetID != null) {
			// Despite its name, assetID is used as a row offset: 20 skips the first 20 items, and
			// null starts at the first. intValue truncates values beyond the int range.
			query.setFirstResult(assetID.intValue());
		}
		return query.list();
	}

	@Override
	@Transactional
	public Integer getTotalItemsCount(Long titleID) {
		Query query = getCurrentSession().createQuery("select count(p) from ProgressItem p where p.titleId = :titleId");
		query.setParameter("titleId", titleID);
		// The count comes back as a database numeric type, so it is read through Number and
		// narrowed to an int.
		return ((Number) query.uniqueResult()).intValue();
	}

	@Override
	public void saveProcessingStatus(long titleId, TitleProcessingStatus status, ITitleActionSource actionSource) {
		// Loads the title for update and saves it whole; actionSource is not used.
		Title title = getForUpdate(titleId);
		title.setProcessingStatus(status);
		getPersistenceService().save(title);
	}

	@Override
	public void updateProcessingStatus(Title title) {
		getPersistenceService().save(title);
	}

	@Override
	public void updateDistributionStatus(Title title) {
		getPersistenceService().save(title);
	}

	@Override
	public void updateDistributionDate(Long id, Date distributionDate) {
		Title title = getForUpdate(id);
		title.setDistributionDate(distributionDate);
		getPersistenceService().save(title);
	}

	@Override
	public String getPriority(Long titleId) {
		try {
			return RulesEngineFacade.getPriority(titleId);
		} catch (Exception e) {
			// Any failure in the rules engine, checked or unchecked, becomes the unchecked
			// TPS-006.
			throw new TitlePersistenceException("TPS-006", "Failed to get the priority of title[" + titleId + "], error: " + e.getMessage(), e);
		}
	}

	// ---- documents

	@Override
	public Document getDocument(Title title) throws TitleDocumentActionException {
		// Same result as getTTVDocument: both use the internal specification.
		return getDocument(title, getSpecificationManager().getInternalSpecification());
	}

	@Override
	public Document getDocument(Title title, Specification specification) throws TitleDocumentActionException {
		try {
			// The title is rendered with the specification's alias; the error message names the
			// specification by its name instead.
			return getTitleService().previewTitle(title, specification.getAlias());
		} catch (Exception e) {
			throw new TitleDocumentActionException("Failed to convert title[" + title.getId() + "] to " + specification.getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public Document getTTVDocument(Title title) throws TitleDocumentActionException {
		return getDocument(title, getSpecificationManager().getInternalSpecification());
	}

	@Override
	public Document getECMFDocument(Title title) throws TitleDocumentActionException {
		return getDocument(title, getSpecificationManager().getSpecificationByAlias("ECMF"));
	}

	@Override
	public Title getTitle(Document document) throws TitleDocumentActionException {
		Collection<Title> titles = getTitleService().getTitle(document);
		// Only the first title of the collection is returned; a null or empty result gives null.
		return titles == null || titles.isEmpty() ? null : titles.iterator().next();
	}

	@Override
	public List<Long> getTitleIDs(Document document) throws TitleDocumentActionException {
		List<Long> ids = new ArrayList<Long>();
		Collection<Title> titles;
		try {
			titles = getTitleService().getTitle(document);
		} catch (RuntimeException e) {
			// the document names no stored document (a new title): no id
			if (!(e.getCause() instanceof SearchException)) {
				// Any other runtime failure, including one with no cause, is rethrown unchanged.
				throw e;
			}
			titles = null;
		}
		if (titles != null) {
			for (Title title : titles) {
				ids.add(title.getId());
			}
		}
		// Never null: an empty list stands for no matching stored title.
		return ids;
	}

	// ---- offers: an offer is a title of a content class of type Offer; the ids of the titles it
	// references are kept in its metadata document (the root group's ReferencedTitleId list)

	/** The type of the title's content class, or null where the title or its class is missing. */
	@Transactional
	private ContentClass.Type contentClassType(Title title) {
		ContentClass contentClass = title == null || title.getContentClassId() == null ? null
				: (ContentClass) getCurrentSession().get(ContentClass.class, title.getContentClassId());
		// Null when either the title's class id is missing or no ContentClass row exists for it;
		// isOffer and isPackage then answer false.
		return contentClass == null ? null : contentClass.getType();
	}

	@Override
	public boolean isOffer(Title title) {
		return contentClassType(title) == ContentClass.Type.Offer;
	}

	@Override
	public boolean isOffer(Long titleId) {
		return isOffer(find(titleId));
	}

	@Override
	public boolean isPackage(Long titleId) {
		return contentClassType(find(titleId)) == ContentClass.Type.Package;
	}

	@Override
	public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) {
		// The root asset is cast to Group, and a copy of its list is returned, so callers can
		// change the result without touching the document.
		List<Long> ids = ((Group) get(offerTitleId).getAsset()).getReferencedTitleIds();
		return ids == null ? new ArrayList<Long>() : new ArrayList<Long>(ids);
	}

	/** The page of the offer's referenced titles (a max count of 0: all from the start index). */
	@Override
	public List<Long> getReferencedTitleIdsFromOffer(PagingInfo pagingInfo, Long offerTitleId) {
		List<Long> ids = getReferencedTitleIdsFromOffer(offerTitleId);
		int from = Math.min(pagingInfo.getStartIndex(), ids.size());
		// Example: with 5 ids, start 3 and max 10, from is 3 and to is min(13, 5) = 5, giving ids
		// 3 and 4. With start 7, from is capped to 5 and the page is empty.
		int to = pagingInfo.getMaxRecordCount() <= 0 ? ids.size() : Math.min(from + pagingInfo.getMaxRecordCount(), ids.size());
		return new ArrayList<Long>(ids.subList(from, to));
	}

	/** The offers, not deleted, whose stored metadata references the title. */
	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public List<Long> getOfferIds(Long titleId) {
		List<Long> ids = new ArrayList<Long>();
		// Uses PostgreSQL's xpath: the id is compared as text with every ReferencedTitleId value
		// in the document. Only mdm_metadata is read here, not mdm_metadata_copy.
		for (Number id : (List<Number>) getCurrentSession().createSQLQuery("select t.id from pmm_title t join mdm_metadata m"
				+ " on m.document_id = t.document_id where t.status <> 'DELETED'"
				+ " and cast(:id as text) = any(cast(xpath('//ReferencedTitleId/text()', m.document) as text[])) order by t.id")
				.setParameter("id", String.valueOf(titleId)).list()) {
			// Native queries return database-specific numeric types, hence the conversion through
			// Number.
			ids.add(id.longValue());
		}
		return ids;
	}

	@Override
	public Long getTotalRefTitleCountByOfferId(Long offerTitleId) {
		// Loads the whole reference list just to count it.
		return Long.valueOf(getReferencedTitleIdsFromOffer(offerTitleId).size());
	}

	/** Adds (add true) or removes the titles among the offer's references and saves the offer. */
	@Transactional
	private ISavedTitle changeOfferReferences(List<Long> titleIds, Long offerTitleId, boolean add, ITitleActionSource actionSource)
			throws TitleValidationException {
		Title offer = getForUpdate(offerTitleId);
		Group group = (Group) offer.getAsset();
		// When the group already has a list, that same list is edited in place.
		List<Long> ids = group.getReferencedTitleIds() == null ? new ArrayList<Long>() : group.getReferencedTitleIds();
		for (Long titleId : titleIds) {
			if (add && !ids.contains(titleId)) {
				ids.add(titleId);
			} else if (!add) {
				// titleId is a Long, so this calls remove(Object) and removes that value, not the
				// element at that index.
				ids.remove(titleId);
			}
		}
		// No references are kept as none: the document has no empty ReferencedTitleId (an integer).
		group.setReferencedTitleIds(ids.isEmpty() ? null : ids);
		// Saved through update, so the changed offer goes through structural validation and can
		// throw TitleValidationException.
		return update(offer, actionSource);
	}

	/**
	 * A title selected to be added to an offer is an active title; otherwise the unchecked exception
	 * says which one is not.
	 */
	@Override
	public void addTitleToOfferValidation(Long titleId) {
		if (!isActive(titleId)) {
			// Unchecked. It covers missing titles, titles without an asset, and titles whose
			// isActive is false or null.
			throw new IllegalArgumentException("The title [" + titleId + "] is not active and cannot be added to an offer.");
		}
	}

	@Override
	public ISavedTitle addTitleToOffer(Long titleIdToAdd, Long offerTitleId, ITitleActionSource actionSource) throws TitleValidationException {
		// The singleton list is only iterated, never modified, so its immutability is no problem.
		return changeOfferReferences(Collections.singletonList(titleIdToAdd), offerTitleId, true, actionSource);
	}

	@Override
	public ISavedTitle removeTitleFromOffer(Long titleIdToRemove, Long offerTitleId, ITitleActionSource actionSource) throws TitleValidationException {
		return changeOfferReferences(Collections.singletonList(titleIdToRemove), offerTitleId, false, actionSource);
	}

	@Override
	public void addTitleListToOffer(List<Long> titleIdToAddList, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException {
		changeOfferReferences(titleIdToAddList, offerTitleId, true, titleActionSource);
	}

	@Override
	public void removeTitleListFromOffer(List<Long> titleIDList, Long offerTitleId, ITitleActionSource titleActionSource) throws TitleValidationException {
		changeOfferReferences(titleIDList, offerTitleId, false, titleActionSource);
	}

	// ---- series: an episode title's root group names its series document and season asset

	@Override
	@Transactional
	public ISavedTitle associateTitleToSeries(Long episodeTitleId, Long seriesDocumentId, Long seasonAssetId, ITitleActionSource actionSource) {
		// The association is made on the loaded episode's asset by the spec handler. This method
		// saves nothing itself, and actionSource is not used.
		Title episode = getForUpdate(episodeTitleId);
		try {
			((ISpecHandler) getTTVDataModelHandler()).associateTitleToSeries(episode.getAsset(), seriesDocumentId, seasonAssetId);
		} catch (MetadataException e) {
			throw new TitlePersistenceException("TPS-007", "Failed to associate title[" + episodeTitleId + "] to series[" + seriesDocumentId + "], error: " + e.getMessage(), e);
		}
		// Returns the episode with an empty message list; a MetadataException becomes the
		// unchecked TPS-007.
		return new SaveResult(episode, new ArrayList<TitleValidationMessage>());
	}

	@Override
	public void dissociateTitleFromSeries(Long episodeTitleId) {
		// Null series and season ids undo the association; the null action source is harmless
		// because associateTitleToSeries never reads it.
		associateTitleToSeries(episodeTitleId, null, null, null);
	}

	// ---- searching the stored titles

	/**
	 * The number of titles, masters and site copies of every partner, not deleted, whose stored
	 * metadata (the ECMF documents of the metadata store) holds the search term in one of the given
	 * properties. A property names an asset type, found at any depth ("*"), and the field path
	 * under that asset's Fields, CustomFields/Name being the custom field of that name:
	 * "*FILE/CustomFields/LookupKey" is the LookupKey custom field of every File asset.
	 */
	@Override
	@Transactional
	public long getClusterWideSearchCount(Set<String> propertyNameList, String searchTerm) {
		List<String> paths = new ArrayList<String>();
		for (String property : propertyNameList) {
			// All properties are merged into one XPath union, joined with " | ", so the database
			// runs a single query.
			paths.add(toXPath(property));
		}
		// Masters and site copies are searched together through union all. count(distinct) counts
		// a title once even when several paths or both tables match it. The term must equal a
		// node's text exactly; it is not a substring match.
		Number count = (Number) getCurrentSession().createSQLQuery("select count(distinct t.id) from pmm_title t join "
				+ "(select document_id, document from mdm_metadata union all select document_id, document from mdm_metadata_copy) m"
				+ " on m.document_id = t.document_id where t.status <> 'DELETED'"
				+ " and cast(:term as text) = any(cast(xpath(cast(:path as text), m.document) as text[]))")
				.setParameter("term", searchTerm).setParameter("path", String.join(" | ", paths)).uniqueResult();
		return count.longValue();
	}

	private static String toXPath(String property) {
		// The asset type is everything before the first '/'. A property with no '/' makes
		// substring throw, and a type that is not an AssetType constant makes valueOf throw
		// IllegalArgumentException.
		String type = property.substring(0, property.indexOf('/'));
		// Only a trailing CustomFields/Name segment is rewritten. Example:
		// "*FILE/CustomFields/LookupKey" becomes "/CustomFields/CustomField[@name =
		// 'LookupKey']/@value".
		String field = property.substring(type.length()).replaceFirst("/CustomFields/([^/]+)$", "/CustomFields/CustomField[@name = '$1']/@value");
		// The '*' is stripped before the type lookup. Attribute paths are used as they are; other
		// paths get "/text()" appended. For example, "*FILE/Name" becomes "//" + FILE +
		// "/Fields/Name/text()".
		return "//" + AssetType.valueOf(type.replace("*", "")) + "/Fields" + field + (field.endsWith("@value") ? "" : "/text()");
	}

	// ---- new file assets, typed as the original file or one derived from it

	@Override
	public File createOriginalFile() {
		// Only creates and types the object; nothing is stored or attached to a title.
		File file = new File();
		file.setFileType(FileType.ORIGINAL);
		return file;
	}

	@Override
	public File createDerivedFile() {
		File file = new File();
		file.setFileType(FileType.DERIVED);
		return file;
	}

	// ---- not served by this title module: offer associations, metadata enhancement,
	// distribution status by id, file lookup keys

	private UnsupportedOperationException notServed(String what) {
		// The exception is returned rather than thrown, so each caller writes throw
		// notServed(...). The compiler then sees that methods with a return type end in a throw.
		return new UnsupportedOperationException(what + " is not served by the PMM title manager");
	}

	/**
	 * Every method from here to the end throws UnsupportedOperationException and has no other
	 * effect.
	 */
	@Override
	public void updateDistributionStatus(Long id, String status) { throw notServed("updateDistributionStatus"); }
	@Override
	public void updateDistributionStatus(long id) { throw notServed("updateDistributionStatus"); }
	@Override
	public Title normalizeWithMetatadataEnhancement(Title title, String language, String metadataSource) { throw notServed("metadata enhancement"); }
	@Override
	public Title normalizeWithMetadataEnhancement(Title title, String eventType, String workflowInstanceID) { throw notServed("metadata enhancement"); }
	@Override
	public void addTitleAssociation(List<Long> titleIdList, Long offerTitleId) { throw notServed("offers"); }
	@Override
	public void removeAssociation(List<Long> titleIdList, Long offerTitleId) { throw notServed("offers"); }
	@Override
	public boolean isContent(Long titleID) { throw notServed("offers"); }
	@Override
	public void removeAllReferencedTitles(Long offerTitleId) { throw notServed("offers"); }
	@Override
	public Set<String> getFileLookupKeys(Asset asset) { throw notServed("file lookup keys"); }
	@Override
	public String getFileLookupKey(File file) { throw notServed("file lookup keys"); }
	@Override
	public File getFileWithLookupKey(Asset asset, String key) { throw notServed("file lookup keys"); }
	@Override
	public Collection<File> getFilesWithoutLookupKey(Asset asset) { throw notServed("file lookup keys"); }
	@Override
	public void filterFiles(Asset asset, Set<String> lookupKeys) { throw notServed("file lookup keys"); }
	@Override
	public void filterFiles(Asset asset, String key) { throw notServed("file lookup keys"); }
	@Override
	public void setLookupKey(File file, String keyPrefix) { throw notServed("file lookup keys"); }
	@Override
	public void updateWithFileMetadata(Asset asset, String keyPrefix) throws MetadataException { throw notServed("file lookup keys"); }
}
