package com.sysavio.watchpoint.pmm.entities;

/** Provides source information for a title's state changing.
 */
public interface ITitleActionSource {
    /**
     * Together these three values describe where a title's state change came from.
     */
    String getID();
    String getEntityName();
    String getComponentName();
}
