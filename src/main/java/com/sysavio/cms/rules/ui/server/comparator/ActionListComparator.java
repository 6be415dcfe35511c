/*
 * Compares two lists of rule actions: it scores how alike any two actions are and, from the
 * pairings it is given, builds a diff tree. Scoring and diffing both choose a message-action path
 * or a modify-action path based only on whether the first action carries a MESSAGE parameter, so
 * the second action's kind never decides the path. Matched pairs get per-field sub-diffs under
 * labels such as RULE_ACTION_OPERATOR. Actions left unpaired on either side are marked wholly
 * different, and the index for the missing side is left null.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.ActionParams;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff.DiffBuilder;

import java.util.ArrayList;
import java.util.List;

public class ActionListComparator extends WeightBasedListComparator<UIAction> {

    /**
     * A higher weight means a closer pair, and only action1 decides which scoring rule applies.
     */
    @Override
    public long calculateWeight(UIAction action1, UIAction action2) {
        if (action1.containsParam(ActionParams.MESSAGE)) {
            return calculateWeightForMessageAction(action1, action2);
        } else {
            return calculateWeightForModifyAction(action1, action2);
        }
    }

    /**
     * A message action scores at most 36: 22 for the same action name plus 14 for equal message
     * text.
     */
    private long calculateWeightForMessageAction(UIAction action1, UIAction action2) {
        long weight = 0;
        if (action1.getAction().equals(action2.getAction())) {
            weight += 22;
        }
        if (contrastActionParam(action1, action2, ActionParams.MESSAGE)) {
            weight += 14;
        }
        return weight;
    }

    /**
     * The left-hand display name carries the most weight. Example: equal DISPLAYNAMELHS, action
     * and VALUE, a different DISPLAYNAMERHS and no VALUE2 on either side give 35 + 22 + 14 = 71,
     * out of a possible 94.
     */
    private long calculateWeightForModifyAction(UIAction action1, UIAction action2) {
        long weight = 0;
        if (contrastActionParam(action1, action2, ActionParams.DISPLAYNAMELHS)) {
            weight += 35;
        }
        if (action1.getAction().equals(action2.getAction())) {
            weight += 22;
        }
        if (contrastActionParam(action1, action2, ActionParams.DISPLAYNAMERHS)) {
            weight += 14;
        }
        if (contrastActionParam(action1, action2, ActionParams.VALUE)) {
            weight += 14;
        }
        if (contrastActionParam(action1, action2, ActionParams.VALUE2)) {
            weight += 9;
        }
        return weight;
    }

    /**
     * True only when both actions carry the parameter and its values are equal; if either side
     * lacks it, or both do, the result is no match.
     */
    private boolean contrastActionParam(UIAction action1, UIAction action2, ActionParams param) {
        if (action1.containsParam(param) && action2.containsParam(param)) {
            if (action1.getParam(param).getValue().equals(action2.getParam(param).getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sub-diffs for matched pairs are built first, then one entry for each unmatched index: an
     * index of list1 found in no pair becomes a removed entry, and an unmatched index of list2
     * becomes an added entry.
     */
    @Override
    public Diff getEachNodeDiff(List<UIAction> list1, List<UIAction> list2, List<WeightIndexMap> bestMatchedIdxMap) {
        Diff.DiffBuilder diffBuilder = Diff.builder();
        List<Diff> diffList1 = new ArrayList<>();
        List<Diff> diffList2 = new ArrayList<>();

        //by weight
        for (WeightIndexMap w: bestMatchedIdxMap) {
            UIAction action1 = list1.get(w.getIdx1());
            UIAction action2 = list2.get(w.getIdx2());
            // Storing both indices lets the caller tie each sub-diff back to its positions in the
            // two lists.
            DiffBuilder subDiffBuilder = Diff.builder().storeIdx(w.getIdx1(), w.getIdx2());
            if (action1.containsParam(ActionParams.MESSAGE)) {
                compareMessageAction(action1, action2, subDiffBuilder);
            } else {
                compareModifyAction(action1, action2, subDiffBuilder);
            }
            diffList1.add(subDiffBuilder.build());
        }

        //removed or added
        for (int i = 0; i < list1.size(); i++) {
            WeightIndexMap matchedIndxMap = WeightIndexMap.getByIdx1(i, bestMatchedIdxMap);
            if (matchedIndxMap == null) {
                diffList1.add(Diff.builder().completeDiff().storeIdx(i, null).build());
            }
        }

        for (int j = 0; j < list2.size(); j++) {
            WeightIndexMap matchedIndxMap = WeightIndexMap.getByIdx2(j, bestMatchedIdxMap);
            if (matchedIndxMap == null) {
                diffList2.add(Diff.builder().completeDiff().storeIdx(null, j).build());
            }
        }

        // The two lists are sorted separately because every entry in diffList1 has an idx1 and
        // every entry in diffList2 has an idx2, while the other index may be null and could not be
        // compared. Example: with lists of size 3 and 3 and pairs (0,1) and (2,0), the result is
        // (0,1), (1,null), (2,0), then (null,2).
        diffList1.sort((d1, d2) -> d1.getIdx1().compareTo(d2.getIdx1()));
        diffList2.sort((d1, d2) -> d1.getIdx2().compareTo(d2.getIdx2()));

        // Added entries therefore always come after the entries ordered by list1.
        diffList1.addAll(diffList2);
        return diffBuilder.setSubDiff(diffList1).build();
    }

    public void compareMessageAction(UIAction action1, UIAction action2, DiffBuilder diffBuilder) {
        diffBuilder.appendSubDiff("RULE_ACTION_OPERATOR", simpleTextComparator.compare(action1.getAction(), action2.getAction()))
                .appendSubDiff("RULE_ACTION_RIGHT", simpleTextComparator.compare(action1.getParam(ActionParams.MESSAGE).getValue(), action2.getParam(ActionParams.MESSAGE).getValue()));
    }

    private void compareModifyAction(UIAction action1, UIAction action2, DiffBuilder diffBuilder) {
        // The left side is compared as text only when both actions have DISPLAYNAMELHS; if either
        // lacks it, or both do, the entry is a complete diff.
        diffBuilder.appendSubDiff("RULE_ACTION_LEFT",
                action1.containsParam(ActionParams.DISPLAYNAMELHS) && action2.containsParam(ActionParams.DISPLAYNAMELHS)
                        ? simpleTextComparator.compare(
                                action1.getParam(ActionParams.DISPLAYNAMELHS).getValue(),
                                action2.getParam(ActionParams.DISPLAYNAMELHS).getValue())
                        : Diff.builder().completeDiff().build())
                .appendSubDiff("RULE_ACTION_OPERATOR",
                        simpleTextComparator.compare(
                                action1.getAction(),
                                action2.getAction()));

        // The right side is either a field reference (DISPLAYNAMERHS) or a literal value (VALUE);
        // these flags decide whether the two right sides are of the same kind.
        boolean isFieldType1 = action1.containsParam(ActionParams.DISPLAYNAMERHS);
        boolean isFieldType2 = action2.containsParam(ActionParams.DISPLAYNAMERHS);
        boolean isValueType1 = action1.containsParam(ActionParams.VALUE);
        boolean isValueType2 = action2.containsParam(ActionParams.VALUE);

        if (isFieldType1 == isFieldType2 && isValueType1 == isValueType2) {
            // When an action has both parameters, the field reference takes precedence over the
            // value.
            if (isFieldType1 && isFieldType2) {
                diffBuilder.appendSubDiff("RULE_ACTION_RIGHT", simpleTextComparator.compare(action1.getParam(ActionParams.DISPLAYNAMERHS).getValue(),
                        action2.getParam(ActionParams.DISPLAYNAMERHS).getValue()));
            } else if (isValueType1 && isValueType2) {
                diffBuilder
                        .appendSubDiff("RULE_ACTION_RIGHT", simpleTextComparator.compare(action1.getParam(ActionParams.VALUE).getValue(),
                                action2.getParam(ActionParams.VALUE).getValue()));
                // RULE_ACTION_RIGHT2 is compared when both actions have VALUE2, marked as a
                // complete diff when only one has it, and left out when neither does.
                if (action1.containsParam(ActionParams.VALUE2) && action2.containsParam(ActionParams.VALUE2)) {
                    diffBuilder.appendSubDiff("RULE_ACTION_RIGHT2", simpleTextComparator.compare(action1.getParam(ActionParams.VALUE2).getValue(),
                            action2.getParam(ActionParams.VALUE2).getValue()));
                } else if (action1.containsParam(ActionParams.VALUE2) != action2.containsParam(ActionParams.VALUE2)) {
                    diffBuilder.appendSubDiff("RULE_ACTION_RIGHT2", Diff.builder().completeDiff().build());
                }
            } else {
                // Neither side has a field or value on the right, so the right side counts as
                // wholly the same.
                diffBuilder.appendSubDiff("RULE_ACTION_RIGHT", Diff.builder().completeSame().build());
            }
        } else {
            // The right sides are of different kinds, so no text comparison is attempted.
            diffBuilder.appendSubDiff("RULE_ACTION_RIGHT", Diff.builder().completeDiff().build());
        }
    }

    /**
     * Ignores both lists and always reports a complete diff.
     */
    @Override
    public Diff buildCompleteDiff(List<UIAction> list1, List<UIAction> list2) {
        return Diff.builder().completeDiff().build();
    }
}
