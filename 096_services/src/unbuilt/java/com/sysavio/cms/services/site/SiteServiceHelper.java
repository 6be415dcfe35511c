/*
 * Translates sites in both directions between the REST resource model and the backend site
 * entities, and attaches partners and status plugins to backend sites. Inbound, convertSite builds
 * a new entity and updateSite fills an existing one; both pick a branch by resource subtype, fill
 * the distribution fields and then copy the common name, external id, description and activation.
 * Outbound, convertFromBackendSite builds a summary, a full view or a recursive child tree, with
 * hrefs taken from the request's UriInfo. Distribution configuration parameters are stored by
 * template variable name and shown by mapped name, and getParamsFromTemplate does both
 * translations. Plugins are found by the "Display Name" entry of their configuration. The only
 * shared state is the set of injected service references held in fields.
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
import com.sysavio.cms.services.resources.TrackingSite;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Converts sites between the resource model and the backend site entities.
 * Methods annotated with @Transactional run inside a transaction.
 */
public class SiteServiceHelper {
	
	/**
	 * Type tags passed to convertFromBackEndSiteWithChildSites to choose which resource class
	 * wraps the child list.
	 */
	private static final String TYPE_CMSSENDER = "cmssender";
	private static final String TYPE_DISTRIBUTION = "distribution";
	private static final String TYPE_LOGICAL = "logical";

	/**
	 * Backend site partner manager
	 */
	private ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
	/**
	 * WatchPoint partner manager
	 */
	private IPartnerManagement partnerM = (IPartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	/**
	 * Backend Status plugin manager
	 */
	private IStatusPluginManager statusPluginManager = (IStatusPluginManager) InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
	/**
	 * Backend site manager
	 */
	private ISiteManager siteManager = (ISiteManager)InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	/**
	 * Backend site dependency manager
	 */
	private ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService)
			InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
	
	/**
	 * Takes site passed in from CMS UI and creates and/or populates the appropriate site type.
	 * Common site properties like description, name, etc. are copied over after instantiation.
	 * 
	 * @param fromSite
	 * @return backend site
	 */
	@Transactional
	public Site convertSite(com.sysavio.cms.services.resources.Site fromSite){
		// Stays null for any resource subtype not matched below, such as a plain resource Site,
		// and then the common fields are not copied either.
		Site returnSite = null;
		
		//check subtype 
		if (fromSite instanceof CmsSenderSite) {			
			//add entry for CMS Sender site
			returnSite = convertMadiapathSite((CmsSenderSite)fromSite, new MediapathDistributionSite());			
		} else if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {			
			// CmsSenderSite is passed where a resource DistributionSite is expected, so it is a
			// subtype of it. It must be tested first, or sender sites would reach this branch and
			// get a plain backend DistributionSite instead of a MediapathDistributionSite.
			returnSite = convertDistributionSite((com.sysavio.cms.services.resources.DistributionSite)fromSite, new DistributionSite());
		} else if (fromSite instanceof LogicalSite) {
			// A logical site contributes no fields of its own, so only the common fields below are
			// copied.
			returnSite = new com.ericsson.cms.sites.core.entities.LogicalSite();				
		}else if (fromSite instanceof TrackingSite) {
			returnSite = new com.ericsson.cms.sites.core.entities.TrackingSite();
			// The alert delay is a string in the resource model; for example "30" becomes 30.
			// Integer.valueOf throws NumberFormatException on non-numeric text.
			if(((TrackingSite) fromSite).getAlertDelayPeriod()!=null){
				((com.ericsson.cms.sites.core.entities.TrackingSite)returnSite).setAlertDelayPeriod(Integer.valueOf(((TrackingSite) fromSite).getAlertDelayPeriod()));
			}
		}
		
		//copy site parameters to returnSite if necessary
		if (returnSite!=null) {
			returnSite.setName(fromSite.getName());
			returnSite.setExternalId(fromSite.getExternalID());
			returnSite.setDescription(fromSite.getDescription());
			// A missing activation flag is written back into fromSite as false, so the caller's
			// resource object also reads false afterwards.
			if(fromSite.isActivated()==null) {
				fromSite.setActivated(false);
			}
			returnSite.setActive(fromSite.isActivated());
		}
		
		return returnSite;
	}

	/**
	 * Fills siteTo in place and returns the same object. Unlike convertDistributionSite, it sets
	 * no CIS mode.
	 */
	@Transactional
	private Site convertMadiapathSite(CmsSenderSite site, MediapathDistributionSite siteTo) {
		convertDistributionSiteBase(site, siteTo);
		return siteTo;
	}

	/**
	 * Only the alert delay is copied. A null delay leaves the existing backend value as it is,
	 * which matters because updateSite passes an already stored entity.
	 */
	@Transactional
	private void convertTrackingSite(TrackingSite site, com.ericsson.cms.sites.core.entities.TrackingSite backSite) {
		if (site.getAlertDelayPeriod() != null) {
			backSite.setAlertDelayPeriod(Integer.valueOf(site.getAlertDelayPeriod()));
		}
	}


	/**
	 * Returns a fresh backend logical site, because the resource logical site carries no extra
	 * fields.
	 */
	@Transactional
	private Site convertLogicalSite(LogicalSite site) {
		// nothing to update
		return new com.ericsson.cms.sites.core.entities.LogicalSite();	
	}
	

	/**
	 * A blank CIS mode leaves the target's current mode untouched. Otherwise the string must match
	 * a CISMode constant name exactly, since Enum.valueOf is case-sensitive and throws
	 * IllegalArgumentException on anything else.
	 */
	@Transactional
	private DistributionSite convertDistributionSite(com.sysavio.cms.services.resources.DistributionSite site, DistributionSite siteTo) {
		convertDistributionSiteBase(site, siteTo);
		String cisMode = site.getCisMode();
		if (StringUtils.isNotBlank(cisMode)) {
			siteTo.setCisMode(CISMode.valueOf(cisMode));
		}
		return siteTo;
	}

