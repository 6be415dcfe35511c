/*
 * Translates sites in both directions between the REST resource classes and the backend site
 * entities, and keeps their partner records and status-plugin links in step. Inbound, convertSite
 * builds a new entity and updateSite overwrites an existing one. Both dispatch on the resource's
 * runtime type to shared per-type copiers, which rename distribution parameters from template
 * display names to variable names using the templates siteManager reports. Outbound,
 * convertFromBackendSite picks by SiteListDetail between a typed summary, a full copy with partner
 * and plugin names, and a recursive tree of child sites whose hrefs come from the request UriInfo.
 * Partner data goes through sitePartnerManager and partnerM, plugins through statusPluginManager,
 * and these collaborators are fields resolved when the helper is constructed.
 */
package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Property;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.distribution.TemplateVariable;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.resources.CmsSenderSite;
import com.sysavio.cms.services.resources.DistributionSite.DependsOnSites;
import com.sysavio.cms.services.resources.DistributionSite.DependsOnSites.DependsOnSite;
import com.sysavio.cms.services.resources.DistributionSite.DistConfParams;
import com.sysavio.cms.services.resources.DistributionSite.ExportConfParams;
import com.sysavio.cms.services.resources.LogicalSite;
import com.sysavio.cms.services.resources.LookupKeysType;
import com.sysavio.cms.services.resources.Partner;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

/**
 * Its only fields are the five service references set at construction, and no method writes to
 * them after that, so each new instance repeats the lookups.
 */
public class SiteServiceHelper {

	/**
	 * Reads the partner stored for a site id and creates one for a new site; used by the create,
	 * update and read paths.
	 */
	private ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil
			.injectInstance("cms/SitePartnerManager/local",
					ISitePartnerManager.class);

	/**
	 * Looked up from the workflow ServiceRegistry instead of being injected; updatePartner loads
	 * the partner record through it by context id and saves it back.
	 */
	private IPartnerManagement partnerM = (IPartnerManagement) ServiceRegistry.getDefault()
			.lookup(IPartnerManagement.class);

	/**
	 * Lists status plugins by type, reports which plugin is attached to a site, and associates or
	 * dissociates plugins.
	 */
	private IStatusPluginManager statusPluginManager = (IStatusPluginManager) InjectionUtil
			.injectInstance("cms/StatusPluginManager/local",
					IStatusPluginManager.class);

	/**
	 * Supplies distribution template metadata for parameter renaming, plus depends-on ids and site
	 * names for outbound conversion.
	 */
	private ISiteManager siteManager = (ISiteManager) InjectionUtil
			.injectInstance("cms/SiteManager/local", ISiteManager.class);

	/**
	 * Receives distribution site changes from notifyUpdate.
	 */
	private ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil
			.injectInstance("cms/SitesDepCacheService/local",
					ISitesDepCacheService.class);

