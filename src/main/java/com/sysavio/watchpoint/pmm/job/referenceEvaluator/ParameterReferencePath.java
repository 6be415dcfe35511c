package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

/**
 * What a parameter reference points at: the group (asset type or entity) and the property or,
 * for metadata, the field xpath.
 */
public class ParameterReferencePath {

    private String name;
    private String propertyField;
    private boolean metadata;
    private String parameterReference;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPropertyField() {
        return propertyField;
    }

    public void setPropertyField(String propertyField) {
        this.propertyField = propertyField;
    }

    public boolean getIsMetadata() {
        return metadata;
    }

    public void setMetadata(boolean metadata) {
        this.metadata = metadata;
    }

    public String getParameterReference() {
        return parameterReference;
    }

    public void setParameterReference(String parameterReference) {
        this.parameterReference = parameterReference;
    }
}
