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
 * This rule will copy the value from title/TvId/SeriesId to title/CustomField/L2V Series Id.
 */
public class AttCopySeriesId implements CustomNormalizationRule {
    private static final String TITLE = "TITLE";
    private static final String SRC_SERIES_ID_XPATH = "/tns:Fields/tns:TvId/tns:SeriesId";
    private static final String DEST_SERIES_ID_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=L2V_SERIES_ID]/@value";

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        RuleResults result = new RuleResults(title);

        // Both source and destination live in the TITLE asset.
        List<Field> srcSeriesId = title.getAsset().getAllFieldsForXpath(TITLE, SRC_SERIES_ID_XPATH);
        List<Field> dstSeriesId = title.getAsset().getAllFieldsForXpath(TITLE, DEST_SERIES_ID_XPATH);

        //----------------------------------------------
        // Nothing to do if we don't have series ID
        //----------------------------------------------
        if (srcSeriesId.size() == 0) {
            return result;
        }
        // If there are several series ids, only the first is copied.
        String seriesIdValue = srcSeriesId.get(0).getValue();
        // With several destination fields, none is updated and one more is added.
        if (dstSeriesId.size() == 1){
            // Only modify the series id if there is exactly one of them
            dstSeriesId.get(0).setValue(seriesIdValue);
        } else {
            // Otherwise create a series id field and add it to the first TITLE node.
            Field destSeriesIdField = new Field(DEST_SERIES_ID_XPATH, seriesIdValue);
            // The split gives Fields, CustomFields, CustomField[@name=L2V_SERIES_ID] and @value.
            // The predicate stays inside its segment and @value is skipped, so the indices are
            // 1,1,1.
            Util.setFieldIndices(destSeriesIdField);
            List<Asset> titles = title.getAsset().getAllAssetsOfType(TITLE);
            // Throws IndexOutOfBoundsException when no TITLE asset exists.
            titles.get(0).addField(destSeriesIdField);
        }
        result.setModified(true);
        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("AttSeriesToL2VSeries", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<>();
    }

}
