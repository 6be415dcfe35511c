/*
 * Declares the storage contract for saved TitleSearch records: save, delete, fetch by Serializable
 * id (which may throw TitleSearchNotFoundException), and a per-user listing that takes a shared
 * flag plus start and limit values.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.titlefilter.TitleSearch;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;

/**
 * 
 *	TitleSearch persistence interface
 *
 */

public interface ITitleSearchPersistenceService extends Service{

	void saveTitleSearch(TitleSearch ts);

	TitleSearch getTitleSearch(Serializable id)  throws TitleSearchNotFoundException;

	List<TitleSearch> getTitleSearchByUserName(String user, boolean shared, int start, int limit);

	void deleteTitleSearch(Serializable id);
	
}
