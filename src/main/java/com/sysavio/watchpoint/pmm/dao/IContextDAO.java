package com.sysavio.watchpoint.pmm.dao;

import com.sysavio.watchpoint.pmm.entities.Context;

/**
 * Data access to the container contexts.
 */
public interface IContextDAO
{
    Context findByKey(Long id);
}
