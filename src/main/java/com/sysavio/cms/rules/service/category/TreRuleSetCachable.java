package com.sysavio.cms.rules.service.category;

import com.ericsson.cms.criteria.ret.RetTree;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Transient, pre-loaded representation of a rule set holding the fields
 * most commonly used during rule execution, with the criteria kept as an
 * optimized tree and sites and MSOs kept as id sets.
 */
public class TreRuleSetCachable {

	TrePackage tpack;
	Date updateDate;
	Integer order;
	boolean enabled;
	private Set<TreEvent> events;
	private Integer ruleSetId;
	private String ruleName;
	private RetTree filter;
	private boolean hasCriteria;
	private List<TreRule> rules = new ArrayList<TreRule>();
	private Set<Integer> validSites;
	private Set<Integer> msos = new HashSet<Integer>();
	private boolean global;
	private CriteriaMode critMode;
	// The rule set this entry was made from, and its uuid.
	private TreRuleSet ruleSet;
	private String uuid;
	
	/**
	 * Clones all of the data from the persistence based ruleset to the
	 * transient based representation only containing the most commonly 
	 * used fields for execution.
	 * 
	 * @param rs
	 */
	public TreRuleSetCachable(TreRuleSet rs) {

		// rs must have a non-null site set and package, or this constructor throws a
		// NullPointerException. A null rule list is allowed, and a null filter is taken as an
		// empty one.
		ruleSet = rs;
		uuid = rs.getHibernateUuid();
		ruleSetId = rs.getRuleSetId();
		enabled = rs.getEnabled();
		updateDate = rs.getUpdateDate();
		events = rs.getEvents();
		order = rs.getOrder_();
		ruleName = rs.getRuleName();
		
		if(rs.getRules()!=null){
			// Rules are cloned one by one, while events are kept as returned by rs.
			for(TreRule r : rs.getRules()) getRules().add( r.clone());
		}
		
		TitleFilter titleFilter = rs.getFilter() != null ? rs.getFilter() : new TitleFilter();
		if(titleFilter.getRootNode()!=null) {
			// pre-load the criteria tree from the rule set's filter
			filter = titleFilter.getRootNode().getAsOptimizedTree();  
			hasCriteria = true;
		}else{
			// no criteria in the rule set: use an empty tree
			filter = new RetTree();
		}
		
		global = rs.isRunOnGlobal();
		
		// With no sites, validSites stays null until getSites is first called.
		if(!rs.getSites().isEmpty()) {
			
			validSites = new HashSet<Integer>();
			
			for(Site s : rs.getSites()) {
				validSites.add( s.getId() );
			}
		}
		
		critMode = titleFilter.getCriteriaMode();
		

		tpack = new TrePackage(rs.getTpackage().getName());
		
		// The && stops the cast for every other package. A rule set named "MSOOVERRIDE" must be a
		// TreMsoOverrrideRuleSet, or the cast throws.
		if(tpack.getName().equals("MSOOVERRIDE") && ((TreMsoOverrrideRuleSet)rs).getMsos() != null)
		{
			for(MSO mso: ((TreMsoOverrrideRuleSet)rs).getMsos())
			{
				// The id is narrowed to int through intValue().
				msos.add( new Integer(mso.getId().intValue()) );
			}
		}

	}
	
	
	/**
	 * Returns validSites
	 * @return 
	 */
	public Set<Integer> getSites() {
		// Created on first call, so callers always get a set and never null, even when rs had no
		// sites.
		if(validSites==null) validSites = new HashSet<Integer>();
		return validSites;
	}
	
	/**
	 * Returns if this set runs globablly or not. 
	 * @return boolean true or false
	 */
	public boolean isGlobal() {
		return global;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public Integer getOrder() {
		return order;
	}


	public boolean isEnabled() {
		return enabled;
	}

	public Set<TreEvent> getEvents() {
		return events;
	}


	public String getRuleName() {
		return ruleName;
	}

	public RetTree getFilter() {
		return filter;
	}
	
	public Integer getRuleSetId() {
		return ruleSetId;
	}


	public TrePackage getTpackage() {
		return tpack;
	}


	public List<TreRule> getRules() {
		return rules;
	}


	/**
	 * Returns true if this has Criteria associated with it, false if is an empty set.
	 * @return
	 */
	public boolean filterHasCriter() {
		return hasCriteria;
	}
	
	/**
	 * Retuns the Cachable cirtica mode for a given rule set.
	 * @return
	 */
	public CriteriaMode getCriteriaMode() {
		return critMode;
	}
	
	/**
	 * Sets a rule set to be enabled or not
	 * @param enabled
	 */
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	/**
	 * The int is boxed into the Integer field.
	 */
	public void setOrder(int order) {
		this.order = order;
	}


	public Set<Integer> getMsos() {
		return msos;
	}

	/**
	 * The rule set this entry was made from.
	 */
	public TreRuleSet getRuleSet() {
		return ruleSet;
	}

	public String getUuid() {
		return uuid;
	}
}
