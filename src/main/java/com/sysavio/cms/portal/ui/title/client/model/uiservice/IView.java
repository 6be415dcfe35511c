package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * Interface describe views which can used in UIService to display some operations.
 *
 */
public interface IView {

    /**
     *
     * @param caught
     *            exception from server
     */
    void reportFailure(Throwable caught);

    /**
     *
     * @return container where view can be rendered.
     */
    Widget getParentContainer();

    /**
     * Cleanup UIService actions after {@link IOperationResult} returned. For example close popup or tab, select
     * new grid index after some list value has be removed.
     */
    void cleanup();

    /**
     * Quick way to refresh view or reset default params
     *
     * @param reason
     *            reason for initiate the refresh.
     */
    void refresh(final String reason);

    /**
     * @param viewTitle
     *            the title to be used in the view
     */
    void show(final String viewTitle);

    /**
     * get list of titleIds from view
     *
     * @return Title Ids to be used in service execute operation
     */
    List<Long> getSeletedRecordIds();

    /**
     * get list of inputFields from view to be used in service execute
     *
     * @return input state object
     */
    IActionInput getInputToExecution();

    /**
     * @param show
     *            true or false to show or hide the view
     */
    void show(final boolean show);

}
