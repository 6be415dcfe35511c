package com.sysavio.metadatamanager.assetkey;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Collects title ids that share duplicate asset keys into groups: a new group is joined with every
 * group it shares a title id with.
 */
public class GetAllTitleListOperator {

	public void addTitleIdListIntoResultSet(Set<Set<Long>> resultSet, Set<Long> titleIds) {
		Set<Long> merged = new TreeSet<Long>(titleIds);
		for (Iterator<Set<Long>> i = resultSet.iterator(); i.hasNext();) {
			Set<Long> group = i.next();
			for (Long id : group) {
				if (titleIds.contains(id)) {
					merged.addAll(group);
					i.remove();
					break;
				}
			}
		}
		if (!merged.isEmpty()) {
			resultSet.add(merged);
		}
	}
}
