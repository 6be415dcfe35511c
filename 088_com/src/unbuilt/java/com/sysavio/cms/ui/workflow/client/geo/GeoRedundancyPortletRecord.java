/*
 * Holds one node's replication state as sent to the portlet: status text, node name, two
 * timestamps, a message and a numeric level. The portlet reads the status string, the name and
 * both dates. The three constants give levels 0, 1 and 2 for successful, delayed and failed.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

public class GeoRedundancyPortletRecord implements IsSerializable {

    public static final int REPLICATION_STATUS_LEVEL_SUCCESSFUL = 0;
    public static final int REPLICATION_STATUS_LEVEL_DELAYED = 1;
    public static final int REPLICATION_STATUS_LEVEL_FAILED = 2;

    private String replicationStatus;
    private String nodeName;
    /**
     * Either date may be null; the portlet then shows "n/a" for this one and an empty cell for the
     * failure time.
     */
    private Date lastSuccessfulSync;
    private Date syncFailureTime;
    private String message;
    /**
     * Starts at 0, equal to REPLICATION_STATUS_LEVEL_SUCCESSFUL, until set.
     */
    private int replicationStatusLevel;

    public int getReplicationStatusLevel() {
        return replicationStatusLevel;
    }

    public void setReplicationStatusLevel(int replicationStatusLevel) {
        this.replicationStatusLevel = replicationStatusLevel;
    }

    public String getReplicationStatus() {
        return replicationStatus;
    }

    public void setReplicationStatus(String replicationStatus) {
        this.replicationStatus = replicationStatus;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Date getLastSuccessfulSync() {
        return lastSuccessfulSync;
    }

    public void setLastSuccessfulSync(Date lastSuccessfulSync) {
        this.lastSuccessfulSync = lastSuccessfulSync;
    }

    public Date getSyncFailureTime() {
        return syncFailureTime;
    }

    public void setSyncFailureTime(Date syncFailureTime) {
        this.syncFailureTime = syncFailureTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
