package com.sysavio.cms.portal.content.client.title.view.compare.table;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A column of a title comparison table. Its cells show the widget that the subclass builds from
 * the row; the value of the column is the row itself.
 */
public abstract class TitleCompareTableColumn<R extends TitleCompareRecord<?>> extends ColumnBase<R, R> {

	private String styleName;

	public TitleCompareTableColumn(String name, String displayName) {
		super(name, displayName);
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	@Override
	public View<R> getView(final R record) {
		return new View<R>() {
			@Override
			public Widget getWidget() {
				return TitleCompareTableColumn.this.getWidget(record);
			}

			@Override
			public String getStyleName() {
				return styleName;
			}

			@Override
			public void release() {
			}
		};
	}

	protected abstract Widget getWidget(R record);
}
