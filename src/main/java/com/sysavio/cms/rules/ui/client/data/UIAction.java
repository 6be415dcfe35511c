package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An action of a rule: the action method (its signature, as the Actionator knows it) and the
 * values of its parameters. From the action catalogue it also carries what the editor needs: the
 * label key, which fields it applies to and which value types go with which field types.
 */
public class UIAction implements IsSerializable, Comparable<UIAction> {

	private String action;
	private int id = -1;
	private String labelKey;
	private List<UIActionParam> params = new ArrayList<UIActionParam>();
	private String[] xpathFilter = new String[0];
	private String[] assetTypesAllowed = new String[0];
	private String[] assetTypesDisallowed = new String[0];
	private UIFieldType[] fieldTypesAllowed = new UIFieldType[0];
	private Map<String, UIDataType> valueTypeMap = new HashMap<String, UIDataType>();
	private List<String> timezones;
	private boolean useSuggestedValues;
	private boolean matchOnly;
	private boolean allowMatchedRootNodes = true;
	private boolean allowAssets = true;

	public UIAction() {
	}

	public UIAction(String action, int id) {
		this.action = action;
		this.id = id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public void setLabelKey(String labelKey) {
		this.labelKey = labelKey;
	}

	public List<UIActionParam> getAllParams() {
		return params;
	}

	public void addParam(String name, String value) {
		params.add(new UIActionParam(name, value));
	}

	/**
	 * A parameter describing a field; fieldDeleted tells that the field no longer exists.
	 */
	public void addParam(String name, String value, boolean fieldDeleted) {
		UIActionParam param = new UIActionParam(name, value);
		param.setFieldDeleted(fieldDeleted);
		params.add(param);
	}

	public void addParam(String name, String labelName, String value, String dataType) {
		params.add(new UIActionParam(name, labelName, value, dataType));
	}

	/**
	 * The first parameter with the name of p, or null.
	 */
	public UIActionParam getParam(ActionParams p) {
		for (UIActionParam param : params) {
			if (p.getName().equals(param.getName())) {
				return param;
			}
		}
		return null;
	}

	public boolean containsParam(ActionParams p) {
		return getParam(p) != null;
	}

	public String[] getXpathFilter() {
		return xpathFilter;
	}

	public void setXpathFilter(String[] xpathFilter) {
		this.xpathFilter = xpathFilter;
	}

	public String[] getAssetTypesAllowed() {
		return assetTypesAllowed;
	}

	public void setAssetTypesAllowed(String[] assetTypesAllowed) {
		this.assetTypesAllowed = assetTypesAllowed;
	}

	public String[] getAssetTypesDisallowed() {
		return assetTypesDisallowed;
	}

	public void setAssetTypesDisallowed(String[] assetTypesDisallowed) {
		this.assetTypesDisallowed = assetTypesDisallowed;
	}

	public UIFieldType[] getFieldTypesAllowed() {
		return fieldTypesAllowed;
	}

	public void setFieldTypesAllowed(UIFieldType[] fieldTypesAllowed) {
		this.fieldTypesAllowed = fieldTypesAllowed;
	}

	/**
	 * Field data type name to the data type of the value the action takes for it.
	 */
	public Map<String, UIDataType> getValueTypeMap() {
		return valueTypeMap;
	}

	public void setValueTypeMap(Map<String, UIDataType> valueTypeMap) {
		this.valueTypeMap = valueTypeMap;
	}

	public List<String> getTimezones() {
		return timezones;
	}

	public void setTimezones(List<String> timezones) {
		this.timezones = timezones;
	}

	public boolean useSuggestedValues() {
		return useSuggestedValues;
	}

	public void setUseSuggestedValues(boolean useSuggestedValues) {
		this.useSuggestedValues = useSuggestedValues;
	}

	public boolean isMatchOnly() {
		return matchOnly;
	}

	public void setMatchOnly(boolean matchOnly) {
		this.matchOnly = matchOnly;
	}

	public boolean getAllowMatchedRootNodes() {
		return allowMatchedRootNodes;
	}

	public void setAllowMatchedRootNodes(boolean allowMatchedRootNodes) {
		this.allowMatchedRootNodes = allowMatchedRootNodes;
	}

	public boolean getAllowAssets() {
		return allowAssets;
	}

	public void setAllowAssets(boolean allowAssets) {
		this.allowAssets = allowAssets;
	}

	/**
	 * True when the action applies to a field of this type in this asset type at this xpath: the
	 * field type is allowed, the asset type matches no disallowed pattern and one allowed pattern
	 * (when there are any), and the xpath matches one xpath filter (when there are any).
	 */
	public boolean allowsField(UIFieldType fieldType, String assetType, String xpath) {
		boolean typeAllowed = false;
		for (UIFieldType t : fieldTypesAllowed) {
			if (t == fieldType) {
				typeAllowed = true;
			}
		}
		if (!typeAllowed) {
			return false;
		}
		String asset = assetType == null ? "" : assetType;
		for (String pattern : assetTypesDisallowed) {
			if (asset.matches(pattern)) {
				return false;
			}
		}
		if (assetTypesAllowed.length > 0 && !matchesOne(asset, assetTypesAllowed)) {
			return false;
		}
		return xpathFilter.length == 0 || matchesOne(xpath == null ? "" : xpath, xpathFilter);
	}

	private static boolean matchesOne(String value, String[] patterns) {
		for (String pattern : patterns) {
			if (value.matches(pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Actions sort by label key, then by action method.
	 */
	@Override
	public int compareTo(UIAction o) {
		int result = compare(labelKey, o.labelKey);
		return result != 0 ? result : compare(action, o.action);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	public UIAction clone() {
		UIAction copy = new UIAction(action, id);
		copy.labelKey = labelKey;
		for (UIActionParam param : params) {
			copy.params.add(param.clone());
		}
		copy.xpathFilter = xpathFilter;
		copy.assetTypesAllowed = assetTypesAllowed;
		copy.assetTypesDisallowed = assetTypesDisallowed;
		copy.fieldTypesAllowed = fieldTypesAllowed;
		copy.valueTypeMap = valueTypeMap;
		copy.timezones = timezones;
		copy.useSuggestedValues = useSuggestedValues;
		copy.matchOnly = matchOnly;
		copy.allowMatchedRootNodes = allowMatchedRootNodes;
		copy.allowAssets = allowAssets;
		return copy;
	}

	/**
	 * Two actions are the same when they name the same action method.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof UIAction && action != null && action.equals(((UIAction) o).action);
	}

	@Override
	public int hashCode() {
		return action == null ? 0 : action.hashCode();
	}
}
