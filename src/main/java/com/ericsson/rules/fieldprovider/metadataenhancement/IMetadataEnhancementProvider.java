package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;

import java.util.Collection;

/**
 * Gives the subscription profiles of metadata enhancement and the values of their fields for a
 * title, and tells listeners when the profiles change.
 */
public interface IMetadataEnhancementProvider {

    Collection<ISubscriptionProfile> getSubscriptionProfiles();

    /**
     * @return the values of the profile's field for the title that the request key names
     */
    Collection<FieldValue<?>> getFieldValues(Long subscriptionProfileId, String fieldIdentifier, String requestKey);

    void addMetadataEnhancementProvidersChangeListener(IMetadataEnhancementProvidersChangeListener listener);
}
