package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.sysavio.marvin.udt.TreEventType;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * The NormalizeTitle message of the ingest workflow: the title is normalized by the rules of the
 * ingest event and saved.
 */
public class NormalizeIngestedTitleMessageDispatcher extends NormalizeTitleMessageDispatcher {

	@Override
	protected String getEventNameForNormalization() {
		return TreEventType.INGEST.getKey();
	}

	/** The title read for update is one that exists and is not deleted; nothing more is asked. */
	@Override
	protected void validateTitle(Title title) {
	}
}
