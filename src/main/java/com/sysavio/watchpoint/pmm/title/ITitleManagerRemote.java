package com.sysavio.watchpoint.pmm.title;

import javax.ejb.Remote;

/**
 * Remote view of the title manager.
 */
@Remote
public interface ITitleManagerRemote extends ITitleManager {
}
