package com.sysavio.workflow.api.model.process;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.EnumMap;
import java.util.Map;

/**
 * Number of processes per status; a status the server does not list counts 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticsResponse {

    private Map<String, Long> counts;

    public Map<String, Long> getCounts() {
        return counts;
    }

    public void setCounts(Map<String, Long> counts) {
        this.counts = counts;
    }

    /** The counts by status, every status present. */
    public EnumMap<ProcessStatus, Long> getMap() {
        EnumMap<ProcessStatus, Long> map = new EnumMap<ProcessStatus, Long>(ProcessStatus.class);
        for (ProcessStatus status : ProcessStatus.values()) {
            Long count = counts == null ? null : counts.get(status.name());
            map.put(status, count == null ? 0L : count);
        }
        return map;
    }
}
