/*
 * Supplies the rows and columns of the progress history table. The constructor builds six columns
 * once, and getRecords fetches the title history asynchronously and wraps each progress item in a
 * record. getRecords also clears the revision list and stores the event names and the oldest
 * revision that later description cells read. Each select cell's view records its revision in
 * titleRevisions the first time that revision is seen, and only that row gets a checkbox. View
 * Changes uses the same list to find the preceding revision, and checked revisions collect in
 * selectedRevisions, which the parent panel reads.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService.Hyperlink;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.InlineLabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * {@link DataProvider} implementation to provide progress history data.
 */
class ProgressItemDataProvider implements DataProvider<Long, ProgressItemRecord> {
	
	/**
	 * Localized headers and description messages, created through GWT.create in the constructor.
	 */
	private TitleViewMessages messages;
	
	// column config information specific to history tab
	private List<Column<?, ProgressItemRecord>> columns;
	
	// reference to parent progress history panel
	private ProgressHistoryPanel parent;
	
	// keep track of title versions
	private List<String> titleRevisions = new ArrayList<String>();
	// keep track of selected title versions for compare
	private Set<String> selectedRevisions = new TreeSet<String>(); 
	
	// progress item revisions differ based on first (oldest) title revision.
	private String firstRevision;
	
	// normalized/updated event names are used to highlight title revisions
	private String normalizedEventName;
	private String updatedEventName;
	
	// progress item column field names
	public final static String USER_COLUMN_NAME = "sourceComponentName";
	public final static String DATE_COLUMN_NAME = "timestamp";
	public final static String ACTION_COLUMN_NAME = "name";
	/**
	 * Both the select column and the revision column use this name, and neither is a
	 * ProgressItemColumn, so getColumn never returns them.
	 */
	public final static String REVISION_COLUMN_NAME = "titleVersion";
	public final static String DESCRIPTION_COLUMN_NAME = "description";
	
	/**
	 * The parent must be non-null: it supplies the tab for history fetches and revision display,
	 * and it receives compare requests and fetch results.
	 */
	public ProgressItemDataProvider(ProgressHistoryPanel parent) {
		this.parent = parent;
		messages = (TitleViewMessages) GWT.create(TitleViewMessages.class);
		// Columns are built eagerly, so getColumns is non-null for the whole life of the provider.
		initializeColumns();
	}

	/**
	 * Order is select, user, action, description, date, revision; the widths 2% + 15% + 14% + 54%
	 * + 10% + 5% add up to 100%.
	 */
	private void initializeColumns() {
		columns = new ArrayList<Column<?, ProgressItemRecord>>();
		String displayName = null;
		ProgressItemColumn column = null;
		
		columns.add(prepareSelectColumn());
		
		columns.add(prepareUserColumn());
		
		displayName = messages.progressTableActionColumn();
		// The action and date columns are text-only ProgressItemColumn subclasses, which makes
		// them the only columns getColumn can return.
		column = new ProgressItemColumn(ACTION_COLUMN_NAME, displayName) {
			@Override
			protected String getColumnText(ProgressItemRecord record) {
				return getActionValue(record.getProgressItem());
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
		ColumnBase<String, ProgressItemRecord> column = null;
		String displayName = "";
		column = new ColumnBase<String, ProgressItemRecord>(REVISION_COLUMN_NAME, displayName) {
			@Override
			public View<String> getView(final ProgressItemRecord record) {
				final String revision = record.getProgressItem().getTitleRevision();
				// This is computed when the view is created, not when it is drawn, and it also
				// registers the revision in titleRevisions, so creating views in a different order
				// changes which row gets the checkbox.
				final boolean isFirst = isFirstProgressTitleVersion(record);
				return new View<String>() {
					@Override
					public String getStyleName() {
						return (isFirst) ? "table-data-checkbox" : null;
					}
					
					@Override
					public Widget getWidget() {
						if (isFirst) {
							final CheckBoxWidget chkBox = new CheckBoxWidget();
							// Restores a prior check from the shared set, so a rebuilt checkbox
							// keeps the user's selection.
							if (selectedRevisions.contains(revision)) {
								chkBox.setValue(true);
							}
							
							chkBox.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									// The TreeSet ignores duplicate adds and sorts as strings, so
									// checking "9" and then "10" iterates as "10", "9".
									boolean isCheck = chkBox.getValue();
									if (isCheck) {
										selectedRevisions.add(revision);
									} else {
										selectedRevisions.remove(revision);
									}
								}
							});
							return chkBox;
						}
						// Rows after the first one for a revision show an empty label, so each
						// revision can be selected only once.
						return new LabelWidget("");
					}
					
					// do nothing
					public void release() {
					}
				};
			}
			
			// The first call for a revision since titleRevisions was last cleared returns true;
			// every later call returns false. For rows of "5", "5", "4" this gives true, false,
			// true.
			private boolean isFirstProgressTitleVersion(ProgressItemRecord record) {
				boolean isFirst = false;
				String revision = record.getProgressItem().getTitleRevision();
				if (!titleRevisions.contains(revision)) {
					isFirst = true;
					titleRevisions.add(revision);
				}
				return isFirst;
			}
			
			public String getColumnWidth() {
				return "2%";
			}
		};
		
