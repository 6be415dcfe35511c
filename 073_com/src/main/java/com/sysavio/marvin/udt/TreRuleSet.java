package com.sysavio.marvin.udt;

import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.titlefilter.TitleFilter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder must list every property JAXB binds. Adding an XML-visible property without listing it
 * makes the JAXB context fail to build.
 */
@XmlRootElement(name = "ruleSet")
@XmlSeeAlso(TreMsoOverrrideRuleSet.class)
@XmlType(propOrder = {"ruleName", "version", "tpackage", "uuid", "runOnGlobal", "eventsHibernate", "scheduleRule", "filter", "rules", "sites", "enabled", "createDate", "updateDate", "order_"})
public class TreRuleSet implements Serializable, Comparable<TreRuleSet>
{
	private static final long serialVersionUID = 7197005489007721384L;

	private Integer ruleSetId;

	private String uuid;

	private List<TreRule> rules;

	private Set<TreEventWrapper> events;

	private Set<Site> sites;

	private Integer version;

	private String ruleName;

	private TrePackage tpackage;

	private TitleFilter filter;

	private Boolean runOnGlobal;

	private Boolean enabled;

	private Date createDate;

	private Date updateDate;

	private ScheduleRule scheduleRule;

	// Annotating the field puts order_ into the XML, while the @XmlTransient getter keeps it from
	// being mapped twice.
	@XmlElement(nillable = true)
	private Integer order_;

	@XmlTransient
	public Integer getOrder_() {
		return order_;
	}

	public void setOrder_(Integer order) {
		this.order_ = order;
	}

	public void setRules(List<TreRule> rules)
	{
		this.rules = rules;
	}

	@XmlElementWrapper(name = "rules", nillable = true)
	@XmlElement(name = "rule", nillable = true)
	public List<TreRule> getRules()
	{
		return rules;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	@XmlElement
	public Date getCreateDate()
	{
		return createDate;
	}

	public void setUpdateDate(Date updateDate)
	{
		this.updateDate = updateDate;
	}

	@XmlElement
	public Date getUpdateDate()
	{
		return updateDate;
	}

	// The existing set is cleared in place, so the same instance stays in use. A null argument
	// leaves the set empty, or null if there never was one.
	public void setEvents(Set<TreEvent> events)
	{
		if(this.events != null)//clear this set
			this.events.clear();
		if(events == null) return;
		if(this.events == null)
			this.events = new HashSet<TreEventWrapper>();
		for(TreEvent event : events){
			// Each event is stored by ordinal, so NORMALIZED becomes eventId 3.
			this.events.add(new TreEventWrapper(event.ordinal()));
		}
	}

	@XmlTransient
	public Set<TreEvent> getEvents()
	{
		// Always a new set, so adding to it does not change this rule set. Null events give an
		// empty set.
		HashSet<TreEvent> result = new HashSet<TreEvent>();
		if(events == null) return result;
		for(TreEventWrapper event : events){
			// The stored id indexes TreEvent.values(). An id outside 0 to 7 throws
			// ArrayIndexOutOfBoundsException.
			result.add(TreEvent.values()[event.getEventId()]);
		}
		return result;
	}

	// Takes the wrapper set as is, with no conversion or copy.
	public void setEventsHibernate(Set<TreEventWrapper> events)
	{
		this.events = events;
	}

	@XmlElementWrapper(name = "events", nillable = true)
	@XmlElement(name = "event", nillable = true)
	public Set<TreEventWrapper> getEventsHibernate()
	{
		return events;
	}

	public void setVersion(Integer version)
	{
		this.version = version;
	}

	@XmlElement
	public Integer getVersion()
	{
		return version;
	}

	public void setRuleName(String ruleName)
	{
		this.ruleName = ruleName;
	}

	@XmlElement
	public String getRuleName()
	{
		return ruleName;
	}

	public void setRuleSetId(Integer ruleSetId)
	{
		this.ruleSetId = ruleSetId;
	}

	@XmlAttribute
	public Integer getRuleSetId()
	{
		return ruleSetId;
	}

	/**
	 * @param filter
	 *            the filter to set
	 */
	public void setFilter(TitleFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * @return the filter
	 */
	@XmlElement(name = "titleFilter", nillable = true, required = true)
	public TitleFilter getFilter()
	{
		return filter;
	}

	public void setTpackage(TrePackage tpackage)
	{
		this.tpackage = tpackage;
	}

	@XmlElement(name = "package", nillable = true, required = true)
	public TrePackage getTpackage()
	{
		return tpackage;
	}

	public void setEnabled(Boolean enabled)
	{
		this.enabled = enabled;
	}

	@XmlElement(nillable = true, required = true)
	public Boolean getEnabled()
	{
		return enabled;
	}

	@Override
	public int compareTo(TreRuleSet comp)
	{
		// Orders ascending by ruleSetId. Both ids must be set.
		return ruleSetId - comp.getRuleSetId();
	}

	public void setRunOnGlobal(boolean runOnGlobal)
	{
		this.runOnGlobal = runOnGlobal;
	}

	@XmlElement(nillable = true)
	public boolean isRunOnGlobal()
	{
		return runOnGlobal;
	}

	@XmlElement(nillable = true)
	public UUID getUuid()
	{
		// Generated on first read and kept, so later reads return the same value. It is stored as
		// a string.
		if(uuid == null) uuid = UUID.randomUUID().toString();
		return UUID.fromString(uuid);
	}

	public void setUuid(UUID uuid)
	{
		// uuid must not be null.
		this.uuid = uuid.toString();
	}

	@XmlTransient
	public String getHibernateUuid(){
		// Uses the same lazy generation as getUuid, so whichever accessor is read first fixes the
		// value.
		if(uuid == null) uuid = UUID.randomUUID().toString();
		return uuid;
	}

	public void setHibernateUuid(String uuid)
	{
		// Stored without a format check. getUuid throws IllegalArgumentException if the string is
		// not a UUID.
		this.uuid = uuid;
	}

	public void setSites(Set<Site> sites) {
		this.sites = sites;
	}

	@XmlElementWrapper(name = "sites", nillable = true)
	@XmlElement(name = "site", nillable = true)
	public Set<Site> getSites() {
		return sites;
	}

	@XmlElement(nillable = true)
	public ScheduleRule getScheduleRule() {
		return scheduleRule;
	}

	public void setScheduleRule(ScheduleRule scheduleRule) {
		this.scheduleRule = scheduleRule;
	}



}
