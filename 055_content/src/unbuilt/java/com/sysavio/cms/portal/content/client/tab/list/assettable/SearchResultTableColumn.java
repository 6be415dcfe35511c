/*
 * Decides, for one search-result column, which cell view each title record gets and which cell
 * style and width the column uses. getView sends the special columns (status, thumbnail, quick
 * info, insights) to their own views. Every other column goes through getViewFromRecord, which
 * scans the record's fields for the one whose mapped column name equals this column's name, then
 * hands it to getInternalColumn to pick a link, icon, status or text view. The TitleListPanel
 * given at construction is used by the ID links; when it is null, ID cells become plain labels.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ExtendableTextView;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.title.view.thumbnail.ThumbnailView;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.cms.portal.ui.title.client.widget.TitleHyperLinkView;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

public class SearchResultTableColumn extends ColumnBase<String, TitleRecord>
{
  private static final I18nContentMessages  MESSAGES          = new I18nContentMessages();

  /**
   * Fixed width for the ID column only; every other column returns an empty width and leaves
   * sizing to the table.
   */
  private static final String               ID_COL_WIDTH      = "5%";

  /**
   * Maximum length of a string to be displayed limitedly within a column cell
   */
  private static final int                   INIT_MAX_CHAR_LENGTH = 250;

  /**
   * Column metadata
   */
  private UiColumn                          uiColumn;

  /**
   * Main container
   */
  private final TitleListPanel                panel;

  /**
   * Indicator whether the Id column needs to be rendered as internal link
   */
  private boolean                           idLinkEnabled     = true;

  private final TitleClientBundle             titleBundle = new TitleClientBundle();

  /**
   * The constructor for search results column
   * 
   * @param uiColumn
   */
  public SearchResultTableColumn( final UiColumn uiColumn, final TitleListPanel panel)
  {
    // The internal name becomes the column name that getViewFromRecord and getInternalColumn
    // compare field names against, while the display name is the header text.
    super(uiColumn.getInternalName(), uiColumn.getDisplayName());
    this.uiColumn = uiColumn;
    this.panel = panel;
    // Without a panel there is nothing to open title details in, so getIdColumn falls back to
    // plain text for ID cells.
    if (panel == null)
    {
      idLinkEnabled = false;
    }
  }

  @Override
  public View<String> getView(final TitleRecord record)
  {
    // Status columns of the SITE field type are excluded here so they reach getInternalColumn,
    // where isDistStatusColumn renders them as a distribution status icon.
    if (isStatusColumn(uiColumn) && uiColumn.getFieldType() != UIFieldType.SITE)
    {
      return new StatusView(record);
    }
    else if (isThumbnailColumn(uiColumn))
    {
      return new ThumbnailView(record.getTitle().getId());
    }
    else if (isQuickInfoColumn(uiColumn))
    {
      return new QuickInfoViewBuilder(record);
    }
    else if (UIFieldType.INSIGHTS.equals(uiColumn.getFieldType()))
    {
      return new AVIMatchView(record);
    }
    else
    {
      return getViewFromRecord(record);
    }
  }

  private View<String> getViewFromRecord(final TitleRecord record)
  {
    final UISearchResultRec title = record.getTitle();
    String siteId = null;

    // Fields are read in order and the first field mapping to this column wins. siteId is only
    // known if the siteid field comes before that field; otherwise getInternalColumn sees null and
    // the site-name link is not chosen.
    for (final UiField field : title.getFields())
    {
      if ("siteid".equalsIgnoreCase(field.getName()))
      {
        siteId = field.getValue();
      }
      else 
      {
        final String colInternalName = TableColumnNameHelper.getColumnName(field.getName(), field.getParentAssetType());
        if (colInternalName.equals(this.getName()))
        {
          return getInternalColumn(title, siteId, field);
        }
      }
    }

    // No field matched this column, so the cell shows the localized not-available message.
    return (View) new LabelStringView(MESSAGES.errorValueNotAvailable());
  }

  private View<String> getInternalColumn(final UISearchResultRec title, final String siteId, final UiField field)
  {
    final View<String> internalColumnView;
    // Checks run in order and the first match decides. For example, a SITE-typed column named
    // status reaches the icon branch, while a plain status column never gets here because getView
    // sends it to StatusView.
    if ("id".equalsIgnoreCase(this.getName()))
    {
      internalColumnView = getIdColumn(title);
    }
    else if (isSiteNameColumn(siteId))
    {
      // siteId must be numeric here, since Integer.parseInt throws NumberFormatException
      // otherwise; the field value becomes the link text.
      internalColumnView = new SiteHyperLinkView(Integer.parseInt(siteId), field.getValue());
    }
    else if ("originalId".equalsIgnoreCase(this.getName()))
    {
      // The field value is parsed as a long title id and linked in episode mode; a non-numeric
      // value throws NumberFormatException.
      internalColumnView = (View) new TitleHyperLinkView(Long.parseLong(field.getValue()), UiCriteriaMode.EPISODE);
    }
    else if(isDistStatusColumn())
    {
      internalColumnView = getColumnView(getDistStatusImageWidget(field.getValue()));
    }
    else if ("distributionStatus".equalsIgnoreCase(this.getName()))
    {
      internalColumnView = new DistributionStatusLinkView(title.getId(), field.getValue());
    }
    else if ("processingStatus".equalsIgnoreCase(this.getName()))
    {
      internalColumnView = new ProcessingStatusView(field.getValue());
    }
    else if ("distributionFailureReason".equalsIgnoreCase(this.getName()))
    {
      internalColumnView = getDistFailureReasonColumnView(field.getValue());
    }
    else
    {
      internalColumnView = (View) new LabelStringView(field.getValue());
    }
    return internalColumnView;
  }

  private boolean isSiteNameColumn(final String siteId)
  {
    // True only for the distributionSiteId column, and only when a non-empty site id was collected
    // from the record.
    if (siteId != null
            && !siteId.isEmpty()
            && "distributionSiteId".equalsIgnoreCase(
                                                          this.getName()))
    {
      return true;
    }
    return false;
  }

  private boolean isDistStatusColumn()
  {
    // Unlike isStatusColumn, the name match here ignores case and also requires the SITE field
    // type.
    if(UIFieldType.SITE == uiColumn.getFieldType() 
          && "status".equalsIgnoreCase(this.getName()))
    {
      return true;
    }
    return false;
  }

  private View<String> getIdColumn(final UISearchResultRec title)
  {
    final ClickHandler clickHandler = new ClickHandler() 
    {
      public void onClick(final ClickEvent event)
      {
        panel.showTitleDetails(title.getId());
      }
    };
    // The click handler is built either way but only attached to the link. When idLinkEnabled is
    // false the panel is never touched, which is what lets a null panel work here.
    return idLinkEnabled ? (View) new TitleHyperLinkView(title.getId(), panel.getCriteriaMode(), clickHandler) : 
                                (View) new LabelStringView(String.valueOf(title.getId()));
  }
  
  private View<String> getDistFailureReasonColumnView(final String failureReason)
  {
    // Only text longer than 250 characters gets the expandable view truncated at that length; a
    // reason of exactly 250 characters stays a plain label.
    if (failureReason.length() > INIT_MAX_CHAR_LENGTH)
    {
      return new ExtendableTextView(failureReason, INIT_MAX_CHAR_LENGTH, null);
    }

    return getColumnView(new LabelWidget(failureReason));
  }

  public UiColumn getUiColumn()
  {
    return uiColumn;
  }

  public void setUiColumn(final UiColumn uiColumn)
  {
    this.uiColumn = uiColumn;
  }

  /**
   * These static checks compare getName exactly and with case, while the column name used for
   * matching fields comes from getInternalName.
   */
  public static boolean isStatusColumn(final UiColumn column)
  {
    return "status".equals(column.getName());
  }

  public static boolean isThumbnailColumn(final UiColumn column)
  {
    return "thumbnail".equals(column.getName());
  }

  public static boolean isQuickInfoColumn(final UiColumn column)
  {
    return "quickInfo".equals(column.getName());
  }

  public static boolean isIdColumn(final UiColumn column)
  {
    return "id".equals(column.getName());
  }

  /**
   * 
   * @return the column cell style.
   */
  public String getColumnCellStyle()
  {
    // Thumbnail columns get the icon style whatever their data type.
    if (isThumbnailColumn(uiColumn))
    {
      return "nwt-TableColumnPanel-dataCell-icon";
    }
    
    String style = "nwt-TableColumnPanel-dataCell-general";
    // A null data type, or one not listed below, keeps the general style. For example, a DATE
    // column yields the date style and an INTEGER one the numeric style.
    if (uiColumn.getDataType() != null)
    {
      switch (uiColumn.getDataType())
      {
        case BOOLEAN:
        case STRING:
          // A string or boolean column named status shows an icon, so it is styled as one instead
          // of as text.
          if (uiColumn.getName().equalsIgnoreCase("status"))
          {
            style = "nwt-TableColumnPanel-dataCell-icon";
          }
          else
          {
            style = "nwt-TableColumnPanel-dataCell-text";
          }
          
          break; 
        case DATE:
        case TIME:
          style = "nwt-TableColumnPanel-dataCell-date";
          break;
        case FLOAT:
        case INTEGER:
          style = "nwt-TableColumnPanel-dataCell-numeric";
          break;
      }
    }
    return style;
  }

  @Override
  public String getColumnWidth()
  {
    if (isIdColumn(uiColumn))
    {
      return ID_COL_WIDTH;
    }
    return "";
  }

  /**
   * Wraps an already built widget so it can be returned as a cell view, with no style name and
   * nothing to release.
   */
  private View<String> getColumnView(final Widget widget)
  {
    return new View<String>()
    {
      public Widget getWidget()
      {
        return widget;
      }

      public String getStyleName()
      {
        return null;
      }

      public void release()
      {
      }
    };
  }
  
  private ImageWidget getDistStatusImageWidget(final String status)
  {
    final ImageWidget image = new ImageWidget();
    // If the bundle fails to set the icon, the failure is only logged and the cell shows the image
    // widget without an icon.
    try
    {
      titleBundle.updateDistributionStatusIcon(image, status);
    }
    catch (Exception ex)
    {
      GWT.log("Exception: ", ex);
    }
    return image;
  }

  
  /**
   * Hyperlink view showing a distribution site name and linking to the site
   *
   */
  private class SiteHyperLinkView implements View<String>
  {
    final static String HREF_SITE_ID = "Sites.View?id=";

    int siteId;
    String siteName;

    public SiteHyperLinkView(final int siteId, final String siteName)
    {
      this.siteId = siteId;
      this.siteName = siteName;
    }

    public Widget getWidget() {
      HyperlinkWidget siteIdAnchor = new HyperlinkWidget();
      siteIdAnchor.setText(siteName);

      // The link is a history token within the application; for example, site id 7 gives
      // Sites.View?id=7.
      siteIdAnchor.setTargetHistoryToken(HREF_SITE_ID + siteId);
      return siteIdAnchor;
    }

    public String getStyleName() {
      return "table-data-link";
    }

    public void release() {
    }
  }
}
