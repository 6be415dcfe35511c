package com.sysavio.cms.contentmgmt.service.titlelist;

import com.sysavio.watchpoint.pmm.entities.TitleList;

import java.util.List;

import javax.ejb.Local;

/**
 * Local EJB view for managing the lifecycle of title lists. IDs are primitive longs, so passing a
 * null Long fails when it is unboxed, before the call is made. Validation problems in create and
 * update come back as a TitleListValidationException. An unknown ID makes get return null rather
 * than throw.
 */
@Local
public interface ITitleListManager {

	/**
	 * Request the {@link TitleList} with the given ID.
	 * 
	 * @param id the ID of the {@link TitleList}.
	 * @return The {@link TitleList} with the given ID or <code>null</code> if it
	 *         does not exist.
	 */
	public TitleList get(long id);

	/**
	 * Add titles to the given title list.
	 * 
	 * @param titleListId the id of the title list to add the titles to.
	 * @param titleIds the list of IDs to add to the title list.
	 */
	public void addTitles(long titleListId, List<Long> titleIds);

	/**
	 * Remove titles from the given title list.
	 * 
	 * @param titleListId the id of the title list to remove the titles from.
	 * @param titleIds the list of IDs to remove from the title list.
	 */
	public void removeTitles(long titleListId, List<Long> titleIds);

	/**
	 * Create the given title list.
	 * 
	 * @param titleList The title list to create.
	 * @return The newly created title list.
	 * @throws TitleListValidationException if a validation issue prevents the
	 *                                      title list from being created.
	 */
	public TitleList create(TitleList titleList) throws TitleListValidationException;

	/**
	 * Update the given title list.
	 * 
	 * @param titleList The title list to update.
	 * @return The updated title list.
	 * @throws TitleListValidationException if a validation issue prevents the title
	 *                                      list from being updated.
	 */
	public TitleList update(TitleList titleList) throws TitleListValidationException;

	/**
	 * Delete the title list with the given id.
	 * 
	 * @param titleListID The ID of the title list to delete.
	 */
	public void delete(long titleListID);
}
