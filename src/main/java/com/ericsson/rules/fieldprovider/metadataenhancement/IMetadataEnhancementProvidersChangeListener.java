package com.ericsson.rules.fieldprovider.metadataenhancement;

/**
 * Listener for notification of changes in the metadata enhancement providers.
 */
@FunctionalInterface
public interface IMetadataEnhancementProvidersChangeListener {
    /**
     * Carries no details of the change, so a listener has to look up the current providers itself.
     */
    void metadataEnhancementProvidersChanged();
}
