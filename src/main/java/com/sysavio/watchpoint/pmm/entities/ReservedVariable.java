package com.sysavio.watchpoint.pmm.entities;

/**
 * Names of the variables that the workflow processes and messages carry for a title.
 */
public enum ReservedVariable {
    TITLE_ID("titleId"),
    PROVIDER_ID("providerId");

    private final String variableName;

    private ReservedVariable(String variableName) {
        this.variableName = variableName;
    }

    @Override
    public String toString() {
        return variableName;
    }
}
