/*
 * Pops up a modal preview of what a normalization rule set does to one title, either as a
 * before/after difference view or as spec XML. The constructor sizes the popup from the browser
 * window, builds a TitleCompareView with this class as its controller, prepares one
 * RulePreviewRequest and asks the preview service for the difference view. The popup is centred
 * and shown from the service callback, not from the constructor. The view calls back through the
 * controller methods to switch between differences and XML, change the spec or cancel. Each of
 * these reuses the same request object, so a spec name chosen once stays for later calls.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewResponse;
import com.sysavio.cms.portal.content.client.title.view.HtmlorXmlDisplayHelper;
import com.sysavio.cms.portal.content.client.title.view.compare.ITitleCompareViewController;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.rules.I18nRulesPreviewMessages;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.rules.ui.client.IUiRulesPreviewService;
import com.sysavio.cms.rules.ui.client.IUiRulesPreviewServiceAsync;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

public class NormalizationRulePreview extends PopupPanel implements ITitleCompareViewController {
	private I18nRulesPreviewMessages messages = new I18nRulesPreviewMessages("content");
	private IUiRulesPreviewServiceAsync rulesPreviewService = GWT.create(IUiRulesPreviewService.class);
	 
	private TitleCompareView compareView;
	/**
	 * Shared by every preview call; its specName is filled from the first diff response or by the
	 * user's spec change.
	 */
	private RulePreviewRequest lastRequest;
	private UIRuleSet uiRuleSet;
	private Long titleId;
	private String siteId;
	private int popUpHeight;
    private int popUpWidth;

	
	public NormalizationRulePreview(UIRuleSet uiRuleSet, Long titleId, String siteId) {
		// Passing true makes the popup auto-hide when the user clicks outside it.
		super(true);
		this.uiRuleSet = uiRuleSet;
		this.titleId = titleId;
		this.siteId = siteId;
		buildUI();
	}
	
	private void buildUI() {
	    int clientHeight = Window.getClientHeight();
	    int clientWidth = Window.getClientWidth();
	    // The popup takes 60% of the window height and 74% of its width; for a 1000 by 1200 window
	    // that is 600 high and 888 wide.
	    popUpHeight = (int) (clientHeight - (0.4 * clientHeight));
        popUpWidth = (int) (clientWidth - (0.26 * clientWidth));
	    
		// Must run before setWidget, because compareView is created inside previewNormRule.
		previewNormRule(uiRuleSet, messages.rulePreviewHeader());
		setGlassEnabled(true);
		setWidget(compareView);
	}

	private void previewNormRule(UIRuleSet uiRuleSet, String ruleDisplayName) {
		compareView = new TitleCompareView(this, true, true);
		compareView.addStyleName("rule-preview-popup");
		
		TitleCompareViewInput input = new TitleCompareViewInput();
		input.header = ruleDisplayName;
		input.displayName1 = messages.rulePreviewBeforeNormalization();
		input.displayName2 = messages.rulePreviewAfterNormalization();
		input.restrictedHeight = popUpHeight;
		input.restrictedWidth = popUpWidth;
		
		compareView.setInput(input);
		
		lastRequest = new RulePreviewRequest();
		// No rule set id or spec is set; the rule set itself is sent beside the request on each
		// call, and the spec is chosen later.
		lastRequest.ruleSetId = null;
		lastRequest.titleId = titleId;	     
		lastRequest.specName = null;
		// A null siteId stays null; any other value must be a decimal integer, or Integer.parseInt
		// throws NumberFormatException.
		lastRequest.siteId = (siteId != null) ? Integer.parseInt(siteId) : null; 
		
		compareDiff(uiRuleSet);
	}

	@Override
	public void onCancel() {
		hide();
	}

	@Override
	public void onShowDifferences() {
		compareDiff(uiRuleSet);
	}

	@Override
	public void onShowXml() {
		compareXml(uiRuleSet);
	}

	@Override
	public void onSpecChanged(String newSpec) {
		// The spec is updated in both the request and the view input before the XML is fetched
		// again.
		lastRequest.specName = newSpec;
		compareView.getInput().specName = newSpec;
		compareXml(uiRuleSet);
	}

	private void setSpecName(UITitleCompareData data) {
		// Does nothing without a request or data, and only fills a missing spec name, using the
		// first specification listed, so a spec the user picked is kept.
		if (lastRequest == null || data == null)
			return;

		if (lastRequest.specName == null) {
			List<UIAssetSpecificationListItem> specs = data.getSpecifications();
			if (specs != null && specs.size() > 0)
				lastRequest.specName = specs.get(0).getName();
		}
	}
	public void compareDiff(UIRuleSet uiRuleSet) {
		// Both callbacks hide the busy indicator and show the popup, so on first use the popup
		// opens with either the diff view or the error view.
		compareView.showBusyIndicator();

		rulesPreviewService.previewRule(lastRequest, uiRuleSet, new NeptuneAsyncCallback<RulePreviewResponse>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				compareView.showErrorView(caught);
				compareView.hideBusyIndicator();
				showPopup();
			}
			

			@Override
			public void onNeptuneSuccess(RulePreviewResponse resp) {
				setSpecName(resp.diffData);
				compareView.getInput().compareData = resp.diffData;
				compareView.showDiffView();
				compareView.hideBusyIndicator();
				showPopup();
			}
		});
	}
	
	public void compareXml(UIRuleSet uiRuleSet) {
	    compareView.showBusyIndicator();
	    // The flag from HtmlorXmlDisplayHelper.useHtml() selects the display format of the
	    // returned spec output.
	    rulesPreviewService.previewRuleSpec(lastRequest, HtmlorXmlDisplayHelper.useHtml(), uiRuleSet, new NeptuneAsyncCallback<RulePreviewResponse>(){
	        @Override
	        public void onNeptuneFailure(Throwable caught) {
	            // On failure the error is shown in the view, and showPopup is not called.
	            compareView.showErrorView(caught);
	            compareView.hideBusyIndicator();
	        }

	        @Override
	        public void onNeptuneSuccess(RulePreviewResponse resp) {
	            compareView.showXmlView(resp.xmlData, true);
	            compareView.removeResizeHandler();
	            compareView.hideBusyIndicator();
	            showPopup();
	        }
	    });
	}
	
	public void showPopup() {
        // The popup is centred again on each response because the view's content changes; show is
        // called only if it is not already on screen.
        center();
        if (!isShowing())
            show();
	}
}
