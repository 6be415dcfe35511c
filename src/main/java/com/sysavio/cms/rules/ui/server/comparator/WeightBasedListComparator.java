/*
 * Base for list comparators that pair elements by similarity score instead of by position. compare
 * handles the empty cases, then getMostMatchedIndexMap pairs elements using the subclass's
 * calculateWeight. Subclasses turn the pairs and leftovers into a Diff through getEachNodeDiff, or
 * through buildCompleteDiff when one side is empty. The weight constants are shared score
 * components.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public abstract class WeightBasedListComparator<T> extends ListComparator<T>{
	
	public final static int WEIGHT_PREDICATE_LEFT_FIELD = 35;
	public final static int WEIGHT_PREDICATE_OPERATOR = 22;
	public final static int WEIGHT_PREDICATE_RIGHT_FIELD = 14;
	public final static int WEIGHT_ACTION_LEFT_FIELD = 35;
	public final static int WEIGHT_ACTION_OPERATOR = 22;
	public final static int WEIGHT_ACTION_RIGHT_FIELD = 14;
	public final static int WEIGHT_ACTION_RIGHT_FIELD2 = 9;
	public final static int WEIGHT_ORDER = 1;
	public final static int WEIGHT_ISGROUP = 1;
	public final static int WEIGHT_ANDOR = 1;
	public final static int WEIGHT_ISNOT = 1;
	public final static int WEIGHT_CLASS_NAME = 35;
	public final static int WEIGHT_PARAM_VALUE = 1;
	/**
	   * The minimal weight for two node to be matched, if the weight of the two nodes is not
	   * above this indicator, then the two nodes are not matched
	   */
	public static final int MIN_WEIGHT = 3;
	public WeightBasedListComparator() {
		super();
	}
	
	/**
	 * A null list counts as empty. Both empty gives complete-same, and exactly one empty goes to
	 * buildCompleteDiff, so getEachNodeDiff always receives two non-empty lists.
	 */
	@Override
	public Diff compare(List<T> list1, List<T> list2) {
		// test special occasions
		if (CollectionUtils.isEmpty(list1) && CollectionUtils.isEmpty(list2)) {
			// both list is empty
			return Diff.builder().completeSame().build();
		}

		if (CollectionUtils.isEmpty(list1) || CollectionUtils.isEmpty(list2)) {
			return buildCompleteDiff(list1,list2);
		}
		List<WeightIndexMap> bestMatchedIdxMap = getMostMatchedIndexMap(list1, list2);
		return getEachNodeDiff(list1,list2,bestMatchedIdxMap);
	}
	
	public abstract Diff buildCompleteDiff(List<T> list1, List<T> list2);
	
	public abstract Diff getEachNodeDiff(List<T> list1,List<T> list2,List<WeightIndexMap> bestMatchedIdxMap);
	
	public abstract long calculateWeight(T node1,T node2);
	
	/**
	 * Scores every pair, calling calculateWeight list1 size times list2 size times, and keeps only
	 * scores strictly above MIN_WEIGHT. It then takes pairs greedily from the heaviest, skipping
	 * any pair whose index is already used. For example, with (0,0)=72, (0,1)=60 and (1,0)=57,
	 * only (0,0) is kept. The sort is stable, so equal weights stay in scan order.
	 */
	public List<WeightIndexMap>getMostMatchedIndexMap(List<T> list1,List<T> list2){
		List<WeightIndexMap> weightIndexMaps = new ArrayList<>();
		for (int i = 0; i < list1.size(); i++) {
			for (int j = 0; j < list2.size(); j++) {
				long weight = calculateWeight(list1.get(i), list2.get(j));
				if(weight > MIN_WEIGHT){
					weightIndexMaps.add(new WeightIndexMap(weight, i, j));
				}
			}
		}
		// sort the result matched pair according to their weight DESC order
		weightIndexMaps.sort((w1,w2)->w2.getWeight().compareTo(w1.getWeight()));
		
		Map<Integer, Integer> matchedIdxMap = new LinkedHashMap<>();
		List<WeightIndexMap>  bestMatchedIdxMap = new ArrayList<>();
		weightIndexMaps.forEach(w->{
			// Keys are first-list indices and values are second-list indices, so both lookups
			// together stop either element from being used twice.
			if(!(matchedIdxMap.containsKey(w.getIdx1()) || matchedIdxMap.containsValue(w.getIdx2()))){
				matchedIdxMap.put(w.getIdx1(), w.getIdx2());
				bestMatchedIdxMap.add(w);
			}
		});
		return bestMatchedIdxMap;
	}

}
