/*
 * Builds and drives the edit view for one title list record: a Properties tab holding a
 * TitleListForm and an Items tab holding a table of the list's asset maps, each tab with its own
 * button bar wired to the DetailViewCallback. Construction runs asynchronously in stages: init
 * creates the form, the form's success callback calls fetchMetadata, and only the fetched list's
 * success callback builds the tabs and hides the busy indicator. The record is the shared state:
 * commit copies form values into it, revert restores the snapshot commit took, row moves and
 * removals edit its asset list, and refresh rebuilds the tabs from the server. The
 * AssetListManagement_Modify role decides whether the save, add and remove buttons and the
 * checkbox column exist.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetMap;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.cms.portal.content.titlelist.client.rpc.TitleListSearchService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.TitleListSearchServiceAsync;
import com.sysavio.cms.portal.content.titlelist.client.rpc.UiValidationException;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the DetailView interface.
 */
public class TitleListDetailView extends Composite implements DetailView<UiTitleListKey, UiTitleListRecord> 
{

   /**
    * Image shown in column 0 of every data row; each image is registered with the drag controller
    * as the handle for moving that row.
    */
   private static final String DRAG_HANDLE_IMAGE_URL = "neptune_widget_toolkit/images/drag_drop_cue.gif";
   private static final String STYLE = "content-TitleListDetailView";
   /**
    * Primary style of the container that wraps the TitleListForm on the Properties tab.
    */
   private static final String STYLE_PROPERTY_PANEL = "content-TitleListDetailView-properties";
   /**
    * Primary style of the Items table built in prepareTable.
    */
   private static final String STYLE_TABLE = "content-TitleListDetailView-titlesTable";
   /**
    * Prefix of the key read from the session errors map; the list id is appended, so for list 42
    * the key is invalidAssets42.
    */
   private static final String INVALID_ASSETS = "invalidAssets";

   /**
    * Stored by init and handed to fetchMetadata on each rebuild.
    */
   private String spec;
   private NeptuneSecurity security;
   /**
    * Record being edited; its UiTitleList receives the fetched key, assets and columns, the
    * committed form values, row moves and removals.
    */
   private UiTitleListRecord record;
   private DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback;
   
   /**
    * Snapshot of the list-level properties taken at the start of commit and written back by
    * revert; each stays null until commit has run once.
    */
   private String previousName;
   private String previousDescription;
   private String previousType;
   private Long previousContentClass;
   private List<UiMetadataField> previousListMetadataFields;
   /**
    * Maps each asset map to its metadata form so commit can copy the form values back; it is
    * created once in init and filled by prepareTable, so lookups depend on UiAssetMap's equals and
    * hashCode.
    */
   private Map<UiAssetMap,AssetMetadataForm> uiAssetMapFormMap;
   /**
    * Message area taken from the parent panel in the constructor; this view reports all of its
    * errors and notices there.
    */
   private MessageArea messageArea;

   /**
    * GWT.create binds these interfaces through deferred binding: the constants to generated
    * message bundles and the service to an RPC async proxy.
    */
   private TitleListConstants constants = GWT.create(TitleListConstants.class);
   private ITitleListServiceAsync service = GWT.create(ITitleListService.class);
   private ContentConstants contentConstants = GWT.create(ContentConstants.class);

   /**
    * Resizable container to show the title information either in the up panel or in the downn panel
    */
   private ResizableContainer resizableContainer;
   
   /**
    * Form containing the information of the title
    */
   private TitleListForm titleListForm;
   
   /**
    * Border width applied to the TitleListForm in init.
    */
   private int FORM_CONTAINER_BORDER_WIDTH       = 1;

   /**
    * Forms for the asset rows of the last prepareTable run; save validation and the invalid-field
    * message walk this list, and prepareTable replaces it on each build.
    */
   private List<AssetMetadataForm> assetMetadataFormList;

   /**
    * Root widget handed to initWidget; refresh clears it, while the tabs themselves live in the
    * parent panel's resizable container.
    */
   VerticalContainer mainContainer;
   
   private int SPACING_BETWEEN_MESSAGE_TABLE     = 2;
   
   /**
    * Button bars placed under the Properties and Items tabs; init replaces these initial
    * instances, and refresh clears them before the next build fills them again.
    */
   VerticalContainer propertiesButtonsContainer = new VerticalContainer();
   VerticalContainer itemsButtonsContainer = new VerticalContainer();
   
   /**
    * Owner panel that hosts the resizable container; buildView and buildNoPermissionView swap this
    * view's container into it.
    */
   TitleListsPanel parentPanel = null;
   
   /**
    * Created at the end of init, so showBusyIndicator can only be called after init has run, as
    * the constructor does.
    */
   private BusyIndicator busyIndicator;
   
   /**
    * Column of the row checkboxes, right after the drag handle in column 0; it exists only when
    * the user holds AssetListManagement_Modify, and every handler that reads it is built under
    * that same check.
    */
   private static int CHECKBOX_COLUMN = 1;
   /**
    * First data row; row 0 is the header, and each asset then uses two rows: the data row at an
    * odd index and its hidden metadata row at the next even index.
    */
   private static int DATA_ROW = 1;
   /**
    * A title column whose internal name equals this, ignoring case, is rendered as a clickable
    * link to a search history token.
    */
   private static String ID_COLUMN_NAME = "id";

   /**
    * Constructror
    * 
    */
   public TitleListDetailView(String spec, NeptuneSecurity security, UiTitleListRecord record,
         DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback, TitleListsPanel parentPanel) 
   {
      this.parentPanel = parentPanel;
      this.messageArea = parentPanel.getMessageArea();
      // Order matters: init builds mainContainer and the busy indicator, so initWidget and
      // showBusyIndicator can only follow it; the indicator stays up until the fetch chain started
      // by the form's callback finishes.
      init(spec, security, record, callback);
      initWidget(mainContainer);
      showBusyIndicator();
   }

