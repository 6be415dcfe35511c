/*
 * Previews normalization rules on a title. refreshTab asks the rules service for init data and
 * builds a form from it. A preview click builds a RulePreviewRequest and swaps the form for a
 * TitleCompareView, whose data comes from the same service. lastRequest and compareView hold the
 * preview on screen. The compare view calls back into onShowDifferences, onShowXml, onSpecChanged
 * and onCancel, and the first three read lastRequest, so they only work once preview has run.
 * formPanel is kept so that Cancel can return to the form without another server call.
 */
package com.sysavio.cms.portal.content.client.title.view.rules;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.service.IRulesPreviewService;
import com.sysavio.cms.portal.content.client.title.service.IRulesPreviewServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.compare.ITitleCompareViewController;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.List;

/**
 * Title view tab that runs normalization rules on the title without saving it and shows the title
 * before and after. A master title offers the global rules (one, or all active ones) and the rules
 * of each distribution site; a site title offers the rules of its own site.
 */
public class RulesPreviewTab extends TitleViewTab implements IRulesPreviewController, ITitleCompareViewController {

	private static final String TAB_NAME = "RulesPreview";
	private static final String STYLE_LOADING_LABEL = "content-RulesPreviewTab-loadingMessage";

	/**
	 * GWT.create builds the client proxy for the rules preview RPC service, and every server call
	 * in this tab goes through it.
	 */
	private final IRulesPreviewServiceAsync rulesService = (IRulesPreviewServiceAsync) GWT
			.create(IRulesPreviewService.class);
	private final I18nRulesPreviewMessages rulesMessages = new I18nRulesPreviewMessages("content");

	private VerticalPanel formPanel;
	private TitleCompareView compareView;
	/**
	 * The request behind the preview on screen; the compare view callbacks reuse and update it,
	 * and each new preview replaces it with a new object.
	 */
	private RulePreviewRequest lastRequest;

	public RulesPreviewTab(TitleView titleView) {
		super(titleView);
	}

	@Override
	protected void initialize() {
		addStyleDependentName("rulesPreview");
	}

	@Override
	protected String getTabName() {
		return TAB_NAME;
	}

	@Override
	public String getTabDisplayName() {
		return getViewMessages().rulesPreviewTabName();
	}

	@Override
	protected void refreshTab() {
		// While the init data loads, the container shows a label with the preview header text
		// where the form will go.
		showBusyIndicator();
		LabelWidget loading = new LabelWidget(rulesMessages.rulePreviewHeader());
		loading.addStyleName(STYLE_LOADING_LABEL);
		getContainer().setWidget(loading);
		// Init data is fetched by title id; success builds the form, failure shows the error
		// panel, and the busy indicator is hidden in both cases.
		rulesService.getInitData(getViewInput().getTitleId(), new NeptuneAsyncCallback<RulePreviewInitData>() {
			@Override
			public void onNeptuneSuccess(RulePreviewInitData data) {
				showForm(data);
				hideBusyIndicator();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				showErrorPanel(caught.getLocalizedMessage());
				hideBusyIndicator();
			}
		});
	}

	private void showForm(RulePreviewInitData data) {
		// A new panel is built on each load and kept in the field, so onCancel returns to the
		// latest form.
		formPanel = new VerticalPanel();
		// Site titles get a separate site form that calls back into this controller; master titles
		// get two forms built here, global rules above site rules.
		if (data.isSiteTitle) {
			SiteTitleFormPanel sitePanel = new SiteTitleFormPanel();
			sitePanel.setController(this);
			sitePanel.refresh(data);
			formPanel.add(sitePanel);
		} else {
			formPanel.add(buildGlobalRulesForm(data.rules));
			formPanel.add(buildSiteRulesForm(data.sites));
		}
		getContainer().setWidget(formPanel);
		markUpdated();
	}

