package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

/**
 * A widget that sizes itself to the room it has.
 */
public interface IResizable {

    void updateSize();
}
