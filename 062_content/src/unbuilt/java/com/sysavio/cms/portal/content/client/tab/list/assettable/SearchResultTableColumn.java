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

/**
 * A column definition for the title search result table. Returns different views
 * depending on the result table column type.
 */
public class SearchResultTableColumn extends ColumnBase<String, TitleRecord>
{

   private static final I18nContentMessages MESSAGES = new I18nContentMessages();

   private static final String ID_COL_WIDTH = "5%";

   private static final int INIT_MAX_CHAR_LENGTH = 250;

   private UiColumn uiColumn;

   private final TitleListPanel panel;

   /** Controls whether a link to the title details should be rendered on the title ID field */
   private boolean idLinkEnabled = true;

   private final TitleClientBundle titleBundle = new TitleClientBundle();

   /**
    * Create a new instance.
    * @param uiColumn The UI column definition.
    * @param panel The parent panel.
    */
   public SearchResultTableColumn(UiColumn uiColumn, TitleListPanel panel)
   {
      super(uiColumn.getInternalName(), uiColumn.getDisplayName());
      this.uiColumn = uiColumn;
      this.panel = panel;

      // Without a parent panel there is nothing to open title details in, so the ID is rendered as
      // plain text.
      if (panel == null)
      {
         idLinkEnabled = false;
      }
   }

   /** {@inheritDoc} */
   @Override
   public View<String> getView(TitleRecord record)
   {
      // Order matters. Only a title "status" column (matched case-sensitively) gets StatusView. A
      // "status" column retyped to SITE falls through to the per-field lookup and is drawn as a
      // distribution icon.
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
      else
      {
         return getViewFromRecord(record);
      }
   }

   private View<String> getViewFromRecord(TitleRecord record)
   {
      UISearchResultRec t = record.getTitle();
      String siteId = null;
      // The "siteid" field is recorded and never shown itself. It only reaches the site link if it
      // comes before the matching field in the record's field order; otherwise siteId stays null
      // and the site column falls back to a plain label.
      for (UiField f : t.getFields())
      {
         if ("siteid".equalsIgnoreCase(f.getName()))
         {
            siteId = f.getValue();
            continue;
         }

         String colInternalName = TableColumnNameHelper.getColumnName(f.getName(), f.getParentAssetType());
         // Fields are matched on the column's internal name, and the first match wins. If nothing
         // matches, the "value not available" message is shown.
         if (colInternalName.equals(getName()))
         {
            return getInternalColumn(t, siteId, f);
         }
      }
      return new LabelStringView(MESSAGES.errorValueNotAvailable());
   }

   private View<String> getInternalColumn(UISearchResultRec t, String siteId, UiField f)
   {
      View<String> internalColumnView;
      // The checks run in this order and the first match decides the view. "id" is checked before
      // anything else.
      if ("id".equalsIgnoreCase(getName()))
      {
         internalColumnView = getIdColumn(t);
      }
      else if (isSiteNameColumn(siteId))
      {
         // siteId must parse as an int, otherwise NumberFormatException is thrown while the cell
         // is built.
         internalColumnView = new SiteHyperLinkView(Integer.parseInt(siteId), f.getValue());
      }
      else if ("originalId".equalsIgnoreCase(getName()))
      {
         // The value must parse as a long. The link always opens in EPISODE mode.
         internalColumnView = new TitleHyperLinkView(Long.parseLong(f.getValue()), UiCriteriaMode.EPISODE);
      }
      else if (isDistStatusColumn())
      {
         internalColumnView = getColumnView(getDistStatusImageWidget(f.getValue()));
      }
      else if ("distributionStatus".equalsIgnoreCase(getName()))
      {
         internalColumnView = new DistributionStatusLinkView(t.getId(), f.getValue());
      }
      else if ("processingStatus".equalsIgnoreCase(getName()))
      {
         internalColumnView = new ProcessingStatusView(f.getValue());
      }
      else if ("distributionFailureReason".equalsIgnoreCase(getName()))
      {
         // failureReason must be non-null. Texts longer than 250 characters get an expandable view
         // cut at 250; shorter ones are shown in full.
         internalColumnView = getDistFailureReasonColumnView(f.getValue());
      }
      else
      {
         internalColumnView = new LabelStringView(f.getValue());
      }
      return internalColumnView;
   }

   private boolean isSiteNameColumn(String siteId)
   {
      return siteId != null && !siteId.isEmpty() && "distributionSiteId".equalsIgnoreCase(getName());
   }

   private boolean isDistStatusColumn()
   {
      return UIFieldType.SITE == uiColumn.getFieldType() && "status".equalsIgnoreCase(getName());
   }

