package com.sysavio.cms.portal.content.client.rpc.titlelist;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.content.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.services.titlelist.TitleListExportResponse;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Interface which provides services common to Title List operations.
 */
@RemoteServiceRelativePath (value="service/content/titlelistService")
public interface ITitleListService extends RemoteService {
    /**
     * Return UI representation of a Title List.
     * @param titlelistId 
     *      ID of the Title List. 
     * @throws NeptuneException
     * @return 
     *      UiTitleList object.
     */
    public UiTitleList get(long titlelistId) throws NeptuneException;

    /**
    * Return a list of UI representations of Title Lists.
    * @param offset
    *      The first record to return.
    * @param limit
    *      The extent of the "page" of records.
    * @param filter
    *      The search string to limit the list of records to return.
    * @param fetchTotalCount
    *      Indicates if this gets the total number of records that pass the filter. 
    * @return 
    *      UiTitleLists object.
    * @throws NeptuneException
    */
    public UiTitleLists getTitlelists(int offset, int limit, String filter, boolean fetchTotalCount) throws NeptuneException;

    /**
     * Adds a list of titles to a Title List.
     * @param titleList 
     *      The Title List ID to update.
     * @param titleIds 
     *      The list of Title IDs to add to this Title List.
     * @throws NeptuneException
     */
    public void addTitlesToTitleList(long titleList, List<Long> titleIds) throws NeptuneException;

    /**
     * Remove a list of titles from a Title List.
     * @param titleList 
     *      The Title List ID to update.
     * @param titleIds 
     *      The list of Title IDs to remove from this Title List.
     * @throws NeptuneException
     */
    public void removeTitlesFromTitleList(long titleList, List<Long> titleIds) throws NeptuneException;

    /**
     * Save from data in a TitleList entity object to the database. 
     * @param titleList 
     *      UI representation of a Title List.
     * @return 
     *      UiTitleList object.
     */
    public UiTitleList save(UiTitleList titleList) throws NeptuneException;

    /**
     * Delete the Title Lists with the provided IDs.
     * @param titlelistIds 
     *      The list of title list IDs.
     * @throws NeptuneException
     */
    public void delete(List<Long> titlelistIds) throws NeptuneException;
    
    /**
     * Tell the remote service to export this list of Title Lists in the specified format.
     * @param titleLists
     * @param exportFormat
     * @return
     * @throws NeptuneException
     */
    public TitleListExportResponse export(List<Long> titleLists, String exportFormat) throws NeptuneException;

    /**
     * Return a list of template names available for use with work order creates.
     */
    public List<String> getTemplates() throws NeptuneException;

    /**
     * Send the createWorkOrder messages for this list of Title IDs.
     * @param titleIds
     * @param template
     */
    public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> titleIds, String template)
        throws NeptuneException;

}
