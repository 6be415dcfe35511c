package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SpecHandlerBase;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * This class handles data related to a TTV spec. The main concept introduced by
 * this spec is that an asset in the metamanager database that represents a TTV
 * asset can be tracked with a TTVId.
 */
public class TTVSpecHandler extends SpecHandlerBase implements ITTVDataModelHandler {

	/**
	 * The name of the root element of the TTV language.
	 */
	private static final String TTV_ROOTELEMENT_NAME = "TTVSpec";

	/**
	 * Instantiates a new TTV spec handler.
	 */
	public TTVSpecHandler() {
		// The spec and root element name set here are what the shared base class works with for
		// this handler.
		spec = Spec.TTV;
		rootElementName = TTV_ROOTELEMENT_NAME;
	}

	/**
	 * A title is written as the ECMF document that ECMFDocToAssetConverter reads back (the title
	 * REST's update): its document id and revision, the id of each asset.
	 */
	@Override
	public Document convertAssetToXMLDocument(Asset asset) {
		return new ECMFBinder().bind(Collections.singletonList(asset));
	}

	@Override
	public IIdentifier extractId(Asset asset) {
		return asset.getTTVId();
	}

	@Override
	public SearchCriteria prepareSearchPathById(List<Field> fields) {
		return null;
	}

	@Override
	public IdentifierBase getIdentifier() {
		TTVId id = new TTVId();
		// The identifier gets this handler's search service before it is handed out.
		id.setSearchService(this.searchService);
		return id;
	}

	// Each field maps to itself as its XPath.
	@Override
	protected Map<String, String> translate(List<String> fields) {
		Map<String, String> fieldsXPath = new HashMap<String, String>();
		for (String field : fields) {
			fieldsXPath.put(field, field);
		}

		return fieldsXPath;
	}

	@Override
	public TTVId getTTVId(Asset asset, Asset rootAsset) throws SearchException {
		// The asset must carry a TTVId; an id of zero or below is treated as no id and yields
		// null.
		if (asset.getTTVId().getId() <= 0) {
			return null;
		}

		return asset.getTTVId();
	}

	@Override
	public Asset getAsset(Long assetId) throws SearchException {
		TTVId ttvId = (TTVId) IdentifierFactory.getTTVIdentifier();
		ttvId.setId(assetId);
		return getMetadataManagerDAO().getAsset(ttvId, false, true);
	}

