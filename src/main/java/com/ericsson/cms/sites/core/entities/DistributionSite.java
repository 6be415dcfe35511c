/*
 * Holds the distribution settings of one site as a mutable bean, and always reports its type as
 * DISTRIBUTION. getParent walks the site's parents and returns the first logical one, if any. The
 * collection fields start empty, and their getters hand out the live collections, so a caller's
 * edits change the site directly. Most setters store the caller's reference as given, but the two
 * resource setters copy into the sets the site already holds.
 */
package com.ericsson.cms.sites.core.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A site that receives site copies of titles through a distribution work-order template, with
 * the options of that distribution: parameters of the template and of the export plug-in, retry
 * on failure, the sites it depends on and the resources it uses or monitors.
 */
public class DistributionSite extends Site {

	private static final long serialVersionUID = 1L;

	private String metadataFormat;
	/**
	 * A new site distributes automatically until another option is set.
	 */
	private DistributionOption distributionOption = DistributionOption.AUTOMATIC;
	private String distTemplateName;
	/**
	 * Starts as an empty map, so the getter returns null only after a setter has passed null.
	 */
	private Map<String, String> distConfParams = new HashMap<String, String>();
	private String exportPluginName;
	private Map<String, String> exportConfParams = new HashMap<String, String>();
	private CISMode cisMode;
	private Integer alertDelayPeriod;
	private List<String> fileLookupKeys = new ArrayList<String>();
	private ActionOnFailureOption actionOnFailure;
	private Integer retryAttempt;
	private Integer retryWaitTime;
	/**
	 * Both partial flags default to FALSE rather than null, so unboxing the is-getters is safe
	 * until a setter stores null.
	 */
	private Boolean partialDependsOnDistribution = Boolean.FALSE;
	private Boolean partialOfferDistribution = Boolean.FALSE;
	/**
	 * A list, so the order and duplicates of the given site numbers are kept.
	 */
	private List<Integer> dependsOnSites = new ArrayList<Integer>();
	/**
	 * Hash sets drop entries that AssociatedResource's equals and hashCode treat as the same.
	 */
	private Set<AssociatedResource> associatedResources = new HashSet<AssociatedResource>();
	private Set<AssociatedResource> monitoredResources = new HashSet<AssociatedResource>();

	@Override
	public SiteType getType() {
		return SiteType.DISTRIBUTION;
	}

	/** The logical site above this site, if any. */
	public LogicalSite getParent() {
		// Returns the first logical parent in the order getSiteParents yields them, so with
		// several logical parents, that order decides which one is returned.
		for (Site parent : getSiteParents()) {
			if (parent instanceof LogicalSite) {
				return (LogicalSite) parent;
			}
		}
		// Reached when there are no parents or none is a LogicalSite.
		return null;
	}

	public String getMetadataFormat() {
		return metadataFormat;
	}

	public void setMetadataFormat(String metadataFormat) {
		this.metadataFormat = metadataFormat;
	}

	public DistributionOption getDistributionOption() {
		return distributionOption;
	}

	public void setDistributionOption(DistributionOption distributionOption) {
		this.distributionOption = distributionOption;
	}

	public String getDistTemplateName() {
		return distTemplateName;
	}

	public void setDistTemplateName(String distTemplateName) {
		this.distTemplateName = distTemplateName;
	}

	public Map<String, String> getDistConfParams() {
		// The live map is returned, so callers can add parameters without calling the setter.
		return distConfParams;
	}

	public void setDistConfParams(Map<String, String> distConfParams) {
		this.distConfParams = distConfParams;
	}

	public String getExportPluginName() {
		return exportPluginName;
	}

	public void setExportPluginName(String exportPluginName) {
		this.exportPluginName = exportPluginName;
	}

	public Map<String, String> getExportConfParams() {
		return exportConfParams;
	}

	public void setExportConfParams(Map<String, String> exportConfParams) {
		this.exportConfParams = exportConfParams;
	}

	public CISMode getCisMode() {
		return cisMode;
	}

	public void setCisMode(CISMode cisMode) {
		this.cisMode = cisMode;
	}

	public Integer getAlertDelayPeriod() {
		return alertDelayPeriod;
	}

	public void setAlertDelayPeriod(Integer alertDelayPeriod) {
		this.alertDelayPeriod = alertDelayPeriod;
	}

	public List<String> getFileLookupKeys() {
		return fileLookupKeys;
	}

	public void setFileLookupKeys(List<String> fileLookupKeys) {
		// The caller's list is kept as is, so the caller's later changes to it show up here too.
		this.fileLookupKeys = fileLookupKeys;
	}

	public ActionOnFailureOption getActionOnFailure() {
		return actionOnFailure;
	}

	public void setActionOnFailure(ActionOnFailureOption actionOnFailure) {
		this.actionOnFailure = actionOnFailure;
	}

	public Integer getRetryAttempt() {
		return retryAttempt;
	}

	public void setRetryAttempt(Integer retryAttempt) {
		this.retryAttempt = retryAttempt;
	}

	public Integer getRetryWaitTime() {
		return retryWaitTime;
	}

	public void setRetryWaitTime(Integer retryWaitTime) {
		this.retryWaitTime = retryWaitTime;
	}

	public Boolean isPartialDependsOnDistribution() {
		return partialDependsOnDistribution;
	}

	public void setPartialDependsOnDistribution(Boolean partialDependsOnDistribution) {
		this.partialDependsOnDistribution = partialDependsOnDistribution;
	}

	public Boolean isPartialOfferDistribution() {
		return partialOfferDistribution;
	}

	public void setPartialOfferDistribution(Boolean partialOfferDistribution) {
		this.partialOfferDistribution = partialOfferDistribution;
	}

	public List<Integer> getDependsOnSites() {
		return dependsOnSites;
	}

	public void setDependsOnSites(List<Integer> dependsOnSites) {
		this.dependsOnSites = dependsOnSites;
	}

	public Set<AssociatedResource> getAssociatedResources() {
		return associatedResources;
	}

	/** Replaces the resources in the mapped set, which Hibernate keeps (it deletes those left out). */
	public void setAssociatedResources(Set<AssociatedResource> associatedResources) {
		// Clearing first and then adding gives replace semantics: if the set holds {B, C} and {A,
		// B} is passed, it ends as {A, B}. A null argument leaves the set empty.
		this.associatedResources.clear();
		if (associatedResources != null) {
			this.associatedResources.addAll(associatedResources);
		}
	}

	public Set<AssociatedResource> getMonitoredResources() {
		return monitoredResources;
	}

	/** Replaces the resources in the mapped set, which Hibernate keeps (it deletes those left out). */
	public void setMonitoredResources(Set<AssociatedResource> monitoredResources) {
		// This works the same way as setAssociatedResources, with the same result on null, and is
		// applied to the monitored set.
		this.monitoredResources.clear();
		if (monitoredResources != null) {
			this.monitoredResources.addAll(monitoredResources);
		}
	}
}
