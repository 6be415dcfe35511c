package com.sysavio.workflow.message;

/**
 * Identifies one exchange: a reply carries the key of its request. toString() gives the key.
 */
public interface IMessageKey {

    String getKey();
}
