package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.web.table.TableConfig;

/**
 * The table configuration reader of the PMM pages and services (one instance); the tables are read
 * as the workflow's TableConfig reads them.
 */
public class TableConfigExt extends TableConfig {

    private static final TableConfigExt INSTANCE = new TableConfigExt();

    protected TableConfigExt() {
    }

    public static TableConfigExt getInstance() {
        return INSTANCE;
    }
}
