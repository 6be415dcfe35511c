/*
 * Flags a title whose encryption identifier does not match its movie asset id. The code reads the
 * assetId attribute from PACKAGE/MOVIE and the identifier from PACKAGE/ENCRYPTED. A title with no
 * encryption identifier is never flagged. When an identifier is present, the title needs exactly
 * one of each value, and the two values must be equal.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckAssetEncrypted implements CustomValidationRule
{
    private static final String ENCRYPTED_XPATH = "/Fields/Encryption/Asset/Identifier/Id";
    private static final String ASSETID_XPATH = "/@assetId";

    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title)
    {
        List<Field> assetId_fields = title.getAsset().getAllFieldsForXpath(Arrays.asList("PACKAGE", "MOVIE"), ASSETID_XPATH);
        List<Field> encrpy_fields = title.getAsset().getAllFieldsForXpath(Arrays.asList("PACKAGE", "ENCRYPTED"), ENCRYPTED_XPATH);
        
        // With no encryption data there is nothing to compare, so the asset id list is not checked
        // at all.
        if (encrpy_fields.size() == 0)
            return false;
        else
        {
            // Example: one encryption id with two movie asset ids, or with none, is flagged
            // outright, because no single pair can be compared.
            if (assetId_fields.size() !=1 || encrpy_fields.size() != 1)
            {
                return true;
            }
            else
            {
                String assetId = assetId_fields.get(0).getValue();
                String asssetEncrypted = encrpy_fields.get(0).getValue();
                
                // The comparison is exact and case-sensitive.
                return !asssetEncrypted.equals(assetId);
            }
            
        }
    }

    @Override
    public String getName(Locale locale)
    {
        return NameLookup.lookupValue("checkAssetEncrypted", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale)
    {
        return new ArrayList<CustomRuleParameter>();
    }

}
