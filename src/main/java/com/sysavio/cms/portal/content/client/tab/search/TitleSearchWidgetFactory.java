/*
 * Widget factory for a title search view, which is created at construction from the given criteria
 * mode and passed to the lazy-view base class. getInstance casts whatever the base returns back to
 * TitleSearchView.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

public class TitleSearchWidgetFactory extends LazyViewWidgetFactory implements
		WidgetFactory {

	public TitleSearchWidgetFactory(UiCriteriaMode criteriaMode) {
		super(new TitleSearchView(criteriaMode)); 
	}

	@Override
	public TitleSearchView getInstance() {
		return (TitleSearchView)super.getInstance(); 
	}

	@Override
	public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
		super.setAnchorChangeNotifier(anchorChangeNotifier);
		// The listener goes to the view as well as to the base, and the base call runs first.
		this.getInstance().setAnchorChangeNotifier(anchorChangeNotifier);
	}

}
