package com.sysavio.cms.portal.content.client.portlet.cmsusage;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class CMSUsagePortletData
implements IsSerializable
{

    /**
     * List of portlet records
     */
    private List<CMSUsagePortletRecord> records;

    
    /**
     * Create a new instance of CMSUsagePortletData.
     */
    public CMSUsagePortletData()
    {
        // Starts with an empty list so getRecords is non-null for this constructor. The other
        // constructor and setRecords store the given list as is, which may be null.
        records = new ArrayList<CMSUsagePortletRecord>();
    }

    /**
     * Create a new instance of CMSUsagePortletData.
     * @param records
     */
    public CMSUsagePortletData(List<CMSUsagePortletRecord> records)
    {
        this.records = records;
    }
    
    
    /**
     * @param records
     */
    public void setRecords(List<CMSUsagePortletRecord> records)
    {
        this.records = records;
    }
    
    /**
     * @return records.
     */
    public List<CMSUsagePortletRecord> getRecords() 
    {
        return this.records;
    }
    

}
