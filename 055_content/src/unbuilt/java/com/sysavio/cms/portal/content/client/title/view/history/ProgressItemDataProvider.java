/*
 * Supplies the title-history table with its columns and with rows of progress items. The
 * constructor builds the columns once. getRecords fetches more history through the parent panel's
 * tab, merges it with the rows the table already holds, drops duplicates where the two sets meet,
 * and records per-revision and per-event state. Cell views read that shared state while they
 * render: titleRevisions, earliestUpdatedTimestampMap, firstRevision, normalizedEventName and
 * updatedEventNames. titleRevisions is filled as select-column views are built and is cleared
 * before each new row set is handed to the table. initTotalItemsCount has to complete before the
 * items label shows a real total.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ExtendableTextView;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
import com.sysavio.cms.portal.content.client.title.view.I18nTitleViewMessages;
import com.sysavio.cms.portal.content.client.util.TitleHistoryDescriptionTranslator;
import com.sysavio.cms.portal.content.client.util.TitleHistoryDescriptionTranslatorFactory;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.InlineLabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The custom data provider for the progress items.
 * This class provides necessary methods for table that
 * show progress items for title.
 * 
 */
class ProgressItemDataProvider implements DataProvider<Long, ProgressItemRecord> {
   private I18nTitleViewMessages messages;
   /**
    * Columns in display order: select, user, action, description, date and revision.
    */
   private List<Column<?, ProgressItemRecord>> columns;
   private ProgressHistoryPanel parent;
   /**
    * Revisions in the order their select-column views were first built, with no duplicates. The
    * view-change link treats the entry after a revision as its previous revision. Cleared on every
    * getRecords result.
    */
   private List<String> titleRevisions = new ArrayList<String>();
   /**
    * For each revision, the earliest timestamp among its items whose action is an updated event.
    * It is never cleared here, so it builds up across successive loads.
    */
   private Map<String, Date> earliestUpdatedTimestampMap = new HashMap<String, Date>();
   /**
    * Revisions checked in the select column. Being a TreeSet, it keeps them sorted and unique.
    */
   private Set<String> selectedRevisions = new TreeSet<String>();
   /**
    * Revision of the last row in the most recent merged record list; descriptions for this
    * revision get no view-change link or title-changed prefix.
    */
   private String firstRevision;
   /**
    * This and updatedEventNames are replaced from the server history on each successful load.
    */
   private String normalizedEventName;
   private List<String> updatedEventNames; 
   /**
    * Set asynchronously by initTotalItemsCount; stays null until that call's callback runs.
    */
   private Integer totalItemsCount;  
   
   /**
    * Column names.
    */
   public static final String USER_COLUMN_NAME = "sourceComponentName";
   
   public static final String DATE_COLUMN_NAME = "timestamp";
   
   public static final String ACTION_COLUMN_NAME = "name";
   
   public static final String REVISION_COLUMN_NAME = "titleVersion";
   
   public static final String DESCRIPTION_COLUMN_NAME = "description";
   
   /**
    * Default number of characters shown before a description becomes expandable; getMaxCharLength
    * may lower it.
    */
   private static final int INIT_MAX_CHAR_LENGTH = 50;
   
   public ProgressItemDataProvider(ProgressHistoryPanel parent) {
      this.parent = parent;
      this.messages = new I18nTitleViewMessages();
      // Columns are built once per provider, so every later getColumns call returns the same list.
      initializeColumns();
   }
   
   private void initializeColumns() {
      columns = new ArrayList<Column<?,ProgressItemRecord>>();
      columns.add(prepareSelectColumn());

      columns.add(prepareUserColumn());
      String displayName = messages.progressTableActionColumn();
      // Only the action and date columns are ProgressItemColumn instances, so these two are the
      // only ones getColumn can find.
      ProgressItemColumn column = new ProgressItemColumn(ACTION_COLUMN_NAME, displayName) {
         @Override
         protected String getColumnText(ProgressItemRecord record) {
            // Shows a localized label for the raw action name instead of the name itself.
            return ProgressItemActionValueEnum.getI18nString(record.getProgressItem().getName());
         }
      };
      column.setColumnWidth("14%");
      column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
      columns.add(column);
      
      columns.add(prepareDescriptionColumn());
      
      displayName = messages.progressTableDateColumn();
      column = new ProgressItemColumn(DATE_COLUMN_NAME, displayName) {
         @Override
         protected String getColumnText(ProgressItemRecord record) {
            return getDateValue(record.getProgressItem());
         }
      };
      column.setColumnWidth("10%");
      column.setCellStyle("nwt-TableColumnPanel-dataCell-date");
      columns.add(column);
      
      columns.add(prepareRevisionColumn());
   }
   