	@Override
	public boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
		return true;
	}

	@Override
	@Transactional
	public void delete(Asset asset) throws SearchException {
		metadataManagerDAO.delete(asset);
	}

	@Override
	@Transactional(readOnly = true)
	public Asset getAsset(TTVId id) throws SearchException {
		return getAsset(id, null);
	}

	@Override
	@Transactional(readOnly = true)
	public Asset getAssetWithDeletedRelationships(TTVId id) throws SearchException {
		return getAssetTree(id, null, true, false);
	}

	@Override
	@Transactional
	public Asset saveAsset(Asset asset, boolean saveAsDraft) throws MetadataException {
		return saveAsset(asset, null, null, null, saveAsDraft);
	}

	@Override
	@Transactional
	public Asset getAsset(TTVId id, String revision) throws SearchException {
		return getAssetTree(id, revision, true, true);
	}

	@Override
	@Transactional
	public List<RootAssetRevision> getRevisions(TTVId id) throws SearchException {
		Asset topLevelAsset = metadataManagerDAO.getAsset(id, true, true);
		// Only a Group has a revision history, so any other asset type is rejected here.
		if (!(topLevelAsset instanceof Group)) {
			throw new SearchException("Asset with TTVID[" + id + "] is not a top level asset, thus no revision history.");
		}

		return ((Group) topLevelAsset).getRevisions();
	}

	@Override
	@Transactional
	public Asset saveAsset(Asset asset, String revisionSource, String revisionComment, String externalRevision,
			boolean saveAsDraft) throws MetadataException {
		// Unwrapping comes before the type check, so a wrapped Group is accepted as a top-level
		// asset.
		asset = new AssetUtil().unWrap(asset);

		if (!(asset instanceof Group)) {
			throw new MetadataException("Asset:" + asset + ", is not a top level asset, can not be saved.");
		}

		// The whole tree is loaded before it is evicted from the session, because parts not yet
		// loaded can no longer be fetched lazily once evicted.
		asset.loadCompleteTree();
		AssetUtil.evictAssetTree(asset, metadataManagerDAO.getCurrentSession());

		RootAssetRevision rootAssetRevision = null;
		rootAssetRevision = new RootAssetRevision(revisionSource, revisionComment, externalRevision);
		List<Asset> toBeMergedAssets = new ArrayList<>();
		toBeMergedAssets.add(asset);

		// The merge takes a list, so the single asset is wrapped in one; only the first merged
		// asset is used below.
		List<Asset> mergedAssets = mergeSaveAssets(toBeMergedAssets, true, rootAssetRevision, false, saveAsDraft);

		if (mergedAssets != null && mergedAssets.size() > 0) {
			TTVId tid = (mergedAssets.get(0).getTTVId());
			try {
				// The caller gets a fresh read of the stored tree through its TTVId, not the
				// object passed in. A search failure is rethrown keeping only its message.
				return getAsset(tid);
			} catch (SearchException e) {
				throw new MetadataException(e.getMessage());
			}

		}

		// Reached only when the merge returned nothing.
		return null;
	}

	// All asset types are part of this spec
	@Override
	protected boolean isAssetTypePartOfSpec(String assetType) {
		return true;
	}

	@Override
	protected Asset searchNewTargetAsset(String oldTargetAssetType, Asset newAsset, Asset oldTargetAsset) {
		// The matching target in the new tree is found by the old target's TTVId.
		return newAsset.getAsset(oldTargetAsset.getTTVId().getId());
	}

	@Override
	protected Asset findAsset(Asset searchCandidate, List<Asset> searchTargets) {
		// As above: the target is found by the candidate's TTVId, which prepareSearchPathById does not give.
		for (Asset searchTarget : searchTargets) {
			if (searchTarget.getId() == searchCandidate.getId()) {
				return searchTarget;
			}
		}
		return null;
	}

	@Override
	public void checkDuplicateChildItems(Asset asset, Set<String> criteriaValueSet) throws MetadataException {
		Map<String, ISpecHandler> handlers = SpecHandlerFactory.getHandlers();
		String primarySpec = spec.toString();

		logger.debug("In TTVSpecHandler.checkDuplicateChildItems(), primarySpec is: " + primarySpec);

		// Every other registered handler is asked to check, each with its own empty set, so values
		// are not shared between specs. The caller's set is not passed on, and this spec adds no
		// check of its own.
		for (String specName : handlers.keySet()) {
			if (!specName.equalsIgnoreCase(spec.toString())) {
				ISpecHandler iSpecHandler = handlers.get(specName);
				Set<String> specCriteriaValueSet = new HashSet<>();
				iSpecHandler.checkDuplicateChildItems(asset, specCriteriaValueSet);
			}
		}
	}

	/**
	 * Copies the asset with its subtree. With keepIds the copy keeps the TTVIds, so it refers to
	 * the same stored assets; without, every asset of the copy gets an unset TTVId and is saved
	 * as a new asset.
	 *
	 * @throws AssetCopyException for an asset that is no Group, Item or File
	 */
	public Asset copyAsset(Asset asset, boolean keepIds) throws AssetCopyException {
		checkCopyable(asset);
		Asset copy = copyAssetTree(asset);
		if (!keepIds) {
			clearIds(copy);
		}
		return copy;
	}

	private void checkCopyable(Asset asset) throws AssetCopyException {
		if (asset == null) {
			throw new AssetCopyException("No asset to copy");
		}
		Class<?> type = asset.getClass();
		if (!type.equals(Group.class) && !type.equals(Item.class) && !type.equals(File.class)) {
			throw new AssetCopyException("Cannot copy an asset of class " + type.getName());
		}
		for (Relation relation : asset.getRelations()) {
			checkCopyable(relation.getTargetAsset());
		}
	}

	private void clearIds(Asset asset) {
		asset.setTTVId(new TTVId());
		for (Relation relation : asset.getRelations()) {
			clearIds(relation.getTargetAsset());
		}
	}

	@Override
	protected Asset searchTargetAssetInMemory(Asset newTargetAsset, Asset rootAsset, Asset oldAsset) {
		// A target without a positive TTVId cannot be matched in memory, so no lookup is made.
		if (newTargetAsset.getTTVId() == null || newTargetAsset.getTTVId().getId() <= 0) {
			return null;
		}

		return oldAsset.getAsset(newTargetAsset.getTTVId().getId());
	}

}
