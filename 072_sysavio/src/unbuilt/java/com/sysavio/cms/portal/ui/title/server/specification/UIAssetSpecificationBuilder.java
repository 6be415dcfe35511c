/*
 * Converts a service-side Specification, a forest of TitleConf nodes whose metadata is a tree of
 * Variable objects, into the client-side UIAssetSpecification model. build turns each root node
 * into an asset definition through buildAssetDefinition, which recurses into child nodes. Each
 * node's metadata goes through buildFieldDefinition, which recurses into complex variables and
 * copies type-specific options. File definitions are handed to UIAssetFileDefinitionBuilder. The
 * class has no fields, so calls share no state.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIItemAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIBooleanOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIDateOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIFloatOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIIntegerOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIStringOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UITimeOption;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UIAssetSpecificationBuilder implements IUIAssetSpecificationBuilder
{

	/**
	 * Builds the UIAssetSpecification.
	 * 
	 * @param specification the asset specification to convert
	 * @return an UIAssetSpecification matching the original asset specification
	 */
	public UIAssetSpecification build(Specification specification)
	{
		UIAssetSpecification uiSpecification = new UIAssetSpecification();
		uiSpecification.setName(specification.getName());
		// The display name is filled from the same specification name, so a full specification and
		// the list item built from the same source carry identical name pairs.
		uiSpecification.setDisplayName(specification.getName());

		// Each root node becomes one top-level asset definition, added in the order the
		// specification returns them.
		List<TitleConf> roots = specification.getRootTitleConfs();
		for (TitleConf root : roots)
		{
			UIAssetDefinition assetDefinition = buildAssetDefinition(root);
			uiSpecification.addAssetDefinition(assetDefinition);
		}

		return uiSpecification;
	}

	/**
	 * Only the name pair is copied and the TitleConf tree is never walked, which keeps list
	 * entries cheap compared with a full build.
	 */
	public UIAssetSpecificationListItem buildListItem(Specification specification){
		UIAssetSpecificationListItem listItem = new UIAssetSpecificationListItem();
		listItem.setName(specification.getName());
		listItem.setDisplayName(specification.getName());

		return listItem;
	}

	/**
	 * Builds a single level of the asset definition structure.
	 * 
	 * @param titleConf a single TitleConf node
	 * @return one level of the UIAssetDefintion tree
	 */
	private UIAssetDefinition buildAssetDefinition(TitleConf titleConf)
	{
		// create the asset definition
		UIAssetDefinition assetDefinition;
		// Group versus item is decided purely by whether the node currently has at least one
		// child.
		if (isGroupAssetDefinition(titleConf))
		{
			// create the group
			UIGroupAssetDefinition groupDefinition = new UIGroupAssetDefinition();
			groupDefinition.setAssetType(titleConf.getName());

			// add the group's children
			for (TitleConf childTitleConf : titleConf.getChildren())
			{
				// Recursion depth equals the depth of the TitleConf tree, and children keep the
				// order returned by getChildren.
				UIAssetDefinition child = buildAssetDefinition(childTitleConf);
				groupDefinition.addChild(child);
			}
			assetDefinition = groupDefinition;
		}
		else
		{
			// create the asset
			UIItemAssetDefinition itemDefinition = new UIItemAssetDefinition();
			itemDefinition.setAssetType(titleConf.getName());
			assetDefinition = itemDefinition;
		}
		// These properties are set after the branch so that groups and items both receive them.
		assetDefinition.setDisplayName(titleConf.getAlias());
		assetDefinition.setMaximumCount(titleConf.getMax());
		assetDefinition.setMinimumCount(titleConf.getMin());

		// populate the root field definition
		UIComplexFieldDefinition rootFieldDefinition = assetDefinition.getRootFieldDefinition();
		// Each metadata variable becomes a direct child of the root field definition that the
		// asset definition already owns.
		for (Variable variable : titleConf.getMetadata())
		{
			UIFieldDefinition fieldDefinition = buildFieldDefinition(variable);
			// Only top-level fields are linked back to their asset definition here, because
			// children of complex fields are built inside the recursive call and are never passed
			// through this step.
			fieldDefinition.setAssetDefinition(assetDefinition);
			rootFieldDefinition.addChild(fieldDefinition);
		}

		// create the file definition
		UIAssetFileDefinition fileDefinition = buildFileDefinition(titleConf);
		assetDefinition.setFileDefinition(fileDefinition);

		return assetDefinition;
	}

	/**
	 * Converts a Variable into an UIFieldDefinition.
	 * 
	 * @param variable the Variable to convert
	 * @return an UIFieldDefinition matching the Variable
	 */
	private UIFieldDefinition buildFieldDefinition(Variable variable)
	{
		UIFieldDefinition fieldDefinition = null;

		// Dispatch compares the exact runtime class rather than using instanceof, so a subclass of
		// one of these variable types matches no branch. Every branch must assign fieldDefinition
		// before the common properties are set below.
		if (ComplexVariable.class.equals(variable.getClass()))
		{
			ComplexVariable complexVariable = ComplexVariable.class.cast(variable);
			UIComplexFieldDefinition definition = new UIComplexFieldDefinition();
			// A complex variable holds no value of its own, so it skips the simple-field step and
			// only recurses into its children, which can nest to any depth.
			definition.setShowCollapsed(complexVariable.isShowCollapsed());

			for (Variable childVariable : complexVariable.getChildren())
			{
				UIFieldDefinition childDefinition = buildFieldDefinition(childVariable);
				definition.addChild(childDefinition);
			}
			fieldDefinition = definition;
		}
		else if (BooleanVariable.class.equals(variable.getClass()))
		{
			BooleanVariable booleanVariable = BooleanVariable.class.cast(variable);
			UIBooleanFieldDefinition definition = new UIBooleanFieldDefinition();
			// Every simple branch copies the attribute and any-value flags first, then turns each
			// source option into a suggested value in the source order.
			buildSimpleFieldDefinition(booleanVariable, definition);

			for (VariableOption<Boolean> option : booleanVariable.getOptions())
			{
				UIBooleanOption uiOption = new UIBooleanOption();
				uiOption.setName(option.getName());
				// Boolean and, below, Long and String option values are passed through unchanged,
				// while float, date and time values are converted to strings.
				uiOption.setValue(option.getValue());
				definition.getSuggestedValues().add(uiOption);
			}

			fieldDefinition = definition;
		}
		else if (IntegerVariable.class.equals(variable.getClass()))
		{
			IntegerVariable integerVariable = IntegerVariable.class.cast(variable);
			UIIntegerFieldDefinition definition = new UIIntegerFieldDefinition();
			buildSimpleFieldDefinition(integerVariable, definition);

			for (VariableOption<Long> option : integerVariable.getOptions())
			{
				UIIntegerOption uiOption = new UIIntegerOption();
				uiOption.setName(option.getName());
				uiOption.setValue(option.getValue());
				definition.getSuggestedValues().add(uiOption);
			}

			fieldDefinition = definition;
		}
		else if (FloatVariable.class.equals(variable.getClass()))
		{
			FloatVariable floatVariable = FloatVariable.class.cast(variable);
			UIFloatFieldDefinition definition = new UIFloatFieldDefinition();
			buildSimpleFieldDefinition(floatVariable, definition);

			for (VariableOption<Float> option : floatVariable.getOptions())
			{
				UIFloatOption uiOption = new UIFloatOption();
				uiOption.setName(option.getName());
				// A float option becomes its Float.toString text, so 2.5f turns into "2.5", and a
				// null value stays null.
				String value = (option.getValue() != null) ? option.getValue().toString() : null;
				uiOption.setValue(value);
				definition.getSuggestedValues().add(uiOption);
			}

			fieldDefinition = definition;
		}
		else if (DateVariable.class.equals(variable.getClass()))
		{
			DateVariable dateVariable = DateVariable.class.cast(variable);
			UIDateFieldDefinition definition = new UIDateFieldDefinition();
			buildSimpleFieldDefinition(dateVariable, definition);
			// The display format is copied as given and is independent of the fixed pattern used
			// to serialise option values below.
			definition.setDisplayFormat(dateVariable.getDisplayFormat());

			// Option dates are written as a four-digit year, month, day, 'T', then 24-hour time,
			// with no zone suffix, using the JVM default time zone. A new formatter is created on
			// every call because SimpleDateFormat is not thread-safe.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			for (VariableOption<Date> option : dateVariable.getOptions())
			{
				UIDateOption uiOption = new UIDateOption();
				uiOption.setName(option.getName());
				Date dateValue = option.getValue();
				String value = (dateValue != null) ? format.format(dateValue) : null;
				uiOption.setValue(value);
				definition.getSuggestedValues().add(uiOption);
			}

			fieldDefinition = definition;
		}
		else if (TimeVariable.class.equals(variable.getClass()))
		{
			TimeVariable timeVariable = TimeVariable.class.cast(variable);
			UITimeFieldDefinition definition = new UITimeFieldDefinition();
			buildSimpleFieldDefinition(timeVariable, definition);
			definition.setDisplayFormat(timeVariable.getDisplayFormat());

			// Only the time of day is kept, in 24-hour form, and the date part of each option
			// value is dropped.
			DateFormat format = new SimpleDateFormat("HH:mm:ss");
			for (VariableOption<Date> option : timeVariable.getOptions())
			{
				UITimeOption uiOption = new UITimeOption();
				uiOption.setName(option.getName());
				Date timeValue = option.getValue();
				String value = (timeValue != null) ? format.format(timeValue) : null;
				uiOption.setValue(value);
				definition.getSuggestedValues().add(uiOption);
			}

			fieldDefinition = definition;
		}
		else if (StringVariable.class.equals(variable.getClass()))
		{
			StringVariable stringVariable = StringVariable.class.cast(variable);
			UIStringFieldDefinition definition = new UIStringFieldDefinition();
			buildSimpleFieldDefinition(stringVariable, definition);
			// String fields add only the long-form flag to the shared simple-field properties.
			definition.setLongForm(stringVariable.isLongFormat());

			for (VariableOption<String> option : stringVariable.getOptions())
			{
				UIStringOption uiOption = new UIStringOption();
				uiOption.setName(option.getName());
				uiOption.setValue(option.getValue());
				definition.getSuggestedValues().add(uiOption);
			}

			fieldDefinition = definition;
		}

		// set the common properties
		fieldDefinition.setName(variable.getName());
		// These common properties are applied on every recursive call, so nested children of
		// complex fields also receive their name, XPath and counts.
		fieldDefinition.setDisplayName(variable.getDisplayName());
		fieldDefinition.setXPath(variable.getXPath());
		fieldDefinition.setMaximumCount(variable.getMax());
		fieldDefinition.setMinimumCount(variable.getMin());

		return fieldDefinition;

	}

	/**
	 * Copies the common properties of a SimpleVariable to a UISimpleFieldDefinition.
	 * 
	 * @param variable the variable with the simple properties
	 * @param fieldDefinition the field definition getting the simple properties
	 */
	private void buildSimpleFieldDefinition(SimpleVariable<?> variable, UISimpleFieldDefinition fieldDefinition)
	{
		// Only these two flags are shared by all simple variable types; options are copied by each
		// caller because their value types differ.
		fieldDefinition.setAttribute(variable.isAttribute());
		fieldDefinition.setAnyValueAllowed(variable.isAnyValueAllowed());
	}

	/**
	 * Builds the UIAssetFileDefinition for a TitleConf.
	 * 
	 * @param titleConf the title conf
	 * @return the UIAssetFileDefinition for the title conf
	 */
	private UIAssetFileDefinition buildFileDefinition(TitleConf titleConf)
	{
		// A new file-definition builder is created for every node.
		UIAssetFileDefinitionBuilder builder = new UIAssetFileDefinitionBuilder();
		return builder.build(titleConf);
	}

	/**
	 * Checks if the node in the TitleConf hierarchy is a group or item. Groups have children, items do not.
	 * 
	 * @param titleConf the node to check
	 * @return <code>true</code> if the node is a group asset
	 */
	private boolean isGroupAssetDefinition(TitleConf titleConf)
	{
		List<TitleConf> children = titleConf.getChildren();
		// A null child list is treated the same as an empty one, so such a node becomes an item
		// rather than causing an error.
		int childCount = (children == null) ? 0 : children.size();
		return (childCount > 0);
	}

}
