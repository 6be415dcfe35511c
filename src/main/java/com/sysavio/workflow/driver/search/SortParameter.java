package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.util.SortingOrder;

/**
 * Orders the results by a field; it adds nothing to the where clause.
 */
public class SortParameter extends SearchParameterBase {

    public SortParameter(String name, SortingOrder sortingOrder) {
        super(name);
        setSortingOrder(sortingOrder);
    }

    @Override
    public String getPredicate() {
        return "";
    }
}
