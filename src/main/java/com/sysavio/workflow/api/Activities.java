/*
 * Wraps GET /activities; its single Query instance writes paging values and a providerId filter
 * into the request's parameters.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.ActivityListResponse;

/**
 * Lists the activities of the workflow server (GET /activities).
 */
public class Activities extends Request<Activities.Query, ActivityListResponse> {

    private final Query query = new Query();

    Activities(API api) {
        super(api, "/activities", ActivityListResponse.class);
    }

    @Override
    public Query query() {
        return query;
    }

    public class Query extends PagedQuery<Query> {

        Query() {
            // Shares the outer request's parameter map, so values set here are the ones the
            // request holds.
            super(Activities.this.parameters);
        }

        /**
         * Returning this, typed as Query, lets the inherited paging setters chain into providerId.
         */
        @Override
        protected Query self() {
            return this;
        }

        public Query providerId(String providerId) {
            parameters.put("providerId", providerId);
            return this;
        }
    }
}
