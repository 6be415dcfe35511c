/*
 * Flags a title when the first and last name lengths of its producer credits add up to more than
 * 1024 characters. Each Source node is split into its own tree and walked depth-first. Name
 * lengths build up per credit, and that running size is added to a title-wide total each time a
 * PRODUCER role field is met. The limit is checked after every field, so the method returns as
 * soon as the total passes 1024.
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

public class ProducerNameSumAll implements CustomValidationRule {

    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title) 
    {
        List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath(Arrays.asList("PACKAGE", "TITLE"), FieldTreeHelper.SOURCE), FieldTreeHelper.SOURCE);
        int totalSize = 0;
        for (FieldTree fieldTree : fieldTrees)
        {
            List<Field> fields = fieldTree.depthFirstTraversal();
            String firstName = "";
            String lastName = "";
            // Resets for each credit. It holds the combined length of every first and last name
            // field seen so far in that credit, and no comma is counted.
            int nameSize = 0;
            for (Field f : fields)
            {
                if (f.getTtvXPath().equals(FieldTreeHelper.FIRST_NAME))
                {
                    firstName = f.getValue();
                    nameSize += firstName.length();
                } 
                else if (f.getTtvXPath().equals(FieldTreeHelper.LAST_NAME))
                {
                    lastName = f.getValue();
                    nameSize += lastName.length();
                }
                else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME))
                {
                    // Only names met before the role field in traversal order are counted. A
                    // credit with two PRODUCER role fields adds its size twice.
                    if (f.getValue().equals(FieldTreeHelper.PRODUCER))
                           totalSize += nameSize;
                }
               
                // Example: a 500-character first name and a 525-character last name, followed by a
                // PRODUCER role, give 1025, which is over 1024, so the title is flagged. A sum of
                // exactly 1024 passes.
                if (totalSize > 1024)
                    return true;
            }
            
            
        }
        
        // Reached when producer names total 1024 or less, or when no credit has a PRODUCER role.
        return false;
    }

    @Override
    public String getName(Locale locale) 
    {
        return NameLookup.lookupValue("producerNameSumAll", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) 
    {
        return new ArrayList<CustomRuleParameter>();
    }

}
