package com.sysavio.marvin.udt;

import com.ericsson.cms.criteria.ChangesBuilder;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.titlefilter.TitleFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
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
@XmlType(propOrder = {"ruleName", "version", "tpackage", "uuid", "runOnGlobal", "eventsHibernate", "scheduleRule", "filter", "rules", "sites", "enabled", "createDate", "updateDate", "order_", "isEmailNotify", "ignoreInvalidSchedule", "batches", "jobLimit"})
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

	private boolean isEmailNotify;

	private boolean ignoreInvalidSchedule;

	private int batches;

	private int jobLimit;

	// Not stored: set by callers for one save or one answer.
	private boolean uiUpdate;

	private Integer packId;

	private String href;

	private int revision;

	private Collection<RuleSetRevisionSite> revisionSites;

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
			// Each event is stored by ordinal, so NORMALIZED becomes eventId 3, and named by its
			// constant.
			TreEventWrapper wrapper = new TreEventWrapper(event.ordinal());
			wrapper.setType(event);
			this.events.add(wrapper);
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
		return Boolean.TRUE.equals(runOnGlobal);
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




	@XmlElement(nillable = true)
	public boolean getIsEmailNotify() {
		return isEmailNotify;
	}

	public void setIsEmailNotify(boolean isEmailNotify) {
		this.isEmailNotify = isEmailNotify;
	}

	@XmlElement(nillable = true)
	public boolean isIgnoreInvalidSchedule() {
		return ignoreInvalidSchedule;
	}

	public void setIgnoreInvalidSchedule(boolean ignoreInvalidSchedule) {
		this.ignoreInvalidSchedule = ignoreInvalidSchedule;
	}

	@XmlElement(nillable = true)
	public int getBatches() {
		return batches;
	}

	public void setBatches(int batches) {
		this.batches = batches;
	}

	@XmlElement(nillable = true)
	public int getJobLimit() {
		return jobLimit;
	}

	public void setJobLimit(int jobLimit) {
		this.jobLimit = jobLimit;
	}

	/**
	 * True when the rule set comes from the rules console, which sends every editable field.
	 */
	@XmlTransient
	public boolean isUiUpdate() {
		return uiUpdate;
	}

	public void setUiUpdate(boolean uiUpdate) {
		this.uiUpdate = uiUpdate;
	}

	/**
	 * The package id given by a REST caller, used to look the package up.
	 */
	@XmlTransient
	public Integer getPackId() {
		return packId;
	}

	public void setPackId(Integer packId) {
		this.packId = packId;
	}

	@XmlAttribute
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * The revision this rule set was read from (0 for the current one).
	 */
	@XmlTransient
	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	/**
	 * The sites as they stood when a revision was saved.
	 */
	@XmlTransient
	public Collection<RuleSetRevisionSite> getRevisionSites() {
		return revisionSites;
	}

	public void setRevisionSites(Collection<RuleSetRevisionSite> revisionSites) {
		this.revisionSites = revisionSites;
	}

	/**
	 * A new empty rule set of this class; a subclass copies its own fields into it.
	 */
	protected TreRuleSet newInstance() {
		return new TreRuleSet();
	}

	/**
	 * A detached copy: the same field values in new collections, the rules cloned with their ids.
	 */
	public TreRuleSet copyRuleSet() {
		TreRuleSet copy = newInstance();
		copy.ruleSetId = ruleSetId;
		copy.uuid = uuid;
		copy.version = version;
		copy.ruleName = ruleName;
		copy.tpackage = tpackage;
		copy.filter = filter;
		copy.runOnGlobal = runOnGlobal;
		copy.enabled = enabled;
		copy.createDate = createDate;
		copy.updateDate = updateDate;
		copy.scheduleRule = scheduleRule;
		copy.order_ = order_;
		copy.isEmailNotify = isEmailNotify;
		copy.ignoreInvalidSchedule = ignoreInvalidSchedule;
		copy.batches = batches;
		copy.jobLimit = jobLimit;
		copy.revision = revision;
		copy.revisionSites = revisionSites;
		if (events != null) {
			copy.events = new HashSet<TreEventWrapper>(events);
		}
		if (sites != null) {
			copy.sites = new HashSet<Site>(sites);
		}
		if (rules != null) {
			copy.rules = new ArrayList<TreRule>();
			for (TreRule rule : rules) {
				copy.rules.add(rule.clone());
			}
		}
		return copy;
	}

	/**
	 * The copy kept for the rule cache once the entity is deleted: what identifies the rule set
	 * and its package.
	 */
	public TreRuleSet copyRuleSetForDelete() {
		TreRuleSet copy = newInstance();
		copy.ruleSetId = ruleSetId;
		copy.uuid = getHibernateUuid();
		copy.ruleName = ruleName;
		copy.tpackage = packageForSync();
		copy.order_ = order_;
		return copy;
	}

	/**
	 * A copy to send to the other cluster members: detached from the persistence context, with a
	 * package that does not carry its rule sets and event wrappers of its own (the stored wrappers'
	 * rule sets hold them back, a cycle whose wrappers have no id yet when a set of them is read
	 * back). The uuid is fixed here (as in the other copies), so that the copy and the stored rule
	 * set carry the same one.
	 */
	public TreRuleSet cloneForClusterSync() {
		TreRuleSet copy = copyRuleSet();
		copy.uuid = getHibernateUuid();
		copy.tpackage = packageForSync();
		copy.setEvents(getEvents());
		return copy;
	}

	private TrePackage packageForSync() {
		if (tpackage == null) {
			return null;
		}
		TrePackage pack = new TrePackage(tpackage.getName());
		pack.setPackageId(tpackage.getPackageId());
		pack.setVersion(tpackage.getVersion());
		pack.setCreateDate(tpackage.getCreateDate());
		pack.setUpdateDate(tpackage.getUpdateDate());
		return pack;
	}

	/**
	 * The state that an audit of the enabled flag needs.
	 */
	public TreRuleSet asAuditRuleSet() {
		return asAuditRuleSet(Boolean.TRUE.equals(enabled));
	}

	public TreRuleSet asAuditRuleSet(boolean enabled) {
		TreRuleSet copy = newInstance();
		copy.ruleSetId = ruleSetId;
		copy.uuid = getHibernateUuid();
		copy.ruleName = ruleName;
		copy.tpackage = tpackage;
		copy.enabled = enabled;
		return copy;
	}

	/**
	 * True when the enabled flag differs from the one of the given earlier state; false when there
	 * is no earlier state.
	 */
	public boolean statusChanges(TreRuleSet old) {
		return old != null && !Objects.equals(enabled, old.getEnabled());
	}

	/**
	 * True when anything that a user edits differs from the given earlier state, or when there is
	 * no earlier state.
	 */
	public boolean hasChanges(TreRuleSet existing) {
		if (existing == null) {
			return true;
		}
		if (!Objects.equals(ruleName, existing.ruleName) || !Objects.equals(enabled, existing.enabled)
				|| isEmailNotify != existing.isEmailNotify || ignoreInvalidSchedule != existing.ignoreInvalidSchedule
				|| batches != existing.batches || jobLimit != existing.jobLimit
				|| !Objects.equals(runOnGlobal, existing.runOnGlobal)
				|| !Objects.equals(getEvents(), existing.getEvents())
				|| new ChangesBuilder().appendFields(scheduleRule, existing.scheduleRule)
						.appendFields(filter, existing.filter).build()
				|| !siteIds(sites).equals(siteIds(existing.sites))) {
			return true;
		}
		List<TreRule> mine = rules == null ? new ArrayList<TreRule>() : rules;
		List<TreRule> theirs = existing.rules == null ? new ArrayList<TreRule>() : existing.rules;
		if (mine.size() != theirs.size()) {
			return true;
		}
		for (int i = 0; i < mine.size(); i++) {
			if (mine.get(i).hasChanges(theirs.get(i))) {
				return true;
			}
		}
		return false;
	}

	private static Set<Integer> siteIds(Set<Site> sites) {
		Set<Integer> ids = new HashSet<Integer>();
		if (sites != null) {
			for (Site site : sites) {
				ids.add(site.getId());
			}
		}
		return ids;
	}
}
