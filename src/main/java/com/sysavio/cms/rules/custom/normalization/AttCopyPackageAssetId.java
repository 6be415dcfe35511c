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
 * This rule will copy the program-id from the package/identifier/id field.
 *
 Sample of the Packaging >>Package>> Identifier field structure:
 <pre>
 {@code
 <Identifier>
   <Id>Media_http://media.example/media/2.sample_EN00007_449_hd.mp4_1469060899</Id>
   <Catalog schemeID="Guid">Media</Catalog>
 </Identifier>
 }
 </pre>

 Sample of the TvId field structure:
 <pre>
 {@code
 <TvId>
   <ProgramId>SV009999230019</ProgramId>
 }
 </pre>

 */
public class AttCopyPackageAssetId implements CustomNormalizationRule {
    private static final String PACKAGE = "PACKAGE";
    private static final String TITLE = "TITLE";
    private static final String SRC_PACKAGE_ASSET_ID_XPATH = "/tns:Fields/tns:Identifier/tns:Id";
    private static final String DEST_PROGRAM_ID_XPATH = "/tns:Fields/tns:TvId/tns:ProgramId";

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        RuleResults result = new RuleResults(title);

        // The source is read from the PACKAGE asset and the destination from the TITLE asset.
        List<Field> packageAssetId = title.getAsset().getAllFieldsForXpath(PACKAGE, SRC_PACKAGE_ASSET_ID_XPATH);
        List<Field> programId = title.getAsset().getAllFieldsForXpath(TITLE, DEST_PROGRAM_ID_XPATH);

        //----------------------------------------------
        // Nothing to do if we don't have package ID
        //----------------------------------------------
        if (packageAssetId.size() == 0) {
            return result;
        }
        // If there are several package ids, only the first is copied.
        String packageAssetIdValue = packageAssetId.get(0).getValue();
        // Zero destinations and several destinations both lead to the else branch, so with
        // several, one more field is added beside them.
        if (programId.size() == 1){
            // Only modify the program ID if there is exactly one of them
            programId.get(0).setValue(packageAssetIdValue);
        } else {
            // Otherwise create a destination field and add it to the first TITLE node.
            Field destProgramIdField = new Field(DEST_PROGRAM_ID_XPATH, packageAssetIdValue);
            // Gives indices 1,1,1 for the three element segments of the program id path.
            Util.setFieldIndices(destProgramIdField);
            List<Asset> titles = title.getAsset().getAllAssetsOfType(TITLE);
            // Throws IndexOutOfBoundsException if the title has no TITLE asset.
            titles.get(0).addField(destProgramIdField);
        }
        // Marked modified even when the value is unchanged.
        result.setModified(true);
        return result;
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("AttCopyPackageAssetIdToProgramId", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<CustomRuleParameter>();
    }
}
