/*
 * Holds one TreEvent as a record: eventId carries the enum ordinal and name holds the constant's
 * text. setType and getType convert between the enum and name, and getType throws
 * IllegalArgumentException for a name that is not a constant. Equality and hashing look only at
 * eventId and the runtime class. The rule sets and dates are kept out of XML, and the rule sets
 * out of JSON as well.
 */
package com.sysavio.marvin.udt;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "event")
public class TreEventWrapper implements Serializable
{
	private static final long serialVersionUID = -5706704636595578642L;

	private Integer eventId;

	private String name;//corresponds to TreEvent enums

	private String description;

	/**
	 * The rule sets holding this event; they point back here through their events, so this side
	 * stays out of XML and JSON output.
	 */
	private Set<TreRuleSet> rules;

	private Date createDate;

	private Date updateDate;

	public TreEventWrapper()
	{

	}

	/**
	 * TreRuleSet passes the TreEvent ordinal here, then sets the name; getType fails on such an
	 * instance until a name is set.
	 */
	public TreEventWrapper(int eventId){
		this.eventId = eventId;
	}

	public void setEventId(Integer eventId)
	{
		this.eventId = eventId;
	}

	@XmlAttribute
	public Integer getEventId()
	{
		return eventId;
	}

	public void setName(String name){
		this.name = name;
	}

	@XmlElement
	public String getName(){
		return name;
	}

	public void setType(TreEvent eventType)
	{
		// Stores the constant's name, which is the text that getType parses back with valueOf.
		this.name = eventType.toString();
	}

	@XmlTransient
	public TreEvent getType()
	{
		return TreEvent.valueOf(name);
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@XmlTransient
	public String getDescription()
	{
		return description;
	}

	public void setRules(Set<TreRuleSet> rules)
	{
		this.rules = rules;
	}

	@XmlTransient
	@JsonIgnore
	public Set<TreRuleSet> getRules()
	{
		return rules;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	@XmlTransient
	public Date getCreateDate()
	{
		return createDate;
	}

	public void setUpdateDate(Date updateDate)
	{
		this.updateDate = updateDate;
	}

	@XmlTransient
	public Date getUpdateDate()
	{
		return updateDate;
	}

	@Override
	public boolean equals(Object o){
		// Classes are compared by canonical name, so an instance of a subclass is never equal to a
		// plain wrapper.
		if(!o.getClass().getCanonicalName().equals(this.getClass().getCanonicalName()))
			return false;
		TreEventWrapper e = (TreEventWrapper) o;
		if(e.eventId != eventId) return false;
		return true;
	}

	@Override
	public int hashCode(){
		// Hashing on eventId matches equals, so wrappers with the same id land in the same HashSet
		// bucket.
		return eventId;
	}
}
