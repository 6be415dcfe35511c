package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Holds at most one widget at a time; each add replaces whatever was shown before.
 */
public class RulesTabContainer extends VerticalContainer
{

	private Widget widget;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Clears the current contents before adding, so the container only ever holds one widget.
	 */
	@Override
	public void add(Widget w)
	{
		clear();
		widget = w;
		super.add(w);
	}


	/**
	 * The widget most recently passed to add, or null if add was never called.
	 */
	public Widget getContents()
	{
		return widget;
	}

}
