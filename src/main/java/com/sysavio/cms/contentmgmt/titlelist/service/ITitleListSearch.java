/*
 * Local EJB for paged, sorted search of asset lists, optionally filtered, returning a page plus
 * the total count.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import javax.ejb.Local;

@Local
public interface ITitleListSearch {

	TitleListSearchResult getTitleLists(int start, int limit, String sortField, boolean ascending);
	TitleListSearchResult getTitleLists(int start, int limit, String sortField, boolean ascending, String filter);

}
