/*
 * Sends under UID "CM0155" with the provider, content class, file path and async key, plus the
 * caller's extra map, whose entries lose to these four on a name clash.
 */
package com.sysavio.cms.services.titles.wpcl;

import java.util.Map;

public class IngestTitleMessageBuilder extends AbstractTitlesServiceMessageBuilder {


    public IngestTitleMessageBuilder(String providerId, String contentClass, String metadataFilePath, Map<String, String> additionalParameters, String asyncKey) {
        super("CM0155");
        putParameter("providerId", providerId);
        putParameter("contentClass", contentClass);
        putParameter("filePath", metadataFilePath);
        putParameter("asyncKey", asyncKey);
        setAdditionalParameters(additionalParameters);
    }
}
