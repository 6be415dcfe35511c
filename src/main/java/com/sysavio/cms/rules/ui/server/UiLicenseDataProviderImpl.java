/*
 * Serves licensing contract fields to the UI as a tree, and lists licenses with a flag for whether
 * each is already assigned. getContractField fetches the provider's fields and compares them with
 * a copy cached in static state shared by all instances. If nothing is cached or the fields
 * differ, it stamps a new sync date. buildResults then turns each field's slash-separated display
 * name into a branch of COMPLEX nodes under one root via convertField and addField. A caller
 * passing a date no earlier than the last sync gets an empty result instead of the tree.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.extended_interface.IRulesLicensingField;
import com.ericsson.extended_interface.IRulesLicensingProvider;
import com.ericsson.extended_interface.LicenseKeyName;
import com.ericsson.extended_interface.impl.RulesLicensingField;
import com.ericsson.extended_interface.impl.RulesLicensingFieldOption;
import com.ericsson.rules.contract.ILicensingRule;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.rules.ui.client.LicensingDataProviderResults;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProvider;
import com.sysavio.cms.rules.ui.client.licenseassignment.UiLicense;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class UiLicenseDataProviderImpl implements UiLicenseDataProvider, NeptuneRemoteService {
	
	/**
	 * Both collaborators are looked up by name when the instance is created.
	 */
	private IRulesLicensingProvider licensingProvider = InjectionUtil.injectInstance("cms/RulesLicensingProvider/local", IRulesLicensingProvider.class);  
	private ILicensingRule licRuleHelper = InjectionUtil.injectInstance("cms/LicensingRuleImpl/local", ILicensingRule.class);  
	/**
	 * Static, so the cached field list and its sync date are shared by every instance and every
	 * caller.
	 */
	private static Date lastSyncDate;
	private static List<RulesLicensingField> currentFields;
	
	@Override
	public LicensingDataProviderResults getContractField(Date lastUpdateDate) {
		List<RulesLicensingField> licFields = licensingProvider.getFields();
		// lastSyncDate and currentFields are always set together, so a non-null date means a
		// cached list exists to compare.
		if ((lastSyncDate == null) || (!licensingFieldsEqual(currentFields, licFields))){
			lastSyncDate = new Date();
			currentFields = licFields;
			return new LicensingDataProviderResults(lastSyncDate, buildResults());
		} else {
			// The caller's date acts as a version stamp: if it equals or follows the last sync,
			// the caller already holds the current tree; a null date always gets the full tree.
			if ((lastUpdateDate != null) && (lastSyncDate.compareTo(lastUpdateDate) <= 0)) {
				return new LicensingDataProviderResults(); //no changes and we already have an orginal copy of the tree, no update required
			} else {
				return new LicensingDataProviderResults(lastSyncDate, buildResults());
			}
		}
		
		
	}
	
	private LicenseTreeObject buildResults() {
		LicenseTreeObject root = new LicenseTreeObject("Paranoid_Licensing", "Licensing",  UIDataType.COMPLEX, "Licensing");
		// Reads the cached list, which getContractField has just set or confirmed.
		for (RulesLicensingField field : currentFields) {
			//add to tree
			String[] path = field.getDisplayName().split("/");
			//last part of path is the field's name
			String displayName = path[path.length - 1];
			// Example: display name "Rights/Territory/Country" gives the path [Rights, Territory,
			// Country], and the leaf named Country is placed under Rights, then Territory.
			addField(root, path, 0, convertField(field, displayName));
		}
		return root;
	}
	
	private LicenseTreeObject convertField(RulesLicensingField rlf, String displayName) {
		UIDataType dataType;
		// LONG maps to INTEGER; every other type is looked up by its lowercased enum name.
		if (rlf.getFieldDataType().equals(IRulesLicensingField.DataType.LONG)) {
			dataType = UIDataType.INTEGER;
		} else {
			dataType = UIDataType.fromValue(rlf.getFieldDataType().toString().toLowerCase());
		}
		if ((rlf.getOptions() != null) && (rlf.getOptions().size() > 0)) {
			// The last argument is the display path with dots instead of slashes, e.g.
			// Rights.Territory.Country.
			return new LicenseTreeObject(rlf.getFieldIdentifier(), displayName, dataType, getSuggestedValues(rlf), rlf.getDisplayName().replace("/", "."));
		} else {
			return new LicenseTreeObject(rlf.getFieldIdentifier(), displayName, dataType, rlf.getDisplayName().replace("/", "."));
		}
	}

	/**
	 * will cast the contract value by its current data type to a string so that the ui can use it.
	 * @param rlf
	 * @return
	 */
	private List<UIValueOption> getSuggestedValues(RulesLicensingField rlf) {
		List<UIValueOption> values = new ArrayList<UIValueOption>();
		if (rlf.getFieldDataType().equals(UiColumn.DataType.DATE) || rlf.getFieldDataType().equals(UiColumn.DataType.BOOLEAN) || 
				rlf.getFieldDataType().equals(UiColumn.DataType.TIME) || rlf.getFieldDataType().equals(UiColumn.DataType.TIME)) {
			throw new RuntimeException("Suggested values are not supported for " + rlf.getFieldDataType());
		} else {
			// Each option reaches the UI as its display name plus the toString text of its value.
			for (RulesLicensingFieldOption<?> option : rlf.getOptions()) {
				values.add(new UIValueOption(option.getDisplayName(), option.getValue().toString()));
			}
		}
		return values;
	}
	
	/**
	 * Recursive: pos indexes the path segment to match at node, and the last segment names def
	 * itself, so it is never matched.
	 */
	private void addField(LicenseTreeObject node, String[] path, int pos, LicenseTreeObject def) {
		if (pos + 1 == path.length){ // pos + 1 because on leaf node.
			//leaf
			node.addChild(def);
			return;
		}
		
		// Descends into the first child whose simple display name matches the current segment, so
		// fields sharing a prefix share branch nodes.
		for (IFieldTreeObject child : node.getChildren()){
			if (child.getSimpleDisplayName().equals(path[pos])){
				addField((LicenseTreeObject)child, path, pos+1, def);
				return;
			}
		}
		// With no match, the rest of the branch is built as a chain of new COMPLEX nodes with
		// empty identifiers, and def hangs on the last one. Example: for path [A, B, C] with no A
		// under the node, A and B are created and C is added under B.
		LicenseTreeObject pointer = node;
		for (int i = pos; i < path.length-1; i++){
			LicenseTreeObject child = new LicenseTreeObject("", path[i], UIDataType.COMPLEX, "");
			pointer.addChild(child);
			pointer = child;
		}
		pointer.addChild(def);
	}
	

	@Override
	public String getRelativePath() {
		return "service/rules/uiLicenseDataProvider";
		
	}

	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}

	@Override
	public List<UiLicense> getAvailableLicenses() {
		List<UiLicense> result = new ArrayList<UiLicense>();
		// Fetched once, so each license check is a set lookup.
		Set<Long> assignedLic = licRuleHelper.getAllAssigendLicences();
		for (LicenseKeyName lic : licensingProvider.getAllLicenses()){
			boolean alreadyUsed = assignedLic.contains(lic.getLicenseId());
			result.add(new UiLicense(lic.getLicenseId(), lic.getName(), alreadyUsed));
		}
		return result;
	}
	
	private boolean licensingFieldsEqual(List<RulesLicensingField> fieldsList1, List<RulesLicensingField> fieldsList2) {
		// Order matters: lists holding the same fields in a different order count as different and
		// trigger a resync.
		if (fieldsList1.size() != fieldsList2.size()) {
			return false;
		}
		for (int j = 0; j < fieldsList1.size(); j++) {
			IRulesLicensingField field1 = fieldsList1.get(j);
			IRulesLicensingField field2 = fieldsList2.get(j);
			if (!field1.getFieldIdentifier().equals(field2.getFieldIdentifier())
					|| !field1.getFieldDataType().equals(field2.getFieldDataType())
					|| !field1.getDisplayName().equals(field2.getDisplayName())) {
				return false;
			}
			// Options are compared only when both sides have a list; if just one side is null, the
			// field still counts as equal.
			if ((field1.getOptions() != null) && (field2.getOptions() != null)) {
				if (field1.getOptions().size() != field2.getOptions().size()) {
					return false;
				}
				for (int i = 0; i < field1.getOptions().size(); i++) {
					RulesLicensingFieldOption<?> fieldOneValue = (RulesLicensingFieldOption<?>) field1.getOptions().get(i);
					RulesLicensingFieldOption<?> fieldTwoValue = (RulesLicensingFieldOption<?>) field2.getOptions().get(i);
					if (!fieldOneValue.getValue().equals(fieldTwoValue.getValue()) ||
							!fieldOneValue.getDisplayName().equals(fieldTwoValue.getDisplayName())) {
						return false;
					}
				}
			}
		}
		return true;
	}
	

}
