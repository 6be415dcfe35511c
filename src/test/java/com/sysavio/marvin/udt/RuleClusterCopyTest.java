package com.sysavio.marvin.udt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;

/**
 * EN5: the rule cache sends a changed rule set to the other cluster nodes as a serialized
 * UpdateRulesCacheMessage (Hazelcast topic DistributedRulesTopic); a standard rule that the engine
 * has already run (its condition tree built) goes with its conditions, and the receiving node
 * builds the tree again.
 */
public class RuleClusterCopyTest {

    @Test
    public void ranStandardRuleSerializesWithItsConditions() throws Exception {
        TreStandardRule rule = new TreStandardRule(new ArrayList<TreAction>(), TreRule.RuleType.STANDARD_RULE,
                new ExpValue(new PredicateRightValue("/Fields/Name", "PACKAGE", FieldType.ASSET,
                        new ArrayList<String>(Arrays.asList("News")), LogicalOperator.EQUAL, false)));
        assertNotNull(rule.getConditionAsTree().getRoot());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(rule);
        }
        TreStandardRule copy = (TreStandardRule) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("/Fields/Name", ((ExpValue) copy.getConditions()).getPredicate().getFieldLeft());
        assertNotNull(copy.getConditionAsTree().getRoot());
    }
}
