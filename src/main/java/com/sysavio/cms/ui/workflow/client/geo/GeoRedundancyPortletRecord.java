/*
 * Serializable row for the replication table. replicationStatus has no setter of its own and is
 * derived only from setReplicationStatusLevel, which maps the number to one of three fixed status
 * strings; the other fields are plain strings stored as given.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.IsSerializable;

public class GeoRedundancyPortletRecord implements IsSerializable {
	
	public static final int REPLICATION_STATUS_LEVEL_SUCCESSFUL = 0;
	public static final int REPLICATION_STATUS_LEVEL_DELAYED = 1;
	public static final int REPLICATION_STATUS_LEVEL_FAILED = 2;

	
	/**
	 * These spellings reach the UI: the portlet compares them exactly and turns them into icon and
	 * CSS names, e.g. "Failed" gives icon_geo_FAILED.png and class "failed".
	 */
	public static final String STATUS_FAILED = "Failed";
	public static final String STATUS_DELAYED = "Delayed";
	public static final String STATUS_SUCCEED = "Succeed";

    /**
     * Null until setReplicationStatusLevel runs; the level field defaults to 0, but that default
     * does not go through the setter, so a new record has level 0 and no status.
     */
    private String replicationStatus;
    private String recordName;
    private String lastSuccessfulSync;
    private String syncFailureTime;
    private String message;
    private String messageKey;
    private int replicationStatusLevel;
    private String preDateTimeFormat;


    /**
     * Get replication status level
     * REPLICATION_STATUS_LEVEL_SUCCESSFUL(0),
     * REPLICATION_STATUS_LEVEL_DELAYED(1),
     * REPLICATION_STATUS_LEVEL_FAILED(2);
     */
	public int getReplicationStatusLevel() {
		return replicationStatusLevel;
	}

    /**
     * Set replication status level
     * REPLICATION_STATUS_LEVEL_SUCCESSFUL(0),
     * REPLICATION_STATUS_LEVEL_DELAYED(1),
     * REPLICATION_STATUS_LEVEL_FAILED(2);
     *
     * depending on level value will automatically set replicationStatus as well
     */
	public void setReplicationStatusLevel(int replicationStatusLevel) {
		this.replicationStatusLevel = replicationStatusLevel;

		// Anything but 0 or 1 maps to Failed while the level keeps the raw value, e.g. 5 stores
		// level 5 with status "Failed".
		if(replicationStatusLevel == REPLICATION_STATUS_LEVEL_SUCCESSFUL){
			this.replicationStatus = STATUS_SUCCEED;
		}
		else if (replicationStatusLevel == REPLICATION_STATUS_LEVEL_DELAYED){
			this.replicationStatus = STATUS_DELAYED;
		}
		else {
			this.replicationStatus = STATUS_FAILED;
		}
	}

    public String getPreDateTimeFormat() {
        return preDateTimeFormat;
    }

    public void setPreDateTimeFormat(String preDateTimeFormat) {
        this.preDateTimeFormat = preDateTimeFormat;
    }

	public String getReplicationStatus() {
		return replicationStatus;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getLastSuccessfulSync() {
		return lastSuccessfulSync;
	}

	public void setLastSuccessfulSync(String lastSuccessfulSync) {
		this.lastSuccessfulSync = lastSuccessfulSync;
	}

	public String getSyncFailureTime() {
		return syncFailureTime;
	}

	public void setSyncFailureTime(String syncFailureTime) {
		this.syncFailureTime = syncFailureTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
	
	
	
}
