package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.TitleStatusNames;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleStatus;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.history.TitleHistoryTab;
import com.sysavio.cms.portal.content.client.title.view.metadata.TitleMetadataTab;
import com.sysavio.cms.portal.content.client.title.view.preview.TitlePreviewTab;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The CMS widget that displays basic details about a
 * title such as the title name and status.  Other title
 * details can be displayed via tabs.
 */
public class TitleView extends Composite
{
  /**
   * Holds either contentContainer or, after showSevereError, an error label in its place.
   */
  private SimpleContainer viewContainer;

  /**
   * The container that holds the view content when
   * it is displayed normally.
   */
  private DockContainer contentContainer;

  /**
   * Displays the primary view with the title and the
   * status of the title.
   */
  private HeaderPanel headerPanel;

  /**
   * The popup panel that displays information about
   * title updates.
   */
  private PopupContainer feedbackPopup;

  private FeedbackPositionCallback positionCallback;

  private LabelWidget feedbackLabel;

  private TabContainer tabContainer;

  private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

  /**
   * The indicator shown when the title view is busy
   * loading details or calling a service.
   */
  private BusyIndicator busyIndicator;

  private List<ITitleViewEventListener> eventListeners = new ArrayList<ITitleViewEventListener>();

  private TitleViewMessages messages;

  private TitleStatusNames statusNames;

  private ITitleViewServiceAsync viewService;

  private TitleViewInput input;

  /**
   * Set to true to ignore any events triggered by changes in
   * the tab selection, set to false to handle them.
   */
  private boolean ignoreTabEvents = false;

  private static final String FEEDBACK_POPUP_STYLE = "titleViewFeedbackPopup";

  private static final String FEEDBACK_LABEL_STYLE = "titleViewFeedbackLabel";

  /**
   * Subtracted from the window height in getTabHeight; it is public and mutable, so changes affect
   * every view.
   */
  public static int CMS_HEADER_MENU_SIZE_PX = 100;



  /**
   * Creates an instance of the title view.
   *
   * @param input   the input to use to populate and
   *                configure the view.
   */
  public TitleView(TitleViewInput input)
  {
    // Must run before setInput, which uses tabContainer and the message and service objects.
    initialize();
    setInput(input);
  }

  @Override
  protected void onUnload()
  {
    super.onUnload();

    if (feedbackPopup !=  null)
    {
      feedbackPopup.hide();
    }

    if (busyIndicator != null)
    {
      busyIndicator.hide();
    }
  }

  /**
   * Sets the input for this view and clears
   * any information displayed for the previous
   * input.
   */
  public void setInput(TitleViewInput input)
  {
    // Stops the selectTab(0) below from running onTabSelected and a refresh on the old tab state;
    // the finally block restores handling even if refresh throws.
    ignoreTabEvents = true;

    try
    {
      this.input = input;

      // Tabs stay disabled until refreshInput grants access; without read permission they remain
      // disabled.
      disableTabSelection();
      tabContainer.selectTab(0);

      refresh();
    }
    finally
    {
      ignoreTabEvents = false;
    }
  }

  /**
   * Refreshes the information displayed in this view.
   */
  public void refresh()
  {
    // Passing null marks every tab stale, so refreshInput reloads whichever tab is selected.
    markTabsStale(null);
    setFeedbackMessage(null);

    refreshInput();
  }

  /**
   * Adds a listener to be notified when specific events occur
   * in this view.
   *
   * @param listener  the listener to add.
   */
  public void addEventListener(ITitleViewEventListener listener)
  {
    if (listener != null)
    {
      if (eventListeners == null)
      {
        eventListeners = new ArrayList<ITitleViewEventListener>();
      }

      eventListeners.add(listener);
    }
  }

  public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier()
  {
    return anchorChangeNotifier;
  }

