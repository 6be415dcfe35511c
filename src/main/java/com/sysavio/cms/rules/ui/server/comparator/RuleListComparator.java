/*
 * Computes a structured Diff between two rule lists by pairing the rules that most resemble each
 * other. compareRuleList splits each list into standard and custom rules and wraps each rule with
 * its position in the full list. It then runs the inherited weight-based compare on each kind
 * separately. calculateWeight, getEachNodeDiff and buildCompleteDiff are the hooks this class
 * gives that base class. Paired rules get labelled sub-diffs for order, title filter, class name,
 * parameters and actions, using the title filter, action, text and list comparators. The two
 * per-kind results are then merged back into position order.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff.DiffBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class RuleListComparator extends WeightBasedListComparator<RuleWrapper>
{

    /**
     * Static, so every instance shares one title filter comparator; it serves both diffing and
     * weighting of standard rules.
     */
    private static TitleFilterNodeListComparator titleFilterNodeListComparator = new TitleFilterNodeListComparator();

    /**
     * Used for action sub-diffs and for action weights alike.
     */
    private ActionListComparator actionListComparator = new ActionListComparator();

    /**
     * Returns complete-same when both lists are null or empty, complete-diff when exactly one is,
     * and otherwise a merged per-rule diff.
     */
    public Diff compareRuleList(List<UiRule> list1, List<UiRule> list2)
    {
        if (CollectionUtils.isEmpty(list1) && CollectionUtils.isEmpty(list2))
        {
            return Diff.builder().completeSame().build();
        }

        if (CollectionUtils.isEmpty(list1) != CollectionUtils.isEmpty(list2))
        {
            return Diff.builder().completeDiff().build();
        }

        return compareRuleListWhenBothNotEmpty(list1, list2);
    }

    private Diff compareRuleListWhenBothNotEmpty(List<UiRule> list1, List<UiRule> list2)
    {
        List<RuleWrapper> standardRuleList1 = new ArrayList<RuleWrapper>();
        List<RuleWrapper> customRuleList1 = new ArrayList<RuleWrapper>();
        // The positions stored in the wrappers index the whole input list, so they survive the
        // split by kind and are what the merge below sorts on.
        extractMultiTypeRuleList(list1, standardRuleList1, customRuleList1);

        List<RuleWrapper> standardRuleList2 = new ArrayList<RuleWrapper>();
        List<RuleWrapper> customRuleList2 = new ArrayList<RuleWrapper>();
        extractMultiTypeRuleList(list2, standardRuleList2, customRuleList2);

        // Rules are compared only within their own kind, so a standard rule is never paired with a
        // custom one; this is what lets getEachNodeDiff cast both rules of a pair to the same
        // type.
        Diff standardRulesDiff = compare(standardRuleList1, standardRuleList2);
        Diff customRulesDiff = compare(customRuleList1, customRuleList2);

        DiffBuilder diffBuilder = Diff.builder();
        if (standardRulesDiff.isCompleteSame() && customRulesDiff.isCompleteSame())
        {
            return diffBuilder.completeSame().build();
        }

        // Mixed outcomes, such as one kind identical and the other changed, fall through to the
        // merge.
        if (standardRulesDiff.isCompleteDiff() && customRulesDiff.isCompleteDiff())
        {
            return diffBuilder.completeDiff().build();
        }

        List<Diff> diffList = new ArrayList<Diff>();
        // getSubDiffs may return null, so each result is checked before its values are merged.
        if (standardRulesDiff.getSubDiffs() != null)
        {
            diffList.addAll(standardRulesDiff.getSubDiffs().values());
        }
        if (customRulesDiff.getSubDiffs() != null)
        {
            diffList.addAll(customRulesDiff.getSubDiffs().values());
        }

        // Entries that carry a first-list position (paired rules and rules only in list1) come
        // first, ordered by that position. Rules only in list2 follow, ordered by their
        // second-list position. For example, standard rules at 0 and 2 and a custom rule at 1 come
        // out as 0, 1, 2.
        List<Diff> diffList1 = diffList.stream().filter(d -> d.getIdx1() != null).collect(Collectors.toList());
        List<Diff> diffList2 = diffList.stream().filter(d -> d.getIdx1() == null).collect(Collectors.toList());

        diffList1.sort((d1, d2) -> d1.getIdx1().compareTo(d2.getIdx1()));
        diffList2.sort((d1, d2) -> d1.getIdx2().compareTo(d2.getIdx2()));
        diffList1.addAll(diffList2);

        return diffBuilder.setSubDiff(diffList1).build();
    }

    /**
     * Builds one sub-diff per matched pair, keyed "1", "2" and so on in bestMatchedIdxMap order.
     * The same counter then continues with a complete-diff entry for each unpaired rule of list1,
     * followed by each unpaired rule of list2. With three rules against two and pairs (0,1) and
     * (2,0), keys 1 and 2 are the pairs and key 3 is list1's rule at index 1.
     */
    @Override
    public Diff getEachNodeDiff(List<RuleWrapper> list1, List<RuleWrapper> list2,
            List<WeightIndexMap> bestMatchedIdxMap)
    {
        DiffBuilder diffBuilder = Diff.builder();
        Integer key = 1;
        for (WeightIndexMap w : bestMatchedIdxMap)
        {
            // WeightIndexMap indexes point into these per-kind lists, whereas storeIdx records
            // each wrapper's position in the full rule list.
            RuleWrapper ruleWrapper1 = list1.get(w.getIdx1());
            RuleWrapper ruleWrapper2 = list2.get(w.getIdx2());
            UiRule rule1 = ruleWrapper1.getNode();
            UiRule rule2 = ruleWrapper2.getNode();

            DiffBuilder subDiffBuilder = Diff.builder().storeIdx(ruleWrapper1.getIndex(), ruleWrapper2.getIndex());
            // Positions are compared as text, so a rule whose content is unchanged but which
            // moved, say from position 2 to 3, still reports an order change.
            subDiffBuilder.appendSubDiff("RULE_ORDER", simpleTextComparator.compare(Integer.toString(ruleWrapper1.getIndex()), 
                    Integer.toString(ruleWrapper2.getIndex())));
            
            if (rule1 instanceof UiStandardRule)
            {
                compareStandRule((UiStandardRule) rule1, (UiStandardRule) rule2, subDiffBuilder);
            }

            if (rule1 instanceof UiCustomRule)
            {
                compareCustomRule((UiCustomRule) rule1, (UiCustomRule) rule2, subDiffBuilder);
            }
            
            diffBuilder.appendSubDiff(key.toString(), subDiffBuilder.build());
            key++;
        }

        // Each list1 index is looked up in the match list; any index no pair references is
        // reported as complete-diff with only its first position set.
        for (int i = 0; i < list1.size(); i++)
        {
            WeightIndexMap matchedIndxMap = WeightIndexMap.getByIdx1(i, bestMatchedIdxMap);
            if (matchedIndxMap == null)
            {
                diffBuilder.appendSubDiff(key.toString(),
                        Diff.builder().completeDiff().storeIdx(list1.get(i).getIndex(), null).build());
                key++;
            }
        }

        for (int j = 0; j < list2.size(); j++)
        {
            WeightIndexMap matchedIndxMap = WeightIndexMap.getByIdx2(j, bestMatchedIdxMap);
            if (matchedIndxMap == null)
            {
                diffBuilder.appendSubDiff(key.toString(),
                        Diff.builder().completeDiff().storeIdx(null, list2.get(j).getIndex()).build());
                key++;
            }
        }

        return diffBuilder.build();
    }

    /**
     * For the title filter, both null counts as the same, exactly one null as fully different, and
     * two present roots go to the node list comparator. Actions are compared afterwards.
     */
    private void compareStandRule(UiStandardRule rule1, UiStandardRule rule2, DiffBuilder diffBuilder)
    {
        UITitleFilterListNode rootNode1 = (UITitleFilterListNode) rule1.getUiTitleFilterNode();
        UITitleFilterListNode rootNode2 = (UITitleFilterListNode) rule2.getUiTitleFilterNode();

        if (rootNode1 != null && rootNode2 != null)
        {
            diffBuilder.appendSubDiff("RULE_TITLE_FILTER",
                    titleFilterNodeListComparator.compareTitleFilterNode(rootNode1, rootNode2));
        }
        else if (rootNode1 == null && rootNode2 == null)
        {
            diffBuilder.appendSubDiff("RULE_TITLE_FILTER", Diff.builder().completeSame().build());
        }
        else
        {
            diffBuilder.appendSubDiff("RULE_TITLE_FILTER", Diff.builder().completeDiff().build());
        }

        compareAction(rule1, rule2, diffBuilder);
    }

    /**
     * Class names are always compared, but parameters and actions only when rule1 has any, so
     * entries present only in rule2 add no sub-diff.
     */
    private void compareCustomRule(UiCustomRule rule1, UiCustomRule rule2, DiffBuilder diffBuilder)
    {
        diffBuilder.appendSubDiff("RULE_CLASS_NAME", simpleTextComparator.compare(rule1.getClassName(),
                rule2.getClassName()));
        if (!CollectionUtils.isEmpty(rule1.getParameters()))
        {
            // Only parameter values are compared, not their keys, and the list comparator treats
            // the same values in another order as the same.
            List<String> paramValues1 = rule1.getParameters().stream().map(UiCustomRuleParameter::getValue)
                    .collect(Collectors.toList());
            List<String> paramValues2 = rule2.getParameters().stream().map(UiCustomRuleParameter::getValue)
                    .collect(Collectors.toList());
            diffBuilder.appendSubDiff("RULE_PARAM_LIST", simpleListComparator.compare(paramValues1, paramValues2));
        }

        if (!CollectionUtils.isEmpty(rule1.getActions()))
        {
            compareAction(rule1, rule2, diffBuilder);
        }
    }

    /**
     * Requires rule1 to have at least one action. If rule1's first action has no MESSAGE
     * parameter, the whole action lists are compared. Otherwise an empty rule2 list is fully
     * different, and if rule2 has actions only the first action of each rule is compared as a
     * message action.
     */
    private void compareAction(UiRule rule1, UiRule rule2, DiffBuilder diffBuilder)
    {
        if (!rule1.getActions().get(0).containsParam(ActionParams.MESSAGE))
        {
            diffBuilder.appendSubDiff("RULE_ACTION_LIST",
                    actionListComparator.compare(rule1.getActions(), rule2.getActions()));
        }
        else if (CollectionUtils.isEmpty(rule2.getActions()))
        {
            diffBuilder.appendSubDiff("RULE_ACTION_LIST", Diff.builder().completeDiff().build());
        }
        else
        {
            DiffBuilder subDiffBuilder = Diff.builder();
            actionListComparator.compareMessageAction(rule1.getActions().get(0),
                    rule2.getActions().get(0), subDiffBuilder);
            diffBuilder.appendSubDiff("RULE_ACTION_LIST", subDiffBuilder.build());
        }
    }
    
    /**
     * Scores how alike two rules are, larger for more shared content; a rule of neither kind
     * scores 0.
     */
    @Override
    public long calculateWeight(RuleWrapper ruleWrapper1, RuleWrapper ruleWrapper2)
    {
        UiRule rule1 = ruleWrapper1.getNode();
        UiRule rule2 = ruleWrapper2.getNode();

        long weight = 0;
        if (rule1 instanceof UiStandardRule)
        {
            weight = calculateWeightForStandardRule((UiStandardRule) rule1, (UiStandardRule) rule2);
        }
        else if (rule1 instanceof UiCustomRule)
        {
            weight = calculateWeightForCustomRule((UiCustomRule) rule1, (UiCustomRule) rule2);
        }

        return weight;
    }

    /**
     * Adds the title filter weight only when both rules have a filter, plus the total weight of
     * the best pairing of their actions.
     */
    public long calculateWeightForStandardRule(UiStandardRule rule1, UiStandardRule rule2)
    {
        long weight = 0;
        UITitleFilterListNode rootNode1 = (UITitleFilterListNode) rule1.getUiTitleFilterNode();
        UITitleFilterListNode rootNode2 = (UITitleFilterListNode) rule2.getUiTitleFilterNode();
        if (rootNode1 != null && rootNode2 != null)
        {
            weight += titleFilterNodeListComparator.calculateListNodeWeight(rootNode1, rootNode2);
        }
        List<WeightIndexMap> actionBestMatchedMap = actionListComparator.getMostMatchedIndexMap(rule1.getActions(),
                rule2.getActions());
        weight += WeightIndexMap.getTotalWeight(actionBestMatchedMap);
        return weight;
    }

    /**
     * A matching class name adds 35 and enables parameter scoring, so parameters of rules with
     * different classes never count. Action weight is added whenever rule1 has actions. For
     * example, the same class with a=1, b=2 against a=1, b=3 scores 35 + 1 = 36 before actions.
     */
    public long calculateWeightForCustomRule(UiCustomRule rule1, UiCustomRule rule2)
    {
        long weight = 0;
        if (rule1.getClassName().equals(rule2.getClassName()))
        {
            weight += 35L;
            if (!CollectionUtils.isEmpty(rule1.getParameters()))
            {
                weight += calculateWeightForCustomRuleParams(rule1, rule2);
            }
        }

        if (!CollectionUtils.isEmpty(rule1.getActions()))
        {
            List<WeightIndexMap> actionBestMatchedMap = actionListComparator
                    .getMostMatchedIndexMap(rule1.getActions(), rule2.getActions());
            weight += WeightIndexMap.getTotalWeight(actionBestMatchedMap);
        }

        return weight;
    }

    /**
     * Adds 1 for every pair of parameters with equal key and value, checked across all pairs, so a
     * parameter repeated in rule2 counts once per repeat.
     */
    private long calculateWeightForCustomRuleParams(UiCustomRule rule1, UiCustomRule rule2)
    {
        long weight = 0;
        List<UiCustomRuleParameter> params1 = rule1.getParameters();
        List<UiCustomRuleParameter> params2 = rule2.getParameters();
        for (UiCustomRuleParameter param1 : params1)
        {
            for (UiCustomRuleParameter param2 : params2)
            {
                if (param1.getKey().equals(param2.getKey()) && param1.getValue().equals(param2.getValue()))
                {
                    weight += 1L;
                }
            }
        }

        return weight;
    }


    /**
     * i is the rule's place in the full list; rules of neither kind, null entries included, go
     * into neither list.
     */
    private void extractMultiTypeRuleList(List<UiRule> list, List<RuleWrapper> standardRuleList,
            List<RuleWrapper> customRuleList)
    {
        for (int i = 0; i < list.size(); i++)
        {
            UiRule uiRule = list.get(i);
            if (uiRule instanceof UiStandardRule)
            {
                standardRuleList.add(new RuleWrapper(i, uiRule));
            }
            else if (uiRule instanceof com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule)
            {
                customRuleList.add(new RuleWrapper(i, uiRule));
            }
        }
    }

    /**
     * Every rule becomes a complete-diff entry with only its own side's position set, list1's
     * rules first and then list2's, keyed from "0"; null or empty lists add nothing.
     */
    @Override
    public Diff buildCompleteDiff(List<RuleWrapper> list1, List<RuleWrapper> list2)
    {
        DiffBuilder diffBuilder = Diff.builder().completeDiff();
        int i = 0;
        if (!CollectionUtils.isEmpty(list1))
        {
            for (RuleWrapper ruleWrapper : list1)
            {
                diffBuilder.appendSubDiff(Integer.toString(i),
                        Diff.builder().completeDiff().storeIdx(ruleWrapper.getIndex(), null).build());
                i++;
            }
        }
        
        if (!CollectionUtils.isEmpty(list2))
        {
            for (RuleWrapper ruleWrapper : list2)
            {
                diffBuilder.appendSubDiff(Integer.toString(i),
                        Diff.builder().completeDiff().storeIdx(null, ruleWrapper.getIndex()).build());
                i++;
            }
        }
        
        return diffBuilder.build();
    }

}
