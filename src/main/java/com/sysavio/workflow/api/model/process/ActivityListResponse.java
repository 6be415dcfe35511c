package com.sysavio.workflow.api.model.process;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of Activitys: the items and how many there are in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityListResponse {

    private int total;
    private List<Activity> items = new ArrayList<Activity>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Activity> getItems() {
        return items;
    }

    public void setItems(List<Activity> items) {
        this.items = items;
    }
}
