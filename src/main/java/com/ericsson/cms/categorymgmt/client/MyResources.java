/*
 * Image bundle for the tree's expand and collapse icons; INSTANCE is created once by GWT.create
 * and shared by TreeResource.
 */
package com.ericsson.cms.categorymgmt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface MyResources extends ClientBundle {
	
	MyResources INSTANCE = GWT.create(MyResources.class);
	
	 @Source("parent-collapse-hoverState.png")
	 ImageResource leafdown();
	 
	 @Source("parent-expand-hoverState.png")
	 ImageResource leafUp();
	 
}
