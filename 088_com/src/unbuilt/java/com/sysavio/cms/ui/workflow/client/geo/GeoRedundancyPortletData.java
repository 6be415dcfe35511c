/*
 * Carries one geo fetch result: the per-node records plus the settings whose thresholds the
 * portlet quotes in its messages. The no-argument constructor starts with an empty list; the list
 * constructor keeps the given list reference. Both leave settings null until setSettings is
 * called.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class GeoRedundancyPortletData implements IsSerializable {
    private List<GeoRedundancyPortletRecord> records;
    private GeoRedundancyPortletSettings settings;

    public GeoRedundancyPortletData() {
        this.records = new ArrayList<GeoRedundancyPortletRecord>();
    }

    public GeoRedundancyPortletData(List<GeoRedundancyPortletRecord> records) {
        this.records = records;
    }

    public GeoRedundancyPortletSettings getSettings() {
        return settings;
    }

    public void setSettings(GeoRedundancyPortletSettings settings) {
        this.settings = settings;
    }

    public void setRecords(List<GeoRedundancyPortletRecord> records) {
        this.records = records;
    }

    public List<GeoRedundancyPortletRecord> getRecords() {
        return records;
    }
}