	/**
	 * The global rules, with "all active rules" first (its value is empty)
	 */
	private FlexTable buildGlobalRulesForm(List<NameValuePair> rules) {
		final ListBox lbRules = new ListBox();
		// The first entry has an empty value, which the click handler turns into a null rule id;
		// every other value must parse as an integer.
		lbRules.addItem(rulesMessages.allActiveRules(), "");
		for (NameValuePair rule : rules) {
			lbRules.addItem(rule.getName(), rule.getValue());
		}
		FlexTable table = new FlexTable();
		table.setCellSpacing(10);
		table.setWidget(0, 0, new Label(rulesMessages.globalNormRules()));
		table.setWidget(0, 1, lbRules);
		table.setWidget(0, 2, new Button(rulesMessages.preview(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				int index = lbRules.getSelectedIndex();
				String value = lbRules.getValue(index);
				// Example: choosing the first entry passes previewGlobalRule(null, its text),
				// which previews all active rules; choosing a rule whose value is "12" passes 12.
				previewGlobalRule(value.isEmpty() ? null : Integer.valueOf(value), lbRules.getItemText(index));
			}
		}));
		return table;
	}

	/**
	 * The distribution sites, and the rules of the chosen site with "all site rules" first
	 */
	private FlexTable buildSiteRulesForm(List<NameValuePair> sites) {
		final ListBox lbSites = new ListBox();
		final ListBox lbRules = new ListBox();
		for (NameValuePair site : sites) {
			lbSites.addItem(site.getName(), site.getValue());
		}
		// Changing the site reloads that site's rules into the second list.
		lbSites.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				loadSiteRules(lbSites, lbRules);
			}
		});
		// Loads the rules of the site selected when the form is built, so the rules list starts
		// out filled instead of empty.
		loadSiteRules(lbSites, lbRules);
		FlexTable table = new FlexTable();
		table.setCellSpacing(10);
		table.setWidget(0, 0, new Label(rulesMessages.distSites()));
		table.setWidget(0, 1, lbSites);
		table.setWidget(1, 0, new Label(rulesMessages.siteNormRules()));
		table.setWidget(1, 1, lbRules);
		table.setWidget(1, 2, new Button(rulesMessages.preview(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Nothing happens when either list has no selection, for example when there are no
				// sites or the chosen site's rules have not arrived yet.
				if (lbSites.getSelectedIndex() < 0 || lbRules.getSelectedIndex() < 0) {
					return;
				}
				Integer siteId = Integer.valueOf(lbSites.getValue(lbSites.getSelectedIndex()));
				String siteName = lbSites.getItemText(lbSites.getSelectedIndex());
				String rule = lbRules.getValue(lbRules.getSelectedIndex());
				// An empty value belongs to the leading "site rules" entry and previews all rules
				// of the site; any other value is sent as the rule set id.
				if (rule.isEmpty()) {
					previewSiteRules(siteId, siteName);
				} else {
					previewSiteRule(siteId, Integer.valueOf(rule), lbRules.getItemText(lbRules.getSelectedIndex()));
				}
			}
		}));
		return table;
	}

	private void loadSiteRules(final ListBox lbSites, final ListBox lbRules) {
		// Cleared before the request, so the previous site's rules don't stay on show while the
		// new ones load.
		lbRules.clear();
		if (lbSites.getSelectedIndex() < 0) {
			return;
		}
		final Integer siteId = Integer.valueOf(lbSites.getValue(lbSites.getSelectedIndex()));
		rulesService.getRulesBySiteId(siteId, new NeptuneAsyncCallback<List<NameValuePair>>() {
			@Override
			public void onNeptuneSuccess(List<NameValuePair> rules) {
				// Replies can arrive out of order when the site changes quickly, so a reply is
				// dropped unless its site is still selected; for example, choose site 3 and then
				// site 5, and if site 3's rules arrive last they are ignored.
				if (lbSites.getSelectedIndex() < 0
						|| !siteId.equals(Integer.valueOf(lbSites.getValue(lbSites.getSelectedIndex())))) {
					return;
				}
				// Cleared again so that a second reply for the same site replaces the list instead
				// of adding to it.
				lbRules.clear();
				lbRules.addItem(rulesMessages.siteRules(), "");
				for (NameValuePair rule : rules) {
					lbRules.addItem(rule.getName(), rule.getValue());
				}
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				showErrorPanel(caught.getLocalizedMessage());
			}
		});
	}

	@Override
	public void previewGlobalRule(Integer ruleId, String ruleName) {
		// A null rule id selects the header for all active rules; otherwise the header names the
		// chosen rule.
		String header = ruleId == null ? rulesMessages.allActiveRulesPreviewHeaderMessage()
				: rulesMessages.globalRulePreviewHeaderMessage(ruleName);
		// A null site id marks this as a preview of global rules.
		preview(null, ruleId, header);
	}

	@Override
	public void previewSiteRule(Integer siteId, Integer ruleSetId, String ruleName) {
		preview(siteId, ruleSetId, rulesMessages.siteRulePreviewHeaderMessage(ruleName));
	}

	@Override
	public void previewSiteRules(Integer siteId, String siteName) {
		// A null rule set id asks for all rules of the site.
		preview(siteId, null, rulesMessages.allSiteRulesPreviewHeaderMessage(siteName));
	}

	/**
	 * Builds the request and a new compare view, shows the view in place of the form, then fetches
	 * the differences. The spec name comes from the view input and may be null; onShowDifferences
	 * then takes it from the result.
	 */
	private void preview(Integer siteId, Integer ruleSetId, String header) {
		lastRequest = new RulePreviewRequest();
		lastRequest.titleId = getViewInput().getTitleId();
		lastRequest.siteId = siteId;
		lastRequest.ruleSetId = ruleSetId;
		lastRequest.specName = getViewInput().getSpecificationName();

		TitleCompareViewInput input = new TitleCompareViewInput();
		input.header = header;
		input.displayName1 = rulesMessages.rulePreviewBeforeNormalization();
		input.displayName2 = rulesMessages.rulePreviewAfterNormalization();
		input.specName = lastRequest.specName;
		// The compare view is limited to the size the tab uses at this moment.
		input.restrictedHeight = getUsedHeight();
		input.restrictedWidth = getUsedWidth();
		compareView = new TitleCompareView(this);
		compareView.setInput(input);
		getContainer().setWidget(compareView);
		// Must run after lastRequest and compareView are set, since it reads both.
		onShowDifferences();
	}

	@Override
	public void onShowDifferences() {
		compareView.showBusyIndicator();
		rulesService.previewRule(lastRequest, new NeptuneAsyncCallback<UITitleCompareData>() {
			@Override
			public void onNeptuneSuccess(UITitleCompareData data) {
				// When no spec was named, the first specification in the result is stored in the
				// request, so later XML requests ask for that spec.
				if (lastRequest.specName == null && data != null && data.getSpecifications() != null
						&& !data.getSpecifications().isEmpty()) {
					lastRequest.specName = data.getSpecifications().get(0).getName();
				}
				// The data is put into the view input before showDiffView, which renders from it.
				compareView.getInput().compareData = data;
				compareView.showDiffView();
				compareView.hideBusyIndicator();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				compareView.showErrorView(caught);
				compareView.hideBusyIndicator();
			}
		});
	}

	@Override
	public void onShowXml() {
		compareView.showBusyIndicator();
		// Fetches the XML for the spec named in lastRequest, using the same title, site and rule
		// set as the differences.
		rulesService.previewRuleSpec(lastRequest, new NeptuneAsyncCallback<UITitleCompareXmlData>() {
			@Override
			public void onNeptuneSuccess(UITitleCompareXmlData result) {
				compareView.showXmlView(result);
				compareView.hideBusyIndicator();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				compareView.showErrorView(caught);
				compareView.hideBusyIndicator();
			}
		});
	}

	@Override
	public void onSpecChanged(String specName) {
		// The request and the view input both take the new spec, so the XML request and the view
		// stay in step.
		lastRequest.specName = specName;
		compareView.getInput().specName = specName;
		onShowXml();
	}

	@Override
	public void onCancel() {
		// formPanel is set only in showForm, so it is null only when no form has been built yet,
		// and then the whole tab is refreshed instead.
		if (formPanel != null) {
			getContainer().setWidget(formPanel);
		} else {
			refresh();
		}
	}
}