   /**
    * Fetches the metadata for the titleassets
    * 
    * @param spec DetailView searchSpec.
    */
   private void fetchMetadata(String spec, UiTitleListRecord record) 
   {
      // Loads the full list, with its assets and column definitions, by the record's id. On
      // failure the indicator is hidden and the callback is told to cancel, passing null rather
      // than this view.
      TitleListSearchServiceAsync searchService = GWT.create(TitleListSearchService.class);         
      searchService.getFullAssetList(record.getKey().getId(), 
         new NeptuneAsyncCallback<UiTitleList>() 
         {
            public void onNeptuneFailure(Throwable caught)
            {
               hideBusyIndicator();
               callback.cancel(null);
            }
            @Override
            public void onNeptuneSuccess(UiTitleList uiTitleList) 
            {
               // Permission is taken from the freshly fetched list, not from the record.
               if(uiTitleList.hasViewPermission()) 
               {
                  // Copying must come first because prepareTable reads the title and asset columns
                  // from the record rather than from the fetched list, and row moves and removals
                  // index the record's assets.
                  copyProperties(uiTitleList, record.getTitleList());
                  buildView(uiTitleList);
               }
               else 
               {
                  buildNoPermissionView(uiTitleList);
               }
               hideBusyIndicator();
            }
         });
   }
   
   /**
    * Copies the key, the assets and the column definitions
    * 
    * @param sourceUiTitleList UiTitleList source to copy the properties from.
    * @param destUiTitleList UiTitleList destiantion to copy the properties to.
    */
   private void copyProperties(UiTitleList sourceUiTitleList, UiTitleList destUiTitleList) 
   {
      // Only the key, the assets and the three column lists are taken over; the record's name,
      // description, type, content class and metadata fields are left untouched.
      destUiTitleList.setKey(sourceUiTitleList.getKey());
      destUiTitleList.setAssets(sourceUiTitleList.getAssets());
      destUiTitleList.setAssetColumns(sourceUiTitleList.getAssetColumns());
      destUiTitleList.setTitleColumns(sourceUiTitleList.getTitleColumns());
      destUiTitleList.setTitleListColumns(sourceUiTitleList.getTitleListColumns());
   }

   /**
    * Initializes the form, the containers and the busy indicator
    * 
    * @param spec DetailView search spec.
    * @param security NeptuneSecurity.
    * @param record UiTitleListRecord.
    * @param callback DetailViewCallback.
    */
   private void init(String spec, NeptuneSecurity security, UiTitleListRecord record,
         DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback) 
   {
      // Stores the arguments and builds the widgets that do not depend on the fetched list.
      this.spec = spec;
      this.security = security;
      this.record = record;
      this.callback = callback;
      uiAssetMapFormMap = new HashMap<UiAssetMap,AssetMetadataForm>();
      assetMetadataFormList = new ArrayList<AssetMetadataForm>();
      
      // The form is created first, and its success starts fetchMetadata, so the table is never
      // built before the form; prepareTable needs the form's list type for element metadata. On
      // failure the indicator is hidden and an alert is shown, and nothing is fetched.
      titleListForm = new TitleListForm(record.getTitleList(), new NeptuneAsyncCallback<TitleListForm>() 
         {
            @Override
            public void onNeptuneFailure(Throwable caught) 
            {
               hideBusyIndicator();
               Window.alert(constants.failureCreatingForm());
            }
            @Override
            public void onNeptuneSuccess(TitleListForm result) 
            {
               fetchMetadata(spec, record);
            }
         });
      titleListForm.setBorderWidth(FORM_CONTAINER_BORDER_WIDTH);

      mainContainer = new VerticalContainer();
      mainContainer.setSpacing(SPACING_BETWEEN_MESSAGE_TABLE);

      mainContainer.setStyleName("content-TitleListDetailView");
      
      // These replace the containers created by the field initializers.
      itemsButtonsContainer = new VerticalContainer();
      itemsButtonsContainer.addStyleName("nwt-TableListViewPanel");

      propertiesButtonsContainer = new VerticalContainer();
      propertiesButtonsContainer.addStyleName("nwt-TableListViewPanel");
      
      // Runs independently of the form chain: it asks the server session for error counts and
      // shows an info notice when the count stored under invalidAssets plus this id is above zero.
      // A missing key or a zero count shows nothing, and a failed call only alerts.
      final long assetListId = record.getKey().getId();
      this.service.getErrorsFromHttpSession(assetListId
            , new AsyncCallback<Map<String, Integer>>()
            {
                public void onFailure(Throwable caught) 
                {                              
                    Window.alert(constants.errorsMapError());
                }

                public void onSuccess(Map<String, Integer> errorsMap) 
                {
                    Integer invalidAssets = errorsMap.get(INVALID_ASSETS+assetListId);                   
                    if (invalidAssets != null && invalidAssets > 0)
                    {
                        messageArea.setInfoMessage(constants.invalidAssetsContentClass());
                    }   
                }
            
            });


      // Created last; the constructor shows it right after init returns.
      this.busyIndicator = new BusyIndicator();
   }

   /**
    * Refreshes the detail view to reflect record changes. Note that the
    * DetailView widget should discard any changes made, and replace them with
    * the values from the new UiTitleListRecord.
    * 
    */
   public void refresh() 
   {
      // Empties the three containers and reruns only fetchMetadata, not the form creation, so the
      // existing TitleListForm is reused and buildView adds it again. The record keeps its current
      // assets until the new fetch's copyProperties replaces its key, assets and columns.
      mainContainer.clear();
      itemsButtonsContainer.clear();
      propertiesButtonsContainer.clear();
      showBusyIndicator();
      fetchMetadata(spec, record);
   }

