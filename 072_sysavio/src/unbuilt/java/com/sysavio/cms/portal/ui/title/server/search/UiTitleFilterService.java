package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;

/**
 * Service for converting between UITitleFilter and
 * watchpoint TreTitleFilter
 * 
 *
 */
public interface UiTitleFilterService {
	/**
	 * Convert the UI model to a watchpoint model, applying changes
	 * to the existing TreTitleFilter
	 * @param titleFilter TreTitleFilter
	 * @param uiTitleFilter UITitleFilter
	 */
	public void convertTitleFilter(TreTitleFilter titleFilter, UITitleFilter uiTitleFilter);
	
	/**
	 * Convert a TreTitleFilter to a UITitleFilter
	 * @param titleFilter TreTitleFilter
	 * @return UITitleFilter
	 * @throws TitleFilterServiceError
	 */
	public UITitleFilter convertTitleFilter(TreTitleFilter titleFilter) throws TitleFilterServiceError;
	
	/**
	 * Take the ui root node and convert it to a TreExpNode.  Also have to provide an existing
	 * TreExpNode that will be updated/deleted etc..
	 * @param currRootNode TreExpNode
	 * @param uiRootNode IUITitleFilterNode
	 * @return TreExpNode
	 */
	public TreExpNode convertTree(TreExpNode currRootNode, IUITitleFilterNode uiRootNode);
	
	/**
	 * Convert a TreExpNode to IUITitleFilterNode.
	 * @param rootListNode TreExpNode
	 * @return IUITitleFilterNode
	 * @throws TitleFilterServiceError
	 */
	public IUITitleFilterNode convertExpNode(TreExpNode rootListNode) throws TitleFilterServiceError;
}
