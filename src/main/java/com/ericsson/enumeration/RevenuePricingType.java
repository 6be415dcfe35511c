package com.ericsson.enumeration;

/**
 * Kind of a revenue pricing line: revenue share (RS) or tiered pricing (TP).
 */
public enum RevenuePricingType {
    RS,
    TP
}
