/*
 * Shows a test screen for rule sets. At construction it lays out Test and Clean buttons, a results
 * area, a message label, a rule set table and a detail area. It then asks the rules service for
 * the rule sets of the NORMALIZATION package and fills the table rows when they arrive. Test runs
 * a remote service and lists each returned string in its own text area, while Clean empties that
 * list. Clicking any cell of a rule set row fetches that rule set and shows a column-specific
 * panel in the detail area, and a shared request counter lets only the latest click's reply be
 * displayed.
 */
package com.sysavio.cms.rules.ui.client.validation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Panel;
import com.sysavio.cms.rules.ui.client.UiButtonService;
import com.sysavio.cms.rules.ui.client.UiButtonServiceAsync;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.EventSelectPanel;
import com.sysavio.cms.rules.ui.client.common.RuleNamePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanelFactory;
import com.sysavio.cms.rules.ui.client.common.TitleFilterPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationRulePanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextAreaWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Date;
import java.util.List;

public class ValidationTestPanel extends VerticalContainer {

    /**
     * Holds the Test output; addResults rebuilds it and the Clean button empties it.
     */
    private VerticalContainer resultsPanel = new VerticalContainer();
    /**
     * Detail area for one rule set; it is cleared on every cell click before the new fetch starts.
     */
    private VerticalContainer contentsPanel = new VerticalContainer();
    private UiRulesServiceAsync rulesService =
        (UiRulesServiceAsync) GWT.create(UiRulesService.class);
    
    private LabelWidget messageBox;
    private FlexTableContainer table;
    
    /**
     * Package whose rule sets are listed and whose panel kinds getPanel picks; nothing shown here
     * changes it from NORMALIZATION.
     */
    private Packages pkgType = Packages.NORMALIZATION;
    final private UiButtonServiceAsync buttonService =
        (UiButtonServiceAsync) GWT.create(UiButtonService.class);
    /**
     * Counts detail fetches: getRulesFetchCallback bumps it, and each callback keeps its own
     * number so it can spot stale replies.
     */
    private int detailRequest;
    
    final private int HEADER_ROW = 0;
    /**
     * Column indexes are used both to place cells and, through getHDetail, as the case labels 0 to
     * 4 in getPanel, so they must stay in step with that switch.
     */
    final private int ID_COL = 0;
    final private int NAME_COL = 1;
    final private int EVENT_COL = 2;
    final private int TITLE_COL = 3;
    final private int CRIT_COL = 4;
    
    public ValidationTestPanel() {
        messageBox = new LabelWidget();
        table = new FlexTableContainer();
        HorizontalContainer buttonPanel = new HorizontalContainer();
        buttonPanel.add(createTestButton());
        buttonPanel.add(createClearButton());
        
        table.setWidth("800px");
        table.setText(0, ID_COL, "ID");
        table.setText(0, NAME_COL, "Name");
        table.setText(0, EVENT_COL, "Event");
        table.setText(0, TITLE_COL, "Title Filter");
        table.setText(0, CRIT_COL, "Criteria");
        add(buttonPanel);
        add(resultsPanel);
        add(new LabelWidget("TEST"));
        add(messageBox);
        add(table);
        add(contentsPanel);
        // The call is asynchronous: the table shows only its header row until the reply fills rows
        // from 1 onward, and a failed call leaves a message in messageBox instead.
        rulesService.getRuleSetsByPackage(pkgType.toString(),
            getDataRetrieveCallback());
    }
    
