/*
 * Builds title asset property entries on the fly from the title's assets instead of reading stored
 * rows. Each lookup loads the title through the registered persistence service and maps each asset
 * to its id and asset type. The per-asset method reuses the per-title list and filters it, so both
 * share one source and the same empty-result rule.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the asset properties from the titles themselves, through the title persistence service.
 */
public class TitleAssetPropertyManager implements ITitleAssetPropertyManager {

	private static final String SERVICE_NAME = "Title Asset Property Manager";

	public String getServiceName() {
		return SERVICE_NAME;
	}

	public void start() {
	}

	public void stop() {
	}

	public List<TitleAssetProperty> getByTitle(Long titleId) {
		List<TitleAssetProperty> properties = new ArrayList<TitleAssetProperty>();
		Title title = getTitle(titleId);
		// A title that cannot be found gives an empty list, not null.
		if (title != null) {
			for (Asset asset : title.getAllAssets(false)) {
				properties.add(new TitleAssetProperty(titleId, asset.getId(), asset.getAssetType()));
			}
		}
		return properties;
	}

	public List<TitleAssetProperty> getByTitleAsset(Long titleId, Long assetId) {
		List<TitleAssetProperty> properties = new ArrayList<TitleAssetProperty>();
		// Filtering the whole-title list means the title is loaded once for each call, however
		// many assets it has.
		for (TitleAssetProperty property : getByTitle(titleId)) {
			if (property.getAssetId().equals(assetId)) {
				properties.add(property);
			}
		}
		return properties;
	}

	private Title getTitle(Long titleId) {
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class).get(titleId);
	}
}
