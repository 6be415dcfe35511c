package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;

/**
 * A title after the normalization rules ran on it, with the text that tells what they changed.
 */
public class NormalizedItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Title title;
    private final String normalizationChangeInfo;

    public NormalizedItem(Title title, String normalizationChangeInfo) {
        this.title = title;
        this.normalizationChangeInfo = normalizationChangeInfo;
    }

    public Title getTitle() {
        return title;
    }

    public String getNormalizationChangeInfo() {
        return normalizationChangeInfo;
    }
}