    private ButtonWidget createTestButton() {
        ButtonWidget  button = new ButtonWidget ("Test");
        button.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Each click sends a new request with a fresh callback; replies are shown by
                // addResults, and failures raise a browser alert with the exception message, or
                // "FAIL" when no exception is given.
                buttonService.runButtonator(createAsyncCallback());
            }
        });
        return button;
    }
    
    private ButtonWidget createClearButton() {
        ButtonWidget  button = new ButtonWidget ("Clean");
        button.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                resultsPanel.clear();
            }
        });
        return button;
    }
    
    private NeptuneAsyncCallback<List<String>> createAsyncCallback() {
        return new NeptuneAsyncCallback<List<String>>() {
            public void onNeptuneFailure(Throwable caught) {
                Window.alert((caught == null) ? "FAIL" : caught.getMessage());
            }
            public void onNeptuneSuccess(List<String> result) {
                addResults(result);
            }
        };
    }
    
    /**
     * Replaces the results area with a timestamp label, one 80-column, 10-line text area per
     * string in list order, and an end marker. An empty list yields only the two labels, and the
     * list must not be null because it is iterated directly.
     */
    public void addResults(List<String> results) {
        resultsPanel.clear();
        resultsPanel.add(new LabelWidget("RAN TEST: " + new Date()));
        for (String result : results) {
            TextAreaWidget ta = new TextAreaWidget();
            ta.setText(result);
            ta.setCharacterWidth(80);
            ta.setVisibleLines(10);
            resultsPanel.add(ta);
        }
        resultsPanel.add(new LabelWidget("-- RESULTS END -- "));
    }
    
    private NeptuneAsyncCallback<List<UIRuleListItem>> getDataRetrieveCallback() {
        NeptuneAsyncCallback<List<UIRuleListItem>> cb =
            new NeptuneAsyncCallback<List<UIRuleListItem>>() {
            public void onNeptuneFailure(Throwable caught) {
                messageBox.setText("Error Loading Rulesets");
                
            }
            public void onNeptuneSuccess(List<UIRuleListItem> result) {
                
                // Result item i - 1 goes to table row i, so row 0 stays the header.
                for (int i = 1; i <= result.size(); i++) {
                    UIRuleListItem item = result.get(i - 1);
                    // The id goes in as the plain text of a number, while the name is HTML-escaped
                    // because HTMLWidget renders its string as markup; the other three cells hold
                    // a clickable placeholder "x".
                    HTMLWidget id = new HTMLWidget(item.getId() + ""),
                               name= new HTMLWidget(SafeHtmlUtils.htmlEscape(item.getName())),
                               event = new HTMLWidget("x"),
                               title = new HTMLWidget("x"),
                               crit  = new HTMLWidget("x");
                    // Every cell gets its own handler bound to the rule set id and that cell's
                    // column, so the column clicked decides which detail panel is shown.
                    id.addClickHandler(getHDetail(item.getId(), ID_COL));
                    name.addClickHandler(getHDetail(item.getId(), NAME_COL));
                    event.addClickHandler(getHDetail(item.getId(), EVENT_COL));
                    title.addClickHandler(getHDetail(item.getId(), TITLE_COL));
                    crit.addClickHandler(getHDetail(item.getId(), CRIT_COL));
                    
                    id.setStyleName("table-data-link");
                    name.setStyleName("table-data-link");
                    event.setStyleName("table-data-link");
                    title.setStyleName("table-data-link");
                    crit.setStyleName("table-data-link");
                    
                    // Every data row gets the same odd-row style, whatever its index.
                    table.getRowFormatter().setStyleName(i, "table-data-odd-row");
                    // FlexTable grows as cells are set, so a reply with 3 items fills rows 1 to 3
                    // below the header.
                    table.setWidget(i, ID_COL    , id);
                    table.setWidget(i, NAME_COL  , name);
                    table.setWidget(i, EVENT_COL , event);
                    table.setWidget(i, TITLE_COL , title);
                    table.setWidget(i, CRIT_COL  , crit);
                }
            }
        };
        return cb;
    }
    
    private ClickHandler getHDetail(final int ruleSetId, final int col) {
        return new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Because the area is cleared here, before the reply, it stays empty while the
                // fetch is pending or if the fetch fails.
                contentsPanel.clear();
                rulesService.getRuleSet(ruleSetId, getRulesFetchCallback(col));
            }
        };
    }
    
    private AsyncCallback<UIRuleSet> getRulesFetchCallback(final int col) {
        // The pre-increment gives this request its own number. For example, clicking rule A
        // (request 1) and then rule B (request 2) leaves detailRequest at 2, so A's reply, even if
        // it arrives last, fails the check below and is dropped.
        final int request = ++detailRequest;
        return new NeptuneAsyncCallback<UIRuleSet>() {
            // Failures are reported whatever their request number, so an older failed request can
            // still overwrite the message.
            public void onNeptuneFailure(Throwable caught) {
                messageBox.setText("Error Loading Ruleset");
            }
            public void onNeptuneSuccess(UIRuleSet result) {
                if (request != detailRequest) {
                    return;
                }
                Panel panel = getPanel(col, result);
                contentsPanel.add(panel);
            }
        };
    }
    
    /**
     * Maps a clicked column to a panel for the fetched rule set. The id column gives the package's
     * full rule panel from RulePanelFactory, the name, event and title columns give their own
     * panels, and the criteria column picks by package type; any other column yields null.
     */
    private Panel getPanel(int col, UIRuleSet result) {
        switch (col) {
        case 0: 
            RulePanel rulePanel = RulePanelFactory.create(pkgType);
            rulePanel.setRule(result);
            return rulePanel;
        case 1: return new RuleNamePanel(result.getName(), true);
        case 2: return new EventSelectPanel(result);
        case 3: return new TitleFilterPanel(result);
        // With pkgType at NORMALIZATION this builds a NormalizationRulePanel from the rule list; a
        // ValidationCriteriaPanel, which takes the whole rule set, is used for any other package.
        case 4: return pkgType == Packages.NORMALIZATION ? new NormalizationRulePanel(result.getRules())
                                                         : new ValidationCriteriaPanel(result);
        }
        return null;
        
    }
}
