package com.sysavio.marvin.actions;

import com.ericsson.cms.criteria.FieldType;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.marvin.engine.EvaluatorException;
import com.sysavio.marvin.engine.EvaluatorResults;
import com.sysavio.marvin.engine.MatchedItem;
import com.sysavio.marvin.engine.TitleExt;
import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.metadatamanager.search.XpathNodeCardinality;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Registers these actions under the NORMALIZATION name. Each method's Action annotation lists
 * parameter names in the same order as the method's parameters, followed by the asset types, field
 * types and data types the action accepts.
 */
@ActionAnnotations(name = "NORMALIZATION")
public class NormalizationActions extends Action {
	/**
	 * Used only to log failed left-side field lookups and override errors, plus one debug line in
	 * isSameSectionType.
	 */
	private static final Logger logger = Logger.getLogger(NormalizationActions.class);

	/**
	 * Separates category levels in field values. copyOverride and composeFieldIndex also use it to
	 * split and join xpaths.
	 */
	private static final String CATEGORY_SEPERATOR = "/";
	/**
	 * Named in the xpathFilter of every action that treats a value as a slash-separated category
	 * path, such as insertBefore, removeTop or the replaceTier actions.
	 */
	private static final String CATEGORY_XPATH = "/Fields/Categories/Category/Text";
	/**
	 * Suffix that marks a file section type, e.g. "PACKAGE/TITLE/FILE". findFields tests for it
	 * and isSameSectionType strips it before comparing.
	 */
	private static final String FILE_XPATH = "/FILE";

