package com.sysavio.cms.portal.ui.title.client.model.uiservice;

/**
 * Interface for a UIService that uses ActionInput.
 *
 */
public interface ITitleListService extends ITitleActionService {
}
