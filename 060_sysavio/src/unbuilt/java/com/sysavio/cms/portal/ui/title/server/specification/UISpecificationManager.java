/*
 * Serves asset specification data to a remote UI client. It reads Specification and
 * UISpecification objects from an injected asset specification manager and converts them into
 * client model objects through a UIAssetSpecificationBuilder. The list methods build one list item
 * per specification and sort the items by display name using the default locale's Collator.
 * getPreviewSpecs keeps only specifications whose handler returns a non-null getFromTTV value. The
 * UI specification methods look up the package and series specifications by type and return their
 * converted definitions.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManager;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UISpecificationManager implements IUISpecificationManager, NeptuneRemoteService {

	/**
	 * Looked up once per instance by a fixed injection name; every data method reads through this
	 * manager, and the class keeps no other state.
	 */
	private IAssetSpecificationManager specificationManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	
	@Override
	public List<UIAssetSpecificationListItem> getAll() {
		Collection<Specification> specifications = this.specificationManager.getAllSpecifications();
		List<UIAssetSpecificationListItem> all = new ArrayList<UIAssetSpecificationListItem>();
		// A null collection from the manager produces an empty list rather than null.
		if (specifications != null) {
			IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
			for (Specification specification : specifications) {
				UIAssetSpecificationListItem listItem = builder.buildListItem(specification);
				all.add(listItem);
			}
			// The Collator compares by the default locale's rules; under an English locale "apple"
			// sorts before "Banana", whereas String.compareTo would put the uppercase 'B' first.
			Collections.sort(all, new Comparator<UIAssetSpecificationListItem>() {
				@Override
				public int compare(final UIAssetSpecificationListItem o1, final UIAssetSpecificationListItem o2) {
					Collator collator = Collator.getInstance();
					return collator.compare(o1.getDisplayName(), o2.getDisplayName());
				}
			});
		}
		return all;
	}

	@Override
	public List<UIAssetSpecificationListItem> getPreviewSpecs() throws NeptuneException {
		Collection<Specification> specs = this.specificationManager.getAllSpecifications();
		List<UIAssetSpecificationListItem> previewSpecs = new ArrayList<UIAssetSpecificationListItem>();
		if (specs != null) {
			IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
			for (Specification spec : specs) {
				ISpecHandler handler = spec.getSpecHandler();
				// Specifications whose handler returns null here are dropped, so this list can be
				// shorter than the one from getAll.
				if (handler.getFromTTV() != null) {
					UIAssetSpecificationListItem listItem = builder.buildListItem(spec);
					previewSpecs.add(listItem);
				}
			}
			Comparator<UIAssetSpecificationListItem> comp = new Comparator<UIAssetSpecificationListItem>() {
				@Override
				public int compare(final UIAssetSpecificationListItem o1, final UIAssetSpecificationListItem o2) {
					Collator collator = Collator.getInstance();
					return collator.compare(o1.getDisplayName(), o2.getDisplayName());
				}
			};
			// Uses the same display-name collation as getAll, so both lists come back in the same
			// relative order.
			Collections.sort(previewSpecs, comp);
		}
		return previewSpecs;
	}

	@Override
	public UIAssetSpecificationListItem getDefaultListItem() {
		return null;
	}

	@Override
	public UIAssetSpecification getUISpecification() {
		UISpecification defaultSpecification = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
		IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
		// Returns null when the manager has no package UI specification, so callers must handle a
		// null result.
		return ((defaultSpecification != null) ? builder.build(defaultSpecification) : null);
	}
	
	@Override
	public Collection<UIAssetDefinition> getAllUISpecifications() {
		UISpecification packageSpecification = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
		UISpecification seriesSpecification = specificationManager.getUISpecification(UISpecification.Type.SERIES);
		IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
		List<UIAssetDefinition> result = new ArrayList<UIAssetDefinition>();
		// Each type is optional: with only a series specification, the result holds only series
		// definitions. Package definitions come first when both exist, and the list is empty when
		// neither does.
		if (packageSpecification != null) {
			result.addAll(builder.build(packageSpecification).getAssetDefinitions());
		}
		if (seriesSpecification != null) {
			result.addAll(builder.build(seriesSpecification).getAssetDefinitions());
		}
		return result;
	}

	public String getRelativePath() {
		// Fixed path the service is exposed under as a NeptuneRemoteService.
		return "service/title/specification/IUISpecificationManager";
	}

	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
}