   private Column<String, ProgressItemRecord> prepareSelectColumn() {
      String displayName = "";
      // Uses the same column name as the revision column; the header is left blank.
      ColumnBase<String, ProgressItemRecord> column = new ColumnBase<String, ProgressItemRecord>(
            REVISION_COLUMN_NAME, displayName) {

         @Override
         public View<String> getView(final ProgressItemRecord record) {
            final String revision = record.getProgressItem().getTitleRevision();
            // Worked out when getView is called, not when the widget is built. The check also
            // registers the revision, so only the first record of each revision to reach getView
            // gets a checkbox. A second getView for that same record returns false.
            final boolean isFirst = isFirstProgressTitleVersion(record);
            return new View<String>() {
               @Override
               public Widget getWidget() {
                  if (isFirst) {
                     final CheckBoxWidget chkBox = new CheckBoxWidget();
                     // Restores the checked state when the widget is rebuilt, so selections made
                     // earlier survive a redraw.
                     if (selectedRevisions.contains(revision)) {
                        chkBox.setValue(true);
                     }
                     chkBox.addClickHandler(new ClickHandler() {
                        
                        public void onClick(ClickEvent event) {
                           // Reads the value after the click, so the set matches the checkbox
                           // whether the click checked or unchecked it.
                           boolean isCheck = chkBox.getValue();
                           if (isCheck) {
                              selectedRevisions.add(revision);
                           } else {
                              selectedRevisions.remove(revision);
                           }
                        }
                     });
                     return chkBox;
                  } else {
                     // Other rows of the same revision get an empty label so the cell is still
                     // filled.
                     return new LabelWidget("");
                  }
               }

               @Override
               public String getStyleName() {
                  return isFirst ? "table-data-checkbox" : null;
               }

               public void release() {
               }
            };           
         }
         
         private boolean isFirstProgressTitleVersion(final ProgressItemRecord record) {
            boolean isFirst = false;            
            String revision = record.getProgressItem().getTitleRevision();
            if (!titleRevisions.contains(revision)) {
               isFirst = true;
               titleRevisions.add(revision);
            }            
            return isFirst;
         }
         
         @Override
         public String getColumnWidth() {
            return "2%";
         }
      };
      column.setCellStyle("nwt-TableColumnPanel-dataCell");
      return column;
   }
   
   private Column<String, ProgressItemRecord> prepareRevisionColumn() {
      String displayName = messages.progressTableRevisionColumn();
      ColumnBase<String, ProgressItemRecord> column = new ColumnBase<String, ProgressItemRecord>(
            REVISION_COLUMN_NAME, displayName) {

         @Override
         public View<String> getView(final ProgressItemRecord record) {
            final boolean isLatestVersion = isProgressTitleVersionLatest(record);
            return new View<String>() {
               @Override
               public Widget getWidget() {
                  LabelWidget label = new LabelWidget(getRevisionValue(record.getProgressItem()));
                  // Only older revisions are clickable; a click asks the tab to show that
                  // revision.
                  if (!isLatestVersion) {                     
                     label.addClickHandler(new ClickHandler() {
                        public void onClick(ClickEvent event) {
                           String revision = record.getProgressItem().getTitleRevision();
                           parent.getTab().showTitleRevision(revision);
                        }
                     });
                  }
                  return label;
               }

               @Override
               public String getStyleName() {
                  return isLatestVersion ? null : "table-data-link";
               }

               public void release() {
               }
            };
         }
                  
         private boolean isProgressTitleVersionLatest(final ProgressItemRecord record) {
            return record.getProgressItem().isLatestRevision();
         }
         
         @Override
         public String getColumnWidth() {
            return "5%";
         }
      };
      column.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
      return column;
   }

