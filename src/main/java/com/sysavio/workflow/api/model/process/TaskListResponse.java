package com.sysavio.workflow.api.model.process;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of Tasks: the items and how many there are in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskListResponse {

    private int total;
    private List<Task> items = new ArrayList<Task>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Task> getItems() {
        return items;
    }

    public void setItems(List<Task> items) {
        this.items = items;
    }
}
