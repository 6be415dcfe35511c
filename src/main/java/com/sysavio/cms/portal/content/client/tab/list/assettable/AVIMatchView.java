/*
 * Renders the insights cell for a title by grouping the record's match items by type, with each
 * type becoming a clickable label in a one-column table. Clicking a label opens a popup for that
 * type that lists its items sorted by start time, with the exact matched text shown in bold inside
 * the full text. Grouping is redone on every getWidget call. Popups are created once per type and
 * cached in popups, so later clicks reuse and refill the same popup.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.ericsson.cms.ui.common.client.util.UIPopupUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.model.UIAVIMatchItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AVIMatchView implements View<String>
{
  private static final String                 MATCH_SCOPE_LABEL    = "match-scope-label";
  private static final String                 PORTLET_TABLE        = "portletTable";
  private static final String                 PORTLET_TABLE_HEADER = "portlet-tableHeader";
  private static final String                 PORTLET_TABLE_TEXT   = "portlet-table-text";
  private static final String                 SEARCH_HYPER_LINK    = "saved-search-hyperlink";
  /**
   * The hour part allows a single digit only, so times such as 1:02:03.45 or 1:02:03 are
   * recognized but 10:02:03 matches neither pattern.
   */
  private static final String                 PATTERN_WITH_MILLSECOND = "^[0-9]{1}:[0-9]{2}:[0-9]{2}.[0-9]+$";
  private static final String                 PATTERN_NOT_WITH_MILLSECOND = "^[0-9]{1}:[0-9]{2}:[0-9]{2}$";
  private static final String                 TIME_FORMAT = "H:mm:ss";

  private Map<String, List<UIAVIMatchItem>>  matchItemPerTypeMap;
  private Map<String, ScopePopup>             popups;
  private List<UIAVIMatchItem>                aviMatchItems;
  private FlexTable                           table;

  public AVIMatchView(TitleRecord record)
  {
    // Items are read once at construction; a null list leaves the cell empty because
    // classifyMatchItems then builds no groups.
    aviMatchItems = record.getTitle().getAviMatchItems();
    table = new FlexTable();
    popups = new HashMap<String, ScopePopup>();
  }

  @Override
  public Widget getWidget()
  {
    classifyMatchItems();
    int row = 0;
    // Copying into a TreeMap orders the type labels by natural string order, since the HashMap
    // built by classifyMatchItems has no fixed order.
    Map<String, List<UIAVIMatchItem>> sortMap = new TreeMap<String, List<UIAVIMatchItem>>(matchItemPerTypeMap);
    for (final Map.Entry<String, List<UIAVIMatchItem>> entry : sortMap.entrySet())
    {
      final String key = entry.getKey();
      final List<UIAVIMatchItem> items = entry.getValue();
      // The label shows the type followed by its item count in parentheses; for example, a type
      // holding three items ends in (3).
      final LabelWidget matchScope = new LabelWidget(entry.getKey() + "(" + items.size() + ")");
      matchScope.addStyleName(SEARCH_HYPER_LINK);
      matchScope.addClickHandler(new ClickHandler()
      {
        public void onClick(ClickEvent event)
        {
          buildPopup(key, items, matchScope);
        }
      });
      // Rows are set from zero each time, so calling getWidget again overwrites the same cells of
      // the shared table.
      table.setWidget(row, 0, matchScope);
      row++;
    }
    return table;
  }

  @Override
  public String getStyleName()
  {
    return null;
  }

  public void release()
  {
  }

  private void classifyMatchItems()
  {
    // A fresh map is built on each call, so groups never accumulate across repeated getWidget
    // calls.
    matchItemPerTypeMap = new HashMap<String, List<UIAVIMatchItem>>();
    if (aviMatchItems != null)
    {
      for (UIAVIMatchItem item : aviMatchItems)
      {
        lookupAVITypeInMap(item.getType()).add(item);
      }
    }
  }

  /**
   * Returns the list stored for the type, creating and storing an empty one on first sight so
   * items of the same type share one list.
   */
  private List<UIAVIMatchItem> lookupAVITypeInMap(String key)
  {
    if (matchItemPerTypeMap.containsKey(key))
    {
      return matchItemPerTypeMap.get(key);
    }
    else
    {
      List<UIAVIMatchItem> uiAviMatchItems = new ArrayList<UIAVIMatchItem>();
      matchItemPerTypeMap.put(key, uiAviMatchItems);
      return uiAviMatchItems;
    }
  }

  private void buildPopup(String key, List<UIAVIMatchItem> matchItems, Widget triggerWidget)
  {
    ScopePopup popup;
    if (popups.containsKey(key))
    {
      popup = popups.get(key);
    }
    else
    {
      popup = new ScopePopup();
      popups.put(key, popup);
    }
    // The popup is shown first and filled afterwards, then moved to the horizontal middle of the
    // window at the height of the clicked label.
    UIPopupUtils.showPopupSupportDiffBrowsers(triggerWidget, popup);
    popup.buildMatchScopeDetail(key, matchItems);
    popup.setPopupPosition(Window.getClientWidth() / 2, triggerWidget.getAbsoluteTop());
  }

  protected class ScopePopup extends PopupPanel
  {
    private LabelWidget                  typeHeader;
    private VerticalContainer            mainContainer;
    private FlexTableContainer           scopeTable;
    private I18nContentConstants         myConstants;

    protected ScopePopup()
    {
      // The true argument makes the popup close by itself when the user clicks outside it.
      super(true);
      myConstants = new I18nContentConstants("content");
      mainContainer = new VerticalContainer();
      typeHeader = new LabelWidget();
      scopeTable = new FlexTableContainer();
      scopeTable.setCellSpacing(0);
      scopeTable.setStyleName(PORTLET_TABLE);
      ScrollPanel panel = new ScrollPanel(scopeTable);
      mainContainer.add(typeHeader);
      mainContainer.add(panel);
      panel.setHeight("400px");
      panel.setWidth("500px");
      add(mainContainer);
    }

    protected void buildMatchScopeDetail(String type, List<UIAVIMatchItem> matchItems)
    {
      prepareTableHeader(type);
      prepareTableData(matchItems);
    }

    private void prepareTableHeader(String type)
    {
      typeHeader.setText(type);
      typeHeader.setStyleName(MATCH_SCOPE_LABEL);

      // Row zero holds the two column headings, so the data rows start at one.
      scopeTable.setWidget(0, 0, new LabelWidget(myConstants.startTime()));
      scopeTable.getCellFormatter().setStyleName(0, 0, PORTLET_TABLE_HEADER);
      scopeTable.setWidget(0, 1, new LabelWidget(myConstants.matchText()));
      scopeTable.getCellFormatter().setStyleName(0, 1, PORTLET_TABLE_HEADER);
    }

    private void prepareTableData(List<UIAVIMatchItem> matchItems)
    {
      int row = 1;
      List<UIAVIMatchItem> sortedItem = sortWithStartTime(matchItems);
      for (UIAVIMatchItem item : sortedItem)
      {
        scopeTable.setWidget(row, 0, new LabelWidget(item.getStartTime()));
        scopeTable.getCellFormatter().setStyleName(row, 0, PORTLET_TABLE_TEXT);
        // Escape the texts before rendering them as HTML; only the highlight markup is trusted
        String exactText = SafeHtmlUtils.htmlEscape(item.getExactText());
        // The exact text is escaped as well so it can be found within the escaped full text, and
        // every occurrence of it is wrapped in bold tags.
        String matchText = SafeHtmlUtils.htmlEscape(item.getText()).replace(exactText, "<b>" + exactText + "</b>");
        scopeTable.setWidget(row, 1, new HTMLWidget(matchText));
        scopeTable.getCellFormatter().setStyleName(row, 1, PORTLET_TABLE_TEXT);
        row++;
      }

    }

    /**
     * Each item's start time is parsed with a format detected from its own text, and the
     * item-to-date pairs are sorted by date ascending before the items are returned in that order.
     * Items with equal times follow the map's iteration order rather than the input order.
     */
    private List<UIAVIMatchItem> sortWithStartTime(List<UIAVIMatchItem> matchItems)
    {
      Map<UIAVIMatchItem, Date> unSortMap = new HashMap<UIAVIMatchItem, Date>();
      for (UIAVIMatchItem item : matchItems)
      {
        DateTimeFormat sdf = DateTimeFormat.getFormat(detectFormat(item.getStartTime()));
        Date date = sdf.parse(item.getStartTime());
        unSortMap.put(item, date);
      }
      List<Map.Entry<UIAVIMatchItem, Date>> sortedEntries = new ArrayList<Map.Entry<UIAVIMatchItem, Date>>(unSortMap.entrySet());

      Collections.sort(sortedEntries, new Comparator<Map.Entry<UIAVIMatchItem, Date>>()
      {
        @Override
        public int compare(Map.Entry<UIAVIMatchItem, Date> o1, Map.Entry<UIAVIMatchItem, Date> o2)
        {
          return o1.getValue().compareTo(o2.getValue());
        }
      });

      List<UIAVIMatchItem> sortedList = new ArrayList<UIAVIMatchItem>();
      for (Map.Entry<UIAVIMatchItem, Date> entry : sortedEntries)
      {
        sortedList.add(entry.getKey());
      }
      return sortedList;
    }

    private String detectFormat(String datetime)
    {
      if (datetime.matches(PATTERN_WITH_MILLSECOND))
      {
        StringBuilder format = new StringBuilder(TIME_FORMAT);
        format.append(".");
        // One S is added per digit after the dot; for example, 1:02:03.45 has two fraction digits
        // and gives H:mm:ss.SS.
        for (int i = 0; i < datetime.split("\\.")[1].length(); i++)
        {
          format.append("S");
        }
        return format.toString();
      }
      else if (datetime.matches(PATTERN_NOT_WITH_MILLSECOND))
      {
        return TIME_FORMAT;
      }
      else
      {
        return null;
      }
    }
  }
}
