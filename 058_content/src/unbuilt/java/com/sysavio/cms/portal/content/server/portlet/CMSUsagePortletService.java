package com.sysavio.cms.portal.content.server.portlet;

import com.sysavio.cms.portal.content.client.portlet.cmsusage.CMSUsagePortletData;
import com.sysavio.cms.portal.content.client.portlet.cmsusage.CMSUsagePortletRecord;
import com.sysavio.cms.portal.content.client.portlet.cmsusage.ICMSUsagePortletService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This service implementation provides data for the CMS Usage portlet, which displays
 * the Master Title, Site Title, Distributed Title, and Ingested Title license usage.
 */
public class CMSUsagePortletService implements ICMSUsagePortletService, NeptuneRemoteService
{
    /** PMM message util. */
    private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");

    /** The licenseMonitor instance used to obtain license information. */
    private LicenseMonitor licenseMonitor = LicenseMonitor.getInstance();
    
    /** The current number of Master Titles in the library. */
    private long masterTitleCount;
    
    /** The current number of Site Titles in the library. */
    private long siteTitleCount;
    
    /** The current count of Distributed Titles. */
    private long distributedTitleCount;
    
    /** The current count of Ingested Titles. */
    private long ingestTitleCount;

    /* (non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.portlet.cmsusage.ICMSUsagePortletService#getData()
     */
    @Override
    public CMSUsagePortletData getData() throws NeptuneException
    {
        List<CMSUsagePortletRecord> records = new ArrayList<CMSUsagePortletRecord>();

        for (int startRecord = 1; startRecord < 5; startRecord++)
        {
            records.add(createRecord(startRecord));
        }

        return new CMSUsagePortletData(records);
    }

    /**
     * Creates the portlet record for the row indicated by the parameter.
     * 
     * @param rownum the portlet row for which to create a {@linkplain CMSUsagePortletRecord}
     * 
     * @return a {@linkplain CMSUsagePortletRecord} object
     */
    private CMSUsagePortletRecord createRecord(int rownum)
    {
        CMSUsagePortletRecord rec = new CMSUsagePortletRecord();
        rec.setCurrentCount(getCurrentCount(rownum));
        rec.setLabel(getTitle(rownum));
        rec.setMaxValue(getMaxCount(rownum));
        rec.setPercentage(getPercentageUsed(rownum));
        rec.setThreshold(getThreshold(rownum));

        return rec;
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
     */
    public String getRelativePath()
    {
        return "service/portlet/CMSUsagePortletService";
    }


    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
     */
    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }

    /**
     * Returns the title for the row indicated by the parameter.
     * 
     * @param row the row number 
     * 
     * @return the title for the row
     */
    private String getTitle(int row)
    {
        switch (row)
        {
            case 1:
                return messageUtil.getMessageValue("portletTitleMasterTitlesInLibrary");
            case 2:
                return messageUtil.getMessageValue("portletTitleSiteTitlesInLibrary");
            case 3:
                return messageUtil.getMessageValue("portletTitleTitlesDistCalendarMonth");
            case 4:
                return messageUtil.getMessageValue("portletTitleTitlesIngestedCalendarMonth");
        }

        return null;
    }

    /**
     * Returns the current count for the row indicated by the parameter.
     * 
     * @param row the row number 
     * 
     * @return the current count for the row
     */
    private Long getCurrentCount(int row)
    {
        switch (row)
        {
            case 1:
                masterTitleCount = getMasterTitleCount();
                return masterTitleCount;
            case 2:
                siteTitleCount = getSiteTitleCount();
                return siteTitleCount;
            case 3:
                distributedTitleCount = getDistributedTitleCount();
                return distributedTitleCount;
            case 4:
                ingestTitleCount = getIngestTitleCount();
                return ingestTitleCount;
        }
        
        return 0L;
    }

    /**
     * Returns the current count of Ingested Titles, from the {@linkplain LicenseMonitor}.
     * 
     * @return the current count of Ingested Titles.
     */
    private long getIngestTitleCount()
    {
        return licenseMonitor.getIngestTitleCount();
    }

