/*
 * Backs pitch scheduling. It lists tracking site names, answers the site manager's
 * hasMPWithTrackingSites query, and queues one pitch work order request per title. The site
 * manager and the request sender are looked up once in the constructor and kept for the life of
 * the instance.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.sysavio.cms.contentmgmt.service.pitch.IPitchScheduleRequestSender;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PitchScheduleServiceImpl implements IPitchScheduleService, NeptuneRemoteService
{
	private final ISiteManager siteManager;
	private Logger logger = Logger.getLogger(PitchScheduleServiceImpl.class);	   
	private IPitchScheduleRequestSender requestSender;

		
	public PitchScheduleServiceImpl()
	{
		this.requestSender = InjectionUtil.
				injectInstance("cms/PitchScheduleRequestSender/local",
						IPitchScheduleRequestSender.class);
		siteManager = getSiteManager();
	}
	
	/**
	 * Provides the remote path for the service.
	 * 
	 * @return  The remote path for the service.
	 */
	public String getRelativePath()
	{
		return "service/content/pitchScheduleProvider";
	}

        /**
	 * Returns the service implementation.
	 * 
	 * @return  The service implementation class.
	 */
	public Class<?> getServiceImplementation()
	{
		return this.getClass();
	}
	   
	/**
	 * @return all pitch tracking sites
	 * @throws NeptuneException
	 */
	@Override
	public List<String> getTrackingSites() throws NeptuneException
	{	
		List<TrackingSite> trackList = siteManager.getAllTrackingSites();
		List<String> sites = getSites(trackList);
		return sites;
	}
	
	/**
	 * Copies each site name into a new String. A null site list gives an empty list instead of
	 * null.
	 */
	private List<String> getSites(List<TrackingSite> trackList)
	{
		List<String> sites = new ArrayList<String>();
		if (trackList != null)
		{
			for (TrackingSite track: trackList)
			{
				sites.add(new String(track.getName()));
			}
			return sites;
		}
		else
		{
			return sites;
		}
	}
	
	private ISiteManager getSiteManager()
	{
		return ServiceLocator.getService("SiteManager", ISiteManager.class);
	}
	
	public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> titleIds, 
			String trackingSiteName, String queueName, String queuePos, String templateName)
					throws NeptuneException 
	{
		NeptuneAuthorizationManager.isAuthorized("WorkOrderManagement_Create");
		// The named site is resolved once, and its external id, not its name, is sent with every
		// request.
		TrackingSite site = (TrackingSite) siteManager.getSiteByName(trackingSiteName);
		String trackingSiteExternalId = site.getExternalId();
		
		WorkOrderCreateResponse response = new WorkOrderCreateResponse();
		// Each title is sent on its own. A failure is logged and recorded under its id with the
		// localized message, and the loop goes on, so one response can hold both queued and failed
		// ids. A null element fails unboxing outside the try and ends the call.
		for(long id: titleIds)
		{
			try 
			{
				requestSender.sendPitchWorkOrderCreateMessage (id, 
						trackingSiteExternalId, queueName, queuePos, templateName);
				response.getQueuedWorkOrders().add(id);
			} 
			catch (Exception e)
			{
				logger.error("Failed to queue work order for title: "+ id, e);
				response.getFailedIds().put(id, e.getLocalizedMessage());
			}
			
		}
		return response;
	}

	@Override
	public Boolean hasMPWithTrackingSites() throws NeptuneException
	{
		return siteManager.hasMPWithTrackingSites();
	}

	
}
