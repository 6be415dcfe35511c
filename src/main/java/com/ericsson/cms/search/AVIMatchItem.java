package com.ericsson.cms.search;

import java.io.Serializable;

/**
 * A place in a title's video where the video indexer found a searched text: the kind of match,
 * the text around it, the exact text and the time it starts at.
 */
public class AVIMatchItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String text;
    private final String exactText;
    private final String startTime;

    public AVIMatchItem(String type, String text, String exactText, String startTime) {
        this.type = type;
        this.text = text;
        this.exactText = exactText;
        this.startTime = startTime;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getExactText() {
        return exactText;
    }

    public String getStartTime() {
        return startTime;
    }
}
