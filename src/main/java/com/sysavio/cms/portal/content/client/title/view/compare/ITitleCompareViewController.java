package com.sysavio.cms.portal.content.client.title.view.compare;

/**
 * Receives user actions from the title compare view and its child widgets.
 */
public interface ITitleCompareViewController {

    /**
     * Show the difference table
     */
    public void onShowDifferences();

    /**
     * Show the XML previews and associated controls.
     */
    public void onShowXml();

    /**
     * Invoked by the cancel button. The view itself takes no further action.
     */
    public void onCancel();

    /**
     * A new specification was selected for the XML view
     *
     * @param specName
     */
    public void onSpecChanged(String specName);
}
