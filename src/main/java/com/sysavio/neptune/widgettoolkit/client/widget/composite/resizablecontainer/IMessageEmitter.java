package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

/**
 * A panel that has messages for the user, which it sends to a listener.
 */
public interface IMessageEmitter {

    void registerMessageListener(IMessageListener messageListener);
}