  public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener)
  {
    this.anchorChangeNotifier = reverseAnchorChangeListener;
  }

  /**
   * Removes a listener as being notified.
   *
   * @param listener   the listener to remove.
   */
  public void removeEventListener(ITitleViewEventListener listener)
  {
    if (eventListeners != null)
    {
      eventListeners.remove(listener);
    }
  }

  /**
   * Sends notification to the registered listeners
   * that this title view was cancelled from updating
   * a title.
   *
   * @param source  the tab that cancelled the update.
   */
  void fireCancelled(TitleViewTab source)
  {
    // The source tab is not excluded; every listener is notified.
    for (ITitleViewEventListener listener : eventListeners)
    {
      listener.onCancelled(new TitleViewEvent(this));
    }
  }

  /**
   * Notification callback for when a new title is created
   * by the user.
   *
   * @param source  the tab to ignore.
   * @param title   the new title.
   */
  void fireTitleCreated(TitleViewTab source, UITitle title)
  {
    // Set this input to the new title.
    input.updateTitle(title);

    // Reset the historyToken
    String newToken = "Content.Search.Id=" + title.getId();

    // Put the new token in History and stop onHistoryChange from firing:
    History.newItem(newToken, false);

    // The creating tab keeps its state while the others reload on selection. Enablement is then
    // re-evaluated against the updated input, e.g. the history tab once a title id exists.
    markTabsStale(source);
    enableTabSelection();
  }

  /**
   * Notification callback for an existing title was modified.
   *
   * @param source  the tab that performed the modifications.
   * @param title   the committed title.
   */
  void fireTitleUpdated(TitleViewTab source, UITitle title)
  {
    input.updateTitle(title);
    // Unlike creation, tab enablement is left unchanged here.
    markTabsStale(source);
  }

  /**
   * Marks all other tabs, except the one specified, as stale.
   * Stale tabs will not get a refresh call made to them until
   * they are selected.
   *
   * @param tabToIgnore  the tab to ignore, null if no tab should
   *                     be ignored.
   */
  private void markTabsStale(TitleViewTab tabToIgnore)
  {
    for (int tabIndex = 0; tabIndex < tabContainer.getTabBar().getTabCount(); ++tabIndex)
    {
      Widget widget = tabContainer.getWidget(tabIndex);

      // Non-TitleViewTab widgets are skipped; a null tabToIgnore never equals a widget, so all
      // tabs are marked.
      if (widget instanceof TitleViewTab)
      {
        // Mark any tab other than the one to ignore as stale.
        if (! widget.equals(tabToIgnore))
        {
          ((TitleViewTab)widget).markStale();
        }
      }
    }
  }

  /**
   * Returns the input that has been specified for this view.
   *
   * @return the input to the view.
   */
  public TitleViewInput getViewInput()
  {
    return this.input;
  }

  ITitleViewServiceAsync getViewService()
  {
    return viewService;
  }

  TitleViewMessages getViewMessages()
  {
    return messages;
  }

  private void initialize()
  {
    // Services first, because initializeWidgets reads messages.
    initializeServices();
    initializeWidgets();
  }

  private void initializeServices()
  {
    viewService = (ITitleViewServiceAsync)GWT.create(ITitleViewService.class);
    messages = (TitleViewMessages)GWT.create(TitleViewMessages.class);

    statusNames = (TitleStatusNames)GWT.create(TitleStatusNames.class);
  }

  private void initializeWidgets()
  {
    busyIndicator = new BusyIndicator();

    viewContainer = new SimpleContainer();
    // Must precede addAutoHidePartner(this.getElement()), which needs the wrapped widget's
    // element.
    initWidget(viewContainer);

    contentContainer = new DockContainer();
    viewContainer.add(contentContainer);

    // Initialize the contents with empty data
    String defaultHeader = messages.titleDetails("", "");
    headerPanel = new HeaderPanel(defaultHeader);

    feedbackLabel = new LabelWidget("");
    feedbackLabel.addStyleName(FEEDBACK_LABEL_STYLE);

    feedbackPopup = new PopupContainer(true);
    feedbackPopup.setStylePrimaryName(FEEDBACK_POPUP_STYLE);
    feedbackPopup.add(feedbackLabel);
    feedbackPopup.addAutoHidePartner(this.getElement());

    positionCallback = new FeedbackPositionCallback();

    tabContainer = new TabContainer();
    tabContainer.setStyleName("title-view-background");
    TitleViewTab tab = null;
    String tabName = null;

    // Create the metadata tab
    tab = new TitleMetadataTab(this);
    tabName = messages.metadataTabName();
    tabContainer.add(tab, tabName);

    // Create the history tab
    tab = new TitleHistoryTab(this);
    // Fixed once at construction and not updated on resize, e.g. a 1280px window gives 1280 - 20 -
    // 20 = 1240px.
    tab.setWidth(((getTabWidth()-20)+"px"));
    tabName = messages.historyTabName();
    tabContainer.add(tab, tabName);

    // Create the preview tab
    tab = new TitlePreviewTab(this);
    tabName = messages.previewTabName();
    tabContainer.add(tab, tabName);

    // Done before the selection handler is added, so this initial selection is never handled.
    tabContainer.selectTab(0);
    disableTabSelection();

    TitleTabEventHandler handler = new TitleTabEventHandler();
    tabContainer.addSelectionHandler(handler);

    contentContainer.add(headerPanel, DockPanel.NORTH);
    contentContainer.add(tabContainer, DockPanel.CENTER);
  }

  private void refreshInput()
  {
    // Check we have permission to view this page.
    if (getViewInput().hasTitleReadPermission() == false)
    {
      String message = getViewMessages().viewNotAuthorized();
      // The content is replaced by the message and the tabs stay disabled.
      showSevereError(message);
    }
    else
    {
      // Restores the normal content in case an earlier error label replaced it.
      viewContainer.setWidget(contentContainer);

      // Refresh the selected tab
      updateTab(tabContainer.getTabBar().getSelectedTab());
      enableTabSelection();
    }
  }

  private void updateTab(int tabIndex)
  {
    Widget widget = tabContainer.getWidget(tabIndex);

    if (widget instanceof TitleViewTab)
    {
      TitleViewTab tab = (TitleViewTab)widget;

      if (tab.isStale())
      {
        tab.refresh();
      }
    }
  }

  private void enableTabSelection()
  {
    // The history tab is selectable only for a title that already has an id; every other tab is
    // always enabled.
    boolean existingTitle = getViewInput().getTitleId() != null;
    int tabCount = tabContainer.getTabBar().getTabCount();

    for (int tabIndex = 0; tabIndex < tabCount; ++tabIndex)
    {
      Widget widget = tabContainer.getWidget(tabIndex);
      boolean enabled = true;

      // If this is a new title disable the selection
      // of the history tab.
      if (widget instanceof TitleHistoryTab)
      {
        enabled = existingTitle;
      }

      tabContainer.getTabBar().setTabEnabled(tabIndex, enabled);
    }
  }

  private void disableTabSelection()
  {
    int tabCount = tabContainer.getTabBar().getTabCount();

    for (int tabIndex = 0; tabIndex < tabCount; ++tabIndex)
    {
      tabContainer.getTabBar().setTabEnabled(tabIndex, false);
    }
  }

  void updateTitleHeader(String titleName, UITitleStatus titleStatus)
  {
    String statusName = getTitleStatusName(titleStatus);
    String headerMessage = messages.titleDetails(titleName, statusName);
    this.headerPanel.setLabel(headerMessage);
  }

  void showSevereError(String message)
  {
    // Hides any feedback popup so it does not float over the error label.
    setFeedbackMessage(null);

    // Hide any busy indicator since we did not finish to load.
    hideBusyIndicator();

    LabelWidget label = new LabelWidget(message);
    viewContainer.setWidget(label);
  }

  private String getTitleStatusName(UITitleStatus titleStatus)
  {
    if (titleStatus == null)
    {
      return statusNames.undefined();
    }

    // A status without a case below yields an empty name.
    String name = "";

    switch (titleStatus)
    {
      case DRAFT :
        name = statusNames.draft();
        break;

      case COMMITTED :
        name = statusNames.committed();
        break;

      case READY :
        name = statusNames.ready();
        break;

      case APPROVED :
        name = statusNames.approved();
        break;

      case RETIRED  :
        name = statusNames.retired();
        break;
    }

    return name;
  }

  int getTabHeight()
  {
    // Example: height 900, header 40 and tab bar 30 gives 900 - 100 - 70 - 20 = 710. The result
    // can go negative in small windows.
    int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX;
    height -= headerPanel.getOffsetHeight()+tabContainer.getTabBar().getOffsetHeight();
    height -= 20; // padding below the tab content


    return height;
  }

  int getTabWidth()
  {
    return Window.getClientWidth() - 20; // right padding, just beyond the scroll bar
  }

  BusyIndicator getBusyIndicator()
  {
    return busyIndicator;
  }

  /**
   * Shows the busy indicator in the center of the browser window.
   */
  void showBusyIndicator()
  {
    busyIndicator.center();
  }

  /**
   * Hides the busy indicator if it is previously visible
   * otherwise this method call is ignored.
   */
  void hideBusyIndicator()
  {
    busyIndicator.hide();
  }

  /**
   * Displays a message in the information popup located
   * hovering at the top of this component.
   *
   * @param infoMessage   the message to display or null to
   *                      hide the popup.
   */
  public void setFeedbackMessage(String infoMessage)
  {
    feedbackPopup.hide();
    // The popup is moved to the origin and hidden before showing, so each message is placed fresh
    // by positionCallback.
    feedbackPopup.setPopupPosition(0, 0);
    feedbackLabel.setText(infoMessage);

    // Null, empty or whitespace-only text leaves the popup hidden, which is how callers clear it.
    if (infoMessage != null &&
       infoMessage.trim().length() != 0)
    {
      feedbackPopup.setPopupPositionAndShow(positionCallback);
    }
  }

  private class FeedbackPositionCallback implements PopupPanel.PositionCallback
  {
    /**
     * Called when the offset width and height is known and
     * now the popup dialog should be positioned.
     *
     */
    public void setPosition(int offsetWidth, int offsetHeight)
    {
      // Place the popup at the right end of the tab bar.
      int top = tabContainer.getTabBar().getAbsoluteTop();
      top += tabContainer.getTabBar().getOffsetHeight();
      // Example: a bar at top 100 that is 30 high, with a 20px popup, gives 100 + 30 - 25 = 105,
      // so the popup bottom sits 5px above the bar's bottom edge.
      top -= offsetHeight+5;

      int left = tabContainer.getTabBar().getAbsoluteLeft();
      left += tabContainer.getTabBar().getOffsetWidth();
      // Example: a bar at left 0 that is 1000 wide, with a 200px popup, gives 790, so the right
      // edge sits 10px inside the bar's end.
      left -= offsetWidth+10;

      feedbackPopup.setPopupPosition(left, top);
    }
  }

  /**
   * Call back function to get notification of selections.
   */
  private class TitleTabEventHandler implements SelectionHandler<Integer>
  {
    public void onSelection(SelectionEvent<Integer> event)
    {
      // Runs before the ignore check, so even suppressed selections clear the feedback popup.
      setFeedbackMessage("");

      // Ignore any events if this handler has been
      // set to be temporarily disabled.
      if (ignoreTabEvents)
      {
        return;
      }

      // Notify the selection of the tab.
      Widget widget = tabContainer.getWidget((Integer)event.getSelectedItem());

      // The tab is notified before any stale refresh is triggered.
      if (widget instanceof TitleViewTab)
      {
        ((TitleViewTab)widget).onTabSelected();
      }

      // Refresh the tab if required.
      updateTab(event.getSelectedItem());
    }
  }
}
