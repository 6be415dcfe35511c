package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

/**
 * Shows the messages of a panel to the user.
 */
public interface IMessageListener {

    void setErrorMessage(String message);

    void setErrorHTML(String html);

    void setInfoMessage(String message);

    void reset();
}
