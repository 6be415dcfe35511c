/*
 * Validates incoming site requests (distribution, logical and tracking) against the stored sites,
 * registered plugins, specifications, workflow resources and the container cache. The main path is
 * isValidRequest, which runs the plugin checks, the depends-on check, the required-field checks
 * and the formatting checks. Each check returns its messages rather than stopping, so one call
 * reports every problem at once. Each public isValid method starts a fresh errorMessages list and
 * returns false if any check failed, and callers then read the messages through
 * getValidationErrors. isCyclicDependency appends to the list left by the latest call rather than
 * starting a new one, so one validator holds the results of one request at a time.
 */
package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.ResourceAndTemplateUtils;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.distribution.TemplateVariable;
import com.ericsson.cms.sites.export.ExportPlugin;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.services.resources.AssociatedResource;
import com.sysavio.cms.services.resources.DistributionSite;
import com.sysavio.cms.services.resources.LogicalSite;
import com.sysavio.cms.services.resources.LookupKeysType;
import com.sysavio.cms.services.resources.Partner;
import com.sysavio.cms.services.resources.Site;
import com.sysavio.cms.services.resources.TrackingSite;
import com.sysavio.cms.services.validation.Messages;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class SiteValidator {
	 /**
	  * Looked up on every plugin check, by status plugin type (deployment or distribution).
	  */
	 private IStatusPluginManager statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
	    
	 //CMS ISite manager
	 private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	 /**
	  * Supplies the known lookup keys and the specifications a metadata format is matched against.
	  */
	 private IAssetSpecificationManager specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	 /**
	  * Supplies the export plugins and their parameter names for the export configuration check.
	  */
	 private ISiteExportManager exportManager = InjectionUtil.injectInstance("cms/SiteExportManager/local", ISiteExportManager.class);
	 /**
	  * Gives the partner linked to a stored site, which isValidPartner uses to tell an update from
	  * a clash.
	  */
	 private ISitePartnerManager  sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
	 /**
	  * Resolves plugin names to ids and recognises legacy distribution options.
	  */
	 private SiteServiceHelper helper = new SiteServiceHelper();

	 /**
	  * Stays null until the first isValid call; each of those calls replaces it, so messages from
	  * an earlier request are not kept.
	  */
	 private List<String> errorMessages = null;
	 /**
	  * Lists the sites that may not be chosen as depends-on for a given site, used by the cycle
	  * check.
	  */
	 private ISitesDepCacheService sitesDepSvc = InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
	 /**
	  * Scanned in full by isValidPartner for provider id and lookup key clashes.
	  */
	 ICacheService<IContainer> containerCache;
	 
	/**
	 * Length limits: name 50, external id 100, description 255, property key 100, property value
	 * 250, partner email 500; a value of exactly the limit passes.
	 */
	private static final int MAX_LENGTH_50 = 50;
	private static final int MAX_LENGTH_100 = 100;
	private static final int MAX_LENGTH_250 = 250;
	private static final int MAX_LENGTH_255 = 255;
	private static final int MAX_LENGTH_500 = 500;
	 
	 private static final String DUPLICATES_PROVIDER_ID = "Partner with the same Provider Id already exists.";
	 private static final String DUPLICATES_LOOKUP_KEY = "Partner with the same lookup key already exists.";
	 /**
	  * Matches any string with at least one digit anywhere, so "Ann2" and "4x" match while "Ann"
	  * does not.
	  */
	 private static final Pattern NUMERIC_PATTERN = Pattern.compile(".*\\d.*");
		
	 {
	 	// The instance initializer runs on every construction and fetches the container cache from
	 	// the service registry by name, so each validator holds its own reference.
	 	containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup("Container Cache");
	 }

	 /*
	  * validate deployment status plugin if provided is present in the system
	  */
	 private boolean isValidDeploymentPlugin(Site site) {
		 // The plugin list is fetched again on every call.
		 Collection<IStatusPlugin> deploymentPlugins = statusPluginManager.getPlugins(StatusPluginType.DEPLOYMENT_STATUS);

		 // Only distribution and tracking sites carry a deployment plugin; logical sites always
		 // pass.
		 if(site instanceof DistributionSite) {
			 String deploymentStatusPlugin = ((DistributionSite) site).getDeploymentStatusPlugin();
			 if(StringUtils.isNotEmpty(deploymentStatusPlugin)) {
				 // The plugin is optional, so an empty name passes; a name that resolves to no
				 // registered plugin id fails.
				 if(helper.getPluginId(deploymentPlugins, deploymentStatusPlugin) == null)
					 return false;
			 }
		 }
		 else if (site instanceof TrackingSite) {
			 String deploymentStatusPlugin = ((TrackingSite) site).getDeploymentStatusPlugin();
			 if(StringUtils.isNotEmpty(deploymentStatusPlugin)) {
				 if(helper.getPluginId(deploymentPlugins, deploymentStatusPlugin) == null)
					 return false;
			 }

		 }

		 return true;
	 }
	 
	 /*
	  * validate distribution status plugin if provided
	  */
	 private boolean isValidDistributionPlugin(Site site) {
		 // The plugin list is fetched again on every call.
		 Collection<IStatusPlugin> distPlugins = statusPluginManager.getPlugins(StatusPluginType.DISTRIBUTION_STATUS);

		 // Only distribution sites carry a distribution plugin; every other type passes.
		 if(site instanceof DistributionSite) {
			 String distStatusPlugin = ((DistributionSite) site).getDistributionStatusPlugin();
			 if(StringUtils.isNotEmpty(distStatusPlugin)) {
				 if(helper.getPluginId(distPlugins, distStatusPlugin) == null)
					 return false;
			 }
		 }

		 return true;
	 }
	 
	 /*
	  * valid site instance
	  */
	public boolean isValidRequest (Site site) {
		// A fresh list per request keeps messages from an earlier validation out of this result.
		errorMessages = new ArrayList<String>();
		boolean check = true;
		// The checks do not short-circuit; every one runs so all messages are collected in a
		// single pass.
		if(!isValidDistributionPlugin(site)) { 
			check = false;
			errorMessages.add("Invalid distribution plugin");
		}

		if(!isValidDeploymentPlugin(site)) {
			errorMessages.add("Invalid deployment plugin");
			check = false;
		}
		// The depends-on ids are checked here only for existence and type; cycles are a separate
		// call.
		if(site instanceof DistributionSite) {
			if(!isDependsOnSitesValid(((DistributionSite)site).getDependsOnSites())) {
				errorMessages.add(Messages.getMessage("Sites.validation.invalidDependsOnSites"));
				check = false;
			}
		}

		// Required fields come before formatting, and the format checks skip blank values, so a
		// missing name gives only the required-field message.
		List<String> failedRequiredFields = checkRequiredFields(site);
		if (!failedRequiredFields.isEmpty()) {
			errorMessages.addAll(failedRequiredFields);
			check  = false;
		}
		
		List<String>  formattingMessages = checkFormattingErrors(site);
		if (!formattingMessages.isEmpty()) {
			errorMessages.addAll(formattingMessages);
			check  = false;
		}

		return check;
	}

	/**
	 * Collects format messages without stopping; blank values are skipped so only the
	 * required-field check reports them.
	 */
	private List<String> checkFormattingErrors(Site site) {

		List<String> failedFields = new ArrayList<>();
		
		if (StringUtils.isNotBlank(site.getName())) {
			// A 51-character name adds the message; a 50-character name passes.
			if (site.getName().length() > MAX_LENGTH_50) {
				failedFields.add(Messages.getMessage("Sites.format.nameLength"));
			}
		}
		
		if (StringUtils.isNotBlank(site.getExternalID())) {
			if (site.getExternalID().length() > MAX_LENGTH_100) {
				failedFields.add(Messages.getMessage("Sites.format.externalIdLength"));
			}
		}
		
		if (StringUtils.isNotBlank(site.getDescription())) {
			if (site.getDescription().length() > MAX_LENGTH_255) {
				failedFields.add(Messages.getMessage("Sites.format.description"));
			}
		}

		// Distribution sites get the full set of checks; logical sites check partner and external
		// id; tracking sites check the alert delay and external id.
		if (site instanceof DistributionSite) {		
			checkFormattingErrorForDistributionSite(site, failedFields);
		} else if (site instanceof LogicalSite) {		
			Partner partner = ((LogicalSite)site).getPartner();
			checkPartner(failedFields, partner);		
			checkFormatingErrorForExternalId(site, SiteType.LOGICAL ,failedFields);
		} else if (site instanceof TrackingSite) {
			String alertDelayPeriod = ((TrackingSite)site).getAlertDelayPeriod();
			if (StringUtils.isNotEmpty(alertDelayPeriod)) {
				// The alert delay must parse as a non-negative int, so "30" passes while "-1" or
				// "30s" fails.
				if(!isValidInteger(alertDelayPeriod)) {
					failedFields.add(Messages.getMessage("Sites.format.deploymentAlert"));
				}		
			}
			checkFormatingErrorForExternalId(site, SiteType.TRACKING, failedFields);
		}		
		return failedFields;
	}
	
	/**
	 * Asks the site manager whether the external ID is already taken for this site type, by
	 * another site than the stored one of this name (an update keeps its own). An empty ID is left
	 * to the required-field check.
	 */
	private void checkFormatingErrorForExternalId(Site site, SiteType siteType, List<String> failedFields ) {		
		String externalId = site.getExternalID();		
		// The lookup by name runs even when the external id is empty, because it sits before the
		// condition.
		com.ericsson.cms.sites.core.entities.Site own = siteManager.getSiteByName(site.getName());
		// Example: updating site "A" whose stored external id is X with X again finds X in use,
		// but own holds X, so no message; a new site using X finds no own site and gets the
		// message.
		if (StringUtils.isNotEmpty(externalId) && isExternalSiteIdAlreadyUsed(externalId, siteType)
				&& (own == null || !externalId.equals(own.getExternalId()))) {		
			failedFields.add(Messages.getMessage("Sites.validation.externalIdUniqueForDiffTypes"));					
		}
	}

	private void checkFormattingErrorForDistributionSite(Site site, List<String> failedFields) {
		DistributionSite distributionSite = (DistributionSite) site;
		String alertDelayPeriod = distributionSite.getAlertDelayPeriod();
		if (StringUtils.isNotEmpty(alertDelayPeriod)) {
			// Same rule as for tracking sites: a non-negative int such as "0" or "60".
			if (!isValidInteger(alertDelayPeriod)) {
				failedFields.add(Messages.getMessage("Sites.format.distributionAlert"));
			}
		}
		
		// Resource and group pairing is checked here only for shape; whether the names exist is
		// checked among the required fields.
		checkFormattingErrorForAssociateResourceAndGroup(failedFields, distributionSite);		
		Partner partner = distributionSite.getPartner();		
		checkPartner(failedFields, partner);
		checkFormatingErrorForExternalId(site, SiteType.DISTRIBUTION, failedFields);		
		String metadataFormat = distributionSite.getMetadataFormat();		
		// An empty format is left to the required-field check.
		if (StringUtils.isNotEmpty(metadataFormat) && !isValidMetadataFormat(metadataFormat)) {
			failedFields.add(Messages.getMessage("Sites.validation.invalidMetadataFormat"));
		}
		
		LookupKeysType lookupKeys = distributionSite.getLookupKeys();
		// A null lookup-key holder is reported as a missing field elsewhere, not here.
		if (lookupKeys != null && !isValidLookupKey(lookupKeys)) {
			failedFields.add(Messages.getMessage("Sites.validation.invalidLookUpKeys"));
		}
		String actionOnFailure = distributionSite.getActionOnFailure();
		if (StringUtils.isNotEmpty(actionOnFailure) && !validActionOnFailureOption(actionOnFailure)) {
			failedFields.add(Messages.getMessage("Sites.validation.invalidActionOnFailure"));
		}
		
		String attempts = distributionSite.getAttempts();
		// The bounds are inclusive, so "0" and "10" pass and "11" fails; an unparsable string such
		// as "three" fails too.
		if (StringUtils.isNotEmpty(attempts) && !validIntegerRange(attempts, 0, 10)) {
			failedFields.add(Messages.getMessage("Sites.format.attempts"));
		}
		
		String waitTimeToRetry = distributionSite.getWaitTimeToRetry();
		// This uses isNotBlank while attempts uses isNotEmpty, so a whitespace-only wait time is
		// skipped here but a whitespace-only attempts value fails to parse.
		if (StringUtils.isNotBlank(waitTimeToRetry)) {
			if (!validIntegerRange(waitTimeToRetry, 0, Integer.MAX_VALUE)) {
				// The message pattern receives the range bounds 0 and Integer.MAX_VALUE as its
				// arguments.
				failedFields.add(MessageFormat.format(Messages.getMessage("Sites.format.waitTimeToRetry"), 0, Integer.MAX_VALUE));
			}
		}
	}

	private void checkFormattingErrorForAssociateResourceAndGroup(List<String> failedFields,
			DistributionSite distributionSite) {
		// The single resource and group must both be set or both be blank; resource "r1" with a
		// blank group is neither all blank nor all set, so it is flagged.
		if (!StringUtils.isAllBlank(distributionSite.getAssociatedResource(), distributionSite.getAssociatedGroup())
			&& StringUtils.isAnyBlank(distributionSite.getAssociatedResource(), distributionSite.getAssociatedGroup())) {
			failedFields.add(Messages.getMessage("Sites.format.associatedGroupEmptyWithResource"));
		}

		// In the list, an entry needs both names; a resource with a blank group adds a second
		// message, so one entry can produce two messages.
		for (AssociatedResource resource : distributionSite.getAssociatedResources()) {
			String resourceName = resource.getResourceName();
			boolean associateResourceIsEmpty = StringUtils.isBlank(resourceName);
			boolean associateGroupIsEmpty = StringUtils.isBlank(resource.getGroupName());
			if (associateGroupIsEmpty || associateResourceIsEmpty) {
				failedFields.add(Messages.getMessage("Sites.requiredField.associatedResource"));
			}
			if (!associateResourceIsEmpty && associateGroupIsEmpty) {
				failedFields.add(Messages.getMessage("Sites.format.associatedGroupEmptyWithResource"));
			}
		}

		// Monitored entries may leave the resource out; only a resource given without a group is
		// flagged.
		for (AssociatedResource resource : distributionSite.getMonitoredResources()) {
			if(StringUtils.isBlank(resource.getGroupName()) && StringUtils.isNotBlank(resource.getResourceName())){
				failedFields.add(Messages.getMessage("Sites.format.associatedGroupEmptyWithResource"));
			}
		}
	}


	/**
	 * Every input key must match a known lookup key, ignoring case; if either list is null the
	 * check passes.
	 */
	private boolean isValidLookupKey(LookupKeysType lookupKeys) {
		boolean check = true;
		List<String> inputKeys = lookupKeys.getLookupKeies();
		List<String> keys = specManager.getAllLookupKeys();
		if((inputKeys != null) && (keys != null)) {
			for (String input : inputKeys) {
				// The loop keeps going after a miss; the result is false either way.
				if(!keyPresent(input, keys))
					check = false;
			}
		}

		return check;
	}


	private boolean keyPresent(String input, List<String> keys) {
		for (String key : keys) {
			if(key.equalsIgnoreCase(input))
				return true;
		}
		return false;
	}


	/**
	 * The format must equal, ignoring case, the name of a specification returned by
	 * getSpecsWithFromTTVTranslator; a null collection makes every format invalid.
	 */
	private boolean isValidMetadataFormat(String metadataFormat) {
		boolean check = false;
		Collection<Specification> specs = specManager.getSpecsWithFromTTVTranslator();

		if(specs != null) {
			for (Specification spec : specs) {
				if(spec.getName().equalsIgnoreCase(metadataFormat))
					check = true;
			}
		}

		return check;
	}


	/**
	 * The partner is optional; with no partner none of its checks run.
	 */
	private void checkPartner(List<String> failedFields, Partner partner) {
		if(partner != null) {
			checkPartnerEmail(failedFields, partner);

			// A digit anywhere in the name is rejected, so "J0hn" fails.
			if (isContainNumeric(partner.getFirstName())) {
				failedFields.add(Messages.getMessage("Sites.format.partner.firstNumeric"));
			}
			
			if (isContainNumeric(partner.getLastName())) {
				failedFields.add(Messages.getMessage("Sites.format.partner.lastNumeric"));
			}
			
			checkPartnerProperties(failedFields, partner);		
		}
	}
	
	/**
	 * Each property entry needs a non-empty key of at most 100 characters and a non-empty value of
	 * at most 250; a null holder or an empty entry list passes.
	 */
	private void checkPartnerProperties(List<String> failedFields, Partner partner) {
		Partner.Properties  props = partner.getProperties();
		
		Set<String> keySet = new HashSet<>();
		
		if (props == null) {
			return;
		}
		
		List<Partner.Properties.Entry> entries = props.getEntries();
		
		if (entries == null || entries.isEmpty()) {
			return;
		}
				
		for (Partner.Properties.Entry entry : entries) {
			String key = entry.getKey();
			String value = entry.getValue();
			
			keySet.add(key);
			
			// An empty key gets only the empty-name message, since the length check is in the else
			// branch.
			if (StringUtils.isEmpty(key)) {
				failedFields.add(Messages.getMessage("Sites.format.partner.propertyNameEmpty"));
			} else if (key.length() > MAX_LENGTH_100) {
				failedFields.add(Messages.getMessage("Sites.format.partner.propertyName"));
			}
			
			if (StringUtils.isEmpty(value)) {
				failedFields.add(Messages.getMessage("Sites.format.partner.propertyValueEmpty"));
			} else if (value.length() > MAX_LENGTH_250) {
				failedFields.add(Messages.getMessage("Sites.format.partner.propertyValue"));
			}
		}
	}


	/**
	 * Only non-blank emails are checked: first the length, then the presence of an '@' and a '.'
	 * anywhere, so "a@b" fails while "a.b@c" passes.
	 */
	private void checkPartnerEmail(List<String> failedFields, Partner partner) {
		String email = partner.getEmail();
		if (StringUtils.isNotBlank(email)) {			
		    if (email.length() > MAX_LENGTH_500) {
		    	failedFields.add(Messages.getMessage("Sites.format.partner.email"));
		    }
		    
		    if (!email.contains("@") || !email.contains(".")) {
		    	failedFields.add(Messages.getMessage("Sites.format.partner.emailInvalidChar"));
		    }
		}
		
	}
	
	/**
	 * A blank or null string counts as having no digits.
	 */
	private static boolean isContainNumeric(String str) {
	    if (StringUtils.isNotBlank(str) && NUMERIC_PATTERN.matcher(str).matches()) { 
	        return true;
	    } else { 
	        return false;
	    }
	}


	/*
	 * check all required fields are present in site instance
	 */
	private List<String> checkRequiredFields(Site site) {
		List<String> failedFields = new ArrayList<>();

		//Distribution and Tracking sites specific fields
		if (site instanceof DistributionSite) {
			// Tracking sites require only the alert delay beyond the generic fields; logical sites
			// need only the generic ones.
			checkRequiredFieldsForDistributionSite(site, failedFields);
		} else if (site instanceof TrackingSite) {
			String alertDelayPeriod = ((TrackingSite) site).getAlertDelayPeriod();
			if(StringUtils.isEmpty(alertDelayPeriod)) {
				failedFields.add(Messages.getMessage("Sites.requiredField.deploymentTimeoutPeriod"));
			}
		}

		//Generic fields to all sites
		if(StringUtils.isEmpty(site.getName())) {
			failedFields.add(Messages.getMessage("Sites.requiredField.Name"));
		}

		if(StringUtils.isEmpty(site.getExternalID())) {
			failedFields.add(Messages.getMessage("Sites.requiredField.externalId"));
		}


		return failedFields;
	}


	private void checkRequiredFieldsForDistributionSite(Site site, List<String> failedFields) {
		DistributionSite distributionSite = ((DistributionSite) site);

		LookupKeysType lookupKeysType = distributionSite.getLookupKeys();
		// A null holder and an empty key list both add the same missing lookup-key message.
		if(lookupKeysType != null) {
			if(lookupKeysType.getLookupKeies() == null || lookupKeysType.getLookupKeies().isEmpty())
				failedFields.add(Messages.getMessage("Sites.requiredField.fileLookUpKey"));
		}		
		
		else
			failedFields.add(Messages.getMessage("Sites.requiredField.fileLookUpKey"));

		if(StringUtils.isEmpty(distributionSite.getMetadataFormat())) {
			failedFields.add(Messages.getMessage("Sites.requiredField.metadataFormat"));
		}
		// A missing option gets the required message; a present one must also name a known option,
		// so the two messages never appear together.
		if(StringUtils.isEmpty(distributionSite.getDistributionOption())) {
			failedFields.add(Messages.getMessage("Sites.requiredField.distributionOption"));			
		}else {
			if(!validDistOption(((DistributionSite) site).getDistributionOption())) {
				failedFields.add( Messages.getMessage("Sites.validation.inValidDistOption"));
			}
		}
		if(StringUtils.isEmpty(distributionSite.getDistributionConfiguration())) {
			failedFields.add(Messages.getMessage("Sites.requiredField.distributionConfiguration"));
		}
		// The alert delay is required here, while its integer form is checked among the formatting
		// errors.
		if(StringUtils.isEmpty(distributionSite.getAlertDelayPeriod())) {
			failedFields.add(Messages.getMessage("Sites.requiredField.distributionTimeoutPeriod"));
		}
		// Template and resource checks run even when the configuration is empty; that case gets
		// the invalid-configuration message.
		checkRequiredFieldForDistribution(site, failedFields, distributionSite);
		
		String exportConfiguration = distributionSite.getExportConfiguration();
		// The export configuration is optional, but once set it must name an export plugin whose
		// parameters cover every given key.
		if (StringUtils.isNotEmpty(exportConfiguration) && !validExportConfig(exportConfiguration , distributionSite.getExportConfParams())) {
			failedFields.add( Messages.getMessage("Sites.validation.inValidExportConfig"));
		}
		
		// Retry settings are all-or-nothing; a partial set is flagged.
		if(checkMissingRetryConfiguration(distributionSite)) {
			failedFields.add(Messages.getMessage("Sites.validation.invalidRetry"));
		}
		
		
	}


	/**
	 * When the configuration names a known template, the template's required parameters are
	 * checked, then the associated and monitored resources are checked against the workflow's
	 * current groups and resources; otherwise only the invalid-configuration message is added.
	 */
	private void checkRequiredFieldForDistribution(Site site, List<String> failedFields,
			DistributionSite distributionSite) {
		if (validDistConfig(site)) {
			if (!requiredDistributionParamsPresent(site)) {
				failedFields.add(Messages.getMessage("Sites.requiredField.distributionParameter"));
			}
			DistributionSite dist = (DistributionSite)site;
			String templateName = dist.getDistributionConfiguration();
			if (templateName != null && !templateName.isEmpty()) {

				final Map<String, Resource> resourcesNameMap;
				final List<String> allGroupList;
				try {
					// Groups and resources are fetched on every call; a fetch failure becomes an
					// IllegalStateException, so validation aborts rather than returning false.
					resourcesNameMap = ResourceAndTemplateUtils.getAllResources(true);
					allGroupList = ResourceAndTemplateUtils.getAllGroups().stream().map(ResourceGroup::getName).collect(Collectors.toList());
				} catch (IOException e) {
					throw new IllegalStateException("fail to get group or resource from the workflow", e);
				}

				// The single associated resource is matched by resource id, while list entries are
				// matched by resource name; Collectors.toMap throws IllegalStateException if two
				// resources share an id.
				final Map<String, Resource> resourceIdMap = resourcesNameMap.values().stream().collect(Collectors.toMap(Resource::getId, r -> r));

				if (StringUtils.isNotBlank(distributionSite.getAssociatedGroup())) {
					// The group name is appended to the message so the caller can see which value
					// was rejected.
					if(!allGroupList.contains(distributionSite.getAssociatedGroup())) {
						failedFields
								.add(Messages.getMessage("Sites.validation.inValidAssociatedGroup") + " "
										+ distributionSite.getAssociatedGroup());
					}
				}
				if (StringUtils.isNotBlank(distributionSite.getAssociatedResource())) {
					if(!resourceIdMap.containsKey(distributionSite.getAssociatedResource())) {
						failedFields
								.add(Messages.getMessage("Sites.validation.inValidAssociatedResource") + " "
										+ distributionSite.getAssociatedResource());
					}
				}
				// A repeated group across entries adds one message, and each entry is still
				// checked on its own below.
				if (hasSameGroup(distributionSite.getAssociatedResources())) {
					failedFields.add(Messages.getMessage("Sites.validation.inValidAssociatedGroup"));
				}
				for (AssociatedResource associatedResource : distributionSite.getAssociatedResources()) {
					// A blank group fails here as well, so it is reported as a missing shape and
					// as an unknown group.
					if (StringUtils.isBlank(associatedResource.getGroupName()) || !allGroupList.contains(associatedResource.getGroupName())) {
						failedFields.add(Messages.getMessage("Sites.validation.inValidAssociatedGroup") + " " + associatedResource.getGroupName());
					}
					if (StringUtils.isBlank(associatedResource.getResourceName()) || !resourcesNameMap.containsKey(associatedResource.getResourceName())) {
						failedFields.add(Messages.getMessage("Sites.validation.inValidAssociatedResource")+ " " + associatedResource.getResourceName());
					}
				}

				if (hasSameGroup(distributionSite.getMonitoredResources())) {
					failedFields.add(Messages.getMessage("Sites.validation.inValidMonitoredGroup"));
				}
				for (AssociatedResource monitoredResource : distributionSite.getMonitoredResources()) {
					if (StringUtils.isBlank(monitoredResource.getGroupName()) || !allGroupList.contains(monitoredResource.getGroupName())) {
						failedFields.add(Messages.getMessage("Sites.validation.inValidMonitoredGroup") + " " + monitoredResource.getGroupName());
					}
					// A monitored resource name is optional, so only a given name that is not
					// known is flagged.
					if (StringUtils.isNotBlank(monitoredResource.getResourceName()) && !resourcesNameMap.containsKey(monitoredResource.getResourceName())) {
						failedFields.add(Messages.getMessage("Sites.validation.inValidMonitoredResource")+ " " + monitoredResource.getResourceName());
					}
				}
			} else {
				failedFields.add("Sites.validation.inValidDistConfig");

			}
		} else {
			failedFields.add(Messages.getMessage("Sites.validation.inValidDistConfig"));
		}
	}

	private boolean hasSameGroup(List<AssociatedResource> resources) {
		if(resources == null || resources.isEmpty()){
			return false;
		}
		// The TreeSet treats two entries with the same group name as equal, so duplicates
		// collapse. Example: groups g1, g1, g2 give a set of 2 against a list of 3, so the result
		// is true. Names compare case-sensitively; a missing name is left to the per-entry checks.
		Set<AssociatedResource> set = new TreeSet<>(Comparator.comparing(AssociatedResource::getGroupName, Comparator.nullsFirst(Comparator.naturalOrder())));
		set.addAll(resources);
		if (set.size() != resources.size()) {
			return true;
		}
		return false;
	}


	/*
	 * Check missing retry configuration field 
	 */

	private boolean checkMissingRetryConfiguration(DistributionSite site) {
		boolean missingAction = StringUtils.isEmpty(site.getActionOnFailure());
		boolean missingAttempts = StringUtils.isEmpty(site.getAttempts());
		boolean missingWaitTime = StringUtils.isEmpty(site.getWaitTimeToRetry());

		boolean result = missingAction;
		if (missingAttempts)
			result = true;
		if(missingWaitTime)
			result = true;

		if(missingAction && missingAttempts && missingWaitTime)
			result = false;

		return result;

	}
	
	/*
	 * validate actionOnFailure value ,Currently support only retry 
	 */

	private boolean validActionOnFailureOption(String actionOnFailure) {		
		// Only RETRY is accepted, ignoring case, so "retry" passes.
		return actionOnFailure.equalsIgnoreCase(ActionOnFailureOption.RETRY.name());		
	}

	
	/*
	 * Value should be an integer within the given range min-max
	 */

	private boolean validIntegerRange(String attempts, int min, int max) {
		// Null, non-numeric or overflowing input such as "3000000000" makes parseInt throw, which
		// returns false; both bounds are inclusive.
		try {
			Integer x = Integer.parseInt(attempts);
			if ((x >= min) && (x <= max)) {
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	private boolean validDistOption(String distributionOption) {
		// A blank option is rejected before the enum lookup.
		if(StringUtils.isBlank(distributionOption)) {
			return false;
		}
		try {
			// Upper-casing lets "manual" match a constant written in capitals; an unknown name
			// falls back to the helper's legacy option check.
			DistributionOption.valueOf(distributionOption.toUpperCase());
		} catch (IllegalArgumentException e) {
			return helper.isLegacyDistributionOption(distributionOption);
		}
		return true;
	}
	
	private boolean isDependsOnSitesExist(DistributionSite.DependsOnSites dependsOnSites) {
		// Used by the cycle check so that a null holder or an empty list means there is nothing to
		// check.
		if (dependsOnSites != null && !dependsOnSites.getDependsOnSite().isEmpty()) {
			return true;
		}

		return false;
	}

	private boolean isDependsOnSitesValid(DistributionSite.DependsOnSites dependsOnSites) {

		if (dependsOnSites == null)
			return true; // dependsOnSites is optional

		List<DistributionSite.DependsOnSites.DependsOnSite> dependentSites = dependsOnSites.getDependsOnSite();

		if (CollectionUtils.isEmpty(dependentSites)) {
			return true;
		}

		// Each listed id must resolve to a stored site of DISTRIBUTION type; the first id that
		// does not returns false.
		for (DistributionSite.DependsOnSites.DependsOnSite depSite : dependentSites) {
			com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite(depSite.getId());			

			if(site == null || site.getType() != SiteType.DISTRIBUTION)
				return false;				

		}

		return true;
	}

	public boolean isCyclicDependency(Integer siteId, Site site) {
		boolean isCyclic = false;
		// The site must be a DistributionSite, since it is cast without a check, and siteId must
		// be non-null. The method appends to errorMessages without starting a new list, so it
		// relies on an earlier isValid call on the same instance.
		DistributionSite.DependsOnSites dependsOnSites = ((DistributionSite) site).getDependsOnSites();

		if (isDependsOnSitesExist(dependsOnSites)) {
			List<DistributionSite.DependsOnSites.DependsOnSite> dependentSites = dependsOnSites.getDependsOnSite();
			// The dependency service lists the sites that already depend on siteId, directly or
			// indirectly; choosing one of them would close a loop.
			List<Integer> nonUsableSites = sitesDepSvc.getNonUsableSitesForDependOn(siteId);

			// Both checks run for every entry, so one entry can add two messages; site 7 listing 7
			// gets the self-dependency message.
			for (DistributionSite.DependsOnSites.DependsOnSite depSite : dependentSites) {

				// If siteId and dependentsite (which is selected to be the depend on site) is same
				if (siteId.intValue() == depSite.getId()) {
					errorMessages.add("The site can not be depend on itself.");
					isCyclic = true;
				}
				//If dependent site is in non-usable list (ie it indirectly depends on siteId)
				if(nonUsableSites.contains(depSite.getId())) {
					errorMessages.add(new StringBuilder("The current site has a dependency on site Id ").append(depSite.getId())
							.append(", so ").append("it can not be selected as a dependent site.").toString());
					isCyclic = true;
				}
			}
		}
		return isCyclic;
	}
	
	public boolean hasDependsOn(Site site) {
		// True only for a distribution site whose depends-on list holds at least one entry.
		if (site instanceof DistributionSite && ((DistributionSite) site).getDependsOnSites() != null && !CollectionUtils.isEmpty(((DistributionSite) site).getDependsOnSites().getDependsOnSite())) {
			return true;
		}

		return false;
	}

	private boolean validExportConfig(String exportConfiguration, DistributionSite.ExportConfParams exportConfParams) {

		// A null plugin set makes every export configuration invalid.
		Set<ExportPlugin>  plugins = exportManager.getAllPlugins();
		if(plugins == null)
			return  false;

		boolean check = false;
		for (ExportPlugin plugin : plugins) {
			// The plugin is matched by name, ignoring case. With no parameters a match is enough;
			// with parameters every key must be one of that plugin's parameter names, and the
			// first unknown key returns false.
			if(plugin.getName().equalsIgnoreCase(exportConfiguration)) {
				if(exportConfParams !=null) {
					List<DistributionSite.ExportConfParams.Entry> entries = exportConfParams.getEntries();
					for (DistributionSite.ExportConfParams.Entry entry : entries) {

						if(!configParamPresent(entry.getKey() , plugin.getParamNames()))
							return false;

					}	
					check = true;
				}else {
					check = true;
				}	
			}			
		}

		return check;
	}


	/**
	 * A null name list accepts no key, so any given parameter then fails.
	 */
	private boolean configParamPresent(String key, List<String> paramNames) {
		if(paramNames != null) {
			for (String name : paramNames) {
				if(key.equalsIgnoreCase(name))
					return true;		
			}
		}
		return false;	
	}


	/**
	 * True when the configuration matches a template name, ignoring case; an empty configuration
	 * never matches.
	 */
	private boolean validDistConfig(Site site) {
		boolean check = false;
		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();

		if(templatesInfo != null) {
			for (TemplateInfo templateInfo : templatesInfo) {
				String dstConfiguration = ((DistributionSite) site).getDistributionConfiguration();
				if(StringUtils.isNotEmpty(dstConfiguration)) {
					if(dstConfiguration.equalsIgnoreCase(templateInfo.getTemplateName()))				
						check = true;
				}				
			}
		}
		return check;
	}

	private boolean requiredDistributionParamsPresent(Site site) {

		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		// No template information means no required parameters can be demanded, so the check
		// passes.
		if(templatesInfo == null)
			return true;

		DistributionSite distributionSite = (DistributionSite)site;

		for (TemplateInfo templateInfo : templatesInfo) {
			String dstConfiguration = distributionSite.getDistributionConfiguration();
			if(StringUtils.isNotEmpty(dstConfiguration)) {
				// Only the template whose name matches the configuration has its required
				// variables checked.
				if(dstConfiguration.equalsIgnoreCase(templateInfo.getTemplateName())) {
					Map<String, TemplateVariable> requiredVariables = templateInfo.getRequiredVariables();
					if(requiredVariables != null) {
						if(!isValidDistTemplateRequiredVariable(distributionSite, requiredVariables)){
							return false;
						}
					}
				}
			}			
		}
		return true;
	}


	/**
	 * Every required variable's mapped name must appear as a key with a non-empty value; missing
	 * or empty parameters fail as soon as one variable is required, while an empty variable map
	 * passes.
	 */
	private boolean isValidDistTemplateRequiredVariable(DistributionSite distributionSite,
			Map<String, TemplateVariable> requiredVariables) {

		for (Map.Entry<String, TemplateVariable> requiredVariable : requiredVariables.entrySet()) {

			if(distributionSite.getDistConfParams() != null && !distributionSite.getDistConfParams().getEntries().isEmpty()) {
				List<DistributionSite.DistConfParams.Entry> entries = distributionSite.getDistConfParams().getEntries();				
				if(!distParamsSpecified(entries, requiredVariable.getValue().getMappedName()))				
					return false;		
			}else
				return false;
		}
		return true;
	}


	/**
	 * Keys match ignoring case; an entry with the right key but an empty value is skipped, and the
	 * search goes on to later entries.
	 */
	private boolean distParamsSpecified(List<DistributionSite.DistConfParams.Entry> entries, String mappedName){
		boolean found = false;

		for (DistributionSite.DistConfParams.Entry entry : entries) {

			if (entry.getKey().equalsIgnoreCase(mappedName)) {

				if(entry.getValue() != null && !entry.getValue().isEmpty()){
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Holds the messages of the latest isValid call, plus any appended by isCyclicDependency; null
	 * if no validation has run yet.
	 */
	public Collection<String> getValidationErrors(){
		return errorMessages;
	}

	/**
	 * Accepts any non-negative int such as "0"; null, negative or non-numeric input gives false.
	 */
	public boolean isValidInteger(String input) {
		try {
			int x = Integer.parseInt(input);
			if (x >= 0) {
				return true;
			} else
				return false;
		} catch (Exception ex) {
			return false;
		}
	}


	public boolean isExternalSiteIdAlreadyUsed (String externalSiteId, SiteType type) {
		// Delegates to the site manager, which decides uniqueness per site type.
		return siteManager.isExternalSiteIdAlreadyUsed(externalSiteId, type);
	}

	/*
	 * Validate given parent site and child site ids
	 * 1.Check each child site id exists in db or not
	 * 2.Check each child site has the type allowed for the parent (tracking under distribution, distribution under logical)
	 */
	public boolean isValidAssociationRequest(com.ericsson.cms.sites.core.entities.Site site, Set<Integer> childSiteIds) {

		// Validation stops at the first bad child, so only that child's message is reported; an
		// empty id set passes.
		errorMessages = new ArrayList<>();

	
		for (Integer siteId : childSiteIds) {
			com.ericsson.cms.sites.core.entities.Site childSite = siteManager.getSite(siteId);
			if (null == childSite) {
				errorMessages.add(
						 Messages.getMessage("Sites.association.associateSiteNotFound")+" SiteId:" + siteId);

				return false;
			}

			// A distribution parent accepts only tracking children.
			if (site.getType() == SiteType.DISTRIBUTION && !((Object) childSite instanceof com.ericsson.cms.sites.core.entities.TrackingSite)) {
					errorMessages.add(Messages.getMessage("Sites.association.invalidTrackingSite"));				
				return false;
			}

			// A logical parent accepts only distribution children; any other parent type accepts
			// any existing child.
			if (site.getType() == SiteType.LOGICAL && !(childSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite)) {
				errorMessages.add(Messages.getMessage("Sites.association.invalidDistributionSite"));
				return false;
			}
		}

		return true;
	}
	
	/*
	 * Validate Parent id to be created with request object metadata
	 * 1. If request object is DistributionSite then parent should be Logical type 
	 * 2. If request object is TrackingSite then parent should be DistributionSite type
	 */
	public boolean isValidCreateChildRequest (Integer parentSiteId, Site metadata) {
		
		errorMessages = new ArrayList<>();
		boolean check = true;
		if(parentSiteId != null && metadata != null) {
			com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite(parentSiteId);	
			if(site != null) {		
				if ((site instanceof com.ericsson.cms.sites.core.entities.LogicalSite && metadata instanceof DistributionSite)
						|| (site instanceof com.ericsson.cms.sites.core.entities.DistributionSite && metadata instanceof TrackingSite)) {
					return check;
				}	
				else {
					errorMessages.add(Messages.getMessage("Sites.createChild.invalidParentChildCombination"));
					return false;
				}
			}		
		}
		return check;
	}


	/**
	 * Partner uniqueness. The provider id is compared, trimmed and case-sensitive, against every
	 * PARTNER container in the container cache. The lookup key is compared against every cached
	 * container of any type. A match counts as a duplicate in two cases: the site has no linked
	 * partner and the request partner has no context id, or the site has a linked partner whose
	 * context id differs from the matching container's context id. Each loop stops at its first duplicate,
	 * so at most one message of each kind is added.
	 */
	public boolean isValidPartner(Site site, com.ericsson.cms.sites.core.entities.Site backSite) {
		boolean check = true;
		Partner partner = null;
		SitePartner associatedPartner = null;
		errorMessages = new ArrayList<>();
		
		if (site instanceof DistributionSite) {
			partner = ((DistributionSite) site).getPartner();
		}
		else if (site instanceof LogicalSite ) {
			partner = ((LogicalSite) site).getPartner();
		} 
		
		// With no stored site there is no linked partner, so a clash is judged only by the request
		// partner's context id.
		if (backSite != null) {
		    associatedPartner = sitePartnerManager.get(backSite.getId());
		}
		
		
		if (partner != null) {			
			if (StringUtils.isNotBlank(partner.getProviderId())) {
				// Each check walks the whole cache, so its cost grows with the number of cached
				// containers.
				for (Serializable key: containerCache.getKeys()) {
					IContainer container = containerCache.get(key);
					if (container.getContainerType() == ContainerType.PARTNER) {
						String	providerId = ((com.sysavio.watchpoint.pmm.entities.Partner)container).getProviderId();
						if (providerId != null) {
							if (providerId.trim().equals(partner.getProviderId().trim())) {
								if (associatedPartner == null) {
									if (partner.getContextId() == null || partner.getContextId().equals("")) {
										errorMessages.add(DUPLICATES_PROVIDER_ID);
										check = false;
										break;
									}									
								} else if (container.getContainerContextId() != associatedPartner.getContextId()) {
									errorMessages.add(DUPLICATES_PROVIDER_ID);
									check = false;
									break;
								}
								
							}
						}
					}
				}
			}			
			// Unlike the provider id check, the lookup key is compared against containers of every
			// type.
			if (StringUtils.isNotBlank(partner.getLookupKey())) {
				for (Serializable key: containerCache.getKeys()) {
					IContainer container = containerCache.get(key);
					String lookupKey = container.getContainerLookupKey();
					if (lookupKey != null) {
						if (lookupKey.trim().equals(partner.getLookupKey().trim())) {		
							if (associatedPartner == null) {
								if (StringUtils.isEmpty(partner.getContextId())) {
									errorMessages.add(DUPLICATES_LOOKUP_KEY);
									check = false;
									break;
								}								
							} else if (container.getContainerContextId() != associatedPartner.getContextId()) {
								errorMessages.add(DUPLICATES_LOOKUP_KEY);
								check = false;
								break;
							}
						}
					}					
				}
			}
		}
		return check;
	}

	
	/**
	 * Validates site type of the request to the given site type into db.
	 * @param site the site from the request
	 * @param backSite the stored site
	 * @return true if both sites are of the same type
	 */
	public boolean isValidType(Site site, com.ericsson.cms.sites.core.entities.Site backSite) {
		
		if (site == null || backSite == null) {
			return false;
		}

		// The request type must match the stored entity of the same kind; a request type not
		// listed here, or a mismatched pair, returns false.
		if (site instanceof LogicalSite) {
			if (backSite instanceof com.ericsson.cms.sites.core.entities.LogicalSite) {
				return true;
			} 
		}
		if (site instanceof DistributionSite) {
			if (backSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite) {
				return true;
			} 
		} 
		if (site instanceof TrackingSite) {
			if ((Object) backSite instanceof com.ericsson.cms.sites.core.entities.TrackingSite) {
				return true;
			}
		} 
		return false;
	}
}
