/*
 * Supplies the category tree's node icons from MyResources: closed nodes get the leafdown image,
 * while open nodes and leaves both get leafUp.
 */
package com.ericsson.cms.categorymgmt.client;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Tree;

public class TreeResource implements Tree.Resources   {
	
	/**
	 * The images used in this tree.
	 */

    public ImageResource treeClosed() {
        return MyResources.INSTANCE.leafdown();
    }

    public ImageResource treeLeaf() {
        return MyResources.INSTANCE.leafUp();
    }
	
  public ImageResource treeOpen() {
        return MyResources.INSTANCE.leafUp();
    }
}
