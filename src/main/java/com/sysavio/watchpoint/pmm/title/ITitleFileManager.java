package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.workflow.core.service.Service;

/**
 * Registers files (e.g. edited images) with the assets of titles.
 */
public interface ITitleFileManager extends Service {

	ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException;
}
