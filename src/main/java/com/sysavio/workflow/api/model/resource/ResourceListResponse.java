package com.sysavio.workflow.api.model.resource;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of Resources: the items and how many there are in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceListResponse {

    private int total;
    private List<Resource> items = new ArrayList<Resource>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * @return how many resources this response holds (the total may be more)
     */
    @JsonIgnore
    public int getCount() {
        return items.size();
    }

    public List<Resource> getItems() {
        return items;
    }

    public void setItems(List<Resource> items) {
        this.items = items;
    }
}
