/*
 * Builds the four license usage rows for the usage portlet: master titles, site titles, titles
 * distributed and titles ingested. Each row takes its current count, maximum, percentage and
 * threshold from the LicenseMonitor singleton. getData asks createRecord for rows 1 to 4, and
 * createRecord passes the row number to parallel switch methods. getCurrentCount stores each count
 * in an instance field that getPercentageUsed reads later. Row numbers outside 1 to 4 get a null
 * label and zero for every number.
 */
package com.sysavio.cms.portal.content.server.portlet;

import com.sysavio.cms.portal.content.client.portlet.cmsusage.CMSUsagePortletData;
import com.sysavio.cms.portal.content.client.portlet.cmsusage.CMSUsagePortletRecord;
import com.sysavio.cms.portal.content.client.portlet.cmsusage.ICMSUsagePortletService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;

import java.util.ArrayList;
import java.util.List;

public class CMSUsagePortletService implements ICMSUsagePortletService, NeptuneRemoteService
{

	private LicenseMonitor licenseMonitor = LicenseMonitor.getInstance();
	
	/**
	 * Holds the last count fetched for each row. getCurrentCount writes it and getPercentageUsed
	 * reads it, and the value stays on this instance between calls to getData.
	 */
	private long masterTitleCount;
	private long siteTitleCount;
	private long distributedTitleCount;
	private long ingestTitleCount;
	

	@Override
	public CMSUsagePortletData getData() throws NeptuneException 
	{
		List<CMSUsagePortletRecord> records = new ArrayList<CMSUsagePortletRecord>();
		// create one record for each of the four usage rows
		for (int startRecord = 1; startRecord < 5; startRecord++)
		{
			records.add(createRecord(startRecord));
		}
		return new CMSUsagePortletData(records);
	}
	
	private CMSUsagePortletRecord createRecord(int rownum)
	{
		CMSUsagePortletRecord rec = new CMSUsagePortletRecord();
		// the current count must be looked up first, the percentage is based on it
		rec.setCurrentCount(getCurrentCount(rownum));
		rec.setLabel(getTitle(rownum));
		rec.setMaxValue(getMaxCount(rownum));
		rec.setPercentage(getPercentageUsed(rownum));
		rec.setThreshold(getThreshold(rownum));
		
		return rec;
		
	}
	
	public String getRelativePath() 
	{
		return "service/portlet/CMSUsagePortletService";
	}

	public Class<?> getServiceImplementation() 
	{
		// Gives back the runtime class of this instance, so a subclass would report itself.
		return getClass();
	}
	
	/**
	 * An unknown row falls through the switch and gets a null label.
	 */
	private String getTitle(int row)
	{
		switch (row)
		{
			case 1: return "Master Titles in Library";
			case 2: return "Site Titles in Library";
			case 3: return "Titles Distributed Calendar Month";
			case 4: return "Titles Ingested Calendar Month";
		}
		return null;
	}
	
	/**
	 * Each case updates the matching field before returning it. The percentage for a row depends
	 * on this call having run first for the same row.
	 */
	private Long getCurrentCount(int row)
	{
		switch (row)
		{
			case 1: masterTitleCount = getMasterTitleCount(); return masterTitleCount;
			case 2: siteTitleCount = getSiteTitleCount(); return siteTitleCount;
			case 3: distributedTitleCount = getDistributedTitleCount(); return distributedTitleCount;
			case 4: ingestTitleCount = getIngestTitleCount(); return ingestTitleCount;
		}
		return 0L;
	}

	private long getIngestTitleCount()
	{
		return licenseMonitor.getIngestTitleCount();
	}

	private long getDistributedTitleCount()
	{
		return licenseMonitor.getDistributionTitleCount();
	}

	private long getSiteTitleCount()
	{
		return licenseMonitor.getSiteTitleCount();
	}

	private long getMasterTitleCount()
	{
		return licenseMonitor.getMasterTitleCount();
	}

	
	/**
	 * Maps the row to its license limit helper. Each helper already turns a missing limit or a
	 * failed lookup into 0.
	 */
	private long getMaxCount(int row)
	{
		switch (row)
		{
			case 1: return getMasterTitleLicenseLimit();
			case 2: return getSiteTitleLicenseLimit();
			case 3: return getDistributedTitleLicenseLimit();
			case 4: return getIngestTitleLicenseLimit();
		}
		return 0L;
	}

	
	/**
	 * A null maximum or any exception from the monitor becomes 0. The stack trace is printed and
	 * the call does not fail. getPercentageUsed reads 0 as "no limit".
	 */
	private long getIngestTitleLicenseLimit()
	{
		try 
		{
			Long maxLicense = licenseMonitor.getMaxIngestTitleCount(); 
			return (maxLicense != null) ? maxLicense.longValue() : 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0L;
		
	}

	
	private long getDistributedTitleLicenseLimit()
	{
		try
		{
			Long maxLicense = licenseMonitor.getMaxDistributionTitleCount(); 
			return (maxLicense != null) ? maxLicense.longValue() : 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0L;
	}


	/**
	 * Follows the same rules as the private limit helpers, but is public and boxes the result as a
	 * Long.
	 */
	public Long getMasterTitleLicenseLimit() 
	{
		try 
		{
			Long maxLicense = licenseMonitor.getMaxMasterTitleCount(); 
			return (maxLicense != null) ? maxLicense.longValue() : 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0L;
	}


	public Long getSiteTitleLicenseLimit()
	{
		try 
		{
			Long maxLicense = licenseMonitor.getMaxSiteTitleCount();
			return (maxLicense != null) ? maxLicense.longValue() : 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0L;
	}


	
	/**
	 * The thresholds come straight from the monitor, without the null or exception fallback that
	 * the limits use.
	 */
	private long getThreshold(int row)
	{
		switch (row)
		{
			case 1: return licenseMonitor.getThresholdMasterTitleCount();
			case 2: return licenseMonitor.getThresholdSiteTitleCount();
			case 3: return licenseMonitor.getThresholdDistributionTitleCount();
			case 4: return licenseMonitor.getThresholdIngestTitleCount();
		}
		return 0L;
	}
	
	/**
	 * The limit is fetched again here, not reused from getMaxCount. A zero limit skips the
	 * division and gives 0.0.
	 */
	private Double getPercentageUsed(int row)
	{
		switch (row)
		{
			case 1:
			{
				long maxMaster = getMasterTitleLicenseLimit();
				if (maxMaster != 0)
					return new Double((masterTitleCount * 100L) / maxMaster);
				break;
			}
			case 2:
			{
				long maxSite = getSiteTitleLicenseLimit();
				if (maxSite != 0)
					return new Double((siteTitleCount * 100L) / maxSite);
				break;
			}
			case 3:
			{
				long maxDist = getDistributedTitleLicenseLimit();
				if (maxDist != 0)
					return new Double((distributedTitleCount * 100L) / maxDist);
				break;
			}
			case 4:
			{
				long maxIngest = getIngestTitleLicenseLimit();
				if (maxIngest != 0)
					return new Double((ingestTitleCount * 100L) / maxIngest);
				else
					return new Double(0);					
			}
				
		}
		// Reached by rows 1 to 3 when their limit is 0, and by any unknown row.
		return 0.0;
	}

}