	/**
	 * Builds a new backend entity from a resource and returns null when the resource is none of
	 * the four known kinds; in that case no common field is set either. CmsSenderSite is tested
	 * before the distribution resource because convertMadiapathSite casts the same object to both
	 * types, so a sender site would also pass the later test.
	 */
	@Transactional
	public Site convertSite(
			final com.sysavio.cms.services.resources.Site fromSite) {
		Site siteTo = null;
		if (fromSite instanceof CmsSenderSite) {
			siteTo = new MediapathDistributionSite();
			this.convertMadiapathSite(fromSite,
					(MediapathDistributionSite) siteTo);
		} else if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
			siteTo = new com.ericsson.cms.sites.core.entities.DistributionSite();
			this.convertDistributionSite(fromSite,
					(com.ericsson.cms.sites.core.entities.DistributionSite) siteTo);
		} else if (fromSite instanceof LogicalSite) {
			siteTo = new com.ericsson.cms.sites.core.entities.LogicalSite();
		} else if (fromSite instanceof com.sysavio.cms.services.resources.TrackingSite) {
			siteTo = new com.ericsson.cms.sites.core.entities.TrackingSite();
			// The alert delay must parse as a decimal integer: "30" gives 30, while "30s" throws
			// NumberFormatException out of the whole conversion.
			if(((com.sysavio.cms.services.resources.TrackingSite)fromSite).getAlertDelayPeriod()!=null)
			((com.ericsson.cms.sites.core.entities.TrackingSite)siteTo).setAlertDelayPeriod(Integer.valueOf(((com.sysavio.cms.services.resources.TrackingSite)fromSite).getAlertDelayPeriod()));
		}
		// Common fields are copied after the type-specific ones. A null activated flag is written
		// back into the request object as false, so the caller sees the default too and the new
		// entity starts inactive.
		if (siteTo != null) {
			siteTo.setName(fromSite.getName());
			siteTo.setExternalId(fromSite.getExternalID());
			siteTo.setDescription(fromSite.getDescription());
			if (fromSite.isActivated() == null)
				fromSite.setActivated(false);
			siteTo.setActive(fromSite.isActivated());
		}
		return siteTo;
	}

	/**
	 * Copies sender-site fields onto the given entity, both for a fresh entity and, through
	 * updateSite, for an existing one. Fields copied without a guard overwrite the old value, even
	 * with null. The guarded ones (depends-on, alert delay, lookup keys, retry settings) keep the
	 * old value when absent. The cast to the distribution resource relies on the sender resource
	 * being one.
	 */
	@Transactional
	private Site convertMadiapathSite(
			final com.sysavio.cms.services.resources.Site fromSite,
			final MediapathDistributionSite siteTo) {
		siteTo.setMetadataFormat(((CmsSenderSite) fromSite).getMetadataFormat());
		// DistributionOption.valueOf needs the exact constant name and throws
		// IllegalArgumentException for any other string, or NullPointerException for null.
		siteTo.setDistributionOption(DistributionOption
				.valueOf(((CmsSenderSite) fromSite).getDistributionOption()));
		// Depends-on ids are replaced only for the DEPENDSON option; for other options the entity
		// keeps whatever list it already had.
		if (((CmsSenderSite) fromSite).getDistributionOption()
				.equalsIgnoreCase(DistributionOption.DEPENDSON.name()))
			siteTo.setDependsOnSites(getListOfSiteIdsFromDependsOnSites(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
					.getDependsOnSites()));
		siteTo.setAssociatedGroupName(((CmsSenderSite) fromSite)
				.getAssociatedGroup());
		// Distribution parameters arrive keyed by display name and are stored keyed by the
		// variable names of the template named by the distribution configuration;
		// convertToMappedParams does the renaming.
		siteTo.setDistConfParams(convertDistParams(
				((CmsSenderSite) fromSite).getDistConfParams(),
				((com.sysavio.cms.services.resources.DistributionSite) fromSite).getDistributionConfiguration()));
		siteTo.setExportPluginName(((CmsSenderSite) fromSite)
				.getExportConfiguration());
		siteTo.setExportConfParams(convertConfParams(((CmsSenderSite) fromSite)
				.getExportConfParams()));
		// An absent associated resource clears the id instead of leaving the old one; a present
		// value must parse as a long.
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAssociatedResource() != null)
			siteTo.setAssociatedResourceId(Long
					.valueOf(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
							.getAssociatedResource()));
		else
			siteTo.setAssociatedResourceId(null);
		// The alert delay period is optional. When present it must be a decimal integer, or it
		// throws NumberFormatException.
		if (((CmsSenderSite) fromSite).getAlertDelayPeriod() != null)
			siteTo.setAlertDelayPeriod(Integer.valueOf(((CmsSenderSite) fromSite)
					.getAlertDelayPeriod()));
		// Lookup keys are replaced only when the holder is present; otherwise an existing entity
		// keeps its keys.
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getLookupKeys() != null)
			siteTo.setFileLookupKeys(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
					.getLookupKeys().getLookupKeies());
		siteTo.setDistTemplateName(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
				.getDistributionConfiguration());
		// Retry settings are all-or-nothing: all three strings must be present and non-empty, or
		// none is changed. For example, attempts "3" with an empty wait time leaves the action,
		// the attempts and the wait time as they were. Action names go through
		// ActionOnFailureOption.valueOf, so they must match a constant exactly.
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getActionOnFailure() != null
				&& ((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAttempts() != null
				&& ((com.sysavio.cms.services.resources.DistributionSite) fromSite).getWaitTimeToRetry() != null
				&& !((com.sysavio.cms.services.resources.DistributionSite) fromSite).getActionOnFailure()
						.isEmpty()
				&& !((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAttempts().isEmpty()
				&& !((com.sysavio.cms.services.resources.DistributionSite) fromSite).getWaitTimeToRetry()
						.isEmpty()) {
			siteTo.setActionOnFailure(ActionOnFailureOption
					.valueOf(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
							.getActionOnFailure()));
			siteTo.setRetryAttempt(Integer.valueOf((((com.sysavio.cms.services.resources.DistributionSite) fromSite)
					.getAttempts())));
			siteTo.setRetryWaitTime(Integer
					.valueOf((((com.sysavio.cms.services.resources.DistributionSite) fromSite)
							.getWaitTimeToRetry())));
		}
		return siteTo;
	}

	/**
	 * Converts tracking site
	 */
	@Transactional
	private void convertTrackingSite(
			final com.sysavio.cms.services.resources.Site fromSite,
			final TrackingSite backSite) {
		// As in convertSite, a null alert delay period is skipped; when present it must be a
		// decimal integer.
		if (((com.sysavio.cms.services.resources.TrackingSite) fromSite).getAlertDelayPeriod() != null)
			backSite.setAlertDelayPeriod(Integer.valueOf(((com.sysavio.cms.services.resources.TrackingSite) fromSite).getAlertDelayPeriod()));
	}

	/**
	 * Converts logical site
	 */
	@Transactional
	private Site convertLogicalSite(
			final com.sysavio.cms.services.resources.Site fromSite) {
		// Returns a bare logical entity without reading any field of the resource.
		final Site siteTo = new com.ericsson.cms.sites.core.entities.LogicalSite();
		return siteTo;
	}

	/**
	 * Converts distribution site
	 */
	@Transactional
	private DistributionSite convertDistributionSite(
			final com.sysavio.cms.services.resources.Site fromSite,
			final DistributionSite siteTo) {

		// Same copy rules as convertMadiapathSite, with every field read from the distribution
		// resource; unlike that method, this one also copies the CIS mode.
		siteTo.setMetadataFormat(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
				.getMetadataFormat());
		siteTo.setDistributionOption(DistributionOption
				.valueOf(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
						.getDistributionOption()));
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getDistributionOption()
				.equalsIgnoreCase(DistributionOption.DEPENDSON.name()))
			siteTo.setDependsOnSites(getListOfSiteIdsFromDependsOnSites(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
					.getDependsOnSites()));
		siteTo.setAssociatedGroupName(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
				.getAssociatedGroup());
		siteTo.setDistConfParams(convertDistParams(
				((com.sysavio.cms.services.resources.DistributionSite) fromSite).getDistConfParams(),
				((com.sysavio.cms.services.resources.DistributionSite) fromSite).getDistributionConfiguration()));
		siteTo.setExportPluginName(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
				.getExportConfiguration());
		siteTo.setExportConfParams(convertConfParams(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
				.getExportConfParams()));
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAssociatedResource() != null)
			siteTo.setAssociatedResourceId(Long
					.valueOf(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
							.getAssociatedResource()));
		else
			siteTo.setAssociatedResourceId(null);
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAlertDelayPeriod() != null)
			siteTo.setAlertDelayPeriod(Integer.valueOf(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
					.getAlertDelayPeriod()));
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getLookupKeys() != null)
			siteTo.setFileLookupKeys(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
					.getLookupKeys().getLookupKeies());
		siteTo.setDistTemplateName(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
				.getDistributionConfiguration());
		if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getActionOnFailure() != null
				&& ((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAttempts() != null
				&& ((com.sysavio.cms.services.resources.DistributionSite) fromSite).getWaitTimeToRetry() != null
				&& !((com.sysavio.cms.services.resources.DistributionSite) fromSite).getActionOnFailure()
						.isEmpty()
				&& !((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAttempts().isEmpty()
				&& !((com.sysavio.cms.services.resources.DistributionSite) fromSite).getWaitTimeToRetry()
						.isEmpty()) {
			siteTo.setActionOnFailure(ActionOnFailureOption
					.valueOf(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
							.getActionOnFailure()));
			siteTo.setRetryAttempt(Integer
					.valueOf((((com.sysavio.cms.services.resources.DistributionSite) fromSite).getAttempts())));
			siteTo.setRetryWaitTime(Integer
					.valueOf((((com.sysavio.cms.services.resources.DistributionSite) fromSite)
							.getWaitTimeToRetry())));
		}
		// CIS mode changes only when given, and CISMode.valueOf requires an exact constant name.
		if(((com.sysavio.cms.services.resources.DistributionSite) fromSite).getCisMode()!=null)
				siteTo.setCisMode(CISMode.valueOf(((com.sysavio.cms.services.resources.DistributionSite) fromSite).getCisMode()));
		return siteTo;
	}

	/**
	 * Flattens export parameter entries into a map. Null input yields an empty map, and a repeated
	 * key keeps the last entry's value.
	 */
	@Transactional
	private Map<String, String> convertConfParams(
			final ExportConfParams exportConfParams) {
		Map<String, String> exportParamsMap = new HashMap();
		if (exportConfParams != null) {
			List<ExportConfParams.Entry> entryList = exportConfParams
					.getEntries();
			for (ExportConfParams.Entry entry : entryList) {
				exportParamsMap.put(entry.getKey(), entry.getValue());
			}
		}
		return exportParamsMap;
	}

	/**
	 * Returns a new HashMap holding the renamed parameters. Parameters whose display name matches
	 * no variable of the template are not in it.
	 */
	@Transactional
	private Map<String, String> convertDistParams(
			final DistConfParams distConfParams, String templateName) {
		Map<String, String> mappedParams = convertToMappedParams(distConfParams, templateName);
		Map<String, String> distParamsMap = new HashMap();
		if (mappedParams != null) {
			for(Map.Entry<String, String> entry: mappedParams.entrySet()) { 
	            distParamsMap.put(entry.getKey(), entry.getValue()); 
	        } 
		}
		return distParamsMap;
	}

	/**
	 * Maps the display names of the given parameters to the variable names
	 * of the named distribution template.
	 */
	private Map<String, String> convertToMappedParams(
			final DistConfParams distConfParams, String templateName) {
		// Template metadata is fetched on every call, even when there are no parameters to rename.
		Map<String, String> params = new HashMap();
		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		if (distConfParams != null) {
			List<DistConfParams.Entry> entryList = distConfParams.getEntries();
			// For each entry, every template whose name equals templateName ignoring case is
			// scanned, along with each of its required variables. A variable whose mapped name
			// equals the entry key ignoring case receives the entry's value under the variable
			// name. Example: template "T1" has variable "seg_len" mapped as "Segment Length";
			// entry ("segment length", "6") then gives {"seg_len": "6"}. If two variables share a
			// mapped name, both receive the value.
			for (DistConfParams.Entry entry : entryList) {
				if (templatesInfo != null) {
					for (TemplateInfo templateInfo : templatesInfo) {
						String dName = templateInfo.getTemplateName();
						if(templateName.equalsIgnoreCase(dName)) {
							Map<String, TemplateVariable> variables = templateInfo.getRequiredVariables();
							if (variables != null) {
								for (Map.Entry<String, TemplateVariable> var : variables.entrySet()) {
									String name = var.getKey();						
									TemplateVariable value = var.getValue();
									String mappedName = value.getMappedName();
									if (mappedName.equalsIgnoreCase(entry.getKey()))
										params.put(name, entry.getValue());
								}
							}
						}
					}
				}
			}
		}
		return params;
	}

	/**
	 * Builds a resource for one backend site at the requested detail level. summary gives a plain
	 * Site carrying a type label; full gives the typed resource with its type fields, plugin names
	 * and, for distribution, sender and logical sites, the partner; treeSummary gives typed
	 * resources that nest their children recursively. Name, external id, description and
	 * activation are copied last at each level.
	 */
	@Transactional
	public com.sysavio.cms.services.resources.Site convertFromBackendSite(
			final Site site, final UriInfo uriInfo,
			final SiteListDetail siteListDetail) {

		com.sysavio.cms.services.resources.Site siteTo = null;

		if (siteListDetail.equals(SiteListDetail.summary)) {
			siteTo = new com.sysavio.cms.services.resources.Site();
			// Order matters: a MediapathDistributionSite is also cast to DistributionSite
			// elsewhere in this class, so it must be caught before the DistributionSite test.
			if (site instanceof MediapathDistributionSite) {
				siteTo.setType("cmsSenderSite");
			} else if (site instanceof DistributionSite) {
				siteTo.setType("distributionSite");
			} else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo.setType("logicalSite");
			} else if (site instanceof TrackingSite) {
				siteTo.setType("trackingSite");
			} else
				siteTo.setType(null);
		} else if (siteListDetail.equals(SiteListDetail.full)) {
			// Tracking sites get their alert delay and deployment plugin name here but no partner;
			// unknown kinds get a bare Site.
			if (site instanceof MediapathDistributionSite) {
				siteTo = convertMediapathDistributionFromBackEndSite(site,
						uriInfo);
			} else if (site instanceof DistributionSite) {
				siteTo = convertDistributionFromBackendSite(site, uriInfo);
			} else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo = convertLogicalSiteFromBackEndSite((com.ericsson.cms.sites.core.entities.LogicalSite) site);
			} else if (site instanceof TrackingSite) {
				siteTo = new com.sysavio.cms.services.resources.TrackingSite();
				if (((TrackingSite) site).getAlertDelayPeriod() != null) {
					((com.sysavio.cms.services.resources.TrackingSite) siteTo)
							.setAlertDelayPeriod(((TrackingSite) site)
									.getAlertDelayPeriod().toString());
				}
				((com.sysavio.cms.services.resources.TrackingSite) siteTo)
						.setDeploymentStatusPlugin(getPluginName(
								((TrackingSite) site).getId(),
								StatusPluginType.DEPLOYMENT_STATUS));
			} else {
				siteTo = new com.sysavio.cms.services.resources.Site();
			}
			// Partners are read only for the three kinds that setPartner creates partners for.
			if (site instanceof DistributionSite
					|| site instanceof com.ericsson.cms.sites.core.entities.LogicalSite
					|| site instanceof MediapathDistributionSite) {
				updateSitePartnerFromBackend(siteTo, site.getId());
			}

		} else if (siteListDetail.equals(SiteListDetail.treeSummary)) {

			// The type string selects the resource class and its child list in
			// convertFromBackEndSiteWithChildSites; tracking and unknown sites appear in the tree
			// without children.
			if (site instanceof MediapathDistributionSite) {
				siteTo = convertFromBackEndSiteWithChildSites(site, uriInfo,
						"cmssender");
			} else if (site instanceof DistributionSite) {
				siteTo = convertFromBackEndSiteWithChildSites(site, uriInfo,
						"distribution");
			} else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo = convertFromBackEndSiteWithChildSites(
						(com.ericsson.cms.sites.core.entities.LogicalSite) site,
						uriInfo, "logical");
			} else if (site instanceof TrackingSite) {
				siteTo = new com.sysavio.cms.services.resources.TrackingSite();
			} else
				siteTo = new com.sysavio.cms.services.resources.Site();

		}

		// Common fields are applied after the type-specific conversion and touch none of the
		// fields it set.
		siteTo.setName(site.getName());
		siteTo.setExternalID(site.getExternalId());
		siteTo.setDescription(site.getDescription());
		siteTo.setActivated(site.isActive());
		return siteTo;
	}

	/**
	 * Converts a site and, recursively through convertFromBackendSite with treeSummary, its whole
	 * subtree. siteType is expected to be "distribution", "cmssender" or "logical", which are the
	 * values the caller passes.
	 */
	@Transactional
	private com.sysavio.cms.services.resources.Site convertFromBackEndSiteWithChildSites(
			Site site, final UriInfo uriInfo, String siteType) {

		com.sysavio.cms.services.resources.Site siteTo = null;

		if (siteType.equals("distribution"))
			siteTo = new com.sysavio.cms.services.resources.DistributionSite();
		else if (siteType.equals("cmssender"))
			siteTo = new CmsSenderSite();
		else if (siteType.equals("logical"))
			siteTo = new LogicalSite();

		List<com.sysavio.cms.services.resources.Site> childrens = new ArrayList<com.sysavio.cms.services.resources.Site>();

		// Each child's href is the request's base URI and path plus the child id, with a slash
		// added only when the path lacks one. A path of sites/7 and child id 12 gives an href
		// ending in sites/7/12, and a path of sites/7/ gives the same. Deeper levels reuse the
		// same request path, so grandchildren are linked under the request path, not under their
		// parent.
		for (Site backendSite : site.getSiteChildren()) {

			com.sysavio.cms.services.resources.Site childSite = convertFromBackendSite(
					backendSite, uriInfo, SiteListDetail.treeSummary);
			String slash = "/";
			if (uriInfo.getPath().endsWith("/"))
				slash = "";
			String href = uriInfo.getBaseUri() + uriInfo.getPath().substring(0)
					+ slash + backendSite.getId();
			childSite.setHref(href);
			childrens.add(childSite);
		}

		// Children are appended only when there are some; otherwise the resource's child list
		// stays as the resource class created it.
		if (childrens != null && !(childrens.isEmpty())) {
			List<com.sysavio.cms.services.resources.Site> childSites = null;
			if (siteType.equals("distribution"))
				childSites = ((com.sysavio.cms.services.resources.DistributionSite) siteTo).getChildSites();
			else if (siteType.equals("cmssender"))
				childSites = ((CmsSenderSite) siteTo).getChildSites();
			else if (siteType.equals("logical"))
				childSites = ((LogicalSite) siteTo).getChildSites();
			childSites.addAll(childrens);
		}
		return siteTo;
	}

	/**
	 * Full outbound conversion for a sender site. Optional numbers are copied only when set, while
	 * missing retry settings become empty strings. Distribution parameters are renamed back to
	 * display names using the entity's template name. Depends-on ids come from siteManager, not
	 * from the entity, and each plugin name is looked up by site id.
	 */
	@Transactional	
	private com.sysavio.cms.services.resources.Site convertMediapathDistributionFromBackEndSite(
			final Site site, final UriInfo uriInfo) {
		com.sysavio.cms.services.resources.Site siteTo = null;
		siteTo = new CmsSenderSite();
		((CmsSenderSite) siteTo).setMetadataFormat(((MediapathDistributionSite) site)
				.getMetadataFormat());
		((CmsSenderSite) siteTo).setDistributionOption(((MediapathDistributionSite) site)
				.getDistributionOption().toString());
		((CmsSenderSite) siteTo).setAssociatedGroup(((MediapathDistributionSite) site)
				.getAssociatedGroupName());
		((CmsSenderSite) siteTo).setDistConfParams(getDistConfParams(
				((MediapathDistributionSite) site).getDistConfParams(), ((DistributionSite) site).getDistTemplateName()));
		((CmsSenderSite) siteTo).setExportConfiguration(((MediapathDistributionSite) site)
				.getExportPluginName());
		if (((MediapathDistributionSite) site).getAlertDelayPeriod() != null)
			((CmsSenderSite) siteTo).setAlertDelayPeriod(((MediapathDistributionSite) site)
					.getAlertDelayPeriod().toString());
		((CmsSenderSite) siteTo).setExportConfParams(getExportConfParams(((MediapathDistributionSite) site)
				.getExportConfParams()));
		if (((MediapathDistributionSite) site).getAssociatedResourceId() != null)
			((CmsSenderSite) siteTo).setAssociatedResource(((MediapathDistributionSite) site)
					.getAssociatedResourceId().toString());
		if (((DistributionSite) site).getFileLookupKeys() != null)
			addLookUpKeysFromBackend((com.sysavio.cms.services.resources.DistributionSite) siteTo,
					((DistributionSite) site).getFileLookupKeys());
		// Depends-on sites are listed only for the DEPENDSON option.
		if (((DistributionSite) site).getDistributionOption().equals(
				DistributionOption.DEPENDSON))
			addDependsOnSitesFromBackend((com.sysavio.cms.services.resources.DistributionSite) siteTo,
					siteManager.getDependsOnSites(site.getId()), uriInfo);
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setDistributionConfiguration(((DistributionSite) site)
						.getDistTemplateName());
		((CmsSenderSite) siteTo).setDistributionStatusPlugin(getPluginName(
				((MediapathDistributionSite) site).getId(),
				StatusPluginType.DISTRIBUTION_STATUS));
		((CmsSenderSite) siteTo).setDeploymentStatusPlugin(getPluginName(
				((MediapathDistributionSite) site).getId(),
				StatusPluginType.DEPLOYMENT_STATUS));
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setActionOnFailure(((DistributionSite) site).getActionOnFailure()==null?"":((DistributionSite) site)
				.getActionOnFailure().toString());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setAttempts(((DistributionSite) site).getRetryAttempt()==null?"":((DistributionSite) site)
				.getRetryAttempt().toString());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setWaitTimeToRetry(((DistributionSite) site).getRetryWaitTime()==null?"":((DistributionSite) site)
				.getRetryWaitTime().toString());
		return siteTo;
	}

	/**
	 * Returns an empty logical resource; the caller adds the common fields and the partner.
	 */
	@Transactional
	private LogicalSite convertLogicalSiteFromBackEndSite(
			final com.ericsson.cms.sites.core.entities.LogicalSite site) {
		final LogicalSite siteTo = new LogicalSite();
		return siteTo;
	}

	/**
	 * Same mapping as the sender-site conversion, producing a distribution resource. This one also
	 * outputs the CIS mode, as an empty string when unset.
	 */
	@Transactional	
	private com.sysavio.cms.services.resources.Site convertDistributionFromBackendSite(
			final Site site, final UriInfo uriInfo) {
		com.sysavio.cms.services.resources.Site siteTo = null;
		siteTo = new com.sysavio.cms.services.resources.DistributionSite();
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setMetadataFormat(((DistributionSite) site)
				.getMetadataFormat());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setDistributionOption(((DistributionSite) site)
						.getDistributionOption().toString());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setAssociatedGroup(((DistributionSite) site)
						.getAssociatedGroupName());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setDistConfParams(getDistConfParams(
				((DistributionSite) site).getDistConfParams(), ((DistributionSite) site).getDistTemplateName()));
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setExportConfiguration(((DistributionSite) site)
						.getExportPluginName());
		if (((DistributionSite) site).getAlertDelayPeriod() != null)
			((com.sysavio.cms.services.resources.DistributionSite) siteTo)
					.setAlertDelayPeriod(((DistributionSite) site)
							.getAlertDelayPeriod().toString());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setExportConfParams(getExportConfParams(((DistributionSite) site)
						.getExportConfParams()));
		if (((DistributionSite) site).getAssociatedResourceId() != null)
			((com.sysavio.cms.services.resources.DistributionSite) siteTo)
					.setAssociatedResource(((DistributionSite) site)
							.getAssociatedResourceId().toString());
		if (((DistributionSite) site).getFileLookupKeys() != null)
			addLookUpKeysFromBackend((com.sysavio.cms.services.resources.DistributionSite) siteTo,
					((DistributionSite) site).getFileLookupKeys());
		if (((DistributionSite) site).getDistributionOption().equals(
				DistributionOption.DEPENDSON))
			addDependsOnSitesFromBackend((com.sysavio.cms.services.resources.DistributionSite) siteTo,
					siteManager.getDependsOnSites(site.getId()), uriInfo);
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setDistributionConfiguration(((DistributionSite) site)
						.getDistTemplateName());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setDistributionStatusPlugin(getPluginName(
						((DistributionSite) site).getId(),
						StatusPluginType.DISTRIBUTION_STATUS));
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setDeploymentStatusPlugin(getPluginName(
				((DistributionSite) site).getId(),
				StatusPluginType.DEPLOYMENT_STATUS));
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setActionOnFailure(((DistributionSite) site)
						.getActionOnFailure()==null?"":((DistributionSite)site).getActionOnFailure().toString());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setAttempts(((DistributionSite) site)
				.getRetryAttempt()==null?"":((DistributionSite) site).getRetryAttempt().toString());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo)
				.setWaitTimeToRetry(((DistributionSite) site)
						.getRetryWaitTime()==null?"":((DistributionSite) site).getRetryWaitTime().toString());
		((com.sysavio.cms.services.resources.DistributionSite) siteTo).setCisMode(((DistributionSite) site)
				.getCisMode()==null?"":((DistributionSite) site).getCisMode().toString());
		return siteTo;
	}

	/**
	 * Shorthand for the full detail level.
	 */
	@Transactional
	public com.sysavio.cms.services.resources.Site convertFromBackendSite(
			final Site site, final UriInfo uriInfo) {

		return convertFromBackendSite(site, uriInfo, SiteListDetail.full);
	}

	/**
	 * Returns the "Display Name" entry from the configuration of the site's associated plugin of
	 * that type. It returns null when no plugin is associated, when its configuration is null or
	 * empty, or when the entry is missing. The value is cast to String, so a non-string entry
	 * throws ClassCastException.
	 */
	@Transactional
	private String getPluginName(final Integer siteId,
			StatusPluginType status) {
		// get the status plugin of the given type associated with the site
		String pluginName = null;
		IStatusPlugin statusPlugin = statusPluginManager
				.getAssociatedPluginForSite(siteId, status);

		if (statusPlugin != null) {
			Map<String, Object> configurationMap = statusPlugin
					.getConfiguration();
			if (configurationMap != null && !(configurationMap.isEmpty())) {
				pluginName = (String) configurationMap.get("Display Name");
				if (pluginName != null)
					return pluginName;
			} else
				return pluginName;
		}
		return pluginName;
	}

	/**
	 * Rebuilds export parameter entries from the map in its iteration order; a null or empty map
	 * gives null instead of an empty element.
	 */
	@Transactional
	private ExportConfParams getExportConfParams(Map<String, String> exportConfParams) {

		ExportConfParams params = null;
		if (exportConfParams != null && !(exportConfParams.isEmpty())) {
			params = new ExportConfParams();
			for (Map.Entry mapEntry : exportConfParams.entrySet()) {
				ExportConfParams.Entry e = new ExportConfParams.Entry();
				e.setKey((String) mapEntry.getKey());
				e.setValue((String) mapEntry.getValue());
				params.getEntries().add(e);
			}
			return params;
		}
		return params;
	}

	/**
	 * Renames variable names to template display names before building the entries. It returns
	 * null when nothing is left after renaming, which includes a null or blank template name.
	 */
	@Transactional
	private DistConfParams getDistConfParams(final Map<String, String> distConfParams, String dName) {

		DistConfParams params = null;
		Map<String, String> convertedParams = convertToDisplayNames(distConfParams, dName);
		if (convertedParams != null && !(convertedParams.isEmpty())) {
			params = new DistConfParams();
			for (Map.Entry mapEntry : convertedParams.entrySet()) {
				DistConfParams.Entry e = new DistConfParams.Entry();
				e.setKey((String) mapEntry.getKey());
				e.setValue((String) mapEntry.getValue());
				params.getEntries().add(e);
			}
			return params;
		}
		return params;
	}

	/**
	 * Maps the variable names of the given parameters to the display names
	 * of the named distribution template.
	 */
	private Map<String, String> convertToDisplayNames(
			final Map<String, String> distConfParams, String dName) {
		// Inverse of convertToMappedParams: an entry whose key equals a required variable's name
		// ignoring case is stored under that variable's mapped name. With the earlier example,
		// {"seg_len": "6"} becomes {"Segment Length": "6"}. Keys matching no variable are dropped,
		// and a null or empty dName gives an empty map.
		Map<String, String> params = new HashMap();
		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		if (distConfParams != null && dName != null && !(dName.isEmpty())) {
			for (Map.Entry<String, String> entry : distConfParams.entrySet()) {
				if (templatesInfo != null) {
					for (TemplateInfo templateInfo : templatesInfo) {
						String templateDisplayName = templateInfo.getTemplateName();
						if(dName.equalsIgnoreCase(templateDisplayName)) {
							Map<String, TemplateVariable> variables = templateInfo.getRequiredVariables();
							if (variables != null) {
								for (Map.Entry<String, TemplateVariable> var : variables.entrySet()) {
									String name = var.getKey();						
									TemplateVariable value = var.getValue();
									String mappedName = value.getMappedName();
									if (name.equalsIgnoreCase(entry.getKey()))
										params.put(mappedName, entry.getValue());
								}
							}
						}
					}
				}
			}
		}
		return params;	
	}

	/**
	 * Builds an unsaved SitePartner from the partner embedded in a sender, distribution or logical
	 * resource. A missing partner is replaced in the request object by an empty one, so each
	 * copied field then comes from that empty Partner. Any other resource kind yields an empty
	 * SitePartner.
	 */
	@Transactional
	public SitePartner createSitePartner(final com.sysavio.cms.services.resources.Site fromSite) {
		SitePartner partner = new SitePartner();
		if (fromSite instanceof CmsSenderSite) {
			if (((CmsSenderSite) fromSite).getPartner() == null)
				((CmsSenderSite) fromSite).setPartner(new Partner());
			partner.setProviderId(((CmsSenderSite) fromSite).getPartner()
					.getProviderId());
			partner.setLookupKey(((CmsSenderSite) fromSite).getPartner()
					.getLookupKey());
			Contact contact = new Contact();
			contact.setFirstName(((CmsSenderSite) fromSite).getPartner()
					.getFirstName());
			contact.setLastName(((CmsSenderSite) fromSite).getPartner()
					.getLastName());
			contact.setEmail(((CmsSenderSite) fromSite).getPartner().getEmail());
			partner.setContact(contact);
			partner.setProperties(convertPartnerProperties(((CmsSenderSite) fromSite)
					.getPartner().getProperties()));
		} else if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
			if (((com.sysavio.cms.services.resources.DistributionSite) fromSite).getPartner() == null)
				((com.sysavio.cms.services.resources.DistributionSite) fromSite).setPartner(new Partner());
			partner.setProviderId(((com.sysavio.cms.services.resources.DistributionSite) fromSite).getPartner()
					.getProviderId());
			partner.setLookupKey(((com.sysavio.cms.services.resources.DistributionSite) fromSite).getPartner()
					.getLookupKey());
			Contact contact = new Contact();
			contact.setFirstName(((com.sysavio.cms.services.resources.DistributionSite) fromSite).getPartner()
					.getFirstName());
			contact.setLastName(((com.sysavio.cms.services.resources.DistributionSite) fromSite).getPartner()
					.getLastName());
			contact.setEmail(((com.sysavio.cms.services.resources.DistributionSite) fromSite).getPartner()
					.getEmail());
			partner.setContact(contact);
			partner.setProperties(convertPartnerProperties(((com.sysavio.cms.services.resources.DistributionSite) fromSite)
					.getPartner().getProperties()));
		} else if (fromSite instanceof LogicalSite) {
			if (((LogicalSite) fromSite).getPartner() == null)
				((LogicalSite) fromSite).setPartner(new Partner());
			partner.setProviderId(((LogicalSite) fromSite).getPartner()
					.getProviderId());
			partner.setLookupKey(((LogicalSite) fromSite).getPartner()
					.getLookupKey());
			Contact contact = new Contact();
			contact.setFirstName(((LogicalSite) fromSite).getPartner()
					.getFirstName());
			contact.setLastName(((LogicalSite) fromSite).getPartner()
					.getLastName());
			contact.setEmail(((LogicalSite) fromSite).getPartner().getEmail());
			partner.setContact(contact);
			partner.setProperties(convertPartnerProperties(((LogicalSite) fromSite)
					.getPartner().getProperties()));
		}

		return partner;
	}

	/**
	 * Creates and stores a partner only for the three backend kinds that have partners, so
	 * tracking sites are skipped. The partner is keyed by siteTo's id, so the site needs its id
	 * before this call.
	 */
	@Transactional
	public void setPartner(final Site siteTo,  final com.sysavio.cms.services.resources.Site fromSite) {
		if (siteTo instanceof DistributionSite
				|| siteTo instanceof com.ericsson.cms.sites.core.entities.LogicalSite || siteTo instanceof MediapathDistributionSite){
			SitePartner partner = createSitePartner(fromSite);
			sitePartnerManager.createPartnerForSite(siteTo.getId(), partner);
		}
	}

	/**
	 * Turns property entries into backend Property objects in the same order; null properties or a
	 * null entry list give an empty list.
	 */
	@Transactional
	private List<Property> convertPartnerProperties(final Partner.Properties properties) {
		List<Property> cpList = new ArrayList<Property>();
		if (properties != null) {
			List<Partner.Properties.Entry> list = properties.getEntries();
			if (list != null) {
				for (Partner.Properties.Entry entry : list) {
					Property p = new Property(entry.getKey(), entry.getValue());
					cpList.add(p);
				}
			}
		}
		return cpList;
	}

	/**
	 * Applies a resource onto an existing entity in place. The entity is cast to the kind that
	 * matches the resource, so a resource of one kind paired with an entity of another throws
	 * ClassCastException. Unlike convertSite, a null activated flag leaves the entity's active
	 * state unchanged. Name, external id and description are always overwritten, even with null.
	 */
	@Transactional
	public void updateSite(
			final com.sysavio.cms.services.resources.Site fromSite,
			final Site backSite) {
		if (fromSite instanceof CmsSenderSite)
			convertMadiapathSite(fromSite,
					(MediapathDistributionSite) backSite);
		else if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite)
			convertDistributionSite(fromSite, (DistributionSite) backSite);
		else if (fromSite instanceof LogicalSite) {
			// logical sites have no type specific attributes to update
		} else if (fromSite instanceof com.sysavio.cms.services.resources.TrackingSite)
			convertTrackingSite(fromSite, (TrackingSite) backSite);
		backSite.setName(fromSite.getName());
		backSite.setExternalId(fromSite.getExternalID());
		backSite.setDescription(fromSite.getDescription());
		if (fromSite.isActivated() != null)
			backSite.setActive(fromSite.isActivated());
	}

	/**
	 * Updates the partner record linked to the site. The site's SitePartner supplies the context
	 * id and partnerM loads the partner by it. Its fields are then replaced from the resource's
	 * partner, or cleared when the resource has none, and partnerM saves it. Nothing happens when
	 * the site has no SitePartner. fromSite is cast by the entity's kind, so both must be of
	 * matching kinds.
	 */
	@Transactional
	public void updatePartner(final Site backSite, final com.sysavio.cms.services.resources.Site fromSite) {
		if (backSite instanceof DistributionSite
				|| backSite instanceof com.ericsson.cms.sites.core.entities.LogicalSite || backSite instanceof MediapathDistributionSite){
			SitePartner associatedPartner = new SitePartner();
			associatedPartner = sitePartnerManager.get(backSite.getId());
			if (associatedPartner != null) {
				com.sysavio.watchpoint.pmm.entities.Partner p = partnerM
						.getPartnerByContextId(associatedPartner
								.getContextId());
				// The sender entity is tested before DistributionSite for the same reason as in
				// convertFromBackendSite.
				if (backSite instanceof MediapathDistributionSite) {
					Partner uiPartner = ((CmsSenderSite) fromSite)
							.getPartner();
					if (uiPartner != null)
						copyPartner(p, uiPartner);
					else
						copyNullPartner(p);
				} else if (backSite instanceof DistributionSite) {
					Partner uiPartner = ((com.sysavio.cms.services.resources.DistributionSite) fromSite)
							.getPartner();
					if (uiPartner != null)
						copyPartner(p, uiPartner);
					else
						copyNullPartner(p);
				} else if (backSite instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
					Partner uiPartner = ((LogicalSite) fromSite)
							.getPartner();
					if (uiPartner != null)
						copyPartner(p, uiPartner);
					else
						copyNullPartner(p);
				}

				partnerM.updateServicePartner(p);
			}
		}
	}

	/**
	 * Clears the provider id, lookup key, contact and properties; used when the request omits the
	 * partner.
	 */
	private void copyNullPartner(
			com.sysavio.watchpoint.pmm.entities.Partner p) {
		p.setProviderId(null);
		p.setLookupKey(null);
		p.setContact(null);
		p.setProperties(null);
	}

	/**
	 * Overwrites the partner's fields from the request. It reuses the existing contact when there
	 * is one, otherwise it creates one linked back to the partner. Properties are replaced as a
	 * whole list, so properties missing from the request are dropped.
	 */
	private void copyPartner(com.sysavio.watchpoint.pmm.entities.Partner p,
			Partner uiPartner) {

		p.setProviderId(uiPartner.getProviderId());
		p.setLookupKey(uiPartner.getLookupKey());
		PartnerContact pc = p.getContact();
		if (pc == null) {
			pc = new PartnerContact();
			pc.setPartner(p);
		}
		pc.setFirstName(uiPartner.getFirstName());
		pc.setLastName(uiPartner.getLastName());
		pc.setEmail(uiPartner.getEmail());
		p.setContact(pc);
		p.setProperties(updatePartnerProperties(uiPartner.getProperties()));
	}

	/**
	 * Same as convertPartnerProperties, but produces the ContainerProperty objects that partnerM
	 * stores.
	 */
	@Transactional
	private List<ContainerProperty> updatePartnerProperties(final Partner.Properties properties) {
		List<ContainerProperty> cpList = new ArrayList<ContainerProperty>();
		if (properties != null) {
			List<Partner.Properties.Entry> list = properties.getEntries();
			if (list != null) {
				for (Partner.Properties.Entry entry : list) {
					ContainerProperty p = new ContainerProperty(entry.getKey(),
							entry.getValue());
					cpList.add(p);
				}
			}
		}
		return cpList;
	}

	/**
	 * Attaches the stored partner to a resource and sets nothing when the site has none. The
	 * contact must exist, because its fields are read without a check. Properties become null when
	 * the stored list is null or empty.
	 */
	@Transactional
	private void updateSitePartnerFromBackend(
			final com.sysavio.cms.services.resources.Site siteTo,
			final Integer id) {

		SitePartner sitePartner = sitePartnerManager.get(id);
		if (sitePartner != null) {
			Partner p = new Partner();
			p.setProviderId(sitePartner.getProviderId());
			p.setLookupKey(sitePartner.getLookupKey());
			p.setFirstName(sitePartner.getContact().getFirstName());
			p.setLastName(sitePartner.getContact().getLastName());
			p.setEmail(sitePartner.getContact().getEmail());
			p.setProperties(convertPropertiesFromBackend(sitePartner
					.getProperties()));
			if (siteTo instanceof CmsSenderSite)
				((CmsSenderSite)siteTo).setPartner(p);
			else if (siteTo instanceof com.sysavio.cms.services.resources.DistributionSite)
				((com.sysavio.cms.services.resources.DistributionSite)siteTo).setPartner(p);
			else if (siteTo instanceof LogicalSite)
				((LogicalSite)siteTo).setPartner(p);
		}
	}

	/**
	 * Returns null, not an empty holder, for a null or empty list.
	 */
	@Transactional
	private Partner.Properties convertPropertiesFromBackend(
			final List<Property> properties) {
		Partner.Properties props = null;
		if (properties != null && !(properties.isEmpty())) {
			props = new Partner.Properties();
			for (Property p : properties) {
				Partner.Properties.Entry e = new Partner.Properties.Entry();
				e.setKey(p.getName());
				e.setValue(p.getValue());
				props.getEntries().add(e);
			}
		}
		return props;
	}

	/**
	 * Returns the last path segment of an href, ignoring one trailing slash: "sites/42" and
	 * "sites/42/" both give "42". An href with no slash is returned whole, and null gives null.
	 */
	public String getIdFromHref(String href) {
		String id = null;
		if (href != null) {
			if (!href.endsWith("/"))
				id = href.substring(href.lastIndexOf("/") + 1);
			else {
				String temp = href.substring(0, href.lastIndexOf("/"));
				id = temp.substring(temp.lastIndexOf("/") + 1);
			}
		}
		return id;
	}

	/**
	 * Brings the site's status plugins in line with the names in the request. For
	 * distribution-type resources both distribution and deployment plugins are handled; for
	 * tracking resources only deployment plugins are. A non-empty name is resolved to a plugin
	 * instance id and associated, and monitoring starts only when the site is active. An empty or
	 * missing name dissociates the current plugin of that type, and a name that matches no plugin
	 * changes nothing. Logical sites are skipped.
	 */
	@Transactional
	public void associatePlugins(final Site site,
			final com.sysavio.cms.services.resources.Site metadata) {
		
		if (site instanceof DistributionSite
				|| site instanceof TrackingSite || site instanceof MediapathDistributionSite) {
			boolean startMonitoring = false;

			if (site.isActive()) {
				startMonitoring = true;
			}
			Collection<IStatusPlugin> distPlugins = statusPluginManager
					.getPlugins(StatusPluginType.DISTRIBUTION_STATUS);
			Collection<IStatusPlugin> deploymentPlugins = statusPluginManager
					.getPlugins(StatusPluginType.DEPLOYMENT_STATUS);

			// A sender resource also passes this test, since this class handles it as a
			// distribution resource throughout.
			if (metadata instanceof com.sysavio.cms.services.resources.DistributionSite) {
				if (((com.sysavio.cms.services.resources.DistributionSite) metadata)
						.getDistributionStatusPlugin() != null
						&& !((com.sysavio.cms.services.resources.DistributionSite) metadata)
								.getDistributionStatusPlugin().isEmpty()) {

					String distPluginId = getPluginId(
							distPlugins,
							((com.sysavio.cms.services.resources.DistributionSite) metadata)
									.getDistributionStatusPlugin());
					if (distPluginId != null)
						statusPluginManager.associate(distPluginId,
								StatusPluginType.DISTRIBUTION_STATUS,
								site.getId(), startMonitoring);
				} else
					disassociatePlugin(site.getId(),
							StatusPluginType.DISTRIBUTION_STATUS, distPlugins);
				if (((com.sysavio.cms.services.resources.DistributionSite) metadata).getDeploymentStatusPlugin() != null
						&& !((com.sysavio.cms.services.resources.DistributionSite) metadata)
								.getDeploymentStatusPlugin().isEmpty()) {

					String deplPluginId = getPluginId(
							deploymentPlugins,
							((com.sysavio.cms.services.resources.DistributionSite) metadata)
									.getDeploymentStatusPlugin());
					if (deplPluginId != null) {
						statusPluginManager.associate(deplPluginId,
								StatusPluginType.DEPLOYMENT_STATUS,
								site.getId(), startMonitoring);
					}
				} else
					disassociatePlugin(site.getId(),
							StatusPluginType.DEPLOYMENT_STATUS,
							deploymentPlugins);
			} else if (metadata instanceof com.sysavio.cms.services.resources.TrackingSite) {
				if (((com.sysavio.cms.services.resources.TrackingSite) metadata).getDeploymentStatusPlugin() != null
						&& !((com.sysavio.cms.services.resources.TrackingSite) metadata).getDeploymentStatusPlugin()
								.isEmpty()) {
					String deplPluginId = getPluginId(
							deploymentPlugins,
							((com.sysavio.cms.services.resources.TrackingSite) metadata).getDeploymentStatusPlugin());
					if (deplPluginId != null)
						statusPluginManager.associate(deplPluginId,
								StatusPluginType.DEPLOYMENT_STATUS,
								site.getId(), startMonitoring);
				} else
					disassociatePlugin(site.getId(),
							StatusPluginType.DEPLOYMENT_STATUS,
							deploymentPlugins);

			}
		}
	}

	/**
	 * Finds the plugin currently associated with the site by its display name, resolves it to an
	 * instance id within the given plugins, and dissociates it from this site alone. It does
	 * nothing when no plugin is associated or its name is not found. Callers pass the plugin list
	 * for the same status type.
	 */
	@Transactional
	private void disassociatePlugin(final Integer id,
			final StatusPluginType status,
			final Collection<IStatusPlugin> distPlugins) {
		Collection<Integer> siteIds = new ArrayList<Integer>();
		siteIds.add(id);
		String assosiatedPluginName = getPluginName(id, status);
		if (assosiatedPluginName != null) {
			String associatedPluginId = getPluginId(distPlugins,
					assosiatedPluginName);
			if (associatedPluginId != null)
				statusPluginManager.dissociate(associatedPluginId, status,
						siteIds);
		}
	}

	/**
	 * Scans every configuration of every plugin and returns the instance id of the first whose
	 * Display Name equals pluginName ignoring case. It returns null when plugins is null or
	 * nothing matches. When names repeat, the winner depends on the iteration order of the plugin
	 * collection and the configuration maps.
	 */
	@Transactional
	public String getPluginId(Collection<IStatusPlugin> plugins,
			String pluginName) {
		String instanceId = null;

		if (plugins != null) {
			for (IStatusPlugin plugin : plugins) {
				Map<String, Map<String, Object>> multiConfigurationMap = plugin.getMultiConfiguration();
				if(multiConfigurationMap!=null && !(multiConfigurationMap.isEmpty())) {
					Iterator multiConfigIterator = multiConfigurationMap.entrySet().iterator();
					while(multiConfigIterator.hasNext()) {
						Map.Entry pairs = (Map.Entry)multiConfigIterator.next();
						Map<String, Object> propMap = (Map<String, Object>) pairs.getValue();
						instanceId = createPluginId(propMap, pluginName, plugin.getId());
						if(instanceId!=null)
							return instanceId;
					}
				}
			}
		}
		return instanceId;
	}

	/**
	 * Builds the instance id of a plugin configuration whose display name
	 * matches the given plugin name, or returns null.
	 */
	@Transactional
	private String createPluginId(final Map<String, Object> propMap, String pluginName, String id) {
	
		// The instance id joins the part of the plugin id before the first '#' with the
		// configuration's Configuration ID. Plugin id "p" with Configuration ID "3" gives "p#3",
		// and "p#1" also gives "p#3". An id such as "p#" splits into a single part and gives null,
		// as does a Display Name that does not match.
		String displayName = (String) propMap.get("Display Name");
		String instanceId = null;
		if(displayName!=null && displayName.equalsIgnoreCase(pluginName)) {
			if(id!=null){
				if(id.contains("#")){
					String idArray[] = id.split("#");
					if(idArray.length > 1)
					instanceId = idArray[0] + "#" + (String)propMap.get("Configuration ID");
				}
				else
					instanceId  = id + "#" + (String)propMap.get("Configuration ID");
			}
		}
		return instanceId;
	}

	/**
	 * Collects the ids of the depends-on entries in order, keeping duplicates; null input gives an
	 * empty list.
	 */
	public List<Integer> getListOfSiteIdsFromDependsOnSites(
			DependsOnSites dependsOnSites) {
		List<Integer> dependentSiteIds = new ArrayList<Integer>();
		if (dependsOnSites != null) {
			List<DependsOnSite> listOfDependentSite = dependsOnSites
					.getDependsOnSite();
			for (DependsOnSite site : listOfDependentSite) {
				dependentSiteIds.add(site.getId());
			}
			return dependentSiteIds;
		}
		return dependentSiteIds;
	}

	/**
	 * Only distribution-type sites are passed to the dependency service; other types are ignored.
	 */
	public void notifyUpdate(Site site) {
		if (site.getType() == SiteType.DISTRIBUTION)
			sitesDepSvc.updateSitesGraph((DistributionSite) site, false);
	}
	
	/**
	 * Add depends on sites if site has reference to it
	 */
	@Transactional	
	private void addDependsOnSitesFromBackend(com.sysavio.cms.services.resources.DistributionSite siteTo,
			List<Integer> dependsOnSites, UriInfo uriInfo) {
		
		// Always sets a DependsOnSites element, which is empty when the id list is null. Each id
		// costs a siteManager lookup for its name, and the site must exist because its name is
		// read directly. Each href is the base URI plus sites/ and the id, whatever the request
		// path was.
		com.sysavio.cms.services.resources.DistributionSite.DependsOnSites depOnSites = new com.sysavio.cms.services.resources.DistributionSite.DependsOnSites();
		if (dependsOnSites != null) {
			Iterator siteIterator = dependsOnSites.iterator();
			while (siteIterator.hasNext()) {
				Integer siteId = (Integer) siteIterator.next();
				String siteName = siteManager.getSite(siteId).getName();
				String href = uriInfo.getBaseUri() + "sites/" + siteId;
				com.sysavio.cms.services.resources.DistributionSite.DependsOnSites.DependsOnSite dependentSite = new com.sysavio.cms.services.resources.DistributionSite.DependsOnSites.DependsOnSite();
				dependentSite.setId(siteId);
				dependentSite.setName(siteName);
				dependentSite.setHref(href);
				depOnSites.getDependsOnSite().add(dependentSite);
			}
		}
		siteTo.setDependsOnSites(depOnSites);
	}
	
	/**
	 * Copies the keys into a new LookupKeysType; callers skip this when the list is null.
	 */
	@Transactional
	private void addLookUpKeysFromBackend(com.sysavio.cms.services.resources.DistributionSite siteTo,
			List<String> fileLookupKeys) {

		LookupKeysType lookUpKeysType = new LookupKeysType();
		lookUpKeysType.getLookupKeies().addAll(fileLookupKeys);
		siteTo.setLookupKeys(lookUpKeysType);

	}
	
}
