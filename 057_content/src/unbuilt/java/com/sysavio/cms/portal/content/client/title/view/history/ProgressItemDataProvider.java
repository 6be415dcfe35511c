/*
 * Supplies the rows and six columns of a title's progress history table and builds each cell's
 * widget from a UIProgressItem. getRecords loads the history through the parent panel's tab,
 * resets the per-session tracking, and stores the normalized and updated event names and the
 * oldest revision. The description cells read these values, so cell views must be built only after
 * a load has succeeded. The select column records each revision the first time one of its rows is
 * rendered, and its checkboxes fill selectedRevisions. The "view changes" links then use that
 * rendering order to pick the revision to compare against, while the user and revision cells open
 * links or other revisions.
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
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Data provider for progress history view
 *
 */
class ProgressItemDataProvider implements DataProvider<Long, ProgressItemRecord>{
	
	private I18nTitleViewMessages messages;
	
	private List<Column<?, ProgressItemRecord>> columns;
	
	/**
	 * Owning panel, used to reach the tab (for loading history and showing a revision), to compare
	 * two revisions, and to report load success or failure.
	 */
	private ProgressHistoryPanel parent;
	
	// List to track progress items that we have already created records for
	// based on their session revision IDs; each progress item in the same session,
	// i.e. that has the same revision, should be included in only one session record
	private List<String> titleRevisions = new ArrayList<String>();
	
	// Maintain selected revision internally
	private Set<String> selectedRevisions = new TreeSet<String>();
	
	/**
	 * Revision of the last record in the most recent non-empty load. Description cells of this
	 * revision skip the title-changed message and the view-changes link. An empty load leaves the
	 * previous value in place.
	 */
	private String firstRevision;
	
	/**
	 * Both fields are set from the history on each successful load and are null before one.
	 * getDescriptionView calls updatedEventNames.contains, so descriptions can only be built after
	 * a load.
	 */
	private String normalizedEventName;
	private List<String> updatedEventNames;
	
	/**
	 * Only the action and date columns are ProgressItemColumn instances, so those are the only
	 * names getColumn can return. The select and revision columns both carry REVISION_COLUMN_NAME.
	 */
	public static final String USER_COLUMN_NAME = "sourceComponentName";
	public static final String DATE_COLUMN_NAME = "timestamp"; 
	public static final String ACTION_COLUMN_NAME = "name";
	public static final String REVISION_COLUMN_NAME = "titleVersion";
	public static final String DESCRIPTION_COLUMN_NAME = "description";
	
	//Initial maximum character length of details text to show
	private static final int INIT_MAX_CHAR_LENGTH = 50;
	
	/**
	 * Columns are built once, here; the view reads them through getColumns for every load.
	 */
	public ProgressItemDataProvider(ProgressHistoryPanel parent){
		this.parent = parent;
		messages = new I18nTitleViewMessages();
		
		initializeColumns();
    }
	
	@SuppressWarnings("unchecked")
	private void initializeColumns(){
		// The order of the add calls below is the display order of the columns.
		columns = new ArrayList<Column<?,ProgressItemRecord>>();
		
		String displayName = null;
		ProgressItemColumn column = null;
		
		// 1. Select checkbox
		columns.add(prepareSelectColumn());
		
		// 2. User column
		columns.add(prepareUserColumn());
		
		// 3. Action column
		displayName = messages.progressTableActionColumn();
		column = new ProgressItemColumn(ACTION_COLUMN_NAME, displayName){

			@Override
			protected  String getColumnText(ProgressItemRecord record) {
				// The stored action name is mapped to its translated label.
				return ProgressItemActionValueEnum.getI18nString(record.getProgressItem().getName());
			}
			
		};
		column.setColumnWidth("14%");
		// Column widths add up to 2 + 15 + 14 + 54 + 10 + 5 = 100 percent.
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(column);
		
		// 4. Description column
		columns.add(prepareDescriptionColumn());
		
		// 5. Date column
		displayName = messages.progressTableDateColumn();
		column = new ProgressItemColumn(DATE_COLUMN_NAME, displayName) {
			@Override
			protected String getColumnText(ProgressItemRecord record) {
				return ProgressItemDataProvider.this.getDateValue(record.getProgressItem());
			}
		};
		column.setColumnWidth("10%");
		column.setCellStyle("nwt-TableColumnPanel-dataCell-date");
	    columns.add(column);
	    
	    // 6. Title Revision column
	    columns.add(prepareRevisionColumn());
	    
	}
	
