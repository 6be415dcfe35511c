/*
 * Shows a tree item as a row holding a disabled-state icon and then a text label. The icon is
 * visible exactly while the item is disabled. enable and disable update the flag and the icon
 * together.
 */
package com.sysavio.cms.portal.content.client.contentclass.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.cms.portal.content.client.bundle.IContentClassResourceBundle;

public class AssetTreeItemWidget extends HorizontalPanel {

	private static final IContentClassResourceBundle bundle = (IContentClassResourceBundle)GWT.create(IContentClassResourceBundle.class);
	
	private Image imgDisabled;
	private boolean disabled;
	
	public AssetTreeItemWidget(String text, boolean disabled){

		this.disabled = disabled;
		
		imgDisabled = new Image(bundle.getDisabledImage());
		imgDisabled.setVisible(disabled);
		add(imgDisabled);
		
		add(new Label(text));
	}

	/**
	 * Items built without a state start disabled, so the icon shows until enable is called.
	 */
	public AssetTreeItemWidget(String text){

		this(text, true);
		
	}
	
	public void enable(){
		disabled = false;
		imgDisabled.setVisible(disabled);
	}
	
	public void disable(){
		disabled = true;
		imgDisabled.setVisible(disabled);
	}
}