	/**
	 * The distribution option must be an exact DistributionOption name. A null or unknown value
	 * throws before any later field is set, so the target is only partly updated when that
	 * happens.
	 */
	private Site convertDistributionSiteBase(com.sysavio.cms.services.resources.DistributionSite from, DistributionSite siteTo) {
		siteTo.setMetadataFormat(from.getMetadataFormat());
		siteTo.setDistributionOption(DistributionOption.valueOf(from.getDistributionOption()));
		if(from.getDistributionOption().equalsIgnoreCase(DistributionOption.DEPENDSON.name())){
			// Dependencies are set only for the DEPENDSON option. Under any other option the
			// target's existing dependsOnSites value is left as it was.
			siteTo.setDependsOnSites(getListOfSiteIdsFromDependsOnSites(from.getDependsOnSites()));
		}
		siteTo.setAssociatedGroupName(from.getAssociatedGroup());
		// The client sends these parameters keyed by mapped names. convertToMappedParams rekeys
		// them by template variable name, using the same template name that is stored as the
		// site's template further down.
		siteTo.setDistConfParams(convertToMappedParams(from.getDistConfParams(),from.getDistributionConfiguration()));
		siteTo.setExportPluginName(from.getExportConfiguration());
		siteTo.setExportConfParams(convertConfParams(from.getExportConfParams()));
		
		// An absent associated resource clears the backend id instead of keeping the old one. A
		// present value must parse as a long.
		if(from.getAssociatedResource()!=null){
			siteTo.setAssociatedResourceId(Long.valueOf(from.getAssociatedResource()));
		}else{
			siteTo.setAssociatedResourceId(null);
		}
		if (from.getAlertDelayPeriod() != null) {
			siteTo.setAlertDelayPeriod(Integer.valueOf(from.getAlertDelayPeriod()));
		}
		// Lookup keys are replaced only when the client sends a holder; getLookupKeies is the
		// holder's accessor.
		if(from.getLookupKeys() != null){
			siteTo.setFileLookupKeys(from.getLookupKeys().getLookupKeies());
		}
		//set distribution template name on backend site
		siteTo.setDistTemplateName(from.getDistributionConfiguration());
	
		// The retry policy is applied only when all three values are present and non-empty; for
		// example attempts "3" and wait "60" become 3 and 60. If any one is null or empty, none of
		// the three is changed. This matches the outbound side, which sends empty strings for
		// unset retry fields.
		if(from.getActionOnFailure()!=null && from.getAttempts()!=null && from.getWaitTimeToRetry()!=null){			
			if(!from.getActionOnFailure().isEmpty() && !from.getAttempts().isEmpty() && !from.getWaitTimeToRetry().isEmpty()){
				siteTo.setActionOnFailure(ActionOnFailureOption.valueOf(from.getActionOnFailure()));
				siteTo.setRetryAttempt(Integer.valueOf(from.getAttempts()));
				siteTo.setRetryWaitTime(Integer.valueOf(from.getWaitTimeToRetry()));
			}
		}
		
		// Boolean.TRUE.equals maps a null flag to false, so the backend always gets a definite
		// value.
		siteTo.setPartialOfferDistribution(Boolean.TRUE.equals(from.isPartialOfferDistribution()));
		return siteTo;
	}

	
	/**
	 * A null input gives an empty map. If two entries share a key, the later entry's value wins.
	 */
	@Transactional
	private Map<String,String> convertConfParams(
			ExportConfParams exportConfParams) {
		Map<String,String> exportParamsMap = new HashMap<String,String>();
		
		//empty map is okay so return the empty map even if the exportConfParams are null
		if(exportConfParams!=null){
			List<ExportConfParams.Entry> entryList = exportConfParams.getEntries();
			for(ExportConfParams.Entry entry : entryList){
				exportParamsMap.put(entry.getKey(), entry.getValue());
			}
		}
		return exportParamsMap;
	}