   private Column<String, ProgressItemRecord> prepareUserColumn() {
      String displayName = messages.progressTableUserColumn();
      ColumnBase<String, ProgressItemRecord> column = new ColumnBase<String, ProgressItemRecord>(
            USER_COLUMN_NAME, displayName) {
         
         @Override
         public View<String> getView(final ProgressItemRecord record) {
            // The service lookup runs on every getView call, before the widget exists, and its
            // result is shared by getWidget and getStyleName.
            final ITitleProgressService.Hyperlink hl = getHyperlinkInfoFromAppropriateComponent(record.getProgressItem());
            return new View<String>() {
               @Override
               public Widget getWidget() {
                  // There are three outcomes. A link with a history token becomes a hyperlink. A
                  // link without a token becomes a plain label with the link text. If no service
                  // answers, the item's source component name is shown.
                  if (hl != null) { // found the target component
                     if (hl.getTargetHistoryToken() != null) {
                        return new HyperlinkWidget(hl.getText(), hl.isAsHTML(), hl.getTargetHistoryToken());
                     } else {
                        return new LabelWidget(hl.getText());
                     }
                  } else {
                     return new LabelWidget(record.getProgressItem().getSourceComponentName());
                  }
               }

               @Override
               public String getStyleName() {
                  return hl != null && hl.getTargetHistoryToken() != null ? "table-data-link" : null;
               }

               public void release() {
               }
            };  
         }
         
         @Override
         public String getColumnWidth() {
            return "15%";
         }        
      };
      column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
      return column;
   }
   
   private Column<String, ProgressItemRecord> prepareDescriptionColumn() {
      String displayName = messages.progressTableDescriptionColumn();
      ColumnBase<String, ProgressItemRecord> column = new ColumnBase<String, ProgressItemRecord>(
            DESCRIPTION_COLUMN_NAME, displayName) {
         
         @Override
         public View<String> getView(final ProgressItemRecord record) {
            return getDescriptionView(record);            
         }
         
         @Override
         public String getColumnWidth() {
            return "54%";
         }
      };
      column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
      return column;
   }
   
   /**
    * Translates the item value with the translator chosen for its action name. The description is
    * then shown in an expandable view if it is long, or in a simple view otherwise.
    */
   private View<String> getDescriptionView(final ProgressItemRecord record) {
      UIProgressItem progressItem = record.getProgressItem();
      final String actionValue = getActionValue(progressItem);
      final String revision = progressItem.getTitleRevision();
      TitleHistoryDescriptionTranslator descTranslator = 
            TitleHistoryDescriptionTranslatorFactory.getTranslator(actionValue);
      final String descValue = descTranslator.translate(progressItem.getValue()); 
      final int maxCharLength = getMaxCharLength(descValue);
      // True when this item's timestamp equals the earliest updated timestamp stored for its
      // revision; items that share that exact timestamp all match.
      final boolean isEarliestUpdatedProgressItem = progressItem.getTimestamp().equals(earliestUpdatedTimestampMap.get(revision));
      // The title-updated message applies only to an updated-event action that is also the
      // earliest such item of its revision.
      final String titleChangedMsg = updatedEventNames.contains(actionValue) && isEarliestUpdatedProgressItem ?
            messages.titleUpdatedMessage() : "";     
      // A view-change label is built for every row, even though only some branches below place it.
      final Widget viewChangeLabel = initViewChange(revision);
      // The text counts as long when it exceeds the limit by more than one character. A single
      // line of 52 characters with limit 50 is long (52 > 51), but 51 characters is not. For
      // "abc\ndef" the limit is 3, and 7 > 4 makes it long.
      if (descValue != null && descValue.length() > (maxCharLength + 1)) {
         List<Widget> widgetsList = new ArrayList<Widget>();
         // Revisions other than firstRevision get extra widgets before the text. These are the
         // title-changed message, or for the normalized event the view-change link followed by a
         // slash separator.
         if (!revision.equals(firstRevision)) {
            if (StringUtils.isNotEmpty(titleChangedMsg)) {
               InlineLabelWidget titleChangedMsgWidget = new InlineLabelWidget(titleChangedMsg + " - ");
               widgetsList.add(titleChangedMsgWidget);
            } else if (actionValue.equals(normalizedEventName)) {
               final LabelWidget bottomSeparator = new LabelWidget(" / ");
               // Right margins keep the link and the separator from touching the text that
               // follows.
               viewChangeLabel.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
               bottomSeparator.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
               widgetsList.add(viewChangeLabel);
               widgetsList.add(bottomSeparator);
            }
         }
         
         return new ExtendableTextView(descValue, maxCharLength, widgetsList);
      } else {
         return getDescriptionSimpleView(actionValue, revision, descValue, titleChangedMsg, viewChangeLabel);
      }
   }

