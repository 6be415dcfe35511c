/*
 * Wraps the GWT-generated MEUIConstants so each label is looked up through MEMessageBundleUtil.
 * Each method passes a bundle key together with the matching compiled constant value, and returns
 * what the lookup returns.
 */
package com.ericsson.cms.me.client.i18n;

import com.google.gwt.core.client.GWT;

/**
 * MEUIConstants class wrapper. This class is to create a wrapper of the constants
 * defined in the MEUIConstants interface
 *
 */
public class MEUIConstantsWrapper {
  /**
   * GWT.create performs deferred binding once per wrapper instance, giving the generated
   * implementation whose methods supply the second argument of every lookup below.
   */
  private final MEUIConstants meUIConstants = (MEUIConstants) GWT.create(MEUIConstants.class);
  
  public String apiKey() {
    return MEMessageBundleUtil.getMELocalizedLabel("apiKey", meUIConstants.apiKey());
  }
  
  /**
   * The bundle key uses the dotted form "min.rank" while the constant method is minrank, so the
   * two names must be changed separately; the same applies to "max.results".
   */
  public String minrank() {
    return MEMessageBundleUtil.getMELocalizedLabel("min.rank", meUIConstants.minrank());
  }
  
  public String secretkey() {
    return MEMessageBundleUtil.getMELocalizedLabel("secretkey", meUIConstants.secretkey());
  }
  
  public String maxresults() {
    return MEMessageBundleUtil.getMELocalizedLabel("max.results", meUIConstants.maxresults());
  }
  
  public String url() {
    return MEMessageBundleUtil.getMELocalizedLabel("url", meUIConstants.url());
  }
  
  public String ForceConflictResolution() {
    return MEMessageBundleUtil.getMELocalizedLabel("ForceConflictResolution",
        meUIConstants.ForceConflictResolution());
  }

    public String page() {
        return MEMessageBundleUtil.getMELocalizedLabel("page",
            meUIConstants.page());
    }

    public String pageLimit() {
        return MEMessageBundleUtil.getMELocalizedLabel("pageLimit",
            meUIConstants.pageLimit());
    }

}