	/**
	 * converts the distconf params to map of propertyName as key and propertyValue as value.
	 * Populate the map with propertyName
	 * @param distConfParams
	 * @param distributionConfigurationName
	 * @return
	 */
	private Map<String, String> convertToMappedParams(DistConfParams distConfParams,
			String distributionConfigurationName) {
		
		Map<String,String> params = new HashMap<String,String>();
		
		// Templates are fetched on every call, even when the checks below go on to skip all
		// mapping.
		Collection<TemplateInfo> templateInfos = siteManager.getDistributionTemplatesInfo();
		
		// A null parameter set, a blank template name or no template list gives an empty map. In
		// that case every incoming distribution parameter is dropped.
		if(distConfParams != null && !StringUtils.isBlank(distributionConfigurationName) && templateInfos !=null ){
			
			//filter the templates with the selected distributionConfigurationName
			templateInfos = templateInfos.stream().filter(temp -> distributionConfigurationName.equalsIgnoreCase(temp.getTemplateName())).
			collect(Collectors.toList());
			
			// With byVariableName false, each key is matched against mapped names and stored under
			// the variable name. For example, if variable "outDir" is mapped to "Output
			// Directory", the entry ("output directory", "/x") yields {"outDir": "/x"}. Keys that
			// match no variable are dropped.
			for(DistConfParams.Entry distParam : distConfParams.getEntries()){
				getParamsFromTemplate(params,templateInfos,distParam.getKey(),distParam.getValue(),false);
			}
		}
		return params;
	}
	
	
	/**
	 * @param site
	 * @param uriInfo
	 * @param siteListDetail
	 * @return out-bound site model
	 */
	@Transactional
	public com.sysavio.cms.services.resources.Site convertFromBackendSite(Site site, UriInfo uriInfo, SiteListDetail siteListDetail) {
		// Stays null if siteListDetail matches none of the three levels below, and then the common
		// fields are skipped. A null siteListDetail throws at the first equals call.
		com.sysavio.cms.services.resources.Site siteTo = null;
		
		// The summary level returns a bare resource Site whose only subtype information is the
		// type string.
		if (siteListDetail.equals(SiteListDetail.summary)) {
			siteTo = new com.sysavio.cms.services.resources.Site();
			//just set type (only summary information valid)
			if (site instanceof MediapathDistributionSite) {
				siteTo.setType("cmsSenderSite");
			} else if (site instanceof DistributionSite) {
				siteTo.setType("distributionSite");
			} else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo.setType("logicalSite");
			}else if (site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
				siteTo.setType("trackingSite");
			} else {
				siteTo.setType(null);
			}
		} else if (siteListDetail.equals(SiteListDetail.full)) {
			
			// The subtype ordering here matches the summary branch for the same reason.
			if (site instanceof MediapathDistributionSite) {
				siteTo = convertMediapathDistributionFromBackEndSite((MediapathDistributionSite)site, uriInfo);
			} else if (site instanceof DistributionSite) {
				siteTo = convertDistributionFromBackendSite((DistributionSite)site, uriInfo);
			} else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo = convertLogicalSiteFromBackEndSite((com.ericsson.cms.sites.core.entities.LogicalSite)site);
			}else if (site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
				siteTo = new TrackingSite();
				if(((com.ericsson.cms.sites.core.entities.TrackingSite)site).getAlertDelayPeriod()!=null){
					((TrackingSite)siteTo).setAlertDelayPeriod(((com.ericsson.cms.sites.core.entities.TrackingSite)site).getAlertDelayPeriod().toString());
				}
				((TrackingSite)siteTo).setDeploymentStatusPlugin(getPluginName(site.getId(), StatusPluginType.DEPLOYMENT_STATUS));
			} else {
				siteTo = new com.sysavio.cms.services.resources.Site();
			}
			
