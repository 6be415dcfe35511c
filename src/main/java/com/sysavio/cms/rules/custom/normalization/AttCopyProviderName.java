package com.sysavio.cms.rules.custom.normalization;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This rule will copy the value from the package/providerinfo/name field to the title/tvid/network field.
 */
public class AttCopyProviderName implements CustomNormalizationRule {
    private static final String PACKAGE = "PACKAGE";
    private static final String TITLE = "TITLE";
    private static final String SRC_PROVIDER_NAME_XPATH = "/tns:Fields/tns:ProviderInfo/tns:Name";
    private static final String DEST_NETWORK_XPATH = "/tns:Fields/tns:TvId/tns:Network";

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        RuleResults result = new RuleResults(title);

        // The source comes from the PACKAGE asset and the destination from the TITLE asset.
        List<Field> providerName = title.getAsset().getAllFieldsForXpath(PACKAGE, SRC_PROVIDER_NAME_XPATH);
        List<Field> network = title.getAsset().getAllFieldsForXpath(TITLE, DEST_NETWORK_XPATH);

        //----------------------------------------------
        // Nothing to do if we don't have a provider name
        //----------------------------------------------
        if (providerName.size() == 0) {
            return result;
        }
        // If there are several provider names, only the first is used.
        String providerNameValue = providerName.get(0).getValue();
        // With several network fields, none is updated and another one is added instead.
        if (network.size() == 1){
            // Only modify the network id if there is exactly one of them
            network.get(0).setValue(providerNameValue);
        } else {
            // Otherwise create a network field and add it to the first TITLE node.
            Field destNetworkField = new Field(DEST_NETWORK_XPATH, providerNameValue);
            // Gives indices 1,1,1 for the three element segments of the network path.
            Util.setFieldIndices(destNetworkField);
            List<Asset> titles = title.getAsset().getAllAssetsOfType(TITLE);
            // Throws IndexOutOfBoundsException if there is no TITLE asset.
            titles.get(0).addField(destNetworkField);
        }
        // Marked modified even if the network value was already equal.
        result.setModified(true);
        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("AttProviderNameToNetwork", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<>();
    }

}
