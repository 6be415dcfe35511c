/*
 * Builds the GET /templates request: id, filter, start, count and detail set on the one Query go
 * into the shared parameter map in the order they were first set, and execute() reads a
 * TemplateListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.TemplateListResponse;

/**
 * Lists the templates of the workflow server (GET /templates).
 */
public class Templates extends Request<Templates.Query, TemplateListResponse> {

    private final Query query = new Query();

    Templates(API api) {
        super(api, "/templates", TemplateListResponse.class);
    }

    @Override
    public Query query() {
        return query;
    }

    public class Query extends PagedQuery<Query> {

        Query() {
            super(Templates.this.parameters);
        }

        @Override
        protected Query self() {
            return this;
        }

        public Query id(String id) {
            parameters.put("id", id);
            return this;
        }

        /**
         * url() encodes the filter as UTF-8, so spaces and ampersands in it become '+' and %26 and
         * don't split the query string.
         */
        public Query filter(String filter) {
            parameters.put("filter", filter);
            return this;
        }
    }
}