   /**
    * Commits any changes made to this widget.
    */
   public void commit() 
   {
      // Snapshot first so revert can restore the state; the snapshot keeps a reference to the
      // record's earlier metadata field list itself.
      previousName = record.getTitleList().getName();
      previousDescription = record.getTitleList().getDescription();
      previousType = record.getTitleList().getType();
      previousContentClass = record.getTitleList().getContentClass();
      previousListMetadataFields = record.getTitleList().getMetadataFields();

      // The list-level values then come from the form.
      record.getTitleList().setName(titleListForm.getName());
      record.getTitleList().setDescription(titleListForm.getDescription());
      record.getTitleList().setType(titleListForm.getType());
      record.getTitleList().setContentClass(titleListForm.getContentClass());
      record.getTitleList().setMetadataFields(titleListForm.getMetadataFields());
      
      // Each asset map that has a form gets a fresh list filled from that form's fields; maps
      // without a form, which happens when the list type has no element metadata, keep theirs.
      for(UiAssetMap uiAssetMap : record.getTitleList().getAssets()) 
      {
         AssetMetadataForm form = uiAssetMapFormMap.get(uiAssetMap);
         if(form!=null)
         {
            List<UiMetadataField> metadaFields = new ArrayList<UiMetadataField>();
            metadaFields.addAll(form.getMetadataFields());
            uiAssetMap.setMetadataFields(metadaFields);
         }
      }
   }

   /**
    * Removes the assets from the title list in the record
    * 
    */
   private void removeAssetsFromRecord(List<Long> titleAssetRecordIds)
   {
      // Builds a probe UiAssetMap from each id and removes it with List.remove(Object), so a match
      // depends on UiAssetMap equality by id; ids that are not found are ignored.
      for(Long recordId : titleAssetRecordIds)
      {
         record.getTitleList().getAssets().remove(new UiAssetMap(recordId));
      }
   }
   
   /**
    * Returns the record being edited by this widget.
    */
   public UiTitleListRecord getRecord() 
   {
      return record;
   }

   /**
    * Reverts the title list properties to the values before the last commit.
    * 
    */
   public void revert() 
   {
      // Restores only the five list-level properties; the asset-map metadata written by commit
      // stays. Before any commit the snapshot fields are null and are written back as null.
      record.getTitleList().setName(previousName);
      record.getTitleList().setDescription(previousDescription);
      record.getTitleList().setType(previousType);
      record.getTitleList().setContentClass(previousContentClass);
      record.getTitleList().setMetadataFields(previousListMetadataFields);
   }

   /**
    * Used by StackController to find appropriate style to apply.
    * 
    * @return String
    */
   public String getStyleName() 
   {
      // No extra style is requested.
      return null;
   }

   /**
    * Used by StackController to add the widget to the StackLayoutPanel
    * 
    * @return Widget
    */
   public Widget getWidget() 
   {
      return this;
   }

   /**
    * Release all resources held by this DetailList. After calling release(),
    * this object should not be used.
    * 
    */
   public void release() 
   {
      // Nothing to release
   }

   /**
    * Called when save operation has failed.
    * 
    * @param throwable Throwable.
    */
   public void saveFailed(Throwable throwable) 
   {
      // Only validation failures are handled here: the record is reverted to its pre-commit values
      // and every error code is shown. Any other throwable leaves the record and the message area
      // unchanged.
      if(throwable instanceof UiValidationException) 
      {
         revert();
         messageArea.setErrorHTML(getErrorMessageFromList(
                             ((UiValidationException)throwable).getErrorCodes()));
      }
   }
   
   /**
    * Gets a string message from a list of keys
    * 
    * @param errorCodes Lis<String> 
    */
   private String getErrorMessageFromList(List<String> errorCodes)
   {
      // Each code is resolved through ContentConstants and the results are joined with <br>, so
      // codes a and b give text(a)<br>text(b). A null or empty list gives an empty string.
      String message = "";
      if(errorCodes!=null)
      {
         Iterator<String> i = errorCodes.iterator();
         while(i.hasNext()) 
         {
            String code = i.next();
            message += contentConstants.getString(code);
            // The separator goes only between entries, never after the last one.
            if(i.hasNext()) 
            {
               message += "<br>";
      }
         }
      }
      return message;
   }
   
   /**
    * Builds the view for the user showing the list information
    * 
    * @param uiTitleList UiTitleList with the information of the list.
    */
   private void buildView(UiTitleList uiTitleList) 
   {
      // The same table instance is passed to both button bars; the Items bar reads its checkboxes.
      Widget assetTable = prepareTable(uiTitleList);
      //setting the buttons
      this.propertiesButtonsContainer.add(createButtonPanel((FlexTableContainer)assetTable));
      this.itemsButtonsContainer.add(createItemsButtonPanel((FlexTableContainer)assetTable));
      
      VerticalContainer propertyTableContainer = new VerticalContainer();
      propertyTableContainer.setStylePrimaryName(STYLE_PROPERTY_PANEL);
      
      propertyTableContainer.add(titleListForm);
      propertyTableContainer.setCellHorizontalAlignment(titleListForm, VerticalContainer.ALIGN_LEFT);
      // Remembers which tab the previous container showed, so a rebuild such as the one after
      // removing items keeps the user on Items; index 1 is the second tab added, which is Items.
      int tabIndex = 0;

      if(parentPanel.getResizableContainer() != null)
      {
          tabIndex = parentPanel.getResizableContainer().getTabContainer().getTabBar().getSelectedTab();
      }
      
      // The old container is removed only after its selected tab has been read.
      parentPanel.removeResizableContainer();
      
      resizableContainer = new ResizableContainer(propertyTableContainer, "Properties", null);
      resizableContainer.addBottomWidget("Properties", propertiesButtonsContainer);
      
      resizableContainer.addTab(assetTable, "Items");
      resizableContainer.addBottomWidget("Items", itemsButtonsContainer);
      
      parentPanel.addResizableContainer(resizableContainer);

      if(tabIndex == 1)
      {
          resizableContainer.selectTab("Items");
      }
      // Each tab switch clears the shared message area.
      resizableContainer.getTabContainer().addSelectionHandler( new SelectionHandler<Integer>() {
        public void onSelection(SelectionEvent<Integer> event) 
        {
           // we reset themessage area each time the tab changes
           messageArea.reset();
        }
     });
      // Metadata fields are loaded into the form after it has been placed in the container.
      titleListForm.initMetadataFields(uiTitleList.getMetadataFields());
   }

