/*
 * Builds the GET /tasks request: the Query filters by user and pages through results by writing
 * into the parameter map that execute() sends, and the answer is read as a TaskListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.TaskListResponse;

/**
 * Lists the tasks of the workflow server (GET /tasks).
 */
public class Tasks extends Request<Tasks.Query, TaskListResponse> {

    private final Query query = new Query();

    Tasks(API api) {
        super(api, "/tasks", TaskListResponse.class);
    }

    @Override
    public Query query() {
        return query;
    }

    public class Query extends PagedQuery<Query> {

        Query() {
            super(Tasks.this.parameters);
        }

        @Override
        protected Query self() {
            return this;
        }

        /**
         * Nothing clears the map, so a user set once stays for every later execute() on this
         * Tasks.
         */
        public Query user(String user) {
            parameters.put("user", user);
            return this;
        }
    }
}
