package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.tab.list.TitleListViewInput;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * This class is for title search panel.
 */
public class TitleSearchPanel extends SimpleContainer {

	/** The security */
	private final NeptuneSecurity		security;
  /**
   * Created once and reset in place, so every results panel receives this same instance.
   */
  private final TitleListViewInput	titleListViewInput;
  private String				spec;
  private Long					requestKey;
	private boolean					selectButtonVisible = false;
	/**
	 * Empty strings, not null, stand for "no action" and "no asset ids".
	 */
	private String					action = "";
	private String					listOfAssetIds = "";
  
  private WidgetMenuItem.AnchorChangeListener		anchorChangeNotifier;
  
  /** Hold the search panel */
  private SimpleContainer						searchPanel;  
  
  /** Hold the search result panel */
  private SimpleContainer						searchResultPanel;
  
  /** The container for criteria panel */
  private SimpleContainer						criteriaPanelWrapper;
  
  /** Holds the criteria panel */
  private SearchCriteriaPanel					criteriaPanel;

  /** Content constants */
  private ContentConstants		myConstants = (ContentConstants)GWT.create(ContentConstants.class);
  
  
  
  /**
   * The constructor of the <code>TitleSearchPanel</code> class.
   * @param security is the security.
   */
  public TitleSearchPanel(NeptuneSecurity security) {
    super();
    this.security = security;
    // Both ids start at 0L. setInput overwrites one of them for schedule or title list anchors.
    this.titleListViewInput = new TitleListViewInput(0L, 0L);
    initialize();
  }

  /**
   * Initialize the widgets
   */
  private void initialize () {
		// Init
    searchPanel = new SimpleContainer();
    searchResultPanel = new SimpleContainer();
    
    // Container
    VerticalContainer containerPanel = new VerticalContainer();
    containerPanel.setVerticalAlignment( HasVerticalAlignment.ALIGN_TOP);
    containerPanel.setHorizontalAlignment( HasHorizontalAlignment.ALIGN_CENTER);
    containerPanel.setSpacing(5);
    
    // Header
    HeaderPanel headerPanel = new HeaderPanel(myConstants.advancedSearchLabel());
    containerPanel.add(headerPanel);
    
    // Panel
    criteriaPanelWrapper = new SimpleContainer();
    // This placeholder stays until a specification name is set.
    criteriaPanelWrapper.setWidget (new LabelWidget ());
    containerPanel.add(criteriaPanelWrapper);

    // Button Panel
    HorizontalContainer horizontalContainerPanel = new HorizontalContainer();
    //Search button
    ButtonWidget searchButton = new ButtonWidget(myConstants.searchButtonName());
    // The listener reads criteria, security and request state from this panel at click time.
    searchButton.addClickHandler(new SearchClickListener(this));
    searchButton.addStyleDependentName ("action-button");
    horizontalContainerPanel.add(searchButton);
    //Cancel button
    ButtonWidget cancelButton = new ButtonWidget(myConstants.resetSearch());
    cancelButton.addClickHandler(
    		new ClickHandler () {
    			public void onClick (ClickEvent ce) {
    				// Clears only the criteria; results and request state are kept. criteriaPanel
    				// is null while no specification name is set.
    				if(criteriaPanel != null) criteriaPanel.reset ();
    			} 
    		}
    );
    cancelButton.addStyleDependentName ("dataloss-button");
    horizontalContainerPanel.add (cancelButton);
    containerPanel.add(horizontalContainerPanel);
    
    // add search panel
    searchPanel.setWidget(containerPanel);
    searchResultPanel.setWidget (new LabelWidget (""));
    this.setWidget(searchPanel);
  }
  
  /**
   * Reset the search page 
   */
  public void reset(){
	  // Clears request state, then shows the search view with criteria reloaded. The specification
	  // name and anchor notifier are kept.
	  this.titleListViewInput.resetInfo();
	  this.requestKey = null;
	  this.selectButtonVisible = false;
	  this.action = "";
	  this.listOfAssetIds = "";
	  showSearchView(true);
  }
  
  /**
   * @return the criteriaPanel
   */
  SearchCriteriaPanel getCriteriaPanel () {
    return criteriaPanel;
  }
  
  /**
   * Show the search criteria panel
   * @param reset true if the panel should be reset
   */
  public void showSearchView (boolean reset) {
    if (reset) {
      if (criteriaPanel != null) criteriaPanel.reset ();
      // Old results are replaced so a previous results panel cannot be shown again after a reset.
      searchResultPanel.setWidget (new LabelWidget (""));
    }
    this.setWidget (searchPanel);
  }
  
  /**
   * Show the search results panel
   */
  public void showSearchResultsView () {
    // The search panel instance is kept, so showSearchView(false) brings back the criteria as
    // entered.
    this.setWidget (searchResultPanel);
  }
  
  /**
   * Set the panel data
   * @param data
   */
  void setSearchResultsView (Widget data) {
    searchResultPanel.setWidget (data);
  }
  
  
  /**
   * Fetch the specification name
   * @return
   */
  public String getSpecificationName(){
    return spec;
  }

  /**
   * Initialise the spec
   * @param specificationName
   */
  public void setSpecificationName(String specificationName){
    // The reference test covers null against null, and equals covers the rest. For example, null
    // to "x" counts as different, while "x" to "x" does not, so entered criteria survive repeated
    // calls with the same name.
    boolean isDifferent = spec != specificationName &&  (spec == null || !spec.equals (specificationName));
    spec = specificationName;
    if (isDifferent) {
      Widget widget = null;
      if (spec != null) {
        criteriaPanel = new SearchCriteriaPanel (spec);
        criteriaPanel.setBorderWidth (1);
        widget = criteriaPanel;
      } else {
        // With no name there is no criteria panel, and search clicks return at once.
        criteriaPanel = null;
        widget = new LabelWidget ("");
      }
      criteriaPanelWrapper.setWidget (widget);
    }
  }
  
  /**
   * @return the requestKey
   */
  public Long getRequestKey() {
	  return requestKey;
  }

  /**
   * @param requestKey the requestKey to set
   */
  public void setRequestKey(Long requestKey) {
	  this.requestKey = requestKey;
  }

	/**
	 * @return the action string
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public String getListOfAssetIds(){
    return this.listOfAssetIds;
  }

  public void setListOfAssetIds(String listOfAssetIds){
    this.listOfAssetIds = listOfAssetIds;
  }
  
  /**
   * @return the selectButtonVisible flag
   */
  public boolean isSelectButtonVisible() {
	  return selectButtonVisible;
  }

  /**
   * @param selectButtonVisible the value of the selectButtonVisible flag to set
   */
  public void setSelectButtonVisible(boolean selectButtonVisible) {
	  this.selectButtonVisible = selectButtonVisible;
  }

  /**
   * @return the titleListViewInput
   */
  public TitleListViewInput getTitleListViewInput() {
	  return titleListViewInput;
  }
  
  /**
   * @return the security
   */
  public NeptuneSecurity getSecurity() {
	  return security;
  }

  /**
   * Get the anchor change notification object.
   * @return the anchorChangeNotifier
   */
  public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
	  return anchorChangeNotifier;
  }

  /**
   * Set the anchor change notification object.
   * @param anchorChangeNotifier the anchorChangeNotifier to set
   */
  public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
	  this.anchorChangeNotifier = anchorChangeNotifier;
  }

}