   /**
    * Builds the view when the user has no permission for this list
    * 
    * @param uiTitleList UiTitleList with the information of the list.
    */
   private void buildNoPermissionView(UiTitleList uiTitleList) 
   {
      // Shows the error and an Items tab holding an empty container with only a cancel button.
      messageArea.setErrorMessage(constants.noViewPermission());
      
      ButtonWidget cancelTitlesButton = new ButtonWidget(constants.cancelButtonName(),
               new ClickHandler()
               {
                  @Override
                  public void onClick(ClickEvent event)
                  {
                     // Cancel reports this view to the callback, then navigates back to the title
                     // list overview token.
                     callback.cancel(TitleListDetailView.this);
                     History.newItem("Content.TitleLists.View");
                  }
               });
      
      cancelTitlesButton.removeStyleName("gwt-Button");
      cancelTitlesButton.addStyleName("ebBtn");
      
      parentPanel.removeResizableContainer();
      resizableContainer = new ResizableContainer(new SimpleContainer(), "Items", null);
      resizableContainer.addBottomWidget("Items", cancelTitlesButton);
      parentPanel.addResizableContainer(resizableContainer);
   }

   /**
    * Creates panel containing the UI buttons
    * 
    * @param assetTable FlexTableContainer with all the assetMaps in the title list
    */
   private Widget createItemsButtonPanel(final FlexTableContainer assetTable) 
   {
      // Save, add and remove need AssetListManagement_Modify; cancel is always present. Save
      // validates the list form and every asset metadata form and calls the callback's save only
      // when all of them pass; otherwise it shows the combined invalid message.
      SimplePanel buttonPanel = new SimplePanel();

      HorizontalContainer buttonContainer = new HorizontalContainer();

      if(this.security.isUserInRole("AssetListManagement_Modify")) 
      {

         ButtonWidget saveButton = new ButtonWidget(constants.saveButtonName(),
               new ClickHandler()
               {
                  @Override
                  public void onClick(ClickEvent event)
                  {
                     if(titleListForm.isValid() && allAssetMetadataFormsValid())
                     {
                        callback.save(TitleListDetailView.this);                    
                     }else{
                        String invalidMessage = generateInvalidMessage(); 
                        messageArea.setErrorHTML(invalidMessage);
                        // The message can change the layout height, so the container size is
                        // recomputed.
                        resizableContainer.updateSize();
                     }
                  }
               });
         buttonContainer.addStyleName("cms_button_container");
         saveButton.removeStyleName("gwt-Button");
         saveButton.addStyleName("ebBtn");
         saveButton.addStyleName("ebBtn_color_green");
         saveButton.addStyleName("save_button_icon");

         
         
         buttonContainer.add(saveButton);
      }

      if(this.security.isUserInRole("AssetListManagement_Modify")) 
      {

           ButtonWidget addAssetsButton = new ButtonWidget(constants.addAssetsButtonName(),
                 new ClickHandler()
                 {
                    @Override
                    public void onClick(ClickEvent event)
                    {
                       // Opens content search with this list's id in the history token, then
                       // selects the Items tab.
                       History.newItem("Content.Search?titleListId="+record.getKey().getId());
                       resizableContainer.selectTab("Items");
                    }
                 });

           addAssetsButton.removeStyleName("gwt-Button");
           addAssetsButton.addStyleName("ebBtn");
           addAssetsButton.addStyleName("addgreen_button_icon");


         ButtonWidget removeAssetsButton = new ButtonWidget(constants.removeAssetsButtonName(), 
               new ClickHandler()
               {
                  @Override
                  public void onClick(ClickEvent event)
                  {
                     // iterate over the table looking for selected checkboxes				
                     List<Long> recordsToRemove = new ArrayList<Long>();
                     List<Long> titleIdsToRemove = new ArrayList<Long>();
                     
                     // -1 because the first row is the headers row
                     // we need to update the index because each assetmap has a row to view the metadata
                     int oldIndex = 0;
                     // Walks data rows only: they start at row 1 and step by 2, skipping the
                     // metadata rows between them. oldIndex makes i - oldIndex - 1 equal to (i -
                     // 1) / 2: i=1 with oldIndex 0 gives 0, then oldIndex becomes 1; i=3 gives 1,
                     // then 2; i=5 gives 2, then 3. Data row i therefore maps to the asset at that
                     // position in the record.
                     for (int i = DATA_ROW; i < assetTable.getRowCount(); i+=2) 
                     {
                        // The cast relies on the checkbox column existing, which the role check
                        // around this button guarantees.
                        if (((CheckBoxWidget)assetTable.getWidget(i, CHECKBOX_COLUMN)).getValue()) 
                        {
                           UiTitleList uiTitleList = record.getTitleList();
                           
                           UiAssetMap uiAssetMap = 
                              uiTitleList.getAssets().get(i - oldIndex - 1);
             
                           // Asset map ids identify what to remove; title ids are used only to
                           // report the result.
                           recordsToRemove.add(uiAssetMap.getId());
                           titleIdsToRemove.add(uiAssetMap.getTitleId());
                        }
                        oldIndex = i-oldIndex;
                     }
                     
                     // With nothing checked, an error is shown and the view is rebuilt with a new,
                     // unchecked table.
                     if(recordsToRemove.size()==0)
                     {
                        messageArea.setErrorMessage(constants.assetSelectionRequired());
                        refresh();
                     }
                     else
                     {
                        removeAssets(record.getKey().getId(), recordsToRemove, titleIdsToRemove);
                     }
                  }
               });
         removeAssetsButton.removeStyleName("gwt-Button");
         removeAssetsButton.addStyleName("ebBtn");
         removeAssetsButton.addStyleName("delete_button_icon");


         
         buttonContainer.add(addAssetsButton);
         buttonContainer.add(removeAssetsButton);
      }


      ButtonWidget cancelTitlesButton = new ButtonWidget(constants.cancelButtonName(),
            new ClickHandler()
            {
               @Override
               public void onClick(ClickEvent event)
               {
                  callback.cancel(TitleListDetailView.this);
                  History.newItem("Content.TitleLists.View");
               }
            });

      cancelTitlesButton.removeStyleName("gwt-Button");
      cancelTitlesButton.addStyleName("ebBtn");
      
      buttonContainer.add(cancelTitlesButton);

      buttonPanel.add(buttonContainer);

      return buttonPanel;
   }

