/*
 * Computes a Diff between two title-filter trees. The root operators are compared as text. Each
 * root's children are split into group, condition and complex buckets, and each wrapper keeps the
 * child's original position. Each bucket is compared with the inherited weight-based matching, so
 * a node is only ever paired with a node of its own kind. Pairs come from calculateWeight scores
 * and are turned into sub-diffs by getEachNodeDiff, which recurses into nested groups through
 * compareTitleFilterNode and into complex children through compare. The per-node results are then
 * merged back in original-position order.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterComplexValue;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff.DiffBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Compare two nodes' list.
 */
public class TitleFilterNodeListComparator extends WeightBasedListComparator<TitleFilterNodeWrapper> {
	
	public TitleFilterNodeListComparator() {
	}
	
	/**
	 * Both roots must be non-null with non-null operators and lists. The node-list entry is a bare
	 * complete-same only when all three buckets are complete-same, and a bare complete-diff only
	 * when all three are complete-diff. For example, if the first root holds only conditions and
	 * the second holds none, the group and complex buckets are both empty and come back
	 * complete-same, while the condition bucket comes back complete-diff, so neither shortcut
	 * applies and per-node entries are built.
	 */
	public Diff compareTitleFilterNode(UITitleFilterListNode rootNode1, UITitleFilterListNode rootNode2){
		DiffBuilder diffBuilder=Diff.builder();
		 
		diffBuilder.appendSubDiff("RULE_TITLE_FILTER_ROOT",
				simpleTextComparator.compare(rootNode1.getUiRetOperator().toString(),rootNode2.getUiRetOperator().toString()));
		
		// Bucketing keeps, for example, a condition from being paired with a nested group, because
		// the weight methods cast node2 to node1's type.
		List<TitleFilterNodeWrapper> groupNodeWrappers1 = new ArrayList<>();
		List<TitleFilterNodeWrapper> conditionNodeWrappers1 = new ArrayList<>();
		List<TitleFilterNodeWrapper> complexNodeWrappers1 = new ArrayList<>();
		extractMultipleTypeNodeList(rootNode1.getList(),groupNodeWrappers1,conditionNodeWrappers1,complexNodeWrappers1);
		
		List<TitleFilterNodeWrapper> groupNodeWrappers2 = new ArrayList<>();
		List<TitleFilterNodeWrapper> conditionNodeWrappers2 = new ArrayList<>();
		List<TitleFilterNodeWrapper> complexNodeWrappers2 = new ArrayList<>();
		extractMultipleTypeNodeList(rootNode2.getList(),groupNodeWrappers2,conditionNodeWrappers2,complexNodeWrappers2);
		
		Diff groupNodesDiff = compare(groupNodeWrappers1, groupNodeWrappers2);
		Diff conditionNodesDiff = compare(conditionNodeWrappers1, conditionNodeWrappers2);
		Diff complexNodesDiff = compare(complexNodeWrappers1, complexNodeWrappers2);
		
		if (groupNodesDiff.isCompleteSame() && conditionNodesDiff.isCompleteSame() && complexNodesDiff.isCompleteSame()) {
			return diffBuilder.appendSubDiff("RULE_TITLE_FILTER_NODE_LIST",Diff.builder().completeSame().build()).build();
		}
		if (groupNodesDiff.isCompleteDiff() && conditionNodesDiff.isCompleteDiff() && complexNodesDiff.isCompleteDiff()) {
			return diffBuilder.appendSubDiff("RULE_TITLE_FILTER_NODE_LIST",Diff.builder().completeDiff().build()).build();
		}
		return constructEachTypeNodeSubDiffs(groupNodesDiff, conditionNodesDiff, complexNodesDiff,diffBuilder);
	}