			// Mediapath sites pass this test as DistributionSite subtypes. Tracking sites never
			// get a partner.
			if (site instanceof DistributionSite || site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				//add the partner to a DistributionSite or LogicalSite
				updateSitePartnerFromBackend(siteTo, site.getId());
			}
			
		} else if (siteListDetail.equals(SiteListDetail.treeSummary)) {
			
			//returns all sites under the current site(treeSummary option)
			if (site instanceof MediapathDistributionSite) {
				// Each child-tree call converts the children at this same treeSummary level. That
				// call recurses again, so the whole subtree under the site is built.
				siteTo = convertFromBackEndSiteWithChildSites(site, uriInfo, TYPE_CMSSENDER);
			} else if (site instanceof DistributionSite) {
				siteTo = convertFromBackEndSiteWithChildSites(site, uriInfo, TYPE_DISTRIBUTION);
			} else if (site instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				siteTo = convertFromBackEndSiteWithChildSites(site, uriInfo, TYPE_LOGICAL);
			} else if (site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
				// Tracking sites are returned without any child list at this level.
				siteTo = new TrackingSite();
			}  else {
				siteTo = new com.sysavio.cms.services.resources.Site();
			}
		}
		
		//copy site parameters from the backend site if necessary
		if (siteTo!=null) {
			// The common fields are copied at every detail level, including summary.
			siteTo.setName(site.getName());
			siteTo.setExternalID(site.getExternalId());
			siteTo.setDescription(site.getDescription());
			siteTo.setActivated(site.isActive());
			
		}

		return siteTo;
	}
	
	/**
	 * @param site
	 * @return out-bound site model
	 */
	@Transactional
	public com.sysavio.cms.services.resources.Site convertFromBackendSite(Site site, UriInfo uriInfo) {
		// Shortcut for the full detail level.
		return convertFromBackendSite(site, uriInfo, SiteListDetail.full);
	}
	
	/**
	 * populates partner to serviceSite.
	 * 
	 * @param serviceSite site to populate partner to
	 * @param siteId id of the site to populate the partner from
	 */
	@Transactional
	private void updateSitePartnerFromBackend(com.sysavio.cms.services.resources.Site serviceSite,
			Integer siteId) {
		// The partner is looked up by site id. When there is none, the resource site is left
		// without a partner.
		SitePartner partner = sitePartnerManager.get(siteId);
		if (partner!=null) {
			Partner p = new Partner();
			p.setProviderId(partner.getProviderId());
			p.setLookupKey(partner.getLookupKey());
			p.setFirstName(partner.getContact().getFirstName());
			p.setLastName(partner.getContact().getLastName());
			p.setEmail(partner.getContact().getEmail());
			// This is null rather than an empty holder when the partner has no properties.
			p.setProperties(convertPropertiesFromBackend(partner.getProperties()));
		
			// Other resource types, such as TrackingSite, are left without a partner.
			if (serviceSite instanceof CmsSenderSite) {
				((CmsSenderSite)serviceSite).setPartner(p);
			} else if (serviceSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
				((com.sysavio.cms.services.resources.DistributionSite)serviceSite).setPartner(p);
			} else if (serviceSite instanceof LogicalSite) {
				((LogicalSite)serviceSite).setPartner(p);
			} 
		}
	}

	
	@Transactional
	private Partner.Properties convertPropertiesFromBackend(final List<Property> props) {
		
		// Returns null, not an empty holder, for a null or empty property list.
		Partner.Properties returnProps = null;
		if (props!=null && !props.isEmpty()) {
			returnProps = new Partner.Properties();
			for (final Property p : props) {
				Partner.Properties.Entry e = new Partner.Properties.Entry();
				e.setKey(p.getName());
				e.setValue(p.getValue());
				returnProps.getEntries().add(e);
			}
		}			
		
		return returnProps;
	}

	@Transactional
	private com.sysavio.cms.services.resources.Site convertDistributionFromBackendSite(final DistributionSite site, UriInfo uriInfo) {
		final com.sysavio.cms.services.resources.DistributionSite siteTo = new com.sysavio.cms.services.resources.DistributionSite();
		convertDistributionFromBackendSiteBase(site, uriInfo, siteTo);
		// A null CIS mode is sent as an empty string.
		siteTo.setCisMode((site.getCisMode()==null) ? "" : site.getCisMode().toString());
		
		return siteTo;
	}
	
	/**
	 * converts backend DistributionSite fields to the out-bound model.
	 * Maps the dependsOnSites to resource's dependsOnSites. 
	 * 
	 * @param site
	 * @param uriInfo
	 * @param siteTo
	 */
	private void convertDistributionFromBackendSiteBase(DistributionSite site, UriInfo uriInfo, 
			com.sysavio.cms.services.resources.DistributionSite siteTo) {
		
		siteTo.setMetadataFormat(site.getMetadataFormat());
		siteTo.setDistributionOption(site.getDistributionOption().toString());
		siteTo.setAssociatedGroup(site.getAssociatedGroupName());
		
		//update all the distConfig params based on the template selected
		siteTo.setDistConfParams(getDistConfParams(site.getDistConfParams(), site.getDistTemplateName()));
		
		siteTo.setExportConfiguration(site.getExportPluginName());
		if(site.getAlertDelayPeriod() !=null){
			siteTo.setAlertDelayPeriod(site.getAlertDelayPeriod().toString());
		}
		
		// Null when the backend has no export parameters.
		siteTo.setExportConfParams(getExportConfParams(site.getExportConfParams()));
		if(site.getAssociatedResourceId()!=null){
			siteTo.setAssociatedResource(site.getAssociatedResourceId().toString());
		}
	
		if(site.getFileLookupKeys()!= null) {
			addLookUpKeysFromBackend(siteTo, site.getFileLookupKeys());
		}
		
		// For DEPENDSON, the dependency ids come from the site manager by site id, not from a
		// field on this entity. Each id then costs one more site lookup to get its name.
		if(site.getDistributionOption().equals(DistributionOption.DEPENDSON)){
			List<Integer> siteIds = siteManager.getDependsOnSites(site.getId());			
			addDependsOnSitesFromBackend(siteTo, siteIds, uriInfo);
		}
		
		//set the distribution template name retreived from backend
		siteTo.setDistributionConfiguration(site.getDistTemplateName());
		// Both values are display names from plugin configuration, not plugin ids. Each is null
		// when no plugin of that type is associated.
		siteTo.setDistributionStatusPlugin(getPluginName(site.getId(), StatusPluginType.DISTRIBUTION_STATUS));
		siteTo.setDeploymentStatusPlugin(getPluginName(site.getId(), StatusPluginType.DEPLOYMENT_STATUS));
		
		// Unset retry values become empty strings. The inbound all-or-nothing check treats these
		// as absent, so sending a site back unchanged does not touch its retry policy.
		siteTo.setActionOnFailure(site.getActionOnFailure()== null ? "":site.getActionOnFailure().toString());
		siteTo.setAttempts(site.getRetryAttempt()==null ? "":site.getRetryAttempt().toString());
		siteTo.setWaitTimeToRetry(site.getRetryWaitTime()==null ? "" : site.getRetryWaitTime().toString());
		
		//update the partial offer flag
		siteTo.setPartialOfferDistribution(Boolean.TRUE.equals(site.isPartialOfferDistribution()));
	}

	/**
	 * Maps what's in backend DB to UI. 
	 * 
	 */
	@Transactional
	private void addDependsOnSitesFromBackend(com.sysavio.cms.services.resources.DistributionSite siteTo,
			List<Integer> siteIds, UriInfo uriInfo) {
		
		// An empty holder is set even for a null id list, so dependsOnSites is never null after
		// this call.
		DependsOnSites depOnSites = new DependsOnSites();
		if (siteIds!=null) {
			for(Integer siteId : siteIds) {
				String name = siteManager.getSite(siteId).getName();
				// The href is the base URI plus "sites/" plus the id, which relies on the base URI
				// ending with a slash.
				String href = uriInfo.getBaseUri()+"sites/"+siteId;
				
				DependsOnSite dependsSite = new DependsOnSite();
				dependsSite.setId(siteId);
				dependsSite.setName(name);
				dependsSite.setHref(href);
				depOnSites.getDependsOnSite().add(dependsSite);
			}
		}
		siteTo.setDependsOnSites(depOnSites);
	}
	
	/**
	 * Mapping the Lookup keys from backend to resource object
	 * 
	 * @param siteTo - target site
	 * @param fileLookupKeys - lookupkeys fetched from backend
	 */
	@Transactional
	private void addLookUpKeysFromBackend(com.sysavio.cms.services.resources.DistributionSite siteTo,
			List<String> fileLookupKeys) {
		// The keys are copied into a new holder, so later edits to the backend list do not reach
		// the resource.
		LookupKeysType lookUpKeysType = new LookupKeysType();
		lookUpKeysType.getLookupKeies().addAll(fileLookupKeys);
		siteTo.setLookupKeys(lookUpKeysType);
	}

	
	@Transactional
	private LogicalSite convertLogicalSiteFromBackEndSite(final com.ericsson.cms.sites.core.entities.LogicalSite site) {
		// Only a bare resource logical site is returned; the caller copies the common fields.
		final LogicalSite siteTo = new LogicalSite();
		//nothing to map...
		return siteTo;
	}
	
	/**
	 * Maps backend MediaPathSite to resource CMSSenderSite.
	 * 
	 * @param site  - backend site
	 * @param uriInfo - information regarding the uri being requested and the baseuri requesting from.
	 */
	@Transactional
	private com.sysavio.cms.services.resources.Site convertMediapathDistributionFromBackEndSite(
			MediapathDistributionSite site, UriInfo uriInfo) {
		
		final CmsSenderSite siteTo = new CmsSenderSite();
		// Sender sites get the shared distribution fields but no CIS mode.
		convertDistributionFromBackendSiteBase(site, uriInfo, siteTo);
		return siteTo;
	}
	
	
	@Transactional
	private com.sysavio.cms.services.resources.Site convertFromBackEndSiteWithChildSites(Site site, UriInfo uriInfo, String type) {
		// Stays null if type matches none of the three tags. The callers always pass one of the
		// constants.
		com.sysavio.cms.services.resources.Site parentSiteTO = null;
		
		if(TYPE_DISTRIBUTION.equals(type)) {
			parentSiteTO = new com.sysavio.cms.services.resources.DistributionSite();
		} else if (TYPE_CMSSENDER.equals(type)) {
			parentSiteTO = new CmsSenderSite();
		}else if (TYPE_LOGICAL.equals(type)) {
			parentSiteTO = new LogicalSite();
		}
		
		List<Object> parentSiteModel = new ArrayList<>();
		
		// Each child is converted recursively at treeSummary level before its href is set.
		for(Site childSite : site.getSiteChildren()){
			//getting map response for backend child site mapped to resource model.
			com.sysavio.cms.services.resources.Site mapResponse = convertFromBackendSite(childSite, uriInfo,
					SiteListDetail.treeSummary);

			// This avoids a double slash. For request path "sites/3" or "sites/3/" and child 9,
			// the href ends in "sites/3/9".
			String slash = "/";
			if (uriInfo.getPath().endsWith("/")) {
				slash = "";
			}
			// The href is built from the current request path. Recursive calls share the same
			// uriInfo, so a descendant at any depth gets that request path plus its own id.
			String href = uriInfo.getBaseUri() + uriInfo.getPath() + slash
					+ childSite.getId();
			mapResponse.setHref(href);
			parentSiteModel.add(mapResponse);
		}
		
		// Children are attached only when at least one exists and a parent object was created.
		if(!parentSiteModel.isEmpty() && parentSiteTO != null){
			List childSiteList=null;
			if(TYPE_DISTRIBUTION.equals(type)) {
				childSiteList = ((com.sysavio.cms.services.resources.DistributionSite) parentSiteTO).getChildSites();
			} else if (TYPE_CMSSENDER.equals(type)) {
				childSiteList = ((CmsSenderSite) parentSiteTO).getChildSites();
			}else {
				childSiteList = ((LogicalSite) parentSiteTO).getChildSites();
			}
			
			if(childSiteList !=null){
				childSiteList.addAll(parentSiteModel);
			}
		}
		return parentSiteTO;
	}

	@Transactional
	private String getPluginName(Integer siteId, StatusPluginType status) {
		// The status plugin associated with the site for the given status type.
		IStatusPlugin plugin = statusPluginManager.getAssociatedPluginForSite(siteId, status);
		String returnString = null;
		if (plugin!=null) {
			Map<String,String> configMap = plugin.getConfiguration();
			if (configMap!=null && !configMap.isEmpty()) {
				// "Display Name" is the same key that createPluginId matches against. The result
				// is null when there is no plugin, the configuration is empty, or the key is
				// missing.
				String pluginName = configMap.get("Display Name");
				returnString = pluginName;
			}
		}
			
		return returnString;
	}
	
	/**
	 * Populates the outgoing ExportConfParams from map
	 * 
	 * @param exportConfParams
	 * @return
	 */
	@Transactional
	private ExportConfParams getExportConfParams(
			final Map<String, String> exportConfParams) {
		// Null rather than an empty holder when the map is null or empty.
		ExportConfParams params = null;
		if (exportConfParams != null && !exportConfParams.isEmpty()) {
			params = new ExportConfParams();
			
			Set<Map.Entry<String, String>> entrySet = exportConfParams.entrySet();
			for (Map.Entry<String, String> mapEntry : entrySet) {
				ExportConfParams.Entry e = new ExportConfParams.Entry();
				e.setKey(mapEntry.getKey());
				e.setValue(mapEntry.getValue());
				params.getEntries().add(e);
			}
		}
		
		return params;
	}

	/**
	 * Populates the outgoing DistConfParams from map. populate DistConfParams with fields as per the distributionConfiguration selected.
	 * @param map - distconfParams fetched from backend
	 * @param distributionConfiguration - name of the distribution template
	 * 
	 * @return
	 */
	@Transactional
	private DistConfParams getDistConfParams(final Map<String, String> map, String distributionConfiguration) {
		
		DistConfParams params = null;
		// convertToDisplayNames always returns a map, so the isEmpty check below cannot hit a
		// null.
		Map<String, String> mappedParams = convertToDisplayNames(map,distributionConfiguration);
		if (!mappedParams.isEmpty()) {
			params = new DistConfParams();
			
			Set<Map.Entry<String, String>> entrySet = mappedParams.entrySet();
			for (Map.Entry<String, String> mapEntry : entrySet) {
				DistConfParams.Entry e = new DistConfParams.Entry();
				e.setKey(mapEntry.getKey());
				e.setValue(mapEntry.getValue());
				params.getEntries().add(e);
			}
		}
		
		return params;	
	}

	private Map<String, String> convertToDisplayNames(final Map<String, String> mappedParams, String distributionConfiguration) {
		
		Map<String,String> params = new HashMap<String,String>();
		
		Collection<TemplateInfo> templateInfos = siteManager.getDistributionTemplatesInfo();
		
		// A null or empty stored map, a blank template name or no template list gives an empty
		// result. In that case the client sees no distribution parameters.
		if(mappedParams != null && mappedParams.size() !=0 && !StringUtils.isBlank(distributionConfiguration) && templateInfos != null){
			 
			//filter the templates with the selected distributionConfiguration
			templateInfos = templateInfos.stream().filter(temp -> distributionConfiguration.equalsIgnoreCase(temp.getTemplateName())).collect(Collectors.toList());
		
			 for (Map.Entry<String, String> map : mappedParams.entrySet()) {
				 // With byVariableName true, each stored key is matched against variable names and
				 // re-added under the mapped name. For example, {"outDir": "/x"} becomes {"Output
				 // Directory": "/x"}.
				 getParamsFromTemplate(params,templateInfos,map.getKey(),map.getValue(),true);
			}
		}
		
		return params;
	}

	/**
	 * add template property names and values to the map
	 * @param params - target map 
	 * @param templateInfos - list of templates selected for the site 
	 * @param key - property name to retrieve
	 * @param value - property value 
	 * @param byVariableName - if true the key is matched against the variable name and the mapped name is put in the map,
	 * 			else the key is matched against the mapped name and the variable name is put in the map
	 */
	private void getParamsFromTemplate(Map<String, String> params,
			Collection<TemplateInfo> templateInfos, String key,String value, boolean byVariableName) {
		// Every required variable of every remaining template is checked, so one key can add
		// several entries. If several entries share a target name, the last put wins.
		for (TemplateInfo templateInfo : templateInfos) {
			 
			 //fetch the required field names for the selected template
			 Map<String, TemplateVariable> features =templateInfo.getRequiredVariables();
			 
			 if(features != null ){
				 Set<Map.Entry<String, TemplateVariable>> entry = features.entrySet();
				 for (Map.Entry<String, TemplateVariable> map : entry) {
					 String mapKey;
					 String mapValue;
					 if(byVariableName) {
						 mapKey = map.getKey();
						 mapValue = map.getValue().getMappedName();
					 }else {
						 mapKey = map.getValue().getMappedName();
						 mapValue = map.getKey();
					 }
				
					// The match is case-insensitive. Only required variables take part, so other
					// keys are silently dropped.
					if(mapKey.equalsIgnoreCase(key)){
						 params.put(mapValue, value);
					 }
				}
			 }
		}
		
	}
	
	/**
	 * creates the sitePartner. Converts the DistributionSite partner object from resource to sitePartner object 
	 * @param fromSite
	 * @return
	 */
	@Transactional
	public SitePartner createSitePartner(com.sysavio.cms.services.resources.Site fromSite) {
		// Resource types other than DistributionSite (including its CmsSenderSite subtype) and
		// LogicalSite give an empty SitePartner.
		SitePartner sitePartner = new SitePartner();
		if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
			final com.sysavio.cms.services.resources.DistributionSite ds = (com.sysavio.cms.services.resources.DistributionSite)fromSite;
			// A missing partner is replaced with an empty Partner on the caller's resource object.
			// From then on every partner field is null.
			if (ds.getPartner()==null) {
				ds.setPartner(new Partner());
			}
			
			sitePartner.setProviderId(ds.getPartner().getProviderId());
			sitePartner.setLookupKey(ds.getPartner().getLookupKey());
		
			Contact contact = new Contact();
			contact.setFirstName(ds.getPartner().getFirstName());
			contact.setLastName(ds.getPartner().getLastName());
			contact.setEmail(ds.getPartner().getEmail());
			sitePartner.setContact(contact);
			// This is an empty list, never null, when no properties were sent.
			sitePartner.setProperties(convertPartnerProperties(ds.getPartner().getProperties()));
		} else if (fromSite instanceof LogicalSite) {
			final LogicalSite ls = (LogicalSite)fromSite;
			if (ls.getPartner()==null) {
				ls.setPartner(new Partner());
			}
			sitePartner.setProviderId(ls.getPartner().getProviderId());
			sitePartner.setLookupKey(ls.getPartner().getLookupKey());
			Contact contact = new Contact();
			contact.setFirstName(ls.getPartner().getFirstName());
			contact.setLastName(ls.getPartner().getLastName());
			contact.setEmail(ls.getPartner().getEmail());
			sitePartner.setContact(contact);
			sitePartner.setProperties(convertPartnerProperties(ls.getPartner().getProperties()));
		}
		
		return sitePartner;
	}
	
	/**
	 * populates partner to siteTo from fromSite
	 * 
	 * @param siteTo site to populate partner too
	 * @param fromSite site to populate partner from
	 */
	@Transactional
	public void setPartner(Site siteTo, com.sysavio.cms.services.resources.Site fromSite) {
		// Mediapath sites pass as DistributionSite subtypes. The partner is registered under
		// siteTo's id, so siteTo must already carry that id.
		if (siteTo instanceof DistributionSite || siteTo instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
			SitePartner sitePartner = createSitePartner(fromSite);
			sitePartnerManager.createPartnerForSite(siteTo.getId(), sitePartner);
		}
	}

	@Transactional
	private List<Property> convertPartnerProperties(final Partner.Properties properties) {
		// Always returns a list, which is empty for null input or null entries.
		List<Property> cpList = new ArrayList<>();
		if (properties!=null) {
			List<Partner.Properties.Entry> list = properties.getEntries();
			if (list!=null) {
				for (Partner.Properties.Entry e : list) {
					Property p = new Property(e.getKey(), e.getValue());
					cpList.add(p);
				}
			}
		}
		return cpList;
	}
	
	/**
	 * populates backend site with properties contained in fromSite
	 * 
	 * @param fromSite site containing properties to use
	 * @param backSite site to populate
	 */
	@Transactional
	public void updateSite(final com.sysavio.cms.services.resources.Site fromSite, Site backSite) {
		// The backend site is cast to the type matching the resource subtype, so a mismatched pair
		// throws ClassCastException. CmsSenderSite is tested first because it is a subtype of the
		// resource DistributionSite.
		if (fromSite instanceof CmsSenderSite) {
			convertMadiapathSite((CmsSenderSite)fromSite, (MediapathDistributionSite)backSite);
		} else if (fromSite instanceof com.sysavio.cms.services.resources.DistributionSite) {
			convertDistributionSite((com.sysavio.cms.services.resources.DistributionSite)fromSite, (DistributionSite)backSite);
		}else if (fromSite instanceof TrackingSite) {
			convertTrackingSite((TrackingSite)fromSite, (com.ericsson.cms.sites.core.entities.TrackingSite)backSite);
		}
		// Name, external id and description are always overwritten, even with null values, whereas
		// activation below is not.
		backSite.setName(fromSite.getName());
		backSite.setExternalId(fromSite.getExternalID());
		backSite.setDescription(fromSite.getDescription());
		// A null activation flag keeps the backend site's current state.
		if (fromSite.isActivated()!=null) {
			backSite.setActive(fromSite.isActivated());
		}
	}
	
	/**
	 * updates partner contained in backSite with obtained from fromSite
	 * 
	 * @param backSite backend site containing partner
	 * @param fromSite resource site providing update information
	 */
	@Transactional
	public void updatePartner(Site backSite, com.sysavio.cms.services.resources.Site fromSite) {
		if (backSite instanceof DistributionSite || backSite instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
			// The site's partner record supplies the context id used to load the editable partner
			// entity. Without that record, nothing is changed.
			final SitePartner associatedPartner = sitePartnerManager.get(backSite.getId());
			if (associatedPartner!=null) {
				// This entity, not the site partner record, is the object that is modified and
				// then saved below.
				final com.sysavio.watchpoint.pmm.entities.Partner p = partnerM.getPartnerByContextId(associatedPartner.getContextId());
				
				// Mediapath is tested before DistributionSite, and fromSite is cast to the
				// matching resource type. In every branch, a null UI partner clears the stored
				// partner fields.
				if (backSite instanceof MediapathDistributionSite) {
					Partner uiPartner = ((CmsSenderSite)fromSite).getPartner();
					if (uiPartner!=null) {
						copyPartner(p, uiPartner);
					} else {
						copyNullPartner(p);
					}
				} else if (backSite instanceof DistributionSite) {
					Partner uiPartner = ((com.sysavio.cms.services.resources.DistributionSite)fromSite).getPartner();
					if (uiPartner!=null) {
						copyPartner(p, uiPartner);
					} else {
						copyNullPartner(p);
					}
				}else {
					Partner uiPartner = ((LogicalSite)fromSite).getPartner();
					if (uiPartner!=null) {
						copyPartner(p, uiPartner);
					} else {
						copyNullPartner(p);
					}
				}
				
				// Saves the modified partner entity through the partner management service.
				partnerM.updateServicePartner(p);
			}
		}
	}
	
	/**
	 * Clears the partner's fields but keeps the partner entity itself.
	 */
	private void copyNullPartner(com.sysavio.watchpoint.pmm.entities.Partner p) {
		p.setProviderId(null);
		p.setLookupKey(null);
		p.setContact(null);
		p.setProperties(null);
	}
	
	private void copyPartner(com.sysavio.watchpoint.pmm.entities.Partner p, Partner uiPartner) {
		p.setProviderId(uiPartner.getProviderId());
		p.setLookupKey(uiPartner.getLookupKey());
		
		// An existing contact is reused and updated in place. A new contact is linked back to its
		// partner before it is attached.
		PartnerContact pc = p.getContact();
		if (pc==null) {
			pc = new PartnerContact();
			pc.setPartner(p);
		}
		pc.setFirstName(uiPartner.getFirstName());
		pc.setLastName(uiPartner.getLastName());
		pc.setEmail(uiPartner.getEmail());
		p.setContact(pc);
	
		// The property list is replaced as a whole. Null properties produce an empty list, which
		// removes every stored property.
		p.setProperties(updatePartnerProperties(uiPartner.getProperties()));
	}
	
	@Transactional
	private List<ContainerProperty> updatePartnerProperties(final Partner.Properties properties) {
		// Always returns a list, which is empty for null input or null entries.
		List<ContainerProperty> cpList = new ArrayList<>();
		if (properties!=null) {
			List<Partner.Properties.Entry> list = properties.getEntries();
			if (list!=null) {
				for (Partner.Properties.Entry e : list) {
					ContainerProperty p = new ContainerProperty(e.getKey(), e.getValue());
					cpList.add(p);
				}
			}
		}
		return cpList;
	}
	
	/**
	 * Returns the last segment of the supplied href
	 * 
	 * @param href
	 * @return
	 */
	public String getIdFromHref(String href) {
		// For "a/b/12" and "a/b/12/" the result is "12". Text without a slash is returned whole,
		// because lastIndexOf gives -1 and substring then starts at 0. Null input gives null.
		String id = null;
		if (href!=null) {
			if (!href.endsWith("/")) {
				id = href.substring(href.lastIndexOf('/')+1);
			} else {
				String temp = href.substring(0, href.lastIndexOf('/'));
				id = temp.substring(temp.lastIndexOf('/')+1);
			}
		}
		return id;
	}	

	/**
	 * @param site
	 * @param metadata
	 */
	@Transactional
	public void associatePlugins(final Site site, final com.sysavio.cms.services.resources.Site metadata) {
		
		// Only distribution sites (including mediapath) and tracking sites get plugins; every
		// other site type is ignored.
		if (site instanceof DistributionSite || site instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
			
			//flag to determine whether or not to start polling thread for each plugin
			boolean startMonitoring = false;
			// Monitoring is started only for active sites. The plugin is still associated with an
			// inactive site, but without a polling thread.
			if (site.isActive()) {
				startMonitoring = true; //only start monitoring if site is active
			}
			
			// Both plugin lists are fetched once and used for name lookups in either resource
			// branch.
			Collection<IStatusPlugin> distPlugins = statusPluginManager.getPlugins(StatusPluginType.DISTRIBUTION_STATUS);
			Collection<IStatusPlugin> deploymentPlugins = statusPluginManager.getPlugins(StatusPluginType.DEPLOYMENT_STATUS);
			
			if (metadata instanceof com.sysavio.cms.services.resources.DistributionSite) {
				
				final com.sysavio.cms.services.resources.DistributionSite ds = (com.sysavio.cms.services.resources.DistributionSite) metadata;
				
				
				// The plugin name is resolved to an id through the display names. A name that
				// matches no plugin changes nothing, so the current association is neither
				// replaced nor removed.
				if (StringUtils.isNotEmpty(ds.getDistributionStatusPlugin())) {
					String distPluginId = getPluginId(distPlugins, ds.getDistributionStatusPlugin());
					if (distPluginId!=null) {
						statusPluginManager.associate(distPluginId, StatusPluginType.DISTRIBUTION_STATUS, site.getId(), startMonitoring);
					}
				} else {
					//if no plugin is set, remove any existing plugins
					disassociatePlugin(site.getId(), StatusPluginType.DISTRIBUTION_STATUS, distPlugins);
				}
				if (StringUtils.isNotEmpty(ds.getDeploymentStatusPlugin())) {		
					String deployPluginId = getPluginId(deploymentPlugins, ds.getDeploymentStatusPlugin());
					if (deployPluginId!=null) {
						statusPluginManager.associate(deployPluginId, StatusPluginType.DEPLOYMENT_STATUS, site.getId(), startMonitoring);
					}
				} else {
					//if no plugin is set, remove any existing plugins
					disassociatePlugin(site.getId(), StatusPluginType.DEPLOYMENT_STATUS, deploymentPlugins);
				}
			}else if (metadata instanceof TrackingSite) {
				
				// Tracking sites handle only the deployment-status plugin.
				final TrackingSite ts = (TrackingSite) metadata;
				
				if (StringUtils.isNotEmpty(ts.getDeploymentStatusPlugin())) {		
				
					String deployPluginId = getPluginId(deploymentPlugins, ts.getDeploymentStatusPlugin());
					if (deployPluginId!=null) {
						statusPluginManager.associate(deployPluginId, StatusPluginType.DEPLOYMENT_STATUS, site.getId(), startMonitoring);
					}
				} else {
					//if no plugin is set, remove any existing plugins
					disassociatePlugin(site.getId(), StatusPluginType.DEPLOYMENT_STATUS, deploymentPlugins);
				}
			}	
		} 
		
	}

	/**
	 * Disassociate any currently set plugins for this site
	 * 
	 * @param id
	 * @param status
	 * @param distPlugins
	 */
	@Transactional
	private void disassociatePlugin(Integer id, StatusPluginType status, Collection<IStatusPlugin> distPlugins) {
		// The dissociate call takes a collection of site ids, so the single id is wrapped in a
		// list.
		Collection<Integer> siteIds = new ArrayList<>();
		siteIds.add(id);
				
		//disassociate the site from any current plugin
		String associatedPluginName = getPluginName(id,status);
		if (associatedPluginName!=null) {
			String associatedPluginId = getPluginId(distPlugins, associatedPluginName);
			if (associatedPluginId != null) {
				statusPluginManager.dissociate(associatedPluginId,  status, siteIds);
			}
		}
	}
	
	/**
	 * Lookup plugin by name only. Doesn't check for unique name
	 * 
	 * @param plugins
	 * @param pluginName
	 * @return
	 */
	@Transactional
	public String getPluginId(Collection<IStatusPlugin> plugins, String pluginName) {
		
		// The first configuration whose display name matches wins, across plugins in collection
		// order and then entries in map order.
		if (plugins!=null) {
			for (final IStatusPlugin plugin : plugins) {
				Map<String,Map<String,String>> multiConfigMap = plugin.getMultiConfiguration();			
				if (multiConfigMap!=null && !multiConfigMap.isEmpty()) {
					for (final Map.Entry<String,Map<String,String>> entry : multiConfigMap.entrySet()) {
						Map<String,String> propMap = entry.getValue();
						String pluginId = createPluginId(propMap, pluginName, plugin.getId());
						if (pluginId!=null) {
							return pluginId;
						}
					}
				}
			}		
		}
		
		return null;
	}

	@Transactional
	private String createPluginId(Map<String, String> propMap, String name, String configId) {
		String pluginId = null;
		String displayName = propMap.get("Display Name");
		
		if (displayName!=null && displayName.equalsIgnoreCase(name) && configId!=null) {
	
			if (configId.contains("#")) {
				String[] split = configId.split("#");
				if (split.length>1) {
					pluginId = split[0] + "#" + propMap.get("Configuration ID");		
				}
			} else {		
				//need to lookup the index of plugin configuration to create pluginId	
				//e.g. sparql#1, sparql#2, sparql#3
				pluginId = configId+"#"+propMap.get("Configuration ID");
			}
		}
		
		return pluginId;
	}
	
	/**
	 * Null gives an empty list. Ids keep their order, and duplicates are kept.
	 */
	public List<Integer> getListOfSiteIdsFromDependsOnSites(DependsOnSites dependsOnSites) {
		List<Integer> siteIds = new ArrayList<Integer>();
		if(dependsOnSites != null){
			List<DependsOnSite> depOnSiteList = dependsOnSites.getDependsOnSite();
			for(DependsOnSite depOnSite : depOnSiteList){
				siteIds.add(depOnSite.getId());
			}
		}
		return siteIds;
	}
	
	/**
	 * Notify sites dependency update synch when a site is updated 
	 * 
	 * @param site
	 */
	public void notifyUpdate(Site site) {
	    // Only DISTRIBUTION-typed sites update the dependency graph. The cast assumes that type is
	    // always carried by a DistributionSite entity.
	    if (site.getType()==SiteType.DISTRIBUTION) {
            sitesDepSvc.updateSitesGraph((DistributionSite) site, false);
        }
	}
}
