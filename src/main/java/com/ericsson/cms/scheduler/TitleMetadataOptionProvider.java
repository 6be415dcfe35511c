/*
 * Builds the title metadata tree shown in the scheduler's field selector.
 * getJobParameterMenuOptions takes the package UI specification from the service registry and puts
 * the converted root title conf under a localized "Title Metadata" node. convertTitleConf walks
 * the title conf hierarchy. For each conf, createGroup collects its metadata variables, swaps the
 * built-in custom field variables for groups rebuilt from the conf's custom field groups, and
 * filterJobVariable keeps only flagged simple variables, recursing into complex ones. Child groups
 * without items are pruned, and leaf items carry the variable's XPath as their name.
 */
package com.ericsson.cms.scheduler;

import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class TitleMetadataOptionProvider {

    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("schedule");

    public Node getJobParameterMenuOptions() {

        ISpecificationManager specMgr = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        UISpecification s = specMgr.getUISpecification(UISpecification.Type.PACKAGE);
        Node rootNode = new Node("Title Metadata", messageUtil.getMessageValue("scheduleFieldSelector.TitleMetadata"));
        // The flag is true, so only variables marked as job parameters are kept. The root conf's
        // group is added even when it has no items, since only child groups are pruned.
        rootNode.addChild(convertTitleConf(s.getRootTitleConf(), true));
        return rootNode;
    }

    /**
     * Builds the group node for the title conf and recursively adds the
     * child groups that are not empty.
     */
    private static Node convertTitleConf(TitleConf tc, boolean isJobParameter) {
        Node group = createGroup(tc, isJobParameter);

        for (TitleConf childTc : tc.getChildren()) {
            Node childGroup = convertTitleConf(childTc, isJobParameter);
            // Drops a child conf whose own fields and descendants yielded nothing, so the menu
            // holds no empty branches.
            if (!childGroup.getChildren().isEmpty()) {
                group.addChild(childGroup);
            }
        }
        return group;
    }

    private static Node createGroup(TitleConf tc, boolean isJobParameter) {
        Node group = new Node();
        group.setName(tc.getName());
        group.setDisplayName(tc.getAlias());
        // The conf name becomes the node name and its alias the label; items come from the merged
        // variable list.
        List<Variable> fields = getMetadataFields(tc);
        List<Node> items = filterJobVariable(fields, isJobParameter);
        group.setChildren(items);
        return group;
    }

    private static List<Variable> getMetadataFields(TitleConf tc) {
        List<Variable> fields = new ArrayList<>();
        for (Variable v : tc.getMetadata()) {
            // Complex variables under "/CustomFields" are skipped because the custom fields are
            // rebuilt below from the conf's custom field groups.
            if (v instanceof ComplexVariable && isCustomFieldGroup((ComplexVariable) v)) {
                continue;
            }
            fields.add(v);
        }
        for (CustomFieldGroup g : tc.getTitleConfMetadata().customFields.getGroups()) {

            // Each custom field group becomes a synthetic complex variable named and labelled by
            // its display name, with XPath "/CustomFields" and one child per field from
            // createCustomFieldVar.
            ComplexVariable grp = new ComplexVariable();
            grp.setDisplayName(g.displayName);
            grp.setName(g.displayName);
            grp.setXPath("/CustomFields");
            List<Variable> cfFields = new ArrayList<>();
            for (CustomField cf : g.fields) {
                cfFields.add(tc.createCustomFieldVar(cf));
            }
            grp.setChildren(cfFields);
            fields.add(grp);
        }
        return fields;
    }

    private static List<Node> filterJobVariable(List<Variable> vars, boolean isJobParameter) {
        List<Node> items = new ArrayList<>();
        for (Variable v : vars) {
            // A simple variable is kept only if its flag for the requested mode is set.
            if (v instanceof SimpleVariable) {
                if (isJobParameter) {
                    if (((SimpleVariable) v).isJobParameter()) {
                        items.add(createItem(v));
                    }
                } else {
                    if (((SimpleVariable) v).isJobRuleParameter()) {
                        items.add(createItem(v));
                    }
                }
            } else if (v instanceof ComplexVariable) {
                // A complex variable with no surviving children is omitted altogether.
                List<Node> variableChildItems = filterJobVariable(((ComplexVariable) v).getChildren(), isJobParameter);
                if (!variableChildItems.isEmpty()) {
                    Node variableGroup = new Node();
                    // A custom field variable (XPath containing "/CustomField[") that yields
                    // exactly one item is flattened: the item goes straight into this level
                    // instead of a one-item group. The synthetic "/CustomFields" groups do not
                    // match and are never flattened.
                    if (variableChildItems.size() == 1 && isCustomField((ComplexVariable) v)) {
                        items.add(variableChildItems.get(0));
                        continue;
                    }
                    variableGroup.setDisplayName(v.getDisplayName());
                    // Group nodes get a null name; only leaf items carry an XPath as their name.
                    variableGroup.setName(null);
                    variableGroup.setChildren(variableChildItems);
                    items.add(variableGroup);
                }
            }
        }
        return items;
    }

    private static Node createItem(Variable v) {
        Node item = new Node();
        item.setDisplayName(v.getDisplayName());
        item.setName(v.getXPath());
        return item;
    }

    private static boolean isCustomFieldGroup(ComplexVariable v) {
        // Matches the group-level path; "/CustomField[" in isCustomField matches a single indexed
        // field instead, and "/CustomFields" does not contain it.
        return v.getXPath().contains("/CustomFields");
    }

    private static boolean isCustomField(ComplexVariable v) {
        return v.getXPath().contains("/CustomField[");
    }

}
