package com.ericsson.rules.fieldprovider.metadataenhancement;

import java.util.Set;

/**
 * A subscription profile of metadata enhancement: a named set of fields.
 */
public interface ISubscriptionProfile {

    Long getId();

    String getName();

    Set<IMetadataEnhancementField> getFields();
}