	/**
	 * Flattens the per-node sub-diffs of all three buckets. Only the values are collected, so the
	 * repeated keys "1", "2" and so on across buckets do not clash. The null checks cover bucket
	 * diffs that carry no sub-diffs.
	 */
	private Diff constructEachTypeNodeSubDiffs(Diff groupNodesDiff, Diff conditionNodesDiff, Diff complexNodesDiff,DiffBuilder diffBuilder) {
		List<Diff> nodeDiffList = new ArrayList<>();
		if(groupNodesDiff.getSubDiffs() != null){
			nodeDiffList.addAll(groupNodesDiff.getSubDiffs().values());
		}
		if(conditionNodesDiff.getSubDiffs() != null){
			nodeDiffList.addAll(conditionNodesDiff.getSubDiffs().values());
		}
		if(complexNodesDiff.getSubDiffs() != null){
			nodeDiffList.addAll(complexNodesDiff.getSubDiffs().values());
		}
		
		//Sort the diff list according to their original index
		List<Diff> nodeDiffList1 = nodeDiffList.stream().filter(d->d.getIdx1()!=null).collect(Collectors.toList()); 
		// Entries present in the first tree (matched or first-only) come first, ordered by
		// first-tree position; second-only entries follow, ordered by second-tree position. For
		// example, first-tree positions 1 and 0 plus a second-only entry at 2 end up ordered 0, 1,
		// 2.
		List<Diff> nodeDiffList2 = nodeDiffList.stream().filter(d->d.getIdx1()==null).collect(Collectors.toList());
		nodeDiffList1.sort((d1,d2)->d1.getIdx1().compareTo(d2.getIdx1()));
		nodeDiffList2.sort((d1,d2)->d1.getIdx2().compareTo(d2.getIdx2()));
		nodeDiffList1.addAll(nodeDiffList2);
		return diffBuilder.appendSubDiff("RULE_TITLE_FILTER_NODE_LIST",Diff.builder().setSubDiff(nodeDiffList1).build()).build();
	}
	
	/**
	 * Appends to the caller's lists rather than returning new ones. Each wrapper stores the node's
	 * position in the undivided list. Complex values must be tested before conditions: the weight
	 * code passes complex values to calculateConditionNodeWeight, so they are conditions too and
	 * would otherwise land in the condition bucket. Nodes of any other type are dropped.
	 */
	public void  extractMultipleTypeNodeList(List<IUITitleFilterNode> nodes,List<TitleFilterNodeWrapper> groupNodeWrappers,List<TitleFilterNodeWrapper> conditionNodeWrappers,List<TitleFilterNodeWrapper> complexNodeWrappers){
		for (int i = 0; i < nodes.size(); i++) {
			IUITitleFilterNode node = nodes.get(i);
			if(node instanceof UITitleFilterComplexValue){
				complexNodeWrappers.add(new TitleFilterNodeWrapper(i,node));
			}else if(node instanceof UITitleFilterConditionNode){
				conditionNodeWrappers.add(new TitleFilterNodeWrapper(i,node));
			}else if(node instanceof UITitleFilterListNode){
				groupNodeWrappers.add(new TitleFilterNodeWrapper(i,node));
			}
		}
	}
	
