package com.sysavio.cms.rules.ui.server.comparator;

import java.util.List;

/**
 * This class is used to record the weight of two nodes and the node's index in two group
 * The weight here indicates how similar these two nodes are
 */
public class WeightIndexMap {
	
	private Long weight;
	private int idx1;
	private int idx2;

	/**
	 * The Integer arguments are unboxed into int, so a null index throws NullPointerException.
	 */
	public WeightIndexMap(Long weight,Integer idx1, Integer idx2) {
		super();
		this.weight = weight;
		this.idx1 = idx1;
		this.idx2 = idx2;
	}

	public Long getWeight() {
		return weight;
	}

	public int getIdx1() {
		return idx1;
	}

	public int getIdx2() {
		return idx2;
	}
	
	/**
	 * Returns 0 for an empty list.
	 */
	public static Long getTotalWeight(List<WeightIndexMap> list){
		Long weight = 0L;
		for (WeightIndexMap w : list) {
			weight += w.getWeight();
		}
		return weight;
	}

	/**
	 * Returns the first entry with this first-list index, or null if that item is unpaired.
	 */
	public static WeightIndexMap getByIdx1( int idx1,List<WeightIndexMap> list) {
		for (WeightIndexMap w : list) {
			if(idx1 == w.getIdx1()){
				return w;
			}
		}
		return null;
	}
	public static WeightIndexMap getByIdx2( int idx2,List<WeightIndexMap> list) {
		for (WeightIndexMap w : list) {
			if(idx2 == w.getIdx2()){
				return w;
			}
		}
		return null;
	}
}
