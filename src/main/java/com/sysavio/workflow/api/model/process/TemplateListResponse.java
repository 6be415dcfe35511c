package com.sysavio.workflow.api.model.process;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of Templates: the items and how many there are in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateListResponse {

    private int total;
    private List<Template> items = new ArrayList<Template>();

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Template> getItems() {
        return items;
    }

    public void setItems(List<Template> items) {
        this.items = items;
    }
}
