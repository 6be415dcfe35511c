/*
 * Serves content classes and their partner associations through Hibernate Criteria and SQL
 * queries. Every read goes to session(), so nothing is kept between calls. Each successful write
 * flushes and then calls touch(), which stamps row 1 of cms_content_class_update;
 * getContentClassLastUpdateDate reads that stamp back. Partner rows are handed out as detached
 * copies built by describe. The metadata a partner sees comes from merge, which walks the
 * partner's parent chain and lays each level over the content class metadata; apply uses that
 * result to fill title defaults. Hibernate failures are rethrown as
 * ContentClassPersistenceException with a message naming what was read or written.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * The content class service over the PMM Hibernate session factory (mappings ContentClass.hbm.xml,
 * tables in sql/content.sql). It works in the transaction of its caller: the session is the one
 * bound to the running transaction. The metadata of a content class and of a content class partner
 * is stored whole with its row.
 */
public class ContentClassServiceHibernate implements IContentClassService, IContentClassOptionsProvider {

	private static final Logger logger = Logger.getLogger(ContentClassServiceHibernate.class);

	private final ContentClassJaxbService jaxbService = new ContentClassJaxbService();

	// -------------------------------------------------------------------------------------------
	// Service
	// -------------------------------------------------------------------------------------------

	public String getServiceName() {
		// SERVICE_NAME is not declared in this class, so it is a constant inherited from one of
		// the implemented interfaces.
		return SERVICE_NAME;
	}

	public void start() {
		// Start and stop only log; the service holds no resources of its own.
		logger.info("Content class service started");
	}

	public void stop() {
		logger.info("Content class service stopped");
	}

