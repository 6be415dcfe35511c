package com.sysavio.cms.portal.content.client.title.view.history;

/**
 * Notified of clicks on any ProgressItemColumn cell, whether link-styled or not.
 */
public interface ProgressItemColumnEventListener
{
    /**
     * Method that is called when the view associated with the given column is clicked by the user.
     * 
     * @param column the column that fired the event
     * @param record the record that fired the event
     */
    public void onViewClicked(ProgressItemColumn column, ProgressItemRecord record);
}
