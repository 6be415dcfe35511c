/*
 * Lazy view factory that passes a new LazyCategoryView to its superclass.
 */
package com.ericsson.cms.categorymgmt.client;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyViewWidgetFactory;

public class CategoryViewWidgetFactory extends LazyViewWidgetFactory {

	public CategoryViewWidgetFactory() {
		super(new LazyCategoryView());
	}

}
