/*
 * Declares storage operations for Title objects keyed by a Serializable id. It covers save, delete
 * returning a boolean, and loads that may take a metadata spec name or be for update or with
 * history. Each operation may throw TitlePersistenceException.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;

public interface ITitlePersistenceService extends Service {
	public void save(Title title) throws TitlePersistenceException;
	public Title get(Serializable id) throws TitlePersistenceException;
	public Title getTitleForUpdate(Serializable id) throws TitlePersistenceException;
	public Title get(Serializable id, String metadataSpec) throws TitlePersistenceException;
	public Title getWithHistory(Serializable id) throws TitlePersistenceException;
	public boolean delete(Serializable id) throws TitlePersistenceException;
}
