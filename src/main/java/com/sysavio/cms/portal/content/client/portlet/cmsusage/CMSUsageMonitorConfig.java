package com.sysavio.cms.portal.content.client.portlet.cmsusage;

/**
 * CMS usage portlet configuration
 * 
 */
public class CMSUsageMonitorConfig
{

    
    /**
     * Seconds between data refreshes.
     */
    private int refreshRateSecs = 300;
    
    /**
     * @return refreshRateSecs
     */
    public int getRefreshRateSecs()
    {
        // Multiplied by 1000 into the timer period, so the value must be positive.
        return refreshRateSecs;
    }

    /**
     * @param refreshRateSecs
     */
    public void setRefreshRateSecs(int refreshRateSecs)
    {
        this.refreshRateSecs = refreshRateSecs;
    }
    
    
    
}
