/*
 * Checks site requests for distribution, logical and tracking sites before the caller acts on
 * them. It checks required fields, length and number limits, and names that must match plugins,
 * templates, export plugins, specifications or other sites. It also checks that a partner's
 * provider id and lookup key are not already used by cached containers. The public isValid entry
 * points start a new errorMessages list, add message strings and return an overall boolean. The
 * caller then reads that same list through getValidationErrors. isCyclicDependency only appends,
 * so it needs one of those entry points to have run first on the same instance.
 */
package com.sysavio.cms.services.site;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.ResourceAndTemplateUtils;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.distribution.TemplateVariable;
import com.ericsson.cms.sites.export.ExportPlugin;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.services.resources.CmsSenderSite;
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
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance holds the message list of its latest validation run, so concurrent requests should
 * not share an instance if their messages must stay apart.
 */
public class SiteValidator {

	/**
	 * Each collaborator is resolved through InjectionUtil by its name as the instance is built, so
	 * every new validator repeats these lookups.
	 */
	private IStatusPluginManager statusPluginManager = InjectionUtil.injectInstance( "cms/StatusPluginManager/local", IStatusPluginManager.class );
	private ISiteManager siteManager = InjectionUtil.injectInstance( "cms/SiteManager/local", ISiteManager.class );
	private IAssetSpecificationManager specManager = InjectionUtil.injectInstance( "cms/AssetSpecificationManager/local", IAssetSpecificationManager.class );
	private ISiteExportManager exportManager = InjectionUtil.injectInstance( "cms/SiteExportManager/local", ISiteExportManager.class );
	private ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance( "cms/SitePartnerManager/local", ISitePartnerManager.class );

