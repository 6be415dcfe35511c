package com.sysavio.workflow.api.model.resource;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of ResourceGroups: the items and how many there are in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceGroupListResponse {

    private int total;
    private List<ResourceGroup> items = new ArrayList<ResourceGroup>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ResourceGroup> getItems() {
        return items;
    }

    public void setItems(List<ResourceGroup> items) {
        this.items = items;
    }
}
