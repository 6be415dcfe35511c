/*
 * Compares two string lists without regard to order, handling null or empty lists first. It
 * returns complete-same when each list contains every element of the other, which also ignores
 * repeat counts, so ["a","a","b"] matches ["a","b"]. Otherwise compareWhenHasDiff builds
 * index-level sub-diffs, or returns complete-diff when no element matches at all.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.revision.compare.Diff;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff.DiffBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class SimpleListComparator extends ListComparator<String>
{

    @Override
    public Diff compare(List<String> list1, List<String> list2)
    {
        if (CollectionUtils.isEmpty(list1) && CollectionUtils.isEmpty(list2))
        {
            return Diff.builder().completeSame().build();
        }

        if (CollectionUtils.isEmpty(list1) != CollectionUtils.isEmpty(list2))
        {
            return Diff.builder().completeDiff().build();
        }

        if (list1.containsAll(list2) && list2.containsAll(list1))
        {
            return Diff.builder().completeSame().build();
        }

        return compareWhenHasDiff(list1, list2);
    }

    public Diff compareWhenHasDiff(List<String> list1, List<String> list2)
    {
        DiffBuilder diffBuilder = Diff.builder();

        Map<Integer, Integer> matchedMap = new HashMap<Integer, Integer>();
        List<Diff> diffList1 = new ArrayList<Diff>();
        List<Diff> diffList2 = new ArrayList<Diff>();

        // Every equal pair (i, j) becomes a same entry, so a value repeated in list2 yields
        // several entries for one i, while matchedMap keeps only the last j for each i.
        for (int i = 0; i < list1.size(); i++)
        {
            for (int j = 0; j < list2.size(); j++)
            {
                if (list1.get(i).equals(list2.get(j)))
                {
                    diffList1.add(Diff.builder().completeSame().storeIdx(i, j).build());
                    matchedMap.put(i, j);
                }
            }
        }

        if (CollectionUtils.isEmpty(matchedMap))
        {
            return diffBuilder.completeDiff().build();
        }

        // For ["a","b"] against ["b","c"], the pair (1,0) matches, (0,null) is added for "a" and
        // (null,1) for "c". Sorting gives (0,null), (1,0), (null,1) under keys "0", "1" and "2".
        addUnmatchedDiffs(list1, list2, matchedMap, diffList1, diffList2);
        diffList1.sort((d1, d2) -> d1.getIdx1().compareTo(d2.getIdx1()));
        diffList2.sort((d1, d2) -> d1.getIdx2().compareTo(d2.getIdx2()));
        diffList1.addAll(diffList2);

        for (int i = 0; i < diffList1.size(); i++)
        {
            diffBuilder.appendSubDiff(Integer.toString(i), diffList1.get(i));
        }

        return diffBuilder.build();
    }

    private void addUnmatchedDiffs(List<String> list1, List<String> list2, Map<Integer, Integer> matchedMap,
            List<Diff> diffList1, List<Diff> diffList2)
    {
        for (int i = 0; i < list1.size(); i++)
        {
            if (!matchedMap.containsKey(i))
            {
                diffList1.add(Diff.builder().completeDiff().storeIdx(i, null).build());
            }
        }

        for (int j = 0; j < list2.size(); j++)
        {
            final Integer idx2 = j;
            // A list2 element counts as matched if any entry already holds its index, so this pass
            // relies on the matching loop having filled diffList1.
            if (diffList1.stream().noneMatch(d -> idx2.equals(d.getIdx2())))
            {
                diffList2.add(Diff.builder().completeDiff().storeIdx(null, j).build());
            }
        }
    }

}
