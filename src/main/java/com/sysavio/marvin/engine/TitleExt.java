/*
 * Resolves rule-field values for one title, reading from the title's package asset, its series or
 * season asset, its license, a metadata-enhancement provider, or plain title properties. The four
 * service references are static and injected once when the class loads. Each instance caches what
 * it looks up: the series title, the license, and, for copies, the parent series and season ids
 * loaded by a title search. getSeries and getSeasonAsset share that copy lookup, so whichever runs
 * first fills it. The action parameters given to the constructor decide which asset path and xpath
 * pairs are evaluated as split field trees rather than flat fields.
 */
package com.sysavio.marvin.engine;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.extended_interface.IRulesLicensingField;
import com.ericsson.extended_interface.IRulesLicensingProvider;
import com.ericsson.extended_interface.impl.RulesLicenseWrapper;
import com.ericsson.extended_interface.impl.RulesLicensingField;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class TitleExt {
	public static final String TITLE_ID = "id";
	public static final String TITLE_STATUS = "status";
	public static final String CONTENT_CLASS = "contentClassId";
	/**
	 * Case-insensitive prefix that routes a non-package path to the season asset instead of the
	 * series asset; getFieldTrees and getFields repeat the same literal inline.
	 */
	private static final String SEASON_PATH = "Series/Season";
	/**
	 * Stays null if injection fails, and the error is only logged; a later call through it then
	 * throws NullPointerException.
	 */
	private static IRulesLicensingProvider licensingProvider;
	private static ITitleSearchService searchService;
	private static ISiteManager siteManager;
	private static IMetadataEnhancementProvider metdataEnhancementProvider;

	private static final Logger logger = Logger.getLogger(TitleExt.class);

	static {
		// Each injection has its own try, so one failing lookup does not stop the others from
		// being set.
		try {
			licensingProvider = InjectionUtil.injectInstance("cms/RulesLicensingProvider/local", IRulesLicensingProvider.class);
		} catch (Exception e) {
			logger.error("could not initialize licensing provider", e);
		}
		try {
			searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
		} catch (Exception e) {
			logger.error("could not initialize search service", e);
		}
		try {
			siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		} catch (Exception e) {
			logger.error("could not initialize site Manager", e);
		}
		try {
			metdataEnhancementProvider = InjectionUtil.injectInstance("cms/MEManager/local",
					IMetadataEnhancementProvider.class);
		} catch (Exception e) {
			logger.error("could not initialize metadataEnhancementProvider", e);
		}
	}

	private Title title;
	/**
	 * Filled by getSeries once a search finds the series; it stays null when nothing is found, so
	 * the search runs again on the next call.
	 */
	private Title series;
	private RulesLicenseWrapper license;
	/**
	 * Set after the first license lookup, so a title without a license is not fetched again on
	 * every LICENSE field.
	 */
	private boolean checkedForLicense = false;
	/**
	 * Strings of section type plus root xpath or xpath, taken from actions whose forMatched flags
	 * are true; requiresMatched compares assetPath plus xpath against them.
	 */
	private Set<String> matchablePaths;
	/**
	 * Filled only for copies by loadCopySeriesSeason; it stays 0 when the search finds no single
	 * row or returns an empty value.
	 */
	private long parentSeriesId;
	private long parentSeasonAssetId;
	/**
	 * Set once the copy lookup has run, whatever it found, so the search runs at most once per
	 * instance.
	 */
	private boolean loadedParentSeriesId = false;
	private String refId;

	/**
	 * Actions must be non-null, and so must each action's parameter list, since both are iterated.
	 */
	public TitleExt(Title t, List<TreAction> actions, String refId) {
		this.title = t;
		this.refId = refId;
		setMatchablePaths(actions);
	}

	/**
	 * True when a reference id (of the metadata-enhancement source) was given.
	 */
	public boolean hasRefId() {
		return refId != null && !refId.isEmpty();
	}

	public Title getTitle() {
		return title;
	}

	public enum ActionParams {
		sectionType, rootxpath, xpath, forMatched, xpathRhs, rootxpathRhs,
		sectionTypeRhs, forMatchedRhs
	}

	/**
	 * Each action adds up to two paths, one for its left-hand and one for its right-hand
	 * parameters, and repeated paths collapse in the set.
	 */
	private void setMatchablePaths(List<TreAction> actions) {
		matchablePaths = new HashSet<String>();
		for (TreAction a : actions) {
			Boolean forMatchedLhs = false;
			Boolean forMatchedRhs = false;
			String sectionTypeLhs = "";
			// Null means no rootxpath parameter was seen; an empty value is treated the same way
			// below.
			String rootXpathLhs = null;
			String xpathLhs = "";
			String sectionTypeRhs = "";
			String rootXpathRhs = null;
			String xpathRhs = "";
			for (TreActionParameterValue p : a.getParams()) {
				if (p.getName().equals(ActionParams.forMatched.name())) {
					// parseBoolean gives true only for "true" in any case; a null or other value
					// counts as false.
					forMatchedLhs = Boolean.parseBoolean(p.getValue());
				} else if (p.getName().equals(ActionParams.sectionType.name())) {
					sectionTypeLhs = p.getValue();
				} else if (p.getName().equals(ActionParams.rootxpath.name())) {
					rootXpathLhs = p.getValue() == null ? "" : p.getValue();
				} else if (p.getName().equals(ActionParams.xpath.name())) {
					xpathLhs = p.getValue() == null ? "" : p.getValue();
				} else if (p.getName().equals(ActionParams.forMatchedRhs.name())) {
					forMatchedRhs = Boolean.parseBoolean(p.getValue());
				} else if (p.getName().equals(ActionParams.sectionTypeRhs.name())) {
					sectionTypeRhs = p.getValue();
				} else if (p.getName().equals(ActionParams.rootxpathRhs.name())) {
					rootXpathRhs = p.getValue() == null ? "" : p.getValue();
				} else if (p.getName().equals(ActionParams.xpathRhs.name())) {
					xpathRhs = p.getValue() == null ? "" : p.getValue();
				}
			}
			if (forMatchedLhs) {
				// A non-empty root xpath wins over xpath; for example, sectionType "PACKAGE/TITLE"
				// with an empty rootxpath and xpath "/@Name" gives "PACKAGE/TITLE/@Name".
				String path = sectionTypeLhs
						+ (rootXpathLhs == null || rootXpathLhs.isEmpty() ? xpathLhs : rootXpathLhs);
				matchablePaths.add(path);
			}
			if (forMatchedRhs) {
				String path = sectionTypeRhs
						+ (rootXpathRhs == null || rootXpathRhs.isEmpty() ? xpathRhs : rootXpathRhs);
				matchablePaths.add(path);
			}
		}
	}

	public boolean isEvaluateAsset(FieldType type, String assetPath,
			String xpath) {
		// True only for asset fields with an empty xpath; xpath must be non-null.
		return type.equals(FieldType.ASSET) && xpath.isEmpty();
	}

	private boolean titleIsSeries() {
		return title.getAsset().getAssetType().equalsIgnoreCase("SERIES");
	}

	/**
	 * Splits the path on "/" into asset types; package paths start from the title's own asset, and
	 * every other path is resolved against the series or its season.
	 */
	public List<Asset> getAsset(String path) {
		List<String> assetTypes = Arrays.asList(path.split("/"));
		if (path.startsWith("PACKAGE")) {
			return title.getAsset().getAllAssetsWithLineage(assetTypes);
		} else {
			Title series = getSeries();
			if (series == null) {
				return new ArrayList<Asset>(0);
			}
			Pattern p = Pattern.compile(SEASON_PATH + ".*", Pattern.CASE_INSENSITIVE);
			// A series title, or any path outside Series/Season, reads from the series asset; for
			// example, "Series/Promo" uses the whole series lineage.
			if (titleIsSeries() || !p.matcher(path).matches()) {
				return series.getAsset().getAllAssetsWithLineage(assetTypes);
			} else {
				Asset season = getSeasonAsset();
				if (season != null) {
					// "Series/Season" itself yields just the season; "Series/Season/Episode"
					// searches the season's lineage with ["Season", "Episode"], without the
					// leading "Series".
					if (assetTypes.size() == 2) {
						return Arrays.asList(season);
					}
					return season.getAllAssetsWithLineage(assetTypes.subList(1, assetTypes.size()));
				} else {
					return new ArrayList<Asset>(0);
				}
			}
		}
	}

	private Asset getSeasonAsset() {
		Long seasonId = null;
		if (title.isCopy() && !loadedParentSeriesId) {
			loadCopySeriesSeason();
		}
		if (title.isCopy()) {
			// The long field is autoboxed here, so for a copy the null check below never returns
			// early.
			seasonId = parentSeasonAssetId;
		} else {
			seasonId = ((Group) title.getAsset()).getSeasonAssetId();
		}
		if (seasonId == null) {
			return null;
		}
		return getSeries().getAsset().getAsset(seasonId);
	}

	/**
	 * Uses the same routing as getAsset, but returns the field trees for xpath, split one branch
	 * per tree; the season case drops the leading asset type and has no two-element special case.
	 */
	public List<FieldTree> getFieldTrees(String assetPath, String xpath) {
		List<String> assetTypes = Arrays.asList(assetPath.split("/"));
		if (assetPath.startsWith("PACKAGE")) {
			return TitleExt.breakApartFieldTree(title.getAsset()
					.getFieldTreeForXpath(assetTypes, xpath), xpath);
		} else {
			Title series = getSeries();
			if (series == null) {
				return new ArrayList<FieldTree>(0);
			}
			Pattern p = Pattern.compile("Series/Season.*", Pattern.CASE_INSENSITIVE);
			if (titleIsSeries() || !p.matcher(assetPath).matches()) {
				return TitleExt.breakApartFieldTree(series.getAsset()
						.getFieldTreeForXpath(assetTypes, xpath), xpath);
			} else {
				Asset season = getSeasonAsset();
				if (season != null) {
					return TitleExt.breakApartFieldTree(season
							.getFieldTreeForXpath(assetTypes.subList(1,
									assetTypes.size()), xpath), xpath);
				} else {
					return new ArrayList<FieldTree>(0);
				}
			}
		}
	}

	public static List<FieldTree> getFieldTrees(Asset a,
			List<String> assetTypes, String xpath) {
		return TitleExt.breakApartFieldTree(
				a.getFieldTreeForXpath(assetTypes, xpath), xpath);
	}

	/**
	 * Splits each tree into one tree per matching leaf path, each keeping the original root name
	 * and index.
	 * The xpath must start with "/"; "/a/b/c" gives tokens ["a", "b", "c"], and matching starts at
	 * "b" against the root's children. A tree with children and fewer than two tokens fails on the
	 * token lookup.
	 */
	public static List<FieldTree> breakApartFieldTree(List<FieldTree> fieldTrees, String xpath) {
		// The leading "/" makes the first token empty, so dropping it leaves token 0 as the root's
		// name.
		List<String> xpathTokens = Arrays.asList(xpath.split("/"));
		xpathTokens = xpathTokens.subList(1, xpathTokens.size());
		
		List<FieldTree> trees = new ArrayList<FieldTree>();
		for (FieldTree ft : fieldTrees) {
			// Starts at position 1 because the root itself stands for token 0; only its children
			// are matched.
			List<FieldTreeNode> newTreeNodes = breakApartFieldTreeHelper(ft
					.getRootElement().getChildren(), xpathTokens, 1);
			// Each branch gets a fresh root carrying the old name and index, and a tree with no
			// matching branch adds nothing.
			for (FieldTreeNode f : newTreeNodes) {
				FieldTree splitTree = new FieldTree();
				FieldTreeNode root = new FieldTreeNode();
				root.setName(ft.getRootElement().getName());
				root.setCurrentIndex(ft.getRootElement().getCurrentIndex());
				root.addChild(f);
				splitTree.setRootElement(root);
				trees.add(splitTree);
			}
		}
		return trees;
	}

	/**
	 * Returns one copied chain per path that runs down the matching tokens to the last one. For
	 * "/a/b/c", with root a holding one b that has two c children, this gives two b copies, each
	 * with a single c.
	 */
	private static List<FieldTreeNode> breakApartFieldTreeHelper(
			List<FieldTreeNode> children, List<String> xpathTokens, int pos) {
		List<FieldTreeNode> result = new ArrayList<FieldTreeNode>();
		for (FieldTreeNode child : children) {
			// Read inside the loop, so an empty children list never touches the token list.
			String xpathToken = xpathTokens.get(pos);
			// An attribute node matches its token only after the "@" prefix is removed; element
			// nodes compare against the raw token.
			if (child.isAttribute() && xpathToken.startsWith("@")) {
				xpathToken = xpathToken.substring(1);
			}
			// An intermediate match recurses one level deeper; if its subtree holds no match for
			// the rest of the path, the node is dropped.
			if (child.getName().equals(xpathToken)
					&& xpathTokens.size() > pos + 1) {
				List<FieldTreeNode> childNodes = breakApartFieldTreeHelper(
						child.getChildren(), xpathTokens, pos + 1);
				for (FieldTreeNode c : childNodes) {
					// The copy keeps the parent's flags, index, field and name but only one child,
					// so each result holds exactly one branch.
					FieldTreeNode brokenParent = new FieldTreeNode();
					brokenParent.setAttribute(child.isAttribute());
					brokenParent.setCurrentIndex(child.getCurrentIndex());
					brokenParent.setField(child.getField());
					brokenParent.setName(child.getName());
					List<FieldTreeNode> newChildList = new ArrayList<FieldTreeNode>();
					newChildList.add(c);
					brokenParent.setChildren(newChildList);
					result.add(brokenParent);
				}
			} else if (child.getName().equals(xpathToken)) {
				// A match on the last token is returned as is, with its whole subtree; children
				// that do not match are left out.
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * Chooses the source by field type. Asset fields use the same routing as getAsset. Enhancement
	 * fields ask the provider. License fields come from the cached license. Any other type is read
	 * from the title itself.
	 */
	public List<? extends IField> getFields(FieldType fieldType,
			String assetPath, String xpath) throws EvaluatorException {
		if (fieldType.equals(FieldType.ASSET)) {
			List<String> assetTypes = Arrays.asList(assetPath.split("/"));
			if (assetPath.startsWith("PACKAGE")) {
				return title.getAsset()
						.getAllFieldsForXpath(assetTypes, xpath);
			} else {
				Title series = this.getSeries();
				if (series == null) {
					return new ArrayList<IField>(0);
				}
				Pattern p = Pattern.compile("Series/Season.*", Pattern.CASE_INSENSITIVE);
				if (titleIsSeries() || !p.matcher(assetPath).matches()) {
					return series.getAsset().getAllFieldsForXpath(assetTypes,
							xpath);
				}
				Asset season = getSeasonAsset();
				if (season != null) {
					return season.getAllFieldsForXpath(assetTypes.subList(1,
							assetTypes.size()), xpath);
				} else {
					return new ArrayList<IField>(0);
				}
			}
		} else if (fieldType.equals(FieldType.ENHANCEMENT)) {
			// Without a reference id the provider is not asked, and the result is empty.
			if (refId == null || refId.isEmpty()) {
				return new ArrayList<IField>(0);
			}
			@SuppressWarnings("rawtypes")
			Collection<FieldValue<?>> fields = metdataEnhancementProvider
					.getFieldValues(Long.parseLong(assetPath), xpath, refId);
			List<IField> resultFields = new ArrayList<IField>();
			for (@SuppressWarnings("rawtypes")
			final FieldValue<?> field : fields) {
				resultFields.add(new PoserField(FieldValueDataTypeHelper.getDataType(field), field.getValue()));
			}
			return resultFields;
		} else if (fieldType.equals(FieldType.LICENSE)) {
			// The license is keyed by title id, so an unsaved title gets no license fields.
			if (title.getId() == null) {
				logger.debug("That's odd, you're trying to access the license, using rules, before this title has been saved. Your condition has defeated me.");
				return new ArrayList<IField>(0);
			}
			// A lookup already ran and found nothing, so the provider is not asked again.
			if (license == null && checkedForLicense) {
				return new ArrayList<IField>(0);
			}
			if (license == null && title.isCopy()) {
				// A copy's license is looked up by its original's id together with the
				// distribution site id of the copy.
				Integer siteId = siteManager.getDistributionSiteId(title
						.getId());
				license = licensingProvider.getLicense(
						title.getOriginalId(), siteId);
			} else if (license == null) {
				license = licensingProvider
						.getLicense(title.getId());
			}
			checkedForLicense = true;
			if (license == null) {
				return new ArrayList<IField>(0);
			}
			Collection<Object> values = license.getFieldValue(xpath);
			String dataType = dataTypeLookup(fieldType, assetPath, xpath);
			List<IField> fields = new ArrayList<IField>();
			// Values whose Java type does not fit the declared data type are logged and skipped,
			// not returned.
			for (Object value : values) {
				if (!contractDataIsValid(value, xpath, dataType)) {
					continue;
				}
				fields.add(new PoserField(dataType, value));
			}
			return fields;
		} else {
			// Names are matched ignoring case, and each one yields a single field; dataTypeLookup
			// reports the same types for PMM_TITLE.
			if (xpath.equalsIgnoreCase(TITLE_ID)) {
				return getPoserField("integer", title.getId());
			} else if (xpath.equalsIgnoreCase(TITLE_STATUS)) {
				// Status must be non-null, since toString is called on it.
				return getPoserField("string", title.getStatus().toString());
			} else if (xpath.equalsIgnoreCase(CONTENT_CLASS)) {
				return getPoserField("integer", title.getContentClassId());
			}
			throw new EvaluatorException(
					"Encountered unsupported field in determinator. Field = "
							+ xpath);
		}
	}

	/**
	 * Rejects null values and any value whose class does not fit its declared type: string to
	 * String, date to Date, integer to Long, float to Float, and time to a String. Any other data
	 * type accepts any non-null value.
	 */
	private boolean contractDataIsValid(Object value, String xpath,
			String dataType) {
		if (value == null) {
			logger.error("Hey contract managment guys, stop sticking null values in your result list for the getFieldValue method in RulesLicenseWrapper class. You're really messing with my calm.");
			return false;
		}
		if (dataType.equals("string") && !(value instanceof String)) {
			logger.error("Hey contract managment guys, if you say " + xpath
					+ " is going to be a String make it a String not a "
					+ value.getClass().getCanonicalName()
					+ ". You're really messing with my calm.");
			return false;
		}
		if (dataType.equals("date") && !(value instanceof Date)) {
			logger.error("Hey contract managment guys, if you say " + xpath
					+ " is going to be a String make it a String not a "
					+ value.getClass().getCanonicalName()
					+ ". You're really messing with my calm.");
			return false;
		}
		if (dataType.equals("integer") && !(value instanceof Long)) {
			logger.error("Hey contract managment guys, if you say " + xpath
					+ " is going to be a Long make it a Long not a "
					+ value.getClass().getCanonicalName()
					+ ". You're really messing with my calm.");
			return false;
		}
		if (dataType.equals("float") && !(value instanceof Float)) {
			logger.error("Hey contract managment guys, if you say " + xpath
					+ " is going to be a Float make it a Float not a "
					+ value.getClass().getCanonicalName()
					+ ". You're really messing with my calm.");
			return false;
		}
		if (dataType.equals("time") && !(value instanceof String)) {
			logger.error("Hey contract managment guys, if you say " + xpath
					+ " is going to be a Time I expect a String not a "
					+ value.getClass().getCanonicalName()
					+ ". You're really messing with my calm.");
			return false;
		}
		// Needs exactly two digits in each part; "07:30:00" passes, "7:30:00" fails, and since
		// only digits are checked, "99:99:99" passes.
		if (dataType.equals("time")
				&& !value.toString().matches("\\d\\d:\\d\\d:\\d\\d")) {
			logger.error("Hey contract managment guys, if you say " + xpath
					+ " is going to be a Time I expect it be be in format hh:mm:ss not "
					+ value.toString()
					+ ". You're really messing with my calm.");
			return false;
		}
		return true;
	}

	/**
	 * Wraps one value in a fixed-size, one-element list.
	 */
	private List<IField> getPoserField(String dataType, Object value) {
		return Arrays
				.asList((IField) new PoserField(dataType, value));
	}

	/**
	 * True when the title has an asset at the asset path and the schema knows the xpath, so the
	 * field may be there even if it is absent now. Only asset fields qualify.
	 */
	public boolean fieldCanBeThere(FieldType fieldType, String assetPath, String xpath) {
		// Needs a non-empty asset list for the path and a known data type for xpath; an absent
		// value alone does not make this false.
		return fieldType.equals(FieldType.ASSET) && !getAsset(assetPath).isEmpty()
				&& DataTypeMappingReader.getInstance().determineDataType(xpath) != null;
	}

	public boolean useFieldTrees(FieldType fieldType, String assetPath,
			String xpath) {
		if (fieldType.equals(FieldType.ASSET)) {
			// Only asset fields can be flagged as matched; every other field type reads flat
			// fields.
			return requiresMatched(assetPath, xpath);
		} else {
			return false;
		}
	}

	public boolean requiresMatched(String assetPath, String xpath) {
		// Plain concatenation, so "PACKAGE/TITLE" and "/@Name" must equal a stored string exactly,
		// including case.
		return matchablePaths.contains(assetPath + xpath);
	}

	/**
	 * Returns null for an unknown xpath or an unhandled field type; asset types come from the
	 * shared data-type mapping.
	 */
	public static String dataTypeLookup(FieldType type, String assetPath,
			String xpath) {
		if (type.equals(FieldType.ASSET)) {
			DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
			return dtr.determineDataType(xpath);
		} else if (type.equals(FieldType.PMM_TITLE)) {
			if (xpath.equalsIgnoreCase(TITLE_ID)) {
				return "integer";
			} else if (xpath.equalsIgnoreCase(TITLE_STATUS)) {
				return "string";
			} else if (xpath.equalsIgnoreCase(CONTENT_CLASS)) {
				return "integer";
			}
		} else if (type.equals(FieldType.LICENSE)) {
			// Scans every provider field and stops at the first whose identifier equals xpath.
			for (RulesLicensingField f : licensingProvider.getFields()) {
				if (f.getFieldIdentifier().equals(xpath)) {
					@SuppressWarnings("deprecation")
					IRulesLicensingField.DataType dataType = f.getFieldDataType();
					// LONG maps to "integer" so it meets the Long check in contractDataIsValid;
					// other types use their string form in lower case.
					if (dataType.equals(IRulesLicensingField.DataType.LONG)) {
						return "integer";
					} else {
						return dataType.toString().toLowerCase();
					}
				}
			}
		}
		return null;
	}

	private void loadCopySeriesSeason() {
		// Looks up the original title's series document id and season asset id
		// through the title search service
		ExpValue condition = new ExpValue(new PredicateRightValue("id",
				"PMM_TITLE", FieldType.PMM_TITLE, Arrays.asList(String
						.valueOf(title.getOriginalId())), LogicalOperator.EQUAL, false));
		TitleFilter filter = new TitleFilter(condition);
		List<SearchColumn> searchColumns = new ArrayList<SearchColumn>(1);
		// The order in which columns are added fixes the row layout: index 0 holds the series
		// document id and index 1 the season asset id.
		searchColumns.add(new SearchColumn("ECMFSpec", "/@seriesDocumentId",
				FieldType.ASSET, "integer", false));
		searchColumns.add(new SearchColumn("ECMFSpec", "/@seasonAssetId",
				FieldType.ASSET, "integer", false));
		List<TitleSearchResult.SearchRow> seriesDocIds = searchService
				.getSearchResults(filter, new ArrayList<>(0),
						searchColumns).getRows();
		// Zero rows or more than one row leaves both ids at their current values.
		if (seriesDocIds.size() == 1) {
			String seriesIdStr = (String) seriesDocIds.get(0).getFields()
					.get(0);
			String seasonIdStr = (String) seriesDocIds.get(0).getFields()
					.get(1);
			// An empty value leaves the matching id unparsed, so it keeps the default 0.
			if (!seriesIdStr.isEmpty()) {
				parentSeriesId = Long.parseLong(seriesIdStr);
			}
			if (!seasonIdStr.isEmpty()) {
				parentSeasonAssetId = Long.parseLong(seasonIdStr);
			}
		}
		// Set even when nothing was found, so a failed lookup is not retried by this instance.
		loadedParentSeriesId = true;
	}

	/**
	 * A series title returns itself. Otherwise the series is found by document id, taken from the
	 * parent lookup for copies or from the Group asset for originals.
	 */
	public Title getSeries() {
		if (title.getAsset().getAssetType().equalsIgnoreCase("SERIES")) {
			return title;
		} else if (series == null) {
			Long seriesDocumentId = null;
			if (title.isCopy() && !loadedParentSeriesId) {
				loadCopySeriesSeason();
			}
			if (title.isCopy()) {
				seriesDocumentId = parentSeriesId;
			} else {
				seriesDocumentId = ((Group) title.getAsset())
						.getSeriesDocumentId();
			}
			// Copies whose lookup found nothing keep id 0, so this returns null without caching.
			if (seriesDocumentId == null || seriesDocumentId < 1) {
				return null;
			}
			ExpValue condition = new ExpValue(new PredicateRightValue(
					"/@documentId", "ECMFSpec", FieldType.ASSET, Arrays
							.asList(String.valueOf(seriesDocumentId)),
					LogicalOperator.EQUAL, false));
			List<Title> titles = searchService.search(condition);
			// When the search finds several titles, the first is kept.
			if (titles.size() > 0) {
				series = titles.get(0);
			}
		}
		return series;
	}

	/**
	 * Series titles are searched in SERIES mode; every other asset type uses MASTER.
	 */
	public CriteriaMode getTitleCriteriaMode() {
		return title.getAsset().getAssetType().equalsIgnoreCase("SERIES") ? 
				CriteriaMode.SERIES :
			CriteriaMode.MASTER;
	}
}
