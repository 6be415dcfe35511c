package com.sysavio.workflow.util;

import com.sysavio.workflow.driver.search.SearchParameterBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What a search looks for (its parameters, in the order added) and which page of the results it
 * returns: from the starting record, at most the records count (0 for all).
 */
public class SearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<SearchParameterBase> searchList = new ArrayList<SearchParameterBase>();
    private int startingRecordNumber;
    private int recordsCount;

    public void addParameter(SearchParameterBase parameter) {
        searchList.add(parameter);
    }

    /** The first parameter of the given field name, or null. */
    public SearchParameterBase getParameter(String fieldName) {
        for (SearchParameterBase parameter : searchList) {
            if (fieldName.equals(parameter.getFieldName())) {
                return parameter;
            }
        }
        return null;
    }

    /** The first parameter of the given field name and type, or null. */
    public <T extends SearchParameterBase> T getParameter(String fieldName, Class<T> type) {
        for (SearchParameterBase parameter : searchList) {
            if (fieldName.equals(parameter.getFieldName()) && type.isInstance(parameter)) {
                return type.cast(parameter);
            }
        }
        return null;
    }

    /** Removes every parameter of the given field name. */
    public void removeParameter(String fieldName) {
        for (Iterator<SearchParameterBase> i = searchList.iterator(); i.hasNext();) {
            if (fieldName.equals(i.next().getFieldName())) {
                i.remove();
            }
        }
    }

    public List<SearchParameterBase> getSearchList() {
        return searchList;
    }

    public int getStartingRecordNumber() {
        return startingRecordNumber;
    }

    public void setStartingRecordNumber(int startingRecordNumber) {
        this.startingRecordNumber = startingRecordNumber;
    }

    public int getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(int recordsCount) {
        this.recordsCount = recordsCount;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("SearchCriteria[start=").append(startingRecordNumber)
                .append(", count=").append(recordsCount);
        for (SearchParameterBase parameter : searchList) {
            text.append(", ").append(parameter.getFieldName());
            if (parameter.getSortingOrder() != null) {
                text.append(' ').append(parameter.getSortingOrder());
            }
        }
        return text.append(']').toString();
    }
}
