package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of records found by a search and the number of all records found.
 */
public class SearchResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> records = new ArrayList<T>();

    private int count;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
