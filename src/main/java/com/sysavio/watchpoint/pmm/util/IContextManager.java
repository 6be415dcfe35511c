package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Context;

/**
 * Looks up container contexts by id.
 */
public interface IContextManager
{
    Context getContext(long contextId);
}
