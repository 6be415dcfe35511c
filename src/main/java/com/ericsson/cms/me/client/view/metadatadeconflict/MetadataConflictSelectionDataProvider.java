/*
 * Supplies the conflict-selection table with its columns and its rows of cached third-party search
 * results for one profile and request key. getRecords calls the remote service, wraps each
 * returned result in a record, and marks a lone result as selected while selection is enabled. The
 * column views then render each record, and the first column shows a radio button that is checked
 * when the result's status is SELECTED. Clicking that radio button hands the result's id back to
 * the owning panel, which stores it, sends the SELECTED status and marks its tab header. The
 * isRadioButtonEnabled flag is shared by row building and the radio column; the panel changes it
 * and then refreshes the table.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict;

import com.ericsson.cms.me.client.i18n.MEConstantsWrapper;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiCacheResultRecord;
import com.ericsson.cms.me.client.model.UiCacheResultStatus;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget.ImageView;
import com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget.MetadataProgressBarWidget;
import com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget.RadioButtonLabelView;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the implementation of the interface DataProvider found in the
 * API widget toolkit. It provides data repository for table widget. It retrieve
 * the information in the repository from our web service.
 */
public class MetadataConflictSelectionDataProvider implements DataProvider<Long, UiCacheResultRecord> {
  // table columns list
  private final List<Column<?, UiCacheResultRecord>> columns;
  /**
   * Each column is also appended to columns in the constructor, and that order is the order
   * getColumns and getSortColumns hand to the table.
   */
  private final ColumnBase<String, UiCacheResultRecord> thirdPartyIdColumn;
  private final ColumnBase<String, UiCacheResultRecord> thumbnailColumn;
  private final ColumnBase<String, UiCacheResultRecord> nameColumn;
  private final ColumnBase<String, UiCacheResultRecord> yearColumn;
  private final ColumnBase<String, UiCacheResultRecord> typeColumn;
  private final ColumnBase<String, UiCacheResultRecord> actorsColumn;
  private final ColumnBase<String, UiCacheResultRecord> rankingColumn;

  // constants for column names
  private static final String THIRDPARTY_COLUMN = "ThirdPartyId";
  /**
   * These keys are the first ColumnBase argument; the second argument is the text taken from the
   * i18n constants wrapper.
   */
  private static final String THUMBNAIL_COLUMN = "Thumbnail";
  private static final String NAME_COLUMN = "Name";
  private static final String YEAR_COLUMN = "Year";
  private static final String TYPE_COLUMN = "Type";
  private static final String ACTORS_COLUMN = "Actors";
  private static final String RANKING_COLUMN = "BestMatchRating";

  /**
   * GWT.create yields the asynchronous RPC proxy for IMEManagerService; in this class only
   * getRecords uses it.
   */
  private final IMEManagerServiceAsync meManagerService =
      (IMEManagerServiceAsync) GWT.create(IMEManagerService.class);
  private final MEConstantsWrapper constants = new MEConstantsWrapper();
  /**
   * Owning panel that receives the selected id and the status update whenever a radio button is
   * clicked.
   */
  private final MetadataConflictSelectionPanel panel;
  private final Long profileId;
  private final String requestKey;
  /**
   * Starts true and is read at two moments: when rows are built in getRecords, and when each radio
   * view is created in getView, so a change shows only after the table reloads and re-renders.
   */
  private boolean isRadioButtonEnabled = true;
  private SortFeatureImpl<Long, UiCacheResultRecord> parentSortFeature;

