/*
 * Flags a title when any actor credit in its PACKAGE/TITLE sources has a first name, comma and
 * last name longer than 35 characters. The source trees are split into one tree per Source node,
 * so each credit is read on its own. A depth-first walk of each tree gathers that credit's names
 * and actor flag, and the length test runs once per credit. The parameters map is not read.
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

public class ActorFirstAndLastNameValidation implements CustomValidationRule 
{
    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title) 
    {
        // Splitting by Source keeps one credit's names from being paired with another credit's
        // role.
        List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath(Arrays.asList("PACKAGE", "TITLE"), FieldTreeHelper.SOURCE), FieldTreeHelper.SOURCE);
        for (FieldTree fieldTree : fieldTrees)
        {
            List<Field> fields = fieldTree.depthFirstTraversal();
            String firstName = "";
            String lastName = "";
            boolean isActor = false;
            // If a credit has more than one first or last name field, the last one met in
            // traversal order is the one measured.
            for (Field f : fields)
            {
                if (f.getTtvXPath().equals(FieldTreeHelper.FIRST_NAME))
                    firstName = f.getValue();
                else if (f.getTtvXPath().equals(FieldTreeHelper.LAST_NAME))
                    lastName = f.getValue();
                else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME))
                    if (f.getValue().equals(FieldTreeHelper.ACTOR))
                        isActor = true;
            }
            
            //combined length of last and first must be less than length of 36.
            //add one to the length for the comma when both names are present
            int last = lastName.length();
            int first = firstName.length();
            
            // With only one name present, no comma is counted, so a lone 36-character last name
            // fails while a lone 35-character one passes.
            int comma = 0;
            if (last > 0 && first > 0)
                comma = 1;
            
            // Example: a 20-character first name and a 15-character last name give 20 + 1 + 15 =
            // 36, which is over 35, so the title is flagged. The first failing actor ends the
            // scan.
            if (isActor && (last + comma + first > 35)) 
                return true;
        }
        
        // Also reached when the title has no Source credits at all.
        return false;
    }
    @Override
    public String getName(Locale locale) 
    {
        return NameLookup.lookupValue("actorFirstAndLastNameValidation", locale);
    }
    /**
     * The rule takes no parameters; each call returns a new empty list.
     */
    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) 
    {
        return new ArrayList<CustomRuleParameter>();
    }

}
