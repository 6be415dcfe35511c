/*
 * Holds one rule set as a JAXB-mapped value object: its rules, events, sites, package, title
 * filter, flags and dates, written to XML in the propOrder sequence. Events are stored as
 * TreEventWrapper ordinals. getEvents and setEvents convert them to and from TreEvent, while the
 * eventsHibernate pair exposes the raw wrapper set, which is what gets marshalled. The uuid is
 * kept as a string and generated lazily by whichever uuid getter runs first. Rule sets sort by
 * ruleSetId.
 */
package com.sysavio.marvin.udt;

import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.titlefilter.TreTitleFilter;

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
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * TreRuleSet holds a list of rules (see TreRule) together with the events,
 * sites, package and title filter it belongs to.
 * 
 * @see TreEvent
 */
@XmlRootElement(name="ruleSet")
@XmlType(propOrder={
		"ruleName", 
		"version",
		"tpackage",
		"uuid",
		"runOnGlobal",
		"eventsHibernate",
		"filter",
		"rules",
		"sites",
		"enabled",
		"createDate",
		"updateDate",
		"order_"
		})
public class TreRuleSet implements Serializable, Comparable<TreRuleSet> {

	private static final long serialVersionUID = 7197005489007721384L;
	
	private Integer ruleSetId;
	
	private String uuid;
	
	private List<TreRule> rules;
	
	// events are kept as wrappers holding the TreEvent ordinal
	private Set<TreEventWrapper> events;
	
	private Set<Site> sites;
	
	private Integer version;
	
	private String ruleName;
	
	private TrePackage tpackage;
	
	private TreTitleFilter filter;
	
	private Boolean runOnGlobal;
	
	private Boolean enabled;
	
	private Date createDate;
	
	private Date updateDate;
	
	// The annotation sits on the field because the class has no setter for it, so JAXB binds the
	// field directly.
	@XmlElement(nillable=true)
	private Integer order_;
		
	public Integer getOrder_(){
		return order_;
	}
	
	public void setRules(List<TreRule> rules) {
		this.rules = rules;
	}

	@XmlElementWrapper(name="rules", nillable=true)
	@XmlElement(name="rule", nillable = true )
	public List<TreRule> getRules() {
		return rules;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement
	public Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@XmlElement
	public Date getUpdateDate() {
		return updateDate;
	}

	// A null argument clears the existing set and leaves it empty, or null if none was ever set.
	// Otherwise each event is stored by ordinal; an event with ordinal 2 becomes
	// TreEventWrapper(2).
	public void setEvents(Set<TreEvent> events) {
		// Clears in place instead of assigning a new set, so the instance installed through
		// setEventsHibernate is the one that changes.
		if ( this.events != null )
			this.events.clear();
		
		if ( events == null )
			return;
		
		if ( this.events == null )
			this.events = new HashSet<TreEventWrapper>();
		
		for (TreEvent event : events) 
			this.events.add( new TreEventWrapper( event.ordinal() ));
	}

	// Excluded from XML; events are marshalled only through getEventsHibernate.
	@XmlTransient
	public Set<TreEvent> getEvents() {
		// Builds a new set on each call, so changing the returned set does not change this rule
		// set.
		HashSet<TreEvent> result= new HashSet<TreEvent> ();
		if ( this.events == null )
			return result;
		
		for (TreEventWrapper event : this.events) 
			result.add(TreEvent.values()[ event.getEventId() ]);
		
		return result;
	}

	public void setEventsHibernate(Set<TreEventWrapper> events) {
		this.events = events;
	}

	@XmlElementWrapper(name="events", nillable=true)
	@XmlElement(name="event", nillable=true)
	public Set<TreEventWrapper> getEventsHibernate() {
		return this.events;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@XmlElement
	public Integer getVersion() {
		return version;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	@XmlElement
	public String getRuleName() {
		return ruleName;
	}

	public void setRuleSetId(Integer ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	@XmlAttribute
	public Integer getRuleSetId() {
		return ruleSetId;
	}

	public void setFilter(TreTitleFilter filter) {
		this.filter = filter;
	}

	@XmlElement(name="titleFilter", nillable=true, required=true)
	public TreTitleFilter getFilter() {
		return filter;
	}

	public void setTpackage(TrePackage tpackage) {
		this.tpackage = tpackage;
	}

	@XmlElement(name="package",nillable=true, required=true)
	public TrePackage getTpackage() {
		return tpackage;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the enabled
	 */
	@XmlElement(nillable=true, required=true)
	public Boolean getEnabled() {
		return enabled;
	}

	// Orders by id difference; ids 5 and 9 give -4, so 5 sorts first. A null id on either side
	// throws NullPointerException on unboxing.
	public int compareTo(TreRuleSet comp) {
		return ruleSetId - comp.getRuleSetId();
	}
	
	public void setRunOnGlobal(boolean runOnGlobal){
		this.runOnGlobal = runOnGlobal;
	}
	
	@XmlElement(nillable=true)
	public boolean isRunOnGlobal(){
		// A value that was never set (null) reads as false.
		return Boolean.TRUE.equals(this.runOnGlobal);
	}
	@XmlElement(nillable=true)
	public UUID getUuid() {
		// Reading has a side effect: the first call on a new instance stores a random id, and
		// later reads return that same id.
		if ( uuid == null )
			uuid = UUID.randomUUID().toString();
		// Parses the stored string on every call. A string set through setHibernateUuid that is
		// not in UUID form throws IllegalArgumentException here.
		return UUID.fromString( uuid );
	}
	public void setUuid(UUID uuid) {
		// Requires a non-null uuid.
		this.uuid = uuid.toString();
	}
	
	@XmlTransient
	public String getHibernateUuid() {
		if ( uuid == null )
			uuid = UUID.randomUUID().toString();
		return uuid;
	}
	public void setHibernateUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setSites(Set<Site> sites) {
		this.sites = sites;
	}

	@XmlElementWrapper(name="sites", nillable=true)
	@XmlElement(name="site", nillable=true)
	public Set<Site> getSites() {
		return this.sites;
	}
	
}
