package com.sysavio.cms.portal.content.client.rpc.title;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Class AssociatedToTitleListUIException.
 */
public class AssociatedToTitleListUIException extends NeptuneException {

	private static final long serialVersionUID = 1L;
	/**
	 * The list starts empty, so addTitleListId works after the no-argument constructor.
	 */
	private List<Long> titleListIds = new ArrayList<Long>();
	
	public AssociatedToTitleListUIException(){
		super();
	}
	
	public AssociatedToTitleListUIException(List<Long> titleListIds){
	    // A null argument keeps the empty list. Any other list is kept as given, so added ids go
	    // into the caller's list.
	    if(titleListIds!=null)
		this.titleListIds = titleListIds;
	}
	
	/**
	 * The title lists holding the titles, whatever their kind: pitch schedules, planners, then
	 * regular title lists.
	 */
	public AssociatedToTitleListUIException(Collection<Long> schedulerIds, Collection<Long> plannerIds,
			Collection<Long> regularAssetListIds) {
		titleListIds.addAll(schedulerIds);
		titleListIds.addAll(plannerIds);
		titleListIds.addAll(regularAssetListIds);
	}

	/**
	 * Getter for titleListIds.
	 *
	@return the titleListIds
	 */
	public List<Long> getTitleListIds() {
		return titleListIds;
	}
	
	/**
	 * Adds the title list id.
	 *
	 * @param id the id
	 */
	public void addTitleListId(Long id){
		titleListIds.add(id);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.client.application.NeptuneException#getMessage()
	 */
	@Override
	public String getMessage() {
		// The ids come from List.toString, for example "Associated to Title List(s): [4, 7]".
		return "Associated to Title List(s): "+titleListIds;
	}
}
