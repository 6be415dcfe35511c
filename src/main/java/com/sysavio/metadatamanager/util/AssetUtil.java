package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.IAssetVisitor;
import com.sysavio.metadatamanager.model.NextRevision;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Helpers on asset trees.
 */
public class AssetUtil {

	private static final String CUSTOM_FIELD_PREFIX = "/Fields/CustomFields/CustomField[@name=";

	/**
	 * @return the asset object itself when the given one is a lazy-loading proxy of it
	 */
	public Asset unWrap(Asset asset) {
		if (asset == null) {
			return null;
		}
		final Asset[] unwrapped = new Asset[1];
		asset.accept(new IAssetVisitor() {
			@Override
			public void unWrap(Asset real) {
				unwrapped[0] = real;
			}
		});
		return unwrapped[0];
	}

	/**
	 * Removes, in the asset and all its descendants, the fields without a value.
	 *
	 * @return the same asset
	 */
	public static Asset deleteEmptyFields(Asset asset) {
		for (Asset a : tree(asset)) {
			for (Iterator<Field> i = a.getFields().iterator(); i.hasNext();) {
				String value = i.next().getValue();
				if (value == null || value.trim().isEmpty()) {
					i.remove();
				}
			}
		}
		return asset;
	}

	/**
	 * Records a field revision of every field of the asset and its descendants under the next
	 * revision number.
	 */
	public static void copyFieldsToFieldRevisions(Asset asset, NextRevision nextRevision) {
		for (Asset a : tree(asset)) {
			for (Field field : a.getFields()) {
				a.addFieldRevision(new FieldRevision(field, nextRevision), nextRevision);
			}
		}
	}

	/**
	 * Detaches the asset and all its descendants from the session.
	 */
	public static void evictAssetTree(Asset asset, Session session) {
		for (Asset a : tree(asset)) {
			session.evict(a);
		}
	}

	/**
	 * Drops, in the asset and all its descendants, the custom fields whose name is not defined for
	 * the asset's path.
	 *
	 * @param customFieldNames asset path to the names of its custom fields
	 */
	public static void removeInvalidCustomFields(Asset asset, Map<String, List<String>> customFieldNames) {
		for (Asset a : tree(asset)) {
			List<String> names = customFieldNames.get(a.getPath());
			for (Iterator<Field> i = a.getFields().iterator(); i.hasNext();) {
				String xpath = i.next().getTtvXPath();
				if (xpath != null && xpath.startsWith(CUSTOM_FIELD_PREFIX)) {
					String name = xpath.substring(CUSTOM_FIELD_PREFIX.length(), xpath.indexOf(']'));
					if (names == null || !names.contains(name.replace("\"", "").replace("'", ""))) {
						i.remove();
					}
				}
			}
		}
	}

	private static List<Asset> tree(Asset asset) {
		List<Asset> assets = new ArrayList<Asset>();
		collect(new AssetUtil().unWrap(asset), assets);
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