   /**
    * Creates panel containing the UI buttons
    * 
    * @param assetTable FlexTableContainer with all the assetMaps in the title list
    */
   private Widget createButtonPanel(final FlexTableContainer assetTable) 
   {
      // Builds the Properties-tab bar: the same save logic as the Items bar plus cancel, with no
      // asset controls.
      SimplePanel buttonPanel = new SimplePanel();

      HorizontalContainer buttonContainer = new HorizontalContainer();

      if(this.security.isUserInRole("AssetListManagement_Modify")) 
      {

         ButtonWidget saveButton = new ButtonWidget(constants.saveButtonName(),
               new ClickHandler()
               {
                  @Override
                  public void onClick(ClickEvent event)
                  {
                     if(titleListForm.isValid() && allAssetMetadataFormsValid())
                     {
                        callback.save(TitleListDetailView.this);                    
                     }else{
                        String invalidMessage = generateInvalidMessage(); 
                        messageArea.setErrorHTML(invalidMessage);
                        resizableContainer.updateSize();
                     }
                  }
               });
         buttonContainer.addStyleName("cms_button_container");
         saveButton.removeStyleName("gwt-Button");
         saveButton.addStyleName("ebBtn");
         saveButton.addStyleName("ebBtn_color_green");
         saveButton.addStyleName("save_button_icon");

         buttonContainer.add(saveButton);
      }

      ButtonWidget cancelTitlesButton = new ButtonWidget(constants.cancelButtonName(),
            new ClickHandler()
            {
               @Override
               public void onClick(ClickEvent event)
               {
                  callback.cancel(TitleListDetailView.this);
                  History.newItem("Content.TitleLists.View");
               }
            });

      cancelTitlesButton.removeStyleName("gwt-Button");
      cancelTitlesButton.addStyleName("ebBtn");
      
      buttonContainer.add(cancelTitlesButton);

      buttonPanel.add(buttonContainer);

      return buttonPanel;
   }

   /**
    * Generates the final message with all the forms erros.
    * 
    * @return String.
    */
   private String generateInvalidMessage() 
   {
      // Starts with the general invalid-data text and adds each list-form message. Then, for every
      // asset form with problems, it adds a header naming that form's title id and asset type,
      // followed by its messages; one bad field on title 7 of asset type X adds <br>  header
      // 7-X<br>    - message.
      StringBuffer sbInvalidMessage = new StringBuffer(constants.invalidFormData());

      // Title List Form invalid fields
      for(String invalidFieldMessage : titleListForm.getInvalidFieldsMessages()) 
      {
         // List-form entries use a newline separator, while asset entries use <br>.
         sbInvalidMessage.append("\n - ");
         sbInvalidMessage.append(invalidFieldMessage);
      }

      // Asset Forms invalid fields
      for(AssetMetadataForm amf : assetMetadataFormList) 
      {
         List<String> invalidFieldMessageList = amf.getInvalidFieldsMessages();

         // The header is written only for forms with at least one message.
         if(invalidFieldMessageList.size() > 0) 
         {
            sbInvalidMessage.append("<br>  ");
            sbInvalidMessage.append(constants.invalidElementFormData());
            sbInvalidMessage.append(" ");
            sbInvalidMessage.append(amf.getUiAssetMap().getTitleId());
            sbInvalidMessage.append("-");
            sbInvalidMessage.append(amf.getUiAssetMap().getAsset().getType());
         }
         for(String invalidFieldMessage : invalidFieldMessageList) 
         {
            sbInvalidMessage.append("<br>    - ");
            sbInvalidMessage.append(invalidFieldMessage);
         }
      }

      return sbInvalidMessage.toString();
   }

   /**
    * Checks if all the assetMetadataForms are valid.
    * 
    * @return boolean.
    */
   private boolean allAssetMetadataFormsValid() 
   {
      // Stops at the first invalid form; an empty list, as when the list type has no element
      // metadata, counts as valid.
      boolean allValid = true;
      for(AssetMetadataForm amf : assetMetadataFormList) 
      {
         if(!amf.isValid()) 
         {
            allValid = false;
            break;
         }
      }
      return allValid;
   }

