/*
 * Stores resource paths for title assets through Hibernate, using the entity name to tell key
 * frames, still images and thumbnails apart while they share one TitleAssetResource class. Each
 * public method works through the generic find, save and delete helpers in the current session.
 * For key frames and thumbnails, registering updates the first existing row instead of adding
 * another, while still images accept many paths and skip only an exact duplicate. Thumbnail reads
 * can leave out rows whose file is no longer on disk.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Keeps the resource files of the assets of titles in pmm_title_asset_resource, one kind per
 * entity name of TitleAssetResource.hbm.xml (its resource_type): a key-frames folder and a
 * thumbnail per title and asset (registering again replaces the path), still images as a list.
 */
public class TitleAssetResourceManager implements ITitleAssetResourceManager {

	private static final String SERVICE_NAME = "Title Asset Resource Manager";

	/**
	 * These are Hibernate entity names, and each one also serves as the kind argument of the
	 * helpers below.
	 */
	static final String KEY_FRAMES = "TitleKeyFrames";
	static final String STILL_IMAGE = "TitleStillImage";
	static final String THUMBNAIL = "TitleThumbnail";

	public String getServiceName() {
		return SERVICE_NAME;
	}

	public void start() {
	}

	public void stop() {
	}

	/**
	 * fileName is not stored; only the path is kept, here and in the other register methods.
	 */
	@Transactional
	public void registerKeyFrames(long titleId, long assetId, String fileName, String filePath) {
		registerOne(KEY_FRAMES, titleId, assetId, filePath);
	}

	@Transactional
	public TitleAssetResource getKeyFrames(long titleId, long assetId) {
		// Returns null when nothing is registered; if several rows exist, the first one the query
		// returns is used.
		return first(find(KEY_FRAMES, titleId, assetId, null));
	}

	@Transactional
	public List<TitleAssetResource> getKeyFrames(long titleId) {
		return find(KEY_FRAMES, titleId, null, null);
	}

	@Transactional
	public void unregisterKeyFrames(long titleId, long assetId) {
		delete(KEY_FRAMES, find(KEY_FRAMES, titleId, assetId, null));
	}

	@Transactional
	public void registerStillImage(long titleId, long assetId, String fileName, String filePath) {
		// Only an exact title, asset and path triple counts as a duplicate, so the same path under
		// another asset becomes a separate row.
		if (find(STILL_IMAGE, titleId, assetId, filePath).isEmpty()) {
			save(STILL_IMAGE, titleId, assetId, filePath);
		}
	}

	@Transactional
	public List<TitleAssetResource> getStillImages(long titleId, long assetId) {
		return find(STILL_IMAGE, titleId, assetId, null);
	}

	@Transactional
	public List<TitleAssetResource> getStillImages(long titleId) {
		return find(STILL_IMAGE, titleId, null, null);
	}

	@Transactional
	public void unregisterStillImages(long titleId, long assetId, String filePath) {
		// Removes only the rows with that exact path; the overload below removes every still image
		// of the asset.
		delete(STILL_IMAGE, find(STILL_IMAGE, titleId, assetId, filePath));
	}

	@Transactional
	public void unregisterStillImages(long titleId, long assetId) {
		delete(STILL_IMAGE, find(STILL_IMAGE, titleId, assetId, null));
	}

	@Transactional
	public void registerThumbnail(long titleId, long assetId, String fileName, String filePath) {
		registerOne(THUMBNAIL, titleId, assetId, filePath);
	}

	@Transactional
	public TitleAssetResource getThumbnail(long titleId, long assetId) {
		// Rows whose file is missing are skipped before the first is taken, so a later row whose
		// file exists can be returned; null when none is on disk.
		return first(existing(find(THUMBNAIL, titleId, assetId, null)));
	}

	/** The thumbnails whose files are still there (getUnfilterThumbnailList gives every one). */
	@Transactional
	public List<TitleAssetResource> getThumbnails(long titleId) {
		return existing(find(THUMBNAIL, titleId, null, null));
	}

	@Transactional
	public void unregisterThumbnail(long titleId, long assetId) {
		delete(THUMBNAIL, find(THUMBNAIL, titleId, assetId, null));
	}

	@Transactional
	public void unregisterResourcesForTitle(long titleId) {
		// Clears all three kinds for the title, across all its assets, within the one call.
		for (String kind : new String[] { KEY_FRAMES, STILL_IMAGE, THUMBNAIL }) {
			delete(kind, find(kind, titleId, null, null));
		}
	}

	@Transactional
	public List<TitleAssetResource> getUnfilterThumbnailList(long titleId, long assetId) {
		return find(THUMBNAIL, titleId, assetId, null);
	}

	@Transactional
	public List<TitleAssetResource> getUnfilterThumbnailList(long titleId) {
		return find(THUMBNAIL, titleId, null, null);
	}

	private void registerOne(String kind, long titleId, long assetId, String filePath) {
		// The update in place relies on the loaded entity being attached to the current session,
		// so Hibernate dirty checking writes the new path at flush with no explicit save.
		TitleAssetResource resource = first(find(kind, titleId, assetId, null));
		if (resource == null) {
			save(kind, titleId, assetId, filePath);
		} else {
			resource.setResourcePath(filePath);
		}
	}

	private void save(String kind, long titleId, long assetId, String filePath) {
		TitleAssetResource resource = new TitleAssetResource();
		resource.setTitleId(titleId);
		resource.setAssetId(assetId);
		resource.setResourcePath(filePath);
		// The entity name chooses the mapping, and so decides which resource kind the row is saved
		// as.
		getCurrentSession().save(kind, resource);
	}

	@SuppressWarnings("unchecked")
	private List<TitleAssetResource> find(String kind, long titleId, Long assetId, String filePath) {
		// titleId always restricts the query; a null assetId or filePath widens it to every asset
		// or every path.
		Criteria criteria = getCurrentSession().createCriteria(kind).add(Restrictions.eq("titleId", titleId));
		if (assetId != null) {
			criteria.add(Restrictions.eq("assetId", assetId));
		}
		if (filePath != null) {
			criteria.add(Restrictions.eq("resourcePath", filePath));
		}
		return criteria.list();
	}

	private void delete(String kind, List<TitleAssetResource> resources) {
		for (TitleAssetResource resource : resources) {
			// The entity name is passed again so Hibernate resolves the right mapping for the
			// shared class.
			getCurrentSession().delete(kind, resource);
		}
	}

	private static List<TitleAssetResource> existing(List<TitleAssetResource> resources) {
		List<TitleAssetResource> existing = new ArrayList<TitleAssetResource>();
		for (TitleAssetResource resource : resources) {
			// A path counts only when it names a regular file; directories, absent files and null
			// paths are dropped.
			if (resource.getResourcePath() != null && new File(resource.getResourcePath()).isFile()) {
				existing.add(resource);
			}
		}
		return existing;
	}

	private static TitleAssetResource first(List<TitleAssetResource> resources) {
		// Returns null for an empty list, so callers get null instead of an exception.
		return resources.isEmpty() ? null : resources.get(0);
	}

	private Session getCurrentSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
}
