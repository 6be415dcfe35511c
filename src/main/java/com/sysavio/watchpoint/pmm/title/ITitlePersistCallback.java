package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Told before and after a title is persisted; throwing stops the save.
 */
public interface ITitlePersistCallback
{
	void onBeforePersist(Title title) throws TitlePersistException;

	void onPersist(Title title) throws TitlePersistException;
}
