/*
 * Declares a GWT image bundle holding two tree-node images that are compiled into the client code.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface MyResources extends ClientBundle {
  /**
   * GWT.create generates the bundle at compile time; every caller shares this one instance.
   */
  MyResources INSTANCE = GWT.create(MyResources.class);
 
  @Source("child-collapse-normalState.png")
  ImageResource leafdown();
  
  @Source("child-expand-normalState.png")
  ImageResource leafUp();
}