	/**
	 * The disallowed patterns keep this action away from the package itself, anything under
	 * PACKAGE/TITLE, series types and file types.
	 */
	@ActionAnnotations.Action(name = "normalizationAddAssetLabel", parms = { "sectionType", "forMatched",
			"matchedItems", "titleExt" },
			allowMatchedRootNodes = false, assetTypesDisallowed = { "PACKAGE",
					"PACKAGE/TITLE.*",
					"SERIES.*",
					".*FILE" }, xpathFilter = "")
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.COMPLEX, valueType = DataTypes.COMPLEX)
	public void addAsset(String sectionType, boolean forMatched, EvaluatorResults evalResults, TitleExt titleExt) {
		// sectionType must contain a '/' because it is split at the last one: "PACKAGE/TITLE/X"
		// gives parent path "PACKAGE/TITLE" and new type "X". Without a slash, lastIndexOf returns
		// -1 and substring throws.
		int lastSlash = sectionType.lastIndexOf('/');
		String parentAssetType = sectionType.substring(0, lastSlash);
		String assetType = sectionType.substring(lastSlash + 1, sectionType.length());

		List<Asset> parentAssets;

		// In matched mode the parents are the evaluator's matched assets of the parent type.
		// Otherwise every asset whose lineage follows the parent path segments becomes a parent.
		if (forMatched) {
			parentAssets = new ArrayList<Asset>();
			for (Asset asset : evalResults.getMatchedAssets(parentAssetType))
				parentAssets.add(asset);
		} else
			parentAssets = titleExt.getTitle().getAsset()
					.getAllAssetsWithLineage(Arrays.asList(parentAssetType.split("/")));

		// getAsset is called inside the loop, so each parent gets its own new asset object. Each
		// new asset is also registered with evalResults through addNewAsset.
		for (Asset parent : parentAssets) {
			Asset newAsset = getAsset(sectionType, assetType);
			parent.addChild(newAsset);
			evalResults.addNewAsset(newAsset);
		}
	}

	/**
	 * Builds an empty Group or Item whose enum constant name equals assetType and gives it the
	 * full section type as its path. Both enums are scanned, so a name found in both ends up as an
	 * Item. A name found in neither returns null.
	 */
	private Asset getAsset(String assetPath, String assetType) {
		Object result = null;

		for (Group.GroupType groupType : Group.GroupType.values())
			if (groupType.name().equals(assetType)) {
				Group group = new Group();
				group.setType(groupType);
				result = group;
			}

		for (Item.ItemType itemType : Item.ItemType.values())
			if (itemType.name().equals(assetType)) {
				Item item = new Item();
				item.setType(itemType);
				result = item;
			}

		if (!Objects.isNull(result))
			((Asset) result).setPath(assetPath);

		return (Asset) result;
	}

	@ActionAnnotations.Action(name = "normalizationChangeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" }, useSuggestedValues = true)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
					DataTypes.BOOLEAN, DataTypes.DATE,
					DataTypes.TIME, DataTypes.TIMECODE })
	public void change(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		// All selection and value handling happens inside NormalizationChangeAction; this method
		// only builds it with the action's parameters and runs it.
		NormalizationChangeAction changer = new NormalizationChangeAction(sectionType, rootxpath, xpath, forMatched,
				value, evalResults, title);

		changer.change();
	}

	@ActionAnnotations.Action(name = "normalizationAddFieldLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" }, useSuggestedValues = true, allowMatchedRootNodes = false)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
					DataTypes.BOOLEAN, DataTypes.DATE,
					DataTypes.TIME, DataTypes.TIMECODE })
	public void addField(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		// Mirrors change but hands the parameters to NormalizationAddFieldAction, which adds a
		// field rather than changing existing ones.
		NormalizationAddFieldAction adder = new NormalizationAddFieldAction(sectionType, rootxpath, xpath, forMatched,
				value, evalResults, title);
		adder.add();
	}

	@ActionAnnotations.Action(name = "normalizationDuplicatePrefixLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" }, useSuggestedValues = false, matchedOnly = true)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void duplicatePrefix(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		// Each selected field leads to one add call whose value is value plus the field's text;
		// value "HD " and field "Movie" add "HD Movie". The add gets a null root xpath and
		// forMatched false instead of this action's own flags.
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			NormalizationAddFieldAction adder = new NormalizationAddFieldAction(sectionType, null, xpath, false,
					value + field.getValue(), evalResults, title);
			adder.add();

		}
	}

	@ActionAnnotations.Action(name = "normalizationDuplicateAppendLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" }, useSuggestedValues = false, matchedOnly = true)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void duplicateAppend(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		// Works like duplicatePrefix but puts the text after the field value: field "Movie" with
		// value " HD" adds "Movie HD". One add happens per found field.
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			NormalizationAddFieldAction adder = new NormalizationAddFieldAction(sectionType, null, xpath, false,
					field.getValue() + value, evalResults, title);
			adder.add();
		}
	}

	@ActionAnnotations.Action(name = "normalizationDuplicateReplaceLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "value2", "matchedItems", "title" },
			parmLabels = { "", "", "", "", "find", "replace", "", ""},
			useSuggestedValues = false, matchedOnly = true)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void duplicateReplace(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			String value2, EvaluatorResults evalResults, Title title) {
		// String.replace swaps every literal occurrence of find before the new field is added;
		// "Part_1" with "_" replaced by " " adds "Part 1". The source field keeps its value.
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			NormalizationAddFieldAction adder = new NormalizationAddFieldAction(sectionType, null, xpath, false,
					field.getValue().replace(value, value2), evalResults, title);
			adder.add();
		}
	}

	@ActionAnnotations.Action(name = "normalizationCopyLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "sectionTypeRhs", "rootxpathRhs", "xpathRhs", "forMatchedRhs", "matchedItems",
			"title" }, useSuggestedValues = true)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
					DataTypes.BOOLEAN, DataTypes.DATE,
					DataTypes.TIME, DataTypes.TIMECODE })
	public void copy(String sectionType, String rootxpath, String xpath, Boolean forMatched, String sectionTypeRhs,
			String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs, EvaluatorResults evalResults, Title title) {
		// Left fields are found first. If there are none, the action returns and the right side is
		// left untouched.
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		if (fields.isEmpty())
			return;

		// When both sides have the same asset type, or differ only by a /FILE suffix, values are
		// paired per asset. Otherwise the first left value is written to every selected right
		// field.
		if (isSameSectionType(sectionType, sectionTypeRhs)) {
			List<Field> fieldsRhs = findFields(sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults,
					title, false);
			// Only the last segment of the section type is passed to title.getAssets, so
			// "PACKAGE/TITLE" looks up "TITLE" assets.
			String[] assetTypes = sectionType.split("/");

			// for matched or for all, assets exist for the same asset type
			List<Asset> assets = title.getAssets(assetTypes[assetTypes.length - 1]);
			// With copyBlank false, an asset that has no left value is skipped; its right field
			// stays as it is.
			copyBlankOrNotForSameAssetType(assets, fields, fieldsRhs, xpathRhs, false);

		} else {
			// Only the first left field's value is used, even when several were found on different
			// assets.
			String value = fields.get(0).getValue();
			NormalizationChangeAction changer = new NormalizationChangeAction(sectionTypeRhs, rootxpathRhs, xpathRhs,
					forMatchedRhs, value, evalResults, title);
			changer.change();
		}
	}

	/**
	 * Appends the left hand side field value to the existing right hand side
	 * field value.
	 * 
	 * Nothing happens if there is no field on either side.
	 */
	@ActionAnnotations.Action(name = "normalizationAppendFieldLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "sectionTypeRhs", "rootxpathRhs", "xpathRhs", "forMatchedRhs", "matchedItems",
			"title" }, useSuggestedValues = true)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.STRING, DataTypes.STRING,
					DataTypes.STRING, DataTypes.STRING,
					DataTypes.STRING, DataTypes.STRING })
	public void appendField(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			String sectionTypeRhs,
			String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs, EvaluatorResults evalResults, Title title) {
		// true tells appendOrPrefixField to put the left value after the existing right value.
		appendOrPrefixField(sectionType, rootxpath, xpath, forMatched, sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults, title, true);
	}

	/**
	 * Prefixes the left hand side field value to the existing right hand side
	 * field value.
	 * 
	 * Nothing happens if there is no field on either side.
	 */
	@ActionAnnotations.Action(name = "normalizationPrefixFieldLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "sectionTypeRhs", "rootxpathRhs", "xpathRhs", "forMatchedRhs", "matchedItems",
			"title" }, useSuggestedValues = true)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.STRING, DataTypes.STRING,
					DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, DataTypes.STRING })
	public void prefixField(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			String sectionTypeRhs,
			String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs, EvaluatorResults evalResults, Title title) {
		// false tells appendOrPrefixField to put the left value before the existing right value.
		appendOrPrefixField(sectionType, rootxpath, xpath, forMatched, sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults, title, false);
	}

	/**
	 * Copies the first left hand side field value to the right hand side
	 * field(s). Matched left hand side fields are looked up in the series.
	 */
	@ActionAnnotations.Action(name = "normalizationCopyNonPackageLabel", parms = { "fieldType", "sectionType",
			"rootxpath", "xpath",
			"forMatched", "sectionTypeRhs", "rootxpathRhs", "xpathRhs", "forMatchedRhs", "matchedItems",
			"titleExt" }, useSuggestedValues = true, fieldTypesAllowed = { FieldType.ASSET,
					FieldType.LICENSE,
					FieldType.ENHANCEMENT }, assetTypesAllowed = "SERIES.*", assetTypesDisallowed = {})
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
					DataTypes.BOOLEAN, DataTypes.DATE,
					DataTypes.TIME, DataTypes.TIMECODE })
	public void copyNonPackage(FieldType fieldType, String sectionType, String rootxpath, String xpath,
			Boolean forMatched,
			String sectionTypeRhs, String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs,
			EvaluatorResults evalResults, TitleExt titleExt) {

		List<? extends IField> fields;
		// get lhs field(s)
		if (forMatched) {
			// Matched left fields are searched with the series passed as the title, while the
			// right side is still changed on titleExt.getTitle().
			fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, titleExt.getSeries(), false);
		} else {
			// In all-mode, left fields come from titleExt by field type. An EvaluatorException is
			// logged and rethrown unchecked, so the action stops before any right field changes.
			try {
				fields = titleExt.getFields(fieldType, sectionType, xpath);
			} catch (EvaluatorException e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}

		// If no left field is found, nothing is written to the right side.
		if (!fields.isEmpty()) {
			// select the first available field
			String value = fields.get(0).getValue();

			// copy to all selected fields - same as change actions
			NormalizationChangeAction changer = new NormalizationChangeAction(sectionTypeRhs, rootxpathRhs, xpathRhs,
					forMatchedRhs, value, evalResults, titleExt.getTitle());
			changer.change();
		}
	}

	/**
	 * Removes the right hand side field(s) and replaces them with the left hand
	 * side values. Enhancement fields are only handled when the title has a
	 * reference id.
	 */
	@ActionAnnotations.Action(name = "normalizationOverrideLabel", parms = {
			"fieldType",
			"sectionType",
			"rootxpath",
			"xpath",
			"forMatched",
			"sectionTypeRhs",
			"rootxpathRhs",
			"xpathRhs",
			"forMatchedRhs",
			"matchedItems",
			"titleExt" }, useSuggestedValues = true,
					fieldTypesAllowed = { FieldType.ASSET, FieldType.LICENSE,
							FieldType.ENHANCEMENT
							}, assetTypesAllowed = {},
					assetTypesDisallowed = {},
					allowAssets = false)
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.COMPLEX, DataTypes.STRING,
			DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.COMPLEX, DataTypes.STRING,
					DataTypes.FLOAT, DataTypes.LONG,
					DataTypes.BOOLEAN, DataTypes.DATE,
					DataTypes.TIME, DataTypes.TIMECODE })
	public void copyOverride(FieldType fieldType, String sectionType, String rootxpath, String xpath, Boolean forMatched,
			String sectionTypeRhs, String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs,
			EvaluatorResults evalResults, TitleExt titleExt) {

		// Enhancement overrides need the title's reference id. Without it the action returns
		// before anything on the right side is removed.
		if (fieldType.equals(FieldType.ENHANCEMENT) && !titleExt.hasRefId())
			return;

		List<? extends IField> fields;
		// get lhs field(s)
		if (forMatched) {
			// Matched left fields are collected with addChildren true, so fields below the xpath
			// in matched trees are included too.
			fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, titleExt.getTitle(), true);
		} else {
			try {
				fields = titleExt.getFields(fieldType, sectionType, xpath);
			} catch (EvaluatorException e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}

		// The cardinality of each node on the right xpath decides how much of the right side is
		// cleared and which pivot NormalizationOverrideHelper gets.
		List<XpathNodeCardinality> xpathCardinality = getXpathCardinality(sectionTypeRhs, xpathRhs);

		int cardinality = 1;
		int pivotPoint = -1;
		// The scan starts at the index equal to the segment count of sectionTypeRhs, with a NEW/
		// prefix not counted: both "PACKAGE/TITLE" and "NEW/PACKAGE/TITLE" start at 2.
		int xpathNodeStartPoint = sectionTypeRhs.split("/").length;
		if (sectionTypeRhs.startsWith("NEW/"))
			--xpathNodeStartPoint;
		StringBuffer xpathToRemoveSb = new StringBuffer();
		XpathNodeCardinality node;
		// step 1: build the xpath to remove, up to the first node with cardinality > 1
		for (int i = xpathNodeStartPoint; i < xpathCardinality.size(); ++i) {
			node = xpathCardinality.get(i);
			xpathToRemoveSb.append(CATEGORY_SEPERATOR).append(node.getNodeName());
			// Suppose the nodes after the start are Fields(1), Categories(1) and Category(5). They
			// give "/Fields/Categories/Category", cardinality 5 and pivotPoint 2. If no node
			// exceeds 1, the whole path is built, cardinality stays 1 and pivotPoint stays -1.
			if (node.getCardinality() > 1) {
				cardinality = node.getCardinality();
				pivotPoint = i - xpathNodeStartPoint;
				break;
			}
		}

		// step 2: remove the existing rhs field(s)
		String xpathToRemove = xpathToRemoveSb.toString();
		if (xpathRhs.startsWith("/Fields/CustomFields/CustomField[@name="))
			// if right hand side is custom field, we remove only this specific field
			xpathToRemove = xpathRhs;
		// Removal happens before the left side is checked for emptiness, so an override whose left
		// field is absent still clears the right side.
		remove(sectionTypeRhs, rootxpathRhs, xpathToRemove, forMatchedRhs, evalResults, titleExt.getTitle());

		if (fields.isEmpty())
			return;

		// if sectionType is the same, regardless of matched or all
		if (isSameSectionType(sectionType, sectionTypeRhs)) {
			// field override at same asset type
			copyOverrideForSameAssetType(titleExt, sectionType, fields, xpathRhs);
		} else {
			// field override at different asset type
			NormalizationOverrideHelper noh = new NormalizationOverrideHelper();
			// The helper gets the cardinality and pivot from step 1 and the left xpath. Any
			// exception it throws is logged and rethrown unchecked.
			try {
				noh.override(fieldType, fields, sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults,
						titleExt, cardinality, pivotPoint, xpath);
			} catch (Exception e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * For a custom field, node "CustomField" could have cardinality > 1, but if
	 * the custom field is not multi-value, its cardinality is reset to 1;
	 * otherwise, cardinality is determined by SearchSchemaHelper.
	 */
	public static List<XpathNodeCardinality> getXpathCardinality(String sectionType, String xpath) {
		// SearchSchemaHelper supplies the node list with schema cardinalities. A
		// SearchValidationException is rethrown unchecked, so callers such as copyOverride stop
		// before removing anything.
		SearchSchemaHelper ssh = new SearchSchemaHelper();
		List<XpathNodeCardinality> nodes;
		try {
			nodes = ssh.getXpathCardinality(sectionType, xpath);
		} catch (SearchValidationException e) {
			throw new RuntimeException(e);
		}

		// The returned list is changed in place. Only the first node named CustomField is reset,
		// so callers see cardinality 1 there for single-value custom fields.
		if (xpath.startsWith("/Fields/CustomFields/CustomField[@name=")) {
			if (!customFieldIsMultiValue(sectionType, xpath)) {
				for (XpathNodeCardinality node : nodes) {
					if (node.getNodeName().equals("CustomField")) {
						node.setCardinality(1);
						break;
					}
				}
			}
		}
		return nodes;
	}

	private static boolean customFieldIsMultiValue(String assetType, String xpath) {
		// The name is the text between the first '=' and the first ']':
		// "/Fields/CustomFields/CustomField[@name=Genre]/Value" gives "Genre". Any quotes around
		// the name are kept.
		String customFieldName = xpath.substring(xpath.indexOf('=') + 1, xpath.indexOf(']'));

		// The NEW/ prefix is stripped before the asset type is compared with group asset paths.
		if (assetType.startsWith("NEW/"))
			assetType = assetType.substring(4);

		// find custom field by name and path
		ICustomFieldManager custManager = InjectionUtil.injectInstance(
				"cms/CustomFieldManagerService/local", ICustomFieldManager.class);
		for (CustomFieldGroup group : custManager.getAllGroups()) {
			if (group.getAssetPath().equals(assetType)) {
				for (CustomField field : group.getCustomFieldList()) {
					// The first field with this name and a non-null multi-value flag decides the
					// result: "Y" in any letter case means multi-value. If no field qualifies, the
					// method returns false.
					if (field.getName().equals(customFieldName) && field.getMultiValue() != null) {
						return "Y".equalsIgnoreCase(field.getMultiValue());
					}
				}
			}
		}

		return false;
	}

	/**
	 * Copies the left hand side value to the right hand side, including blanks:
	 * when the left hand side field is absent, the right hand side field is
	 * removed.
	 */
	@ActionAnnotations.Action(name = "normalizationCopyIncludeBlanksLabel", parms = {
			"fieldType",
			"sectionType",
			"rootxpath",
			"xpath",
			"forMatched",
			"sectionTypeRhs",
			"rootxpathRhs",
			"xpathRhs",
			"forMatchedRhs",
			"matchedItems", "titleExt" }, useSuggestedValues = true, fieldTypesAllowed = { FieldType.ASSET,
					FieldType.LICENSE,
					FieldType.ENHANCEMENT }, assetTypesDisallowed = {})
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
					DataTypes.BOOLEAN, DataTypes.DATE,
					DataTypes.TIME, DataTypes.TIMECODE })
	public void copyIncludeBlanks(FieldType fieldType, String sectionType, String rootxpath, String xpath,
			Boolean forMatched,
			String sectionTypeRhs, String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs,
			EvaluatorResults evalResults, TitleExt titleExt) {

		List<? extends IField> fields;
		// get lhs field(s)
		if (forMatched) {
			// Matched left fields are found in the title here, whereas copyNonPackage looks them
			// up in the series.
			fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, titleExt.getTitle(), false);
		} else {
			try {
				fields = titleExt.getFields(fieldType, sectionType, xpath);
			} catch (EvaluatorException e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}

		if (!fields.isEmpty()) {

			// if sectionType is the same, regardless of matched or all
			if (isSameSectionType(sectionType, sectionTypeRhs)) {

				// The right fields are needed so that each asset's existing right field is
				// overwritten or removed instead of a second one being added.
				List<? extends IField> fieldsRhs = findFields(sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs,
						evalResults, titleExt.getTitle(), false);

				// for matched or for all, assets exist for the same asset type
				List<Asset> assets = titleExt.getAsset(sectionType);
				copyBlankOrNotForSameAssetType(assets, fields, fieldsRhs, xpathRhs, true);

			} else {
				// select the first available field
				String value = fields.get(0).getValue();

				// copy to all selected fields - same as change actions
				NormalizationChangeAction changer = new NormalizationChangeAction(sectionTypeRhs, rootxpathRhs,
						xpathRhs, forMatchedRhs, value, evalResults, titleExt.getTitle());
				changer.change();
			}

		} else{
			// With no left field in all-mode, the right side is removed only when titleExt reports
			// that the left field can exist there. A place that never holds the field keeps its
			// right side.
			if (!forMatched && titleExt.fieldCanBeThere(fieldType, sectionType, xpath)){ 
					// field is absent but can be there, so remove the existing rhs field
					remove(sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults, titleExt.getTitle());
			} else
				if (forMatched) {
					// field is absent in lhs: only remove the rhs field if the matched series asset has child fields;
					// the root xpath is passed as xpath too, so all fields under it are returned via addChildren
					List <Field> childMatchedFields =  findFields(sectionType, rootxpath, rootxpath,
							forMatched, evalResults, titleExt.getSeries(), true);
			
					// If no field exists under the matched root in the series, the right side is
					// kept.
					if (!childMatchedFields.isEmpty()) {
						remove(sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults, titleExt.getTitle());
					}	 		
			}	
		}
	}

	/**
	 * Prefixing field on right hand side with field value on left hand side for
	 * existing field at right hand side.
	 * 
	 */
	@ActionAnnotations.Action(name = "normalizationPrefixFromNonPackageLabel", parms = { "fieldType", "sectionType",
			"rootxpath", "xpath",
			"forMatched", "sectionTypeRhs", "rootxpathRhs", "xpathRhs", "forMatchedRhs", "matchedItems",
			"titleExt" }, useSuggestedValues = true, fieldTypesAllowed = { FieldType.ASSET,
					FieldType.LICENSE,
					FieldType.ENHANCEMENT }, assetTypesAllowed = "SERIES.*", assetTypesDisallowed = {})
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.STRING, DataTypes.STRING,
					DataTypes.STRING, DataTypes.STRING,
					DataTypes.STRING, DataTypes.STRING })
	public void prefixNonPackage(FieldType fieldType, String sectionType, String rootxpath, String xpath,
			Boolean forMatched,
			String sectionTypeRhs, String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs,
			EvaluatorResults evalResults, TitleExt titleExt) {

		List<? extends IField> fields;
		// get lhs field(s)
		if (forMatched) {
			fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, titleExt.getSeries(), false);
		} else {
			try {
				fields = titleExt.getFields(fieldType, sectionType, xpath);
			} catch (EvaluatorException e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}

		if (!fields.isEmpty()) {
			// select the first available field
			String value = fields.get(0).getValue();
			// Every right field found in the title gets the same first left value in front of it:
			// left "S01 " and right "Pilot" give "S01 Pilot". If no right field is found, nothing
			// changes.
			List<Field> fieldsRhs = findFields(sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults,
					titleExt.getTitle(), false);
			// for all or for matched, the same value goes to every rhs field regardless of asset type
			for (Field field : fieldsRhs) {
				field.setValue(value + field.getValue());
			}
		}
	}

	/**
	 * Appending field on right hand side with field value on left hand side for
	 * existing field at right hand side.
	 * 
	 * If field, at append by non-package, does not exist right hand side,
	 * then nothing will happen because field at right hand side does not
	 * exist.
	 */
	@ActionAnnotations.Action(name = "normalizationAppendFromNonPackageLabel", parms = { "fieldType", "sectionType",
			"rootxpath", "xpath",
			"forMatched", "sectionTypeRhs", "rootxpathRhs", "xpathRhs", "forMatchedRhs", "matchedItems",
			"titleExt" }, useSuggestedValues = true, fieldTypesAllowed = { FieldType.ASSET,
					FieldType.LICENSE,
					FieldType.ENHANCEMENT }, assetTypesAllowed = "SERIES.*", assetTypesDisallowed = {})
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING, DataTypes.FLOAT, DataTypes.LONG,
			DataTypes.BOOLEAN, DataTypes.DATE,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.STRING, DataTypes.STRING, DataTypes.STRING,
					DataTypes.STRING, DataTypes.STRING,
					DataTypes.STRING, DataTypes.STRING })
	public void appendNonPackage(FieldType fieldType, String sectionType, String rootxpath, String xpath,
			Boolean forMatched,
			String sectionTypeRhs, String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs,
			EvaluatorResults evalResults, TitleExt titleExt) {

		List<? extends IField> fields;
		// get lhs field(s)
		if (forMatched) {
			fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, titleExt.getSeries(), false);
		} else {
			try {
				fields = titleExt.getFields(fieldType, sectionType, xpath);
			} catch (EvaluatorException e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}

		if (!fields.isEmpty()) {
			// select the first available field
			String value = fields.get(0).getValue();
			// Every right field gets the first left value after its own: right "Pilot" and left "
			// (HD)" give "Pilot (HD)". If no right field is found, nothing changes.
			List<Field> fieldsRhs = findFields(sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults,
					titleExt.getTitle(), false);
			// for all or for matched, the same value goes to every rhs field regardless of asset type
			for (Field field : fieldsRhs) {
				field.setValue(field.getValue() + value);
			}
		}
	}

	/**
	 * Copies the selected series assets (all of the section type, or only the
	 * matched ones) as children of the package asset.
	 */
	@ActionAnnotations.Action(name = "normalizationCopyAssetLabel", parms = {
			"sectionType",
			"forMatched",
			"matchedItems", "titleExt" }, useSuggestedValues = true, assetTypesAllowed = "SERIES.*", assetTypesDisallowed = "SERIES/SEASON", xpathFilter = "")
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.COMPLEX, valueType = DataTypes.COMPLEX)
	public void copyAsset(String sectionType, Boolean forMatched, EvaluatorResults evalResults, TitleExt titleExt) {
		List<Asset> assetsToCpy;
		// Matched mode copies only the matched assets of the section type; otherwise every asset
		// of that type is copied.
		if (forMatched) {
			assetsToCpy = new ArrayList<Asset>();
			for (Asset asset : evalResults.getMatchedAssets(sectionType))
				assetsToCpy.add(asset);
		} else {
			assetsToCpy = titleExt.getAsset(sectionType);
		}

		// All copies go under the first PACKAGE asset; get(0) throws if the title has none.
		Asset packAsset = titleExt.getAsset("PACKAGE").get(0);
		for (Asset asset : assetsToCpy) {
			try {
				// Each copy is a new asset attached to the package, and the source asset stays
				// where it is. A copy failure stops the loop, and copies made before it remain
				// attached.
				packAsset.addChild(new TTVSpecHandler().copyAsset(asset, false));
			} catch (AssetCopyException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Prefixes the given value to each selected field.
	 */
	@ActionAnnotations.Action(name = "normalizationPrefixLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.STRING, valueType = DataTypes.STRING)
	public void prefix(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {

		// The new text is stored with setTypedValue: "HD " plus "Movie" gives "HD Movie".
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			field.setTypedValue(value + field.getValue());
		}
	}

	@ActionAnnotations.Action(name = "normalizationAppendLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.STRING, valueType = DataTypes.STRING)
	public void append(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {

		// The value goes after the field text and is stored with setTypedValue: "Movie" plus " HD"
		// gives "Movie HD".
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			field.setTypedValue(field.getValue() + value);
		}
	}

	@ActionAnnotations.Action(name = "removeFirstXCharsLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.STRING, valueType = DataTypes.LONG)
	public void removeFirstXChars(String sectionType, String rootxpath, String xpath, Boolean forMatched, Long value,
			EvaluatorResults evalResults, Title title) {

		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String str = field.getValue();

			int charsToTrim;
			// The Long count is clamped to int range. A negative count trims nothing.
			// Integer.MAX_VALUE or more stays Integer.MAX_VALUE, which is longer than any string
			// and so leads to removal.
			if (value.longValue() < 0L)
				charsToTrim = 0; // don't allow negative
			else if (value.longValue() >= Integer.MAX_VALUE) {
				charsToTrim = Integer.MAX_VALUE;
			} else {
				charsToTrim = value.intValue();
			}

			// Trimming more characters than the value holds calls remove with this action's own
			// selection, which deletes the fields that selection finds. Trimming exactly the
			// length leaves an empty string.
			if (charsToTrim > str.length()) {
				remove(sectionType, rootxpath, xpath, forMatched, evalResults, title);
			} else {
				// "HD_Movie" trimmed by 3 gives "Movie".
				str = str.substring(charsToTrim, str.length());
				field.setTypedValue(str);
			}
		}
	}

	@ActionAnnotations.Action(name = "removeLastXCharsLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.STRING, valueType = DataTypes.LONG)
	public void removeLastXChars(String sectionType, String rootxpath, String xpath, Boolean forMatched, Long value,
			EvaluatorResults evalResults, Title title) {

		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String str = field.getValue();

			int charsToTrim;
			// The count is clamped the same way as in removeFirstXChars.
			if (value < 0)
				charsToTrim = 0; // don't allow negative
			else if (value >= Integer.MAX_VALUE) {
				charsToTrim = Integer.MAX_VALUE;
			} else {
				charsToTrim = value.intValue();
			}

			if (charsToTrim > str.length()) {
				remove(sectionType, rootxpath, xpath, forMatched, evalResults, title);
			} else {
				// "Episode 12" trimmed by 3 keeps its first 7 characters, giving "Episode".
				str = str.substring(0, str.length() - charsToTrim);
				field.setTypedValue(str);
			}
		}
	}

	@ActionAnnotations.Action(name = "normalizationAddDaysLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.DATE, valueType = DataTypes.LONG)
	public void addDays(String sectionType, String rootxpath, String xpath, Boolean forMatched, Long value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);

		// The day count is clamped to int range because GregorianCalendar.add takes an int.
		int daysToAdd;
		if (value >= Integer.MAX_VALUE)
			daysToAdd = Integer.MAX_VALUE;
		else if (value <= Integer.MIN_VALUE)
			daysToAdd = Integer.MIN_VALUE;
		else
			daysToAdd = value.intValue();

		for (Field field : fields) {
			// Fields whose value could not be parsed are skipped; only parsed values are cast to
			// Date.
			if (!field.getParsable())
				continue;
			GregorianCalendar fieldValue = new GregorianCalendar();
			fieldValue.setTime((Date) field.getTypedValue());
			// add on DAY_OF_YEAR carries into the month and year when the count passes their end.
			// A negative count moves back in time.
			fieldValue.add(GregorianCalendar.DAY_OF_YEAR, daysToAdd);
			field.setTypedValue(fieldValue.getTime());
		}
	}
		
	
	@ActionAnnotations.Action(name = "normalizationSetTimeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.DATE, valueType = DataTypes.TIME)
	public void setTime(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		// The time value and the found fields are passed to TimeHelper.setTime as they are.
		TimeHelper.setTime(value, fields);
	}

	@ActionAnnotations.Action(name = "normalizationAddTimeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.DATE, DataTypes.TIME }, valueType = { DataTypes.TIME,
			DataTypes.TIME })
	public void addTime(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);

		// false selects addition in TimeHelper.addTime; subtractTime passes true for the same
		// helper.
		TimeHelper.addTime(value, false, fields);
	}

	@ActionAnnotations.Action(name = "normalizationSubtractTimeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.DATE, DataTypes.TIME }, valueType = { DataTypes.TIME,
			DataTypes.TIME })
	public void subtractTime(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);

		TimeHelper.addTime(value, true, fields);
	}

	
	@ActionAnnotations.Action(name = "normalizationAddTimeCodeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.TIMECODE, valueType = DataTypes.TIMECODE)
	public void addTimeCode(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		
		// get all frame rates to be used as a lookup table in case field does not have a frame rate. 
		Map <Long,String> frameRateMap = getFrameRates(sectionType, title);
		// false makes TimeHelper add the time code; subtractTimeCode passes true.
		TimeHelper.addTimeCode(value, frameRateMap, false, fields);
	}
	@ActionAnnotations.Action(name = "normalizationSubtractTimeCodeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.TIMECODE, valueType = DataTypes.TIMECODE)
	public void subtractTimeCode(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		
		// get all frame rates to be used as a lookup table in case field does not have a frame rate. 
		Map <Long,String> frameRateMap = getFrameRates(sectionType, title);
		TimeHelper.addTimeCode(value, frameRateMap, true, fields);		
	}
	
	
	

	/**
	 * sets the current date plus the given number of days
	 */
	@ActionAnnotations.Action(name = "normalizationCurrentDatePlus", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.DATE, valueType = DataTypes.LONG)
	public void currentDatePlus(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			String value, EvaluatorResults evalResults, Title title) {
		// Starts from the current date and time and adds the day count. Integer.parseInt throws on
		// a non-integer value, so the action fails before any field changes.
		GregorianCalendar rhsValue = new GregorianCalendar();
		String format = "yyyy-MM-dd";

		SimpleDateFormat formatter = new SimpleDateFormat(format);
		rhsValue.add(GregorianCalendar.DATE, Integer.parseInt(value));

		// The date is formatted as yyyy-MM-dd, e.g. today plus 7 gives the date a week ahead, and
		// is written as a string through NormalizationChangeAction.
		NormalizationChangeAction changer = new NormalizationChangeAction(sectionType, rootxpath, xpath, forMatched,
				formatter.format(rhsValue.getTime()), evalResults, title);
		changer.change();
	}

	@ActionAnnotations.Action(name = "normalizationTruncateLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.STRING, valueType = DataTypes.LONG)
	public void truncate(String sectionType, String rootxpath, String xpath, Boolean forMatched, Long value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String str = field.getValue();

			int endIndex;
			// The limit is clamped: a negative value becomes 0 and a value of Integer.MAX_VALUE or
			// more becomes Integer.MAX_VALUE.
			if (value < 0L)
				endIndex = 0;
			else if (value >= Integer.MAX_VALUE) {
				endIndex = Integer.MAX_VALUE;
			} else {
				endIndex = value.intValue();
			}

			// A value shorter than the limit keeps its text. A limit below 1 removes the fields
			// the selection finds. Otherwise "Documentary" with 4 becomes "Docu".
			if (str.length() < endIndex) {
				endIndex = str.length();
			} else if (endIndex < 1) {
				remove(sectionType, rootxpath, xpath, forMatched, evalResults, title);
			} else
				field.setTypedValue(str.substring(0, endIndex));
		}
	}

	@ActionAnnotations.Action(name = "normalizationMultiplyLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.LONG, DataTypes.FLOAT }, valueType = { DataTypes.LONG,
			DataTypes.FLOAT })
	public void multiply(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {

			// Only fields with data type "float" or "integer" change; any other data type is left
			// as it is.
			if(field.getDataType().equals("float")) {
				Float fieldValue = (Float) field.getTypedValue();
				// The float goes through its decimal string, so BigDecimal sees "1.1" rather than
				// the binary expansion of 1.1f. 1.1 times 3 then gives exactly 3.3 before the
				// result is converted back to float.
				BigDecimal val1 = new BigDecimal(fieldValue+"");
				BigDecimal val2 = new BigDecimal(value); 
				fieldValue=val1.multiply(val2).floatValue();
				// A product beyond float range becomes infinite and is not stored, so the field
				// keeps its old value.
				if(!Float.isInfinite(fieldValue)) {
					field.setTypedValue(fieldValue);
				}  
			}		
			else if(field.getDataType().equals("integer")) {
				Long fieldValue = (Long) field.getTypedValue();
				
				// Integer fields multiply as long values, and value must parse as a whole number:
				// 25 times 4 gives 100.
				fieldValue=  (fieldValue.longValue() * Long.parseLong(value));
				field.setTypedValue(fieldValue);
				
			}
		}
	}

	@ActionAnnotations.Action(name = "normalizationSubtractLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.LONG, DataTypes.FLOAT }, valueType = { DataTypes.LONG,
			DataTypes.FLOAT })
	public void subtract(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {

			if(field.getDataType().equals("float")) {
				// Uses the same decimal-string route as multiply: 5.5 minus 0.2 gives 5.3 before
				// conversion to float.
				Float fieldValue = (Float) field.getTypedValue();
				BigDecimal val1 = new BigDecimal(fieldValue+"");
				BigDecimal val2 = new BigDecimal(value); 
				fieldValue=val1.subtract(val2).floatValue();
				if(!Float.isInfinite(fieldValue)) {
					field.setTypedValue(fieldValue);
				}				
			}		
			else if(field.getDataType().equals("integer")) {
				Long fieldValue = (Long) field.getTypedValue();
				// Integer fields subtract as long values: 10 minus 3 gives 7.
				fieldValue = (fieldValue.longValue() - Long.parseLong(value));
				field.setTypedValue(fieldValue);				
			}
		}
	}

	@ActionAnnotations.Action(name = "normalizationAddLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.LONG, DataTypes.FLOAT }, valueType = { DataTypes.LONG,
			DataTypes.FLOAT })
	public void add(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {

			
			if(field.getDataType().equals("float")) {
				Float fieldValue = (Float) field.getTypedValue();
				// String.valueOf gives the same decimal text that concatenation gives in the other
				// arithmetic actions.
				BigDecimal val1 = new BigDecimal(String.valueOf(fieldValue));
				BigDecimal val2 = new BigDecimal(value); 
				fieldValue=val1.add(val2).floatValue();
				if(!Float.isInfinite(fieldValue)) {
					field.setTypedValue(fieldValue);
				}  
			}		
			else if(field.getDataType().equals("integer")) {
				Long fieldValue = (Long) field.getTypedValue();
				// Integer fields add as long values: 7 plus 5 gives 12.
				fieldValue = (fieldValue.longValue() + Long.parseLong(value));
				field.setTypedValue(fieldValue);
				
			}
		}
	}

	@ActionAnnotations.Action(name = "normalizationDivideLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.LONG, DataTypes.FLOAT }, valueType = { DataTypes.LONG,
			DataTypes.FLOAT })
	public void divide(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		// A value that parses to zero ends the action before any field is read, so neither branch
		// ever divides by zero.
		if (Float.parseFloat(value) == 0)
			return;

		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {

			if(field.getDataType().equals("float")) {
				Float fieldValue = (Float) field.getTypedValue();
				BigDecimal val1 = new BigDecimal(fieldValue+"");
				BigDecimal val2 = new BigDecimal(value); 
				// Ten decimal places with half-up rounding are kept before conversion: 10 divided
				// by 3 gives 3.3333333333, then the nearest float.
				fieldValue=val1.divide(val2,10,BigDecimal.ROUND_HALF_UP).floatValue();
				if(!Float.isInfinite(fieldValue)) {
					field.setTypedValue(fieldValue);
				}  
			}		
			else if(field.getDataType().equals("integer")) {
				Long fieldValue = (Long) field.getTypedValue();
				
				// Integer division truncates toward zero: 7 divided by 2 gives 3, and -7 divided
				// by 2 gives -3.
				fieldValue=  (fieldValue.longValue() / Long.parseLong(value));
				field.setTypedValue(fieldValue);
				
			}
		}
	}

	@ActionAnnotations.Action(name = "normalizationRoundLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.FLOAT }, valueType = { DataTypes.LONG })
	public void round(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			Long value, EvaluatorResults evalResults, Title title) {
		// A negative digit count, or one of Integer.MAX_VALUE or more, leaves every field
		// untouched.
		if (value < 0)
			return;
		else if (value >= Integer.MAX_VALUE) {
			return;
		}

		int roundDigits = value.intValue();

		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			Float fieldValue = (Float) field.getTypedValue();

			// With 0 digits Math.round rounds to the nearest whole number, halves going up: 2.5
			// becomes 3.0.
			if (roundDigits == 0) {
				field.setTypedValue(new Float(Math.round(fieldValue)));
			} else {
				// Otherwise the value is scaled by 10 to the power of the digit count, rounded and
				// scaled back: 3.14159 with 2 digits gives 314.159, then 314, then 3.14.
				double mult = Math.pow(10.0, roundDigits);
				fieldValue = new Float((float) (Math.round(fieldValue * mult) / mult));
				field.setTypedValue(fieldValue);
			}
		}
	}

	@ActionAnnotations.Action(name = "normalizationRemoveLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.COMPLEX, DataTypes.STRING, DataTypes.FLOAT,
			DataTypes.LONG, DataTypes.DATE, DataTypes.BOOLEAN,
			DataTypes.TIME, DataTypes.TIMECODE }, valueType = { DataTypes.COMPLEX, DataTypes.COMPLEX, DataTypes.COMPLEX,
					DataTypes.COMPLEX, DataTypes.COMPLEX, DataTypes.COMPLEX,
					DataTypes.COMPLEX, DataTypes.COMPLEX })
	public void remove(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			EvaluatorResults evalResults, Title title) {
		if (forMatched && xpath.isEmpty()) { // removing the matched assets of a section type
			removeAssets(evalResults.getMatchedAssets(sectionType));
		} else if (xpath.isEmpty()) {
			removeAssets(title.getAsset().getAllAssetsWithLineage(breakApartAssetType(sectionType)));
		} else {
			// addChildren true also takes fields below the xpath in matched field trees. Each
			// field is removed from its own parent asset's field list.
			List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, true);
			for (Field field : fields) {
				field.getParentAsset().getFields().remove(field);
			}
			// Indices are repaired once, after all removals, and only when at least one field was
			// removed.
			if (!fields.isEmpty()) {
				FieldIndexCleaner.fixIndexOnRemove(sectionType, xpath, title);
			}
		}
	}

	/**
	 * StringTokenizer skips empty segments, so "/PACKAGE//TITLE" gives [PACKAGE, TITLE].
	 * String.split, used elsewhere in this class, keeps empty segments.
	 */
	private List<String> breakApartAssetType(String assetType) {
		List<String> assetTypes = new ArrayList<String>();

		StringTokenizer st = new StringTokenizer(assetType, "/");
		while (st.hasMoreTokens()) {
			assetTypes.add(st.nextToken());
		}

		return assetTypes;

	}

	@ActionAnnotations.Action(name = "normalizationReplaceLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "value2", "matchedItems", "title" },
			parmLabels = { "", "", "", "", "find", "replace", "", "" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replace(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			String value2, EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String val = field.getValue();
			// Every literal occurrence is replaced: "Part_1_A" with "_" replaced by " " gives
			// "Part 1 A". An empty find puts value2 between every character and at both ends.
			val = val.replace(value, value2);
			field.setValue(val);
		}

	}
	
	@ActionAnnotations.Action(name = "normalizationReplaceRegexLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "value2", "matchedItems", "title" },
	parmLabels = { "", "", "", "", "find", "replace", "", "" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceRegex(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
	String value2, EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String val = field.getValue();
			// replaceAll reads find as a regular expression, and the replacement may use group
			// references such as $1. Find "\\s+" with replacement " " collapses runs of
			// whitespace. An invalid pattern throws PatternSyntaxException.
			val = val.replaceAll(value, value2);
			field.setValue(val);
		}
	}

	@ActionAnnotations.Action(name = "normalizationInsertBeforeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "value2", "matchedItems", "title" },
			parmLabels = { "", "", "", "", "find", "insert", "", "" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void insertBefore(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			String value2, EvaluatorResults evalResults, Title title) {
		String find = value;
		String insert = value2;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			// The value is split on '/' with empty levels dropped, so a leading or trailing slash
			// does not survive the rebuild.
			List<String> categoryList = breakApartCategory(field.getValue());
			String result = "";
			for (int i = 0; i < categoryList.size(); i++) {
				// "A/B/C" with find "B" and insert "X" gives "A/X/B/C". A match at the first level
				// puts the insertion first, so "A" becomes "X/A". Every equal level gets its own
				// insertion.
				if (categoryList.get(i).equals(find)) {
					if (i > 0) {
						result += CATEGORY_SEPERATOR;
					}
					result += insert;
					if (i == 0) {
						result += CATEGORY_SEPERATOR;
					}
				}
				if (i > 0) {
					result += CATEGORY_SEPERATOR;
				}
				result += categoryList.get(i);
			}
			field.setValue(result);

		}
	}

	@ActionAnnotations.Action(name = "normalizationInsertAfterLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "value2", "matchedItems", "title" },
			parmLabels = { "", "", "", "", "find", "insert", "", "" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void insertAfter(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			String value2, EvaluatorResults evalResults, Title title) {
		String find = value;
		String insert = value2;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			List<String> categoryList = breakApartCategory(field.getValue());
			String result = "";
			for (int i = 0; i < categoryList.size(); i++) {
				if (i > 0) {
					result += CATEGORY_SEPERATOR;
				}
				result += categoryList.get(i);
				// "A/B/C" with find "B" and insert "X" gives "A/B/X/C". A match at the last level
				// appends, so "A/B/C" with find "C" gives "A/B/C/X".
				if (categoryList.get(i).equals(find)) {
					result += CATEGORY_SEPERATOR;
					result += insert;
				}

			}
			field.setValue(result);

		}
	}

	@ActionAnnotations.Action(name = "normalizationReplaceBeforeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "value2", "matchedItems", "title" },
			parmLabels = { "", "", "", "", "find", "replace", "", "" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceBefore(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			String value2, EvaluatorResults evalResults, Title title) {
		String find = value;
		String replace = value2;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			List<String> categoryList = breakApartCategory(field.getValue());
			for (int i = 0; i < categoryList.size(); i++) {
				// The level before each match is overwritten: "A/B/C" with find "B" and replace
				// "X" gives "X/B/C". A match at the first level has no parent and changes nothing.
				if (categoryList.get(i).equals(find)) {
					if (i > 0) {
						categoryList.set(i - 1, replace);
					}
				}
			}

			field.setValue(buildCategory(categoryList));
		}
	}

	@ActionAnnotations.Action(name = "normalizationReplaceAfterLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "value2", "matchedItems", "title" },
			parmLabels = { "", "", "", "", "find", "replace", "", "" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceAfter(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			String value2, EvaluatorResults evalResults, Title title) {
		String find = value;
		String replace = value2;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			List<String> categoryList = breakApartCategory(field.getValue());
			for (int i = 0; i < categoryList.size(); i++) {
				// The level after each match is overwritten: "A/B/C" with find "B" and replace "X"
				// gives "A/B/X". A match at the last level changes nothing.
				if (categoryList.get(i).equals(find)) {
					if (i < categoryList.size() - 1) {
						categoryList.set(i + 1, replace);
					}
				}
			}

			field.setValue(buildCategory(categoryList));
		}
	}

	@ActionAnnotations.Action(name = "normalizationRemoveBeforeLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void removeBefore(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		String find = value;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			List<String> categoryList = breakApartCategory(field.getValue());
			for (int i = 0; i < categoryList.size(); i++) {
				// Removing the parent shifts the match down one place, and the decrement keeps the
				// scan in step so it resumes just after the match: "A/B/C" with find "B" gives
				// "B/C".
				if (categoryList.get(i).equals(find)) {
					if (i > 0) {
						categoryList.remove(i - 1);
						i--;
					}
				}
			}

			field.setValue(buildCategory(categoryList));
		}
	}

	@ActionAnnotations.Action(name = "normalizationRemoveAfterLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void removeAfter(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		String find = value;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			List<String> categoryList = breakApartCategory(field.getValue());
			for (int i = 0; i < categoryList.size(); i++) {
				// The level after each match is dropped: "A/B/C" with find "B" gives "A/B". A
				// match at the last level changes nothing.
				if (categoryList.get(i).equals(find)) {
					if (i < categoryList.size() - 1) {
						categoryList.remove(i + 1);
					}
				}
			}

			field.setValue(buildCategory(categoryList));
		}
	}

	@ActionAnnotations.Action(name = "normalizationReplaceTopLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceTop(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String category = field.getValue();
			// A leading slash is dropped first so the top level can be found: "/A/B/C" with value
			// "X" gives "X/B/C". A single-level value such as "A" is skipped.
			if (category.startsWith(CATEGORY_SEPERATOR)) {
				category = category.substring(1);
			}
			if (!category.contains(CATEGORY_SEPERATOR)) {
				continue;
			}
			category = category.substring(category.indexOf(CATEGORY_SEPERATOR));
			field.setValue(value + category);

		}
	}

	@ActionAnnotations.Action(name = "normalizationReplaceChildLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceChild(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String category = field.getValue();
			// A trailing slash is dropped, then everything after the last slash is replaced:
			// "A/B/C/" with "X" gives "A/B/X". Single-level values are skipped.
			if (category.endsWith(CATEGORY_SEPERATOR)) {
				category = category.substring(0, category.length() - 1);
			}
			if (!category.contains(CATEGORY_SEPERATOR)) {
				continue;
			}
			category = category.substring(0, category.lastIndexOf(CATEGORY_SEPERATOR) + 1);
			field.setValue(category + value);

		}
	}

	@ActionAnnotations.Action(name = "normalizationReplaceParents", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceParents(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String category = field.getValue();
			if (category.endsWith(CATEGORY_SEPERATOR)) {
				category = category.substring(0, category.length() - 1);
			}
			if (!category.contains(CATEGORY_SEPERATOR)) {
				continue;
			}
			// Only the last level and its slash are kept, with value put before them: "A/B/C" with
			// "X" gives "X/C".
			category = category.substring(category.lastIndexOf(CATEGORY_SEPERATOR), category.length());
			field.setValue(value + category);

		}
	}

	@ActionAnnotations.Action(name = "normalizationRemoveParents", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.COMPLEX })
	public void removeParents(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String category = field.getValue();
			if (category.endsWith(CATEGORY_SEPERATOR)) {
				category = category.substring(0, category.length() - 1);
			}
			if (!category.contains(CATEGORY_SEPERATOR)) {
				continue;
			}
			// Only the last level is kept: "A/B/C" becomes "C", and "A/B/" becomes "B" because the
			// trailing slash is stripped first.
			category = category.substring(category.lastIndexOf(CATEGORY_SEPERATOR) + 1, category.length());
			field.setValue(category);
		}
	}

	@ActionAnnotations.Action(name = "normalizationRemoveTop", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.COMPLEX })
	public void removeTop(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String category = field.getValue();
			if (category.startsWith(CATEGORY_SEPERATOR)) {
				category = category.substring(1);
			}
			if (!category.contains(CATEGORY_SEPERATOR)) {
				continue;
			}
			// The top level is dropped: "A/B/C" becomes "B/C", and "/A/B" becomes "B".
			category = category.substring(category.indexOf(CATEGORY_SEPERATOR) + 1);
			field.setValue(category);

		}
	}

	/**
	 * Joins the levels with '/' and adds no leading or trailing slash. An empty list gives an
	 * empty string.
	 */
	private String buildCategory(List<String> category) {
		String result = "";
		for (int i = 0; i < category.size(); i++) {
			if (i > 0) {
				result += CATEGORY_SEPERATOR;
			}
			result += category.get(i);
		}
		return result;
	}

	/**
	 * Empty levels vanish: "/A//B/" gives [A, B], so any value rebuilt by buildCategory comes out
	 * as "A/B".
	 */
	private List<String> breakApartCategory(String category) {
		List<String> result = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(category, CATEGORY_SEPERATOR);
		while (tokenizer.hasMoreTokens()) {
			result.add(tokenizer.nextToken());
		}
		return result;
	}

	@ActionAnnotations.Action(name = "normalizationAddTopLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void addTop(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		String top = value;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String category = field.getValue();

			// A missing leading slash is added so the new top stays a separate level: "A/B" and
			// "/A/B" with "X" both give "X/A/B".
			if (!category.startsWith(CATEGORY_SEPERATOR)) {
				category = CATEGORY_SEPERATOR + category;
			}
			field.setValue(top + category);

		}
	}

	@ActionAnnotations.Action(name = "normalizationAddChildLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void addChild(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		String child = value;
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			String category = field.getValue();

			// "A/B" and "A/B/" with "X" both give "A/B/X". An empty value gives "/X".
			if (!category.endsWith(CATEGORY_SEPERATOR)) {
				category = category + CATEGORY_SEPERATOR;
			}
			field.setValue(category + child);

		}
	}

	@ActionAnnotations.Action(name = "normalizationReplaceTier1Label", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceTier1(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		// Tier numbers count levels from 1 at the top, so tier 1 is the first level of the path.
		replaceTier(sectionType, rootxpath, xpath, forMatched, value, evalResults, title, 1);
	}

	@ActionAnnotations.Action(name = "normalizationReplaceTier2Label", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceTier2(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		replaceTier(sectionType, rootxpath, xpath, forMatched, value, evalResults, title, 2);
	}

	@ActionAnnotations.Action(name = "normalizationReplaceTier3Label", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceTier3(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		replaceTier(sectionType, rootxpath, xpath, forMatched, value, evalResults, title, 3);
	}

	@ActionAnnotations.Action(name = "normalizationReplaceTier4Label", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "value", "matchedItems", "title" },
			xpathFilter = { CATEGORY_XPATH })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void replaceTier4(String sectionType, String rootxpath, String xpath, Boolean forMatched, String value,
			EvaluatorResults evalResults, Title title) {
		replaceTier(sectionType, rootxpath, xpath, forMatched, value, evalResults, title, 4);
	}

	/**
	 * Removes the sibling assets of the given section type that were not
	 * matched, keeping only the matched ones under each parent.
	 * 
	 * @param sectionType assetType of the matched assets to keep
	 */
	@ActionAnnotations.Action(name = "removeAllOthersLabel", parms = { "sectionType", "matchedItems", "title" }, matchedOnly = true, 
			xpathFilter = "")
	@ActionAnnotations.GenericTypeMapping(dataType = DataTypes.COMPLEX, valueType = DataTypes.COMPLEX)
	public void removeAllOthers(String sectionType, EvaluatorResults evalResults, Title title) {

		// A parent is visited once for each matched asset under it. Passes after the first find
		// nothing more to remove.
		List<Asset> assets = evalResults.getMatchedAssets(sectionType);
		// asset paths do not carry the NEW/ prefix of the section type
		String workingSectionType = sectionType;
		
		if (sectionType.startsWith("NEW/"))
			workingSectionType=sectionType.substring(4);
		for (Asset currKeepAsset : assets) {
			// The parent is found by searching from the asset's root.
			Asset parent = currKeepAsset.getRoot().getAssetsParent(currKeepAsset);

			// traverse relations for child assets that match sectionType
			Iterator<Relation> iterator = parent.getRelations().iterator();
			while (iterator.hasNext()) {
				Relation relation = iterator.next();
				// Only siblings with the same path are candidates; other child types under the
				// parent are kept.
				if (!relation.getTargetAsset().getPath().equals(workingSectionType))
					continue;

				// if the target asset is not a matched asset, then remove the relation
				boolean assetIsSaved = false;
				for (Asset keepAsset : assets) {
					// The comparison is by identity, so only the matched objects themselves are
					// kept, not equal copies.
					if (relation.getTargetAsset() == keepAsset) {
						assetIsSaved = true;
						break;
					}
				}
				// Removing through the iterator drops the sibling's relation without a
				// ConcurrentModificationException.
				if (!assetIsSaved)
					iterator.remove();
			}
		}
	}

	@ActionAnnotations.Action(name = "normalizationToUpperCaseLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void toUpperCase(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			// toUpperCase uses the JVM default locale, so the result for letters such as 'i'
			// depends on it.
			field.setTypedValue(field.getValue().toUpperCase());
		}
	}

	@ActionAnnotations.Action(name = "normalizationToLowerCaseLabel", parms = { "sectionType", "rootxpath", "xpath",
			"forMatched", "matchedItems", "title" })
	@ActionAnnotations.GenericTypeMapping(dataType = { DataTypes.STRING }, valueType = { DataTypes.STRING })
	public void toLowerCase(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			EvaluatorResults evalResults, Title title) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			// toLowerCase also uses the JVM default locale.
			field.setTypedValue(field.getValue().toLowerCase());
		}
	}

	private void replaceTier(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			String value, EvaluatorResults evalResults, Title title, int tier) {
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		for (Field field : fields) {
			StringTokenizer tokenizer = new StringTokenizer(field.getValue(), CATEGORY_SEPERATOR);
			int currTier = 1;
			StringBuilder newVal = new StringBuilder();
			// Levels before the tier are copied unchanged, the tier's level is swapped for value,
			// and the rest are copied after it: "A/B/C" at tier 2 with "X" gives "A/X/C".
			while (currTier < tier && tokenizer.hasMoreTokens()) {
				if (currTier > 1)
					newVal.append(CATEGORY_SEPERATOR);
				newVal.append(tokenizer.nextToken());
				currTier++;
			}
			// If the value has fewer levels than the tier, nothing is swapped and the levels are
			// only rejoined: "A/B" at tier 4 stays "A/B". Empty levels and a leading slash are
			// dropped by the tokenizer.
			if (tokenizer.hasMoreTokens()) {
				if (currTier > 1)
					newVal.append(CATEGORY_SEPERATOR);
				newVal.append(value);
				tokenizer.nextToken();
				currTier++;
			}
			while (tokenizer.hasMoreTokens()) {
				if (currTier > 1)
					newVal.append(CATEGORY_SEPERATOR);
				newVal.append(tokenizer.nextToken());
				currTier++;
			}

			field.setValue(newVal.toString());
		}
	}

	/**
	 * Detaches each asset by deleting its parent's relation to it, matched by identity. The parent
	 * is looked up from the asset's root, and the asset object and its fields are not changed.
	 */
	private void removeAssets(List<Asset> assetsToRemove) {
		for (Asset assetToRemove : assetsToRemove) {
			Asset parent = assetToRemove.getRoot().getAssetsParent(assetToRemove);

			// remove the parent's relation to the asset
			Iterator<Relation> iterator = parent.getRelations().iterator();
			while (iterator.hasNext()) {
				Relation relation = iterator.next();

				if (relation.getTargetAsset() == assetToRemove)
					iterator.remove();
			}
		}
	}

	/**
	 * Finds the fields of an asset type at an xpath.
	 * 
	 * For matched with a root xpath that has a known data type: the matched
	 * fields at the xpath. For matched with another root xpath: the fields of
	 * the matched field trees rooted at it, at the xpath (and under it when
	 * addChildren is set). For matched assets that are not files: their fields
	 * whose xpath starts with the xpath. Otherwise: all fields of the asset
	 * type at the xpath.
	 * 
	 * @param rootxpath
	 *                      xpath where the matched filter lies on the field tree
	 * @param addChildren
	 *                      also return fields under the xpath
	 */
	public static List<Field> findFields(String assetType, String rootxpath, String xpath,
			Boolean forMatched,
			EvaluatorResults evalResults, Title title, boolean addChildren) {

		List<Asset> matchedAssets = evalResults.getMatchedAssets(assetType);
		List<Field> fields = new ArrayList<Field>();

		// When DataTypeMappingReader knows a data type for the root xpath, the evaluator's matched
		// fields are returned as they are and addChildren is ignored.
		if (forMatched && !rootxpath.isEmpty()
				&& DataTypeMappingReader.getInstance().determineDataType(rootxpath) != null) {
			// return all matched fields for this assettype and xpath
			return evalResults.getMatchedFields(assetType, xpath);

		} else if (forMatched && !rootxpath.isEmpty()) {
			List<MatchedItem> matchedFieldTrees = evalResults.getMatchedItems();
			if (matchedFieldTrees != null) {
				for (MatchedItem mi : matchedFieldTrees) {
					FieldTree fieldTree = mi.getFieldTree();
					List<FieldTreeNode> ftn = fieldTree.toList();
					// Only trees whose root element name equals rootxpath count. Each field must
					// also sit on an asset whose full type built by getFullAssetType equals
					// assetType, so fields of other asset types in the same tree are skipped.
					if (fieldTree.getRootElement().getName()
							.equals(rootxpath)) {
						for (FieldTreeNode node : ftn) {
							Field field = node.getField();
							if (field != null) {
								String fieldAssetType = getFullAssetType(field.getParentAsset());
								if (field.getTtvXPath().equals(xpath) && fieldAssetType.equals(assetType)) {
									// field exactly at the xpath filter
									fields.add(field);
								} else if (addChildren && field.getTtvXPath().startsWith(xpath + "/")
										&& fieldAssetType.equals(assetType)) {
									// add fields under filter,
									// for example, if filter is at /Fields/CustomFields, then add everything under
									// it
									fields.add(field);
								}
							}
						}
					}
				}
			}
		} else if (forMatched && matchedAssets != null && !matchedAssets.isEmpty() && !assetType.endsWith(FILE_XPATH)) {
			// getFieldsForXpath always includes fields below the xpath here, whatever addChildren
			// says.
			for (Asset asset : matchedAssets) {
				fields.addAll(getFieldsForXpath(asset, xpath));
			}
		} else {
			// matched file assets are treated like all assets, taking the fields under each file asset
			fields = title.getAsset().getAllFieldsForXpath(Arrays.asList(assetType.split("/")), xpath);
		}

		return fields;
	}
	
	
	// get a map of all frameRates for an assetType across the package,
	// keyed by asset id, since frame rates can be on different assets
	public static Map <Long,String> getFrameRates(String assetType, Title title) {
		// The empty map is replaced by the one the title builds. It maps each asset id to the
		// FrameRate text for every asset on the section type's lineage.
		Map <Long,String> frameRateMap = null;
		frameRateMap = new HashMap <Long,String>();
		String xpath = "/Fields/Content/FrameRate";
		frameRateMap = title.getAsset().getAssetIdMapWithFieldValueForXpath(Arrays.asList(assetType.split("/"))
				, xpath);		
		return frameRateMap;
	}
	
	/**
	 * Without a root, the asset's own type is the result. Otherwise types are collected target
	 * first and joined in reverse: root PACKAGE with child TITLE gives [TITLE, PACKAGE] and
	 * "PACKAGE/TITLE". An asset not found below its root gives "".
	 */
	public static String getFullAssetType(Asset asset) {
		List<String> assetTypes = new ArrayList<String>();
		if (asset.getRoot() == null)
			return asset.getAssetType();
		getFullAsseetType(assetTypes, asset, asset.getRoot());
		StringBuilder sb = new StringBuilder();
		if (assetTypes.isEmpty())
			return "";
		// The last entry is the root's type, so it is written first.
		sb.append(assetTypes.get(assetTypes.size() - 1));
		for (int i = assetTypes.size() - 2; i >= 0; i--) {
			sb.append("/");
			sb.append(assetTypes.get(i));
		}

		return sb.toString();
	}

	/**
	 * Searches the relations below currAsset for targetAsset and, when found,
	 * collects the asset types on the way from the target up to currAsset
	 * (target first).
	 * 
	 * @return true if targetAsset lies below currAsset
	 */
	private static boolean getFullAsseetType(List<String> assetTypes, Asset targetAsset, Asset currAsset) {
		// Searches relations depth first. A direct hit stops the scan at this level; a hit found
		// through recursion still lets the remaining relations at this level be searched.
		boolean found = false;
		for (Relation relation : currAsset.getRelations()) {
			Asset currTarget = relation.getTargetAsset();
			if (currTarget == targetAsset) {
				assetTypes.add(relation.getTargetAsset().getAssetType());
				found = true;
				break;
			} else {
				if (getFullAsseetType(assetTypes, targetAsset, currTarget))
					found = true;

			}
		}

		if (found) {
			// Each level on the way back up adds its own type, which gives the target-first order
			// that getFullAssetType reverses.
			assetTypes.add(currAsset.getAssetType());
			return true;
		}

		return false;
	}

	private static ArrayList<Field> getFieldsForXpath(Asset asset, String xpath) {
		// "/Fields/Title" keeps "/Fields/Title" and "/Fields/Title/Text" but not
		// "/Fields/TitleSort".
		ArrayList<Field> list = new ArrayList<Field>();
		for (Field f : asset.getFields()) {
			// The field itself and the fields below the xpath are returned, but not siblings
			// whose name only starts with the same text.
			if (f.getTtvXPath().equals(xpath) || f.getTtvXPath().startsWith(xpath + "/")) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * 
	 * @param copyBlank
	 *            true value for includeBlank action copying;
	 *            false value for copy action copying.
	 */
	private void copyBlankOrNotForSameAssetType(List<Asset> assets, List<? extends IField> fields,
			List<? extends IField> fieldsRhs, String xpathRhs, boolean copyBlank) {
		// For each target asset, reads its left value, then updates, removes or adds the matching
		// right field.
		for (Asset asset : assets) {

			// look for field of the asset from field set matching for matched and all
			String leftFieldValue = getAssetFieldValue(asset, fields);

			// include blank removes the rhs field when the lhs value is absent,
			// while not includeBlank skips assets without a lhs value.
			if (copyBlank || !Objects.isNull(leftFieldValue)) {

				// Set to false once any right field for this asset has been updated or removed,
				// which stops a new one from being added.
				boolean rightFieldEmpty = true;
				// look for matching rhs field for the same existing asset
				for (IField rightField : fieldsRhs) {
					// First case: the right field sits on the asset itself.
					if (rightField.getParentAsset().equals(asset)) {
						if (copyBlank && Objects.isNull(leftFieldValue))
							// remove the rhs field if left hand field is blank
							asset.getFields().remove(rightField);
						else
							rightField.setValue(leftFieldValue);

						rightFieldEmpty = false;
						break;
					} else if (rightField.getParentAsset() instanceof File) {

						// Second case: the right field sits on one of the asset's child File
						// assets. The break below ends only the file loop, so later right fields
						// are still checked for the same asset.
						List<File> files = asset.getChildrenOfType(File.class);

						if (files != null) {
							for (File f : files) {
								if (rightField.getParentAsset().equals(f)) {
									if (copyBlank && Objects.isNull(leftFieldValue))
										rightField.getParentAsset().getFields().remove(rightField);
									else
										rightField.setValue(leftFieldValue);

									rightFieldEmpty = false;
									break;
								}
							}
						}

					} else if (asset instanceof File) {
						// Third case: the asset is a File and the right field belongs to its
						// parent. Only the child file with the highest id is paired with that
						// parent.
						File latestFile = getLatestChildFile(rightField.getParentAsset());
						if (asset.equals(latestFile)) {
							if (copyBlank && Objects.isNull(leftFieldValue))
								rightField.getParentAsset().getFields().remove(rightField);
							else
								rightField.setValue(leftFieldValue);

							rightFieldEmpty = false;
							break;
						}
					}
				}

				// If no right field was found and a left value exists, a new right field is added
				// with index 1 at each level. An absent left value never adds anything.
				if (rightFieldEmpty && !Objects.isNull(leftFieldValue)) {
					// add field if not exist at asset node
					Field composeField = new Field(xpathRhs, leftFieldValue);
					composeField.setIndices(composeFieldIndex(xpathRhs));
					asset.addField(composeField);
				}
			}
		}
	}

	private void appendOrPrefixField(String sectionType, String rootxpath, String xpath, Boolean forMatched,
			String sectionTypeRhs,
			String rootxpathRhs, String xpathRhs, Boolean forMatchedRhs, EvaluatorResults evalResults, Title title,
			boolean appendField) {
		// Both sides must yield at least one field, otherwise nothing changes.
		List<Field> fields = findFields(sectionType, rootxpath, xpath, forMatched, evalResults, title, false);
		if (fields.isEmpty())
			return;

		List<Field> fieldsRhs = findFields(sectionTypeRhs, rootxpathRhs, xpathRhs, forMatchedRhs, evalResults, title,
				false);
		if (fieldsRhs.isEmpty())
			return;

		if (isSameSectionType(sectionType, sectionTypeRhs)) {
			// for matched or for all, assets exist for the same asset type
			appendOrPrefixForSameAssetType(fields, fieldsRhs, appendField);
		} else {
			appendOrPrefixForDifferentAssetType(fields, fieldsRhs, appendField);
		}
	}

	/**
	 * Each left field looks for a right field on its own asset, on a child File of its asset, or
	 * on the parent of which its File is the newest child.
	 */
	private void appendOrPrefixForSameAssetType(List<Field> fields, List<Field> fieldsRhs, boolean appendField) {
		for (Field leftField : fields) {
			for (Field rightField : fieldsRhs) {
				if (leftField.getParentAsset().equals(rightField.getParentAsset())) {
					// Append puts right then left, prefix puts left then right: right "Hello" with
					// left " World" gives "Hello World" or " WorldHello".
					String value = appendField ? rightField.getValue() + leftField.getValue()
							: leftField.getValue() + rightField.getValue();
					rightField.setValue(value);
					break;
				} else if (rightField.getParentAsset() instanceof File) {

					List<File> files = leftField.getParentAsset().getChildrenOfType(File.class);

					if (files != null) {
						for (File f : files) {
							if (rightField.getParentAsset().equals(f)) {
								String value = appendField ? rightField.getValue() + leftField.getValue()
										: leftField.getValue() + rightField.getValue();
								rightField.setValue(value);
								break;
							}
						}
					}

				} else if (leftField.getParentAsset() instanceof File) {
					// check if the left hand side field belongs to latest asset
					File latestFile = getLatestChildFile(rightField.getParentAsset());
					// Only when the left field's File is the parent's newest child file is it
					// paired with that parent's right field.
					if (leftField.getParentAsset().equals(latestFile)) {
						String value = appendField ? rightField.getValue() + leftField.getValue()
								: leftField.getValue() + rightField.getValue();
						rightField.setValue(value);
						break;
					}
				}
			}
		}
	}
	
	private void appendOrPrefixForDifferentAssetType(List<Field> fields, List<Field> fieldsRhs, boolean appendField) {
		// select the first lhs field for prefix or append to RHS field in any case.
		String firstValue = fields.get(0).getValue();
		// copy to all selected fields - same as change actions
		for (Field rightField : fieldsRhs) {
			// Every right field gets the same first left value: left "HD" with right fields "A"
			// and "B", appended, gives "AHD" and "BHD".
			String value = appendField ? rightField.getValue() + firstValue : firstValue + rightField.getValue();
			rightField.setValue(value);
		}
	}

	private void copyOverrideForSameAssetType(TitleExt titleExt, String sectionType, List<? extends IField> fields,
			String xpathRhs) {
		// get assets that should be included
		List<Asset> assets = titleExt.getAsset(sectionType);

		// copyOverride has already cleared the right side, so each asset with a left value gets a
		// new right field; assets without one get nothing.
		for (Asset asset : assets) {
			// look for field of the asset from field set matching for matched and all
			String leftFieldValue = getAssetFieldValue(asset, fields);
			if (Objects.isNull(leftFieldValue))
				continue;

			// add the field at asset node
			Field composeField = new Field(xpathRhs, leftFieldValue);
			composeField.setIndices(composeFieldIndex(xpathRhs));
			asset.addField(composeField);
		}
	}

	private List<Integer> composeFieldIndex(String xpathRhs) {
		List<Integer> index = new ArrayList<Integer>();
		int startIndexCount = xpathRhs.split(CATEGORY_SEPERATOR).length - 1;
		if (xpathRhs.contains("/@"))
			--startIndexCount;
		for (int i = 0; i < startIndexCount; ++i)
			index.add(1);

		return index;
	}

	/**
	 * Returns null when no field belongs to the asset. Null means absent, whereas an empty string
	 * still counts as a value to copy.
	 */
	private String getAssetFieldValue(Asset asset, List<? extends IField> fields) {
		String fieldValue = null;

		for (IField field : fields) {
			if (asset.equals(field.getParentAsset())) {
				// the last matching field wins; its value might also be empty or blank,
				// which is fine for includeBlank action
				fieldValue = field.getValue();
			}
		}

		return fieldValue;
	}

	private boolean isSameSectionType(String sectionType, String sectionTypeRhs) {
		// A trailing /FILE on either side is ignored: "PACKAGE/TITLE/FILE" and "PACKAGE/TITLE"
		// count as the same, while "PACKAGE/TITLE" and "PACKAGE" do not.
		if (sectionType.equals(sectionTypeRhs))
			return true;
		else if (sectionType.endsWith(FILE_XPATH) || sectionTypeRhs.endsWith(FILE_XPATH)) {
			String sectionTypeStr = sectionType.endsWith(FILE_XPATH)
					? sectionType.substring(0, sectionType.length() - FILE_XPATH.length())
					: sectionType;
			String sectionTypeRhsStr = sectionTypeRhs.endsWith(FILE_XPATH)
					? sectionTypeRhs.substring(0, sectionTypeRhs.length() - FILE_XPATH.length())
					: sectionTypeRhs;
			logger.debug(sectionTypeStr + "=========" + sectionTypeRhsStr);
			return sectionTypeStr.equals(sectionTypeRhsStr);

		}
		return false;
	}

	/**
	 * Returns the child file with the highest id, or null if there is none.
	 */
	private File getLatestChildFile(Asset asset) {
		List<File> files = asset.getChildrenOfType(File.class);
		if (files == null || files.isEmpty()) {
			return null;
		}
		// Starts from the first file and switches only to a larger id, so among equal ids the
		// earliest in the list stays.
		File latestFile = files.get(0);
		for (File file : files) {
			if (file.getId() > latestFile.getId())
				latestFile = file;
		}
		return latestFile;
	}
}