	/**
	 * Keys are consecutive strings starting at "1": matched pairs come first in descending-weight
	 * order, then first-list-only nodes, then second-list-only nodes. The casts of node2 rely on
	 * both lists holding the same node kind, as the buckets do.
	 */
	@Override
	public Diff getEachNodeDiff(List<TitleFilterNodeWrapper> list1, List<TitleFilterNodeWrapper> list2,List<WeightIndexMap> bestMatchedIdxMap) {
		DiffBuilder diffBuilder = Diff.builder();
		Integer key = 1;
		for (WeightIndexMap w : bestMatchedIdxMap) {
			TitleFilterNodeWrapper nodeWrapper1 = list1.get(w.getIdx1());
			TitleFilterNodeWrapper nodeWrapper2 = list2.get(w.getIdx2());
			IUITitleFilterNode node1 = nodeWrapper1.getNode();
			IUITitleFilterNode node2 = nodeWrapper2.getNode();
			
			// Stores original list positions, not bucket positions, because
			// constructEachTypeNodeSubDiffs sorts on them.
			DiffBuilder subDiffBuilder = Diff.builder().storeIdx(nodeWrapper1.getIndex(), nodeWrapper2.getIndex());
			if(node1 instanceof UITitleFilterComplexValue){
				compareComplexNode((UITitleFilterComplexValue)node1,(UITitleFilterComplexValue) node2,subDiffBuilder);
			}else if(node1 instanceof UITitleFilterConditionNode){
				compareConditionNode((UITitleFilterConditionNode)node1,(UITitleFilterConditionNode) node2,subDiffBuilder);
			}
			if(node1 instanceof UITitleFilterListNode){
				// Only the recursive result's sub-diffs are kept, so a nested group's entry holds
				// its own root-operator and node-list entries directly.
				subDiffBuilder.setSubDiff(compareTitleFilterNode((UITitleFilterListNode)node1,(UITitleFilterListNode)node2).getSubDiffs());
			}
			
			Diff subDiff = subDiffBuilder.build();
			diffBuilder.appendSubDiff(key.toString(),subDiff);
			key++;
		}
		for (int i = 0; i < list1.size(); i++) {
			// getByIdx1 scans the whole match list, so this loop costs list1 size times match
			// count.
			WeightIndexMap matchedIndxMap = WeightIndexMap.getByIdx1(i, bestMatchedIdxMap);
			if(matchedIndxMap == null){
				//this node only exists in the first Rule
				diffBuilder.appendSubDiff(key.toString(),Diff.builder().completeDiff().storeIdx(list1.get(i).getIndex(),null).build());
				key++;
			}
		}
		
		for (int j = 0; j < list2.size(); j++) {
			WeightIndexMap matchedIndxMap = WeightIndexMap.getByIdx2(j, bestMatchedIdxMap);
			if(matchedIndxMap == null){
				//this node only exists in the second Rule
				diffBuilder.appendSubDiff(key.toString(),Diff.builder().completeDiff().storeIdx(null,list2.get(j).getIndex()).build());
				key++;
			}
		}
		return diffBuilder.build();
	}
	
	/**
	 * Compares the not flag, the left field display name and the children. The children are
	 * matched recursively through compare, not by their positions.
	 */
	private void compareComplexNode(UITitleFilterComplexValue node1, UITitleFilterComplexValue node2,
			DiffBuilder diffBuilder) {
		diffBuilder
		.appendSubDiff("RULE_TITLE_FILTER_ISNOT", simpleTextComparator.compare(String.valueOf(node1.isNot()), String.valueOf(node2.isNot())))
		.appendSubDiff("RULE_TITLE_FILTER_LEFT", simpleTextComparator.compare(node1.getFieldLhsDisplayName(), node2.getFieldLhsDisplayName()))
		//Recursively compare child nodes
		.appendSubDiff("RULE_TITLE_CONDITION_LIST", compare(TitleFilterNodeWrapper.getNodeWrapperList(node1.getChildren()), TitleFilterNodeWrapper.getNodeWrapperList(node2.getChildren())));
	}

	/**
	 * Differing right-hand types give a bare complete-diff. FIELD compares display names, and
	 * VALUE compares the sorted values joined with commas. Any other right-hand type adds no right
	 * entry.
	 */
	private void compareConditionNode(UITitleFilterConditionNode node1, UITitleFilterConditionNode node2,
			DiffBuilder diffBuilder) {
		diffBuilder
		.appendSubDiff("RULE_TITLE_FILTER_ISNOT", simpleTextComparator.compare(String.valueOf(node1.isNot()), String.valueOf(node2.isNot())))
		.appendSubDiff("RULE_TITLE_FILTER_LEFT", simpleTextComparator.compare(node1.getFieldLhsDisplayName(), node2.getFieldLhsDisplayName()))
		.appendSubDiff("RULE_TITLE_FILTER_OPERATOR", simpleTextComparator.compare(node1.getSearchOperator().toString(), node2.getSearchOperator().toString()));
		//right part compare
		if(!node1.getRhsType().equals(node2.getRhsType())){
			diffBuilder.appendSubDiff("RULE_TITLE_FILTER_RIGHT",Diff.builder().completeDiff().build());
		}else{
			if(node1.getRhsType().equals(RhsType.FIELD)){
				diffBuilder.appendSubDiff("RULE_TITLE_FILTER_RIGHT",
						simpleTextComparator.compare(((UITitleFilterRHSFieldNode)node1).getFieldRhsDisplayName(), ((UITitleFilterRHSFieldNode)node2).getFieldRhsDisplayName()));
			}else if(node1.getRhsType().equals(RhsType.VALUE)){
				List<String> values1 = ((UITitleFilterValueNode)node1).getValues();
				List<String> values2 = ((UITitleFilterValueNode)node2).getValues();
				// Sorting makes value order irrelevant, so ["b","a"] and ["a","b"] both become
				// "a,b". Duplicates remain, so ["a","a"] and ["a"] still differ here, even though
				// calculateConditionNodeWeight treats them as equal.
				Collections.sort(values1);
				Collections.sort(values2);
				diffBuilder.appendSubDiff("RULE_TITLE_FILTER_RIGHT",simpleTextComparator.compare(StringUtils.join(values1,","),StringUtils.join(values2,",")));
			}
		}
	}
	