	// -------------------------------------------------------------------------------------------
	// Content classes
	// -------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException {
		try {
			List<ContentClass> contentClasses = session().createCriteria(ContentClass.class).addOrder(Order.asc("name")).list();
			// withoutMetadata returns new objects rather than the session's managed instances, so
			// callers never receive the stored metadata.
			return withoutMetadata(contentClasses);
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the content classes", e);
		}
	}

	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException {
		List<ContentClass> result = new ArrayList<ContentClass>();
		// Ids come in ascending order, and an id whose content class row is gone is skipped.
		for (Long id : getPartnerContentClassIds(partnerId)) {
			ContentClass cc = load(id);
			if (cc != null) {
				result.add(cc);
			}
		}
		return withoutMetadata(result);
	}

	public ContentClass getContentClassById(long contentClassId) throws ContentClassPersistenceException {
		try {
			return load(contentClassId);
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read content class " + contentClassId, e);
		}
	}

	public Long getContentClassIdByName(String contentClassName) throws ContentClassPersistenceException {
		// The name is trimmed and compared ignoring case, so " news " finds a class stored as
		// News.
		ContentClass cc = getContentClassByName(contentClassName);
		return cc == null ? null : cc.getId();
	}

	public ContentClass getContentClassByName(String name) throws ContentClassPersistenceException {
		if (name == null) {
			return null;
		}
		try {
			// uniqueResult throws when more than one row matches; that is a HibernateException and
			// is wrapped below. saveContentClass keeps names unique ignoring case.
			return (ContentClass) session().createCriteria(ContentClass.class)
					.add(Restrictions.eq("name", name.trim()).ignoreCase()).uniqueResult();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read content class " + name, e);
		}
	}

	public Long getDefaultContentClassId() throws ContentClassPersistenceException {
		try {
			// When several classes are marked default, the smallest id wins; with none, the min
			// projection yields null.
			return (Long) session().createCriteria(ContentClass.class).add(Restrictions.eq("default", Boolean.TRUE))
					.setProjection(Projections.min("id")).uniqueResult();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the default content class", e);
		}
	}

	public boolean contentClassNameExists(String contentClassName) throws ContentClassPersistenceException {
		return getContentClassIdByName(contentClassName) != null;
	}

	/**
	 * Inserts the content class, or updates the stored one of the same id; the id of the stored
	 * row is set on the given object. The allowed content classes of its reference title are
	 * resolved by name.
	 */
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
		// A null class, a null name or a blank name is rejected before any query runs.
		if (contentClass == null || contentClass.getName() == null || contentClass.getName().trim().isEmpty()) {
			throw new ContentClassPersistenceException("A content class needs a name");
		}
		try {
			Long sameName = getContentClassIdByName(contentClass.getName());
			// A new class (null id) whose name is taken also fails, because equals(null) is false.
			// For example, with Movies stored as id 5, saving id 5 under that name passes, while
			// saving a new class named movies throws.
			if (sameName != null && !sameName.equals(contentClass.getId())) {
				throw new ContentClassPersistenceException("A content class named " + contentClass.getName() + " exists already");
			}
			// Resolved before merge, so that the stored reference title names rows that exist; an
			// unknown allowed name aborts the save here.
			resolveAllowedContentClasses(contentClass.getMetadata());
			// merge returns a managed instance and leaves the argument detached, which is why the
			// id is copied back afterwards.
			ContentClass saved = (ContentClass) session().merge(contentClass);
			// Flushing here runs the SQL inside this try, so a database failure is wrapped and
			// touch() is not reached.
			session().flush();
			contentClass.setId(saved.getId());
			touch();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not save content class " + contentClass.getName(), e);
		}
	}

	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);
		// A single id takes the same path as a batch, with the same checks.
		deleteContentClassesById(ids);
	}

	/**
	 * Checks every id before deleting any, so that either all go or none.
	 */
	public void deleteContentClassesById(Collection<Long> idToDelete) throws ContentClassPersistenceException {
		List<ContentClass> toDelete = new ArrayList<ContentClass>();
		// Every id is loaded and checked before any delete. The first missing, system or
		// title-bound class throws, and nothing is removed.
		for (Long id : idToDelete) {
			ContentClass cc = load(id);
			if (cc == null) {
				throw new ContentClassPersistenceException("Content class " + id + " does not exist");
			}
			// The default content class and the series and category classes are the system ones.
			if (cc.isDefault() || cc.getType() == ContentClass.Type.Series || cc.getType() == ContentClass.Type.Category) {
				throw new ContentClassPersistenceException("Content class " + cc.getName() + " is a system content class");
			}
			if (contentClassAssociatedWithTitle(id)) {
				throw new ContentClassPersistenceException("Content class " + cc.getName() + " is associated with titles");
			}
			toDelete.add(cc);
		}
		try {
			for (ContentClass cc : toDelete) {
				// The partner list holds detached copies, so each row is loaded again by id to get
				// an instance the session can delete. Partner rows go before the class row.
				for (ContentClassPartner partner : getContentClassPartnersByContentClassId(cc.getId(), false, false)) {
					session().delete(session().load(ContentClassPartner.class, partner.getId()));
				}
				session().delete(cc);
			}
			// One flush covers all the deletes, and the update stamp is written once for the whole
			// batch.
			session().flush();
			touch();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not delete content classes " + idToDelete, e);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Content class partners
	// -------------------------------------------------------------------------------------------

	/**
	 * @param enforceCCPartnerAssociation when true, null is returned unless the partner is tagged to
	 *        the content class; when false, a partner with no row of its own gets an empty one.
	 */
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation)
			throws ContentClassPersistenceException {
		// Looked up by the content class and partner pair; the pair is expected to be unique.
		ContentClassPartner partner = findPartner(contentClassId, partnerId);
		if (partner == null) {
			if (enforceCCPartnerAssociation) {
				return null;
			}
			// Without enforcement, an unsaved partner object with a null id and null metadata is
			// built, but only when both the content class and the partner exist.
			ContentClass cc = load(contentClassId);
			Partner pmmPartner = loadPartner(partnerId);
			if (cc == null || pmmPartner == null) {
				return null;
			}
			partner = new ContentClassPartner(contentClassId, partnerId);
		}
		// describe adds the content class name and type and the partner name and provider id.
		return describe(partner);
	}

	public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		ContentClassPartner partner = findPartner(contentClassId, partnerId);
		// Unlike getContentClassPartner, no partner object is ever built when the row is missing.
		return partner == null ? null : describe(partner);
	}

	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {
		// Ingest keeps the fields marked hideInUIOnly; the view variant drops them.
		return merge(contentClassId, partnerId, false);
	}

	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {
		return merge(contentClassId, partnerId, true);
	}

	public void saveContentClassPartner(ContentClassPartner partner) throws ContentClassPersistenceException {
		if (partner == null || partner.getContentClassId() == null || partner.getPartnerId() == null) {
			throw new ContentClassPersistenceException("A content class partner needs a content class and a partner");
		}
		try {
			// The row is chosen by the content class and partner pair, and its id replaces any id
			// the caller set, so merge updates that row instead of inserting a second one.
			ContentClassPartner existing = findPartner(partner.getContentClassId(), partner.getPartnerId());
			partner.setId(existing == null ? null : existing.getId());
			if (existing != null) {
				// The instance findPartner loaded is evicted from the session before the caller's
				// state is merged.
				session().evict(existing);
			}
			ContentClassPartner saved = (ContentClassPartner) session().merge(partner);
			session().flush();
			partner.setId(saved.getId());
			touch();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not save the content class partner", e);
		}
	}

	public void deleteContentClassPartner(ContentClassPartner ccPartner) throws ContentClassPersistenceException {
		// The row is found by the pair; the id of ccPartner is not used.
		ContentClassPartner existing = findPartner(ccPartner.getContentClassId(), ccPartner.getPartnerId());
		if (existing == null) {
			throw new ContentClassPersistenceException("Content class " + ccPartner.getContentClassId()
					+ " has no partner " + ccPartner.getPartnerId());
		}
		try {
			session().delete(existing);
			session().flush();
			touch();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not delete the content class partner", e);
		}
	}

	/**
	 * @param partnerIds comma-delimited partner ids; a value that is not a list of ids is taken as
	 *        a user name, whose partners are used.
	 */
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String partnerIds) throws ContentClassPersistenceException {
		// No type filter, so every content class of each partner is listed.
		return partnerMap(partnerIds, null);
	}

	public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		// Only Category classes count, and a partner with none of them is left out of the map.
		return partnerMap(userName, ContentClass.Type.Category);
	}

	public Map<Long, String> getContentClasses(String userName) {
		// Kept in first-seen order: a class shared by several partners keeps the position of its
		// first partner and appears once.
		Map<Long, String> contentClasses = new LinkedHashMap<Long, String>();
		try {
			for (ContentClassPartnerList partner : partnerMap(userName, null).values()) {
				for (ContentClass cc : partner.getContentClasses()) {
					contentClasses.put(cc.getId(), cc.getName());
				}
			}
		} catch (ContentClassPersistenceException e) {
			// This method declares no checked exception, so a read failure is rethrown unchecked.
			throw new IllegalStateException("Could not read the content classes of user " + userName, e);
		}
		return contentClasses;
	}

	public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		return findPartner(contentClassId, partnerId) != null;
	}

	@SuppressWarnings("unchecked")
	public List<Long> getPartnerContentClassIds(long partnerId) throws ContentClassPersistenceException {
		try {
			// Returns only the content class ids, in ascending order.
			return session().createCriteria(ContentClassPartner.class).add(Restrictions.eq("partnerId", partnerId))
					.setProjection(Projections.property("contentClassId")).addOrder(Order.asc("contentClassId")).list();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the content classes of partner " + partnerId, e);
		}
	}

	/**
	 * @param fetchMetadata false leaves the metadata out of the returned copies
	 * @param isValidate true leaves out the partners that no longer exist
	 */
	@SuppressWarnings("unchecked")
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long id, boolean fetchMetadata, boolean isValidate)
			throws ContentClassPersistenceException {
		List<ContentClassPartner> result = new ArrayList<ContentClassPartner>();
		try {
			List<ContentClassPartner> partners = session().createCriteria(ContentClassPartner.class)
					.add(Restrictions.eq("contentClassId", id)).addOrder(Order.asc("partnerId")).list();
			for (ContentClassPartner partner : partners) {
				// describe builds a detached copy; clearing its metadata below leaves the stored
				// row's metadata untouched.
				ContentClassPartner copy = describe(partner);
				// describe leaves the partner name null when the partner row is gone, so
				// validation drops those rows. A partner stored with a null name is dropped as
				// well.
				if (isValidate && copy.getPartnerName() == null) {
					continue;
				}
				if (!fetchMetadata) {
					copy.setMetadata(null);
				}
				result.add(copy);
			}
			return result;
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the partners of content class " + id, e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException {
		List<ContentClassPartner> result = new ArrayList<ContentClassPartner>();
		try {
			// Ordered by row id; every copy loses its metadata but keeps the names from describe.
			for (ContentClassPartner partner : (List<ContentClassPartner>) session().createCriteria(ContentClassPartner.class)
					.addOrder(Order.asc("id")).list()) {
				ContentClassPartner copy = describe(partner);
				copy.setMetadata(null);
				result.add(copy);
			}
			return result;
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the content class partners", e);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Titles
	// -------------------------------------------------------------------------------------------

	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {
		// Ingest keeps fields hidden from console users, so their defaults are still applied.
		apply(title, false);
	}

	public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException {
		apply(title, true);
	}

	public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
		try {
			Long count = (Long) session().createCriteria(Title.class).add(Restrictions.eq("contentClassId", contentClassId))
					.setProjection(Projections.rowCount()).uniqueResult();
			// The row-count projection returns a Long; null or zero both mean no titles.
			return count != null && count > 0;
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not count the titles of content class " + contentClassId, e);
		}
	}

	public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException {
		Title title;
		try {
			title = (Title) session().get(Title.class, titleId);
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read title " + titleId, e);
		}
		// A missing title, or one without a content class, counts as not a category package.
		if (title == null || title.getContentClassId() == null) {
			return false;
		}
		return getContentClassTypeById(title.getContentClassId()) == ContentClass.Type.Category;
	}

	/**
	 * True when a title of the parent (title group) content class references a title of the
	 * allowed content class.
	 */
	@SuppressWarnings("unchecked")
	public boolean isTitleAssociatedBetweenContentClasses(long parentContentClassId, long allowedContentClassId)
			throws ContentClassPersistenceException {
		// Looked up on every call; null means no title manager is registered.
		ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
		if (titleManager == null) {
			throw new ContentClassPersistenceException("The title manager is not available");
		}
		try {
			// The ids of all titles of the parent class, each treated as an offer whose references
			// are read.
			List<Long> groupIds = session().createCriteria(Title.class).add(Restrictions.eq("contentClassId", parentContentClassId))
					.setProjection(Projections.id()).list();
			for (Long groupId : groupIds) {
				List<Long> referenced = titleManager.getReferencedTitleIdsFromOffer(groupId);
				if (referenced == null || referenced.isEmpty()) {
					continue;
				}
				// Counts the referenced titles that belong to the allowed class and stops at the
				// first group with a hit. If group 10 references titles 3 and 4 and title 4 has
				// the allowed class, group 11 is never read.
				Long count = (Long) session().createCriteria(Title.class).add(Restrictions.in("id", referenced))
						.add(Restrictions.eq("contentClassId", allowedContentClassId)).setProjection(Projections.rowCount()).uniqueResult();
				if (count != null && count > 0) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new ContentClassPersistenceException("Could not read the titles of content class " + parentContentClassId, e);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Import and export
	// -------------------------------------------------------------------------------------------

	public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
		return jaxbService.marshalContentClass(cc, null);
	}

	public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
		return jaxbService.unmarshalContentClass(xml, null);
	}

	public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		return jaxbService.marshalContentClass(cc, partners);
	}

	public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		return jaxbService.unmarshalContentClass(xml, partners);
	}

	public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
		if (name == null) {
			return null;
		}
		try {
			// The name must match exactly, not ignoring case as for content classes.
			// setMaxResults(1) keeps duplicate names from throwing, and whichever row the database
			// returns first is used.
			Partner partner = (Partner) session().createCriteria(Partner.class).add(Restrictions.eq("name", name)).setMaxResults(1).uniqueResult();
			return partner == null ? null : partner.getId();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read partner " + name, e);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Types
	// -------------------------------------------------------------------------------------------

	public Long getSeriesContentClassId() throws ContentClassPersistenceException {
		// With several classes of a type, the smallest id is returned; with none, null.
		return firstIdOfType(ContentClass.Type.Series);
	}

	public Long getCategoryContentClassId() throws ContentClassPersistenceException {
		return firstIdOfType(ContentClass.Type.Category);
	}

	public Long getOfferContentClassId() throws ContentClassPersistenceException {
		return firstIdOfType(ContentClass.Type.Offer);
	}

	@SuppressWarnings("unchecked")
	public List<Long> getTitleGroupContentClassesIds() throws ContentClassPersistenceException {
		try {
			// Offer is the type that isTitleGroup treats as a title group.
			return session().createCriteria(ContentClass.class).add(Restrictions.eq("type", ContentClass.Type.Offer))
					.setProjection(Projections.id()).addOrder(Order.asc("id")).list();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the title group content classes", e);
		}
	}

	public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
		ContentClass cc = getContentClassById(id);
		return cc == null ? null : cc.getType();
	}

	public ContentClassType getContentClassType(int id) throws ContentClassPersistenceException {
		try {
			// The id is the ordinal of ContentClass.Type, so 3 reads the Offer row.
			return (ContentClassType) session().get(ContentClassType.class, id);
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read content class type " + id, e);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Options and changes
	// -------------------------------------------------------------------------------------------

	/**
	 * Collects the options of the fields of every content class and content class partner, keyed
	 * by field path; for a path held by several, the options read last win per key.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException {
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		try {
			// The class rows are read before the partner rows, so a partner option overrides a
			// class option with the same value. If a class gives genre drama=Drama and a partner
			// gives drama=Dramatic and comedy=Comedy, genre ends up as drama=Dramatic,
			// comedy=Comedy.
			for (ContentClass cc : (List<ContentClass>) session().createCriteria(ContentClass.class).list()) {
				addOptions(result, cc.getMetadata());
			}
			for (ContentClassPartner partner : (List<ContentClassPartner>) session().createCriteria(ContentClassPartner.class).list()) {
				addOptions(result, partner.getMetadata());
			}
			return result;
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the field options of the content classes", e);
		}
	}

	public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException {
		try {
			// Reads the stamp that touch() writes; returns null when row 1 is absent.
			return (Date) session().createSQLQuery("SELECT update_date FROM cms_content_class_update WHERE id = 1").uniqueResult();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the content class update date", e);
		}
	}

	/**
	 * Nothing is kept between calls: every read goes to the session, so a change is seen at once;
	 * the change is only recorded in the update date that clients poll.
	 */
	public void updateContentClassCache(long contentClassId, boolean isDelete) {
		logger.debug("Content class " + contentClassId + (isDelete ? " deleted" : " changed"));
		// Only the stamp changes, so clients polling getContentClassLastUpdateDate see the change.
		touch();
	}

	// -------------------------------------------------------------------------------------------
	// Helpers
	// -------------------------------------------------------------------------------------------

	private Session session() {
		// The session bound to the caller's transaction; nothing here opens or commits a
		// transaction.
		return HibernateContext.getContext().getCurrentSession();
	}

	private ContentClass load(long id) {
		// get returns null when no row has the id, which callers treat as not found.
		return (ContentClass) session().get(ContentClass.class, id);
	}

	private Partner loadPartner(long partnerId) {
		return (Partner) session().get(Partner.class, partnerId);
	}

	private void touch() {
		// Only row 1 is updated, and no exception is wrapped here, so callers invoke it inside
		// their own try blocks.
		session().createSQLQuery("UPDATE cms_content_class_update SET update_date = ? WHERE id = 1")
				.setTimestamp(0, new Date()).executeUpdate();
	}

	private ContentClassPartner findPartner(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		try {
			// More than one row for the same pair would make uniqueResult throw;
			// saveContentClassPartner reuses the existing row to avoid that.
			return (ContentClassPartner) session().createCriteria(ContentClassPartner.class)
					.add(Restrictions.eq("contentClassId", contentClassId)).add(Restrictions.eq("partnerId", partnerId))
					.uniqueResult();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read partner " + partnerId + " of content class " + contentClassId, e);
		}
	}

	/**
	 * A detached copy of the partner row with the names of its content class and partner.
	 */
	private ContentClassPartner describe(ContentClassPartner stored) {
		ContentClassPartner copy = new ContentClassPartner(stored.getContentClassId(), stored.getPartnerId());
		copy.setId(stored.getId());
		// The copy gets the stored metadata object itself, not a duplicate of it.
		copy.setMetadata(stored.getMetadata());
		// A missing content class or partner row leaves its names, type or provider id null on the
		// copy; nothing is thrown.
		ContentClass cc = stored.getContentClassId() == null ? null : load(stored.getContentClassId());
		if (cc != null) {
			copy.setContentClassName(cc.getName());
			copy.setContentClassType(cc.getType());
		}
		Partner partner = stored.getPartnerId() == null ? null : loadPartner(stored.getPartnerId());
		if (partner != null) {
			copy.setPartnerName(partner.getName());
			copy.setProviderId(partner.getProviderId());
		}
		return copy;
	}

	private List<ContentClass> withoutMetadata(List<ContentClass> contentClasses) {
		List<ContentClass> result = new ArrayList<ContentClass>();
		for (ContentClass cc : contentClasses) {
			// The metadata stays null, while the type is copied so that isTitleGroup still works
			// on the copy.
			ContentClass copy = new ContentClass();
			copy.setId(cc.getId());
			copy.setName(cc.getName());
			copy.setDescription(cc.getDescription());
			copy.setVersion(cc.getVersion());
			copy.setDefault(cc.isDefault());
			copy.setType(cc.getType());
			copy.setSpecialUsage(cc.getSpecialUsage());
			result.add(copy);
		}
		return result;
	}

	private Long firstIdOfType(ContentClass.Type type) throws ContentClassPersistenceException {
		try {
			// The min projection yields null when no class has the type.
			return (Long) session().createCriteria(ContentClass.class).add(Restrictions.eq("type", type))
					.setProjection(Projections.min("id")).uniqueResult();
		} catch (HibernateException e) {
			throw new ContentClassPersistenceException("Could not read the " + type + " content class", e);
		}
	}

	private void resolveAllowedContentClasses(ContentClassMetadata metadata) throws ContentClassPersistenceException {
		if (metadata == null || metadata.getReferenceTitle() == null) {
			return;
		}
		ReferenceTitle referenceTitle = metadata.getReferenceTitle();
		List<ContentClass> resolved = new ArrayList<ContentClass>();
		for (ContentClass allowed : referenceTitle.getAllowedContentClasses()) {
			// Looked up by trimmed name, ignoring case, so only the name of each allowed entry
			// matters.
			ContentClass stored = getContentClassByName(allowed.getName());
			if (stored == null) {
				throw new ContentClassPersistenceException("Allowed content class " + allowed.getName() + " does not exist");
			}
			// The stored reference carries only the id, name and type of the allowed class, never
			// its metadata.
			ContentClass reference = new ContentClass();
			reference.setId(stored.getId());
			reference.setName(stored.getName());
			reference.setType(stored.getType());
			resolved.add(reference);
		}
		// The list is replaced on the caller's own metadata object, so the caller sees the
		// resolved entries after saving.
		referenceTitle.setAllowedContentClasses(resolved);
	}

	private Map<Long, ContentClassPartnerList> partnerMap(String partnersOrUser, ContentClass.Type type)
			throws ContentClassPersistenceException {
		Map<Long, ContentClassPartnerList> result = new LinkedHashMap<Long, ContentClassPartnerList>();
		// A null or blank argument gives an empty map without any lookup.
		if (partnersOrUser == null || partnersOrUser.trim().isEmpty()) {
			return result;
		}
		List<Partner> partners = new ArrayList<Partner>();
		// A list of digit runs separated by commas, spaces allowed, is read as partner ids; "3,
		// 7,12" gives 3, 7 and 12. Anything else, such as "3;7", is taken as a user name.
		if (partnersOrUser.trim().matches("[0-9]+(\\s*,\\s*[0-9]+)*")) {
			for (String id : partnersOrUser.split(",")) {
				Partner partner = loadPartner(Long.parseLong(id.trim()));
				// Ids with no partner row are skipped silently.
				if (partner != null) {
					partners.add(partner);
				}
			}
		} else {
			IPartnerUserManager partnerUserManager = ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
			if (partnerUserManager == null) {
				throw new ContentClassPersistenceException("The partner user manager is not available");
			}
			partners.addAll(partnerUserManager.getPartnersByUserName(partnersOrUser.trim()));
		}
		for (Partner partner : partners) {
			List<ContentClass> contentClasses = new ArrayList<ContentClass>();
			// Partner classes come in ascending id order and are filtered by type when a type is
			// given.
			for (ContentClass cc : getPartnerContentClassesWithoutMetadata(partner.getId())) {
				if (type == null || type == cc.getType()) {
					contentClasses.add(cc);
				}
			}
			if (!contentClasses.isEmpty()) {
				// Keyed by partner id in the order the partners were gathered; a partner id given
				// twice keeps its first position.
				result.put(partner.getId(), new ContentClassPartnerList(partner.getId(), partner.getName(), contentClasses));
			}
		}
		return result;
	}

	/**
	 * The metadata of the content class, overlaid by that of each content class partner from the
	 * topmost parent partner down to the given partner. A field of a lower level replaces the
	 * field of the same path; an asset of a lower level replaces the settings of the asset.
	 */
	@SuppressWarnings("unchecked")
	private ContentClassPartner merge(long contentClassId, long partnerId, boolean forView) throws ContentClassPersistenceException {
		ContentClass cc = getContentClassById(contentClassId);
		Partner partner = loadPartner(partnerId);
		if (cc == null || partner == null) {
			return null;
		}
		// Starting at the given partner, each step finds the partner that lists the current one as
		// a child and takes the first match. addFirst puts the topmost partner first, so a chain 1
		// above 4 above 9 becomes [1, 4, 9].
		LinkedList<Long> chain = new LinkedList<Long>();
		Long current = partnerId;
		// The contains check ends the walk on a loop: if 9's parent is 4 and 4's parent is 9, the
		// chain stops at [4, 9].
		while (current != null && !chain.contains(current)) {
			chain.addFirst(current);
			List<Partner> parents = session()
					.createQuery("SELECT p FROM Partner p JOIN p.childPartnerList c WHERE c.id = :id")
					.setLong("id", current).list();
			current = parents.isEmpty() ? null : parents.get(0).getId();
		}
		ContentClassMetadata merged = new ContentClassMetadata();
		// The content class level goes first so that every partner level overrides it.
		overlay(merged, cc.getMetadata(), forView);
		for (Long id : chain) {
			// Levels with no partner row add nothing, so an untagged partner still gets the
			// content class metadata plus any parent overrides.
			ContentClassPartner level = findPartner(contentClassId, id);
			if (level != null) {
				overlay(merged, level.getMetadata(), forView);
			}
		}
		// The result is not a stored row: its id and partner row are absent, and it is never
		// saved.
		ContentClassPartner result = new ContentClassPartner(contentClassId, partnerId);
		result.setContentClassName(cc.getName());
		result.setContentClassType(cc.getType());
		result.setPartnerName(partner.getName());
		result.setProviderId(partner.getProviderId());
		result.setMetadata(merged);
		return result;
	}

	private void overlay(ContentClassMetadata target, ContentClassMetadata source, boolean forView) {
		if (source == null) {
			return;
		}
		if (source.getReferenceTitle() != null) {
			// The reference title of the lowest level that has one replaces the earlier one whole.
			target.setReferenceTitle(source.getReferenceTitle());
		}
		// getAssetList returns null for an empty asset map, so an empty level stops here.
		if (source.getAssetList() == null) {
			return;
		}
		for (ContentClassAsset asset : source.getAssetList()) {
			// The new asset takes every setting from this level alone; earlier levels' limits and
			// flags are not combined with it.
			ContentClassAsset into = new ContentClassAsset(asset.getPath());
			into.setMin(asset.getMin());
			into.setMax(asset.getMax());
			into.setBatchMin(asset.getBatchMin());
			into.setBatchMax(asset.getBatchMax());
			into.setHideFileView(asset.isHideFileView());
			into.setRequiresFile(asset.isRequiresFile());
			into.setDisabled(asset.isDisabled());
			ContentClassAsset previous = target.getAsset(asset.getPath());
			// Fields from the earlier level for the same path are carried in first. In view mode,
			// those that this level marks hideInUIOnly are dropped.
			if (previous != null && previous.getFieldList() != null) {
				for (ContentClassField field : previous.getFieldList()) {
					if (forView && hiddenInUI(asset, field.getPath())) {
						continue;
					}
					into.addField(field, false);
				}
			}
			if (asset.getFieldList() != null) {
				for (ContentClassField field : asset.getFieldList()) {
					// Fields hidden from console users are processed on ingest but not shown.
					if (forView && field.hideInUIOnly()) {
						continue;
					}
					// Fields of this level are added as copies after the carried fields, so later
					// overlays do not touch the stored field objects.
					into.addField(new ContentClassField(field), false);
				}
			}
			// addAsset puts by path into the LinkedHashMap, so the earlier asset is replaced but
			// keeps its original position.
			target.addAsset(into);
		}
	}

	/**
	 * Gives the title the default content class when it has none, then sets the default values of
	 * the merged metadata on the fields that the title's assets do not hold yet. The asset of an
	 * asset path is the one whose type is the last part of the path.
	 */
	private void apply(Title title, boolean forView) throws ContentClassPersistenceException {
		// The default id is written onto the title itself, even when a later step returns early.
		if (title.getContentClassId() == null) {
			Long defaultId = getDefaultContentClassId();
			if (defaultId == null) {
				throw new ContentClassPersistenceException("The title has no content class and there is no default content class");
			}
			title.setContentClassId(defaultId);
		}
		if (getContentClassById(title.getContentClassId()) == null) {
			throw new ContentClassPersistenceException("Content class " + title.getContentClassId() + " does not exist");
		}
		// Without a partner, only the content class is assigned and no defaults are applied.
		if (title.getPartnerId() == null) {
			return;
		}
		ContentClassPartner merged = merge(title.getContentClassId(), title.getPartnerId(), forView);
		// Nothing is applied when there is no merged result, no merged assets or no root asset on
		// the title.
		if (merged == null || merged.getMetadata().getAssetList() == null || title.getAsset() == null) {
			return;
		}
		List<Asset> assets = new ArrayList<Asset>();
		// The root asset and all of its descendants are candidates, so several assets of one type
		// each get the defaults.
		assets.add(title.getAsset());
		if (title.getAsset().getAllDescendantAssets() != null) {
			assets.addAll(title.getAsset().getAllDescendantAssets());
		}
		for (ContentClassAsset ccAsset : merged.getMetadata().getAssetList()) {
			// The type is the text after the last slash, so "movie/preview" gives "preview"; a
			// path without a slash is used whole, because lastIndexOf returns -1.
			String assetType = ccAsset.getPath().substring(ccAsset.getPath().lastIndexOf('/') + 1);
			if (ccAsset.getFieldList() == null) {
				continue;
			}
			for (Asset asset : assets) {
				if (!assetType.equals(asset.getType())) {
					continue;
				}
				for (ContentClassField field : ccAsset.getFieldList()) {
					// Only fields with a default are set, and only where the asset holds no value
					// at that path, so existing values are never overwritten.
					if (field.getDefaultValue() != null && asset.getFirstField(field.getPath()) == null) {
						asset.updateFieldValue(field.getPath(), field.getDefaultValue());
					}
				}
			}
		}
	}

	/**
	 * The current level's flags decide whether an inherited field is hidden; a null path or a
	 * level without fields hides nothing.
	 */
	private boolean hiddenInUI(ContentClassAsset asset, String path) {
		if (asset.getFieldList() == null || path == null) {
			return false;
		}
		for (ContentClassField field : asset.getFieldList()) {
			if (field.hideInUIOnly() && path.equals(field.getPath())) {
				return true;
			}
		}
		return false;
	}

	private void addOptions(Map<String, Map<String, String>> result, ContentClassMetadata metadata) {
		if (metadata == null || metadata.getAssetList() == null) {
			return;
		}
		for (ContentClassAsset asset : metadata.getAssetList()) {
			if (asset.getFieldList() == null) {
				continue;
			}
			for (ContentClassField field : asset.getFieldList()) {
				if (field.getOptions() == null) {
					continue;
				}
				for (ContentClassOption option : field.getOptions()) {
					// Null options are skipped; the field path is the outer key, and a field's map
					// is created on first use.
					if (option == null) {
						continue;
					}
					Map<String, String> options = result.get(field.getPath());
					if (options == null) {
						options = new LinkedHashMap<String, String>();
						result.put(field.getPath(), options);
					}
					options.put(option.getValue(), option.getDisplayName());
				}
			}
		}
	}
}
