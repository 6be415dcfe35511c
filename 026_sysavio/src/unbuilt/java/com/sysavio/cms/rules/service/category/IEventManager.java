/*
 * Declares the local EJB contract for reading events: list them all, fetch one by its string key,
 * or get the rule sets tied to an event name, failing with EventRetrivalException.
 */
package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * EJB used to perform fetch operations for TreEvent entities.
 */
@Local
public interface IEventManager  {

	public List<TreEvent> getEvents();
	
	public TreEvent getEvent(String event) throws EventRetrivalException;

	public Set<TreRuleSet> getRulesByEvent(String eventName) throws EventRetrivalException;

}
