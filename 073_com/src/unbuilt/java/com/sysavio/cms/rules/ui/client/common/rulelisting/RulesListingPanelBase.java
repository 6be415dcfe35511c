/*
 * Shows the rule sets of one package in a GWT panel, as a table of id, enabled icon, name and
 * update date, and lets the user act on them through the rules service. The constructor builds the
 * table and role-gated buttons, then starts an asynchronous fetch whose callback fills the rows.
 * Enable, disable, delete and save-order each send one asynchronous request. Every callback
 * reports through the shared message area, and the successful ones, other than save-order, reload
 * the table. Each message change, window resize and deferred first layout recomputes the scroll
 * panel height from the current widget heights.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.RulesMessages;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.TableRow;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base listing panel that is rebuilt per package and layout choice; the subclass hooks are
 * createTable, createAndAddButtons, populateTable, getEnabledImage and getDetailHandler, which the
 * constructor and fetch callback call.
 */
public class RulesListingPanelBase extends VerticalContainer implements WidgetMenuItem.AnchorChangeListener {
   
   private static final String DISABLED_RULE_IMAGE_URL = "cms_rules_ui/images/disabled_rule.png";
   private static final String ENABLED_RULE_IMAGE_URL = "cms_rules_ui/images/enabled_rule.png";
   private static final String TAB_CONTAINER_STYLE = "rules-tabContainer";
   
   /**
    * Subtracted from the browser client height, together with the message area, button bar and tab
    * bar heights, to size the scroll panel.
    */
   private static final int CMS_HEADER_MENU_SIZE_PX = 115;
   
   /**
    * GWT.create returns the client proxy; every service request in this panel goes through this
    * one instance.
    */
   protected UiRulesServiceAsync rulesService = (UiRulesServiceAsync) GWT.create(UiRulesService.class);
   protected RulesConstants constants = RulesComponent.getInstance().getConstants();
   protected RulesMessages messages = (RulesMessages) GWT.create(RulesMessages.class);
   
   protected OrderableTable table;
   protected ScrollContainer scrollPanel;
   protected TabContainer tabContainer;
   protected MessageArea messageArea;
   protected Packages pkgType;
   protected HorizontalContainer buttonContainer;
   protected BusyIndicator busyIndicator;
   /**
    * Stays null unless createAndAddButtons created the save-order button, which is why
    * refreshTable checks it before hiding it.
    */
   protected ButtonWidget saveOrdbutton;
   /**
    * Set in onLoad and cleared in onUnload, so the window resize listener exists only while the
    * panel is attached.
    */
   protected HandlerRegistration windowRegistration = null;
   /**
    * Selects the tabbed layout in the constructor and makes updateScrollPanelSize also subtract
    * the tab bar height.
    */
   protected boolean hasTab = false;
   
   /**
    * Builds the panel without the tab layout, so the table is added directly rather than inside
    * the scroll panel.
    */
   public RulesListingPanelBase(Packages packages, boolean isOrderable) {
      this(packages, isOrderable, false);
   }

