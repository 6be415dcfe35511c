/*
 * Compares two string maps entry by entry and returns a Diff whose sub-diffs are keyed "0", "1"
 * and so on. An entry in the first map matches one in the second only when both key and value are
 * equal. The matched index pairs are recorded, and every unmatched entry on either side then gets
 * a complete-difference sub-diff. Both maps are cast to LinkedHashMap, so callers must pass
 * LinkedHashMap instances, and the insertion order of each map defines its indexes.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class MapComparator {
	
	public Diff compare(Map<String, String> first, Map<String, String> second){
		// Identical when neither map has any entry, with null counting as empty.
		if( !(!CollectionUtils.isEmpty(first) || !CollectionUtils.isEmpty(second)) ||
			(first != null && second != null &&
			!(!CollectionUtils.isEmpty(first.values()) || !CollectionUtils.isEmpty(second.values()))) ){
			return Diff.builder().completeSame().build();
		}
		
		// If exactly one map is null or empty, the result is a complete difference.
		// Short-circuiting of || keeps first.values() from running when first is null.
		if( (CollectionUtils.isEmpty(first) != CollectionUtils.isEmpty(second)) ||
			(CollectionUtils.isEmpty(first.values()) != CollectionUtils.isEmpty(second.values())) ){
			return Diff.builder().completeDiff().build();
		}
		
		Diff.DiffBuilder diffBuilder = Diff.builder();
		// Maps an index in first to the index in second of an entry equal in key and value. Keys
		// are unique within each map, so each entry matches at most one entry on the other side.
		Map<Integer, Integer> matchedMap = new HashMap<>();
		List<Diff> diffList1 = new ArrayList<>();
		List<Diff> diffList2 = new ArrayList<>();
		int idx1 = 0;
		int idx2 = 0;
		
		// Indexes follow each map's iteration order; for example, first {a=1, b=2} and second
		// {b=2, c=3} yield the match 1 to 0.
		for(Map.Entry<String, String> e1 : ((LinkedHashMap<String, String>)first).entrySet()){
			idx2 = 0;
			for(Map.Entry<String, String> e2 : ((LinkedHashMap<String, String>)second).entrySet()){
				if(e1.getKey().equals(e2.getKey()) && e1.getValue().equals(e2.getValue())){
					diffList1.add(Diff.builder().completeSame().storeIdx(idx1, idx2).build());
					matchedMap.put(idx1, idx2);
				}
				idx2++;
			}
			idx1++;
		}
		
		// When no entry is shared, the result is one complete difference rather than per-entry
		// sub-diffs.
		if(CollectionUtils.isEmpty(matchedMap)){
			return diffBuilder.completeDiff().build();
		}
		
		addUnmatchedDiffs(first, second, matchedMap, diffList1, diffList2);
		
		// First-side diffs are ordered by first's indexes and second-only diffs by second's, then
		// joined; in the example this gives 0: a unmatched, 1: b same, 2: c unmatched.
		diffList1.sort(Comparator.comparingInt(Diff::getIdx1));
		diffList2.sort(Comparator.comparingInt(Diff::getIdx2));
		
		diffList1.addAll(diffList2);
		
		for(int i = 0; i < diffList1.size(); i++){
			diffBuilder.appendSubDiff(Integer.toString(i), diffList1.get(i));
		}
		
		return diffBuilder.build();
	}

	/**
	 * Add a complete difference for every unmatched entry to the diff lists
	 * @param first
	 * @param second
	 * @param matchedMap
	 * @param diffList1
	 * @param diffList2
	 */
	private void addUnmatchedDiffs(Map<String, String> first,
			Map<String, String> second, Map<Integer, Integer> matchedMap, List<Diff> diffList1, List<Diff> diffList2) {
		// Unmatched first entries are found through matchedMap's keys and unmatched second entries
		// through its values; each stores null as the other side's index.
		for(int i = 0; i < first.size(); i++){
			if(matchedMap.containsKey(i)){
				continue;
			}
			diffList1.add(Diff.builder().completeDiff().storeIdx(i, null).build());
		}
		
		for(int i = 0; i < second.size(); i++){
			if(matchedMap.containsValue(i)){
				continue;
			}
			diffList2.add(Diff.builder().completeDiff().storeIdx(null, i).build());
		}
	}
}
