package com.sysavio.watchpoint.pmm.title;

import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The title file manager of the PMM title module (registered by TitleActivator): a file (an
 * uploaded or edited one) becomes the original file of an asset of a title, on behalf of the
 * user; the path is registered as it is given. A request with the UIUPDATED event then tells the
 * rules engine that the title was updated.
 */
public class TitleFileManager implements ITitleFileManager {

	@Override
	public String getServiceName() {
		return "Title File Manager";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException {
		ISavedTitle savedTitle;
		try {
			savedTitle = ServiceRegistry.getDefault().lookup(ITitleIngestService.class).updateTitleForContent(request.getFilePath(),
					request.getTitleId(), request.getAssetId(),
					new TitleActionSource("Content Management", "Title File Manager", request.getUsername()), true).getSavedTitle();
		} catch (TitleIngestException e) {
			throw new TitleServiceException(e.getMessage(), e);
		}
		if (TreEvent.UIUPDATED.name().equals(request.getEvent())) {
			RulesEngineFacade.sendUIUpdatedEvent(request.getTitleId());
		}
		return savedTitle;
	}
}