	/**
	 * Used only to turn a plugin name into a plugin id within a list of status plugins.
	 */
	private SiteServiceHelper helper = new SiteServiceHelper();
	/**
	 * Stays null until an isValid entry point runs; each of them assigns a new list rather than
	 * clearing the old one, so a list obtained earlier from getValidationErrors keeps its old
	 * messages.
	 */
	private List<String> errorMessages = null;
	private ISitesDepCacheService sitesDepSvc = InjectionUtil.injectInstance( "cms/SitesDepCacheService/local", ISitesDepCacheService.class );
	/**
	 * Unchecked cast of a registry lookup; isValidPartner is its only reader and scans every key
	 * in it.
	 */
	ICacheService<IContainer> containerCache =  (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup( "Container Cache" );

	/**
	 * Only distribution and tracking sites name a deployment status plugin; a missing or empty
	 * name passes, and so does any other site type. A given name fails when helper.getPluginId
	 * finds no match among the DEPLOYMENT_STATUS plugins.
	 */
	private boolean isValidDeploymentPlugin(Site site) {
		// The plugin list is fetched before the type test, so it is read even for sites that never
		// use it.
		Collection<IStatusPlugin> deploymentPlugins = statusPluginManager.getPlugins(StatusPluginType.DEPLOYMENT_STATUS);
		if ( site instanceof DistributionSite ) {
			if( ( ( DistributionSite )site ).getDeploymentStatusPlugin() != null  && !( ( DistributionSite )site ).getDeploymentStatusPlugin().isEmpty() ) {
				String deplPluginId = helper.getPluginId( deploymentPlugins, ( ( DistributionSite )site ).getDeploymentStatusPlugin() );
				if( deplPluginId == null)  {
					return false;
				}
			}
		}else if( site instanceof TrackingSite) {
			if( ( ( TrackingSite )site ).getDeploymentStatusPlugin() != null  && !( ( TrackingSite )site ).getDeploymentStatusPlugin().isEmpty() ) {
				String deplPluginId = helper.getPluginId( deploymentPlugins, ( ( TrackingSite )site ).getDeploymentStatusPlugin() );
				if( deplPluginId == null)  {
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Same pattern as the deployment check, but only distribution sites carry a distribution
	 * status plugin, and the name is resolved among DISTRIBUTION_STATUS plugins.
	 */
	private boolean isValidDistributionPlugin(Site site) {
		Collection<IStatusPlugin> distPlugins = statusPluginManager.getPlugins(StatusPluginType.DISTRIBUTION_STATUS);  
		if( site instanceof DistributionSite ) {
			if( ( ( DistributionSite )site ).getDistributionStatusPlugin() != null  && !( ( DistributionSite )site ).getDistributionStatusPlugin().isEmpty() ) {
				String distPluginId = helper.getPluginId( distPlugins, ( ( DistributionSite )site ).getDistributionStatusPlugin() );
				if( distPluginId == null) {
					return false;
				}	
			}
		}
		return true;
	}

	/**
	 * Runs every check without stopping at the first failure, so the caller sees all problems at
	 * once. Messages appear in this order: distribution plugin, deployment plugin, required
	 * fields, then format errors.
	 */
	public boolean isValidRequest(Site site) {
		errorMessages = new ArrayList<String>();
		boolean check = true;
		if ( !isValidDistributionPlugin( site ) ) {
			check = false;
			errorMessages.add("Invalid distribution plugin");
		}
		if( !isValidDeploymentPlugin( site ) ) {
			errorMessages.add("Invalid deployment plugin");
			check = false;
		}

		// Both helper methods always return a list, so the null test is only a guard; an empty
		// list leaves check unchanged.
		List<String> failedRequiredFields = checkRequiredFields( site );
		if( failedRequiredFields != null && ! failedRequiredFields.isEmpty() ) {
			errorMessages.addAll( failedRequiredFields );
			check = false;
		}

		List<String> formatingMessages = checkFormatingErrors( site ); 
		if( formatingMessages != null && ! formatingMessages.isEmpty() ) {
			errorMessages.addAll( formatingMessages );
			check = false;
		}

		return check;
	}

	/**
	 * Applies length limits common to all sites, then type-specific format checks. Example: a
	 * 51-character name adds the nameLength message, while a null or empty name is skipped here
	 * and reported by checkRequiredFields instead.
	 */
	private List<String> checkFormatingErrors( Site site ) {
		List<String> failedFields = new ArrayList<String>();

		/*validation for Name predefined length 50 Characters. */
		if( site.getName() != null && !site.getName().isEmpty() ) {
			if( site.getName().length() > 50 ) {
				failedFields.add( Messages.getMessage( "Sites.format.nameLength" ) );
			}
		}
		/*validation for External ID predefined length 100 Characters. */
		if(  site.getExternalID() != null && !site.getExternalID().isEmpty() ) {
			if( site.getExternalID().length() > 100 ) {
				failedFields.add( Messages.getMessage( "Sites.format.externalIdLength" ) );
			}
		}
		/*validation for description predefined length 255 Characters. */
		if(  site.getDescription() != null && !site.getDescription().isEmpty() ) {
			if( site.getDescription().length() > 255 ) {
				failedFields.add( Messages.getMessage( "Sites.format.description" ) );
			}
		}
		if( site instanceof DistributionSite ) {
			if(  ( ( DistributionSite )site ).getAlertDelayPeriod() != null && !( ( DistributionSite )site ).getAlertDelayPeriod().isEmpty() ) {
				// isValidInteger accepts only non-negative values that parse as int, so "-5" or
				// "10s" fail.
				if( ! isValidInteger( ( ( DistributionSite )site ).getAlertDelayPeriod() ) ) {
					failedFields.add( Messages.getMessage( "Sites.format.distributionAlert") );
				}
			}
			/*validation for Non required field for finding out the associatedGroup in site Distribution Parameters*/
			if( ((DistributionSite) site).getAssociatedGroup() != null && !((DistributionSite) site).getAssociatedGroup().isEmpty())
			{
				// Group and resource must be given together. A group without a resource gives
				// requiredField.associatedResource, and a resource without a group gives
				// associatedGroupEmptyWithResource. A resource that is not a non-negative integer,
				// such as "x", also gets the format message.
				if(((DistributionSite) site).getAssociatedResource() == null || ((DistributionSite) site).getAssociatedResource().isEmpty()) {
					failedFields.add( Messages.getMessage( "Sites.requiredField.associatedResource"));
				}
			}
			/*validation for Non required field for finding out the associated Resource in site Distribution Parameters*/
			if(  ( ( DistributionSite )site ).getAssociatedResource() != null && !( ( DistributionSite )site ).getAssociatedResource().isEmpty() ) {
				if( ! isValidInteger( ( ( DistributionSite )site ).getAssociatedResource() ) ) {
					failedFields.add( Messages.getMessage( "Sites.format.associatedResource") );
				}
				if(((DistributionSite) site).getAssociatedGroup() == null || ((DistributionSite) site).getAssociatedGroup().isEmpty())
				{
					failedFields.add( Messages.getMessage( "Sites.format.associatedGroupEmptyWithResource"));
				}
			}
			/*validation for the partner block*/
			Partner partner = ( ( DistributionSite )site ).getPartner();
			// Partner problems are appended into the same list as the other format messages.
			checkPartner(failedFields,partner, site);

			/*validation for the external id field.*/
			if(  site.getExternalID() != null && !site.getExternalID().isEmpty() ) {
				// siteManager decides whether the id is already taken for the given SiteType; the
				// same message key is used for all three site types.
				if( isExternalSiteIdAlreadyUsed(site.getExternalID(), SiteType.DISTRIBUTION) )
					failedFields.add( Messages.getMessage( "Sites.validation.externalIdUniqueForDiffTypes"));
			}			

			// Only a null format is skipped here, so an empty string still reaches
			// isValidMetadataFormat, fails, and the required-field check reports it too.
			if(  ((DistributionSite) site).getMetadataFormat() != null ) {
				if( ! isValidMetadataFormat(((DistributionSite) site).getMetadataFormat()) )
					failedFields.add( Messages.getMessage( "Sites.validation.invalidMetadataFormat"));
			}
			// Each supplied lookup key must match a known key; checkRequiredFields reports keys
			// that are missing entirely.
			if(  ((DistributionSite) site).getLookupKeys() != null ) {
				if( ! isValidLookupKey(((DistributionSite) site).getLookupKeys()) )
					failedFields.add( Messages.getMessage( "Sites.validation.invalidLookUpKeys"));
			}			
			
			if( ( ( DistributionSite )site ).getActionOnFailure() != null && !( ( DistributionSite )site ).getActionOnFailure().isEmpty() ) {
				// The only accepted value is RETRY, compared ignoring case.
				if(  ! this.validActionOnFailureOption( ( ( DistributionSite )site ).getActionOnFailure() ) ) {
					failedFields.add(Messages.getMessage( "Sites.validation.invalidActionOnFailure" ) );
				}
			}
			if(   ( ( DistributionSite )site ).getAttempts() != null && !( ( DistributionSite )site ).getAttempts().isEmpty() ) {
				// Inclusive range: "0" and "10" pass, "11", "-1" and "abc" fail.
				if( ! this.validIntegerRange( ( ( DistributionSite )site ).getAttempts(), 0, 10) ) {
					failedFields.add(Messages.getMessage( "Sites.format.attempts") );
				}
			}
			if(   ( ( DistributionSite )site ).getWaitTimeToRetry() != null && !( ( DistributionSite )site ).getWaitTimeToRetry().isEmpty() ) {
				// Wait time uses the same inclusive 0 to 10 bounds as attempts.
				if( ! this.validIntegerRange( ( ( DistributionSite )site ).getWaitTimeToRetry(), 0, 10) ) {
					failedFields.add(Messages.getMessage( "Sites.format.waitTimeToRetry") );
				}
			}

		}else if( site instanceof LogicalSite ) {
			// Logical sites get only the partner and external id checks beyond the common length
			// limits.
			Partner partner = ( ( LogicalSite )site ).getPartner();

			checkPartner(failedFields,partner, site);

			/*validation for the external id field.*/
			if(  site.getExternalID() != null && !site.getExternalID().isEmpty() ) {
				if( isExternalSiteIdAlreadyUsed(site.getExternalID(), SiteType.LOGICAL) )
					failedFields.add( Messages.getMessage( "Sites.validation.externalIdUniqueForDiffTypes"));
			}			
		}else if( site instanceof TrackingSite ) {
			if(  ( ( TrackingSite )site ).getAlertDelayPeriod() != null && !( ( TrackingSite )site ).getAlertDelayPeriod().isEmpty() ) {
				if( ! isValidInteger( ( ( TrackingSite )site ).getAlertDelayPeriod() ) ) {
					// Tracking sites report a bad alert delay under deploymentAlert rather than
					// distributionAlert.
					failedFields.add( Messages.getMessage( "Sites.format.deploymentAlert") );
				}
			}
			/*validation for the external id field.*/
			if(  site.getExternalID() != null && !site.getExternalID().isEmpty() ) {
				if( isExternalSiteIdAlreadyUsed(site.getExternalID(), SiteType.TRACKING) )
					failedFields.add( Messages.getMessage( "Sites.validation.externalIdUniqueForDiffTypes"));
			}
		}
		return failedFields;
	}

	/**
	 * Every input key must appear among the known lookup keys, ignoring case. When either list is
	 * null the check passes, and the loop keeps going after a miss without changing the outcome.
	 */
	private boolean isValidLookupKey(LookupKeysType lookupKeys) {
		boolean check = true;
		List<String> inputKeys = lookupKeys.getLookupKeies();
		List<String> keys = specManager.getAllLookupKeys();
		if(inputKeys != null && keys != null ) {
			for(String input : inputKeys) {
				if( !keyPresent(input, keys) ) {
					check = false;
				}
			}		
		}
		return check;
	}


	/**
	 * Linear scan with a case-insensitive match; an empty keys list returns false.
	 */
	private boolean keyPresent(String input, List<String> keys) {
		for( String key : keys ) {
			if( key.equalsIgnoreCase( input) ) {
				return true;
			}
		}
		return false;
	}


	/**
	 * True when any specification returned by getSpecsWithFromTTVTranslator has this name,
	 * ignoring case. A null collection gives false.
	 */
	private boolean isValidMetadataFormat(String metadataFormat) {
		boolean check = false;
		Collection<Specification> specs = specManager.getSpecsWithFromTTVTranslator();
		if(specs != null ) {
			for( Specification spec : specs ) {
				if( spec.getName().equalsIgnoreCase( metadataFormat ) ) {
					check = true;
				}
			}
		}
		return check;
	}


	/**
	 * A null partner passes. An email must be at most 50 characters and contain both '@' and '.',
	 * so "a@b" adds emailInvalidChar. First and last names are limited to 25 characters and may
	 * not contain digits. Each property entry needs a non-empty key of at most 100 characters and
	 * a non-empty value of at most 250, with one message per failing entry.
	 */
	private void checkPartner(List<String> failedFields, Partner partner, Site site) {
		if(  partner != null ) {
			if(  partner.getEmail() != null && !partner.getEmail().isEmpty() ) {
				if( partner.getEmail().length() > 50 ) {
					failedFields.add(Messages.getMessage("Sites.format.partner.email"));
				}
				if(!partner.getEmail().contains("@") || !partner.getEmail().contains( "." ) )
				{
					failedFields.add(Messages.getMessage("Sites.format.partner.emailInvalidChar"));
				}
			}
			if(  partner.getFirstName() != null && !partner.getFirstName().isEmpty() ) {
				if( partner.getFirstName().length() > 25 ) {
					failedFields.add(Messages.getMessage("Sites.format.partner.first"));
				}
				// The double negation reduces to containsDigit, so "Ann2" adds firstNumeric.
				if(!(!containsDigit( partner.getFirstName())))
				{
					failedFields.add(Messages.getMessage("Sites.format.partner.firstNumeric"));
				}
			}
			if(  partner.getLastName() != null && !partner.getLastName().isEmpty() ) {
				if( partner.getLastName().length() > 25 ) {
					failedFields.add(Messages.getMessage("Sites.format.partner.last"));
				}
				if(!(!containsDigit( partner.getLastName())))
				{
					failedFields.add(Messages.getMessage("Sites.format.partner.lastNumeric"));
				}
			}

			Partner.Properties props = partner.getProperties();

			Set<String> keySet = new java.util.HashSet<String>();

			if(props != null) {
				List<Partner.Properties.Entry> entries = props.getEntries();
				if( entries != null && !entries.isEmpty() ){
					// Entries are checked one by one, so two bad entries add two messages of the
					// same key.
					for ( Partner.Properties.Entry entry : entries ) {
						String key = entry.getKey();
						String value = entry.getValue();
						keySet.add(key);

						if( key != null && !key.isEmpty() ) {
							if( key.length() > 100 ) {
								failedFields.add( Messages.getMessage( "Sites.format.partner.propertyName" ) );
							}
						}else {
							failedFields.add( Messages.getMessage( "Sites.format.partner.propertyNameEmpty" ) );
						}

						if( value != null && !value.isEmpty() ) {
							if( value.length() > 250 ) {
								failedFields.add( Messages.getMessage( "Sites.format.partner.propertyValue" ) );
							}
						}else {
							failedFields.add( Messages.getMessage( "Sites.format.partner.propertyValueEmpty" ) );
						}
					}
				}
			}
		}
	}


	/**
	 * The assignment inside the condition stores each character test. The loop breaks at the first
	 * digit with true kept, and with no digit the last test leaves false. Example: "ab3c" stops at
	 * '3' and returns true. A null or empty string gives false.
	 */
	public final boolean containsDigit( String s )
	{
		boolean containsDigit = false;

		if ( s != null )
		{
			for ( char c : s.toCharArray() )
			{
				if ( containsDigit = Character.isDigit(c) )
				{ 
					break;
				}
			}
		}

		return containsDigit;
	}



	/**
	 * Distribution sites need lookup keys, a metadata format, a known distribution option, a
	 * distribution configuration, an alert delay, template parameters and a complete retry group.
	 * Tracking sites need an alert delay, and every site needs a name and external id, which are
	 * added last.
	 */
	private List<String> checkRequiredFields(Site site) {
		List<String> failedFields = new ArrayList<String>();

		if( site instanceof DistributionSite ) {
			// A missing LookupKeys object and an empty key list produce the same message.
			if(((DistributionSite) site).getLookupKeys() != null) {
				if( ((DistributionSite) site).getLookupKeys().getLookupKeies() == null || ((DistributionSite) site).getLookupKeys().getLookupKeies().isEmpty() )
				{
					failedFields.add(Messages.getMessage("Sites.requiredField.fileLookUpKey"));
				}
			}else {
				failedFields.add(Messages.getMessage("Sites.requiredField.fileLookUpKey"));
			}
			if( (( DistributionSite )site).getMetadataFormat() == null || (( DistributionSite )site).getMetadataFormat().isEmpty() ) {
				failedFields.add(Messages.getMessage("Sites.requiredField.metadataFormat"));
			}
			if( (( DistributionSite )site).getDistributionOption() != null && !(( DistributionSite )site).getDistributionOption().isEmpty() ) {
				// An unknown option gives inValidDistOption. DEPENDSON also needs at least one
				// depends-on site, and only then is each listed site checked for existence and
				// type. An absent option gives requiredField.distributionOption.
				if( !validDistOption((( DistributionSite )site).getDistributionOption()) ) {
					failedFields.add(Messages.getMessage("Sites.validation.inValidDistOption"));
				}else if(((( DistributionSite )site).getDistributionOption()).equalsIgnoreCase( DistributionOption.DEPENDSON.name() )) {
					if( !isDependsOnSitesExist( ( ( DistributionSite )site ).getDependsOnSites() ) ) { 
						failedFields.add(Messages.getMessage("Sites.requiredField.dependsOnSites"));
					}else {
						if( ! isDependsOnSitesValid( ( ( DistributionSite )site ).getDependsOnSites() ) ) {
							failedFields.add(Messages.getMessage("Sites.validation.invalidDependsOnSites"));
						}
					}
				}
			}else {
				failedFields.add(Messages.getMessage("Sites.requiredField.distributionOption"));
			}

			if( (( DistributionSite )site).getDistributionConfiguration() == null || (( DistributionSite )site).getDistributionConfiguration().isEmpty() ) {
				failedFields.add(Messages.getMessage("Sites.requiredField.distributionConfiguration"));
			}
            
			if( (( DistributionSite )site).getAlertDelayPeriod() == null || (( DistributionSite )site).getAlertDelayPeriod().isEmpty() ) {
				failedFields.add(Messages.getMessage("Sites.requiredField.distributionTimeoutPeriod"));
			}
			
			// Template-based checks run only when the configuration names a known template.
			// Example: an empty configuration reports both requiredField.distributionConfiguration
			// and inValidDistConfig.
			if( validDistConfig( site ) ) {
				if( ! requiredDistributionParamsPresent( site ) ) {
					failedFields.add(Messages.getMessage("Sites.requiredField.distributionParameter"));
				}
				if( ((DistributionSite) site).getAssociatedGroup() != null && !((DistributionSite) site).getAssociatedGroup().isEmpty())
				{
	                // The group is compared against the groups of the template named by the
	                // distribution configuration.
	                if( ! validAssociatedGroup( site , ((DistributionSite) site).getAssociatedGroup() ) ) { 
	                	failedFields.add(Messages.getMessage( "Sites.validation.inValidAssociatedGroup" ) );
					}	
				}

			}else {
				failedFields.add(Messages.getMessage("Sites.validation.inValidDistConfig"));
			}
			
			if( ((DistributionSite) site).getExportConfiguration() != null && !((DistributionSite) site).getExportConfiguration().isEmpty() ) {
				// Export configuration is optional; when given, it must name an export plugin
				// whose parameter names cover the supplied parameters.
				if( ! validExportConfig( ((DistributionSite) site).getExportConfiguration(), ((DistributionSite) site).getExportConfParams() ) ) {
					failedFields.add(Messages.getMessage("Sites.validation.inValidExportConfig"));
				}
			}
				// Reports a partly filled retry group; checkFormatingErrors separately checks the
				// values of the fields that are present.
				if(checkMissingRetryConfiguration(site)){
					failedFields.add(Messages.getMessage( "Sites.validation.invalidRetry" ) );
				}
		}else if( site instanceof TrackingSite ) {
			
			if( ((TrackingSite) site).getAlertDelayPeriod() == null || ((TrackingSite) site).getAlertDelayPeriod().isEmpty() ) {
				failedFields.add(Messages.getMessage("Sites.requiredField.deploymentTimeoutPeriod"));
			}
		}
		if( site.getName() == null || site.getName().isEmpty() ) {
			failedFields.add( Messages.getMessage( "Sites.requiredField.Name" ) );
		}
		if( site.getExternalID() == null || site.getExternalID().isEmpty() ) {
			failedFields.add( Messages.getMessage( "Sites.requiredField.externalId" ) );
		}

		return failedFields;
	}

	// The retry settings must be given either all together or not at all.
	private boolean checkMissingRetryConfiguration(Site site) {
	
		boolean missingAction = false;
		boolean missingAttempts =false;
		boolean missingWaitTime =false;
		boolean result = false;
		
		missingAction = ((((DistributionSite) site).getActionOnFailure() == null || ((DistributionSite) site).getActionOnFailure().isEmpty() )); 
		missingAttempts = (((DistributionSite) site).getAttempts() == null || ((DistributionSite) site).getAttempts().isEmpty() );
		missingWaitTime =  (((DistributionSite) site).getWaitTimeToRetry() == null || ((DistributionSite) site).getWaitTimeToRetry().isEmpty() );
		if(missingAction)
			result =  true;
		if(missingAttempts)
			result = true;
		if(missingWaitTime)
			result = true;
		// Any missing field sets result, and this line clears it when all three are missing.
		// Example: action "RETRY" and attempts "3" with no wait time returns true; none of them
		// returns false.
		if( missingAction &&  missingAttempts && missingWaitTime)
			result = false;
			
		return result;
	}

	/**
	 * Any string other than RETRY, ignoring case, is rejected.
	 */
	private boolean validActionOnFailureOption(String actionOnFailure) {
		if( ! actionOnFailure.equalsIgnoreCase( ActionOnFailureOption.RETRY.name() )  ) {
              return false;
		}
		return true;
	}

	/**
	 * Inclusive bounds. A non-numeric value, a value outside int range or null makes parseInt
	 * throw, and the catch turns that into false.
	 */
	private boolean validIntegerRange(String attempts, int min, int max) {
		try{ 
			Integer x = Integer.parseInt(attempts); 
			if( x < min || x > max ) {
				return false;
			}else {
				return true; 
			}
		}
		catch(Exception e) { 
			return false; 
		}
	}

	/**
	 * Accepts exactly the four option names ignoring case, so "immediate" and "DependsOn" pass.
	 */
	private boolean validDistOption(String distributionOption) {
		if( ! ( distributionOption.equalsIgnoreCase( DistributionOption.IMMEDIATE.name() ) 
				|| distributionOption.equalsIgnoreCase( DistributionOption.MANUAL.name() )
				|| distributionOption.equalsIgnoreCase( DistributionOption.TIMED.name() ) 
				|| distributionOption.equalsIgnoreCase( DistributionOption.DEPENDSON.name() ) ) ) {
			return false;
		}
		return true;
	}


	/**
	 * Needs a non-null wrapper and at least one entry.
	 */
	private boolean isDependsOnSitesExist(DistributionSite.DependsOnSites dependsOnSites) {
		if( dependsOnSites != null && !dependsOnSites.getDependsOnSite().isEmpty() ) {
			return true;
		}
		return false;
	}
	/**
	 * Expects at least one entry, as the caller checks isDependsOnSitesExist first. Stops at the
	 * first id that siteManager cannot find or that is not a DISTRIBUTION site.
	 */
	private boolean isDependsOnSitesValid(DistributionSite.DependsOnSites dependsOnSites) {
		List<DistributionSite.DependsOnSites.DependsOnSite> dependentSites = dependsOnSites.getDependsOnSite();
		for( DistributionSite.DependsOnSites.DependsOnSite depSite : dependentSites ) {
			com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite( depSite.getId() );
			if( site == null ) {
				return false;
			}else if( site.getType() != SiteType.DISTRIBUTION ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Casts site to DistributionSite and appends to errorMessages, so an isValid entry point must
	 * have run first on this instance. The loop does not stop early, so one entry can add both
	 * messages. Example: siteId 7, depends-on ids 7 and 9, non-usable sites containing 9 gives two
	 * messages and true. No depends-on sites also counts as true, with the required-field message.
	 */
	public boolean isCyclicDependency( Integer siteId, Site site ) {
		boolean isCyclic = false;
		DistributionSite.DependsOnSites dependsOnSites = ( ( DistributionSite )site ).getDependsOnSites();
		if( isDependsOnSitesExist( dependsOnSites ) ) {
			List<DistributionSite.DependsOnSites.DependsOnSite> dependentSites = dependsOnSites.getDependsOnSite();
			List<Integer> nonUsableSites = sitesDepSvc.getNonUsableSitesForDependOn( siteId );
			for( DistributionSite.DependsOnSites.DependsOnSite depSite : dependentSites ) {
				if( siteId.intValue() == depSite.getId() ) {
					errorMessages.add( "The site can not be depend on itself." );
					isCyclic = true;
				}
				if( nonUsableSites.contains( depSite.getId() ) ) {
					errorMessages.add( "The current site has a dependency on site Id " + depSite.getId() + ", so "
							+ "it can not be selected as a dependent site." );
					isCyclic = true;
				}
			}
		} else {
			errorMessages.add(Messages.getMessage( "Sites.requiredField.dependsOnSites"));
			isCyclic = true;
		}
		return isCyclic;

	}
	/**
	 * True only when the distribution option equals DEPENDSON ignoring case; any other site type
	 * returns false.
	 */
	public boolean hasDependsOn(Site site) {
		if( ( site instanceof DistributionSite ) || ( site instanceof CmsSenderSite ) ) {
			if( ((DistributionSite)site).getDistributionOption().equalsIgnoreCase( DistributionOption.DEPENDSON.name() ) ) {
				return true;
			}
		} 
		return false;
	}

	/**
	 * Looks for an export plugin with the configured name, ignoring case. When parameters are
	 * supplied, a key missing from that plugin's parameter names returns false at once. A matching
	 * plugin with no parameters passes, and no matching plugin gives false.
	 */
	private boolean validExportConfig( String exportConfiguration, DistributionSite.ExportConfParams exportConfParams ) {
		boolean check = false;
		Set<ExportPlugin> plugins = exportManager.getAllPlugins();
		if( plugins != null ) {
			for(ExportPlugin plugin : plugins ) {
				if( plugin.getName().equalsIgnoreCase( exportConfiguration ) ) {
					if( exportConfParams != null ) {
						List<DistributionSite.ExportConfParams.Entry> entries = exportConfParams.getEntries();
						for( DistributionSite.ExportConfParams.Entry entry : entries ) {
							if( !this.configParamPresent( entry.getKey() ,plugin.getParamNames() ) ) {
								return false;
							}
						}
						check = true;
					}
					check = true;
				}
			}
		}
		return check;
	}


	/**
	 * A null parameter name list rejects every key, so any supplied parameter then fails
	 * validExportConfig.
	 */
	private boolean configParamPresent( String key, List<String> paramNames) {
		if( paramNames != null ) {
			for( String name : paramNames ) {
				if( key.equalsIgnoreCase( name ) ) {
					return true; 
				}
			}
		}
		return false;
	}


	/**
	 * Group names come from ResourceAndTemplateUtils for the template in the distribution
	 * configuration and are matched ignoring case. A missing template name or an empty group list
	 * gives false.
	 */
	private boolean validAssociatedGroup(Site site, String associatedGroupName ) {
		boolean check = false;
		String templateName = ( ( DistributionSite )site ).getDistributionConfiguration();
		if( templateName != null && !templateName.isEmpty() ) {
			List<String> groupList = ResourceAndTemplateUtils.getAllGroupNamesByTemplate(templateName);
			if( groupList != null && !groupList.isEmpty() ) {
				for( String groupName : groupList ) {
					if(groupName.equalsIgnoreCase( associatedGroupName ) )
						check = true;
				}
			}
		}
		return check;
	}


	/**
	 * True when the configured name matches any known distribution template name ignoring case; a
	 * null or empty name gives false.
	 */
	private boolean validDistConfig(Site site) {
		boolean check = false;
		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		if( templatesInfo != null ) {
			for(TemplateInfo templateInfo : templatesInfo ) {
				if( ( ( DistributionSite )site ).getDistributionConfiguration() != null && 
						!( ( DistributionSite )site ).getDistributionConfiguration().isEmpty() ) {
					if( ( ( DistributionSite )site ).getDistributionConfiguration().equalsIgnoreCase( templateInfo.getTemplateName() ) ) {
						check =  true;
					}
				}
			}
		}
		return check;
	}

	/**
	 * For the matching template, every required variable's mapped name needs a non-empty value
	 * among the site's distribution parameters. Example: required mapped names host and port with
	 * entries host=a and port="" returns false. No parameters at all fail as soon as any required
	 * variable exists, and a template with no required map passes.
	 */
	private boolean requiredDistributionParamsPresent(Site site) {
		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		if( templatesInfo != null ) {
			for(TemplateInfo templateInfo : templatesInfo ) {
				if( ( ( DistributionSite )site ).getDistributionConfiguration() != null && 
						!( ( DistributionSite )site ).getDistributionConfiguration().isEmpty() ) {
					if( ( ( DistributionSite )site ).getDistributionConfiguration().equalsIgnoreCase( templateInfo.getTemplateName() ) ) {

						Map<String, TemplateVariable> requiredVariables = templateInfo.getRequiredVariables();
						if( requiredVariables != null ) {
							for(Map.Entry<String, TemplateVariable> requiredVariable: requiredVariables.entrySet()) {
								String key = requiredVariable.getKey();
								TemplateVariable templateVariable = requiredVariable.getValue();
								String mappedName = templateVariable.getMappedName();
								if( ( ( DistributionSite )site).getDistConfParams() != null && ! ( ( DistributionSite )site ).getDistConfParams().getEntries().isEmpty() ) {
									List<DistributionSite.DistConfParams.Entry> entries = ( ( DistributionSite )site ).getDistConfParams().getEntries();
									if( ! distParamsSpecified( entries, mappedName ) ) {
										return false;
									}
								}else {
									return false;
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Keys match ignoring case and all entries are scanned. One non-empty match is enough, so a
	 * later duplicate with an empty value does not undo it.
	 */
	private boolean distParamsSpecified(List<DistributionSite.DistConfParams.Entry> entries, String mappedName) {
		boolean found = false;
		for( DistributionSite.DistConfParams.Entry entry : entries ) {
			if( entry.getKey().equalsIgnoreCase( mappedName ) ) {
				if( entry.getValue() != null && !entry.getValue().isEmpty() ) {
					found = true;
				}
			}
		}

		return found;
	}

	/**
	 * Returns the live list from the latest entry point, or null if none has run yet.
	 */
	public Collection<? extends String> getValidationErrors() {
		return errorMessages;
	}


	/**
	 * Returns true for 0 up to the int maximum; "-5" is rejected by the range test, and
	 * "2147483648" makes parseInt throw, which the catch turns into false.
	 */
	public boolean isValidInteger(String input) {
		try { 
			Integer x = Integer.parseInt(input); 
			if( x < 0 || x > Integer.MAX_VALUE ) {
				return false;
			}else {
				return true; 
			}
		}
		catch(Exception e) { 
			return false; 
		}
	}

	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType type) {
		return siteManager.isExternalSiteIdAlreadyUsed( externalSiteId, type);
	}

	/**
	 * A parent id that resolves must be a stored DistributionSite, while a parent that is not
	 * found adds no message. Every tracking id must exist and be a TrackingSite. Example: ids 3
	 * and 8 with 8 unknown adds the trackingSiteNotFound text followed by " 8".
	 */
	public boolean isValidAssociationRequest(Integer distSiteId, Set<Integer> trackingSiteIds) {
		errorMessages = new ArrayList<String>();
		boolean check = true;
		com.ericsson.cms.sites.core.entities.Site distSite = siteManager.getSite( distSiteId );
		if ( distSite != null ) {
			if( ! ( (Object) distSite instanceof  com.ericsson.cms.sites.core.entities.DistributionSite) ) {
				errorMessages.add(Messages.getMessage( "Sites.association.invalidParentSite"));
				check = false;
			}
		}
		for( Integer trackingId : trackingSiteIds ) {
			com.ericsson.cms.sites.core.entities.Site trackingSite = siteManager.getSite( trackingId );
			if( trackingSite != null ) {
				if( ! ( (Object) trackingSite instanceof  com.ericsson.cms.sites.core.entities.TrackingSite) ) {
					errorMessages.add(Messages.getMessage( "Sites.association.invalidTrackingSite"));
					check = false;
				}
			}else {
				errorMessages.add(Messages.getMessage( "Sites.association.trackingSiteNotFound" ) + " " + trackingId);
				check = false;
			}
		}

		return check;
	}

	/**
	 * Only two pairings pass: a logical parent with a distribution child, or a distribution parent
	 * with a tracking child. A null id, null metadata or unknown parent adds no message and
	 * returns true.
	 */
	public boolean isValidCreateChildRequest(Integer parentSiteId, Site metadata) {
		errorMessages = new ArrayList<String>();
		boolean check = true;
		if( parentSiteId != null && metadata != null ) {
			com.ericsson.cms.sites.core.entities.Site site = siteManager.getSite( parentSiteId );
			if( site != null ) {
				if( ! ( ( site instanceof  com.ericsson.cms.sites.core.entities.LogicalSite && metadata instanceof  DistributionSite ) || 
						( (Object) site instanceof  com.ericsson.cms.sites.core.entities.DistributionSite && metadata instanceof  TrackingSite )
						) 
						) {
					errorMessages.add(Messages.getMessage( "Sites.createChild.invalidParentChildCombination"));
					check = false;
				}
			}
		}

		return check;
	}

	/**
	 * The partner comes from the request, and the partner already linked to the stored site comes
	 * from sitePartnerManager when backSite is given. Provider id and lookup key are each limited
	 * to 25 characters and must not clash with cached containers. On a clash, a site without a
	 * linked partner fails only when the request has no context id, and a site with one fails when
	 * the clashing container is not that partner. Each scan stops after its first clash.
	 */
	public boolean isValidPartner(Site site, com.ericsson.cms.sites.core.entities.Site backSite)
	{
		boolean check = true;
		
		Partner partner = null;		
		
		SitePartner associatedPartner = null;
		
		errorMessages = new ArrayList<String>();
		
		if (site instanceof DistributionSite)
		{
			partner = ((DistributionSite)site).getPartner();
		}
		else if (site instanceof LogicalSite)
		{
			partner = ((LogicalSite)site).getPartner();
		}
		
		if (backSite !=null)
		{
			associatedPartner =  sitePartnerManager.get(backSite.getId());			
		}
		
		if (partner != null)
		{
			if (partner.getProviderId() != null && !partner.getProviderId().isEmpty())
			{
				if (partner.getProviderId().length() > 25) 
				{
					errorMessages.add(Messages.getMessage("Sites.format.partner.providerId"));
					check = false;
				}
				
				
				// Walks every cached key and compares trimmed provider ids only for containers of
				// PARTNER type.
				Iterator<Serializable> i = containerCache.getKeys().iterator();
				while (i.hasNext())
				{
					IContainer container = containerCache.get(i.next());
					if (container.getContainerType() == ContainerType.PARTNER)
					{
						String providerId = ((com.sysavio.watchpoint.pmm.entities.Partner)container).getProviderId();
						
						if (providerId != null && providerId.trim().equals(partner.getProviderId().trim()))
						{
							if (associatedPartner == null)
							{
								if (partner.getContextId() == null || partner.getContextId().equals(""))
								{
									errorMessages.add("Partner with the same Provider Id already exists.");
									check = false;
									break;
								}
							}
							else
							{
								if (container.getContainerId() != associatedPartner.getContextId())
								{
									errorMessages.add("Partner with the same Provider Id already exists.");
									check = false;
									break;
								}								
							}
						}						
					}					
				}							
			}
			
			if (partner.getLookupKey() != null && !partner.getLookupKey().isEmpty())
			{
				if (partner.getLookupKey().length() > 25) 
				{
					errorMessages.add(Messages.getMessage("Sites.format.partner.lookUpKey"));
					check = false;
				}
				
				// Unlike the provider id scan, the lookup key comparison covers containers of any
				// type that have a lookup key.
				Iterator<Serializable> i = containerCache.getKeys().iterator();
				while (i.hasNext())
				{
					IContainer container = containerCache.get(i.next());
					
					String containerLookupKey = container.getContainerLookupKey();
					
				
					if (containerLookupKey != null)
					{
						if (containerLookupKey.trim().equals(partner.getLookupKey().trim()))
						{
							if (associatedPartner == null)
							{
								if (partner.getContextId() == null || partner.getContextId().equals(""))
								{
									errorMessages.add("Partner with the same lookup key already exists.");
									check = false;
									break;
								}
							}
							else
							{
								if (container.getContainerId() != associatedPartner.getContextId())
								{
									errorMessages.add("Partner with the same lookup key already exists.");
									check = false;
									break;
								}								
							}
						}
					}											
				}							
			}
		}
		
		return check;
	}
	
	
	/**
	 * The request type must match the stored type. CmsSenderSite pairs only with
	 * MediapathDistributionSite, and the plain distribution pairing excludes both of them. A null
	 * on either side returns false.
	 */
	public boolean isValidType(Site site, com.ericsson.cms.sites.core.entities.Site backSite)
	{
		if ((site != null) && (backSite !=null))
		{
			if ((site instanceof LogicalSite) && (backSite instanceof com.ericsson.cms.sites.core.entities.LogicalSite))
			{
				return true;
			}
			else if ((site instanceof CmsSenderSite) && (backSite instanceof MediapathDistributionSite))
			{
				return true;
			}
			else if ((site instanceof DistributionSite) && ((Object) backSite instanceof com.ericsson.cms.sites.core.entities.DistributionSite) &&
					(!(site instanceof CmsSenderSite)) && (!(backSite instanceof MediapathDistributionSite)))
			{
				return true;
			}
			else if ((site instanceof TrackingSite) && ((Object) backSite instanceof com.ericsson.cms.sites.core.entities.TrackingSite))
			{
				return true;
			}
		}
		
		return false;
	}

}
