/*
 * Carries the parameters of a title list query (spec, site, tracking flag, display columns,
 * filter, site title status and record count); values are set only through the constructors and
 * read back through getters.
 */
package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.List;

/**
 * The <code>TitleListActionInput</code> is data dto 
 * for the query action related requests.
 * 
 */
public class TitleListActionInput implements IActionInput 
{
  // Valid spec id for specific list view
  private String spec;
  /**
   * Boxed so it can stay null; the one-argument constructor leaves it unset.
   */
  private Integer siteId;
  private boolean isTrackingSite;
  private String siteTitleStatus;
  private List<UiColumn> displayColumns;
  private UITitleFilter filter;
  private int recordCount;

  /**
   * Every field but spec keeps its default: null references, false and a record count of 0.
   */
  public TitleListActionInput(String spec) 
  {
    this.spec = spec;
  }
  
  /**
   * Display columns, site title status and filter stay null and recordCount stays 0, so getter
   * callers must allow for these.
   */
  public TitleListActionInput(String spec, Integer siteId, boolean isTrackingSite) 
  {
    this.spec = spec;
    this.siteId = siteId;
    this.isTrackingSite = isTrackingSite;
  }

  /**
   * The list is stored as the caller's own reference, so later changes to it show through
   * getDisplayColumns.
   */
  public TitleListActionInput(String spec, Integer siteId, boolean isTrackingSite, List<UiColumn> displayColumns, String siteTitleStatus, UITitleFilter filter, int recordCount) 
  {
    this.spec = spec;
    this.siteId = siteId;
    this.isTrackingSite = isTrackingSite;
    this.displayColumns = displayColumns;
    this.filter = filter;
    this.recordCount = recordCount;
    this.siteTitleStatus = siteTitleStatus;
  }

  public String getSpec()
  {
      return spec;
  }
  
  public Integer getSiteId()
  {
      return siteId;
  }
      
  public boolean isTrackingSite() 
  {
      return isTrackingSite;
  }

  public List<UiColumn> getDisplayColumns()
  {
    return displayColumns;
  }

  public UITitleFilter getFilter()
  {
    return filter;
  }

  public int getRecordCount()
  {
      return recordCount;
  }
  
  public String getSiteTitleStatus()
  {
      return siteTitleStatus;
  }
}
