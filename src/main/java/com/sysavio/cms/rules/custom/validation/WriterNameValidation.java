/*
 * Flags a title when the display names of all its writer credits add up to more than 1024
 * characters. The PACKAGE/TITLE source tree is split into one tree per Source node. In each tree
 * the display name and role are read, and the name's length is added to a total only for writer
 * credits. The limit is tested once, after every credit has been counted.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WriterNameValidation implements CustomValidationRule 
{
    private static final String WRITER = "WRITER";
    private static final String DISPLAY_NAME = "/Fields/Sources/Source/Contact/DisplayName";

    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title) 
    {
        // Each element holds one Source credit, so a DisplayName is measured only against the Role
        // in the same credit.
        List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath(Arrays.asList("PACKAGE", "TITLE"), FieldTreeHelper.SOURCE), FieldTreeHelper.SOURCE);
        int totalLength = 0;

        for (FieldTree fieldTree : fieldTrees) 
        {
            List<Field> fields = fieldTree.depthFirstTraversal();
            boolean isWriter = false;
            String displayName = "";

            // If a credit has several DisplayName fields, only the last one met is measured.
            for (Field f : fields) 
            {
                if (f.getTtvXPath().equals(DISPLAY_NAME))
                    displayName = f.getValue();
                else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME)) 
                {
                    if (f.getValue().equals(WRITER))
                        isWriter = true;
                }
            }

            if (isWriter)
                totalLength += displayName.length();
        }

        // Example: two writers with 600-character and 425-character display names give 1025, which
        // is over 1024, so the title is flagged. A total of exactly 1024 passes.
        if (totalLength > 1024)
            return true;
        return false;
    }

    @Override
    public String getName(Locale locale) 
    {
        return NameLookup.lookupValue("writerNameValidation", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) 
    {
        return new ArrayList<CustomRuleParameter>();
    }

}
