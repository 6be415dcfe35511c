/*
 * Copies a title's language custom field into its display title language, updating the destination
 * field when one exists and creating it otherwise. runRule reads both fields by xpath on the
 * title's asset. When the destination is missing, it builds a new Field with four indices of 1 and
 * adds it to each TITLE asset. The rule takes no parameters and ignores the map it is given.
 */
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
 * This rule will copy the language of the title to the display language field.
 */
public class AttCopyLanguage implements CustomNormalizationRule {
    private static final String TITLE = "TITLE";
    private static final String SRC_LANGUAGE_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=TitleLanguage]/@value";
    private static final String DEST_LANGUAGE_XPATH = "/tns:Fields/tns:Title/tns:DisplayTitle/tns:Language/@value";
    private static final int NUM_INDICES = 4;

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        RuleResults result = new RuleResults(title);

        List<Field> srcLanuages = title.getAsset().getAllFieldsForXpath(TITLE, SRC_LANGUAGE_XPATH);
        List<Field> destLanuages = title.getAsset().getAllFieldsForXpath(TITLE, DEST_LANGUAGE_XPATH);

        // The rule acts only with exactly one source field; two or more destination fields also
        // leave the title unchanged.
        if ((srcLanuages.size() == 1) && (destLanuages.size() <= 1)) {
            String srcLangValue = srcLanuages.get(0).getValue();
            if (destLanuages.size() == 1){
                // Must update the existing language field
                destLanuages.get(0).setValue(srcLangValue);
            } else {
                // No language field exists - just create one and add it to every TITLE node.
                Field destLangField = new Field(DEST_LANGUAGE_XPATH, srcLangValue);
                // There are four indices, one per element node in DEST_LANGUAGE_XPATH (Fields,
                // Title, DisplayTitle, Language); the @value attribute gets none.
                for (int i = 0; i < NUM_INDICES; i++) {
                    destLangField.getIndices().add(1);
                }

                List<Asset> titles = title.getAsset().getAllAssetsOfType(TITLE);
                // The same Field object is passed to every TITLE asset found.
                for(Asset t:titles){
                    t.addField(destLangField);
                }
            }
            // This is set in both branches, since either one writes the source value.
            result.setModified(true);
        }
        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(AttCopyLanguage.class.getSimpleName(), locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<CustomRuleParameter>();
    }
}
