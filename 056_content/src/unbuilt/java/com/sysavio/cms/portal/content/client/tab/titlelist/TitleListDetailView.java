package com.sysavio.cms.portal.content.client.tab.titlelist;

import com.allen_sauer.gwt.dnd.client.DragHandlerAdapter;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiColumn;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchServiceAsync;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListServiceAsync;
import com.sysavio.cms.portal.content.client.rpc.titlelist.UiValidationException;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.tab.SucessPanel;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.content.client.tab.titlelist.dnd.MoveCallback;
import com.sysavio.cms.portal.content.client.tab.titlelist.dnd.RowDragController;
import com.sysavio.cms.portal.content.client.tab.titlelist.dnd.RowDropController;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextAreaWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedCornerContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail view for one title list. Construction starts two chained async loads: first the column
 * spec, then the titles. Only after both does buildView fill mainContainer, so getWidget returns
 * an empty container until then.
 */
public class TitleListDetailView implements DetailView<UiTitleListKey, UiTitleListRecord> {


	private static final String DRAG_HANDLE_IMAGE_URL = "cms_contentmgmt_ui/resources/images/drag_drop_cue.gif";

	
	private String spec;
	private NeptuneSecurity security;
	private UiTitleListRecord record;
	private DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback;
	private String previousName;
	private String previousDescription;
	
	/**
	 * Columns to pass for title search
	 */
	private List<UiColumn> columns;
	
	/**
	 * Labels and Messages
	 */
	private ContentConstants constants;
	
	
	private ITitleListServiceAsync service;

	
	/*
	 * Form Container holding the name and description data
	 */
	VerticalContainer formContainer;
	
	/**
	 * The amount of border around the form container
	 */
	private int FORM_CONTAINER_BORDER_WIDTH = 1;
	
	/**
	 * Name field
	 */
	private TextBoxWidget nameWidget;
	
	/**
	 * Description field
	 */
	private TextAreaWidget descriptionWidget;
	
	/**
	 *  Number of visible lines for description text area widget.
	 */
	private int DESCRIPTION_VISIBLE_COUNT = 5;	
	
	/**
	 *  Number of character in a line for description text area widget.
	 */	
	private int DESCRIPTION_CHAR_WIDTH = 40;	
	
	/*
	 * VerticalContainer Holding services error, success messages and the Title List table
	 */
    VerticalContainer mainContainer;
    
    /**
     * Amount of space between the message panel and the table panel
     */
    private int SPACING_BETWEEN_MESSAGE_TABLE = 2;
    
    /**
     * Container holding the property table of asset list name, description
     * and The Title List table data
     */
	RoundedCornerContainer roundedContainer = new RoundedCornerContainer(15,9);
	
	/**
	 * Container holding the Add/Remove button and the Title List table
	 */
	VerticalContainer tableButtonsContainer = new VerticalContainer();
	

	/**
	 * Show the activity icon as blocking busy indicator
	 */
	private BusyIndicator busyIndicator;
	
	/**
	 * Error panel for displaying error messages
	 */
	ErrorPanel errorMessagePanel;
	
	/**
	 * Success panel for displaying success messages
	 */	
	SucessPanel successMessagePanel;	
	
	//Name of table defined in XML spec file that drives the Title List detail View for the 
	// search call.
	private static String TABLE_NAME = "assetList";
	
	/**
	 * Column 0 always holds the drag handle. A checkbox sits in column 1 only for users with
	 * modify permission, and only then are CHECKBOX_COLUMN lookups made.
	 */
	private static int CHECKBOX_COLUMN = 1;
	
	/**
	 * With the checkbox column present, the first spec column lands in table column 2. The remove
	 * handler parses this cell as a long, so the first column of the "assetList" table must hold
	 * the numeric title id.
	 */
	private static int TITLE_ID_COLUMN = 2;
	/**
	 * Row 0 is the header row, so data rows start at 1.
	 */
	private static int DATA_ROW = 1;
	
	//Id should exist in every title data and have row exist as a link
	private static String ID_COLUMN_NAME = "id";
	