	/**
	 * Dispatches on node1's class. Complex values are tested before conditions because they are
	 * also conditions. Any other node type weighs 0, which is never above MIN_WEIGHT, so such
	 * nodes are never paired.
	 */
	@Override
	public long calculateWeight(TitleFilterNodeWrapper nodeWrapper1,TitleFilterNodeWrapper nodeWrapper2) {
		IUITitleFilterNode node1 = nodeWrapper1.getNode();
		IUITitleFilterNode node2 = nodeWrapper2.getNode();
		long weight = 0L;
		if(node1 instanceof UITitleFilterComplexValue){
			weight = calculateComplexNodeWeight((UITitleFilterComplexValue)node1,(UITitleFilterComplexValue) node2);
		}else if(node1 instanceof UITitleFilterConditionNode){
			weight = calculateConditionNodeWeight((UITitleFilterConditionNode)node1,(UITitleFilterConditionNode) node2);
		}
		if(node1 instanceof UITitleFilterListNode){
			weight = calculateListNodeWeight((UITitleFilterListNode)node1,(UITitleFilterListNode) node2);
		}
		return weight;
	}
	/**
	 * Adds the condition score to the summed weights of the best child pairs. For example, a score
	 * of 57 plus child pairs weighing 72 and 36 gives 165.
	 */
	private long calculateComplexNodeWeight(UITitleFilterComplexValue node1, UITitleFilterComplexValue node2) {
		long weight = 0L;
		weight+=calculateConditionNodeWeight(node1, node2);
		//recursively sum up the weight of the best matched child nodes
		List<WeightIndexMap> bestMatchedIdxList = getMostMatchedIndexMap(
				TitleFilterNodeWrapper.getNodeWrapperList(node1.getChildren()), 
				TitleFilterNodeWrapper.getNodeWrapperList(node2.getChildren()));
		for (WeightIndexMap w : bestMatchedIdxList) {
			weight+=w.getWeight();
		}
		return weight;
	}
	
	/**
	 * The maximum score is 1+35+22+14 = 72. For example, the same left field and operator with a
	 * different not flag and different values gives 35+22 = 57. A match on the not flag alone
	 * gives 1, which is not above MIN_WEIGHT 3, so that pair is never matched. A FIELD right side
	 * compares getFieldRhs, not the display name that the diff shows.
	 */
	private long calculateConditionNodeWeight(UITitleFilterConditionNode node1,UITitleFilterConditionNode node2){
		long weight = 0L;
		if ((node1.isNot() == node2.isNot())) {
			weight = weight + WEIGHT_ISNOT;
		}
		if (node1.getFieldLhsDisplayName().equals(node2.getFieldLhsDisplayName())) {
			weight = weight + WEIGHT_PREDICATE_LEFT_FIELD;
		}
		if (node1.getSearchOperator().toString().equals(node2.getSearchOperator().toString())) {
			weight = weight + WEIGHT_PREDICATE_OPERATOR;
		}
		if (node1.getRhsType().toString().equals(node2.getRhsType().toString())) {
			if(node1.getRhsType().equals(RhsType.FIELD)){
				if (((UITitleFilterRHSFieldNode) node1).getFieldRhs().equals(((UITitleFilterRHSFieldNode) node2).getFieldRhs())) {
					weight = weight + WEIGHT_PREDICATE_RIGHT_FIELD;
				}
			}else if(node1.getRhsType().equals(RhsType.VALUE)){
				List<String> values1 = ((UITitleFilterValueNode) node1).getValues();
				List<String> values2 = ((UITitleFilterValueNode) node2).getValues();
				// Checking containment both ways compares the values as sets, ignoring order and
				// duplicates.
				if(values1.containsAll(values2) && values2.containsAll(values1)){
					weight = weight + WEIGHT_PREDICATE_RIGHT_FIELD;
				}
			}else{
				weight = weight + WEIGHT_PREDICATE_RIGHT_FIELD;
			}
		}
		return weight;
	}
	
