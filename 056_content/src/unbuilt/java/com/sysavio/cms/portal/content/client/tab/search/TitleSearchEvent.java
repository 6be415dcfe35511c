package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;

/**
 * Event allowing title searches to be easily propagated.
 * 
 */
public class TitleSearchEvent extends GwtEvent<TitleSearchHandler> {

    /**
     * Type which uniquely identifies this event.
     */
    public static final Type<TitleSearchHandler> TYPE = new Type<TitleSearchHandler>();

    /**
     * Object that describes the search details.
     */
    private UITitleFilter titleFilter;

    /**
     * Construct a TitleSearchEvent.
     * 
     * @param titleFilter object describing the search parameters
     */
    public TitleSearchEvent(UITitleFilter titleFilter) {
        setTitleFilter(titleFilter);
    }

    @Override
    protected void dispatch(TitleSearchHandler handler) {
        // Every handler gets this same instance. A handler that calls setTitleFilter changes the
        // filter seen by handlers that run after it.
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

}