  /**
   * Builds the seven columns once, in display order: radio with remote id, thumbnail, name, year,
   * type, actors and ranking; the same list instance is returned by both getColumns and
   * getSortColumns.
   */
  public MetadataConflictSelectionDataProvider(MetadataConflictSelectionPanel panel,
      Long profileId, String requestKey) {
    this.panel = panel;
    this.profileId = profileId;
    this.requestKey = requestKey;
    this.columns = new ArrayList<Column<?, UiCacheResultRecord>>();
    thirdPartyIdColumn =
        new ColumnBase<String, UiCacheResultRecord>(THIRDPARTY_COLUMN, constants.thirdPartyId()) {
          @Override
          public View<String> getView(final UiCacheResultRecord record) {
            // The radio label is the result's remote id, and the button is created enabled or
            // disabled from the flag's value at render time.
            final View<String> view =
                new RadioButtonLabelView(record.getUiCacheResult().getRemoteId(),
                    isRadioButtonEnabled);
            final RadioButtonWidget radioButton = (RadioButtonWidget) view.getWidget();
            // Status is compared case-insensitively with the enum's text, so a result stored as
            // IGNORED or AVAILABLE renders unchecked and only SELECTED renders checked.
            boolean selected =
                record.getUiCacheResult().getStatus()
                    .equalsIgnoreCase(UiCacheResultStatus.SELECTED.toString());
            radioButton.setValue(selected);
            // A new handler is attached to every freshly created view; a click reports the cache
            // result's own id, not the remote id shown in the label.
            radioButton.addClickHandler(new ClickHandler() {
              public void onClick(final ClickEvent event) {
                updatePanelSelectionResultId(record.getUiCacheResult().getId());
              }
            });
            return view;
          }
        };
    thirdPartyIdColumn.setCellStyle("gwt-RadioButton");
    columns.add(thirdPartyIdColumn);

    thumbnailColumn =
        new ColumnBase<String, UiCacheResultRecord>(THUMBNAIL_COLUMN, constants.thumbnail()) {
          @Override
          public View<String> getView(final UiCacheResultRecord record) {
            return new ImageView(record.getUiCacheResult().getThumbnail());
          }
        };
    thumbnailColumn.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
    columns.add(thumbnailColumn);

    nameColumn = new ColumnBase<String, UiCacheResultRecord>(NAME_COLUMN, constants.name()) {
      @Override
      public View<String> getView(final UiCacheResultRecord record) {
        return new LabelStringView(record.getUiCacheResult().getTitle());
      }
    };
    nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
    columns.add(nameColumn);

    yearColumn = new ColumnBase<String, UiCacheResultRecord>(YEAR_COLUMN, constants.year()) {
      @Override
      public View<String> getView(final UiCacheResultRecord record) {
        return new LabelStringView(record.getUiCacheResult().getYear());
      }
    };
    yearColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
    columns.add(yearColumn);

    typeColumn = new ColumnBase<String, UiCacheResultRecord>(TYPE_COLUMN, constants.type()) {
      @Override
      public View<String> getView(final UiCacheResultRecord record) {
        return new LabelStringView(record.getUiCacheResult().getType());
      }
    };
    typeColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
    columns.add(typeColumn);

    actorsColumn = new ColumnBase<String, UiCacheResultRecord>(ACTORS_COLUMN, constants.actors()) {
      @Override
      public View<String> getView(final UiCacheResultRecord record) {
        return new LabelStringView(record.getUiCacheResult().getActors());
      }
    };
    actorsColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
    columns.add(actorsColumn);

    rankingColumn =
        new ColumnBase<String, UiCacheResultRecord>(RANKING_COLUMN, constants.ranking()) {
          @Override
          public View<String> getView(final UiCacheResultRecord record) {
            // String.valueOf turns the ranking into text for the progress bar widget, so a ranking
            // of 87 is passed as "87".
            return new MetadataProgressBarWidget(String
                .valueOf(record.getUiCacheResult().getRanking()));
          }
        };
    rankingColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
    columns.add(rankingColumn);
  }

  /**
   * Ranking is the column the table sorts by unless another one is chosen.
   */
  public ColumnBase<String, UiCacheResultRecord> getDefaultSortColumn() {
    // assigned by default value
    return rankingColumn;
  }

  public List<Column<?, UiCacheResultRecord>> getSortColumns() {
    // returns all table columns
    return columns;
  }

