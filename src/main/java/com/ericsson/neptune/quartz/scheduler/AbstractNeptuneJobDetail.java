/*
 * A Quartz JobDetail whose name and group come from subclass hooks. The container applies them in
 * init after construction, and setJobDataAsMap merges entries into the existing job data map.
 */
package com.ericsson.neptune.quartz.scheduler;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.quartz.JobDetail;

public abstract class AbstractNeptuneJobDetail extends JobDetail {

    private static final long serialVersionUID = 1143589824091936692L;

    @PostConstruct
    public void init() {
        this.setName(getJobName());
        this.setGroup(getJobGroup());
    }

    public abstract String getJobName();

    public abstract String getJobGroup();

    public void setJobDataAsMap(Map data) {
        this.getJobDataMap().putAll(data);
    }


}
