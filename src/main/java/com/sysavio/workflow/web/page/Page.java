/*
 * Keeps a search page's fields in their given order: the constructor copies the collection into
 * its own list, and getFields hands back that live list.
 */
package com.sysavio.workflow.web.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A configured search page: its fields in order.
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Field> fields = new ArrayList<Field>();

    public Page(Collection<Field> fields) {
        this.fields.addAll(fields);
    }

    public Collection<Field> getFields() {
        return fields;
    }
}
