/*
 * Translates sites between the REST resource model and the backend site entities, in both
 * directions, and keeps related records in step: the site's partner, its status plugins and the
 * in-memory dependency graph. Incoming models go through convertSite or updateSite, which dispatch
 * on the concrete site kind and copy the shared name, external id, description and activation
 * fields last. Outgoing entities go through convertFromBackendSite at one of three detail levels.
 * Distribution parameter keys are renamed between template variable names and their mapped names
 * by matching them against the distribution templates the site manager reports. Partner, plugin
 * and graph updates are separate public calls made with the backend site.
 */
package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.ResourceAndTemplateUtils;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.AssociatedResource;
import com.ericsson.cms.sites.core.entities.AssociatedResourceType;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Property;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.distribution.TemplateVariable;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.APIVersion;
import com.sysavio.cms.services.resources.LogicalSite;
import com.sysavio.cms.services.resources.LookupKeysType;
import com.sysavio.cms.services.resources.Partner;
import com.sysavio.cms.services.resources.TrackingSite;
import com.sysavio.cms.services.util.HrefHelper;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no per-call state. Each instance resolves its five collaborators once, when it is
 * constructed, and every method works only through them and its arguments.
 */
public class SiteServiceHelper {

	/**
	 * Internal tags passed to convertFromBackEndSiteWithChildSites to choose which API class to
	 * build. They are not the type strings written to the API, which are distributionSite,
	 * logicalSite and trackingSite.
	 */
	private static final String TYPE_DISTRIBUTION = "distribution";
	private static final String TYPE_LOGICAL = "logical";

