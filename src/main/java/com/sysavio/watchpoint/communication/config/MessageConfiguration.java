package com.sysavio.watchpoint.communication.config;

/**
 * One entry of the handler configuration: the handler class for a message UID, whether it is
 * handled synchronously, and the UID of its response (if any).
 */
public class MessageConfiguration
{
    private final String uid;
    private final String handlerClassName;
    private final boolean synchronous;
    private final String responseUID;

    public MessageConfiguration(String uid, String handlerClassName, boolean synchronous, String responseUID)
    {
        this.uid = uid;
        this.handlerClassName = handlerClassName;
        this.synchronous = synchronous;
        this.responseUID = responseUID;
    }

    public String getUID()
    {
        return uid;
    }

    public String getHandlerClassName()
    {
        return handlerClassName;
    }

    public boolean isSynchronous()
    {
        return synchronous;
    }

    public String getResponseUID()
    {
        return responseUID;
    }
}
