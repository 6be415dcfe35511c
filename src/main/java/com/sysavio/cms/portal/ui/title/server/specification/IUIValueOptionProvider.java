package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

/**
 * Interface for classes that can load a list of UIValueOption objects
 */
public interface IUIValueOptionProvider {

  /**
   * Gets a list of options for the UI.
   * 
   * @return a list of option values.
   */
  public List<UIValueOption> getOptions();

}
