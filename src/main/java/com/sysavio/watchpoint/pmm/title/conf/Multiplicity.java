package com.sysavio.watchpoint.pmm.title.conf;

/**
 * How many of a thing may occur, from its min and max (a max below zero means unbounded).
 */
public enum Multiplicity {
    ZERO_OR_ONE,
    ONE,
    ZERO_OR_MORE,
    ONE_OR_MORE;

    public static Multiplicity getMultiplicity(int min, int max) {
        boolean many = max < 0 || max > 1;
        if (min <= 0) {
            return many ? ZERO_OR_MORE : ZERO_OR_ONE;
        }
        return many ? ONE_OR_MORE : ONE;
    }
}
