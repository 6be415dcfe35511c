/*
 * Declares persistence for saved TitleSearch objects: save one, fetch or delete one by a
 * Serializable id, and list one user's searches with a skip and a maximum record count.
 */
package com.sysavio.cms.title.search;

import com.sysavio.cms.titlefilter.TitleSearch;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;

public interface ITitleSearchPersistenceService extends Service {

	public void saveTitleSearch(TitleSearch titleSearch);

	public TitleSearch getTitleSearch(Serializable id) throws TitleSearchNotFoundException;

	public List<TitleSearch> getTitleSearchByUserName(String userName, boolean activeOnly, int skip, int maxRecord);

	public void deleteTitleSearch(Serializable id);

}
