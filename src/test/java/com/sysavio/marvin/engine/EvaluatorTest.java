/*
 * Checks Evaluator.evaluateTitleFilter on titles built in memory. Each title is a Title whose
 * asset Group has a type and, for most, one Name field, wrapped in a TitleExt with no actions.
 * Conditions are RetOperand leaves holding an EQUAL predicate, either on an asset xpath or on a
 * field of the Title itself. RetOperator nodes join two leaves by AND or OR. Every call passes
 * rule set 1 and master mode, so the asset type decides whether the filter passes at all.
 */
package com.sysavio.marvin.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.ret.RetNode;
import com.ericsson.cms.criteria.ret.RetOperand;
import com.ericsson.cms.criteria.ret.RetOperator;
import com.ericsson.cms.criteria.ret.RetTree;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * EN1 (a rule set run on a title): the title-filter rules that decide whether a rule set's rules
 * run on a title (Evaluator.evaluateTitleFilter): the criteria-mode gate, AND/OR of conditions on
 * the title's metadata fields, and the refusal of a field that has no data type; conditions on the
 * title's own fields (id, status; their data types in DatatypeMapping.dat).
 */
public class EvaluatorTest {

    /**
     * This xpath is both stored on each test title's asset and named by nameIs conditions, so a
     * condition matches only when its value equals the stored name.
     */
    private static final String NAME = "/Fields/Title/Name";

    /**
     * JUnit 4 builds a new test object for each test method, so each test gets its own evaluator.
     */
    private final Evaluator evaluator = new Evaluator();

    @Test
    public void titleFieldConditionsJoinedByAndOr() throws Exception {
        TitleExt title = title("PACKAGE", "News");
        assertTrue(evaluator.evaluateTitleFilter(1, new RetTree(nameIs("News")), title, CriteriaMode.MASTER));
        assertFalse(evaluator.evaluateTitleFilter(1, new RetTree(nameIs("Sports")), title, CriteriaMode.MASTER));
        // AND needs both leaves: for a title named News the Sports leaf is false, so the tree is
        // false, while the next OR holds through its right leaf.
        assertFalse(evaluator.evaluateTitleFilter(1, tree("AND", nameIs("News"), nameIs("Sports")), title, CriteriaMode.MASTER));
        assertTrue(evaluator.evaluateTitleFilter(1, tree("OR", nameIs("Sports"), nameIs("News")), title, CriteriaMode.MASTER));
    }

    @Test
    public void seriesTitleIsNotRunByMasterRuleSet() throws Exception {
        // A SERIES asset fails even with a matching name, while an empty tree on a PACKAGE passes,
        // so in master mode the asset type, not the condition, decides the SERIES case.
        assertFalse(evaluator.evaluateTitleFilter(1, new RetTree(nameIs("News")), title("SERIES", "News"), CriteriaMode.MASTER));
        assertTrue(evaluator.evaluateTitleFilter(1, new RetTree(), title("PACKAGE", "News"), CriteriaMode.MASTER));
    }

    @Test(expected = EvaluatorException.class)
    public void fieldWithoutDataTypeIsRefused() throws Exception {
        // No data type is known for this xpath, and the evaluator throws rather than treating the
        // condition as false.
        evaluator.evaluateTitleFilter(1, new RetTree(condition("/Fields/NoSuchField", "x")), title("PACKAGE", "News"),
                CriteriaMode.MASTER);
    }

    @Test
    public void titleOwnFieldConditions() throws Exception {
        TitleExt title = title("PACKAGE", "News");
        // The title's status is never set, yet DRAFT matches and COMMITTED does not.
        assertTrue(evaluator.evaluateTitleFilter(1, new RetTree(titleField("status", "DRAFT")), title, CriteriaMode.MASTER));
        assertFalse(evaluator.evaluateTitleFilter(1, new RetTree(titleField("status", "COMMITTED")), title, CriteriaMode.MASTER));
        // This title is built apart from title() because its id comes from the constructor. It
        // still needs type PACKAGE to pass the master gate, but the id condition needs no Name
        // field.
        Title seven = new Title(7L);
        Group asset = new Group();
        asset.setType("PACKAGE");
        seven.setAsset(asset);
        TitleExt titleSeven = new TitleExt(seven, new ArrayList<TreAction>(), null);
        // The condition's value is the string 7, and it matches the long id 7.
        assertTrue(evaluator.evaluateTitleFilter(1, new RetTree(titleField("id", "7")), titleSeven, CriteriaMode.MASTER));
        assertFalse(evaluator.evaluateTitleFilter(1, new RetTree(titleField("id", "8")), titleSeven, CriteriaMode.MASTER));
    }

    private static RetOperand titleField(String field, String value) {
        // The empty section and the PMM_TITLE field type mark the predicate as naming a field of
        // the Title, not an asset xpath.
        return new RetOperand(new PredicateRightValue(field, "", FieldType.PMM_TITLE,
                new ArrayList<String>(Arrays.asList(value)), LogicalOperator.EQUAL, false));
    }

    private static TitleExt title(String assetType, String name) {
        Title t = new Title();
        Group asset = new Group();
        asset.setType(assetType);
        asset.addField(new Field(NAME, name));
        t.setAsset(asset);
        return new TitleExt(t, new ArrayList<TreAction>(), null);
    }

    private static RetOperand nameIs(String name) {
        return condition(NAME, name);
    }

    private static RetOperand condition(String xpath, String value) {
        // Section PACKAGE is the asset type title() is given in the tests that expect a match, and
        // the list holds the single value compared with EQUAL.
        return new RetOperand(new PredicateRightValue(xpath, "PACKAGE", FieldType.ASSET,
                new ArrayList<String>(Arrays.asList(value)), LogicalOperator.EQUAL, false));
    }

    private static RetTree tree(String operator, RetNode left, RetNode right) {
        // The operator is the string AND or OR, and both children are set before the node becomes
        // the tree's root.
        RetOperator node = new RetOperator(operator);
        node.setLeft(left);
        node.setRight(right);
        return new RetTree(node);
    }
}
