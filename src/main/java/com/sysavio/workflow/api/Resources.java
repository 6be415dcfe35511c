/*
 * Builds the GET /resources request: setters on the one Query put name, systemId, paging and
 * detail into the shared parameter map, which execute() turns into the URL before it reads a
 * ResourceListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.resource.ResourceListResponse;

/**
 * Lists the resources of the workflow server (GET /resources).
 */
public class Resources extends Request<Resources.Query, ResourceListResponse> {

    private final Query query = new Query();

    Resources(API api) {
        super(api, "/resources", ResourceListResponse.class);
    }

    @Override
    public Query query() {
        return query;
    }

    public class Query extends PagedQuery<Query> {

        /**
         * Binds to the outer request's map, so values set here show up in url() without being
         * copied.
         */
        Query() {
            super(Resources.this.parameters);
        }

        @Override
        protected Query self() {
            return this;
        }

        public Query name(String name) {
            parameters.put("name", name);
            return this;
        }

        public Query systemId(String systemId) {
            parameters.put("systemId", systemId);
            return this;
        }
    }
}
