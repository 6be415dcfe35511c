/*
 * Supplies a GWT Tree's node images from the shared MyResources bundle: closed nodes get leafdown,
 * while open nodes and leaves share leafUp.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Tree;

public class TreeResource implements Tree.Resources {

  @Override
  public ImageResource treeClosed() {
    return MyResources.INSTANCE.leafdown();
  }

  @Override
  public ImageResource treeLeaf() {
    return MyResources.INSTANCE.leafUp();
  }

  @Override
  public ImageResource treeOpen() {
    return MyResources.INSTANCE.leafUp();
  }

}
