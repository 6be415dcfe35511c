package com.sysavio.workflow.comm;

/**
 * Where a message comes from or goes to.
 */
public interface IDestination {
}
