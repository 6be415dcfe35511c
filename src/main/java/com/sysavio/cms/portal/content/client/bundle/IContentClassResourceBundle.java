/*
 * Declares the image resources for the content class screens; GWT generates the implementation
 * through GWT.create and resolves each @Source file relative to this interface's package.
 */
package com.sysavio.cms.portal.content.client.bundle;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface IContentClassResourceBundle    extends ClientBundle {
	
    @Source("btn_context_menu.gif")
    public ImageResource contextMenuImage();
    
    @Source("disabled.png")
    public ImageResource getDisabledImage();
    
    @Source("lock.gif")
    public ImageResource getLockImage();
    
    @Source("gear.png")
    public ImageResource getGearImage();
    
    @Source("info.png")
    public ImageResource getInfoImage();

}
