/*
 * A tree of comparison results. Each node holds the item's index in the left revision (idx1) and
 * right revision (idx2), where null means the item is absent on that side. Each node also holds
 * flags for wholly different and wholly same, plus ordered, keyed sub-diffs. Instances come only
 * from DiffBuilder. build() copies the builder state and then derives the flags bottom-up from the
 * children, unless a flag was set explicitly.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Diff implements IsSerializable {

    private Integer idx1;

    private Integer idx2;

    private boolean isCompleteDiff;

    private boolean isCompleteSame;

    private Map<String, Diff> subDiffs;

    private Diff() {

    }

    public static DiffBuilder builder() {
        return new DiffBuilder();
    }

    public Integer getIdx1() {
        return idx1;
    }

    public Integer getIdx2() {
        return idx2;
    }

    /**
     * Returns idx1 for the left revision and idx2 for the right. It is null when the item does not
     * exist on that side.
     */
    public Integer getCurrentIndex(boolean isLeft) {
        if (isLeft) {
            return idx1;
        }
        return idx2;
    }

    public boolean isLeftEmpty() {
        if (idx1 == null) {
            return true;
        }
        return false;
    }

    public boolean isRightEmpty() {
        if (idx2 == null) {
            return true;
        }
        return false;
    }

    public boolean isCompleteDiff() {
        return isCompleteDiff;
    }

    public boolean isCompleteSame() {
        return isCompleteSame;
    }

    public Map<String, Diff> getSubDiffs() {
        return subDiffs;
    }

    /**
     * Linear scan that returns the first sub-diff, in map order, whose left or right index equals
     * idx, or null when none matches. idx must not be null because it is unboxed.
     */
    public static Diff getByIdx(Integer idx, Map<String, Diff> subDiffs, boolean isLeft) {
        if (isLeft) {
            for (Diff diff : subDiffs.values()) {
                if (diff.getIdx1() != null && diff.getIdx1().intValue() == idx.intValue()) {
                    return diff;
                }
            }
        } else {
            for (Diff diff : subDiffs.values()) {
                if (diff.getIdx2() != null && diff.getIdx2().intValue() == idx.intValue()) {
                    return diff;
                }
            }
        }
        return null;
    }

    /**
     * An explicitly set flag is kept, and the children are not visited. Otherwise this node is
     * completely the same when every child is, which holds vacuously with no children. It is
     * completely different only when it has at least one child and every child is completely
     * different. Example: children [same, same] give same; [diff, diff] give diff; [diff, same]
     * give neither. subDiffs is read here, so a Diff built with no flag must have sub-diffs set.
     */
    private Diff checkIfCompleteSameOrCompleteDiff() {
        if (isCompleteDiff || isCompleteSame) {
            return this;
        }
        isCompleteSame = true;
        // complete same?
        for (Diff subDiff : subDiffs.values()) {
            if (!subDiff.checkIfCompleteSameOrCompleteDiff().isCompleteSame) {
                isCompleteSame = false;
                break;
            }
        }
        // Starts true only when there are children, so an empty map never counts as completely
        // different.
        isCompleteDiff = !subDiffs.isEmpty();
        // complete diff?
        for (Diff subDiff : subDiffs.values()) {
            if (!subDiff.checkIfCompleteSameOrCompleteDiff().isCompleteDiff) {
                isCompleteDiff = false;
                return this;
            }
        }
        return this;
    }

    public static class DiffBuilder {

        private Integer idx1;

        private Integer idx2;

        private boolean isCompleteDiff;

        private boolean isCompleteSame;

        private Map<String, Diff> subDiffs;

        /**
         * Either index may be null to mark the item as absent from that revision.
         */
        public DiffBuilder storeIdx(Integer idx1, Integer idx2) {
            this.idx1 = idx1;
            this.idx2 = idx2;
            return this;
        }

        /**
         * completeDiff and completeSame exclude each other; whichever is called last wins. Either
         * one skips the derivation in build().
         */
        public DiffBuilder completeDiff() {
            this.isCompleteSame = false;
            this.isCompleteDiff = true;
            return this;
        }

        public DiffBuilder completeSame() {
            this.isCompleteSame = true;
            this.isCompleteDiff = false;
            return this;
        }

        /**
         * Creates an insertion-ordered map on first use, so the panels show sub-diffs in the order
         * they were appended. Reusing a key replaces the earlier entry.
         */
        public DiffBuilder appendSubDiff(String key, Diff subDiff) {
            if (this.subDiffs == null) {
                this.subDiffs = new LinkedHashMap<String, Diff>();
            }
            this.subDiffs.put(key ,subDiff);
            return this;
        }

        /**
         * Keys the list entries "0", "1", ... in list order, replacing any sub-diffs added
         * earlier.
         */
        public DiffBuilder setSubDiff(List<Diff> diffList) {
            Map<String, Diff> map = new LinkedHashMap<String, Diff>();
            int i = 0;
            for (Diff diff : diffList) {
                map.put(Integer.toString(i), diff);
                i++;
            }
            this.subDiffs = map;
            return this;
        }

        /**
         * Stores the caller's map itself rather than a copy.
         */
        public DiffBuilder setSubDiff(Map<String, Diff> subDiffs) {
            this.subDiffs = subDiffs;
            return this;
        }

        /**
         * Derivation runs after all fields are copied, so the flags reflect the final sub-diffs.
         */
        public Diff build() {
            Diff diff =  new Diff();
            diff.idx1 = this.idx1;
            diff.idx2 = this.idx2;
            diff.isCompleteDiff = this.isCompleteDiff;
            diff.isCompleteSame = this.isCompleteSame;
            diff.subDiffs = this.subDiffs;
            diff.checkIfCompleteSameOrCompleteDiff();
            return diff;
        }
    }

}
