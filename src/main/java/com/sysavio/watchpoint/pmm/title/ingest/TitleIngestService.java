/*
 * Ingests metadata and content into PMM titles by delegating to registry services looked up on
 * each call. Metadata calls resolve the partner and content class, merge the document into one
 * root asset through its specification handler, then create or update the title through the title
 * manager, falling back to a draft with messages when validation fails. Content calls check the
 * title and asset, report the file to the PMM service, reload the title and return its validation
 * messages. Package lookup finds the folder's single .xml file; the remaining interface methods
 * throw UnsupportedOperationException.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The title ingest service of the PMM title module (registered by TitleActivator): titles made
 * or updated from a metadata document through its specification handler, for a partner (the
 * provider id) and a content class (by name); content files registered on the assets of titles
 * (PMMService.assetArrived); the metadata file of a package folder. A title that fails validation
 * is kept as a draft, with its validation messages.
 */
public class TitleIngestService implements ITitleIngestService {

	/**
	 * Nothing is cached, so each call sees the registry's current entry; the same holds for
	 * getTitleService.
	 */
	private ITitleManager getTitleManager() {
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	private ITitleService getTitleService() {
		return ServiceRegistry.getDefault().lookup(ITitleService.class);
	}

	@Override
	public String getServiceName() {
		return "Title Ingest Service";
	}

	/**
	 * No resources are held, so start and stop have nothing to do.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/** The id of the active source or self partner with the provider id. */
	Long getPartnerId(String providerId) throws TitleIngestException {
		// TitleIngester also calls this package-private helper; only the PMMException's message
		// reaches the caller.
		try {
			return ServiceRegistry.getDefault().lookup(IPartnerManagement.class).getSourceOrSelfPartner(providerId).getId();
		} catch (PMMException e) {
			throw new TitleIngestException(e.getMessage());
		}
	}

	/** The id of the content class of the name, null for no name. */
	@Transactional
	Long getContentClassId(String contentClassName) throws TitleIngestException {
		// A null name skips the query and leaves the title without a content class; an unknown
		// name is an error.
		if (contentClassName == null) {
			return null;
		}
		// uniqueResult throws if two content classes share the name.
		ContentClass contentClass = (ContentClass) HibernateContext.getContext().getCurrentSession()
				.createQuery("from ContentClass where name = :name").setParameter("name", contentClassName).uniqueResult();
		if (contentClass == null) {
			throw new TitleIngestException("No content class has the name " + contentClassName);
		}
		return contentClass.getId();
	}

	/** Creates or updates the title; where it fails validation, it is kept as a draft. */
	ISavedTitle save(Title title, boolean create, ITitleActionSource actionSource) throws TitleIngestException {
		// Validation failure does not reach the caller: the title is stored as a draft and the
		// returned SaveResult carries the messages, so callers must inspect it to tell a draft
		// from a full save.
		try {
			return create ? getTitleManager().create(title, false, actionSource) : getTitleManager().update(title, false, actionSource);
		} catch (TitleValidationException e) {
			getTitleService().saveAsDraft(title);
			return new SaveResult(title, e.getMessages());
		}
	}

	/** The root asset that the document makes (assetId null) or merges into the asset. */
	private Asset merge(Document metadataDocument, Long assetId) throws TitleIngestException {
		List<Asset> assets;
		try {
			// A null assetId builds a new asset tree from the document; otherwise the document is
			// merged into the existing asset with that id.
			assets = assetId == null ? SpecHandlerFactory.getInstance(metadataDocument).mergeWithoutSave(metadataDocument)
					: SpecHandlerFactory.getInstance(metadataDocument).mergeWithoutSave(assetId, metadataDocument);
		} catch (Exception e) {
			throw new TitleIngestException("Failed to read the title's metadata: " + e.getMessage());
		}
		// Exactly one root asset is required: a document yielding none or two fails with "not 0"
		// or "not 2".
		if (assets == null || assets.size() != 1) {
			throw new TitleIngestException("The metadata must hold one title, not " + (assets == null ? 0 : assets.size()));
		}
		return assets.get(0);
	}

	@Override
	@Transactional
	public ISavedTitle createTitleForMetadata(Document metadataDocument, String providerId, String contentClassName,
			ITitleActionSource actionSource) throws TitleIngestException {
		// Partner and content class are resolved before merging, so an unknown provider or content
		// class fails before the document is read.
		Title title = new Title();
		title.setPartnerId(getPartnerId(providerId));
		title.setContentClassId(getContentClassId(contentClassName));
		title.setAsset(merge(metadataDocument, null));
		return save(title, true, actionSource);
	}

	@Override
	@Transactional
	public ISavedTitle updateTitleForMetadata(Document metadataDocument, Long titleId, ITitleActionSource actionSource)
			throws TitleIngestException {
		Title title = getTitleManager().getForUpdate(titleId);
		// A missing title fails here; the title's existing root asset id then directs the merge,
		// so the title must already have an asset.
		if (title == null) {
			throw new TitleIngestException("Title [" + titleId + "] does not exist");
		}
		title.setAsset(merge(metadataDocument, title.getAsset().getId()));
		return save(title, false, actionSource);
	}

	@Override
	@Transactional
	public TitleIngestResult updateTitleForContent(String objectPath, Long titlePackageId, Long assetId,
			ITitleActionSource actionSource, boolean registerPathOnly) throws TitleIngestException {
		Title title = getTitleManager().get(titlePackageId);
		// Both the title and the asset must exist; assetId must be non-null because longValue is
		// called on it.
		if (title == null || title.getAsset(assetId.longValue()) == null) {
			throw new TitleIngestException("Title [" + titlePackageId + "] has no asset [" + assetId + "]");
		}
		// registerPathOnly skips the file check, so a path can be registered without a readable
		// file behind it.
		if (!registerPathOnly && !new File(objectPath).isFile()) {
			throw new TitleIngestException("The content file " + objectPath + " cannot be read");
		}
		try {
			// Both checked exceptions from assetArrived become TitleIngestException carrying only
			// the message.
			ServiceRegistry.getDefault().lookup(IPMMService.class).assetArrived(objectPath, null, titlePackageId, assetId,
					actionSource.getComponentName(), actionSource.getEntityName(), actionSource.getID());
		} catch (PMMException | TitleValidationException e) {
			throw new TitleIngestException(e.getMessage());
		}
		// Reloaded after assetArrived so validation sees the asset with its new content.
		title = getTitleManager().get(titlePackageId);
		List<TitleValidationMessage> messages;
		// validate may return messages or throw with them; either way they end up in the result,
		// so this method never fails on validation.
		try {
			messages = getTitleManager().validate(title, false);
		} catch (TitleValidationException e) {
			messages = e.getMessages();
		}
		// No content mapping is computed here, so the result's mapping is null.
		return new TitleIngestResult(new SaveResult(title, messages), null);
	}

	@Override
	public TitleIngestResult updateTitleForContent(String objectPath, Long titlePackageId, Long assetId,
			ITitleActionSource actionSource) throws TitleIngestException {
		// Always checks that the file exists before registering it.
		return updateTitleForContent(objectPath, titlePackageId, assetId, actionSource, false);
	}

	/** The one metadata (.xml) file of the package folder, null where it holds none. */
	@Override
	public String getMetadataPathForPackage(String packageId) throws TitleIngestException {
		// The suffix match ignores case, so a.xml and B.XML both count; listFiles returns null
		// when the path is not a readable folder.
		File[] files = new File(packageId).listFiles((folder, name) -> name.toLowerCase().endsWith(".xml"));
		if (files == null) {
			throw new TitleIngestException("The package folder " + packageId + " cannot be read");
		}
		// For example, a folder holding meta.xml and extra.xml fails, while one holding only media
		// files returns null.
		if (files.length > 1) {
			throw new TitleIngestException("The package folder " + packageId + " holds several metadata files: "
					+ Arrays.toString(files));
		}
		return files.length == 0 ? null : files[0].getAbsolutePath();
	}

	/**
	 * Returned rather than thrown, so each unsupported method can write throw notServed(...) and
	 * still compile without a return value.
	 */
	private UnsupportedOperationException notServed(String what) {
		return new UnsupportedOperationException("The title ingest service does not serve " + what);
	}

	/**
	 * Every method from here down throws UnsupportedOperationException naming itself or its
	 * feature.
	 */
	@Override
	public TitleIngestResult createTitleForPackage(String packageName, String metadataPath, String objectPath, String providerId,
			ITitleActionSource actionSource) { throw notServed("createTitleForPackage"); }

	@Override
	public TitleIngestResult createTitleForMetadata(String metadataPath, String objectPath, String providerId,
			ITitleActionSource actionSource) { throw notServed("createTitleForMetadata by path"); }

	@Override
	public TitleIngestResult updateTitleForPackage(String packageName, String metadataPath, Long titleId,
			ITitleActionSource actionSource) { throw notServed("updateTitleForPackage"); }

	@Override
	public TitleIngestResult updateTitleForMetadata(String metadataPath, Long titleId, ITitleActionSource actionSource) { throw notServed("updateTitleForMetadata by path"); }

	@Override
	public TitleIngestResult updateTitleForContent(String objectPath, Long titleId, ITitleActionSource actionSource) { throw notServed("updateTitleForContent without an asset"); }

	@Override
	public TitleIngestResult updateTitleForContent(String objectPath, Title title, ITitleActionSource actionSource) { throw notServed("updateTitleForContent without an asset"); }

	@Override
	public ContentMapping getMappingForMetadata(String path) { throw notServed("content mappings"); }

	@Override
	public ContentMapping getMappingForContent(String path, String providerId) { throw notServed("content mappings"); }

	@Override
	public String generateUnmappedContentPath(String filePath, String providerId) { throw notServed("unmapped content"); }

	@Override
	public Collection<TitleAssetMapping> getUnmappedContentForTitle(Long titleId) { throw notServed("unmapped content"); }

	@Override
	public TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) { throw notServed("unmapped content"); }

	@Override
	public List<Asset> getContentAssets(Long titleId) { throw notServed("content assets"); }
}
