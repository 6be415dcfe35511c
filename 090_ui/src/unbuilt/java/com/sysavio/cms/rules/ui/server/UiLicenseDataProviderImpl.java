/*
 * Supplies the UI with licensing data from two injected services. getContractField turns each flat
 * licensing field into a typed field definition. The field's display name is a slash-separated
 * path, and addField uses it to hang the definition under group nodes that it reuses or creates
 * below a single "Licensing" root. Any options on a field become suggested values.
 * getAvailableLicenses lists every license and flags those the licensing-rule service reports as
 * already assigned.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.extended_interface.IRulesLicensingProvider;
import com.ericsson.extended_interface.LicenseKeyName;
import com.ericsson.extended_interface.impl.RulesLicensingField;
import com.ericsson.extended_interface.impl.RulesLicensingFieldOption;
import com.ericsson.rules.contract.ILicensingRule;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProvider;
import com.sysavio.cms.rules.ui.client.licenseassignment.UiLicense;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UiLicenseDataProviderImpl implements UiLicenseDataProvider,
		NeptuneRemoteService {

	private IRulesLicensingProvider licensingProvider;
	private ILicensingRule licRuleHelper;

	public UiLicenseDataProviderImpl() {
		licensingProvider = InjectionUtil.injectInstance(
				"cms/RulesLicensingProvider/local",
				IRulesLicensingProvider.class);
		licRuleHelper = InjectionUtil.injectInstance(
				"cms/LicensingRuleImpl/local", ILicensingRule.class);
	}

	/**
	 * Builds a fresh tree on each call, so nothing is cached between calls.
	 */
	public UIFieldDefinition getContractField() {
		UIComplexFieldDefinition root = new UIComplexFieldDefinition();
		root.setDisplayName("Licensing");
		root.setXPath("Paranoid_Licensing");
		root.setName("Paranoid_Licensing");

		Iterator<RulesLicensingField> licFields = licensingProvider.getFields()
				.iterator();
		while (licFields.hasNext()) {
			RulesLicensingField field = licFields.next();
			// For example, "Terms/Window/Start" gives a leaf shown as "Start", placed under the
			// groups "Terms" and then "Window". A name without a slash is added directly under the
			// root.
			String[] path = field.getDisplayName().split("/");
			String displayName = path[path.length - 1];
			UISimpleFieldDefinition simpleDef = convertField(field, displayName);
			addField(root, path, 0, simpleDef);
		}
		return root;
	}

	private UISimpleFieldDefinition convertField(RulesLicensingField rlf,
			String displayName) {
		UISimpleFieldDefinition uiFd = null;
		// STRING, LONG, DATE, TIME, FLOAT and BOOLEAN each map to their own UI definition, with
		// LONG mapping to the integer one. Any other type yields null.
		switch (rlf.getFieldDataType()) {
		case STRING:
			uiFd = new UIStringFieldDefinition();
			break;
		case LONG:
			uiFd = new UIIntegerFieldDefinition();
			break;
		case DATE:
			uiFd = new UIDateFieldDefinition();
			break;
		case TIME:
			uiFd = new UITimeFieldDefinition();
			break;
		case FLOAT:
			uiFd = new UIFloatFieldDefinition();
			break;
		case BOOLEAN:
			uiFd = new UIBooleanFieldDefinition();
			break;
		default:
			return null;
		}

		// The name keeps the full slash path, while only the last segment is displayed. The XPath
		// is the provider's field identifier.
		uiFd.setName(rlf.getDisplayName());
		uiFd.setDisplayName(displayName);
		uiFd.setXPath(rlf.getFieldIdentifier());

		// Suggested values are set only when the field has at least one option.
		if (rlf.getOptions() != null && rlf.getOptions().size() > 0) {
			uiFd.setSuggestedValues(getSuggestedValues(rlf));
		}
		return uiFd;
	}

	private List<UIValueOption> getSuggestedValues(RulesLicensingField rlf) {
		List<UIValueOption> values = new ArrayList<UIValueOption>();

		// The listed types raise a RuntimeException here instead of producing suggested values.
		// STRING, LONG and FLOAT continue.
		if (rlf.getFieldDataType().equals(UiColumn.DataType.DATE)
				|| rlf.getFieldDataType().equals(UiColumn.DataType.BOOLEAN)
				|| rlf.getFieldDataType().equals(UiColumn.DataType.TIME)
				|| rlf.getFieldDataType().equals(UiColumn.DataType.TIME))
			throw new RuntimeException("Suggested values are not supported for "
					+ rlf.getFieldDataType());

		for (RulesLicensingFieldOption<?> option : rlf.getOptions()) {
			// Each option's value is stored as its toString() text, paired with its display name.
			values.add(new UIValueOption(option.getDisplayName(), option
					.getValue().toString()));
		}
		return values;
	}

	/**
	 * pos is the index of the path segment to match at this node. The last segment is the leaf, so
	 * it is never made into a group.
	 */
	private void addField(UIComplexFieldDefinition node, String[] path,
			int pos, UISimpleFieldDefinition def) {
		if (pos + 1 == path.length) {
			node.addChild(def);
			return;
		}

		// Only the first child whose name matches the segment and which is a complex definition is
		// followed. The recursion moves one segment deeper.
		for (UIFieldDefinition child : node.getChildren()) {
			if (child.getName().equals(path[pos])
					&& child instanceof UIComplexFieldDefinition) {
				addField((UIComplexFieldDefinition) child, path, pos + 1, def);
				return;
			}
		}

		// No group matched, so the remaining groups from pos up to the second-to-last segment are
		// created in a chain. They get empty XPaths, and the leaf is attached to the deepest one.
		// For example, with "A/B/C" and no "A" present, groups A and B are created and the leaf
		// goes under B.
		UIComplexFieldDefinition pointer = node;
		for (int i = pos; i < (path.length - 1); i++) {
			UIComplexFieldDefinition child = new UIComplexFieldDefinition();
			child.setDisplayName(path[i]);
			child.setName(path[i]);
			child.setXPath("");
			pointer.addChild(child);

			pointer = child;
		}
		pointer.addChild(def);
	}

	@Override
	public List<UiLicense> getAvailableLicenses() {

		List<UiLicense> result = new ArrayList<UiLicense>();
		// The IDs of assigned licenses are fetched once, and each license is then checked against
		// this set.
		Set<Long> assignedLic = licRuleHelper.getAllAssigendLicences();

		for (LicenseKeyName lic : licensingProvider.getAllLicenses()) {
			boolean alreadyUsed = assignedLic.contains(lic.getLicenseId());
			result.add(new UiLicense(lic.getLicenseId(), lic.getName(),
					alreadyUsed));
		}

		return result;
	}

	/**
	 * Fixed path under which this remote service is reached.
	 */
	public String getRelativePath() {
		return "service/rules/uiLicenseDataProvider";
	}

	/**
	 * Returns the runtime class of this instance.
	 */
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
}
