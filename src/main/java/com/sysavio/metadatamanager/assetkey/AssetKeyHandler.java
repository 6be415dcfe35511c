package com.sysavio.metadatamanager.assetkey;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Keeps the asset keys of stored assets in the key table (IdDAO): for each asset of a tree, the
 * identifier values that its specifications give it, under their TTV xpaths, as a JSON object
 * nested along the xpath steps (/Fields/Id/@type=v gives {"Fields":{"Id":{"@type":"v"}}}). The
 * unique indexes on the table keep the keys unique.
 */
public class AssetKeyHandler {

	private static final ObjectMapper JSON = new ObjectMapper();

	private final IdDAO idDAO;

	public AssetKeyHandler(IdDAO idDAO) {
		this.idDAO = idDAO;
	}

	/**
	 * Replaces the stored keys of the tree of the given root asset with its current keys: a row for
	 * every asset (its document is found by its asset id, TTVId), with no keys as {}.
	 */
	public void updateAssetKeys(Asset rootAsset) throws MetadataException {
		Map<Asset, String> data = new LinkedHashMap<Asset, String>();
		for (Asset asset : tree(rootAsset)) {
			data.put(asset, toJson(getKeys(asset, null)));
		}
		idDAO.deleteKeys(rootAsset.getId());
		if (!data.isEmpty()) {
			idDAO.saveKeys(data);
		}
	}

	public void removeAssetKeys(Asset rootAsset) {
		idDAO.deleteKeys(rootAsset.getId());
	}

	/**
	 * @throws MetadataException when a key of an asset of the tree is stored for another document
	 */
	public void validateForPersistence(Asset rootAsset) throws MetadataException {
		for (Asset asset : tree(rootAsset)) {
			SearchCriteria keys = getKeys(asset);
			if (keys.isEmptyCriteria()) {
				continue;
			}
			for (Long documentId : idDAO.getDocumentId(keys)) {
				if (documentId.longValue() != rootAsset.getId()) {
					throw new MetadataException("Asset[" + (rootAsset.getId() > 0 ? String.valueOf(asset.getId()) : asset.getAssetType())
							+ "] has key(s) which is/are not unique in the system. " + keys);
				}
			}
		}
	}

	/**
	 * @return the documents whose stored asset keys match all the criteria
	 */
	public List<Document> searchForFullDoc(SearchCriteria criteria) {
		return idDAO.getDocuments(criteria);
	}

	/**
	 * @return the ids of the documents whose stored asset keys match all the criteria
	 */
	public Collection<Long> searchForDocId(SearchCriteria criteria) {
		return idDAO.getDocumentId(criteria);
	}

	/**
	 * @return the keys of the specifications whose key changed in the asset's last merge (all for an
	 *         asset not merged), those that a save must check
	 */
	SearchCriteria getKeys(Asset asset) {
		return getKeys(asset, asset.getSpecHandlersForValidation());
	}

	/**
	 * @param handlers the specifications to read the keys by; all of them when null
	 * @return TTV xpath to value of the identifiers that the specifications read from the asset
	 */
	SearchCriteria getKeys(Asset asset, Collection<ISpecHandler> handlers) {
		SearchCriteria keys = new SearchCriteria();
		if (handlers == null && SpecHandlerFactory.getHandlers() != null) {
			handlers = SpecHandlerFactory.getHandlers().values();
		}
		if (handlers == null) {
			return keys;
		}
		for (ISpecHandler handler : handlers) {
			IIdentifier identifier = handler.extractId(asset);
			if (identifier == null || !identifier.isValidIdentifier()) {
				continue;
			}
			Map<String, String> values = identifier.getSpecIdentifiers();
			for (Map.Entry<String, String> path : identifier.getTTVPaths().entrySet()) {
				String value = values.get(path.getKey());
				if (!AssetSearchKey.ASSET_ID.toString().equals(path.getValue()) && value != null && !value.isEmpty()) {
					keys.put(path.getValue(), value);
				}
			}
		}
		return keys;
	}

	@SuppressWarnings("unchecked")
	static String toJson(SearchCriteria keys) throws MetadataException {
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> key : keys.entrySet()) {
			Map<String, Object> node = root;
			String[] steps = key.getKey().split("/");
			List<String> names = new ArrayList<String>();
			for (String step : steps) {
				if (!step.trim().isEmpty()) {
					names.add(step);
				}
			}
			for (int i = 0; i < names.size() - 1; i++) {
				Object child = node.get(names.get(i));
				if (!(child instanceof Map)) {
					child = new LinkedHashMap<String, Object>();
					node.put(names.get(i), child);
				}
				node = (Map<String, Object>) child;
			}
			if (!names.isEmpty()) {
				node.put(names.get(names.size() - 1), key.getValue());
			}
		}
		try {
			return JSON.writeValueAsString(root);
		} catch (JsonProcessingException e) {
			throw new MetadataException(e.getMessage(), e);
		}
	}

	private static List<Asset> tree(Asset rootAsset) {
		List<Asset> assets = new ArrayList<Asset>();
		collect(new AssetUtil().unWrap(rootAsset), assets);
		return assets;
	}

	private static void collect(Asset asset, List<Asset> assets) {
		if (asset == null || assets.contains(asset)) {
			return;
		}
		assets.add(asset);
		for (Asset child : asset.getImmediateChildren()) {
			collect(new AssetUtil().unWrap(child), assets);
		}
	}
}