   /**
    * Gets the title ID field view.
    *
    * @param t The title record.
    * @return The view representing the ID field.
    */
   private View<String> getIdColumn(final UISearchResultRec t)
   {
      ClickHandler clickHandler = new ClickHandler()
      {
         @Override
         public void onClick(ClickEvent event)
         {
            panel.showTitleDetails(t.getId());
         }
      };
      // The click handler dereferences panel. It is only wired up when idLinkEnabled is true,
      // which implies panel is non-null.
      return idLinkEnabled
               ? new TitleHyperLinkView(t.getId(), panel.getCriteriaMode(), clickHandler)
               : new LabelStringView(String.valueOf(t.getId()));
   }

   private View<String> getDistFailureReasonColumnView(String failureReason)
   {
      if (failureReason.length() > INIT_MAX_CHAR_LENGTH)
      {
         return new ExtendableTextView(failureReason, INIT_MAX_CHAR_LENGTH, null);
      }
      else
      {
         return getColumnView(new LabelWidget(failureReason));
      }
   }

   /**
    * @return the uiColumn
    */
   public UiColumn getUiColumn()
   {
      return uiColumn;
   }

   /**
    * @param uiColumn the uiColumn to set
    */
   public void setUiColumn(UiColumn uiColumn)
   {
      this.uiColumn = uiColumn;
   }

   /**
    * Check if the column is a status column.
    *
    * @param column Column
    * @return true if status column. False otherwise.
    */
   public static boolean isStatusColumn(UiColumn column)
   {
      return "status".equals(column.getName());
   }

   /**
    * Check if the column is a thumbnail column.
    *
    * @param column Column
    * @return true if thumbnail column. False otherwise.
    */
   public static boolean isThumbnailColumn(UiColumn column)
   {
      return "thumbnail".equals(column.getName());
   }

   /**
    * Check if the column is a quick info column.
    *
    * @param column Column
    * @return true if quick info column. False otherwise.
    */
   public static boolean isQuickInfoColumn(UiColumn column)
   {
      return "quickInfo".equals(column.getName());
   }

   /**
    * Check if the column is a ID column.
    *
    * @param column Column
    * @return true if ID column. False otherwise.
    */
   public static boolean isIdColumn(UiColumn column)
   {
      return "id".equals(column.getName());
   }

   /**
    * Returns the cell style name for this column, based on its data type.
    */
   public String getColumnCellStyle()
   {
      // Thumbnail is checked first and takes the icon style whatever its data type.
      if (isThumbnailColumn(uiColumn))
      {
         return "nwt-TableColumnPanel-dataCell-icon";
      }

      String style = "nwt-TableColumnPanel-dataCell-general";

      // A null data type keeps the general style. A "status" column of STRING or BOOLEAN type gets
      // the icon style.
      if (uiColumn.getDataType() != null)
      {
         switch (uiColumn.getDataType())
         {
            case BOOLEAN:
               // falls through to STRING
            case STRING:
               style = uiColumn.getName().equalsIgnoreCase("status")
                        ? "nwt-TableColumnPanel-dataCell-icon"
                        : "nwt-TableColumnPanel-dataCell-text";
               break;
            case DATE:
            case TIME:
               style = "nwt-TableColumnPanel-dataCell-date";
               break;
            case INTEGER:
            case FLOAT:
               style = "nwt-TableColumnPanel-dataCell-numeric";
               break;
            default:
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

      // Empty string means no explicit width. Only the ID column is fixed at 5%.
      return "";
   }

   /**
    * Wraps the given widget in a View for display in a table cell.
    *
    * @param widget The widget to be displayed.
    * @return The View<String> to be used by the caller to display in NeptuneTable cell.
    */
   private View<String> getColumnView(final Widget widget)
   {
      return new View<String>()
      {
         @Override
         public Widget getWidget()
         {
            return widget;
         }

         @Override
         public String getStyleName()
         {
            return null;
         }

         public void release()
         {
            // Nothing to do here
         }
      };
   }

   private ImageWidget getDistStatusImageWidget(String status)
   {
      ImageWidget image = new ImageWidget();
      try
      {
         // Any failure is logged and the empty image is still returned, so one bad status value
         // does not stop the table from rendering.
         titleBundle.updateDistributionStatusIcon(image, status);
      }
      catch (Exception ex)
      {
         GWT.log("Exception: ", ex);
      }
      return image;
   }

   private class SiteHyperLinkView implements View<String>
   {
      static final String HREF_SITE_ID = "Sites.View?id=";

      int siteId;
      String siteName;

      public SiteHyperLinkView(int siteId, String siteName)
      {
         this.siteId = siteId;
         this.siteName = siteName;
      }

      @Override
      public Widget getWidget()
      {
         HyperlinkWidget siteIdAnchor = new HyperlinkWidget();
         siteIdAnchor.setText(siteName);
         // History token, for example siteId 12 gives "Sites.View?id=12".
         siteIdAnchor.setTargetHistoryToken(HREF_SITE_ID + siteId);
         return siteIdAnchor;
      }

      @Override
      public String getStyleName()
      {
         return "table-data-link";
      }

      public void release()
      {
      }

   }

}