   private View<String> getDescriptionSimpleView(final String actionValue,
         final String revision, final String descValue, final String titleChangedMsg, final Widget viewChangeLabel) {
      return new View<String>() {
         @Override
         public Widget getWidget() {
            // Rows of firstRevision take a separate path that never offers the view-change link.
            if (!revision.equals(firstRevision)) {
               return getNonFirstRevisionWidget(actionValue,
                     descValue, titleChangedMsg, viewChangeLabel);
            } else {
               return getFirstRevisionWidget(descValue, actionValue);
            }
         }

         @Override
         public String getStyleName() {
            return "table-data-text";
         }

         public void release() {
         }
      };
   }
   
   private Widget getNonFirstRevisionWidget(String actionValue, String descValue,
         String titleChangedMsg, Widget viewChangeLabel) {
      // Only when both the message and the description are empty are fixed messages used. An
      // action that is neither normalized nor updated falls through to the container.
      if (StringUtils.isEmpty(titleChangedMsg) && StringUtils.isEmpty(descValue)) {
         if (actionValue.equals(normalizedEventName)) {
            return new LabelWidget(messages.titleNotNormalizedMessage());
         } else if (updatedEventNames.contains(actionValue)) {
            return new LabelWidget(messages.titleUpdatedButNoChangeMessage());
         }
      }
      
      return getDescriptionMessageHC(descValue, actionValue, titleChangedMsg, viewChangeLabel);
   }

   /**
    * Lays out the description followed, where it applies, by the title-changed message and the
    * view-change link. appendEscapedLines escapes the text and turns its line breaks into HTML
    * breaks.
    */
   private Widget getDescriptionMessageHC(String descValue,
         String actionValue, String titleChangedMsg, Widget viewChangeLabel) {
      final HorizontalContainer descriptionMessageHC = new HorizontalContainer();
      Widget descLabel;
      // An empty HTML widget keeps the first slot, so the other widgets keep their places.
      if (StringUtils.isEmpty(descValue)) {
         descLabel = new HTML();
      } else {
         descLabel = new HTML(new SafeHtmlBuilder()
         .appendEscapedLines(descValue + " ")
         .toSafeHtml());
      }
      descriptionMessageHC.add(descLabel);
      // The parent cell element only exists after the widget is added to the container, so the
      // alignment has to be set after add.
      descLabel.getElement().getParentElement()
               .getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
      if (StringUtils.isNotEmpty(titleChangedMsg)) {
         InlineLabelWidget titleChangedMsgWidget = new InlineLabelWidget(titleChangedMsg + " - ");
         descriptionMessageHC.add(titleChangedMsgWidget);
         descriptionMessageHC.add(viewChangeLabel);
         titleChangedMsgWidget.getElement().getParentElement().getStyle()
                              .setVerticalAlign(Style.VerticalAlign.MIDDLE);
         viewChangeLabel.getElement().getParentElement().getStyle()
                              .setVerticalAlign(Style.VerticalAlign.MIDDLE);
      } else if (actionValue.equals(normalizedEventName) && StringUtils.isNotEmpty(descValue)) {
         descriptionMessageHC.add(new InlineLabelWidget(" "));
         descriptionMessageHC.add(viewChangeLabel);
         viewChangeLabel.getElement().getParentElement().getStyle()
                                    .setVerticalAlign(Style.VerticalAlign.MIDDLE);
      }
      return descriptionMessageHC;
   }

   private Widget getFirstRevisionWidget(String descValue, String actionValue) {
      // Non-empty text is escaped and shown with its line breaks kept.
      if (StringUtils.isNotEmpty(descValue)) {
         return new HTML(new SafeHtmlBuilder()
         .appendEscapedLines(descValue + " ")
         .toSafeHtml());
      } else if (actionValue.equals(normalizedEventName)) {
         return new LabelWidget(messages.titleNotNormalizedMessage());
      } else if (updatedEventNames.contains(actionValue) && titleRevisions.contains(firstRevision)) {               
         return new LabelWidget(messages.titleUpdatedButNoChangeMessage());
      } else {
         // Blank label when no message applies.
         return new LabelWidget();
      }
   }

   
   /**
    * Cuts the limit to the first line when a newline comes before the default. "Title\nmore" gives
    * 5, "x" gives 50, a newline at index 60 gives 50, and a leading newline gives 0. Null text
    * keeps the default.
    */
   private int getMaxCharLength(String text) {
      int maxCharLength = INIT_MAX_CHAR_LENGTH;
      if (text != null) {
         int firstLineIndex = text.indexOf('\n');
         if (firstLineIndex != -1 && firstLineIndex < maxCharLength) {
            maxCharLength = firstLineIndex;
         }
      }
      return maxCharLength;
   }
   
