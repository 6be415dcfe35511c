package com.sysavio.workflow.api.model.process;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of Processs: the items and how many there are in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessListResponse {

    private int total;
    private List<Process> items = new ArrayList<Process>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Process> getItems() {
        return items;
    }

    public void setItems(List<Process> items) {
        this.items = items;
    }
}
