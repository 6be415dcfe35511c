/*
 * Builds the GET /processes request: the one Query writes titleId, paging and detail into the
 * request's shared parameter map, and execute() turns that map into the URL and reads a
 * ProcessListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.ProcessListResponse;

/**
 * Lists the processes of the workflow server (GET /processes).
 */
public class Processes extends Request<Processes.Query, ProcessListResponse> {

    /**
     * Built here because Request has already set its parameters map, which Query binds to, before
     * this initializer runs.
     */
    private final Query query = new Query();

    Processes(API api) {
        super(api, "/processes", ProcessListResponse.class);
    }

    @Override
    public Query query() {
        return query;
    }

    public class Query extends PagedQuery<Query> {

        Query() {
            super(Processes.this.parameters);
        }

        @Override
        protected Query self() {
            return this;
        }

        public Query titleId(String titleId) {
            parameters.put("titleId", titleId);
            return this;
        }
    }
}
