/*
 * Provides a test screen that lists the rule sets of one package in a table and, when a cell is
 * clicked, shows one part of the chosen rule set in an editor panel. Construction lays out the
 * widgets and starts the asynchronous list request, whose callback fills the table rows and wires
 * each cell to a detail fetch. A separate Test button calls the button service and prints each
 * returned string in its own text area, and the Clean button empties that results area. A request
 * counter ensures that only the most recent detail fetch is displayed.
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

public class ValidationTestPanel
extends VerticalContainer
{
  private VerticalContainer resultsPanel;
  private VerticalContainer contentsPanel;
  private UiRulesServiceAsync rulesService;
  private LabelWidget messageBox;
  
  private FlexTableContainer table;
  /**
   * Fixed to NORMALIZATION here. It selects the package that is listed, and it also decides which
   * rule panel and which criteria panel getPanel builds.
   */
  private Packages pkgType = Packages.NORMALIZATION;
  private final UiButtonServiceAsync buttonService = GWT.create(UiButtonService.class);
  /**
   * Incremented for each detail fetch. A response is shown only if no later fetch was started
   * after it.
   */
  private int detailRequest;
  
  /**
   * The column indexes double as the keys that getPanel switches on, so the column of the clicked
   * cell decides which view of the rule set appears.
   */
  private final int HEADER_ROW = 0;
  private final int ID_COL = 0;
  private final int NAME_COL = 1;
  private final int EVENT_COL = 2;
  private final int TITLE_COL = 3;
  private final int CRIT_COL = 4;
  
  public ValidationTestPanel()
  {
    rulesService = (UiRulesServiceAsync) 
        GWT.create(UiRulesService.class);
    
    messageBox = new LabelWidget();
    table = new FlexTableContainer();
    
    resultsPanel = new VerticalContainer();
    contentsPanel = new VerticalContainer();
    HorizontalContainer buttonPanel = new HorizontalContainer();
    buttonPanel.add(createTestButton());
    buttonPanel.add(createClearButton());
    table.setWidth("800px");
    table.setText(HEADER_ROW, ID_COL, "ID");
    table.setText(HEADER_ROW, NAME_COL, "Name");
    table.setText(HEADER_ROW, EVENT_COL, "Event");
    table.setText(HEADER_ROW, TITLE_COL, "Title Filter");
    table.setText(HEADER_ROW, CRIT_COL, "Criteria");
    add(buttonPanel);
    add(resultsPanel);
    add(new LabelWidget("TEST"));
    add(messageBox);
    add(table);
    add(contentsPanel);
    // Issued after the header row is set, so the callback can fill rows 1 onward beneath it.
    rulesService.getRuleSetsByPackage(pkgType.toString(), getDataRetrieveCallback());

    
  }
  
  private ButtonWidget createTestButton()
  {
    
    ButtonWidget button = new ButtonWidget("Test");
    
    button.addClickHandler(new ClickHandler() 
    {
      public void onClick(ClickEvent event)
      {
        buttonService.runButtonator(createAsyncCallback());
      }
    });
    
    return button;
  }

  private ButtonWidget createClearButton()
  {
    
    ButtonWidget button = new ButtonWidget("Clean");
    
    button.addClickHandler(new ClickHandler() 
    {
      public void onClick(ClickEvent event)
      {
        resultsPanel.clear();
      }
    });
    
    return button;
  }
  
  private NeptuneAsyncCallback<List<String>> createAsyncCallback()
  {
    NeptuneAsyncCallback<List<String>> callback = 
        new NeptuneAsyncCallback<List<String>>()
    {
      public void onNeptuneFailure(Throwable caught)
      {
        
        // A null Throwable shows the fixed text FAIL instead of a message.
        Window.alert(caught == null ? "FAIL" : caught.getMessage());
      }
      
      public void onNeptuneSuccess(List<String> result)
      {
        addResults(result);
      }
    };
    
    return callback;
  }

  public void addResults(List<String> results)
  {
    // Each run replaces the previous output rather than adding to it. An empty list still shows
    // the timestamp and the end marker.
    resultsPanel.clear();
    resultsPanel.add(new LabelWidget("RAN TEST: " + new Date()));
    for (String result : results)
    {
      TextAreaWidget ta = new TextAreaWidget();
      ta.setText(result);
      ta.setCharacterWidth(80);
      ta.setVisibleLines(10);
      resultsPanel.add(ta);
    }
    resultsPanel.add(new LabelWidget("-- RESULTS END -- "));
  }

  private NeptuneAsyncCallback<List<UIRuleListItem>> getDataRetrieveCallback()
  {
    NeptuneAsyncCallback<List<UIRuleListItem>> callback =
        new NeptuneAsyncCallback<List<UIRuleListItem>>()
    {
      public void onNeptuneFailure(Throwable caught)
      {
        messageBox.setText("Error Loading Rule Sets");
      }
      
      public void onNeptuneSuccess(List<UIRuleListItem> result)
      {
        
        for (int i = 0; i < result.size(); i++)
        {
          UIRuleListItem item = result.get(i);
          // table row 0 holds the header
          int row = i + 1;
          HTMLWidget id = new HTMLWidget("" + item.getId());
          // The name is escaped because it is placed into an HTML widget. The numeric id needs no
          // escaping, and the other three cells hold only placeholder text.
          HTMLWidget name = new HTMLWidget(SafeHtmlUtils.htmlEscape(item.getName()));
          HTMLWidget event = new HTMLWidget("x");
          HTMLWidget title = new HTMLWidget("x");
          HTMLWidget crit = new HTMLWidget("x");
    
          // Every cell in a row fetches the same rule set by id. Only the column passed along
          // differs, and it selects which panel is shown.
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
          // Every data row gets the same odd-row style.
          table.getRowFormatter().setStyleName(row, "table-data-odd-row");
          table.setWidget(row, ID_COL, id);
          table.setWidget(row, NAME_COL, name);
          table.setWidget(row, EVENT_COL, event);
          table.setWidget(row, TITLE_COL, title);
          table.setWidget(row, CRIT_COL, crit);
        }
      }
    };
    return callback;
  }



  private ClickHandler getHDetail(final int ruleSetId, final int col)
  {
    return new ClickHandler()
    {

      public void onClick(ClickEvent event)
      {
        // The old content is cleared right away, before the fetch returns.
        contentsPanel.clear();
        rulesService.getRuleSet(ruleSetId, getRulesFetchCallback(col));
      }
      
    };
  }



  private AsyncCallback<UIRuleSet> getRulesFetchCallback(final int col)
  {
    // The counter is bumped when the click builds this callback. Example: clicks produce requests
    // 3 and then 4; if reply 3 arrives after request 4 was issued, detailRequest is 4, so reply 3
    // is dropped.
    final int request = ++detailRequest;
    AsyncCallback<UIRuleSet> callback = new AsyncCallback<UIRuleSet>()
    {
      public void onFailure(Throwable caught)
      {
        // A failure is reported whether or not a newer request is pending.
        messageBox.setText("Error Loading Ruleset");
      }

      public void onSuccess(UIRuleSet result)
      {
        if (request != detailRequest)
        {
          return;
        }
        Panel panel = getPanel(col, result);
        contentsPanel.add(panel);
      }
      
    };
    return callback;
  }



  private Panel getPanel(int col, UIRuleSet result)
  {
    // Example: a click in the Name column passes NAME_COL, which is 1, so a RuleNamePanel for the
    // set's name is returned.
    switch (col)
    {
    case ID_COL:
      RulePanel rulePanel = RulePanelFactory.create(pkgType);
      rulePanel.setRule(result);
      return rulePanel;
    case NAME_COL:
      return new RuleNamePanel(result.getName(), true);
    case EVENT_COL:
      return new EventSelectPanel(result);
    case TITLE_COL:
      return new TitleFilterPanel(result);
    case CRIT_COL:
      // The criteria column shows a normalization panel built from the rule list, or, for any
      // other package, a validation panel built from the whole rule set.
      return pkgType == Packages.NORMALIZATION ?
          new NormalizationRulePanel(result.getRules()) :
          new ValidationCriteriaPanel(result);
    default:
    }
    // A column outside the five constants yields null.
    return null;
  }
}
