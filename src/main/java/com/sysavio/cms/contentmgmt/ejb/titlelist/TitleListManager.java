package com.sysavio.cms.contentmgmt.ejb.titlelist;

import com.sysavio.cms.contentmgmt.service.titlelist.ITitleListManager;
import com.sysavio.cms.contentmgmt.service.titlelist.ITitleListSearch;
import com.sysavio.cms.contentmgmt.service.titlelist.TitleListErrorCode;
import com.sysavio.cms.contentmgmt.service.titlelist.TitleListValidationException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.assetlist.AssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.TitleList;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;

@Stateless
public class TitleListManager implements ITitleListManager {
	/**
	 * Registry key. It must match the name TitleListExport looks up.
	 */
	private static String TITLELIST_PERSISTENCE_SERVICE = "TitleList Persistence Service";
	// Maximum no of characters accepted in the Title List name.
	private int MAX_NAME_LENGTH = 50;

	// Maximum no of characters accepted in the Title List description.
	private int MAX_DESCRIPTION_LENGTH = 255;

	/**
	 * Resolved by JNDI name at construction. validate uses it for the duplicate-name check.
	 */
	private ITitleListSearch listSearchService = InjectionUtil.injectInstance("cms/TitleListSearch/local", ITitleListSearch.class);

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_View")
	public TitleList get(final long id) {
		return getPersistenceService().get(id);
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_Modify")
	public void addTitles(final long titleListId, final List<Long> titleIds) {
		getPersistenceService().addTitles(titleListId, titleIds);
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_Modify")
	public void removeTitles(final long titleListId, final List<Long> titleIds) {
		getPersistenceService().removeTitles(titleListId, titleIds);
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_Create")
	public TitleList create(final TitleList titleList) throws TitleListValidationException {
		// validate runs before save, so a list failing any rule is never saved.
		validate(titleList);
		return getPersistenceService().save(titleList);
	}

	/***
	 * 
	 * Validates the TitleList for creation. Validation includes the following -- the title name cannot be empty -- validation against duplicate name
	 * 
	 * @param titleList
	 *          the title list for validation
	 * @throws TitleListValidationException
	 *           when validation fails.
	 */
	private void validate(final TitleList titleList) throws TitleListValidationException {

		// Every failing rule is collected as a code and thrown once. For example, an empty name
		// plus a 300-character description yields NAME_REQUIRED and
		// MAX_DESCRIPTION_LENGTH_EXCEEDED together.
		TitleListValidationException exception = new TitleListValidationException();
		if ((titleList.getName() == null) || titleList.getName().isEmpty()) {
			exception.add(TitleListErrorCode.NAME_REQUIRED);
		} else {
			// The duplicate lookup runs only for names of 1 to 50 characters. A longer name
			// reports just the length code.
			if (titleList.getName().length() > MAX_NAME_LENGTH) {
				exception.add(TitleListErrorCode.MAX_NAME_LENGTH_EXCEEDED);
			} else {
				// check if the title list name is not already in use.
				String name = escapeChars(titleList.getName());
				// Single quotes are doubled before the lookup, so "it's" is searched as "it''s".
				TitleList tl = listSearchService.getTitleList(name);
				// A match equal to the list being saved, as decided by TitleList.equals, is not a
				// duplicate, which lets an update keep its own name.
				if (tl != null && !tl.equals(titleList)) {
					exception.add(TitleListErrorCode.DUPLICATE_NAME);
				}
			}
		}
		// A null or empty description always passes. One longer than 255 characters fails.
		if (titleList.getDescription() != null && !titleList.getDescription().isEmpty() && titleList.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
			exception.add(TitleListErrorCode.MAX_DESCRIPTION_LENGTH_EXCEEDED);
		}

		if (exception.getCodes().size() > 0) {
			throw exception;
		}

	}

	/**
	 * Doubles every single quote in the name and returns the result.
	 */
	private String escapeChars(String name) {
		return name = name.replaceAll("'", "''");
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_Modify")
	public TitleList update(final TitleList titleList) throws TitleListValidationException {
		// Updates go through the same validation as create, including the duplicate-name check.
		validate(titleList);
		return getPersistenceService().save(titleList);
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetListManagement_Delete")
	public void delete(final long titleListId) {
		getPersistenceService().delete(titleListId);
	}

	/**
	 * Retrieves an instance of {@link AssetListPersistenceService<TitleList>}.
	 * 
	 * @return an instance of {@link AssetListPersistenceService<TitleList>}.
	 */
	@SuppressWarnings("unchecked")
	private AssetListPersistenceService<TitleList> getPersistenceService() {
		return (AssetListPersistenceService<TitleList>) ServiceRegistry.getDefault().lookup(TITLELIST_PERSISTENCE_SERVICE);
	}
}
