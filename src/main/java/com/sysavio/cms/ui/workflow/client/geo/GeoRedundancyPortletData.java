/*
 * Serializable RPC payload carrying the replication records the portlet renders.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class GeoRedundancyPortletData implements IsSerializable {

    private List<GeoRedundancyPortletRecord> records;

    /**
     * The no-argument form, which GWT serialization needs, starts with an empty list; the other
     * constructor and the setter keep whatever list is given.
     */
    public GeoRedundancyPortletData() {
        records = new ArrayList<GeoRedundancyPortletRecord>();
    }
    
    public GeoRedundancyPortletData(List<GeoRedundancyPortletRecord> records) {
        this.records = records;
    }
    
    public void setRecords(List<GeoRedundancyPortletRecord> records) {
        this.records = records;
    }

    public List<GeoRedundancyPortletRecord> getRecords() {
        return records;
    }

}
