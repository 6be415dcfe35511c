/*
 * Builds a tab's content: a right-aligned header row with an ignore label and a yes/no toggle
 * above a scrolling table fed by MetadataConflictSelectionDataProvider. The panel and its provider
 * call each other: the provider reports radio clicks through setSelectedResultId, updateSelection
 * and updateTabHeader, while the toggle flips the provider's radio flag. Every status change goes
 * to the remote service with the profile id, the request key and the currently stored
 * selectedResultId, and a successful call reloads the table. updateTabHeader expects tabName to be
 * set and this panel's tab to be the selected one.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict;

import com.ericsson.cms.me.client.i18n.MEConstantsWrapper;
import com.ericsson.cms.me.client.model.UiCacheResultRecord;
import com.ericsson.cms.me.client.model.UiCacheResultStatus;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ToggleButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * This class is a composite class of panel. It holds all the widget in the MetadataConflictSelectionPanel.
 */
public class MetadataConflictSelectionPanel extends Composite {

  private final IMEManagerServiceAsync meManagerService =
      (IMEManagerServiceAsync) GWT.create(IMEManagerService.class);
  private final MEConstantsWrapper constants = new MEConstantsWrapper();
  private final VerticalContainer searchPanel;
  private final ScrollContainer scrollPanel;
  private final TabContainer tabContainer;
  // table with search result
  private final MetadataConflictSelectionDataProvider dataProvider;
  private final Table<Long, UiCacheResultRecord> table;
  private final HorizontalContainer buttonContainer;
  private final Long profileId;

  /**
   * Stays null until a radio button is clicked; the toggle's ignore and available updates send
   * whatever value is stored, null included.
   */
  private Long selectedResultId = null;
  private final String requestKey;
  private String tabName;

  // constant strings for css style
  private static final String STYLE_SCROLL_CONTAINER = "me-SearchResult-scrollContainer";
  private static final String STYLE_ME_TOGGLE_BUTTON = "me-yes-no-button";

  public MetadataConflictSelectionPanel(Long profileId, String requestKey, TabContainer tabContainer) {
    this.scrollPanel = new ScrollContainer();
    this.searchPanel = new VerticalContainer();
    this.searchPanel.setWidth("97.5%");
    this.profileId = profileId;
    this.requestKey = requestKey;
    this.tabContainer = tabContainer;

    // update style
    scrollPanel.addStyleName(STYLE_SCROLL_CONTAINER);

    // initialize data provider
    dataProvider = new MetadataConflictSelectionDataProvider(this, this.profileId, requestKey);

    // initialize table
    table = new Table<Long, UiCacheResultRecord>(dataProvider);
    // obtains models from data provider
    table.getElement().setId("metadataConflictSelectTable");
    table.initialize(null);
    scrollPanel.add(table);

    buttonContainer = new HorizontalContainer();
    buttonContainer.setStyleName("metadata-deconflict-panel-button-container");
    // add method to build header panel to right
    buildButtonHeaderPanel();

    // The button row is added before the scroll panel, so it sits above the table, aligned to the
    // right.
    searchPanel.add(buttonContainer);
    searchPanel.setCellHorizontalAlignment(buttonContainer, HasHorizontalAlignment.ALIGN_RIGHT);
    searchPanel.add(scrollPanel);

    // add widget into composite box
    initWidget(searchPanel);
  }

  private void buildButtonHeaderPanel() {
    LabelWidget useProfileLabel = new LabelWidget(constants.deConflictIgnoreButton());
    final LabelWidget emptyWidget = new LabelWidget("");
    emptyWidget.setWidth("5px");
    // add toggle button
    final ToggleButtonWidget toggleButton =
        new ToggleButtonWidget(constants.deConflictYes(), constants.deConflictNo());
    toggleButton.setStylePrimaryName(STYLE_ME_TOGGLE_BUTTON);
    toggleButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Down means ignore: the service gets IGNORED, the tab is marked and radios are disabled;
        // up sends AVAILABLE and re-enables the radios.
        if (toggleButton.isDown()) {
          ignoreProfile();
          updateTabHeader();
          dataProvider.setRadioButtonEnabled(false);
        } else {
          setProfileToAvailable();
          dataProvider.setRadioButtonEnabled(true);
        }
        // This refresh uses the new radio flag at once; updateSelection's success handler
        // refreshes the table again when the service replies.
        table.refresh();
      }
    });
    buttonContainer.add(useProfileLabel);
    buttonContainer.setCellVerticalAlignment(useProfileLabel, HasVerticalAlignment.ALIGN_MIDDLE);
    buttonContainer.add(emptyWidget);
    buttonContainer.add(toggleButton);
  }

  /**
   * Refreshes the table with the conflicts to resolve.
   */
  public void searchResultToDeconflict() {
    table.refresh();
  }

  private void ignoreProfile() {
    updateSelection(UiCacheResultStatus.IGNORED.toString());
  }

  private void setProfileToAvailable() {
    updateSelection(UiCacheResultStatus.AVAILABLE.toString());
  }

  /**
   * The status is the UiCacheResultStatus text; on failure a browser alert shows the error's
   * localized message, and on success the table reloads.
   */
  public void updateSelection(String status) {
    meManagerService.updateCacheResultStatus(requestKey, profileId, this.selectedResultId, status,
        new AsyncCallback<Void>() {
          public void onFailure(Throwable caught) {
            Window.alert(caught.getLocalizedMessage());
          }

          public void onSuccess(Void result) {
            searchResultToDeconflict();
          }
        });
  }

  public void updateTabHeader() {
      int index = 0;
      // The index comes from whichever tab is currently selected, not from this panel's own
      // position in the container.
      index = tabContainer.getTabBar().getSelectedTab();
      // The text is rebuilt from tabName each time, so repeated calls keep "*Movie" for a tabName
      // of "Movie" rather than adding more stars; an unset tabName gives "*null".
      tabContainer.getTabBar().setTabText(index, "*" + this.getTabName());
  }

  public Long getSelectedResultId() {
    return selectedResultId;
  }

  public void setSelectedResultId(Long selectedResultId) {
    this.selectedResultId = selectedResultId;
  }

  public String getTabName() {
    return tabName;
  }

  public void setTabName(String tabName) {
    this.tabName = tabName;
  }

  public void setHeight(int height) {
    // The scroll area gets the given height minus the button row's height and a fixed 42 pixels;
    // for example 600 - (30 + 10 + 32) = 528px. Small heights can give a negative value.
    int scrollHeight = height - (this.buttonContainer.getOffsetHeight() + 10 + 32);
    scrollPanel.setHeight(scrollHeight + "px");
  }

}