	/**
	 * Scores 1 for equal operators, reusing WEIGHT_ISNOT, plus the total weight of the best
	 * matches in each bucket. Two empty groups with the same operator score 1 and so are never
	 * paired.
	 */
	public long calculateListNodeWeight(UITitleFilterListNode node1,UITitleFilterListNode node2){
		long weight = 0L;
		if (node1.getUiRetOperator().toString().equals(node2.getUiRetOperator().toString())) {
			weight = weight + WEIGHT_ISNOT;
		}
		//classify the node to 3 type
		List<TitleFilterNodeWrapper> conditionNodeWrappers1 = new ArrayList<>();
		List<TitleFilterNodeWrapper> complexNodeWrappers1 = new ArrayList<>();
		List<TitleFilterNodeWrapper> groupNodeWrappers1 = new ArrayList<>();
		extractMultipleTypeNodeList(node1.getList(),groupNodeWrappers1,conditionNodeWrappers1,complexNodeWrappers1);
		
		List<TitleFilterNodeWrapper> conditionNodeWrappers2 = new ArrayList<>();
		List<TitleFilterNodeWrapper> complexNodeWrappers2 = new ArrayList<>();
		List<TitleFilterNodeWrapper> groupNodeWrappers2 = new ArrayList<>();
		extractMultipleTypeNodeList(node2.getList(),groupNodeWrappers2,conditionNodeWrappers2,complexNodeWrappers2);
		
		List<WeightIndexMap> conNodeBestMatchedMap = getMostMatchedIndexMap(conditionNodeWrappers1, conditionNodeWrappers2);
		List<WeightIndexMap> comNodeBestMatchedMap = getMostMatchedIndexMap(complexNodeWrappers1, complexNodeWrappers2);
		List<WeightIndexMap> groupNodeBestMatchedMap = getMostMatchedIndexMap(groupNodeWrappers1, groupNodeWrappers2);
		weight += WeightIndexMap.getTotalWeight(conNodeBestMatchedMap);
		weight += WeightIndexMap.getTotalWeight(comNodeBestMatchedMap);
		weight += WeightIndexMap.getTotalWeight(groupNodeBestMatchedMap);
		return weight;
	}
	
	/**
	 * compare calls this when exactly one list is empty, but it handles both lists. Keys start at
	 * "0" here, whereas getEachNodeDiff starts at "1". Each entry carries only the index of the
	 * side it came from.
	 */
	@Override
	public Diff buildCompleteDiff(List<TitleFilterNodeWrapper> list1, List<TitleFilterNodeWrapper> list2) {
		DiffBuilder diffBuilder = Diff.builder().completeDiff();
		int i = 0 ;
		if(!CollectionUtils.isEmpty(list1)){
			for (TitleFilterNodeWrapper nodeWrapper : list1) {
				diffBuilder.appendSubDiff(Integer.toString(i), Diff.builder().completeDiff().storeIdx(nodeWrapper.getIndex(), null).build());
				i++;
			}
		}
		if(!CollectionUtils.isEmpty(list2)){
			for (TitleFilterNodeWrapper nodeWrapper : list2) {
				diffBuilder.appendSubDiff(Integer.toString(i), Diff.builder().completeDiff().storeIdx(null, nodeWrapper.getIndex()).build());
				i++;
			}
		}
		return diffBuilder.build();
	}

}