	private Column<String, ProgressItemRecord> prepareSelectColumn() {
		ColumnBase<String, ProgressItemRecord> column = null;
		String displayName = "";
		// The selection column has an empty header and shows at most one checkbox per revision.
		column = new ColumnBase<String, ProgressItemRecord>(REVISION_COLUMN_NAME, displayName){
			@Override
			public View<String> getView(ProgressItemRecord record) {
				final String revision = record.getProgressItem().getTitleRevision();
				// isFirst is decided when the view is requested, not when its widget is built. The
				// first record of a revision to reach getView gets the checkbox, and later records
				// with the same revision get an empty label.
				final boolean isFirst = isFirstProgressTitleVersion(record);
				
				return new View<String>() {

					@Override
					public String getStyleName() {
						return isFirst ? "table-data-checkbox": null;
					}
					
					@Override
					public Widget getWidget() {
					
						if(isFirst){
							final CheckBoxWidget chkBox = new CheckBoxWidget();
							// The checkbox is restored from selectedRevisions, which getRecords
							// does not clear, so a selection survives a reload.
							if(selectedRevisions.contains(revision)){
								chkBox.setValue(true);
							}
							chkBox.addClickHandler(new ClickHandler() {
								
								@Override
								public void onClick(ClickEvent event) {
									// Each click adds or removes this row's revision, keeping
									// selectedRevisions in step with the checkbox.
									boolean isCheck = chkBox.getValue();
									if(isCheck){
										selectedRevisions.add(revision);
									}else{
										selectedRevisions.remove(revision);
									}
								}
							});
							
							return chkBox;

						}else{
						    return new LabelWidget("");

						}
					}
					
					@Override
					public void release() {
						//Do nothing
					}
				};
			    }
			
			// This has a side effect: the revision is appended to titleRevisions, so a second call
			// for the same revision returns false. The append order is what initViewChange relies
			// on.
			private boolean isFirstProgressTitleVersion(ProgressItemRecord record){
				boolean isFirst = false;
				String revision = record.getProgressItem().getTitleRevision();
				if(!titleRevisions.contains(revision)){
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
	
	private Column<String, ProgressItemRecord> prepareRevisionColumn(){
		
		ColumnBase<String, ProgressItemRecord> column = null;
		String displayName = messages.progressTableRevisionColumn();
		column = new ColumnBase<String, ProgressItemRecord>(REVISION_COLUMN_NAME, displayName){

			@Override
			public View<String> getView(final ProgressItemRecord record) {
				// The latest revision is shown as plain text; any older one becomes a link that
				// asks the tab to show that revision.
				final boolean isLatestVersion = isProgressTitleVersionLatest(record);
				
				return new View<String>() {

					@Override
					public String getStyleName() {
						return !isLatestVersion ? "table-data-link": null;
					}
					
					@Override
					public Widget getWidget() {
						LabelWidget label = new LabelWidget(getRevisionValue(record.getProgressItem()));
						
						if(!isLatestVersion){
							label.addClickHandler(new ClickHandler(){
								@Override
								public void onClick(ClickEvent event) {
									String revision = record.getProgressItem().getTitleRevision();
									parent.getTab().showTitleRevision(revision);
								}
							});
						}
						
						return label;
					}
					
					@Override
					public void release() {
						//Do nothing
					}
				};
			    }
			
			private boolean isProgressTitleVersionLatest(ProgressItemRecord record){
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
		ColumnBase<String, ProgressItemRecord> column = null;
		String displayName = messages.progressTableUserColumn();
		column = new ColumnBase<String, ProgressItemRecord>(USER_COLUMN_NAME, displayName){

			@Override
			public View<String> getView(final ProgressItemRecord record) {
				// Loaded services are queried once per view, and the result drives both the style
				// and the widget.
				final ITitleProgressService.Hyperlink hl = getHyperlinkInfoFromAppropriateComponent(record.getProgressItem());
				
				return new View<String>() {

					@Override
					public String getStyleName() {
						return hl != null && hl.getTargetHistoryToken() != null ? "table-data-link" : null;
					}
					
					@Override
					public Widget getWidget() {
						Widget link = null;
						
						// There are three cases: a link with a history token becomes a hyperlink,
						// a link without one becomes its text, and no link falls back to the
						// source component name.
						if(hl!=null) {
							if(hl.getTargetHistoryToken() != null){
								link = new HyperlinkWidget(hl.getText(),hl.isAsHTML(),hl.getTargetHistoryToken());
							}
							else{
								link = new LabelWidget(hl.getText());
							}
						}
						else {
							link = new LabelWidget(record.getProgressItem().getSourceComponentName() );
						}
						
						return link;
					}

					@Override
					public void release() {
						//Do nothing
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
		ColumnBase<String, ProgressItemRecord> column = new ColumnBase<String, ProgressItemRecord>(DESCRIPTION_COLUMN_NAME, displayName){

			@Override
			public View<String> getView(ProgressItemRecord record) {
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
	
	private View<String> getDescriptionView(ProgressItemRecord record) {
		
		final UIProgressItem progressItem = record.getProgressItem();
		String actionValue = getActionValue(progressItem);
		String revision = progressItem.getTitleRevision();
		
		// The translator is chosen by the action name and then converts the item's raw value into
		// display text.
		final TitleHistoryDescriptionTranslator descTranslator = TitleHistoryDescriptionTranslatorFactory.getTranslator(actionValue);
		final String descValue = descTranslator.translate(progressItem.getValue());
		int maxCharLength = getMaxCharLength(descValue);
		// The title-changed message is used only for actions listed in updatedEventNames;
		// otherwise it is empty, which the branches below test for.
		final String titleChangedMsg = updatedEventNames.contains(actionValue) ? messages.titleUpdatedMessage() : "";
		// A view-changes link is built for every row, even when the chosen layout does not show
		// it.
		final Widget viewChangeLabel = initViewChange(revision);
		
		// Use the extendable view only when the text is longer than the maximum
		// length plus one character; otherwise the simple view shows the full text.
		if (descValue != null && descValue.length() > maxCharLength + 1) {

			List<Widget> widgetsList = new ArrayList<Widget>();
			
			// Rows of the oldest revision get no prefix widgets.
			if (!revision.equals(firstRevision)) {
				if (!"".equals(titleChangedMsg)) {
					InlineLabelWidget titleChangedMsgWidget = new InlineLabelWidget(titleChangedMsg +" - ");
					widgetsList.add(titleChangedMsgWidget);
				}
				else if (actionValue.equals(normalizedEventName)) {
					LabelWidget bottomSeparator = new LabelWidget(" / ");
					viewChangeLabel.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
					bottomSeparator.getElement().getStyle().setMarginRight(5, Style.Unit.PX);
					widgetsList.add(viewChangeLabel);
					widgetsList.add(bottomSeparator);
				}
			}
			
			// The extendable view shows the first maxCharLength characters and the prefix widgets,
			// and can expand to the full text.
			return new ExtendableTextView(descValue, maxCharLength, widgetsList);
		}
		else {
			return getDescriptionSimpleView(actionValue, revision, descValue, titleChangedMsg, viewChangeLabel);
		}
	}
	
	private View<String> getDescriptionSimpleView(final String actionValue, final String revision, final String descValue,
			final String titleChangedMsg,final Widget viewChangeLabel) {
		
		return new View<String>() {

			@Override
			public Widget getWidget() {
				if (!revision.equals(firstRevision)) {
					return getNonFirstRevisionWidget(actionValue, descValue, titleChangedMsg, viewChangeLabel);
				}
				else {
					return getSimpleWidget(descValue, actionValue);
				}
			}

			@Override
			public String getStyleName() {
				return "table-data-text";
			}

			@Override
			public void release() {
				//Do nothing
			}
			
		};
	}

	
	private Widget getNonFirstRevisionWidget(final String actionValue,final String descValue,
			final String titleChangedMsg, final Widget viewChangeLabel) {
		// The "not normalized" message replaces the row only when all three hold: no title-changed
		// message, a normalization action, and an empty description.
		if("".equals(titleChangedMsg) && 
				actionValue.equals(normalizedEventName) && 
				(descValue == null || "".equals(descValue))) {
			
			return new LabelWidget(messages.titleNotNormalizedMessage());
		}
		else {
			return getDescriptionMessageHC(descValue, actionValue, titleChangedMsg,viewChangeLabel);
		}
	}


	private Widget getDescriptionMessageHC(final String descValue,final String actionValue,
			final String titleChangedMsg,final Widget viewChangeLabel) {
		
		HorizontalContainer descriptionMessageHC = new HorizontalContainer();
		
		// Escape the description and keep its line breaks
		Widget descLabel = StringUtils.isEmpty(descValue) ? new HTML() : new HTML(new SafeHtmlBuilder().appendEscapedLines(descValue+" ").toSafeHtml());
		descriptionMessageHC.add(descLabel); 
		// The parent element only exists once the widget is in the container, so the alignment is
		// set after add.
		descLabel.getElement().getParentElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
		
		// An update action shows the message and the view-changes link after the description.
		if (!"".equals(titleChangedMsg)) {
			InlineLabelWidget titleChangedMsgWidget = new InlineLabelWidget(titleChangedMsg +" - ");
			
			descriptionMessageHC.add(titleChangedMsgWidget);
			descriptionMessageHC.add(viewChangeLabel);
			
			titleChangedMsgWidget.getElement().getParentElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
			viewChangeLabel.getElement().getParentElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);

		}
		else if (actionValue.equals(normalizedEventName) && descValue != null && !"".equals(descValue)) {
			descriptionMessageHC.add(new InlineLabelWidget(" "));
			descriptionMessageHC.add(viewChangeLabel);
			viewChangeLabel.getElement().getParentElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
		}
		
		
		return descriptionMessageHC;
	}


	private Widget getSimpleWidget(final String descValue,
			final String actionValue) {
		// For the oldest revision: the "not normalized" message when the description is empty and
		// the action is normalization, the escaped text when there is text, and otherwise an empty
		// label.
		if ((descValue == null || "".equals(descValue)) 
				&& actionValue.equals(normalizedEventName)) {
			
			return new LabelWidget(messages.titleNotNormalizedMessage());
		}
		else if(descValue != null && !"".equals(descValue)){
			return new HTML(new SafeHtmlBuilder().appendEscapedLines(descValue+" ").toSafeHtml());
		
		}else{
			return new LabelWidget();
		}
	}
	
	/**
	 * The limit is the index of the first newline when that is below 50, so only the first line is
	 * shown before expanding. For example, "abc\ndef" gives 3, while text with no newline, or with
	 * one at index 50 or later, gives 50.
	 */
	private int getMaxCharLength(String text)
	{
		int maxCharLength = INIT_MAX_CHAR_LENGTH;
		
		if (text != null) {
			int firstLineIndex = text.indexOf('\n');
			
			if(firstLineIndex != -1 && firstLineIndex < maxCharLength)
			{
				maxCharLength = firstLineIndex;
			}
		}
		
		return maxCharLength;
	}
	
	
	private Widget initViewChange(final String revision) {
		InlineLabelWidget viewChangeLabel = new InlineLabelWidget(messages.viewChangesMessage());
		viewChangeLabel.addStyleName("table-data-link");
		viewChangeLabel.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				String prevRevision = null;
				
				// titleRevisions holds revisions in the order their first rows were rendered, and
				// compare receives the next entry. For example, with [r3, r2, r1], clicking on r2
				// compares r2 with r1. Clicking on r1 gives index 2, which is not below size minus
				// one, so it compares against null.
				int curIndex = titleRevisions.indexOf(revision);
				if (curIndex < titleRevisions.size() - 1) {
					prevRevision = titleRevisions.get(curIndex + 1);
				}
				
				parent.compare(revision, prevRevision);
			}
		});
		return viewChangeLabel;
	}

	@SuppressWarnings("unchecked")
	private ITitleProgressService.Hyperlink getHyperlinkInfoFromAppropriateComponent(UIProgressItem item)
    {
	    // Services are asked in the order the loader returns them; the first non-null link wins,
	    // and null means none of them had one.
	    ServiceLoader serviceLoader = NeptuneApplication.getApplication().getServiceLoader();
	    List<ITitleProgressService> services = serviceLoader.loadServices(ITitleProgressService.class);

	    for (ITitleProgressService service : services)
	    {
	        ITitleProgressService.Hyperlink hl = service.getLink(item.getSourceComponentName(),item.getSourceEntityName(),item.getSourceId(),item.getTitleRevision());

	        if (hl != null)
	        {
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
	 * Returns null when no ProgressItemColumn has this name. columnName must not be null, because
	 * equals is called on it.
	 */
	public ProgressItemColumn getColumn(String columnName){
		ProgressItemColumn match = null;
		for(Column<?, ProgressItemRecord> column: columns){
			if(column instanceof ProgressItemColumn && columnName.equals(column.getName())){
				match = (ProgressItemColumn)column;
				break;
			}
		}
		
		return match;
	}	
	
	/**
	 * Nothing needs preparing, so the callback completes at once; the data arrives through
	 * getRecords.
	 */
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}

	@Override
	public void getRecord(Long key, AsyncCallback<ProgressItemRecord> callback) {
		
		// No lookup is made: the record wraps a new item carrying only the key as its id.
		UIProgressItem progressItem = new UIProgressItem();
		progressItem.setId(key);
		callback.onSuccess(new ProgressItemRecord(progressItem));
	}
	
    @Override
	public void getRecords(final AsyncCallback<List<ProgressItemRecord>> callback) {
		// Cleared before each load so that first-row-per-revision detection and the view-changes
		// ordering start over for the new rows.
		titleRevisions.clear();

		parent.getTab().getViewInput().getHistory(new NeptuneAsyncCallback<UITitle>() {
  			public void onNeptuneSuccess(UITitle result)
  			{
  				List<ProgressItemRecord> records = new ArrayList<ProgressItemRecord>();
  				
  				
  				for (UIProgressItem progressItem : result.getHistory().getProgressItems())
  				{
  					records.add(new ProgressItemRecord(progressItem));
  				}
  				
  				// These fields must be set before callback.onSuccess, because the table builds
  				// description views from them.
  				normalizedEventName = result.getHistory().getNormalizedName();
  				updatedEventNames = result.getHistory().getUpdatedNames();
  				parent.setSeriesTitle(result.getHistory().isSeriesTitle());
  				
  				int numRecs = records.size();
  				if (numRecs > 0) {
  					// The last record's revision is taken as the oldest one; an empty result
  					// leaves firstRevision unchanged.
  					firstRevision = records.get(numRecs-1).getProgressItem().getTitleRevision();
  				}
  				
  				// The table receives the rows first, and only then is the panel told the result
  				// and the row count.
  				callback.onSuccess(records);
  				parent.handleGetRecordsSuccess(result, records.size());
  			}

  			public void onNeptuneFailure(Throwable caught)
            {
  				// A failure still completes the table's callback, with an empty list, and the
  				// error is passed to the panel.
  				callback.onSuccess(new ArrayList<ProgressItemRecord>());

  				parent.handleGetRecordsFailure(caught);
            }
      	});
 	}

	@Override
	public boolean isCheckboxEnabled() {
		return false;
	}
	
	public boolean isRecordCountEnabled(){
		return true;
	}
	
	/**
	 * This returns the live set, so callers see later checkbox changes and any change they make
	 * affects the checkboxes drawn on the next render.
	 */
	public Set<String> getselectedRevisions(){
		return selectedRevisions;
	}

	/**
	 * Determines the action value
	 * @param progressItem progress item
	 * @return String value of the action
	 */
	private String getActionValue(UIProgressItem progressItem)
	{
		return progressItem.getName();  
	}

	private String getDateValue(UIProgressItem progressItem){
		return progressItem.getFormattedTimestamp();
	}
	private String getRevisionValue(UIProgressItem progressItem){
		return progressItem.getTitleRevision();
	}
	
}