	/**
	 * The Title List detail view is responsible for:
	 * <ul>
	 * <li>Presenting details about a particular Title List, including its name, description and 
	 *     details about each of the titles contained.</li>
	 * </ul>
	 * @param spec Asset specification XML file, loaded at startup.  
	 * @param security Handles user permissions for create, modify, delete, and exec operations. 
	 * @param record Title List record from selected row of Title List search table.
	 * @param callback Handle save, cancel, close, and metadata refresh events.
	 */		
	public TitleListDetailView(String spec, NeptuneSecurity security, UiTitleListRecord record, DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback) { 

		constants = (ContentConstants)GWT.create(ContentConstants.class);      

		service  = (ITitleListServiceAsync)GWT.create(ITitleListService.class);
		
		init(spec, security, record, callback);
	  
		// Every path below either hides the indicator on failure or hides it after the view is
		// built.
		showBusyIndicator();

	    // The columns must be loaded before fetchMetadata. The title search requests them, and
	    // prepareTable maps each field to a table column by them.
	    getColumns(new NeptuneAsyncCallback<List<UiColumn>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();
				// Either failed load closes the view through cancel with no view passed.
				callback.cancel(null);
			}

			@Override
			public void onNeptuneSuccess(List<UiColumn> columns) {
				TitleListDetailView.this.columns = columns;
				fetchMetadata();					
			}
	    });	    
	}
	
	
	/**
	 * Initialize the Title List detail View widget components correctly with the Title List 
	 * record that was passed in during widget construction. 
	 * @param spec Asset specification XML file, loaded at startup.   
	 * @param security Handles user permissions for create, modify, delete, and exec operations. 
	 * @param record Title List record from selected row of asset list search table.
	 * @param callback Handle save, cancel, close, and metadata refresh events.
	 */		
	private void init(String spec,
					  NeptuneSecurity security,
					  UiTitleListRecord record, 
					  DetailViewCallback<UiTitleListKey, 
				      UiTitleListRecord> callback) {
		
		this.spec = spec;
		this.security = security;
		this.record = record;		
		this.callback = callback;
		
		//Name Widget
		this.nameWidget = new TextBoxWidget(record.getTitleList().getName());
		
		//Description Widget		
		this.descriptionWidget = new TextAreaWidget(record.getTitleList().getDescription());
		descriptionWidget.setCharacterWidth(this.DESCRIPTION_CHAR_WIDTH);
		descriptionWidget.setVisibleLines(this.DESCRIPTION_VISIBLE_COUNT);
		
		//Initialize Form Container (Name, Description Fields)
		formContainer = new VerticalContainer();
		FormContainer form = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
		form.addRow(constants.titleListNameLabel(), nameWidget, true);
		form.addRow(constants.titleListDescriptionLabel(), descriptionWidget);
		formContainer.add(form);
		formContainer.setWidth("100%");
		
		formContainer.setBorderWidth(this.FORM_CONTAINER_BORDER_WIDTH);
		
		//Initialize MainContainer - Holds Messages widget & Table widget
		mainContainer = new VerticalContainer();
		mainContainer.setSpacing(this.SPACING_BETWEEN_MESSAGE_TABLE);
		
	    roundedContainer.setCornerStyleName("table-panel");
	    roundedContainer.setSize("100%","100%");	    

	    // Replaces the instance created by the field initializer.
	    tableButtonsContainer = new VerticalContainer();
	    tableButtonsContainer.addStyleName("table-panel");
	    
		//Initialize ErrorPanel
		errorMessagePanel = new ErrorPanel();
		// Both message panels stay hidden until a message is shown. The same instances are
		// re-added on every refresh, so a message set just before refresh() survives the rebuild.
		errorMessagePanel.setVisible(false);
		//Initialize Success Panel
		successMessagePanel = new SucessPanel();
		successMessagePanel.setVisible(false);		
		//Initialize Busy Indicator
		busyIndicator = new BusyIndicator();
	}
	
	private void fetchMetadata(){

		//Make call for all the titles that are in this titlelist
		List<Long> ids = new ArrayList<Long>();
		// Title ids are requested in the order they appear in the record.
		for (UiTitle t : record.getTitleList().getTitles()){
			ids.add(t.getTitleId());
		}

		TitleSearchServiceAsync searchService = (TitleSearchServiceAsync)GWT.create(TitleSearchService.class);
		
		searchService.getTitles(ids, columns, new NeptuneAsyncCallback<UiTitleList>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();
				callback.cancel(null);
			}

			@Override
			public void onNeptuneSuccess(UiTitleList titles) {
				buildView(titles);
				hideBusyIndicator();
			}
		});		
	
	}
	
	/**
	 * Create the list of columns that should be retrieved via the title search
	 * @param callback
	 */
	private void getColumns(final AsyncCallback<List<UiColumn>> callback){
		
		SpecificationServiceAsync specService = (SpecificationServiceAsync)GWT.create(SpecificationService.class);
		specService.getTable(TABLE_NAME, spec, new NeptuneAsyncCallback<UiTable>() {
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}
			@Override
			public void onNeptuneSuccess(UiTable result) {
				callback.onSuccess(result.getColumns());
			}
		});
	}
	
	@Override
	public void refresh() {
		// buildView adds to all three containers again, so they are emptied first. Otherwise a
		// refresh would show the header, table and buttons twice. formContainer and its widgets
		// are reused, so typed name and description values persist.
		mainContainer.clear();
		tableButtonsContainer.clear();
		roundedContainer.clear();
		showBusyIndicator();
		
		fetchMetadata();
	}
  
	@Override
	public void commit() {
		// Keeps the pre-edit values so revert() can restore them. Before any commit() both fields
		// are null.
		previousName = record.getTitleList().getName();
		previousDescription = record.getTitleList().getDescription();

		this.record.getTitleList().setName(nameWidget.getValue());
		this.record.getTitleList().setDescription(descriptionWidget.getValue());		
	}
	
	/**
	 * Removes at most one entry per id. Ids not present are ignored.
	 */
	private void removeTitlesFromRecord(List<Long> titleIds){
		for (long id : titleIds){
			for (UiTitle t: record.getTitleList().getTitles()){
				if (t.getTitleId() == id){
					record.getTitleList().getTitles().remove(t);
					// Leaving the for-each right after remove() keeps the iterator from touching
					// the modified list, which would throw ConcurrentModificationException.
					break;
				}
			}
		}
	}

	@Override
	public UiTitleListRecord getRecord() {
		return record;
	}

	@Override
	public void revert() {
		record.getTitleList().setName(previousName);
		record.getTitleList().setDescription(previousDescription);
	}

	@Override
	public String getStyleName() {
		// Return null so the detail view doesn't add another class name
	    // to the HTML element in the page.
	    return null;
	}

	@Override
	public Widget getWidget() {
		return mainContainer;
	}

	@Override
	public void release() {

	}

	@Override
	public void saveFailed(Throwable throwable) {
		// Only validation failures are shown here. Other failures leave the view unchanged.
		// revert() restores the record, while the text widgets keep what the user typed.
		if (throwable instanceof UiValidationException) {
			this.revert();
			errorMessagePanel.showErrorCodeMessages(((UiValidationException)throwable).getErrorCodes());
			errorMessagePanel.setVisible(true);
			successMessagePanel.setVisible(false);
		}
	}
	
	//Build the view
	private void buildView(UiTitleList titles){

	    //Set the header at top of detail %
	    mainContainer.add(new HeaderPanel(constants.titleListTitlesHeader() + record.getTitleList().getName()));  
	    
		//Set error and success messages visible to false until needed
	    mainContainer.add(errorMessagePanel);
	    mainContainer.add(successMessagePanel);

	    //Create the Title List table widget, passing in the columns, titles, and all metadata 
	    //which are contained within UiTitleList
	    Widget titleTable = prepareTable(titles);

	    //The group of button - Add/Remove Title Rows widgets container
	    //This will contain the table panel container and the button widget panel

	    //Set the table that contains the metadata for all of Title List Rows
	    tableButtonsContainer.add(titleTable);

	    //Create the Button Panel
	    tableButtonsContainer.add(createButtonPanel((FlexTableContainer)titleTable));

        //Main container to hold the Title List props along with Title List table and buttons
	    VerticalContainer propertyTableContainer = new VerticalContainer();

	    //Set the Title List Properties . formContainer () - Then add the table
	    propertyTableContainer.add(formContainer);
	    //Make sure the formContainer is added as aligned Left
	    propertyTableContainer.setCellHorizontalAlignment(formContainer, VerticalContainer.ALIGN_LEFT);
	    propertyTableContainer.add(tableButtonsContainer);

	    //Set the Title List (Props & Title List Table) in a Rounded Container
	    roundedContainer.add(propertyTableContainer);
	    mainContainer.add(roundedContainer);
	}

	private Widget createButtonPanel(final FlexTableContainer titleTable){
		// Panel to hold the buttons and set the style and alignment
		SimplePanel buttonPanel = new SimplePanel();

		//Main container that holds the add, remove, save, and cancel buttons
		HorizontalContainer buttonContainer = new HorizontalContainer();

		// Save, Add and Remove exist only with modify permission. Cancel is always shown.
		if (security.isUserInRole(Permissions.ASSETLIST_MODIFY_PERMISSION)) {

			ButtonWidget saveButton = new ButtonWidget(constants.saveButtonName(), 
					new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					callback.save(TitleListDetailView.this);
				}
			});
			saveButton.addStyleDependentName("commit-button");

			ButtonWidget addTitlesButton = new ButtonWidget(constants.addTitlesButtonName(), 
					new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					//go to Search
					History.newItem("Content.Search?titleListId="+record.getKey().getId());
				}
			});	        
			addTitlesButton.addStyleDependentName("commit-button");		    

			ButtonWidget removeTitlesButton = new ButtonWidget(constants.removeTitlesButtonName(), 
					new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							List<Long> titlesToRemove = new ArrayList<Long>();

							// Skips the header row. Collects the id of every checked row from the
							// id column.
							for (int i = DATA_ROW; i < titleTable.getRowCount(); i++){
								if ( ( (CheckBoxWidget)titleTable.getWidget(i, CHECKBOX_COLUMN)).getValue()){
									titlesToRemove.add(Long.parseLong(titleTable.getText(i,TITLE_ID_COLUMN)));
								}
							}
							
							// With nothing selected, an error is shown and the view is rebuilt,
							// which also clears all checkboxes.
							if (titlesToRemove.size() == 0){
								//Show error message that the user needs to select at least one title
								errorMessagePanel.showErrorMessage(constants.titleSelectionRequired());
								errorMessagePanel.setVisible(true);
								successMessagePanel.setVisible(false);
								// Refresh the view.
								refresh();
							}
							else{
								// The record is only changed after the server confirms the
								// removal.
								removeTitles(record.getKey().getId(), titlesToRemove);
							}
						}
					});		    
			removeTitlesButton.addStyleDependentName("dataloss-button");				
			
			//Main container that lists all the button widgets
			buttonContainer.add(saveButton);
			buttonContainer.add(addTitlesButton);
			buttonContainer.add(removeTitlesButton);
		}

		ButtonWidget cancelTitlesButton = new ButtonWidget(constants.cancelButtonName(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				callback.cancel(TitleListDetailView.this);
			}
		});
		cancelTitlesButton.addStyleDependentName("action-button");		    

		buttonContainer.add(cancelTitlesButton);

		buttonPanel.add(buttonContainer);

		//All buttons Add/Remove/Cancel/Save goes here.
		return buttonPanel;

	}

	private void removeTitles(long titleListId, final List<Long> titleIds){

		// On failure the ids are joined with "," and no space. For [12, 34] the text ends in
		// "12,34".
		service.removeTitlesFromTitleList(titleListId, titleIds, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {				
					//Build an error message
					StringBuilder sb = new StringBuilder();
					for (long id : titleIds){
						if (sb.length() > 0){
							sb.append(",");
						}
						sb.append(id);
					}
					errorMessagePanel.showErrorMessage(constants.removeTitlesFailureMessage()+sb.toString());
					errorMessagePanel.setVisible(true);
					successMessagePanel.setVisible(false);
					
					//Refresh the view
					refresh();
				}

			@Override
			public void onNeptuneSuccess(Void result) {
				// update the successMessagePanel
				StringBuilder sb = new StringBuilder();
				// On success they are joined with ", ". For [12, 34] this gives "12, 34".
				for (long id : titleIds){
					if (sb.length() > 0){
						sb.append(", ");
					}
					sb.append(id);
				}
				
				//remove the titles from the record
				removeTitlesFromRecord(titleIds);
				
				// The removed titles were dropped from the record just before this, so the refresh
				// below searches only the remaining ids.
				successMessagePanel.showSuccessMessage(constants.removeTitlesSuccessMessage()+ " " + sb.toString());
				successMessagePanel.setVisible(true);
				errorMessagePanel.setVisible(false);
				//Refresh so we can build the new view for title list
				refresh();	
			}
			
		});	
	}

	//Create the Table widget from the given titles
	private Widget prepareTable(UiTitleList titles) {
		
		// Drags are tracked against the whole page root panel.
		RowDragController tableRowDragController = new RowDragController(RootPanel.get());
		// Add a handler that will be notified whenever drag operations happen.
	    tableRowDragController.addDragHandler(new DragHandlerAdapter());
	    
	    
		final FlexTableContainer table = new FlexTableContainer();
		
		// A controller used to manage reordering rows in 'flexTable'.
	    RowDropController flexTableRowDropController = new RowDropController(table, new MoveCallback() {
			
			// Table rows count the header, list indices do not. Dragging from table row 3 to row 1
			// moves list entry 2 to 0. Only the record order changes here, and the server sees it
			// only on save.
			@Override
			public void move(int currentIndex, int newIndex) {
				//need to subtract 1 to each of them because of the column header
				currentIndex--;
				newIndex--;
				record.getTitleList().move(currentIndex, newIndex);
			}
		});
	    tableRowDragController.registerDropController(flexTableRowDropController);	    
	
	    List<String> internalColumnNames = new ArrayList<String>();

		// Column Headers of the Title List
		// Need how many columns to size the get appropriate widget.
		int columnIndex = 0;
		
		// Title List Table Row: 1 - Define the Title List Table Row as Header
		table.getRowFormatter().addStyleName(0, "table-header-row");
		// Title List Table Row: 1 - Set the first cell for drag handle of col 0 as width is set by image
		table.setWidget(0, columnIndex++, new LabelWidget(""));
		// Title List Table Row: 1 - Column 1 - Checkbox if required
	    if (security.isUserInRole(Permissions.ASSETLIST_MODIFY_PERMISSION)) {

	        final CheckBoxWidget headerChkBox = new CheckBoxWidget();
	        headerChkBox.addClickHandler(new ClickHandler() {
	          @Override
	          public void onClick(ClickEvent event) {
	            // Starts at row 0, so the header checkbox is also set to its own value. Every row
	            // is assumed to have a CheckBoxWidget in this column.
	            for (int i = 0; i < table.getRowCount(); i++) {
	              ((CheckBoxWidget)table.getWidget(i, CHECKBOX_COLUMN)).setValue(headerChkBox.getValue());
	            }
	          }
	        });
	        table.setWidget(0, columnIndex++, headerChkBox);
	     }
	    
	    //All other columns
		for (UiColumn col : columns) {
			table.getRowFormatter().addStyleName(0, "table-body");

			LabelWidget label = new LabelWidget(col.getDisplayName());
			label.addStyleName("table-data-text");
			table.setWidget(0, columnIndex++, label);
			
			// Entries are kept in spec column order, so an index from find() is the spec column
			// position.
			internalColumnNames.add(TableColumnNameHelper.getColumnName(col.getName(), col.getSectionName()));
		}

		//Insert the rows for each row data returned from the search		
		for (final UiTitle t : titles.getTitles()) {
			// Each title is appended below the last row, so the first title lands in row 1.
			int currentrow = table.getRowCount();
			table.insertRow(currentrow);
			
			// Title List Table Row: Row Data Drag Handle
			int col = 0;
			ImageWidget handle = new ImageWidget(DRAG_HANDLE_IMAGE_URL);
			table.setWidget(currentrow, col, handle);
			
			tableRowDragController.makeDraggable(handle);
			
			// Title List Table Row: Row Data Check Box if necessary
			if (security.isUserInRole(Permissions.ASSETLIST_MODIFY_PERMISSION)) {
				col++;
		        CheckBoxWidget dataRowChkbox = new CheckBoxWidget();
		        // Unchecking or checking a single row clears the "select all" header box.
		        dataRowChkbox.addClickHandler(new ClickHandler() {
		          @Override
		          public void onClick(ClickEvent event) {
		            // Clear the header check box when a single row is toggled
		            if( ((CheckBoxWidget)table.getWidget(0, CHECKBOX_COLUMN)).getValue()){
		                ((CheckBoxWidget)table.getWidget(0, CHECKBOX_COLUMN)).setValue(false);
		            }
		          }
		        });
		        table.setWidget(currentrow, col, dataRowChkbox);

		     }		
			

			//Apply the odd or even row styling for row data
			String rowStyle = currentrow % 2 == 0 ? "table-data-even-row" : "table-data-odd-row";
			table.getRowFormatter().setStyleName(currentrow, rowStyle);			
			
			//Sets the row in the table
			for (UiField f : t.getAsset().getFields()){
				String fieldInternalColumnName = TableColumnNameHelper.getColumnName(f.getName(), f.getParentAssetType());
				int colIndex = find(internalColumnNames, fieldInternalColumnName);
				// Fields with no matching spec column are not shown. Columns a title has no field
				// for stay empty.
				if(colIndex == -1){
					continue;
				}
				//account for drag handle 0 then def start for data is 1 regardless check box or no
				//However it not enabled with Check box, then the data is adjusted by 1.
				col = 1;
				// Data starts after the drag handle, and after the checkbox too when it is
				// present. Spec column 0 goes to table column 2 with the checkbox and to column 1
				// without.
				if( security.isUserInRole(Permissions.ASSETLIST_MODIFY_PERMISSION)){
					col = 2;
				}
				col =  col + colIndex;
				
				//If link is enabled for the Id then show link
				// user needs view-asset permission to see the links
				if(fieldInternalColumnName.equalsIgnoreCase(ID_COLUMN_NAME) 
				   && security.isUserInRole(Permissions.ASSET_VIEW_PERMISSION)){
						// Only a field whose column name matches "id" ignoring case becomes a
						// link, and only for users allowed to view assets.
						LabelWidget cellText = new LabelWidget(f.getValue());
						cellText.setStyleName("table-data-link");
						cellText.addClickHandler(new ClickHandler() {
							@Override
							public void onClick(ClickEvent event) {
								// The link uses the title id from the list entry, not the
								// displayed field value.
								History.newItem("Content.Search.Id=" + t.getTitleId());
							}
						});
						table.setWidget(currentrow, col, cellText);						
				}else{
					table.setText(currentrow, col, f.getValue());
				}

			}
		}
		return table;
	}
	
	/**
	 * Returns the index of the first exact, case-sensitive match, or -1 when the name is absent.
	 */
	private int find(List<String> names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}		
	
	/**
	 * Show a busy indicator to notify the user that an operation is in 
	 * progress.
	 */
	private void showBusyIndicator() { 
		busyIndicator.center();
	}

	/**
	 * Hide the busy indicator.
	 */
	private void hideBusyIndicator() { 
		busyIndicator.hide();
	}
	
}
