/*
 * Collects what running rules against one Title produced: action messages, site ids, template
 * names, license ids, normalization changes, the packages whose rules ran, a priority and two
 * flags. merge folds another result for the same title into this one. It appends lists, unions
 * sets, only ever turns flags on and keeps the higher priority. Site ids and license ids are
 * created lazily on first use. getLicenseIds hands out a copy, while the other collection getters
 * return the fields themselves, so callers adding to those change this result.
 */
package com.sysavio.marvin.udt;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RuleResults implements Serializable {
	private static final long serialVersionUID = 1433377660067537742L;
	private Title title;
	private boolean modified;
	/**
	 * ranRuleType searches this set by package name rather than by membership.
	 */
	private Set<TrePackage> ruleTypesRun = new HashSet<TrePackage>();
	private List<String> templateNames = new ArrayList<String>();
	/**
	 * Stays null until the first addLicenseId; getLicenseIds returns an empty list meanwhile.
	 */
	private Set<Long> licenseIds;
	private List<ActionMessage> messages;
	private Set<Integer> siteIds;
	/**
	 * Null until first set; setPriority only ever raises it, never lowers it.
	 */
	private Priority priority;
	private boolean addedAssets = false;
	private List<NormalizationActionChange> changes = new ArrayList<NormalizationActionChange>();

	// Rule set id to its e-mail notification flag, for the validation rule sets that ran.
	private Map<Integer, Boolean> ruleSetEmailNotifyMap = new HashMap<Integer, Boolean>();

	/**
	 * siteIds, licenseIds and priority start null here; the other collections start empty.
	 */
	public RuleResults (Title title) {
		this.title = title;
		this.modified = false;
		messages = new ArrayList<ActionMessage>();
	}

	public RuleResults(Title title, boolean modified) {
		this(title);
		this.modified = modified;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public Title getTitle() {
		return title;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}
	/**
	 * @param messages the messages to set
	 */
	public void setMessages(List<ActionMessage> messages) {
		this.messages = messages;
	}

	/**
	 * @return the messages
	 */
	public List<ActionMessage> getMessages() {
		return messages;
	}

	/**
	 * @return the siteIds
	 */
	public Set<Integer> getSiteIds() {
		// Created on demand so that addSiteId and merge can add straight into the returned set.
		if(siteIds == null) siteIds = new HashSet<Integer>();
		return siteIds;
	}

	/**
	 * @param siteIds the siteIds to set
	 */
	public void setSiteIds(Set<Integer> siteIds) {
		this.siteIds = siteIds;
	}

	public void addSiteId(Integer siteId) {
		getSiteIds().add(siteId);
	}

	@Override
	public String toString() {
		String out = title.toString();
		out += " "+messages.toString();

		return out;
	}

	public void addRuleTypeRun(TrePackage tpackage){
		ruleTypesRun.add(tpackage);
	}

	/**
	 * A linear scan over the packages that ran, comparing each package's name with the given text;
	 * an empty set gives false.
	 */
	public boolean ranRuleType(String tpackage){
		for(TrePackage tpack : ruleTypesRun){
			if(tpack.getName().equals(tpackage)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Merges result into one
	 * @param rr RuleResults
	 */
	public void merge(RuleResults rr){
		// Runs only when the titles are equal, so a result for another title is ignored without
		// notice.
		if(rr.getTitle().equals(getTitle())){
			messages.addAll(rr.getMessages());
			getSiteIds().addAll(rr.getSiteIds());
			// The flags are only switched on, never off: true in either result stays true after
			// the merge.
			if(rr.isModified()) setModified(rr.isModified());
			if(rr.isAddedAssets()) setAddedAssets(rr.isAddedAssets());
			templateNames.addAll(rr.getTemplateNames());
			// Example: this HIGH and the other LOW keeps HIGH; this null and the other LOW takes
			// LOW. setPriority repeats the same test itself.
			if(priority == null || ((rr.priority != null) && rr.priority.ordinal() > priority.ordinal())) setPriority(rr.priority);
			if(rr.licenseIds != null){
				// Goes through addLicenseId so that the set is created when this result had none.
				for(Long licId : rr.licenseIds){
					addLicenseId(licId);
				}
			}
			changes.addAll(rr.changes);
			// When both maps hold the same rule set id, the merged-in flag wins.
			ruleSetEmailNotifyMap.putAll(rr.ruleSetEmailNotifyMap);
		}
	}
	/**
	 * True once any content processing template name has been recorded.
	 */
	public boolean ranContentProcessingTemplate(){
		return (templateNames.size() > 0);
	}
	/**
	 * @param templateNames the templateNames to set
	 */
	public void setTemplateNames(List<String> templateNames) {
		this.templateNames = templateNames;
	}
	/**
	 * @return the templateNames
	 */
	public List<String> getTemplateNames() {
		return templateNames;
	}

	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		// Example: with HIGH current, setting NORMAL or null is ignored and HIGHEST is taken.
		// While the current value is null, any value is taken, null included.
		if(this.priority == null || (priority != null && priority.ordinal() > this.priority.ordinal()))
		this.priority = priority;
	}

	public List<Long> getLicenseIds() {
		// A new list on each call, so changing it never touches this result; its order follows
		// HashSet iteration, not insertion.
		if(licenseIds == null) return new ArrayList<Long>();
		return new ArrayList<Long>(licenseIds);
	}
	public void addLicenseId(Long licenseId){
		if(licenseIds == null){
			licenseIds = new HashSet<Long>();
		}
		licenseIds.add(licenseId);
	}

	public void setAddedAssets(boolean addedAssets) {
		this.addedAssets = addedAssets;
	}

	public boolean isAddedAssets() {
		return addedAssets;
	}
	public void addChange(NormalizationActionChange change){
		this.changes.add(change);
	}
	public List<NormalizationActionChange> getChanges() {
		return changes;
	}





	public Map<Integer, Boolean> getRuleSetEmailNotifyMap() {
		return ruleSetEmailNotifyMap;
	}
}
