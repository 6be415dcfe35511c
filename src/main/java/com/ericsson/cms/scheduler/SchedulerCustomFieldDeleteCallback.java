/*
 * Refuses deletion of a custom field while scheduler jobs still reference it.
 * beforeCustomFieldDelete builds the reference string a job would store for the field. It first
 * asks the schedule-rule scheduler for jobs using it as a rule parameter, and only if none are
 * found asks the work-order scheduler for jobs mapping it as a job parameter. Any match, or any
 * failure of either lookup, ends in a CustomFieldDeleteCallbackException, which blocks the delete.
 * The after-delete hooks do nothing, and both services are looked up by name on each call.
 */
package com.ericsson.cms.scheduler;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.neptune.util.InjectionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SchedulerCustomFieldDeleteCallback implements ICustomFieldDeleteCallback {

    private static final Logger logger = Logger.getLogger(SchedulerCustomFieldDeleteCallback.class);
    
    private static final String REFERENCE_PREFIX = "$";
    private static final String TITLE_METADATA_PREFIX = "Title Metadata.";
    
    @Override
    public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {

        //check that this custom field is not used in schedule rule or for job parameter
        
        String assetPath = customField.getGroup().getAssetPath();
        // Slashes in the asset path become dots to form the reference, e.g. asset path
        // "Package/Title" and field path "Rating" give "$Title Metadata.Package.Title.Rating".
        String schRuleParamValue = REFERENCE_PREFIX + TITLE_METADATA_PREFIX + assetPath.replace('/', '.') + "." + customField.getFieldPath();
        
        logger.debug("schRuleParamValue : " + schRuleParamValue);
        
        // Both lists start empty so the usage check below still works when the job-parameter
        // lookup is skipped.
        List<String> jobsWithSchRule = new ArrayList<>();
        List<String> jobsWithJobParam = new ArrayList<>();
        
        try {
            //check if the custom field is used in any job schedule rule
            jobsWithSchRule = getScheduler().getJobsSchRuleParamValueUsage(schRuleParamValue);
            logger.debug(jobsWithSchRule.size() + " use this custom field");
            
            // The job-parameter lookup runs only when no schedule rule uses the field, so at most
            // one of the two lists is ever non-empty and rule usage is reported first.
            if (jobsWithSchRule.isEmpty()) {

                //check if the custom field is used in any job as a job parameter
                jobsWithJobParam = getWOScheduler().getJobsWOJobParamValueUsage(schRuleParamValue);
                logger.debug("Found " + jobsWithJobParam.size() + " that use this custom field as a job parameter");
            }
        } catch (Exception e) {
            logger.error("Exception checking usage of custom field " + customField.getName() + " in Scheduler", e);
            // Any exception from either lookup, runtime ones included, is turned into a veto; only
            // its message travels on, while the full cause is logged above.
            throw new CustomFieldDeleteCallbackException(e.getMessage());
        }

        if (!jobsWithSchRule.isEmpty() || !jobsWithJobParam.isEmpty()) {

            //the custom field is found in some scheduler jobs
            //can't be deleted
            
            StringBuilder jobNames = new StringBuilder();

            // Joins the job names with commas, e.g. ["Nightly", "Weekly"] gives "Nightly, Weekly".
            if(!jobsWithSchRule.isEmpty()){

                for (String name : jobsWithSchRule) {
                    if(jobNames.length() > 0){
                        jobNames.append(", ");
                    }
                    jobNames.append(name);
                }
            } else if (!jobsWithJobParam.isEmpty()) {

                for (String name : jobsWithJobParam) {
                    if(jobNames.length() > 0){
                        jobNames.append(", ");
                    }
                    jobNames.append(name);
                }

            }

            String customFieldName = customField.getName();
            String customFieldGroupDisplayName = customField.getGroup() != null?customField.getGroup().getDisplayName():null;
            String customFieldAssetPath = customField.getGroup() != null?customField.getGroup().getAssetPath():null;
            // Doubled single quotes are MessageFormat's escape for a literal quote; a missing
            // group makes its two placeholders print as "null".
            String exceptionMessage = MessageFormat.format("Custom Field ''{0}'' in Custom Field Group ''{1}'' for asset ''{2}'' cannot be deleted. It is used in the following Job(s): {3}", customFieldName, customFieldGroupDisplayName, customFieldAssetPath, jobNames);

            logger.debug("exceptionMessage : " + exceptionMessage);

            //created exception message which stores the jobs which use the custom field
            throw new CustomFieldDeleteCallbackException(exceptionMessage);
        }
    }

    /**
     * No work is done after a field or group is deleted; the check happens only before deletion.
     */
    @Override
    public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {
    }

    @Override
    public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException {
    }

    /**
     * Resolved by name on every call rather than cached in a field.
     */
    private IScheduler getScheduler() {
        return InjectionUtil.injectInstance("/cms/Scheduler/local", IScheduler.class);
    }

    private IWOScheduler getWOScheduler() {
        return InjectionUtil.injectInstance("/cms/WOScheduler/local", IWOScheduler.class);
    }

}
