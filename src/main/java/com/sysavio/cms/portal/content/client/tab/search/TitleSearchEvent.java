/*
 * GWT event that carries a title filter and the list of columns to display to search handlers.
 * Dispatching calls each handler's search method with this event, so handlers read both values
 * through the getters.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.List;

public class TitleSearchEvent extends GwtEvent<TitleSearchHandler> {

	/**
	 * One static key shared by every instance; handlers register under it and getAssociatedType
	 * returns it, so event routing depends on this single object.
	 */
	public static final Type<TitleSearchHandler> TYPE = new Type<TitleSearchHandler>();

	private UITitleFilter titleFilter;

	/** columns the result list shows, as chosen in the search column panel */
	private List<UiColumn> displayColumns;
	
	public TitleSearchEvent(UITitleFilter titleFilter, List<UiColumn> displayColumns) {
		setTitleFilter(titleFilter); 
		this.displayColumns = displayColumns;
	}

	@Override
	protected void dispatch(TitleSearchHandler handler) {
		handler.search(this);
	}

	@Override
	public Type<TitleSearchHandler> getAssociatedType() {
		return TYPE;
	}

	public void setTitleFilter(UITitleFilter titleFilter) {
		this.titleFilter = titleFilter;
	}

	public UITitleFilter getTitleFilter() {
		return titleFilter;
	}

	public List<UiColumn> getDisplayColumns() {
		return displayColumns;
	}

}
