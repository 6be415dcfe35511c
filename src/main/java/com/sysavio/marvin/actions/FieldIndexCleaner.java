package com.sysavio.marvin.actions;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Keeps the instance numbers of a repeating element contiguous after some of its instances were
 * removed: the remaining instances at the xpath are renumbered 1..n in their order, per asset.
 */
public final class FieldIndexCleaner {

	private FieldIndexCleaner() {
	}

	public static void fixIndexOnRemove(String sectionType, String xpath, Title title) {
		int depth = elementDepth(xpath) - 1;
		if (depth < 0) {
			return;
		}
		List<Field> affected = title.getAsset().getAllFieldsForXpath(Arrays.asList(sectionType.split("/")), xpath);
		// The remaining instance numbers, per asset, in order.
		Map<Object, TreeSet<Integer>> numbers = new HashMap<Object, TreeSet<Integer>>();
		for (Field field : affected) {
			if (field.getIndices() == null || field.getIndices().size() <= depth) {
				continue;
			}
			Object asset = field.getParentAsset();
			TreeSet<Integer> set = numbers.get(asset);
			if (set == null) {
				set = new TreeSet<Integer>();
				numbers.put(asset, set);
			}
			set.add(field.getIndices().get(depth));
		}
		for (Field field : affected) {
			if (field.getIndices() == null || field.getIndices().size() <= depth) {
				continue;
			}
			TreeSet<Integer> set = numbers.get(field.getParentAsset());
			int rank = set.headSet(field.getIndices().get(depth)).size() + 1;
			List<Integer> indices = new ArrayList<Integer>(field.getIndices());
			indices.set(depth, rank);
			field.setIndices(indices);
		}
	}

	/**
	 * The number of elements (not attributes) in the xpath.
	 */
	private static int elementDepth(String xpath) {
		int depth = 0;
		for (String token : xpath.split("/")) {
			if (!token.isEmpty() && !token.startsWith("@")) {
				depth++;
			}
		}
		return depth;
	}
}
