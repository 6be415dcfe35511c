package com.sysavio.cms.rules.service.category;

/**
 * Receives the progress and the outcome of an asynchronous rules run.
 */
public interface EventHandlerCallback {

	/**
	 * @param correlationId the id the run was started with
	 * @param success false once the run failed
	 * @param message what happened
	 * @param percent the share of titles done, 0 to 100
	 */
	void onMessage(String correlationId, boolean success, String message, int percent);
}