		column.setCellStyle("nwt-TableColumnPanel-dataCell");
		return column;
	}

	private Column<String, ProgressItemRecord> prepareRevisionColumn() {
		ColumnBase<String, ProgressItemRecord> column = null;
		String displayName = messages.progressTableRevisionColumn();
		column = new ColumnBase<String, ProgressItemRecord>(REVISION_COLUMN_NAME, displayName) {
			@Override
			
			public View<String> getView(final ProgressItemRecord record) {
				// Taken from the item's own flag rather than from row position, so the latest row
				// is never clickable.
				final boolean isLatestVersion = isProgressTitleVersionLatest(record);
				return new View<String>() {
					@Override
					public String getStyleName() {
						return (!isLatestVersion) ? "table-data-link" : null;
					}

					// create title revision widget -- hyperlinked if not the latest revision
					@Override
					public Widget getWidget() { 
						LabelWidget label = new LabelWidget(getRevisionValue(record.getProgressItem()));
						if (!isLatestVersion) {
							label.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									String revision = record.getProgressItem().getTitleRevision();
									// Hands the revision to the tab, which fetches that revision's
									// metadata and replaces the history table with it.
									parent.getTab().showTitleRevision(revision);
								}
							});
						}
						return label;
					}

					// do nothing
					public void release() {
					}
				};
			}
			
			private boolean isProgressTitleVersionLatest(ProgressItemRecord record) {
				// is this specific record for the latest revision?
				return record.getProgressItem().isLatestRevision();
			}
			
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
			@Override
			public View<String> getView(final ProgressItemRecord record) {
				// link data is only available for specific value sets
				final Hyperlink hl = getHyperlinkInfoFromAppropriateComponent(record.getProgressItem());
				return new View<String>() {

					@Override
					public String getStyleName() {
						// The link style is only applied when there is a navigation token;
						// text-only link data renders as a plain label.
						return (hl != null && hl.getTargetHistoryToken() != null) ? "table-data-link" : null;
					}

					// if link data is available, show "as HTML" and show hyperlink if necessary... else just show text
					@Override
					public Widget getWidget() {
						// The first service that returns link data decides the widget, and with no
						// link data the raw source component name is shown.
						if (hl != null) {
							if (hl.getTargetHistoryToken() != null) {
								return new HyperlinkWidget(hl.getText(), hl.isAsHTML(), 
										hl.getTargetHistoryToken());
							} else {
								return new LabelWidget(hl.getText());
							}
						} 
						return new LabelWidget(record.getProgressItem().getSourceComponentName());
					}
					
					@Override
					public void release() {
					}
				};
			}
			
			public String getColumnWidth() {
				return "15%";
			}
		};
		
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return column;
	}

	private Column<String, ProgressItemRecord> prepareDescriptionColumn() {
		ColumnBase<String, ProgressItemRecord> column = null;
		String displayName = messages.progressTableDescriptionColumn();
		column = new ColumnBase<String, ProgressItemRecord>(DESCRIPTION_COLUMN_NAME, displayName) {
			// additional content is displayed for normalized/updated events
			@Override
			public View<String> getView(ProgressItemRecord record) {
				// These values are captured when the view is created, but normalizedEventName,
				// updatedEventName and firstRevision are read when the widget is built, so they
				// reflect the latest getRecords.
				final String actionValue = getActionValue(record.getProgressItem());
				final String revision = record.getProgressItem().getTitleRevision();
				final String descValue = getDescriptionValue(record.getProgressItem()); 
				return new View<String>() {

					@Override
					public String getStyleName() {
						return "table-data-text";
					}

					// create description column -- hyperlinked if not first revision
					@Override
					public Widget getWidget() {
						String titleChangedMsg = null;
						// If the server sent no event names, equals(null) is false,
						// titleChangedMsg stays null, and only the plain description is shown.
						if (actionValue.equals(normalizedEventName)) {
							titleChangedMsg = messages.titleNormalizedMessage();
						} else if (actionValue.equals(updatedEventName)) {
							titleChangedMsg = messages.titleUpdatedMessage();
						}
						
						// An update event on oldest revision "1" gives a plain label, because
						// there is nothing earlier to compare; the same event on "3" gets the View
						// Changes link.
						if (revision.equals(firstRevision) || titleChangedMsg == null) {
							// no label/hyperlink for title revisions that:
							// a) don't have an associated normalized/updated event
							// b) are the first (oldest) title version
							return new LabelWidget(descValue);
						} else {
							// create string-based widget, that also shows "View Changes" hyperlink if
							// there were normalized/updated changes
							InlineLabelWidget descriptionLabel;
							// A null description omits the leading text, so the cell reads only
							// the change message followed by " - ".
							if (descValue != null) {
								descriptionLabel = new InlineLabelWidget(descValue + " " + titleChangedMsg + " - ");
							} else {
								descriptionLabel = new InlineLabelWidget(titleChangedMsg + " - ");
							}
							
							FlowPanel descriptionMessagePanel = new FlowPanel();
							InlineLabelWidget viewChangeLabel = new InlineLabelWidget(messages.viewChangesMessage());
							viewChangeLabel.addStyleName("table-data-link");
							viewChangeLabel.addClickHandler(new ClickHandler() {
								@Override
								public void onClick(ClickEvent event) {
									// The revision captured for this row is the newer side of the
									// comparison.
									handleViewChangesLabelClick(revision);
								}
							});
							
							descriptionMessagePanel.add(descriptionLabel);
							descriptionMessagePanel.add(viewChangeLabel);
							return descriptionMessagePanel;
						}
					}
					
					// do nothing 
					public void release() {
					}
				};
			}
			
			public String getColumnWidth() {
				return "54%";
			}
		};
		
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return column;
	}

	/**
	 * Given a progress item's revision number, return the revision number corresponding to 
	 * the "previous" revision (i.e., what it was prior to normalization/updates).
	 * @param revision the title revision from the selected progress item
	 * @return the title revision immediately preceding the selected title revision
	 */
	private String getPreviousRevision(String revision) {
		// The list holds the newest revision first, so the earlier revision is the next entry. For
		// ["5", "4", "3"], "4" gives "3", while "3" is last and gives null.
		String prevRevision = null;
		int curIndex = titleRevisions.indexOf(revision);
		if (curIndex < titleRevisions.size() - 1) {
			// there is an earlier revision after the current one
			prevRevision = titleRevisions.get(curIndex + 1);
		} 
		return prevRevision;
	}

	private void handleViewChangesLabelClick(String revision) {
		String prevRevision = getPreviousRevision(revision);
		// prevRevision can be null when the clicked revision is the last one recorded, and
		// parent.compare receives that null as given.
		parent.compare(revision, prevRevision);
	}
	
	/**
	 * The service list is reloaded on each call, and services are asked in loader order. The first
	 * non-null link wins, and null means no service claimed the item or none are registered.
	 */
	private Hyperlink getHyperlinkInfoFromAppropriateComponent(UIProgressItem item) {
		ServiceLoader serviceLoader = NeptuneApplication.getApplication().getServiceLoader();
		List<ITitleProgressService> services = serviceLoader.loadServices(ITitleProgressService.class);
		for (ITitleProgressService service : services) {
			Hyperlink hl = service.getLink(item.getSourceComponentName(), 
					item.getSourceEntityName(), item.getSourceId(), item.getTitleRevision());
			if (hl != null) {
				return hl;
			}
		}
		return null;
	}
	
	// methods from DataProvider
	@Override
	public List<Column<?, ProgressItemRecord>> getColumns() {
		return columns;
	}

	/**
	 * Matches by exact name and only among ProgressItemColumn instances, returning null when
	 * nothing matches; columnName must be non-null.
	 */
	public ProgressItemColumn getColumn(String columnName) {
		ProgressItemColumn match = null;
		for (Column<?, ProgressItemRecord> column : columns) {
			if (column instanceof ProgressItemColumn 
					&& columnName.equals(column.getName())) {
				match = (ProgressItemColumn) column;
				break;
			}
		}
		return match;
	}
	
	/**
	 * There is nothing to prepare ahead of time, so the callback succeeds at once.
	 */
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}
	
	@Override
	public void getRecord(Long key, AsyncCallback<ProgressItemRecord> callback) {
		// No fetch is made: the returned record holds a fresh item with only its id set.
		UIProgressItem progressItem = new UIProgressItem();
		progressItem.setId(key);
		callback.onSuccess(new ProgressItemRecord(progressItem));
	}

	public void getRecords(final AsyncCallback<List<ProgressItemRecord>> callback) {
		// clear list of instantiated title revisions
		titleRevisions.clear();
		
		// The data arrives asynchronously. titleRevisions was cleared above, so select cells built
		// from the new records start a fresh revision list.
		parent.getTab().getViewInput().getHistory(new NeptuneAsyncCallback<UITitle>() {
			@Override
			public void onNeptuneSuccess(UITitle result) {
				List<ProgressItemRecord> records = new ArrayList<ProgressItemRecord>();
				for (UIProgressItem progressItem : result.getHistory().getProgressItems()) {
					records.add(new ProgressItemRecord(progressItem));
				}
				
				// set the normalized/updated events based on what was received from the server 
				normalizedEventName = result.getHistory().getNormalizedName();
				updatedEventName = result.getHistory().getUpdatedName();
				
				// set series title flag
				parent.setSeriesTitle(result.getHistory().isSeriesTitle());
				
				// set first -- i.e., oldest -- revision (if it exists)
				int numRecs = records.size();
				if (numRecs > 0) {
					// The last record is taken as the oldest revision. With no records,
					// firstRevision keeps the value from an earlier fetch.
					firstRevision = records.get(numRecs - 1).getProgressItem().getTitleRevision();
				}
				
				// The table gets its rows before the parent is told about the result, and the
				// parent is passed the record count.
				callback.onSuccess(records);
				parent.handleGetRecordsSuccess(result, records.size());
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				// On failure the table still receives an empty list, so it clears instead of
				// waiting, and the parent then handles the error.
				callback.onSuccess(new ArrayList<ProgressItemRecord>());
				parent.handleGetRecordsFailure(caught);
			}
		});
	}
	
	/**
	 * The table's own row checkboxes are turned off, because revision selection goes through the
	 * select column instead.
	 */
	public boolean isCheckboxEnabled() {
		return false;
	}
	
	public boolean isRecordCountEnabled() {
		return true;
	}
	
	/**
	 * Returns the live set, so selections made later in the select column show up in it, and
	 * changes made by callers affect future checkbox states.
	 */
	public Set<String> getselectedRevisions() {
		return selectedRevisions;
	}

	// helper methods for column value lookups
	private String getActionValue(UIProgressItem progressItem) {
		// The item name is what the description column compares with the normalized and updated
		// event names.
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