   /**
    * Calls the service to remove the assets from the title list
    * 
    * @param titleListId id of the title list.
    * @param titleAssetRecordIds ids of the asset map records to remove.
    * @param titleIds ids of the titles shown in the result message.
    */
   private void removeAssets(final long titleListId, final List<Long> titleAssetRecordIds,
         final List<Long> titleIds)
   {
      // Both outcomes report the affected title ids joined by commas, for ids 3 and 9 giving 3,9,
      // and then refresh. Only on success are the maps also removed from the local record, before
      // the refresh reloads the assets from the server.
      service.removeAssetsFromTitleList(titleListId, titleAssetRecordIds, 
            new NeptuneAsyncCallback<Void>()
            {
               @Override
               public void onNeptuneFailure(Throwable caught)
               {
                  StringBuilder sb = new StringBuilder();

                  for(Long titleId : titleIds) 
                  {
                     // A comma goes before every id after the first.
                     if(sb.length() > 0)
                        sb.append(",");
                     sb.append(titleId);

                  }
                  messageArea.setErrorMessage(
                        constants.removeAssetsFailureMessage()+sb.toString());
                  refresh();
               }

               @Override
               public void onNeptuneSuccess(Void result)
               {
                  StringBuilder sb = new StringBuilder();

                  for(Long titleId : titleIds) 
                  {
                     if(sb.length() > 0)
                        sb.append(",");
                     sb.append(titleId);

                  }
                  removeAssetsFromRecord(titleAssetRecordIds);
                  messageArea.setInfoMessage(
                        constants.removeAssetsSuccessMessage()+" "+sb.toString());
                  refresh();
               }
            });
   }
   
