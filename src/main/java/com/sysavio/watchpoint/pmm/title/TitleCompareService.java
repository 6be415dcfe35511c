/*
 * Builds difference reports between two titles by walking their asset trees in parallel.
 * compareTitles hands the two root assets to the recursive compare. That method diffs fields keyed
 * by xpath plus indices, pairs the child assets, recurses into each pair and keeps only the
 * subtrees that differ. The id- and version-based methods load titles through the registered title
 * manager and then delegate to compareTitles. Each boolean method only asks the resulting report
 * isDifferent.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.model.compare.IFieldDifference;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares the metadata documents of two titles: the root assets are matched with each other, their
 * child assets by id (or a copy's original asset id), else by asset type in order; fields by xpath
 * and indices, and differ when their values differ. The report holds only what differs, an asset
 * or field present on one side only being undefined on the other. Registered by TitleActivator; the
 * EJB facade TitleCompareServiceProxy forwards to it.
 */
public class TitleCompareService implements ITitleCompareService {

	private ITitleManager getTitleManager() {
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	@Override
	public String getServiceName() {
		return "Title Compare Service";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public ITitleCompareReport compareTitles(Title title1, Title title2) {
		// Only the root assets are compared; the titles themselves serve just the report's title
		// getters.
		AssetDifference difference = compare(title1.getAsset(), title2.getAsset());
		return new TitleCompareReport(title1, title2, difference);
	}

	@Override
	public ITitleCompareReport compareTitleWithVersion(long titleId, String version) {
		// The current title is the first side and the stored version the second.
		return compareTitles(getTitleManager().get(titleId), getTitleManager().get(titleId, version));
	}

	@Override
	public ITitleCompareReport compareTitleVersions(long titleId, String version1, String version2) {
		return compareTitles(getTitleManager().get(titleId, version1), getTitleManager().get(titleId, version2));
	}

	/** The original (as it is now) first, the copy second. */
	@Override
	public ITitleCompareReport compareTitleWithCopy(long copiedTitleId) {
		Title copy = getTitleManager().get(copiedTitleId);
		return compareTitles(getTitleManager().get(copy.getOriginalId()), copy);
	}

	@Override
	public boolean areTitlesDifferent(Title title1, Title title2) {
		return compareTitles(title1, title2).isDifferent();
	}

	@Override
	public boolean isTitleDifferentFromVersion(long titleId, String version) {
		return compareTitleWithVersion(titleId, version).isDifferent();
	}

	@Override
	public boolean areTitleVersionsDifferent(long titleId, String version1, String version2) {
		return compareTitleVersions(titleId, version1, version2).isDifferent();
	}

	@Override
	public boolean isTitleDifferentFromCopy(long copiedTitleId) {
		return compareTitleWithCopy(copiedTitleId).isDifferent();
	}

	/** Either asset may be null (defined on one side only); its whole subtree then differs. */
	private AssetDifference compare(Asset asset1, Asset asset2) {
		AssetDifference difference = new AssetDifference(asset1, asset2);
		// Both maps are built afresh, so removing entries from fields2 leaves the asset itself
		// untouched.
		Map<String, Field> fields1 = fields(asset1);
		Map<String, Field> fields2 = fields(asset2);
		for (Map.Entry<String, Field> field1 : fields1.entrySet()) {
			// Removing matched keys leaves in fields2 only the fields that asset1 lacks. Example:
			// keys {a,b} against {b,c} with equal b values record a as defined only on side 1
			// here, and the loop below records c as defined only on side 2.
			Field field2 = fields2.remove(field1.getKey());
			if (field2 == null || !same(field1.getValue().getValue(), field2.getValue())) {
				difference.fieldDifferences.add(new FieldDifference(field1.getValue(), field2));
			}
		}
		for (Field field2 : fields2.values()) {
			difference.fieldDifferences.add(new FieldDifference(null, field2));
		}

		List<Asset> children1 = children(asset1);
		List<Asset> children2 = children(asset2);
		List<Asset[]> pairs = new ArrayList<Asset[]>();
		// The first pass pairs children by identity, matching either the same id or a second child
		// whose original asset id equals the first child's id, so a copy's asset meets its source.
		// It iterates a snapshot because matched children are removed from children1 during the
		// loop. A child with id 0 is never paired here and is left for the type pass.
		for (Asset child1 : new ArrayList<Asset>(children1)) {
			for (Asset child2 : children2) {
				if (child1.getId() != 0 && (child1.getId() == child2.getId()
						|| Long.valueOf(child1.getId()).equals(child2.getOriginalAssetID()))) {
					pairs.add(new Asset[] { child1, child2 });
					children1.remove(child1);
					// The break right after removing from children2 stops the inner loop before it
					// can iterate the modified list again.
					children2.remove(child2);
					break;
				}
			}
		}
		// The second pass pairs the leftovers by asset type in list order. Example: two leftover
		// children of one type on each side pair first with first and second with second.
		for (Asset child1 : new ArrayList<Asset>(children1)) {
			for (Asset child2 : children2) {
				if (same(child1.getAssetType(), child2.getAssetType())) {
					pairs.add(new Asset[] { child1, child2 });
					children1.remove(child1);
					children2.remove(child2);
					break;
				}
			}
		}
		// Unpaired children are compared against null, which makes each of them and its whole
		// subtree a difference.
		for (Asset child1 : children1) {
			pairs.add(new Asset[] { child1, null });
		}
		for (Asset child2 : children2) {
			pairs.add(new Asset[] { null, child2 });
		}
		for (Asset[] pair : pairs) {
			// The recursion follows the depth of the tree, and only the child subtrees that differ
			// are attached to the parent.
			AssetDifference child = compare(pair[0], pair[1]);
			if (child.isDifferent()) {
				difference.childDifferences.add(child);
			}
		}
		return difference;
	}

	/** Keyed by xpath and indices (as Asset's field map), built afresh: a rule may have changed the fields. */
	private Map<String, Field> fields(Asset asset) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		if (asset != null) {
			for (Field field : asset.getFields()) {
				// The key joins the xpath with the string form of the indices; if two fields share
				// a key, the later one replaces the earlier.
				fields.put(field.getTtvXPath() + field.getIndices(), field);
			}
		}
		return fields;
	}

	private List<Asset> children(Asset asset) {
		List<Asset> children = new ArrayList<Asset>();
		if (asset != null && asset.getRelations() != null) {
			for (Relation relation : asset.getRelations()) {
				children.add(new AssetUtil().unWrap(relation.getTargetAsset()));
			}
		}
		return children;
	}

	private static boolean same(String value1, String value2) {
		// Null-safe equality: two nulls are the same, but null and a value are not.
		return value1 == null ? value2 == null : value1.equals(value2);
	}

	/**
	 * Implements both report interfaces and returns itself from getAssetCompareReport, so one
	 * object serves both views.
	 */
	private static class TitleCompareReport implements ITitleCompareReport, IAssetCompareReport {

		private final Title title1;
		private final Title title2;
		private final AssetDifference difference;

		TitleCompareReport(Title title1, Title title2, AssetDifference difference) {
			this.title1 = title1;
			this.title2 = title2;
			this.difference = difference;
		}

		@Override
		public Title getTitle1() {
			return title1;
		}

		@Override
		public Title getTitle2() {
			return title2;
		}

		@Override
		public boolean isDifferent() {
			return difference.isDifferent();
		}

		@Override
		public IAssetCompareReport getAssetCompareReport() {
			return this;
		}

		@Override
		public IAssetDifference getDifference() {
			return difference;
		}
	}

	private static class AssetDifference implements IAssetDifference {

		private final Asset asset1;
		private final Asset asset2;
		private final List<IFieldDifference> fieldDifferences = new ArrayList<IFieldDifference>();
		private final List<IAssetDifference> childDifferences = new ArrayList<IAssetDifference>();

		AssetDifference(Asset asset1, Asset asset2) {
			this.asset1 = asset1;
			this.asset2 = asset2;
		}

		boolean isDifferent() {
			// Presence is compared with an exclusive or: an asset on one side only is a difference
			// even with no field or child differences.
			return (asset1 == null) != (asset2 == null) || hasFieldDifferences() || hasChildAssetDifferences();
		}

		@Override
		public boolean isAsset1Defined() {
			return asset1 != null;
		}

		@Override
		public boolean isAsset2Defined() {
			return asset2 != null;
		}

		@Override
		public Asset getAsset1() {
			return asset1;
		}

		@Override
		public Asset getAsset2() {
			return asset2;
		}

		@Override
		public boolean hasFieldDifferences() {
			return !fieldDifferences.isEmpty();
		}

		@Override
		public List<IFieldDifference> getFieldDifferences() {
			return fieldDifferences;
		}

		@Override
		public boolean hasChildAssetDifferences() {
			return !childDifferences.isEmpty();
		}

		@Override
		public List<IAssetDifference> getChildAssetDifferences() {
			return childDifferences;
		}
	}

	/**
	 * Either field may be null, which means it exists only on the other side.
	 */
	private static class FieldDifference implements IFieldDifference {

		private final IField field1;
		private final IField field2;

		FieldDifference(IField field1, IField field2) {
			this.field1 = field1;
			this.field2 = field2;
		}

		@Override
		public boolean isField1Defined() {
			return field1 != null;
		}

		@Override
		public boolean isField2Defined() {
			return field2 != null;
		}

		@Override
		public IField getField1() {
			return field1;
		}

		@Override
		public IField getField2() {
			return field2;
		}
	}
}
