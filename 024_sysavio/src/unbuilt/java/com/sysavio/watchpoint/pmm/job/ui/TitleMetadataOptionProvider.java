package com.sysavio.watchpoint.pmm.job.ui;

import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceGroup;
import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceItem;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds menu options for a specification: one group per title conf that has matching variables,
 * with nested groups for complex variables.
 */
public class TitleMetadataOptionProvider implements IMenuOptionProvider {


	@Override
	public List<ParameterReferenceItem> getJobRuleMenuOptions(String spec) {
		ISpecificationManager specMgr = (ISpecificationManager)ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
		Specification s = specMgr.getSpecificationByName(spec);
		return getJobRules(s);
	}

	@Override
	public List<ParameterReferenceItem> getJobParameterMenuOptions(String spec) {
		ISpecificationManager specMgr = (ISpecificationManager)ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
		Specification s = specMgr.getSpecificationByName(spec);
		return getJobParameters(s);
	}	

	/**
	 * Same as getJobParameters except that it keeps variables flagged as job rule parameters
	 * instead of job parameters.
	 */
	public List<ParameterReferenceItem> getJobRules(Specification s) {

		List<ParameterReferenceItem> items = new ArrayList<ParameterReferenceItem> ();
		for(TitleConf tc : s.getRootTitleConfs()) {
			for(ParameterReferenceGroup g : filterTitleSections(tc, null, false)) {
				items.add(g);
			}
		}
		return items;
	}

	public List<ParameterReferenceItem> getJobParameters(Specification s) {

		List<ParameterReferenceItem> items = new ArrayList<ParameterReferenceItem> ();
		for(TitleConf tc : s.getRootTitleConfs()) {
			for(ParameterReferenceGroup g : filterTitleSections(tc, null, true)) {
				items.add(g);
			}
		}
		return items;

	}

	//It is very possible to have resources which have information sections even they don't have job rule parameter
	//        or job parameter defined.
	//        For example, 'Planner', it always has an information section, but it doesn't define anything to
	//        indicate itself can be used for job rule or job parameter.
	//        So we need to make sure only the information sections with variables defined can be shown.
	private List<ParameterReferenceGroup> filterTitleSections(TitleConf tc, ParameterReferenceGroup parent, boolean isJobParameter) {

		List<ParameterReferenceGroup> groups = new ArrayList<ParameterReferenceGroup>();

		//Create an information section group for the current resource
		ParameterReferenceGroup group = createGroup(tc, parent, isJobParameter);

		//Only the information sections with variables defined can be shown.
		if (!group.getItems().isEmpty()) {
			groups.add(group);
		}

		//All the children of the current resource will get a chance to create an information section group
		for(TitleConf childTc : tc.getChildren()) {
			// Child groups take this resource's group as parent even when that group has no items
			// and was not added to the result.
			List<ParameterReferenceGroup> childGroups = filterTitleSections(childTc, group, isJobParameter);
			for(ParameterReferenceGroup g : childGroups) {
				if (!g.getItems().isEmpty()) {
					groups.add(g);
				}
			}
		}

		return groups;
	}


	private ParameterReferenceGroup createGroup(TitleConf tc, ParameterReferenceGroup parent, boolean isJobParameter) {
		ParameterReferenceGroup group = new ParameterReferenceGroup();
		group.setName(tc.getAlias());
		group.setParent(parent);

		List<ParameterReferenceItem> items = filterJobVariable(tc.getMetadata(), group, isJobParameter);
		if (!items.isEmpty()) {
			//The group will reference all the tokens defined under it if any.
			for (ParameterReferenceItem item : items) {
				group.addItem(item);
			}
		}

		return group;
	}

	/**
	 * Simple variables are kept by flag. Complex variables become a sub-group, and nested complex
	 * variables give nested groups. An empty vars list yields an empty list.
	 */
	private List<ParameterReferenceItem> filterJobVariable(List<Variable> vars, ParameterReferenceGroup group, boolean isJobParameter) {

		List<ParameterReferenceItem> items = new ArrayList<ParameterReferenceItem>();

		for(Variable v : vars) {
			if(v instanceof SimpleVariable) {
				if (isJobParameter) {
					if(((SimpleVariable)v).isJobParameter()) {
						items.add(createItem(v, group));
					}
				}
				else {
					if(((SimpleVariable)v).isJobRuleParameter()) {
						items.add(createItem(v, group));
					}
				}
			} else if(v instanceof ComplexVariable) {

				//Because of the essential "group properties" of a complex variable, a group must be created
				//        for a complex variable to represent its children.
				//        For example, here is a complex variable named "Actor" which has two child variables "Actor Name"
				//        and "Role".
				//        Then here, a group will be needed to reference the child variables of "Actor".
				ParameterReferenceGroup variableGroup = new ParameterReferenceGroup();
				// Sub-groups are named by the variable's display name, while resource groups are
				// named by the title conf alias.
				variableGroup.setName(v.getDisplayName());
				variableGroup.setParent(group);

				//All the child variables under the current "complex variable" group need to reference the
				//        group as parent
				List<ParameterReferenceItem> variableChildItems = filterJobVariable(((ComplexVariable)v).getChildren(), variableGroup, isJobParameter);

				//Do not create an "empty" group just because it has no job rule or job parameter variables
				if (!variableChildItems.isEmpty()) {
					variableGroup.setItems(variableChildItems);
					items.add(variableGroup);
				}
			}
		}

		return items;
	}

	private ParameterReferenceItem createItem(Variable v, ParameterReferenceGroup parent) {
		ParameterReferenceItem item = new ParameterReferenceItem();
		item.setName(v.getDisplayName());
		// The value uses the variable's own title conf name and its XPath, so a conf named "X" and
		// a path "p" give "X.p".
		item.setValue(v.getTitleConf().getName() + "." + v.getXPath());
		item.setParent(parent);

		return item;
	}
}