  /* (non-Javadoc)
   * @see
   * com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider
   * #initialize
   * (com.google.gwt.user.client.rpc.AsyncCallback)
   */
  public void initialize(AsyncCallback<Void> callback) {
    // Nothing is preloaded, so initialization completes at once; rows are fetched only in
    // getRecords.
    callback.onSuccess(null);
  }

  /* (non-Javadoc)
   * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider
   * #getColumns()
   */
  public List<Column<?, UiCacheResultRecord>> getColumns() {
    return columns;
  }

  /**
   * Each call goes to the service again with the stored profile id and request key, so a refresh
   * reflects status changes saved since the last load.
   */
  public void getRecords(final AsyncCallback<List<UiCacheResultRecord>> callback) {
    // Call the web service to retrieve ui cache results associated with selected profile
    meManagerService.getConflictsToResolve(profileId, requestKey,
        new AsyncCallback<List<UiCacheResult>>() {
          // On failure the table callback is told of the failure; the table shows the alert.
          public void onFailure(Throwable caught) {
            // The service error is passed to the table's callback unchanged.
            callback.onFailure(caught);
          }

          public void onSuccess(List<UiCacheResult> result) {
            // A null list leaves the table's callback uncalled, whereas an empty list is delivered
            // as zero rows.
            if (result != null) {
              List<UiCacheResultRecord> uiCacheResultRecordList =
                  new ArrayList<UiCacheResultRecord>();
              for (UiCacheResult cacheResult : result) {
                UiCacheResultRecord cacheResultRecord = new UiCacheResultRecord();
                cacheResultRecord.setUiCacheResult(cacheResult);
                uiCacheResultRecordList.add(cacheResultRecord);
              }
              // a single result is selected automatically while selection is enabled
              if ((uiCacheResultRecordList.size() == 1) && isRadioButtonEnabled) {
                // Only the in-memory status changes, so the radio button renders checked; the
                // panel is not told, so its stored selected id keeps whatever value it had.
                uiCacheResultRecordList.get(0).getUiCacheResult()
                    .setStatus(UiCacheResultStatus.SELECTED.toString());
              }
              // Records are delivered in the order the service returned them.
              callback.onSuccess(uiCacheResultRecordList);
            }
          }
        });
  }

  /*
   * 
   * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider #
   * getRecord(java.lang.Comparable, AsyncCallback )
   */
  public void getRecord(Long key, final AsyncCallback<UiCacheResultRecord> callback) {
    // Does not require implementation.
  }

  /**
   * Order matters: the id must be stored first because updateSelection sends the panel's stored id
   * to the service, and the tab header is then marked to show an unsaved change.
   */
  private void updatePanelSelectionResultId(Long id) {
    // update the ui cache result selected id
    this.panel.setSelectedResultId(id);
    // Update the status in the DataBase
    this.panel.updateSelection(UiCacheResultStatus.SELECTED.toString());
    this.panel.updateTabHeader();
  }

  /* (non-Javadoc)
   * @see
   * com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider
   * #isRecordCountEnabled()
   */
  public boolean isRecordCountEnabled() {
    // table with search result does not require record count columns
    return false;
  }

  /* (non-Javadoc)
   * @see
   * com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider
   * #isCheckboxEnabled()
   */
  public boolean isCheckboxEnabled() {
    // table with search result does not require checkbox columns
    return false;
  }

  public SortFeatureImpl<Long, UiCacheResultRecord> getParentSortFeature() {
    return parentSortFeature;
  }

  public void setParentSortFeature(SortFeatureImpl<Long, UiCacheResultRecord> parentSortFeature) {
    this.parentSortFeature = parentSortFeature;
  }

  public boolean isRadioButtonEnabled() {
    return isRadioButtonEnabled;
  }

  /**
   * The panel calls this just before table.refresh so that rows and radio buttons are rebuilt with
   * the new flag.
   */
  public void setRadioButtonEnabled(boolean isRadioButtonEnabled) {
    this.isRadioButtonEnabled = isRadioButtonEnabled;
  }
}
