/*
 * Supplies the columns and rows of the progress history table for a title. The constructor builds
 * five columns in a fixed order. Three are ProgressItemColumn subclasses that show plain text. The
 * user column is a ColumnBase that may show a hyperlink from a registered progress service. The
 * revision column is a ColumnBase whose older revisions are clickable and open that revision
 * through the parent panel's tab. Rows come from the tab's view input, and the parent panel is
 * told how each load ended.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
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

/**
 * History progress item table data model implementation. 
 *
 */
class ProgressItemDataProvider implements DataProvider<Long, ProgressItemRecord> {
    
    private TitleViewMessages messages;
    /**
     * Filled once by initializeColumns, in the order user, action, description, date, revision,
     * which is also the order the table receives from getColumns.
     */
    private List<Column<?, ProgressItemRecord>> columns;
    private ProgressHistoryPanel parent;

    //column names
    public static final String USER_COLUMN_NAME = "sourceComponentName";
    public static final String DATE_COLUMN_NAME = "timestamp";
    public static final String ACTION_COLUMN_NAME = "name";
    public static final String REVISION_COLUMN_NAME = "titleVersion";
    public static final String DESCRIPTION_COLUMN_NAME = "description";

    public ProgressItemDataProvider(ProgressHistoryPanel parent) {
        this.parent = parent;
        messages = GWT.create(TitleViewMessages.class);
        initializeColumns();
    }

    /**
     * The widths add up to 100%: user 15, action 15, description 55, date 10 and revision 5.
     */
    private void initializeColumns() {
        columns = new ArrayList<Column<?, ProgressItemRecord>>();
        String displayName = null;
        ProgressItemColumn column = null;
       
        columns.add(prepareUserColumn());
        
        //
        // Action
        //
        displayName = messages.progressTableActionColumn();
        // Each text column is an anonymous subclass that only chooses which field of the progress
        // item to show.
        column = new ProgressItemColumn(ACTION_COLUMN_NAME, displayName) {
            protected String getColumnText(ProgressItemRecord record) {
                return getActionValue(record.getProgressItem());
            }
        };
        column.setColumnWidth("15%");
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(column);
        
        //
        // Description
        //
        displayName = messages.progressTableDescriptionColumn();
        column = new ProgressItemColumn(DESCRIPTION_COLUMN_NAME, displayName) {
            protected String getColumnText(ProgressItemRecord record) {
                return getDescriptionValue(record.getProgressItem());
            }
        };
        column.setColumnWidth("55%");
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(column);
        
        //
        // Date
        //
        displayName = messages.progressTableDateColumn();
        column = new ProgressItemColumn(DATE_COLUMN_NAME, displayName) {
            protected String getColumnText(ProgressItemRecord record) {
                return getDateValue(record.getProgressItem());
            }
        };
        column.setColumnWidth("10%");
        column.setCellStyle("nwt-TableColumnPanel-dataCell-date");
        columns.add(column);
        
        //
        // Revision
        //
        columns.add(prepareRevisionColumn());
        
    }
    