   /**
    * Creates and returns the table for the given list of columns and rows.
    * It also creates the check box in order to select or unselect rows
    * 
    * @param uiTitleList UiTitleList the uiTitleList to display.
    */
   private Widget prepareTable(final UiTitleList uiTitleList)
   {
      // Row 0 holds the headers; each asset then adds a data row and a hidden metadata row. Column
      // 0 is the drag handle, column 1 the checkbox when the user may modify, then an expand
      // column when the list type defines element metadata, then the title columns, then the asset
      // columns. The header cells follow the same order so they line up.
      final FlexTableContainer table = new FlexTableContainer();
      table.setStylePrimaryName(STYLE_TABLE);
      
      // Drags start from the handle images and drop through the row move controller, whose handler
      // below keeps the record's asset order in step with the table.
      final TitleListTableRowDragController dragController = new TitleListTableRowDragController(RootPanel.get(), table);
      TitleListRowMoveController rowDropController = new TitleListRowMoveController(table);
 
      rowDropController.addTableRowMoveHandler(new TableRowMoveHandler()
      {
         @Override
         public void onBeforeRowMove(TableRowBeforeMoveEvent event)
         {
            // Target index 0 is the header row.
            if (event.getTargetRowIndex() <= 0)
            {
               // Do not allow row to be moved to the header row
               event.cancel();
            }
         }
         @Override
         public void onRowMove(TableRowMoveEvent event)
         {
            // A drop onto an even metadata row is shifted to the data row below it. Table row r
            // maps to asset (r - 1) / 2: moving row 5 onto row 2 turns the target into row 3, so
            // asset 2 moves to position 1.
            int oldIndex = event.getOldRowIndex();
            int newIndex = event.getRowIndex();

            if (newIndex % 2 == 0)
            {
               // Need to move row above if to odd row.
               newIndex++;
            }
            
            // - 1 because we don't count the header row
            record.getTitleList().move(((oldIndex-1) / 2), ((newIndex-1) / 2));

            // Only rows between the old and new positions change place, so only those are
            // restyled. Odd data rows alternate by (index / 2) % 2: row 1 gets the odd style, row
            // 3 the even style and row 5 odd again, matching the striping in the build loop.
            int start = (oldIndex < newIndex) ? oldIndex : newIndex;
            int end = (oldIndex >= newIndex) ? oldIndex : newIndex;
            for (int index = start; index <= end; index++)
            {
               //we don't want to style the second row of the assetmap
               if(index%2==1)
               {
                  String styleName = ( (index/2) % 2 == 0) ? "table-data-odd-row" : "table-data-even-row";
                  table.getRowFormatter().setStyleName(index, styleName);
               }
            }
         }
         
      });
         
      dragController.registerDropController(rowDropController);
      int rowIndex = 0;
      int columnIndex = 0;
      table.getRowFormatter().addStyleName(rowIndex, "table-header-row");
      
      // Need to set up an empty header for the first column.
      // This column contains the drag handle widgets.
      LabelWidget reorderHeadingLabel = new LabelWidget("");
      reorderHeadingLabel.addStyleName("table-header-nonSortable-text");
      table.setWidget(0, columnIndex++, reorderHeadingLabel);
      if(this.security.isUserInRole("AssetListManagement_Modify")) 
      {
         // The header checkbox copies its state to every data row's checkbox, stepping over the
         // metadata rows.
         final CheckBoxWidget headerChkBox = new CheckBoxWidget();
         headerChkBox.addClickHandler(
               new ClickHandler()
               {
                  public void onClick(ClickEvent event)
                  {
                     for (int i = 1; i < table.getRowCount(); i+=2) 
                     {
                        ((CheckBoxWidget)table.getWidget(i, CHECKBOX_COLUMN)).setValue(headerChkBox.getValue());
                     }
                     
                  }
               });
         table.setWidget(rowIndex, columnIndex++, headerChkBox);
      }

      // The element metadata of the list's type decides whether the expand column and the
      // per-asset forms exist; it comes from the form, which is why the form must exist before the
      // table.
      final List<UiMetadataField> elementMetadataFieldsFromType = 
         titleListForm.getUiAssetListType().getElementMetadata();
      if(!elementMetadataFieldsFromType.isEmpty()) 
      {
         // The expand column's header shows a plus sign.
         table.setWidget(rowIndex, columnIndex, new Label("+"));
         table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
         table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell-checkbox");
         columnIndex++;
      }

      //display table headers for the title columns
      for(UiColumn col : record.getTitleList().getTitleColumns()) 
      {
         LabelWidget label = new LabelWidget(col.getDisplayName());
         label.addStyleName("table-header-nonSortable-text");
         
         table.setWidget(rowIndex, columnIndex++, label);
      }
      
      //display table headers for the asset columns
      for(UiColumn col : record.getTitleList().getAssetColumns()) 
      {
         LabelWidget label = new LabelWidget(col.getDisplayName());
         label.addStyleName("table-header-nonSortable-text");
         table.setWidget(rowIndex, columnIndex++, label);
      }

      HTMLTable.CellFormatter cellFormatter = table.getCellFormatter();
      
      int row=0;
      // Replaced on every build so validation sees only the current rows' forms.
      assetMetadataFormList = new ArrayList<AssetMetadataForm>();

      //display asset values rows
      for(final UiAssetMap uiAssetMap : uiTitleList.getAssets()) 
      {
         // getRowCount is 1 for the first asset and 3 for the second, and so on, because each
         // earlier asset left two rows; row is that index minus one (0, 2, 4) and drives the
         // striping.
         rowIndex = table.getRowCount();
         row = rowIndex - 1;
         columnIndex = 0;
         
         table.insertRow(rowIndex);
   
         // Build drag and drop handle for row move and set up controller
         ImageWidget handle = new ImageWidget(DRAG_HANDLE_IMAGE_URL);
   
         table.setWidget(rowIndex, columnIndex, handle);
         cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
         cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell-icon");


         dragController.makeDraggable(handle);
         columnIndex++;
         
         // Checkbox column
         if(this.security.isUserInRole("AssetListManagement_Modify")) 
         {
            // Clicking any row checkbox clears the header checkbox if it was set.
            final CheckBoxWidget dataRowChkbox = new CheckBoxWidget();
            dataRowChkbox.addClickHandler(
                  new ClickHandler()
                  {
                     public void onClick(ClickEvent event)
                     {
                        if(((CheckBoxWidget)table.getWidget(0, CHECKBOX_COLUMN)).getValue())
                        {
                           ((CheckBoxWidget)table.getWidget(0, CHECKBOX_COLUMN)).setValue(false);
                        }
                     }
                  });
            table.setWidget(rowIndex, columnIndex, dataRowChkbox);
            cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
            cellFormatter.addStyleName(rowIndex, columnIndex, 
                                       "nwt-TableColumnPanel-dataCell-checkbox");
            columnIndex++;
         }
         
         // This panel is shared by the row containing the asset element metadata, and the 
         // button that will show/hide it.
         // The element row is part of the table to allow for row moving.
         final SimplePanel expandedPanel = new SimplePanel();
         
         // Expand/Collapse column
         if(!elementMetadataFieldsFromType.isEmpty()) 
         {
            // One form per asset map, filled with the map's stored metadata values; it is listed
            // for validation and keyed by map for commit.
            AssetMetadataForm assetMetadataForm = new AssetMetadataForm(
                  uiTitleList.getKey().getId(), uiAssetMap,
                  elementMetadataFieldsFromType);
            assetMetadataForm.initMetadataFields(uiAssetMap.getMetadataFields());
            assetMetadataFormList.add(assetMetadataForm);
            
            uiAssetMapFormMap.put(uiAssetMap, assetMetadataForm);               

            expandedPanel.add(assetMetadataForm);
            // The panel starts hidden and is handed to the expand/collapse button.
            expandedPanel.setVisible(false);
            final ExpandCollapseButton expandCollapseButton = new ExpandCollapseButton(expandedPanel);

            ClickHandler expandCollapseHandler = new ClickHandler() 
            {
               public void onClick(ClickEvent event) 
               {
                  // rowIndex needs to be calculated so the user can clicks on Expand/Collapse
                  // after adding/moving rows
                  int clickedRowIndex = table.getCellForEvent(event).getRowIndex();
                  // The +1 targets the metadata row directly below the clicked data row.
                  handleExpandCollapseClick(table, clickedRowIndex + 1, 
                        expandCollapseButton);
               }
            };
            expandCollapseButton.addClickHandler(expandCollapseHandler);
            table.setWidget(rowIndex, columnIndex, expandCollapseButton);
            table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
            table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell-checkbox");
            columnIndex++;
         }

         // Striping: rows 0 and 4 get the odd style and row 2 the even style, so adjacent assets
         // alternate.
         String styleName = (row/2 % 2 == 0) ? "table-data-odd-row" : "table-data-even-row";
         table.getRowFormatter().setStyleName(rowIndex, styleName);
   
   
         // Title columns
         for(UiColumn col : record.getTitleList().getTitleColumns()) 
         {
            // The internal name is built from the column name and its section; an id title column
            // becomes a link only when the user also holds AssetManagement_View.
            String fieldInternalColumnName = TableColumnNameHelper.getColumnName(col.getName(), col.getSectionName());

            UiField field = getFieldForTitleColumn(uiAssetMap.getTitle(), col);
            // A column with no matching field shows empty text.
            String fieldValue = (field != null) ? field.getValue() : "";
            LabelWidget label = new LabelWidget(fieldValue);
            if(fieldInternalColumnName.equalsIgnoreCase(ID_COLUMN_NAME) &&
                  this.security.isUserInRole("AssetManagement_View"))
            {
               label.setStyleName("table-data-link");            
               label.addClickHandler(
                     new ClickHandler()
                     {
                        @Override
                        public void onClick(ClickEvent event)
                        {
                           History.newItem("Content.Search.Id="+uiAssetMap.getTitle().getTitleId());
                        }
                     });
            }
            else
            {
               label.addStyleName("table-data-text");
            }
            table.setWidget(rowIndex, columnIndex, label);
            cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
            String cellStyle = getCellStyle(col);
            if (cellStyle != null)
            {
               cellFormatter.addStyleName(rowIndex, columnIndex, cellStyle);
            }                        
            columnIndex++;          
          }
         
         //asset columns
         for(UiColumn col : record.getTitleList().getAssetColumns()) 
         {
            UiField field = getFieldForAssetColumn(uiAssetMap.getAsset(), col);
            String fieldValue = (field != null) ? field.getValue() : "";
            LabelWidget label = new LabelWidget(fieldValue);
            label.addStyleName("table-data-text");
            table.setWidget(rowIndex, columnIndex, label);
            cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
            String cellStyle = getCellStyle(col);
            if(cellStyle!=null)
            {
               cellFormatter.addStyleName(rowIndex, columnIndex, cellStyle);
            }
            columnIndex++;           
         }

         // Next row
         rowIndex++;
         // The metadata row starts with display-none, which handleExpandCollapseClick toggles;
         // FlexTable creates the row on demand when this index is first touched.
         table.getRowFormatter().addStyleName(rowIndex, "display-none");
         table.setWidget(rowIndex, 0, new SimplePanel());
         // The form panel sits in column 1 and spans the remaining columns: with handle, checkbox,
         // expand, two title and three asset columns, columnIndex ends at 8, so the span is 7 and
         // covers columns 1 to 7.
         table.setWidget(rowIndex, 1, expandedPanel);
         ((FlexTable.FlexCellFormatter)table.getCellFormatter()).setColSpan(rowIndex, 1, columnIndex - 1);
      }
      

      return table;
   }
   