	/**
	 * Stores and reads the partner copy kept for each site, keyed by site id.
	 */
	private ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);

	/**
	 * Partner-management service, resolved through the workflow service registry rather than the
	 * local injection lookup used for the other collaborators. updatePartner edits the service
	 * partner through it.
	 */
	private IPartnerManagement partnerM = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

	/**
	 * Lists status plugins by type and associates them with sites or dissociates them.
	 */
	private IStatusPluginManager statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local",
			IStatusPluginManager.class);

	/**
	 * Supplies distribution template information, depends-on site ids and sites by id to the
	 * converters.
	 */
	private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

	/**
	 * Holds the in-memory site dependency graph that notifyUpdate refreshes.
	 */
	private ISitesDepCacheService sitesDepSvc = InjectionUtil.injectInstance("cms/SitesDepCacheService/local",
			ISitesDepCacheService.class);

	/**
	 * Tells whether the distribution option is one of the legacy ws options.
	 */
	public boolean isLegacyDistributionOption(String distOption) {
		// Matching ignores case, so "dependsOn" counts as legacy. Null matches neither constant
		// and yields false. Callers map both legacy values to DistributionOption.AUTOMATIC instead
		// of parsing them as enum names.
		if (!"DEPENDSON".equalsIgnoreCase(distOption) && !"IMMEDIATE".equalsIgnoreCase(distOption)) {
			return false;
		}
		return true;
	}

	/**
	 * Converts a site from the api model to a backend entity.
	 */
	@Transactional
	public Site convertSite(com.sysavio.cms.services.resources.Site fromSite) {
		// Stays null for any other model subclass or a plain Site. In that case the shared fields
		// below are skipped and null is returned.
		Site siteTo = null;
		if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
			// Starts from a fresh entity, so every distribution field comes from the request.
			// updateSite instead converts onto an existing entity.
			siteTo = convertDistributionSite((com.sysavio.cms.services.resources.DistributionSite) fromSite, new DistributionSite());
		}
		else if (fromSite instanceof LogicalSite) {
			// Logical sites carry only the shared fields set below.
			siteTo = new com.ericsson.cms.sites.core.entities.LogicalSite();
		}
		else if (fromSite instanceof TrackingSite) {
			// Tracking site - copy the alert delay period if there is one.
			siteTo = new com.ericsson.cms.sites.core.entities.TrackingSite();
			// The delay arrives as a string; Integer.valueOf throws NumberFormatException for text
			// such as "5s".
			if (((TrackingSite) fromSite).getAlertDelayPeriod() != null) {
				((com.ericsson.cms.sites.core.entities.TrackingSite) siteTo)
						.setAlertDelayPeriod(Integer.valueOf(((TrackingSite) fromSite).getAlertDelayPeriod()));
			}
		}
		if (siteTo != null) {
			siteTo.setName(fromSite.getName());
			siteTo.setExternalId(fromSite.getExternalID());
			siteTo.setDescription(fromSite.getDescription());
			// A missing activation flag is written back onto the request model as false. The
			// caller's model therefore also reads false afterwards, and the new entity starts
			// inactive.
			if (fromSite.isActivated() == null) {
				fromSite.setActivated(false);
			}
			siteTo.setActive(fromSite.isActivated());
		}
		return siteTo;
	}

	/**
	 * Applies only the tracking-specific field onto an existing entity. An absent delay leaves the
	 * stored value unchanged.
	 */
	@Transactional
	private void convertTrackingSite(TrackingSite fromSite, com.ericsson.cms.sites.core.entities.TrackingSite backSite) {
		if (fromSite.getAlertDelayPeriod() != null) {
			backSite.setAlertDelayPeriod(Integer.valueOf(fromSite.getAlertDelayPeriod()));
		}
	}

	/**
	 * Builds an empty backend logical site; no logical-only fields are read from the model.
	 */
	@Transactional
	private Site convertLogicalSite(LogicalSite fromSite) {
		Site site = new com.ericsson.cms.sites.core.entities.LogicalSite();
		return site;
	}

	/**
	 * Fills the shared distribution fields, then sets the CIS mode only when one is given, so a
	 * blank mode keeps whatever the entity already holds. A non-blank value must be an exact
	 * CISMode constant name, or valueOf throws IllegalArgumentException.
	 */
	@Transactional
	private DistributionSite convertDistributionSite(com.sysavio.cms.services.resources.DistributionSite fromSite, DistributionSite siteTo) {
		this.convertDistributionSiteBase(fromSite, siteTo);
		String cisMode = fromSite.getCisMode();
		if (StringUtils.isNotBlank(cisMode)) {
			siteTo.setCisMode(CISMode.valueOf(cisMode));
		}
		return siteTo;
	}

	/**
	 * Copies the distribution settings from the request onto siteTo and returns that same
	 * instance. Bad input throws from several steps: an unknown distribution option, a non-numeric
	 * delay or retry number, an invalid associated resource id, or resources that cannot be found.
	 */
	private Site convertDistributionSiteBase(com.sysavio.cms.services.resources.DistributionSite fromSite, DistributionSite siteTo) {
		siteTo.setMetadataFormat(fromSite.getMetadataFormat());
		// The two legacy values collapse to AUTOMATIC. Any other value, including null, goes to
		// valueOf, which throws for a null or unknown name.
		if (isLegacyDistributionOption(fromSite.getDistributionOption())) {
			siteTo.setDistributionOption(DistributionOption.AUTOMATIC);
		}
		else {
			siteTo.setDistributionOption(DistributionOption.valueOf(fromSite.getDistributionOption()));
		}
		// A missing depends-on block yields an empty list, which clears any earlier dependencies
		// on update.
		siteTo.setDependsOnSites(getListOfSiteIdsFromDependsOnSites(fromSite.getDependsOnSites()));
		// Null and false both store false.
		siteTo.setPartialDependsOnDistribution(Boolean.TRUE.equals(fromSite.isPartialDependsOnDistribution()));
		// Keys are translated from mapped names to template variable names using the template
		// named by the distribution configuration; see convertToMappedParams.
		siteTo.setDistConfParams(convertToMappedParams(fromSite.getDistConfParams(), fromSite.getDistributionConfiguration()));
		siteTo.setExportPluginName(fromSite.getExportConfiguration());
		siteTo.setExportConfParams(convertConfParams(fromSite.getExportConfParams()));
		// On an updated entity this drops every earlier association, so only the single
		// group/resource pair below can leave one in place. Stored monitored resources stay as
		// they were.
		if (APIVersion.v1 == fromSite.getApiVersion()) {
			// clear associated resources, ignore monitored resources
			siteTo.getAssociatedResources().clear();
		}
		else {
			// Both sets are rebuilt from the request and replace the entity's previous sets.
			siteTo.setAssociatedResources(convertAssociatedResource(fromSite.getAssociatedResources(), siteTo, AssociatedResourceType.ASSOCIATED));
			siteTo.setMonitoredResources(convertAssociatedResource(fromSite.getMonitoredResources(), siteTo, AssociatedResourceType.MONITORED));
		}
		// The single group/resource pair is added on top of any list conversion. It comes back
		// null unless the group is non-blank and the id is all digits.
		AssociatedResource associatedResource = convertAssociatedResource(fromSite.getAssociatedGroup(), fromSite.getAssociatedResource(), siteTo);
		if (associatedResource != null) {
			siteTo.getAssociatedResources().add(associatedResource);
		}
		if (fromSite.getAlertDelayPeriod() != null) {
			siteTo.setAlertDelayPeriod(Integer.valueOf(fromSite.getAlertDelayPeriod()));
		}

		// Lookup keys are replaced only when the block is present; an absent block keeps the
		// stored keys.
		if (fromSite.getLookupKeys() != null) {
			siteTo.setFileLookupKeys(fromSite.getLookupKeys().getLookupKeies());
		}

		// The template name is stored as given, even when blank, while params were translated only
		// for a non-blank name.
		siteTo.setDistTemplateName(fromSite.getDistributionConfiguration());
		// Only set the retry settings when all three values are given
		if (fromSite.getActionOnFailure() != null && fromSite.getAttempts() != null && fromSite.getWaitTimeToRetry() != null
				&& !fromSite.getActionOnFailure().isEmpty() && !fromSite.getAttempts().isEmpty() && !fromSite.getWaitTimeToRetry().isEmpty()) {
			// valueOf needs an exact constant name and both numbers must parse as integers, or the
			// whole conversion fails here. Skipping this block leaves the earlier retry values on
			// an updated entity.
			siteTo.setActionOnFailure(ActionOnFailureOption.valueOf(fromSite.getActionOnFailure()));
			siteTo.setRetryAttempt(Integer.valueOf(fromSite.getAttempts()));
			siteTo.setRetryWaitTime(Integer.valueOf(fromSite.getWaitTimeToRetry()));
		}
		// partialOfferDistribution will be "true" only if it is set as "true"; for all other cases it will set to "false".
		siteTo.setPartialOfferDistribution(Boolean.TRUE.equals(fromSite.isPartialOfferDistribution()));
		return siteTo;
	}

	/**
	 * Converts the export params from api model to backend map
	 */
	@Transactional
	private Map<String, String> convertConfParams(com.sysavio.cms.services.resources.DistributionSite.ExportConfParams exportConfParams) {
		// Always returns a mutable map, empty for a null wrapper. A key repeated in the entries
		// keeps its last value.
		Map<String, String> exportParamsMap = new HashMap<>();

		if (exportConfParams != null) {
			List<com.sysavio.cms.services.resources.DistributionSite.ExportConfParams.Entry> entryList = exportConfParams.getEntries();
			for (com.sysavio.cms.services.resources.DistributionSite.ExportConfParams.Entry entry : entryList) {
				exportParamsMap.put(entry.getKey(), entry.getValue());
			}
			return exportParamsMap;
		}
		return exportParamsMap;
	}

	/**
	 * Converts the distribution parameters from api model to a backend map
	 *
	 * Changes the distConfParams keys which are passed in by the API (which should be the mapped names) into the names expected by the SiteManager (Transcoding
	 * Parameters)
	 */
	private Map<String, String> convertToMappedParams(com.sysavio.cms.services.resources.DistributionSite.DistConfParams distConfParams,
			String templateName) {
		// The result stays empty when the params, the template name or the template list is
		// missing, and on update that empty map replaces the entity's params.
		Map<String, String> params = new HashMap<>();

		// Templates are fetched before the argument checks, so every call queries the site
		// manager.
		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		if (distConfParams != null && !StringUtils.isBlank(templateName) && templatesInfo != null) {
			// Template names match case-insensitively. If none matches, no key can be translated
			// and the map stays empty.
			templatesInfo = templatesInfo.stream().filter(t -> templateName.equalsIgnoreCase(t.getTemplateName())).collect(Collectors.toList());
			for (com.sysavio.cms.services.resources.DistributionSite.DistConfParams.Entry entry : distConfParams.getEntries()) {
				// Example: a template variable VIDEO_BITRATE with mapped name Bitrate turns the
				// API entry Bitrate=500 into VIDEO_BITRATE=500. Keys that match no variable are
				// dropped.
				getParamsFromTemplate(params, templatesInfo, entry.getKey(), entry.getValue(), false); // match the key against the mapped names
			}
			return params;
		}

		return params;
	}

	/**
	 * Converts from a site entity to an api model.
	 */
	@Transactional
	public com.sysavio.cms.services.resources.Site convertFromBackendSite(Site site, UriInfo uriInfo, SiteListDetail siteListDetail) {

		// There are three detail levels. Summary sets only the type string plus the shared fields.
		// Full builds the subtype with all its settings and its partner. TreeSummary builds the
		// subtype with nested children but no settings. Any other level leaves this null, and null
		// is returned.
		com.sysavio.cms.services.resources.Site siteTo = null;

		// siteListDetail must be non-null, since equals is called on it.
		if (siteListDetail.equals(SiteListDetail.summary)) {
			siteTo = new com.sysavio.cms.services.resources.Site();
			if (site instanceof DistributionSite) {
				siteTo.setType("distributionSite");
			}
			else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo.setType("logicalSite");
			}
			else if (site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
				siteTo.setType("trackingSite");
			}
			else {
				// Unknown entity kinds get no type.
				siteTo.setType(null);
			}
		}
		else if (siteListDetail.equals(SiteListDetail.full)) {
			if (site instanceof DistributionSite) {
				siteTo = convertDistributionFromBackendSite((DistributionSite) site, uriInfo);
			}
			else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo = convertLogicalSiteFromBackEndSite((com.ericsson.cms.sites.core.entities.LogicalSite) site);
			}
			else if (site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
				// Tracking sites report their alert delay as a string, plus the display name of
				// their deployment status plugin, or null when none is associated.
				siteTo = new TrackingSite();
				if (((com.ericsson.cms.sites.core.entities.TrackingSite) site).getAlertDelayPeriod() != null) {
					((TrackingSite) siteTo).setAlertDelayPeriod((((com.ericsson.cms.sites.core.entities.TrackingSite) site).getAlertDelayPeriod())
							.toString());
				}
				((TrackingSite) siteTo).setDeploymentStatusPlugin(getPluginName(site.getId(), StatusPluginType.DEPLOYMENT_STATUS));

			}
			else {
				siteTo = new com.sysavio.cms.services.resources.Site();
			}

			// Only distribution and logical sites have a stored partner to attach.
			if ((site instanceof DistributionSite) || (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite)) {
				updateSitePartnerFromBackend(siteTo, site.getId());
			}
		}
		else if (siteListDetail.equals(SiteListDetail.treeSummary)) {

			if (site instanceof DistributionSite) {
				// Children are converted recursively at treeSummary level, so the whole subtree
				// under this site is built.
				siteTo = convertFromBackEndSiteWithChildSites(site, uriInfo, TYPE_DISTRIBUTION);
			}
			else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo = convertFromBackEndSiteWithChildSites(site, uriInfo, TYPE_LOGICAL);
			}
			else if (site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
				siteTo = new TrackingSite();
			}
			else {
				siteTo = new com.sysavio.cms.services.resources.Site();
			}
		}
		// Shared fields are copied last at every level, and so also onto each nested child as the
		// recursion returns.
		if (siteTo != null) {
			siteTo.setName(site.getName());
			siteTo.setExternalID(site.getExternalId());
			siteTo.setDescription(site.getDescription());
			siteTo.setActivated(site.isActive());
		}

		return siteTo;
	}

	/**
	 * @param site
	 * @param uriInfo
	 * @return com.sysavio.cms.services.resources.Site
	 */
	@Transactional
	public com.sysavio.cms.services.resources.Site convertFromBackendSite(Site site, UriInfo uriInfo) {
		// Defaults to the full detail level.
		return this.convertFromBackendSite(site, uriInfo, SiteListDetail.full);
	}

	/**
	 * @param siteTo
	 * @param id
	 */
	@Transactional
	private void updateSitePartnerFromBackend(com.sysavio.cms.services.resources.Site siteTo, Integer id) {
		// Nothing is attached when the site has no stored partner. A stored partner must have a
		// contact, because its contact fields are read without a null check.
		SitePartner sitePartner = sitePartnerManager.get(id);
		if (sitePartner != null) {
			Partner p = new Partner();
			p.setProviderId(sitePartner.getProviderId());
			p.setLookupKey(sitePartner.getLookupKey());
			p.setFirstName(sitePartner.getContact().getFirstName());
			p.setLastName(sitePartner.getContact().getLastName());
			p.setEmail(sitePartner.getContact().getEmail());
			// Properties become null rather than an empty block when there are none.
			p.setProperties(convertPropertiesFromBackend(sitePartner.getProperties()));
			if (siteTo instanceof com.sysavio.cms.services.resources.DistributionSite) {
				((com.sysavio.cms.services.resources.DistributionSite) siteTo).setPartner(p);
			}
			else if (siteTo instanceof LogicalSite) {
				((LogicalSite) siteTo).setPartner(p);
			}
		}
	}

	/**
	 * @param properties
	 */
	@Transactional
	private Partner.Properties convertPropertiesFromBackend(List<Property> properties) {
		// Null and empty lists both give null, so the model omits the properties block.
		Partner.Properties props = null;
		if (properties != null && !properties.isEmpty()) {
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
	 * Adds the CIS mode after the shared distribution fields and sends an empty string when the
	 * entity has none.
	 */
	@Transactional
	private com.sysavio.cms.services.resources.Site convertDistributionFromBackendSite(DistributionSite site, UriInfo uriInfo) {
		com.sysavio.cms.services.resources.DistributionSite siteTo = new com.sysavio.cms.services.resources.DistributionSite();
		this.convertDistributionFromBackendSiteBase(site, uriInfo, siteTo);
		siteTo.setCisMode(site.getCisMode() == null ? "" : site.getCisMode().toString());
		return siteTo;
	}

	/**
	 * @param site
	 * @param uriInfo
	 * @param siteTo
	 */
	private void convertDistributionFromBackendSiteBase(DistributionSite site, UriInfo uriInfo,
			com.sysavio.cms.services.resources.DistributionSite siteTo) {
		// Fills every distribution-specific field of the API model from the entity. Resource ids
		// are resolved to names, plugin associations to display names, and parameter keys to
		// mapped names.
		siteTo.setMetadataFormat(site.getMetadataFormat());
		siteTo.setDistributionOption(site.getDistributionOption().toString());

		// Keys are turned back into mapped names through the same template lookup used on input;
		// null is sent when nothing translates.
		siteTo.setDistConfParams(getDistConfParams(site.getDistConfParams(), site.getDistTemplateName()));
		siteTo.setExportConfiguration(site.getExportPluginName());
		if (site.getAlertDelayPeriod() != null) {
			siteTo.setAlertDelayPeriod(site.getAlertDelayPeriod().toString());
		}

		siteTo.setExportConfParams(getExportConfParams(site.getExportConfParams()));
		siteTo.setAssociatedResources(convertDBAssociatedResource(site.getAssociatedResources()));
		siteTo.setMonitoredResources(convertDBAssociatedResource(site.getMonitoredResources()));
		if (site.getFileLookupKeys() != null) {
			addLookUpKeysFromBackend(siteTo, site.getFileLookupKeys());
		}
		// Depends-on ids come from the site manager rather than the entity, and each one becomes
		// an id, a name and a link.
		addDependsOnSitesFromBackend(siteTo, siteManager.getDependsOnSites(site.getId()), uriInfo);
		siteTo.setPartialDependsOnDistribution(Boolean.TRUE.equals(site.isPartialDependsOnDistribution()));
		siteTo.setDistributionConfiguration(site.getDistTemplateName());
		siteTo.setDistributionStatusPlugin(getPluginName(site.getId(), StatusPluginType.DISTRIBUTION_STATUS));
		siteTo.setDeploymentStatusPlugin(getPluginName(site.getId(), StatusPluginType.DEPLOYMENT_STATUS));
		// Missing retry settings are sent as empty strings, which the input side treats as not
		// given.
		siteTo.setActionOnFailure(site.getActionOnFailure() == null ? "" : site.getActionOnFailure().toString());
		siteTo.setAttempts(site.getRetryAttempt() == null ? "" : site.getRetryAttempt().toString());
		siteTo.setWaitTimeToRetry(site.getRetryWaitTime() == null ? "" : site.getRetryWaitTime().toString());
		// partialOfferDistribution will be "true" only if it is set as "true"; for all other cases it will set to "false".
		siteTo.setPartialOfferDistribution(Boolean.TRUE.equals(site.isPartialOfferDistribution()));
	}

	/**
	 * Builds one ASSOCIATED link from a group name and a numeric resource id string, or returns
	 * null when either is unusable. Example: group "g1" with id "42" loads every resource and, if
	 * "42" is a key, yields a link to resource 42 in g1. isNumeric accepts only digits, so "-1" or
	 * "4.2" return null rather than failing.
	 */
	private AssociatedResource convertAssociatedResource(String groupName, String resourceId, DistributionSite site) {
		if (StringUtils.isNotBlank(groupName) && StringUtils.isNumeric(resourceId)) {
			Map<String, Resource> allResources;
			try {
				allResources = ResourceAndTemplateUtils.getAllResources(false);
			}
			catch (IOException e) {
				// A failed load is rethrown unchecked, with the IOException kept as the cause.
				throw new IllegalStateException("fail to get resource from workflow", e);
			}
			if (!allResources.containsKey(resourceId)) {
				// An id that is all digits but unknown fails the whole request instead of being
				// dropped.
				throw new IllegalArgumentException("invalid associated resource id");
			}
			AssociatedResource rs = new AssociatedResource();
			rs.setResourceId(Long.valueOf(resourceId));
			rs.setGroupName(groupName);
			rs.setDistributionSite(site);
			rs.setType(AssociatedResourceType.ASSOCIATED);
			return rs;
		}
		else {
			return null;
		}
	}

	/**
	 * Converts model resources into backend links of one type, all pointing at site. resources
	 * must be non-null, since its size is read first. Resources are looked up by name in the map
	 * loaded with true, and an entry without a name becomes a link with no resource id.
	 */
	private Set<AssociatedResource> convertAssociatedResource(Collection<com.sysavio.cms.services.resources.AssociatedResource> resources,
			DistributionSite site, AssociatedResourceType type) {
		Set<AssociatedResource> results = new HashSet<>(resources.size());
		try {
			// The resource map is loaded once per call, not once per resource.
			Map<String, Resource> allResources = ResourceAndTemplateUtils.getAllResources(true);
			for (com.sysavio.cms.services.resources.AssociatedResource resource : resources) {
				AssociatedResource rs = new AssociatedResource();
				rs.setGroupName(resource.getGroupName());
				if (StringUtils.isNotBlank(resource.getResourceName())) {
					Resource match = allResources.get(resource.getResourceName());
					if (match == null) {
						// The first catch rethrows NotFoundException unchanged, so the caller sees
						// a not-found error. Any other failure, such as a failed load, becomes an
						// IllegalStateException that keeps only the message and drops the cause.
						throw new NotFoundException("associated or monitored resources not found");
					}
					rs.setResourceId(Long.valueOf(match.getId()));
				}
				rs.setType(type);
				rs.setDistributionSite(site);
				results.add(rs);
			}
			return results;
		}
		catch (NotFoundException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IllegalStateException("fail to get resources: " + e.getMessage());
		}
	}

	/**
	 * Converts backend links into model resources, resolving each id against the map loaded with
	 * false, keyed by the id's string form. Links with a null or negative id carry only the group
	 * and type. The single catch also wraps the NotFoundException, so any failure, an id missing
	 * from the map included, surfaces as an IllegalStateException carrying the original message.
	 */
	private List<com.sysavio.cms.services.resources.AssociatedResource> convertDBAssociatedResource(Collection<AssociatedResource> resources) {
		List<com.sysavio.cms.services.resources.AssociatedResource> results = new ArrayList<>(resources.size());
		try {
			Map<String, Resource> allResources = ResourceAndTemplateUtils.getAllResources(false);
			for (AssociatedResource resource : resources) {
				com.sysavio.cms.services.resources.AssociatedResource rs = new com.sysavio.cms.services.resources.AssociatedResource();
				rs.setGroupName(resource.getGroupName());
				rs.setType(resource.getType().name());
				if (resource.getResourceId() != null && resource.getResourceId() >= 0) {
					Resource match = allResources.get(resource.getResourceId().toString());
					if (match == null) {
						throw new NotFoundException("associated or monitored resources not found");
					}
					rs.setResourceName(match.getName());
					rs.setResourceId(match.getId());
				}
				results.add(rs);
			}
			return results;
		}
		catch (Exception e) {
			throw new IllegalStateException("fail to get resources: " + e.getMessage());
		}
	}

	/**
	 * @param siteTo
	 * @param dependsOnSites
	 * @param uriInfo
	 */
	@Transactional
	private void addDependsOnSitesFromBackend(com.sysavio.cms.services.resources.DistributionSite siteTo, List<Integer> dependsOnSites, UriInfo uriInfo) {
		// The wrapper is always set, and it stays empty when the site manager returns null or no
		// ids.
		com.sysavio.cms.services.resources.DistributionSite.DependsOnSites depOnSites = new com.sysavio.cms.services.resources.DistributionSite.DependsOnSites();
		if (dependsOnSites != null) {

			String moduleUrl = HrefHelper.getModuleUrl(uriInfo, "/content/sites");
			for (Integer siteId : dependsOnSites) {
				// Each dependency costs one getSite call to fetch its name.
				String siteName = siteManager.getSite(siteId).getName();

				// Each link is built by HrefHelper from the /content/sites module URL and the site
				// id.
				String href = HrefHelper.buildHref(moduleUrl, siteId);
				com.sysavio.cms.services.resources.DistributionSite.DependsOnSites.DependsOnSite dependentSite =
						new com.sysavio.cms.services.resources.DistributionSite.DependsOnSites.DependsOnSite();
				dependentSite.setId(siteId);
				dependentSite.setName(siteName);
				dependentSite.setHref(href);
				depOnSites.getDependsOnSite().add(dependentSite);
			}
		}
		siteTo.setDependsOnSites(depOnSites);
	}

	/**
	 * @param siteTo
	 * @param fileLookupKeys
	 */
	@Transactional
	private void addLookUpKeysFromBackend(com.sysavio.cms.services.resources.DistributionSite siteTo, List<String> fileLookupKeys) {
		// Copies the keys into a fresh wrapper; the caller checks the list for null first.
		LookupKeysType lookUpKeysType = new LookupKeysType();
		lookUpKeysType.getLookupKeies().addAll(fileLookupKeys);
		siteTo.setLookupKeys(lookUpKeysType);
	}

	/**
	 * Returns an empty model; the caller adds the shared fields and the partner.
	 */
	@Transactional
	private LogicalSite convertLogicalSiteFromBackEndSite(com.ericsson.cms.sites.core.entities.LogicalSite site) {
		LogicalSite siteTo = new LogicalSite();
		return siteTo;
	}

	@Transactional
	private com.sysavio.cms.services.resources.Site convertFromBackEndSiteWithChildSites(Site site, UriInfo uriInfo, String siteType) {
		// siteType must be TYPE_DISTRIBUTION or TYPE_LOGICAL. Anything else leaves this null, and
		// the children are still converted but then discarded.
		com.sysavio.cms.services.resources.Site siteTo = null;
		if (TYPE_DISTRIBUTION.equals(siteType)) {
			siteTo = new com.sysavio.cms.services.resources.DistributionSite();
		}
		else if (TYPE_LOGICAL.equals(siteType)) {
			siteTo = new LogicalSite();
		}

		List<com.sysavio.cms.services.resources.Site> children = new ArrayList<com.sysavio.cms.services.resources.Site>();

		String moduleUrl = HrefHelper.getModuleUrl(uriInfo, "/content/sites");
		// Each child is converted at treeSummary level, which recurses into its own children, and
		// gets a link built from its id.
		for (Site backendSite : site.getSiteChildren()) {
			com.sysavio.cms.services.resources.Site childSite = convertFromBackendSite(backendSite, uriInfo, SiteListDetail.treeSummary);
			String href = HrefHelper.buildHref(moduleUrl, backendSite.getId());
			childSite.setHref(href);
			children.add(childSite);
		}

		// Children are added only when the model exposes a non-null child list. The cast chosen
		// here matches the class built above because both branch on the same siteType.
		if (!children.isEmpty() && siteTo != null) {
			List<com.sysavio.cms.services.resources.Site> childSites = null;

			if (TYPE_DISTRIBUTION.equals(siteType)) {
				childSites = ((com.sysavio.cms.services.resources.DistributionSite) siteTo).getChildSites();
			}
			else {
				childSites = ((LogicalSite) siteTo).getChildSites();
			}
			if (childSites != null) {
				childSites.addAll(children);
			}
		}

		return siteTo;
	}

	@Transactional
	private String getPluginName(Integer siteId, StatusPluginType status) {
		// Returns the plugin's "Display Name" configuration value. It is null when no plugin of
		// this type is associated or when the plugin's configuration is null or empty.
		String pluginName = null;
		IStatusPlugin statusPlugin = statusPluginManager.getAssociatedPluginForSite(siteId, status);

		if (statusPlugin != null) {
			Map<String, String> configurationMap = statusPlugin.getConfiguration();
			if (configurationMap != null && !configurationMap.isEmpty()) {
				pluginName = configurationMap.get("Display Name");
			}

		}
		return pluginName;
	}

	/**
	 * @param exportConfParams
	 *
	 */
	@Transactional
	private com.sysavio.cms.services.resources.DistributionSite.ExportConfParams getExportConfParams(Map<String, String> exportConfParams) {
		// Returns null rather than an empty block for a null or empty map, so the model omits it.
		com.sysavio.cms.services.resources.DistributionSite.ExportConfParams params = null;
		if (exportConfParams == null || exportConfParams.isEmpty()) {
			return params;
		}
		else {
			params = new com.sysavio.cms.services.resources.DistributionSite.ExportConfParams();
			for (Map.Entry<String, String> mapEntry : exportConfParams.entrySet()) {
				com.sysavio.cms.services.resources.DistributionSite.ExportConfParams.Entry e =
						new com.sysavio.cms.services.resources.DistributionSite.ExportConfParams.Entry();
				e.setKey(mapEntry.getKey());
				e.setValue(mapEntry.getValue());
				params.getEntries().add(e);
			}
		}

		return params;
	}

	/**
	 * @param distConfParams
	 * @param templateName
	 *
	 */
	@Transactional
	private com.sysavio.cms.services.resources.DistributionSite.DistConfParams getDistConfParams(Map<String, String> distConfParams,
			String templateName) {
		// Returns null when no key translates, including when the site has no template name. Keys
		// without a matching template variable are dropped on the way out.
		com.sysavio.cms.services.resources.DistributionSite.DistConfParams params = null;

		// Changes the distConfParams keys which are backend keys (Transcoding Parameters) into the mapped names for the API
		Map<String, String> convertedParams = this.convertToDisplayNames(distConfParams, templateName);

		if (convertedParams.isEmpty()) {
			return params;
		}
		else {
			params = new com.sysavio.cms.services.resources.DistributionSite.DistConfParams();
			for (Map.Entry<String, String> mapEntry : convertedParams.entrySet()) {
				com.sysavio.cms.services.resources.DistributionSite.DistConfParams.Entry e =
						new com.sysavio.cms.services.resources.DistributionSite.DistConfParams.Entry();
				e.setKey(mapEntry.getKey());
				e.setValue(mapEntry.getValue());
				params.getEntries().add(e);
			}
		}

		return params;
	}

	/**
	 * Changes the distConfParams keys which are backend keys (Transcoding Parameters) into the mapped names for the API
	 *
	 * @param distConfParams
	 * @param templateName
	 * @return
	 */
	private Map<String, String> convertToDisplayNames(Map<String, String> distConfParams, String templateName) {

		// Mirror of convertToMappedParams: matches entity keys against template variable names and
		// emits their mapped names. Example: VIDEO_BITRATE=500 with mapped name Bitrate becomes
		// Bitrate=500.
		Map<String, String> params = new HashMap<String, String>();

		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		if (distConfParams == null || distConfParams.size() == 0 || StringUtils.isBlank(templateName) || templatesInfo == null) {
			return params;
		}

		templatesInfo = templatesInfo.stream().filter(t -> templateName.equalsIgnoreCase(t.getTemplateName())).collect(Collectors.toList());
		for (Map.Entry<String, String> entry : distConfParams.entrySet()) {
			getParamsFromTemplate(params, templatesInfo, entry.getKey(), entry.getValue(), true); // match the key against the variable names
		}
		return params;
	}

	private void getParamsFromTemplate(Map<String, String> params, Collection<TemplateInfo> templatesInfo, String key, String value,
			boolean matchByVarName) {
		// Scans every required variable of every given template and writes value under paramKey
		// for each case-insensitive match. One key can therefore produce several entries, and a
		// later match for the same paramKey overwrites an earlier one.
		for (TemplateInfo templateInfo : templatesInfo) {
			Map<String, TemplateVariable> requiredVariables = templateInfo.getRequiredVariables();
			if (requiredVariables != null) {
				for (Map.Entry<String, TemplateVariable> requiredVariable : requiredVariables.entrySet()) {
					String matchKey, paramKey;
					// True reads entity keys, going from variable name to mapped name. False reads
					// API keys, going from mapped name to variable name.
					if (matchByVarName) {
						matchKey = requiredVariable.getKey();
						paramKey = requiredVariable.getValue().getMappedName();
					}
					else {
						matchKey = requiredVariable.getValue().getMappedName();
						paramKey = requiredVariable.getKey();
					}
					if (matchKey.equalsIgnoreCase(key)) {
						params.put(paramKey, value);
					}
				}
			}
		}
	}

	/**
	 * Builds a detached partner from the model's partner fields. A null partner on the model is
	 * replaced in place with an empty one, so the caller's model carries a non-null partner
	 * afterwards and the result has a contact with null fields. Any other model kind gives an
	 * empty partner with no contact.
	 */
	@Transactional
	public SitePartner createSitePartner(com.sysavio.cms.services.resources.Site fromSite) {
		SitePartner partner = new SitePartner();
		if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
			com.sysavio.cms.services.resources.DistributionSite distributionSite = (com.sysavio.cms.services.resources.DistributionSite) fromSite;
			if (distributionSite.getPartner() == null) {
				distributionSite.setPartner(new Partner());
			}
			partner.setProviderId(distributionSite.getPartner().getProviderId());
			partner.setLookupKey(distributionSite.getPartner().getLookupKey());
			Contact contact = new Contact();
			contact.setFirstName(distributionSite.getPartner().getFirstName());
			contact.setLastName(distributionSite.getPartner().getLastName());
			contact.setEmail(distributionSite.getPartner().getEmail());
			partner.setContact(contact);
			// Properties become a list, empty when the model has none.
			partner.setProperties(convertPartnerProperties(distributionSite.getPartner().getProperties()));
		}
		else if (fromSite instanceof LogicalSite) {
			LogicalSite logicalSite = (LogicalSite) fromSite;
			if (logicalSite.getPartner() == null) {
				logicalSite.setPartner(new Partner());
			}
			partner.setProviderId(logicalSite.getPartner().getProviderId());
			partner.setLookupKey(logicalSite.getPartner().getLookupKey());
			Contact contact = new Contact();
			contact.setFirstName(logicalSite.getPartner().getFirstName());
			contact.setLastName(logicalSite.getPartner().getLastName());
			contact.setEmail(logicalSite.getPartner().getEmail());
			partner.setContact(contact);
			partner.setProperties(convertPartnerProperties(logicalSite.getPartner().getProperties()));
		}
		return partner;
	}

	/**
	 * Stores a new partner for the backend site, built from the request model. Only distribution
	 * and logical sites get one. The partner is stored under siteTo's id, so the site needs its id
	 * by the time this runs.
	 */
	@Transactional
	public void setPartner(Site siteTo, com.sysavio.cms.services.resources.Site fromSite) {
		if ((siteTo instanceof DistributionSite) || (siteTo instanceof com.ericsson.cms.sites.core.entities.LogicalSite)) {
			SitePartner partner = createSitePartner(fromSite);
			sitePartnerManager.createPartnerForSite(siteTo.getId(), partner);
		}
	}

	/**
	 * Null properties or a null entry list give an empty list rather than null.
	 */
	@Transactional
	private List<Property> convertPartnerProperties(Partner.Properties properties) {
		List<Property> cpList = new ArrayList<>();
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
	 * Applies a request onto an existing entity of the same kind; the casts assume fromSite and
	 * backSite match. Logical sites get only the shared fields. Unlike convertSite, a missing
	 * activation flag leaves the stored state unchanged.
	 */
	@Transactional
	public void updateSite(com.sysavio.cms.services.resources.Site fromSite, Site backSite) {
		if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
			convertDistributionSite((com.sysavio.cms.services.resources.DistributionSite) fromSite, (DistributionSite) backSite);
		}
		else if (fromSite instanceof TrackingSite) {
			convertTrackingSite((TrackingSite) fromSite, (com.ericsson.cms.sites.core.entities.TrackingSite) backSite);
		}
		backSite.setName(fromSite.getName());
		backSite.setExternalId(fromSite.getExternalID());
		backSite.setDescription(fromSite.getDescription());
		if (fromSite.isActivated() != null) {
			backSite.setActive(fromSite.isActivated());
		}

	}

	/**
	 * Updates both partner records of a distribution or logical site that already has a stored
	 * partner: the service partner in partner management, found by the stored context id, and the
	 * site's own copy. fromSite must be the same kind as backSite, because it is cast on that
	 * basis. Sites without a stored partner are left alone.
	 */
	@Transactional
	public void updatePartner(Site backSite, com.sysavio.cms.services.resources.Site fromSite) {
		if ((backSite instanceof DistributionSite) || (backSite instanceof com.ericsson.cms.sites.core.entities.LogicalSite)) {
			SitePartner associatedPartner = sitePartnerManager.get(backSite.getId());
			if (associatedPartner != null) {
				// update the service partner from the partner given in the request
				com.sysavio.watchpoint.pmm.entities.Partner p = partnerM.getPartnerByContextId(associatedPartner.getContextId());
				Partner uiPartner;
				if (backSite instanceof DistributionSite) {
					uiPartner = ((com.sysavio.cms.services.resources.DistributionSite) fromSite).getPartner();
				}
				else {
					uiPartner = ((LogicalSite) fromSite).getPartner();
				}
				// A request without a partner blanks the service partner rather than leaving it
				// unchanged.
				if (uiPartner != null) {
					copyPartner(p, uiPartner);
				}
				else {
					copyNullPartner(p);
				}
				partnerM.updateServicePartner(p);
				// and the site's own copy of the partner, which the site answers with
				SitePartner given = createSitePartner(fromSite);
				associatedPartner.setProviderId(given.getProviderId());
				associatedPartner.setLookupKey(given.getLookupKey());
				associatedPartner.setContact(given.getContact());
				associatedPartner.setProperties(given.getProperties());
				// The existing record is written back through the same create call used for new
				// sites.
				sitePartnerManager.createPartnerForSite(backSite.getId(), associatedPartner);
			}
		}
	}

	/**
	 * Clears every partner field, the contact included.
	 */
	private void copyNullPartner(com.sysavio.watchpoint.pmm.entities.Partner p) {
		p.setProviderId(null);
		p.setLookupKey(null);
		p.setContact(null);
		// use an empty list rather than null for the properties
		p.updateProperties(Collections.emptyList());
	}

	/**
	 * Overwrites the ids and contact fields from the request. An existing contact object is
	 * reused; otherwise a new one is linked back to the partner before being set. Properties are
	 * replaced by the request's list, which is empty when there is none.
	 */
	private void copyPartner(com.sysavio.watchpoint.pmm.entities.Partner p, Partner uiPartner) {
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
		p.updateProperties(updatePartnerProperties(uiPartner.getProperties()));
	}

	@Transactional
	private List<ContainerProperty> updatePartnerProperties(Partner.Properties properties) {
		// Same mapping as convertPartnerProperties, but into partner-management properties. Null
		// properties or a null entry list give an empty list.
		List<ContainerProperty> cpList = new ArrayList<>();
		if (properties != null) {
			List<Partner.Properties.Entry> list = properties.getEntries();
			if (list != null) {
				for (Partner.Properties.Entry entry : list) {
					ContainerProperty p = new ContainerProperty(entry.getKey(), entry.getValue());
					cpList.add(p);
				}
			}

		}
		return cpList;
	}

	/**
	 * Returns the last path segment, ignoring one trailing slash. Examples: ".../content/sites/42"
	 * and ".../content/sites/42/" both give "42". A string with no slash is returned whole, and
	 * null gives null.
	 */
	public String getIdFromHref(String href) {
		String id = null;
		if (href != null) {
			if (!href.endsWith("/")) {
				id = href.substring(href.lastIndexOf('/') + 1);
			}
			else {
				// Only one trailing slash is stripped: "a/42//" gives an empty string.
				String hrefWithoutSlash = href.substring(0, href.lastIndexOf('/'));
				id = hrefWithoutSlash.substring(hrefWithoutSlash.lastIndexOf('/') + 1);
			}
		}
		return id;
	}

	@Transactional
	public void associatePlugins(Site site, com.sysavio.cms.services.resources.Site metadata) {
		// Only distribution and tracking backend sites take status plugins, and a plugin name is
		// looked up by display name among all plugins of its type. An empty name dissociates the
		// current plugin of that type, while a name that matches nothing changes nothing.
		if (site instanceof DistributionSite || site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {

			// New associations start monitoring only when the site is active.
			boolean startMonitoring = false;
			if (site.isActive()) {
				startMonitoring = true;
			}

			// Both lists are fetched even when the model is a tracking site, which uses only the
			// deployment list.
			Collection<IStatusPlugin> distPlugins = statusPluginManager.getPlugins(StatusPluginType.DISTRIBUTION_STATUS);
			Collection<IStatusPlugin> deploymentPlugins = statusPluginManager.getPlugins(StatusPluginType.DEPLOYMENT_STATUS);

			if (metadata instanceof com.sysavio.cms.services.resources.DistributionSite) {

				// Set Distribution Status Plugin:
				com.sysavio.cms.services.resources.DistributionSite distributionSite = (com.sysavio.cms.services.resources.DistributionSite) metadata;

				if (StringUtils.isNotEmpty(distributionSite.getDistributionStatusPlugin())) {
					String distPluginId = getPluginId(distPlugins, distributionSite.getDistributionStatusPlugin());
					if (distPluginId != null) {
						statusPluginManager.associate(distPluginId, StatusPluginType.DISTRIBUTION_STATUS, site.getId(), startMonitoring);
					}
				}
				else {
					disassociatePlugin(site.getId(), StatusPluginType.DISTRIBUTION_STATUS, distPlugins);
				}

				// Set Deployment Status Plugin:
				if (StringUtils.isNotEmpty(distributionSite.getDeploymentStatusPlugin())) {
					String deployPluginId = getPluginId(deploymentPlugins, distributionSite.getDeploymentStatusPlugin());
					if (deployPluginId != null) {
						statusPluginManager.associate(deployPluginId, StatusPluginType.DEPLOYMENT_STATUS, site.getId(), startMonitoring);
					}
				}
				else {
					disassociatePlugin(site.getId(), StatusPluginType.DEPLOYMENT_STATUS, deploymentPlugins);
				}

			}
			else if (metadata instanceof TrackingSite) {
				// Set Deployment Status Plugin:
				TrackingSite trackingSite = (TrackingSite) metadata;

				// Tracking sites manage only a deployment status plugin.
				if (StringUtils.isNotEmpty(trackingSite.getDeploymentStatusPlugin())) {
					String deployPluginId = getPluginId(deploymentPlugins, trackingSite.getDeploymentStatusPlugin());
					if (deployPluginId != null) {
						statusPluginManager.associate(deployPluginId, StatusPluginType.DEPLOYMENT_STATUS, site.getId(), startMonitoring);
					}
				}
				else {
					disassociatePlugin(site.getId(), StatusPluginType.DEPLOYMENT_STATUS, deploymentPlugins);
				}
			}
		}
	}

	@Transactional
	private void disassociatePlugin(Integer id, StatusPluginType status, Collection<IStatusPlugin> distPlugins) {
		// Finds the plugin currently associated for this type by its display name and resolves
		// that name to an instance id among the given plugins. It then dissociates this one site.
		// Nothing happens when either lookup fails.
		Collection<Integer> siteIds = new ArrayList<Integer>();
		siteIds.add(id);
		String associatedPluginName = getPluginName(id, status);

		if (associatedPluginName != null) {
			String associatedPluginId = getPluginId(distPlugins, associatedPluginName);
			if (associatedPluginId != null) {
				statusPluginManager.dissociate(associatedPluginId, status, siteIds);
			}
		}
	}

	@Transactional
	public String getPluginId(Collection<IStatusPlugin> plugins, String pluginName) {

		// Returns the first instance id whose configuration's display name matches pluginName,
		// ignoring case. It walks the plugins and then each plugin's configurations in iteration
		// order. Null comes back when plugins is null or nothing matches.
		String instanceId = null;
		String id;

		// Get the Plugin List
		if (plugins != null) {
			for (IStatusPlugin plugin : plugins) {
				// Get the Multi Configuration
				Map<String, Map<String, String>> multiConfigurationMap = plugin.getMultiConfiguration();
				if (multiConfigurationMap != null && !multiConfigurationMap.isEmpty()) {
					// Loop through entry set
					for (Map.Entry<String, Map<String, String>> entry : multiConfigurationMap.entrySet()) {
						Map<String, String> propMap = entry.getValue();
						// get the plugin id
						id = plugin.getId();

						instanceId = createPluginId(propMap, pluginName, id);

						if (instanceId != null) {

							return instanceId;

						}
					}

				}
			}
		}
		return null;
	}

	@Transactional
	private String createPluginId(Map<String, String> propMap, String pluginName, String id) {
		// When the display name matches, builds an instance id from the part of the plugin id
		// before '#', a '#', and this configuration's "Configuration ID". Example: id "p#1" with
		// configuration id "7" gives "p#7", and id "p" gives "p#7". An id like "p#" splits into
		// one part, so null is returned.
		String configurationId;

		String displayName = propMap.get("Display Name");
		String instanceId = null;
		if (displayName != null) {
			if (displayName.equalsIgnoreCase(pluginName) && id != null) {
				if (id.contains("#")) {
					String[] idArray = id.split("#");

					if (idArray.length > 1) {
						configurationId = propMap.get("Configuration ID");
						instanceId = idArray[0] + "#" + configurationId;
					}
				}
				else {
					configurationId = propMap.get("Configuration ID");
					instanceId = id + "#" + configurationId;
				}
			}
		}
		return instanceId;
	}

	public List<Integer> getListOfSiteIdsFromDependsOnSites(com.sysavio.cms.services.resources.DistributionSite.DependsOnSites dependsOnSites) {
		// A null wrapper gives an empty list, not null.
		List<Integer> dependentSiteIds = new ArrayList<Integer>();
		if (dependsOnSites != null) {
			List<com.sysavio.cms.services.resources.DistributionSite.DependsOnSites.DependsOnSite> listOfDependentSite = dependsOnSites
					.getDependsOnSite();
			for (com.sysavio.cms.services.resources.DistributionSite.DependsOnSites.DependsOnSite site : listOfDependentSite) {
				// Ids are added in request order.
				dependentSiteIds.add(Integer.valueOf(site.getId()));
			}
		}
		return dependentSiteIds;
	}

	public void notifyUpdate(Site site) {
		// regenerate the in-memory Site DAG for change to this site.
		if (site.getType() == SiteType.DISTRIBUTION) {
			sitesDepSvc.updateSitesGraph((DistributionSite) site, false);
		}

	}

}
