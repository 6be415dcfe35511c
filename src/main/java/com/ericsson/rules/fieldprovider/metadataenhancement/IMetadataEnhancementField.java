package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.sysavio.marvin.udt.DataTypes;

/**
 * A field that a subscription profile adds to a title's metadata.
 */
public interface IMetadataEnhancementField {

    /**
     * @return the identifier of the field within its profile
     */
    String getFieldIdentifier();

    String getDisplayName();

    /**
     * @return the rules engine's data type of the field's values
     */
    DataTypes getDataType();

    /**
     * @return the field's declared data type text (e.g. STRING); a STRING field whose declared
     *         type is another text holds complex values
     */
    String getDatatype();
}
