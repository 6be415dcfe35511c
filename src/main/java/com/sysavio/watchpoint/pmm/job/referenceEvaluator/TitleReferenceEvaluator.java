/*
 * Resolves job parameter values that refer to a Title, as one link in a chain of reference
 * evaluators. evaluate chooses which parameters to resolve and always passes the entity on to its
 * successor. For each chosen parameter, getParameterReferencePath splits the value into a name and
 * a property. The value is then replaced by a metadata field read from the title's asset tree, or
 * by a title property such as an id or the provider instance URL. getPath runs the same parsing
 * for other callers and forwards references of other groups down the chain.
 */
package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.watchpoint.pmm.job.util.ParameterReferenceHelper;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TitleReferenceEvaluator extends ReferenceEvaluator {

    /**
     * This is a prefix match, not equality: any group name beginning with "Title" is handled here.
     */
    private static String   TITLE_PARAMETER_REFERENCE_GROUP    = "Title";

    private static String   TITLE_ID                           = "Id";

    /**
     * Property name, compared ignoring case, that selects the provider instance URL instead of an
     * id.
     */
    private static String   TITLE_SOURCE_PATH                  = "External Source Path";

    /**
     * A property starting with this is treated as an XPath into asset metadata rather than as a
     * title property.
     */
    private static final String FIELD_XPATH_PREFIX = "/";

    /**
     * Values containing this namespace marker are resolved even when they are not parameter
     * references.
     */
    private static final String TTV_FIELD_NS = "/tns:";

    /**
     * Asset-type suffix meaning the field is read from an original file under an asset of the
     * stripped type, e.g. "Video-FILE" looks for a file whose parent has type "Video".
     */
    private static final String FILE_ASSET_SUFFIX = "-FILE";

    private static final Logger logger = Logger
            .getLogger(TitleReferenceEvaluator.class);

    @Override
    public void evaluate(Object entity, Map<String, Object> info) {
        logger.debug("Evaluating Title parameter references");
        if (entity != null && entity instanceof Title) {
            Title title = (Title) entity;
            // Unchecked cast: the info map must hold the parameter list under this key, and each
            // parameter is changed in place.
            List<JobParameter> parameters = (List<JobParameter>) info.get(JobScheduleInfoConstants.JOB_PARAMETERS);
            for (JobParameter parameter:parameters) {
                //ignore any empty parameters
                if (parameter.getValue().trim().length() == 0) {
                    continue;
                }
                //only resolve parameter references.
                if(!ParameterReferenceHelper.isParameterReference(parameter.getValue())
                        && !parameter.getValue().contains(TTV_FIELD_NS)){
                    logger.debug(parameter.getValue()+
                            " is not a parameter reference, so not resolving it.");
                    continue;
                }
                
                //We should only resolve Title parameter references.
                if(ParameterReferenceHelper.isParameterReference(parameter.getValue())){
                    //get the group part of parameter name
                    String groupName = ParameterReferenceHelper.getGroupName(parameter.getValue());

                    // Only the group of a real reference is checked; a plain value containing the
                    // namespace marker goes on without a group test.
                    if(!groupName.startsWith(TITLE_PARAMETER_REFERENCE_GROUP)){
                        continue;
                    }
                }
                
                // A failure on one parameter is logged and leaves its value unchanged, because
                // setValue is the last step, so the remaining parameters are still resolved.
                try {
                    evaluateParameter(title, parameter);
                } catch  (RuntimeException e) {
                    logger.warn("Job " + info.get(JobScheduleInfoConstants.JOB_NAME) + ", error while trying to evaluate title reference", e);
                }
            }
            // The chain continues whether or not this evaluator handled the entity, so later
            // evaluators see values already resolved here.
            if (successor != null)
                successor.evaluate(entity, info);
        } else {
            if (successor != null)
                successor.evaluate(entity, info);
            
        }
    }

    private void evaluateParameter(Title title, JobParameter parameter) {
        ParameterReferencePath path = getParameterReferencePath(parameter.getValue());
        // An empty property part gives no path, and the parameter keeps its original value.
        if (path == null) {
            return;
        }
        String newvalue = null;
        if (path.getIsMetadata()) {
            newvalue = getMetadataFieldValue(title, path.getName(), path.getPropertyField());
        } else {
            newvalue = getPropertyValue(title, path.getName(), path.getPropertyField());
        }
        logger.debug("Setting value for " + path.getPropertyField() + 
                " to " + newvalue);
        // This can store null when the file, field or target asset is not found.
        parameter.setValue(newvalue);
    }

    private String getMetadataFieldValue(Title title, String assetType, String xpath) {
        Asset root = title.getAsset();
        // Every occurrence of the suffix is removed before the remaining text is matched against
        // the parent's type.
        if (assetType.endsWith(FILE_ASSET_SUFFIX)) {
            File file = getFileAsset(root, assetType.replace(FILE_ASSET_SUFFIX, ""));
            if (file == null) {
                return null;
            }
            Field field = file.getFirstField(xpath);
            if (field == null) {
                return null;
            }
            return field.getValue();
        }
        // Otherwise the first field matching the asset type and XPath wins, and an empty result
        // gives null.
        Collection<Field> fields = root.getAllFieldsForXpath(assetType, xpath);
        if (fields.size() > 0) {
            return fields.iterator().next().getValue();
        }
        return null;
    }


    private File getFileAsset(Asset root, String assetType) {
        // Returns the first original file in traversal order whose parent, as reported by the
        // root, has the wanted type.
        for (Asset asset:root.getAllDescendantItems(true)) {
            if (! (asset instanceof File)) {
                continue;
            }
            File file = File.class.cast(asset);
            Asset parent = root.getAssetsParent(file);
            if (file.isOriginal() && assetType.equals(parent.getAssetType())) {
                return file;
            }
        }
        return null;
    }

    private String getPropertyValue(Title title, String assetType, String property) {

        if(property.equalsIgnoreCase(TITLE_ID)) {
            // For a parameter reference the name is null, so Id resolves to the title's own id.
            // Otherwise the name selects the root asset or, failing that, the first target asset
            // of that type.
            if (assetType == null) {
                return Long.valueOf(title.getId().longValue()).toString();
            }
            Asset root = title.getAsset();
            if (assetType.equals(root.getAssetType())) {
                return Long.valueOf(root.getId()).toString();
            }
            Collection<Asset> assets = title.getAsset().getTargetAssets(assetType);
            // If no target asset matches, control falls through to the source-path check. Because
            // Id is not that property, it ends in the IllegalArgumentException below.
            if (assets.size() > 0) {
                return Long.valueOf(assets.iterator().next().getId()).toString();
            }
        }
        
        //if title external Location is requested, then use the provider and
        //get instance URL
        if(property.equalsIgnoreCase(TITLE_SOURCE_PATH)) {
            String titleExternalLocation = title.getExternalLocation();

            // The provider registry is looked up from the default service registry on every call.
            ServiceRegistry registry = ServiceRegistry.getDefault();
            ITitleProviderRegistry titleProviderRegistry =
                registry.lookup(ITitleProviderRegistry.class);
            ITitleProvider provider = titleProviderRegistry.getProviderForTitle(titleExternalLocation);
            
            if (provider == null) {
                logger.warn("Provider for title: " + title.getId() + " is null.");
                return null;
            }
            
            return provider.getProviderInstanceURL(titleExternalLocation);
        }
        
        // Reached for any other property name and for an Id whose asset type matches nothing.
        throw new IllegalArgumentException("Property is not supported :" + property);
    }

    /*
     * TODO : assetType is colloquially used for non-metadata fields.
     * For example, assetType is used for title ID, external location etc., but
     * these are neither metadata, nor asset types. We need to either change variable
     * names to be generic, incorporate a name resolver that looks for dependent entities
     * downstream (such as title asset, essence asset, physical file(s) etc., to get the path 
     * to intended asset in the asset tree) or any combination of the two.
     * (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluator#getPath(java.lang.String)
     */
    @Override
    public ParameterReferencePath getPath(String property) {
        
        // References whose group does not begin with Title are handed down the chain unparsed;
        // everything else, including plain values, is parsed here.
        if (ParameterReferenceHelper.isParameterReference(property)){
            String groupName = ParameterReferenceHelper.getGroupName(property);
            logger.debug("Group name " + groupName);
            if(!groupName.startsWith(TITLE_PARAMETER_REFERENCE_GROUP)) {
                return forward(property);
            }   
        }

        ParameterReferencePath path = null;
        try{
            //If property is a parameter reference it can be either single reference to
            //another parameter or it can be any text with multiple parameter references.

            path = getParameterReferencePath(property);
        } catch (Exception e) {
            // Any parse failure is rethrown unchecked, with the offending property in the message.
            throw new RuntimeException("Error while getting path for: " + property, e);
        }

        return path;
    }
    
    private ParameterReferencePath getParameterReferencePath(String name) {
        String type = null;
        // The group becomes the path name only for values that are not parameter references; a
        // Title reference keeps a null name.
        if (!ParameterReferenceHelper.isParameterReference(name)) {
            //get the group part of parameter name
            type = ParameterReferenceHelper.getGroupName(name);
        }
        //get the property part of parameter name
        String field = ParameterReferenceHelper.getPropertyName(name);
        
        if (field.length() == 0) {
            return null;
        }

        logger.debug("Asset type " + type);
        logger.debug("Field "+ field);
        // Example: a property "/tns:x" is read as metadata, while "Id" is a title property.
        boolean isMetadata = field.startsWith(FIELD_XPATH_PREFIX);
        
        ParameterReferencePath path = new ParameterReferencePath();
        path.setName(type);
        path.setPropertyField(field);    
        path.setMetadata(isMetadata);
        path.setParameterReference(name);
        
        
        return path;
    }

    private ParameterReferencePath forward(String property) {
        // At the end of the chain no evaluator claims the property, and null is returned.
        if(successor!=null)
            return successor.getPath(property);

        return null;
    }
}
