package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;

/**
 * Copies of titles (the site copies of a master title): a copy holds its own copy of the
 * original's metadata document and, when it references the original, the original's id and the
 * version it was copied from. Registered by TitleActivator; the EJB facade TitleCopyServiceProxy
 * forwards to it.
 */
public class TitleCopyService implements ITitleCopyService {

	private ITitlePersistenceService getPersistenceService() {
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
	}

	private TTVSpecHandler getTTVSpecHandler() {
		return (TTVSpecHandler) ApplicationContextHelper.getInstance().getContext().getBean("TTVSpecHandler");
	}

	@Override
	public String getServiceName() {
		return "Title Copy Service";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	@Transactional
	public Title createTitleCopy(long titleId, boolean referenceOriginal) throws TitleCopyException {
		return createTitleCopy(getPersistenceService().get(titleId), referenceOriginal);
	}

	@Override
	@Transactional
	public Title createTitleCopy(Title title, boolean referenceOriginal) throws TitleCopyException {
		Title copy = new Title(title.getStatus());
		copy.setContentClassId(title.getContentClassId());
		copy.setPartnerId(title.getPartnerId());
		copy.setExternalLocation(title.getExternalLocation());
		Asset document = copyDocument(title);
		if (referenceOriginal) {
			copy.setOriginalId(title.getId());
			copy.setOriginalVersion(title.getVersion());
			// The metadata store keeps the documents of copies apart from those of masters.
			document.setOriginalAssetID(title.getAsset().getId());
		}
		copy.setAsset(document);
		Date now = new Date();
		copy.setCreateDate(now);
		copy.setLastModifiedTime(now);
		getPersistenceService().save(copy);
		return copy;
	}

	/** The copy takes the original's current document again (as a new revision of its own document). */
	@Override
	@Transactional
	public Title overwriteTitleCopy(long titleCopyId) throws TitleCopyException {
		Title copy = getPersistenceService().getTitleForUpdate(titleCopyId);
		if (!copy.isCopy()) {
			throw new TitleCopyException("Title [" + titleCopyId + "] is no copy of another title");
		}
		Title original = getPersistenceService().get(copy.getOriginalId());
		Asset document = copyDocument(original);
		document.setTTVId(copy.getAsset().getTTVId());
		document.setOriginalAssetID(original.getAsset().getId());
		copy.setAsset(document);
		copy.setOriginalVersion(original.getVersion());
		copy.setLastModifiedTime(new Date());
		getPersistenceService().save(copy);
		return copy;
	}

	private Asset copyDocument(Title title) throws TitleCopyException {
		try {
			return getTTVSpecHandler().copyAsset(title.getAsset(), false);
		} catch (Exception e) {
			throw new TitleCopyException("Failed to copy the document of title [" + title.getId() + "]: " + e.getMessage(), e);
		}
	}

	@Override
	public Collection<Title> getTitleCopies(long titleId) {
		List<Title> copies = new ArrayList<Title>();
		for (Long id : getTitleCopyIds(titleId)) {
			copies.add(getPersistenceService().get(id));
		}
		return copies;
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public Collection<Long> getTitleCopyIds(long titleId) {
		Query query = HibernateContext.getContext().getCurrentSession()
				.createQuery("select t.id from Title t where t.originalId = :titleId order by t.id");
		query.setParameter("titleId", titleId);
		return query.list();
	}

	/** The title this copy was made from, or null for a title that is no copy. */
	@Override
	public Title getOriginalTitle(long titleCopyId) {
		Long originalId = getOriginalTitleId(titleCopyId);
		return originalId == null ? null : getPersistenceService().get(originalId);
	}

	@Override
	@Transactional
	public Long getOriginalTitleId(long titleCopyId) {
		Title copy = (Title) HibernateContext.getContext().getCurrentSession().get(Title.class, titleCopyId);
		return copy == null ? null : copy.getOriginalId();
	}
}