    /**
     * Returns the current count of Distributed Titles, from the {@linkplain LicenseMonitor}.
     * 
     * @return the current count of Distributed Titles.
     */
    private long getDistributedTitleCount()
    {
        return licenseMonitor.getDistributionTitleCount();
    }

    /**
     * Returns the current count of Site Titles, from the {@linkplain LicenseMonitor}.
     * 
     * @return the current count of Site Titles.
     */
    private long getSiteTitleCount()
    {
        return licenseMonitor.getSiteTitleCount();
    }

    /**
     * Returns the current count of Master Titles, from the {@linkplain LicenseMonitor}.
     * 
     * @return the current count of Master Titles.
     */
    private long getMasterTitleCount()
    {
        return licenseMonitor.getMasterTitleCount();
    }

    /**
     * Returns the maximum count for the row indicated by the parameter.
     * 
     * @param row the row number 
     * 
     * @return the maximum count
     */
    private long getMaxCount(int row)
    {
        switch (row)
        {
            case 1:
                return getMasterTitleLicenseLimit();
            case 2:
                return getSiteTitleLicenseLimit();
            case 3:
                return getDistributedTitleLicenseLimit();
            case 4:
                return getIngestTitleLicenseLimit();
        }
        
        return 0L;
    }
    
    /**
     * Obtains the max Ingest Title License value from the {@linkplain LicenseMonitor}.
     * 
     * @return the max Ingest Title License value
     */
    private long getIngestTitleLicenseLimit()
    {
        try
        {
            Long maxLicense = licenseMonitor.getMaxIngestTitleCount();

            return maxLicense != null ? maxLicense : 0;
        }        
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Obtains the max Distribution Title License value from the {@linkplain LicenseMonitor}.
     * 
     * @return the max Distribution Title License value
     */
    private long getDistributedTitleLicenseLimit()
    {
        try
        {
            Long maxLicense = licenseMonitor.getMaxDistributionTitleCount();

            return maxLicense != null ? maxLicense : 0;
        }        
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Obtains the max Master Title License value from the {@linkplain LicenseMonitor}.
     * 
     * @return the max Master Title License value
     */
    public Long getMasterTitleLicenseLimit()
    {
        try
        {
            Long maxLicense = licenseMonitor.getMaxMasterTitleCount();

            return maxLicense != null ? maxLicense : 0;
        }        
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Obtains the max Site Title License value from the {@linkplain LicenseMonitor}.
     * 
     * @return the max Site Title License value
     */
    public Long getSiteTitleLicenseLimit()
    {
        try
        {
            Long maxLicense = licenseMonitor.getMaxSiteTitleCount();

            return maxLicense != null ? maxLicense : 0;
        }        
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0L;
    }

    
    /**
     * Obtains the threshold count for the row indicated by the parameter.
     * 
     * @param row the row number 
     * 
     * @return the threshold count
     */
    private long getThreshold(int row)
    {
        switch (row)
        {
            case 1:
                return licenseMonitor.getThresholdMasterTitleCount();
            case 2:
                return licenseMonitor.getThresholdSiteTitleCount();
            case 3:
                return licenseMonitor.getThresholdDistributionTitleCount();
            case 4:
                return licenseMonitor.getThresholdIngestTitleCount();
        }
        
        return 0L;
    }

    /**
     * Returns the percentage of the limit used for the row indicated by the parameter.
     * 
     * @param row the row number 
     * 
     * @return the percentage used
     */
    private Double getPercentageUsed(int row)
    {
        switch (row)
        {
            case 1:
                long maxMaster = getMasterTitleLicenseLimit();
                if (maxMaster != 0)
                {
                    return (double)((masterTitleCount * 100) / maxMaster);
                }
                break;
            case 2:
                long maxSite = getSiteTitleLicenseLimit();
                if (maxSite != 0)
                {
                    return (double)((siteTitleCount * 100) / maxSite);
                }
                break;
            case 3:
                long maxDist = getDistributedTitleLicenseLimit();
                if (maxDist != 0)
                {
                    return (double)((distributedTitleCount * 100) / maxDist);
                }
                break;
            case 4:
                long maxIngest = getIngestTitleLicenseLimit();
                if (maxIngest != 0)
                {
                    return (double)((ingestTitleCount * 100) / maxIngest);
                }
                break;
        }

        return 0D;
    }
}