   /**
    * Expand or collapses, depending on current state. Also sets the approriate style on the
    * metadata row in table.
    */
   private void handleExpandCollapseClick(FlexTableContainer table,
         int rowIndex,
         ExpandCollapseButton expandCollapseButton)
   {
      // The button's state is flipped first and the row's visibility then follows the new state,
      // so the button and the row stay in step.
      expandCollapseButton.changeState();
      if(expandCollapseButton.isExpanded()) 
      {
         table.getRowFormatter().removeStyleName(rowIndex, "display-none");
      }else {
         table.getRowFormatter().addStyleName(rowIndex, "display-none");
      }
   }

   
  
   /**
    * Recover the Uifield for the given UiTitle and UiColumn
    * 
    * @param title UiTitle that contains the metadata information.
    * @param column UiColumn searched.
    * @return UiField.
    */
   private UiField getFieldForTitleColumn(UiTitle title, UiColumn column)
   {
      // Column and field names both go through TableColumnNameHelper, using the column's section
      // and the field's parent asset type, and the first equal pair wins; with no match it returns
      // null, which the caller shows as empty text.
      UiField field = null;
      String columnName = TableColumnNameHelper.getColumnName(column.getName(), column.getSectionName());
      for (UiField f : title.getFields())
      {
          String fieldName = TableColumnNameHelper.getColumnName(f.getName(), f.getParentAssetType());
          if (columnName != null && columnName.equals(fieldName))
          {
            field = f;
            break;
          }
      }
      return field;
  }
   

  /**
    * Recover the Uifield for the given UiAsset and UiColumn
    * 
    * @param asset UiAsset that contains the metadata information.
    * @param column UiColumn searched.
    * @return UiField.
    */
   private UiField getFieldForAssetColumn(UiAsset asset, UiColumn column)
   {
      UiField field = null;
      // Asset columns are named without a section. A column whose name resolves to type has no
      // stored field, so a field is built from the asset's type with the column's display name;
      // other columns match fields the same way as title columns.
      String columnName = TableColumnNameHelper.getColumnName(column.getName(), null);
      
      boolean isType = columnName.equals("type");
      if(isType)
      {
         field = new UiField("type", column.getDisplayName(), asset.getType()); 
      }
      else
      {
         for (UiField f : asset.getFields())
         {
             String fieldName = TableColumnNameHelper.getColumnName(f.getName(), f.getParentAssetType());
             if (columnName != null && columnName.equals(fieldName))
             {
               field = f;
               break;
             }
         }
      }
      return field;
  }
   
   /*
    * Create a css for the UI column.
    * @param column the UI column we are processing.
    * 
    * @return cellStyle a string representing the css associated with the column data type.
    */
   private String getCellStyle(UiColumn column) 
   {
      // Defaults to the general style for a null or unlisted data type; STRING and BOOLEAN share
      // the text style, DATE and TIME the date style, and INTEGER and FLOAT the numeric style. The
      // result is never null.
      String cellStyle = "nwt-TableColumnPanel-dataCell-general";
      if (column.getDataType() != null)
      {
         switch(column.getDataType())
         {
           case STRING:
              cellStyle = "nwt-TableColumnPanel-dataCell-text";
              break;
           case DATE:
           case TIME:
              cellStyle = "nwt-TableColumnPanel-dataCell-date";
              break;
           case INTEGER:
           case FLOAT:
              cellStyle = "nwt-TableColumnPanel-dataCell-numeric";
              break;
           case BOOLEAN:   
              cellStyle = "nwt-TableColumnPanel-dataCell-text";
              break;
            default:
              break;
         }
      }
      return cellStyle;
   }
   
   private void showBusyIndicator()
   {
      this.busyIndicator.center();
   }
   
   private void hideBusyIndicator()
   {
      this.busyIndicator.hide();
   }
   
   @Override
   protected void onUnload()
   {
      // Hides the indicator when the view is detached, so it is not left showing if the fetch has
      // not finished.
      hideBusyIndicator();
      super.onUnload();
   }
}
