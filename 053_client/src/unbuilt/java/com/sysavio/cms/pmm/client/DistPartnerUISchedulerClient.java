package com.sysavio.cms.pmm.client;

/**
 * Scheduler client for distribution partners.
 *
 */
public class DistPartnerUISchedulerClient extends PartnerUISchedulerClient {
	
	@Override
	public String getName()
	{
		// Name for the distribution partner kind of scheduler client.
		return "DISTRIBUTION";
	}
}
