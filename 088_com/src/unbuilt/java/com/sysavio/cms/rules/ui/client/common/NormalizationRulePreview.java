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
import com.sysavio.cms.portal.content.client.title.view.rules.RulesPreviewMessages;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.rules.ui.client.IUiRulesPreviewService;
import com.sysavio.cms.rules.ui.client.IUiRulesPreviewServiceAsync;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * Popup dialog previewing a rule set against a title.
 */
public class NormalizationRulePreview extends PopupPanel implements ITitleCompareViewController {

    private RulesPreviewMessages messages =
            (RulesPreviewMessages) GWT.create(RulesPreviewMessages.class);

    private IUiRulesPreviewServiceAsync rulesPreviewService = (IUiRulesPreviewServiceAsync) GWT
            .create(IUiRulesPreviewService.class);

    private TitleCompareView compareView;
    private RulePreviewRequest lastRequest;
    private Long titleId;
    private int popUpHeight;
    private int popUpWidth;
    private UIRuleSet uiRuleSet;
    

    /**
     * super(true) makes the popup auto-hide when the user clicks outside it. Building the UI sends
     * the first differences request at once. The popup only appears once a response succeeds and
     * calls showPopup.
     */
    public NormalizationRulePreview(UIRuleSet uiRuleSet, Long titleId) {
        super(true);
        this.uiRuleSet = uiRuleSet;
        this.titleId = titleId;
        buildUI();
    }

    private void buildUI() {
        
        int height = Window.getClientHeight();
        int width = Window.getClientWidth();
        
        // The popup takes 60% of the window height and 74% of its width. For example, a 1000x800
        // window gives a 740x480 popup. The sizes are read only once, so later window resizes
        // leave the popup unchanged.
        popUpHeight = (int) (height - (height * 0.4));
        popUpWidth = (int) (width - (width * 0.26));

        // This must run before setWidget, because it is what creates compareView.
        previewNormRule(uiRuleSet, messages.rulePreviewHeader());

        setGlassEnabled(true);
        setWidget(compareView);

    }

    /**
     * Prepares for comparison and triggers the initial (differences) preview.
     *
     * @param uiRuleSet
     *            The rule set or rule to preview
     */
    private void previewNormRule(final UIRuleSet uiRuleSet, String displayName) {
        compareView = new TitleCompareView(this, true, true);
        compareView.addStyleName("rule-preview-popup");

        TitleCompareViewInput input = new TitleCompareViewInput();
        input.header = displayName;
        input.displayName1 = messages.rulePreviewBeforeNormalization();
        input.displayName2 = messages.rulePreviewAfterNormalization();
        input.restrictedHeight = popUpHeight;
        input.restrictedWidth = popUpWidth;
        compareView.setInput(input);

        // Store request input
        lastRequest = new RulePreviewRequest();
        // No rule set id is sent, because the rule set itself goes with each service call.
        // specName stays null until the user picks a spec or setSpecName picks the first one.
        lastRequest.ruleSetId = null;
        lastRequest.titleId = this.titleId;
        lastRequest.specName = null;

        // Initially show differences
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
        // The spec is stored in both the request and the view input, so the next service call and
        // the view agree on the selected spec.
        lastRequest.specName = newSpec;

        compareView.getInput().specName = newSpec;

        compareXml(uiRuleSet);
    }

    /**
     * Makes sure there is a spec name - if there are any specs for the title,
     * the first one will be used.
     *
     * @param data
     *            The compare data holding the title's specs
     */
    private void setSpecName(UITitleCompareData data) {
        // This only fills in a missing spec, so a spec the user already chose is kept. A null or
        // empty spec list leaves specName null.
        if (null != lastRequest && null != data && null == lastRequest.specName) {
            final List<UIAssetSpecificationListItem> specs = data
                    .getSpecifications();
            if (null != specs && specs.size() > 0) {
                lastRequest.specName = specs.get(0).getName();
            }
        }
    }

    /**
     * Requests and shows a differences view for the given rule set.
     *
     * @param uiRuleSet
     *            The rule set or rule to preview
     */
    public void compareDiff(final UIRuleSet uiRuleSet) {
        // The busy indicator is hidden again on both the success path and the failure path.
        compareView.showBusyIndicator();

        rulesPreviewService.previewRule(lastRequest, uiRuleSet,
                new NeptuneAsyncCallback<RulePreviewResponse>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        compareView.showErrorView(caught);
                        compareView.hideBusyIndicator();
                    }

                    @Override
                    public void onNeptuneSuccess(RulePreviewResponse resp) {
                        // Make sure a spec is selected
                        setSpecName(resp.diffData);

                        // The compare data will be cached in the view model
                        compareView.getInput().compareData = resp.diffData;
                        compareView.showDiffView();
                        compareView.hideBusyIndicator();

                        // Update UI
                        showPopup();
                    }
                });
    }

    /**
     * Shows the XML content of the title for the spec name selected in the
     * last request.
     *
     * @param uiRuleSet
     *            The rule set or rule to preview
     */
    public void compareXml(final UIRuleSet uiRuleSet) {
        compareView.showBusyIndicator();

        // Sends the spec currently held in lastRequest. The helper flag chooses between HTML and
        // XML display of the content.
        rulesPreviewService.previewRuleSpec(lastRequest, HtmlorXmlDisplayHelper.useHtml(), uiRuleSet,
                new NeptuneAsyncCallback<RulePreviewResponse>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        compareView.showErrorView(caught);
                        compareView.hideBusyIndicator();
                    }

                    @Override
                    public void onNeptuneSuccess(RulePreviewResponse resp) {
                        compareView.showXmlView(resp.xmlData, true);

                        compareView.removeResizeHandler();
                        compareView.hideBusyIndicator();

                        // Update UI
                        showPopup();
                    }
                });
    }

    /**
     * The popup is recentered on every response, since its content changes. show is called only
     * when the popup is not already visible.
     */
    public void showPopup() {

        center();

        if (!this.isShowing()) {
            show();
        }
    }

}
