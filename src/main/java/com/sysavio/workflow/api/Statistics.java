package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.StatisticsResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Counts the processes of the workflow server by status (GET /statistics).
 */
public class Statistics extends Request<Statistics.Query, StatisticsResponse> {

    private final Query query = new Query();

    Statistics(API api) {
        super(api, "/statistics", StatisticsResponse.class);
    }

    @Override
    public Query query() {
        return query;
    }

    public class Query {

        /** Counts only the processes created since the given time. */
        public Query statistics(Date since) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            parameters.put("since", format.format(since));
            return this;
        }

        /** Counts only the processes of the given providers (ids separated by commas). */
        public Query providerId(String providerId) {
            parameters.put("providerId", providerId);
            return this;
        }
    }
}