   /**
    * The previous revision is looked up at click time, when titleRevisions has been filled by
    * rendering. With [5, 4, 3], clicking on 4 compares 4 with 3, while clicking on 3 passes null
    * as the previous revision.
    */
   private Widget initViewChange(final String revision) {
      final InlineLabelWidget viewChangeLabel = new InlineLabelWidget(messages.viewChangesMessage());
      viewChangeLabel.addStyleName("table-data-link");
      viewChangeLabel.addClickHandler(new ClickHandler() {
         public void onClick(ClickEvent event) {
            String prevRevision = null;
            int curIndex = titleRevisions.indexOf(revision);
            if (curIndex < titleRevisions.size() - 1) {
               prevRevision = titleRevisions.get(curIndex + 1);
            }
            parent.compare(revision, prevRevision);
         }
      });
      return viewChangeLabel;
   }

   /**
    * Asks each registered ITitleProgressService in the loader's order. The first non-null link
    * wins, and null means none of them recognised the item.
    */
   private ITitleProgressService.Hyperlink getHyperlinkInfoFromAppropriateComponent(UIProgressItem item) {
      ServiceLoader serviceLoader = NeptuneApplication.getApplication().getServiceLoader();      
      List<ITitleProgressService> services = serviceLoader.loadServices(ITitleProgressService.class);  
      for (ITitleProgressService service : services) {
         ITitleProgressService.Hyperlink hl = service.getLink(
               item.getSourceComponentName(),
               item.getSourceEntityName(),
               item.getSourceId(),
               item.getTitleRevision());
         if (hl != null) { // found the target component
            return hl;
         }
      }
      return null;
   }
   
   @Override
   public List<Column<?, ProgressItemRecord>> getColumns() {
      return columns;
   }
   
   /**
    * Linear search that returns the first ProgressItemColumn with this name, or null if there is
    * none. columnName must not be null, since equals is called on it.
    */
   public ProgressItemColumn getColumn(String columnName) {
      ProgressItemColumn match = null;
      for (Column<?, ProgressItemRecord> column: columns) {
         if (column instanceof ProgressItemColumn) {
            if (columnName.equals(column.getName())) {
               match = (ProgressItemColumn) column;
               break;
            }
         }
      }
      return match;
   }
   
   /**
    * Nothing to prepare, so the callback completes at once.
    */
   public void initialize(AsyncCallback<Void> callback) {
      callback.onSuccess(null);
   }

   @Override
   public void getRecord(Long key, AsyncCallback<ProgressItemRecord> callback) {
      UIProgressItem progressItem = new UIProgressItem();
      progressItem.setId(key);
      callback.onSuccess(new ProgressItemRecord(progressItem));
   }

