package com.sysavio.cms.rules.ui.client.common.site;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.rules.ui.client.UiRulesSiteFetcher;
import com.sysavio.cms.rules.ui.client.UiRulesSiteFetcherAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sites a rule set applies to: a checkbox a site, the distribution sites of a logical site
 * indented below it. The sites come from the site fetcher service; the given ones start checked.
 */
public class SiteSelector extends VerticalContainer {

	private final UiRulesSiteFetcherAsync siteFetcher = GWT.create(UiRulesSiteFetcher.class);

	private final Map<CheckBoxWidget, UISite> boxes = new LinkedHashMap<CheckBoxWidget, UISite>();

	private List<UISite> selected;

	private boolean loaded;

	public SiteSelector() {
		this(new ArrayList<UISite>());
	}

	public SiteSelector(List<UISite> selectedSites) {
		setStyleName("rules-SiteSelector");
		this.selected = selectedSites == null ? new ArrayList<UISite>() : new ArrayList<UISite>(selectedSites);
		siteFetcher.getSites(new NeptuneAsyncCallback<List<UISite>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				// The chosen sites stay as given; getSelectedSites returns them.
			}

			@Override
			public void onNeptuneSuccess(List<UISite> result) {
				showSites(result);
			}
		});
	}

	private void showSites(List<UISite> sites) {
		clear();
		boxes.clear();
		for (UISite site : sites) {
			addSite(site, 0);
			if (site.getChildren() != null) {
				for (UISite child : site.getChildren()) {
					addSite(child, 1);
				}
			}
		}
		loaded = true;
	}

	private void addSite(UISite site, int level) {
		CheckBoxWidget box = new CheckBoxWidget(site.getName());
		box.setValue(selected.contains(site));
		if (level > 0) {
			box.addStyleName("rules-SiteSelector-child");
		}
		boxes.put(box, site);
		add(box);
	}

	/**
	 * The checked sites; the given ones until the sites are loaded.
	 */
	public List<UISite> getSelectedSites() {
		if (!loaded) {
			return selected;
		}
		List<UISite> result = new ArrayList<UISite>();
		for (Map.Entry<CheckBoxWidget, UISite> entry : boxes.entrySet()) {
			if (entry.getKey().getValue()) {
				result.add(entry.getValue());
			}
		}
		return result;
	}
}
