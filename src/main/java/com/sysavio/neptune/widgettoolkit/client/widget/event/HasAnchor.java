package com.sysavio.neptune.widgettoolkit.client.widget.event;

/**
 * A view whose state is kept in the history anchor.
 */
public interface HasAnchor {

    String getAnchor();

    void setAnchor(String anchor);
}
