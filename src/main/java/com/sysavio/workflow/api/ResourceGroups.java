/*
 * Builds the GET /resourcegroups request: the single Query writes name, paging and detail into the
 * request's parameter map, and execute() turns them into the URL and reads a
 * ResourceGroupListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.resource.ResourceGroupListResponse;

/**
 * Lists the resourcegroups of the workflow server (GET /resourcegroups).
 */
public class ResourceGroups extends Request<ResourceGroups.Query, ResourceGroupListResponse> {

    private final Query query = new Query();

    ResourceGroups(API api) {
        super(api, "/resourcegroups", ResourceGroupListResponse.class);
    }

    @Override
    public Query query() {
        return query;
    }

    public class Query extends PagedQuery<Query> {

        Query() {
            super(ResourceGroups.this.parameters);
        }

        @Override
        protected Query self() {
            return this;
        }

        /**
         * Setting name again replaces the earlier value, and the key keeps its first place in the
         * URL.
         */
        public Query name(String name) {
            parameters.put("name", name);
            return this;
        }
    }
}
