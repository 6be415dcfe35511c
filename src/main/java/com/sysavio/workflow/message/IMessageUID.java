package com.sysavio.workflow.message;

/**
 * Identifies the kind of a message (for example CM0104); handlers are chosen by it.
 */
public interface IMessageUID {

    String getUID();
}