   @Override
   public void getRecords(final AsyncCallback<List<ProgressItemRecord>> callback) {
      parent.getTab().getViewInput().getHistory(
            Long.valueOf(parent.getTable().getDataRowCount()),
            new NeptuneAsyncCallback<UITitle>() {
               @Override
               public void onNeptuneSuccess(UITitle result) {
                  /**
                   * Prepare params for hardening query result set by duplicated timestamp, which return from server
                   * from lazy-loading.
                   * We remove any duplicated records exist from the result set.
                   */
                  Date preMinTimestamp = null;
                  List<Long> preMinIdsList = new ArrayList<Long>();
                  List<ProgressItemRecord> records = new ArrayList<ProgressItemRecord>();
                  List<ProgressItemRecord> preRecordsList = parent.getTable().getRecords();
                  // Takes the last existing row's timestamp and the ids of the trailing rows that
                  // share it. With rows ending at 10:05, 10:00 (id 7) and 10:00 (id 8), it gets
                  // 10:00 and [8, 7].
                  if (preRecordsList != null && !preRecordsList.isEmpty()) {
                     records.addAll(preRecordsList);
                     preMinTimestamp = preRecordsList.get(preRecordsList.size() - 1).getProgressItem().getTimestamp();
                     for (int i = preRecordsList.size() - 1; i >= 0 && preRecordsList.get(i).getProgressItem().getTimestamp().equals(preMinTimestamp); i--) {
                        preMinIdsList.add(preRecordsList.get(i).getProgressItem().getId());
                     }
                  }
               
                  normalizedEventName = result.getHistory().getNormalizedName();
                  updatedEventNames = result.getHistory().getUpdatedNames();
                  for (UIProgressItem progressItem : result.getHistory().getProgressItems()) {
                     /**
                      * Discard lazy-loading result set which is duplicated by timestamp
                      */
                     if (preMinTimestamp == null || 
                         (!progressItem.getTimestamp().after(preMinTimestamp) && !preMinIdsList.contains(progressItem.getId()))) {
                        String revision = progressItem.getTitleRevision();
                        Date timestamp = progressItem.getTimestamp();
                        boolean isUpdatedProgressItem = updatedEventNames.contains(getActionValue(progressItem));
                        if (isUpdatedProgressItem) {
                           // Keeps the earliest timestamp per revision, so a later updated item
                           // never replaces an earlier one.
                           if (!earliestUpdatedTimestampMap.containsKey(revision) ||
                                 timestamp.before(earliestUpdatedTimestampMap.get(revision))) {
                              earliestUpdatedTimestampMap.put(revision, timestamp);
                           }
                        }
                        records.add(new ProgressItemRecord(progressItem));
                     }
                  }
                  
                  parent.setSeriesTitle(result.getHistory().isSeriesTitle());
                  int numRecs = records.size();
                  if (numRecs > 0) {
                     // The revision of the last merged row becomes firstRevision. An empty result
                     // leaves the previous value in place.
                     firstRevision = records.get(numRecs - 1).getProgressItem().getTitleRevision();
                  }
                  // Cleared before the rows are handed over, so the select column re-registers
                  // revisions as the new rows render. Any checked revisions are discarded.
                  titleRevisions.clear();
                  selectedRevisions.clear();
                  callback.onSuccess(records);
                  parent.handleGetRecordsSuccess(result, records.size());  
                  // The label shows the merged row count against totalItemsCount, for example "40
                  // / 120".
                  parent.getTable().setItemsLabel(records.size() + " / " + totalItemsCount);
                  parent.getTab().hideBusyIndicator();
               }

               public void onNeptuneFailure(Throwable caught) {
                  // Completes with the rows already shown so the table stops waiting, then
                  // reports the error.
                  List<ProgressItemRecord> records = new ArrayList<ProgressItemRecord>();
                  List<ProgressItemRecord> preRecordsList = parent.getTable().getRecords();
                  if (preRecordsList != null) {
                     records.addAll(preRecordsList);
                  }
                  titleRevisions.clear();
                  callback.onSuccess(records);
                  parent.handleGetRecordsFailure(caught);
               }
            });
   }

   @Override
   public boolean isCheckboxEnabled() {
      return false;
   }

   public boolean isRecordCountEnabled() {
      return true;
   }
   
   /**
    * Returns the live set, so changes made by the caller change this provider's selection.
    */
   public Set<String> getselectedRevisions() {
      return selectedRevisions;
   }
   
   private String getActionValue(UIProgressItem progressItem) {
      return progressItem.getName();
   }

   private String getDateValue(UIProgressItem progressItem) {
      return progressItem.getFormattedTimestamp();
   }
   
   private String getRevisionValue(UIProgressItem progressItem) {
      return progressItem.getTitleRevision();
   }

   public Integer getTotalItemsCount() {
      return totalItemsCount;
   }

   public void initTotalItemsCount() {      
      // Asynchronous: getTotalItemsCount returns null until this callback runs, and a failure sets
      // the count to 0.
      parent.getTab().getViewInput().getTotalItemsCount(new NeptuneAsyncCallback<Integer>() {
         
         public void onNeptuneFailure(Throwable caught) {
            totalItemsCount = 0;
         }

         @Override
         public void onNeptuneSuccess(Integer result) {  
            totalItemsCount = result;        
         }
      });
   }
}
