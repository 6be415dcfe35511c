/*
 * Supplies the progress-history table with its four columns and its rows. The constructor builds
 * the columns in a fixed order: user, action, date and revision. Action and date are
 * ProgressItemColumn subclasses that return plain text, while user and revision build their own
 * views that may be clickable. getRecords fetches the title history through the parent panel's
 * tab, wraps each progress item in a ProgressItemRecord, hands the list to the table and then
 * reports the outcome to the parent panel.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.List;

class ProgressItemDataProvider implements DataProvider<Long, ProgressItemRecord> {

  private TitleViewMessages messages;
  private List<Column<?, ProgressItemRecord>> columns;
  private ProgressHistoryPanel parent;

  /**
   * These names are what getColumn matches on, but only the action and date columns are
   * ProgressItemColumn instances.
   */
  public static final String USER_COLUMN_NAME = "sourceComponentName";
  public static final String DATE_COLUMN_NAME = "timestamp";
  public static final String ACTION_COLUMN_NAME = "name";
  public static final String REVISION_COLUMN_NAME = "titleVersion";

  public ProgressItemDataProvider(ProgressHistoryPanel parent) {
    this.parent = parent;
    this.messages = (TitleViewMessages) GWT.create(TitleViewMessages.class);
    // Runs after messages is set, because every column header text comes from messages.
    initializeColumns();
  }

  private void initializeColumns() {
    columns = new ArrayList<Column<?,ProgressItemRecord>>();

    String displayName = null;
    ProgressItemColumn column = null;

    // The order of these adds is the left-to-right column order in the table.
    columns.add(prepareUserColumn());

    displayName = messages.progressTableActionColumn();
    column = new ProgressItemColumn(ACTION_COLUMN_NAME, displayName) {
      protected String getColumnText(ProgressItemRecord record) {
        return getActionValue(record.getProgressItem());
      }
    };
    columns.add(column);
    
    displayName = messages.progressTableDateColumn();
    column = new ProgressItemColumn(DATE_COLUMN_NAME, displayName) {
      protected String getColumnText(ProgressItemRecord record) {
        return getDateValue(record.getProgressItem());
      }
    };
    columns.add(column);

    columns.add(prepareRevisionColumn());
  }

  private Column<String, ProgressItemRecord> prepareRevisionColumn() {

    String displayName = messages.progressTableRevisionColumn();

    Column<String, ProgressItemRecord> revisionColumn = new ColumnBase<String, ProgressItemRecord>(REVISION_COLUMN_NAME, displayName) {

      public View<String> getView(final ProgressItemRecord record) {

        // Worked out once per view, so the style and the click handler below always agree for the
        // same row.
        final boolean isLatestVersion = isProgressTitleVersionLatest(record);

        return new View<String>() {

          public String getStyleName() {
            // Only non-latest revisions get the link style and, in getWidget, a click handler; the
            // latest revision is plain text.
            return (isLatestVersion ? null : "table-data-link");
          }

          public Widget getWidget() {

            LabelWidget label = new LabelWidget(getRevisionValue(record.getProgressItem()));

            if (!isLatestVersion) {
              label.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                  String revision = record.getProgressItem().getTitleRevision();
                  // Asks the tab to fetch the specification and this revision's metadata, then
                  // swap in the metadata panel.
                  parent.getTab().showTitleRevision(revision);
                }
              });
            }

            return label;
          }

          public void release() {
          }
        };
      }

      private boolean isProgressTitleVersionLatest(ProgressItemRecord record) {
        return record.getProgressItem().isLatestRevision();
      }
    };

    return revisionColumn;
  }

  private Column<String, ProgressItemRecord> prepareUserColumn() {
    
    String displayName = messages.progressTableUserColumn();

    return new ColumnBase<String, ProgressItemRecord>(
      USER_COLUMN_NAME, displayName) {

      public View<String> getView(final ProgressItemRecord record) {

        // Looked up once per view by asking every registered ITitleProgressService in turn; null
        // means no service claimed this item.
        final ITitleProgressService.Hyperlink hl = getHyperlinkInfoFromAppropriateComponent(record.getProgressItem());

        return new View<String>() {

          public String getStyleName() {
            // Link style only when a history token exists, matching getWidget, which builds a
            // HyperlinkWidget only in that case.
            return hl != null && hl.getTargetHistoryToken() != null ?
                "table-data-link" : null;
          }

          // There are three outcomes: a navigable hyperlink, the service's text as a plain label,
          // or the raw source component name when no service returned a link.
          public Widget getWidget() {
            if (hl != null) {
              if (hl.getTargetHistoryToken() != null)
                return new HyperlinkWidget(
                    hl.getText(),
                    hl.isAsHTML(), 
                    hl.getTargetHistoryToken());
              else
                return new LabelWidget(hl.getText());
            }
            else
              return new LabelWidget(record.getProgressItem().getSourceComponentName());
          }

          public void release() {}
        };
      }
    };
  }
 

  /**
   * Services are tried in the order the loader returns them and the first non-null link wins. An
   * empty service list, or no match, returns null.
   */
  private ITitleProgressService.Hyperlink getHyperlinkInfoFromAppropriateComponent(UIProgressItem item) {
    ServiceLoader serviceLoader = NeptuneApplication.getApplication().getServiceLoader();
    List<ITitleProgressService> services = serviceLoader.loadServices(ITitleProgressService.class);
    ITitleProgressService.Hyperlink hl;

    for(ITitleProgressService service : services) {
      hl = service.getLink(
          item.getSourceComponentName(),
          item.getSourceEntityName(),
          item.getSourceId(),
          item.getTitleRevision());

      if (hl != null)
        return hl;
    }

    return null;

  }

  public List<Column<?, ProgressItemRecord>> getColumns() {
    return columns;
  }

  /**
   * Because the user and revision columns are plain ColumnBase subclasses, asking for their names
   * returns null, as does an unknown name.
   */
  public ProgressItemColumn getColumn(String columnName) {
    ProgressItemColumn match = null;
    for (Column<?, ProgressItemRecord> column : columns) {
      if ((column instanceof ProgressItemColumn) &&
          columnName.equals(column.getName())) {
        match = (ProgressItemColumn) column;
        break;
      }
    }
    
    return match;
  }

  public void initialize(final AsyncCallback<Void> callback) {
    // There is nothing to prepare, so success is reported at once.
    callback.onSuccess(null);
  }

  public void getRecord(Long key, AsyncCallback<ProgressItemRecord> callback) {
    // This does not fetch anything: the record holds an item with only its id set.
    UIProgressItem progressItem = new UIProgressItem();
    progressItem.setId(key);
    callback.onSuccess(new ProgressItemRecord(progressItem));
  }

  public void getRecords(final AsyncCallback<List<ProgressItemRecord>> callback) {

    // The history comes from the tab's view input, which the tab invalidates before its refreshes
    // so that a fresh copy is loaded.
    parent.getTab().getViewInput().getHistory(new NeptuneAsyncCallback<UITitleHistory>() {
      @Override
      public void onNeptuneSuccess(UITitleHistory result) {

        List<ProgressItemRecord> records = new ArrayList<ProgressItemRecord>();

        // Wrap each progress item in a table record.
        for (UIProgressItem progressItem : result.getProgressItems()) {
          records.add(new ProgressItemRecord(progressItem));
        }
        // The table gets its rows first, then the parent panel is told the result and row count,
        // for example 5 items gives 5.
        callback.onSuccess(records);
        parent.handleGetRecordsSuccess(result, records.size());
      }
      @Override
      public void onNeptuneFailure(Throwable caught) {
        // The failure goes to both the table callback and the parent panel.
        callback.onFailure(caught);
        parent.handleGetRecordsFailure(caught);
      }
    });
  }

  public boolean isCheckboxEnabled() {
    // Rows have no selection checkboxes.
    return false;
  }

  public boolean isRecordCountEnabled() {
    return true;
  }

  private String getActionValue(UIProgressItem progressItem) {
    return progressItem.getName();
  }

  private String getDateValue(UIProgressItem progressItem) {
    // A missing timestamp gives empty cell text instead of a formatting error.
    if (progressItem.getTimestamp() == null) {
      return null;
    }

    // The date pattern comes from the localized messages, so the shown format can differ per
    // locale.
    String pattern = messages.historyDatePattern();
    DateTimeFormat format = DateTimeFormat.getFormat(pattern);
    return format.format(progressItem.getTimestamp());
  }

  private String getRevisionValue(UIProgressItem progressItem) {
    return progressItem.getTitleRevision();
  }
}