    /**
     * Whether the row is the latest revision is read once, when the view is made. The link style
     * and the click handler are only set up for older revisions.
     */
    private Column<String, ProgressItemRecord> prepareRevisionColumn() {
        
        ColumnBase<String, ProgressItemRecord> column = null;
        String displayName = messages.progressTableRevisionColumn();
        column = new ColumnBase<String, ProgressItemRecord>(REVISION_COLUMN_NAME, displayName) {
            //only revisions other than the latest one are shown as links
             public View<String> getView(final ProgressItemRecord record) {                
                    final boolean isLatestVersion = isProgressTitleVersionLatest(record);
                    return new View<String>() {
                        public String getStyleName() {
                            return isLatestVersion ? null : "table-data-link";
                        }
                        public Widget getWidget() {
                            LabelWidget label = new LabelWidget(getRevisionValue(record.getProgressItem()));
                            if (!isLatestVersion) {
                                // A click on an older revision asks the tab to load and show that
                                // revision's metadata in place of the history table.
                                label.addClickHandler(new ClickHandler() {
                                    public void onClick(ClickEvent event) {
                                        String revision = record.getProgressItem().getTitleRevision();
                                        parent.getTab().showTitleRevision(revision);
                                    }
                                });
                            }
                            return label;
                        }
                        public void release() {}
                    };
            }
            
             private boolean isProgressTitleVersionLatest(ProgressItemRecord record){
                 return record.getProgressItem().isLatestRevision();
             }
             
             // The width is fixed by this override and not by setColumnWidth.
             public String getColumnWidth() {
                 return "5%";
             }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
        return column;
    }
    
    private Column<String, ProgressItemRecord> prepareUserColumn() {
        
        ColumnBase<String, ProgressItemRecord> column = null;
        String displayName = messages.progressTableUserColumn();
        column = new ColumnBase<String, ProgressItemRecord>(USER_COLUMN_NAME, displayName) {            
            public View<String> getView(final ProgressItemRecord record) {
                // The link is looked up once per view. There are three cases: a link with a
                // history token gives a HyperlinkWidget with link styling; a link without a token
                // gives a plain label of the link text; no link gives a label of the source
                // component name.
                final ITitleProgressService.Hyperlink hl = getHyperlinkInfoFromAppropriateComponent(record.getProgressItem());
                return new View<String>() {
                        public String getStyleName() {                            
                            return (hl != null && hl.getTargetHistoryToken() != null) ? "table-data-link" : null;                          
                        }
                        public Widget getWidget() {      
                            if(hl != null){
                                if(hl.getTargetHistoryToken() != null){
                                    return new HyperlinkWidget(hl.getText(), hl.isAsHTML(), hl.getTargetHistoryToken());
                                }
                                else{
                                    return new LabelWidget(hl.getText());
                                }
                            }
                            else{
                                return new LabelWidget(record.getProgressItem().getSourceComponentName());
                            }
                        }
                        public void release() {}
                };    
            }
            
             public String getColumnWidth() {
                 return "15%";
             }
        };
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }
    
    //asks each registered title progress service for a hyperlink to the source of the progress item;
    //the first non-null link is used
    private ITitleProgressService.Hyperlink getHyperlinkInfoFromAppropriateComponent(UIProgressItem item) {
        // The services are loaded again on each call, and that happens once for every user cell.
        // The order the loader returns them in decides which link wins when more than one service
        // answers.
        ServiceLoader sl = NeptuneApplication.getApplication().getServiceLoader();
        List<ITitleProgressService> services = sl.loadServices(ITitleProgressService.class);
        for (ITitleProgressService service : services) {
            ITitleProgressService.Hyperlink hl = service.getLink(item.getSourceComponentName(), item.getSourceEntityName(), item.getSourceId(), item.getTitleRevision());
            if (hl != null) {
                return hl;
            }
        }        
        return null;
    }    

    public List<Column<?, ProgressItemRecord>> getColumns() {
        return columns;
    }

    /**
     * Only the action, description and date columns are found here, because the user and revision
     * columns are not ProgressItemColumn instances, so looking them up returns null. columnName
     * must not be null once a ProgressItemColumn is reached.
     */
    public ProgressItemColumn getColumn(String columnName) {
        ProgressItemColumn match = null;
        for (Column<?, ProgressItemRecord> column : columns) {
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
     * No setup is needed, so the callback completes at once.
     */
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /**
     * Makes a record that holds only the given id and fetches nothing else.
     */
    public void getRecord(Long key, AsyncCallback<ProgressItemRecord> callback) {
        UIProgressItem progressItem = new UIProgressItem();
        progressItem.setId(key);
        callback.onSuccess(new ProgressItemRecord(progressItem));
    }

    public void getRecords(AsyncCallback<List<ProgressItemRecord>> callback) {
        // Every call asks the view input for the title's history and wraps each progress item in a
        // record, keeping the order of the items.
        parent.getTab().getViewInput().getHistory(new NeptuneAsyncCallback<UITitle>() {
            public void onNeptuneSuccess(UITitle title) {
                List<ProgressItemRecord> records = new ArrayList<ProgressItemRecord>();
                for (UIProgressItem progressItem : title.getHistory().getProgressItems()) {
                    records.add(new ProgressItemRecord(progressItem));
                }
                // The table gets its rows first, and then the parent is told the title and how
                // many rows were loaded.
                callback.onSuccess(records);
                parent.handleGetRecordsSuccess(title, records.size());
            }
            public void onNeptuneFailure(Throwable caught) {
                // On failure the table still gets a successful, empty list, and the error goes to
                // the parent panel to report.
                callback.onSuccess(new ArrayList<ProgressItemRecord>());
                parent.handleGetRecordsFailure(caught);
            }
        });
    }

    public boolean isCheckboxEnabled() {
        return false;
    }

    /**
     * Record counts are shown, and row checkboxes are turned off.
     */
    public boolean isRecordCountEnabled() {
        return true;
    }    

    
    //
    // helper methods used to get value of a column
    //

    
    private String getActionValue(UIProgressItem progressItem) {
        return progressItem.getName();
    }
    
    private String getDescriptionValue(UIProgressItem progressItem) {
        return progressItem.getValue();
    }
    
    private String getDateValue(UIProgressItem progressItem) {
        return progressItem.getFormattedTimestamp();
    }
    
    private String getRevisionValue(UIProgressItem progressItem) {
        return progressItem.getTitleRevision();
    }
}