   /**
    * Creates rules listing panel for given package and sets whether or not the listing panel is orderable.
    * 
    * @param packages
    * @param isOrderable
    */
   public RulesListingPanelBase(Packages packages, boolean isOrderable, boolean hasTab) {
      this.setStylePrimaryName("rules-RulesListingPanel");
      this.pkgType = packages;
      this.hasTab = hasTab;
      this.messageArea = new MessageArea();
      this.buttonContainer = new HorizontalContainer();
      
      // The table has to exist before createAndAddButtons runs, because the save-order button is
      // added only when table.isReorderable() is true and then registers a row move handler on it.
      this.table = createTable(isOrderable);
      this.scrollPanel = new ScrollContainer();
      this.tabContainer = new TabContainer();
      createAndAddButtons();
      this.buttonContainer.setStylePrimaryName("rules-RulesListingPanel-buttonContainer");
      this.busyIndicator = new BusyIndicator();
      this.busyIndicator.center();
      
      // Only starts the fetch; the rows arrive later in the callback. It runs before any widget is
      // added, so the message area and table must already be built, and an existing save-order
      // button is hidden here.
      refreshTable();
      
      // add widgets
      this.add(buildHeader(packages));
      this.add(messageArea);
      // Only the tabbed layout puts the table inside the scroll panel; otherwise the table and
      // buttons are added directly and the height set on the scroll panel has no visible effect.
      if (hasTab) {
         scrollPanel.setWidget(this.table);
         VerticalContainer mainPanel = new VerticalContainer();
         mainPanel.add(scrollPanel);
         mainPanel.add(buttonContainer);
         tabContainer.add(mainPanel, getTabText());
         tabContainer.selectTab(0);
         tabContainer.addStyleName(TAB_CONTAINER_STYLE);
         add(tabContainer);
         // Deferred so the sizing runs after the browser has laid out the widgets just added;
         // measured at once, their offset heights may still read as zero.
         Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
               @Override
               public void execute() { updateScrollPanelSize(); } });
         
      }
      else {
         this.add(this.table);
         this.add(buttonContainer);
      }
   }
   
   private Widget buildHeader(Packages packages) {
      String headerTxt = buildHeaderText(packages);
        return new HeaderPanel(headerTxt);
   }
   
   /**
    * Maps each known package to its header constant; any other package yields an empty header.
    */
   private String buildHeaderText(Packages packages) {
      String headerTxt = "";
      if (packages.equals(Packages.NORMALIZATION)) {
         headerTxt = constants.normalizationRuleListingHeader();
      }
      else if (packages.equals(Packages.VALIDATION)) {
         headerTxt = constants.validationRuleListingHeader();
      }
      else if (packages.equals(Packages.PROCESSING)) {
         headerTxt = constants.contentProccRuleListingHeader();
      }
      else if (packages.equals(Packages.TARGETING)) {
         headerTxt = constants.targetingRuleListingHeader();
      }
      else if (packages.equals(Packages.PRIORITIZATION)) {
         headerTxt = constants.prioritizationRuleListingHeader();
      }
      else if (packages.equals(Packages.LICENSING)) {
         headerTxt = constants.licensingRuleListingHeader();
      }
      else if (packages.equals(Packages.MSOOVERRIDE)) {
         headerTxt = constants.msoOverideListingHeader();
      }
      return headerTxt;
   }
   
   private String getTabText() {
      return constants.rulesListingTabHeader();
   }

   /**
    * Creates the listing table with its columns; data is filled in by refreshTable().
    * 
    * @param isOrderable
    * @return OrderableTable
    */
   protected OrderableTable createTable(boolean isOrderable) {
      NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
      // A selection checkbox column appears only for users who may modify or delete, the two roles
      // whose buttons act on selected rows.
      boolean hasChkBox = security.isUserInRole(Permissions.MODIFY) || security.isUserInRole(Permissions.DELETE);
      
      // The leading "id" key is the same column key under which populateTable stores the id cell
      // and saveListOrder reads it back.
      OrderableTable tbl = new OrderableTable("id", isOrderable, hasChkBox, 0);
      tbl.addColumn(constants.ruleListViewRuleSetId(), "id");
      tbl.addColumn("Enabled", "enabled");
      tbl.addColumn(constants.ruleListViewRuleSetName(), "name");
      tbl.addColumn("Update Date", "updateDate");
      
      return tbl;
   }
   
   /**
    * Buttons are added left to right as save order, enable, create, disable, delete, each only
    * when the user holds the matching role, so a user with none of these roles gets an empty bar.
    */
   protected void createAndAddButtons() {
      ClickHandler deleteClick = new ClickHandler() { public void onClick(ClickEvent event) { deleteIds(); }};
      ClickHandler createClick = new ClickHandler() { public void onClick(ClickEvent event) {
         RulesComponent.getInstance().setNewRuleAnchor(pkgType);
      } };
      ClickHandler createEnable = new ClickHandler() { public void onClick(ClickEvent event) { enableRuleSets(); } };
      ClickHandler createDisable = new ClickHandler() { public void onClick(ClickEvent event) { disableRuleSets(); } };
      NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
      
      // Reordering needs both MODIFY and a table built as orderable; without it no move handler is
      // registered and saveOrdbutton stays null.
      if(security.isUserInRole(Permissions.MODIFY) && table.isReorderable()) {
         createSaveOrderButton("do-button");
      }
      if(security.isUserInRole(Permissions.MODIFY)) {
         addButton(constants.enable(), "do-button", createEnable);
      }
      if(security.isUserInRole(Permissions.CREATE)) {
         addButton(constants.createRuleSetButtonLabel(), "act-towards-save-button", createClick);
      }
      if(security.isUserInRole(Permissions.MODIFY)) {
         addButton(constants.disable(), "caution-button", createDisable);
      }
      if(security.isUserInRole(Permissions.DELETE)) {
         addButton(constants.delete(), "dataloss-button", deleteClick);
      }    
   }

   private void createSaveOrderButton(String style) {
      ClickHandler saveOrderHandler = new ClickHandler() { 
            @Override
            public void onClick(ClickEvent event) { 
               saveListOrder(); 
            }
         };

      saveOrdbutton = new ButtonWidget(constants.saveOrder(), saveOrderHandler);
      saveOrdbutton.addStyleDependentName(style);
      buttonContainer.add(saveOrdbutton);
      // Starts hidden unless the table already has unsaved moves; a row move shows it, and a
      // refresh or a successful save hides it again.
      saveOrdbutton.setVisible(table.isDirty());    
      
      //created to unhide the save order button when a row is moved
      TableRowMoveHandler handler = new TableRowMoveHandler() {
         @Override
         public void onBeforeRowMove(TableRowBeforeMoveEvent event) {
            
         }

         @Override
         public void onRowMove(TableRowMoveEvent event) {
            saveOrdbutton.setVisible(true);
            
         }
      };
      
      table.addMoveHandler(handler); 
   }
   
   protected void enableRuleSets() {
      List<Integer> ids= table.getSelectedIds();
      // An empty selection shows an error and sends no request.
      if (ids.size() > 0) {
         rulesService.enableRuleSets(ids, new NeptuneAsyncCallback<Object>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
               // A RuleServiceException is expanded into its list of messages; any other failure
               // becomes one localized message carrying the cause's text.
               if (caught instanceof RuleServiceException){
                  List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException)caught);
                  setErrorMessages(msgs);
               }
               else { 
                  setErrorMessage(messages.errEnableRuleSets(caught.getLocalizedMessage()));
               }
            }

            @Override
            public void onNeptuneSuccess(Object o) {
               // Reloading the table also clears the message area, so the info message is set
               // after refreshTable to remain visible.
               refreshTable();
               setInfoMessage(messages.ruleSetsEnabled());
            }
         });
      } else {
         setErrorMessage("No rules selected!");
      }
   }
   
   protected void disableRuleSets() {
      List<Integer> ids = table.getSelectedIds();
      if (ids.size() > 0) {
         rulesService.disableRuleSets(ids, new NeptuneAsyncCallback<Object>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
               if (caught instanceof RuleServiceException){
                  List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException)caught);
                  setErrorMessages(msgs);
               }
               else { 
                  setErrorMessage(messages.errDisableRuleSets(caught.getLocalizedMessage()));
               }
            }

            @Override
            public void onNeptuneSuccess(Object o) {
               refreshTable();
               setInfoMessage(messages.ruleSetsDisabled());
            }
         });
      } 
      else {
         setErrorMessage("No rules selected!");
      }
   }
   
   /**
    * Shared by createAndAddButtons and subclasses; buttons are appended in call order to the bar
    * shown under the table.
    */
   protected void addButton(String title, String style, ClickHandler click) {
      ButtonWidget butt = new ButtonWidget(title, click);
      butt.addStyleDependentName(style);
      buttonContainer.add(butt);
   }

   /**
    * On success the save button is hidden because the server now holds the displayed order; the
    * failure branch does not change the button.
    */
   private NeptuneAsyncCallback<Object> getSaveOrderCallback() {
      return new NeptuneAsyncCallback<Object>() {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            setErrorMessage("Unable to save error");
         }
         @Override
         public void onNeptuneSuccess(Object o) {
            saveOrdbutton.setVisible(false);
            setInfoMessage("Order Saved");
         }
      };
   }

   private NeptuneAsyncCallback<List<UIRuleSet>> getDeleteCallback() {
      return new NeptuneAsyncCallback<List<UIRuleSet>>() {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            if (caught instanceof RuleServiceException){
               List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException)caught);
               setErrorMessages(msgs);
            } 
            else { 
               setErrorMessage("Error Deleting");
            }
         }
         @Override
         public void onNeptuneSuccess(List<UIRuleSet> result) {
            refreshTable();
            setInfoMessage(messages.ruleSetsDeleted());
         }
      };
   }

   /**
    * Clears old messages and rows before requesting the package's rule sets; the rows are rebuilt
    * from fetched data, so there is no unsaved move left and the save button is hidden.
    */
   protected void refreshTable() {        
      messageArea.reset();
      table.clear();
      rulesService.getRuleSetsByPackage(pkgType.toString(), getDataRetrieveCallback());
      if(saveOrdbutton!=null)
         saveOrdbutton.setVisible(false);
   }

   private NeptuneAsyncCallback<List<UIRuleListItem>> getDataRetrieveCallback() {
      return new NeptuneAsyncCallback<List<UIRuleListItem>>() {
         @Override
         public void onNeptuneFailure(Throwable caught) {
            // Both outcomes hide the busy indicator, so a failed load does not leave it on screen.
            setErrorMessage("Data could not be retrieved");
            busyIndicator.hide();
         }
         @Override
         public void onNeptuneSuccess(List<UIRuleListItem> result) {
            populateTable(table, result);
            busyIndicator.hide();
         }
      };
   }

   /**
    * Populates OrderableTable with given data.  Meant to be called from refreshTable() after retrieving data 
    * from the data access service.  Unless you really know what you're doing, this method should not be called
    * from anywhere else.  Populate the table using refreshTable().  
    * 
    * @param table - The table to initialize to the given set of data.
    * @param result - A list of RuleListItems of which some properties are used to initialize the given table.
    */
   protected void populateTable(OrderableTable table, List<UIRuleListItem> result) {
      NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
      // The row index passed to addItem is the item's position in the result list, so rows follow
      // the order the service returned.
      for (int i = 0; i < result.size(); i++) {
         UIRuleListItem item = result.get(i);
         // Each item is wrapped separately, so an exception for one item reports an error and the
         // loop goes on with the next item.
         try {
            ImageWidget enabledImage = getEnabledImage(item.isEnabled());
            HTMLWidget id = new HTMLWidget(item.getId() + "");
            // The name is escaped because HTMLWidget renders its text as HTML; the id is built
            // from a number.
            HTMLWidget name = new HTMLWidget(SafeHtmlUtils.htmlEscape(item.getName()));
            HTMLWidget updateDate = new HTMLWidget(item.getUpdateDate());
            
            // Only users with VIEW get clickable id and name cells that open the rule set's detail
            // view.
            if(security.isUserInRole(Permissions.VIEW)){
               id.addClickHandler(getDetailHandler(item.getId()));
               name.addClickHandler(getDetailHandler(item.getId()));
               
               // set hyperlink style
               id.setStyleName("table-data-link");
               name.setStyleName("table-data-link");
            }
            table.addItem(i, "id", id, "nwt-TableColumnPanel-dataCell-numeric");
            table.addItem(i, "enabled", enabledImage, "nwt-TableColumnPanel-dataCell-icon");
            table.addItem(i, "name", name, "nwt-TableColumnPanel-dataCell-text");
            table.addItem(i, "updateDate", updateDate, "nwt-TableColumnPanel-dataCell-date");
            
            
         } catch (Exception e) {
            String msg = "Error populating table: ";
            setErrorMessage(msg + e.getMessage());
         }   
      }
   }
   
   /**
    * Chooses the icon by the enabled flag; enabled true gives ENABLED_RULE_IMAGE_URL, false gives
    * DISABLED_RULE_IMAGE_URL.
    */
   protected ImageWidget getEnabledImage(boolean enabled) {
      String enabledUrl;
      if(enabled) {
         enabledUrl = ENABLED_RULE_IMAGE_URL;
      }
      else {
         enabledUrl = DISABLED_RULE_IMAGE_URL;
      }
      ImageWidget enabledImage = new ImageWidget(enabledUrl);
      return enabledImage;
   }

   /**
    * The id is captured as final, so each row's handler opens its own rule set for this panel's
    * package.
    */
   protected ClickHandler getDetailHandler(final int ruleSetId) {
      return new ClickHandler() { public void onClick(ClickEvent event) {
         RulesComponent.getInstance().setViewExistingAnchor(pkgType, ruleSetId);
      }};
   }

   /**
    * Walks the rows in their current display order and numbers them from zero; for displayed ids
    * 7, 3, 5 the list sent holds (7, order 0), (3, order 1), (5, order 2).
    */
   private void saveListOrder() {
       Iterator<TableRow> rows = table.rowIterator();

       List<UIRuleListItem> list = new ArrayList<UIRuleListItem>();
       
       int order = 0;  //assign incremental order ids to the list
       while (rows.hasNext()) {
           TableRow row = rows.next();

          UIRuleListItem item = new UIRuleListItem();
          // The id cell text is parsed back to an integer, so it relies on populateTable having
          // written a plain number there.
          item.setId(Integer.parseInt(row.getValue("id")));
          item.setOrder(order++);
          item.setName(row.getValue("name"));
           
           list.add(item);
       }
       setInfoMessage("Saving order...");
       // Uses pkgType.name() where refreshTable uses toString(); the two match unless the enum
       // overrides toString.
       rulesService.saveRuleSetOrder(pkgType.name(), list, getSaveOrderCallback());
       // The dirty flag is reset as soon as the request is sent, before the server replies.
       table.resetDirty();
   }

   /**
    * The browser confirm dialog blocks until answered; choosing cancel sends no request and leaves
    * the selection as it was.
    */
   private void deleteIds() {        
      List<Integer> ids = table.getSelectedIds();
     
      if (ids.size() > 0) {
         String msg = "Are you sure you want to delete?";
         if (Window.confirm(msg)) {
            setInfoMessage("Deleting...");
            rulesService.deleteRuleSet(ids, getDeleteCallback());
         }
      } else {
         setErrorMessage("No rules selected!");
      }
   }

   /**
    * For WidgetMenuItem anchor changes.
    */
   @Override
   public void anchorChanged(String anchor) { }
   
   /**
    * Prints message with Error level status
    * 
    * @param errMsg
    */
   protected void setErrorMessage(String errMsg) {
      messageArea.setErrorMessage(errMsg);
      // A new message changes the message area's height, so the scroll panel is resized to keep
      // the buttons in view.
      updateScrollPanelSize();
   }
   
   /**
    * Prints message with Info level status
    * 
    * @param infoMsg
    */
   protected void setInfoMessage(String infoMsg) {
      // Info messages change the message area height as well, so the same resize follows.
      messageArea.setInfoMessage(infoMsg);
      updateScrollPanelSize();
   }
   

   /**
    * Each message is followed by a line break. For ["a",
    * "b"] the text is a\nb\n with newline characters. A null or empty list passes null on to
    * setErrorMessage.
    */
   protected void setErrorMessages(List<String> msgs)
   {      
      String errMsg = null;
      if(msgs != null && msgs.size() > 0)
      {
         errMsg = "";
         for ( String msg : msgs)
         {
            errMsg += msg + "\n";
         }
      }
      setErrorMessage(errMsg);
   }

   /**
    * With a 900px client height, a 40px message area, a 30px button bar and no tab: 900 - 115 - 40
    * - 30 - 90 = 625px; with a 25px tab bar in the tabbed layout it becomes 600px.
    */
   private void updateScrollPanelSize() {
      int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - messageArea.getOffsetHeight() 
                   - buttonContainer.getOffsetHeight() - 90;
      if(hasTab) {
         height -= tabContainer.getTabBar().getOffsetHeight();
      }
      scrollPanel.setHeight(height + "px");
   }
   
   /**
    * Registers the resize listener on attach; its registration is kept so onUnload can remove it.
    */
   @Override
   protected void onLoad() {
      super.onLoad();
      //resize if browser window changes size
      windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) { updateScrollPanelSize(); }});
   }
   
   @Override
   protected void onUnload() {
      // Relies on onLoad having stored the registration; removing it on detach stops resize events
      // from reaching a panel that is no longer shown.
      windowRegistration.removeHandler();
      windowRegistration = null;
      if(busyIndicator != null) {
         // Hidden on detach as well, so an indicator does not outlive the panel when a fetch is
         // still pending.
         busyIndicator.hide();
      }
      super.onUnload();
   }   
}
