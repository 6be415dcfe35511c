/*
 * A lazily built view for custom field administration. createWidget supplies an empty panel. Each
 * time an anchor is set, a new CustomFieldAdministrationView is built and placed in that panel.
 */
package com.sysavio.cms.portal.content.client.customfield.view;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

public class CustomFieldLazyView extends LazyView
{
	private SimplePanel	container	=	null;
	private BusyIndicator busyIndicator;

	@Override
	public String getAnchor()
	{
		return null;
	}


	/*
	 * * {@inheritDoc}
	 */
	@Override
	protected void setWidgetAnchor(	String anchor	)
	{
		// The anchor value is ignored. This depends on createWidget having run first, because
		// container is null until then.
		CustomFieldAdministrationView customFieldView = new CustomFieldAdministrationView();
		container.setWidget(customFieldView);
	}


	@Override
	protected Widget createWidget()
	{
		container	=	new SimplePanel();
		return container;
	}


	@Override
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener()
	{
		return null;
	}
 
	public void showBusyIndicator()
	{
		busyIndicator.center();
	}
	
	public void hideBusyindicator()
	{
		busyIndicator.hide();
	}

}
