/*
 * Turns a list of column metadata into table columns for title records, giving each its cell
 * style, and later picks the sortable ones out of the built list. An extra insights column is
 * appended only when a panel is present and reports an AVI filter. getSortColumns reads the
 * columns stored by the last buildRecordForColumns call, so that call must come first.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;

import java.util.ArrayList;
import java.util.List;

public class SearchResultColumnBuilder
{
  private TitleListPanel                  panel;
  private List<Column<?, TitleRecord>>    columns;
  private I18nContentConstants                contentConstants;

  public SearchResultColumnBuilder(TitleListPanel panel)
  {
    contentConstants = new I18nContentConstants("content");
    this.panel = panel;
  }

  /**
   * No panel is set, so built columns render IDs as plain text and the insights column is never
   * added.
   */
  public SearchResultColumnBuilder()
  {
    contentConstants = new I18nContentConstants("content");
  }

  /**
   * This method is to build and record for columns
   * 
   * @param searchResultsColumns
   */
  public List<Column<?, TitleRecord>> buildRecordForColumns(List<UiColumn> searchResultsColumns)
  {
    columns = new ArrayList<Column<?, TitleRecord>>();
    for (UiColumn uiColumn : searchResultsColumns)
    {
      SearchResultTableColumn column = new SearchResultTableColumn(uiColumn, panel);
      // The cell style is derived from the column's own metadata right after construction.
      column.setCellStyle(column.getColumnCellStyle());
      columns.add(column);
    }
    if (panel != null && panel.haveAVIFilter())
    {
      UiColumn matchScopeColumn = new UiColumn("MatchInsights", contentConstants.matchInsightsText(), false, null,
          UIFieldType.INSIGHTS, false, UiColumn.DataType.STRING, true, false);
      SearchResultTableColumn column = new SearchResultTableColumn(matchScopeColumn, panel);
      column.setCellStyle(column.getColumnCellStyle());
      columns.add(column);
    }
    return columns;
  }

  /**
   * get sort columns
   * 
   * @param searchResultsColumns
   */
  public List<Column<?, TitleRecord>> getSortColumns(List<UiColumn> searchResultsColumns)
  {
    List<Column<?, TitleRecord>> sortCols = new ArrayList<Column<?, TitleRecord>>();
    for (UiColumn uiCol : searchResultsColumns)
    {
      if (uiCol.isSortable())
      {
        for (Column<?, TitleRecord> c : columns)
        {
          // A match needs both the internal name and the display name to agree; the first matching
          // built column is taken and the inner search stops.
          if (uiCol.getInternalName().equals(c.getName()) && uiCol.getDisplayName().equals(c.getDisplayName()))
          {
            sortCols.add(c);
            break;
          }
        }
      }
    }
    return sortCols;
  }
}
