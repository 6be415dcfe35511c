/*
 * Builds the post-ingest notification carrying a title's id, status, provider, content class,
 * metadata file path, async key and validation outcome. It reuses the base class's merge and
 * truncation. The message UID is "CM0155" unless the caller supplies another selector key.
 */
package com.sysavio.cms.services.titles.wpcl;

import java.util.Map;

public class PostIngestMessageBuilder extends AbstractTitlesServiceMessageBuilder {


    private static final String VALIDATION_MESSAGE_PARAMETER = "validationMessage";
    private static final String VALIDATION_SUCCESS_PARAMETER = "validationSuccess";
    private static final String ASYNC_KEY_PARAMETER = "asyncKey";
    private static final String FILE_PATH_PARAMETER = "filePath";
    private static final String CONTENT_CLASS_PARAMETER = "contentClass";
    private static final String PROVIDER_ID_PARAMETER = "providerId";
    private static final String TITLE_ID_PARAMETER = "titleId";
    private static final String TITLE_STATUS_PARAMETER = "titleStatus";
    private static final String DEFAULT_SELECTOR_KEY = "CM0155";

	/**
	 * Passes a null selector key, so messages built this way go out under "CM0155".
	 */
	public PostIngestMessageBuilder(Long titleId, String titleStatus, String providerId, String contentClass, String metadataFilePath, Map<String, String> additionalParameters, String asyncKey, boolean validationSuccess, String validationMessage) {
            this(titleId, titleStatus, providerId, contentClass, metadataFilePath, additionalParameters, asyncKey, validationSuccess, validationMessage, null);
	}

	/**
	 * selectorKey is the UID the message is sent with; null sends the default "CM0155".
	 */
	public PostIngestMessageBuilder(Long titleId, String titleStatus, String providerId, String contentClass, String metadataFilePath, Map<String, String> additionalParameters, String asyncKey, boolean validationSuccess, String validationMessage, String selectorKey) {
            // Only null falls back to the default; an empty string is passed to the base class as
            // the UID unchanged.
            super(selectorKey != null ? selectorKey : DEFAULT_SELECTOR_KEY);
            // The Long id is stored via toString, so 1234 becomes "1234"; a null id is kept as a
            // null entry.
            putParameter(TITLE_ID_PARAMETER, titleId);
            putParameter(TITLE_STATUS_PARAMETER, titleStatus);
            putParameter(PROVIDER_ID_PARAMETER, providerId);
            putParameter(CONTENT_CLASS_PARAMETER, contentClass);
            putParameter(FILE_PATH_PARAMETER, metadataFilePath);
            putParameter(ASYNC_KEY_PARAMETER, asyncKey);
            // Stored as the text "true" or "false", so this entry is never null.
            putParameter(VALIDATION_SUCCESS_PARAMETER, String.valueOf(validationSuccess));
            putParameter(VALIDATION_MESSAGE_PARAMETER, validationMessage);
            // Extra entries named like any of the eight parameters above are overridden by them
            // when the message is built.
            setAdditionalParameters(additionalParameters);
	}
}
