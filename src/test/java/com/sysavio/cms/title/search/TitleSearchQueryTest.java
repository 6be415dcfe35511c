/*
 * Checks how the title search handles criteria. TitleSearchQuery.value turns a raw string into the
 * type of the named property, condition takes one criterion plus a parameter list, and
 * TitleSearchService.quickSearch takes free text. Refusal is expected as IllegalArgumentException
 * from value and condition, or as InvalidSrchException from quickSearch.
 */
package com.sysavio.cms.title.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.titlefilter.CriteriaMode;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * PC1, PC2, CS4 (the rules of the title search's criteria): a title property's value takes the
 * property's type, and a value of another type, an unknown property, a field type the search
 * cannot reach or an empty quick search is refused rather than matching everything or nothing.
 */
public class TitleSearchQueryTest {

    /**
     * Builds a criterion with one predicate on the given field, operator and field type, passing
     * an empty second argument and false as the last flag; calling it with no values yields an
     * empty value list, which is used below as the empty criterion.
     */
    private static ExpValue title(String field, LogicalOperator operator, FieldType type, String... values) {
        return new ExpValue(new PredicateRightValue(field, "", type, Arrays.asList(values), operator, false));
    }

    @Test
    public void valuesTakeThePropertysType() {
        // The leading space in " 42" shows whitespace is tolerated, and equality with
        // Long.valueOf(42) requires the result to be a Long, not an Integer or a String.
        assertEquals(Long.valueOf(42), TitleSearchQuery.value("id", " 42"));
        // A date without a time is expected at midnight, while the next line shows that a full
        // date-time keeps its time.
        assertEquals(Timestamp.valueOf("2026-01-02 00:00:00"), TitleSearchQuery.value("createDate", "2026-01-02"));
        assertEquals(Timestamp.valueOf("2026-01-02 03:04:05"), TitleSearchQuery.value("createDate", "2026-01-02 03:04:05"));
        assertEquals("DISTRIBUTED", TitleSearchQuery.value("distributionStatus", "DISTRIBUTED"));
        // Three inputs must each be rejected: a non-numeric id, a date in another format, and a
        // date with month 13 and day 45; each message must contain the property name.
        for (String[] wrong : new String[][] { { "id", "x1" }, { "createDate", "02/01/2026" }, { "createDate", "2026-13-45" } }) {
            try {
                TitleSearchQuery.value(wrong[0], wrong[1]);
                fail(wrong[0] + " took " + wrong[1]);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(wrong[0]));
            }
        }
    }

    @Test
    public void unknownFieldsAndEmptyQuickSearchesAreRefused() throws Exception {
        // One MASTER-mode query and one parameter list are reused for all four criteria.
        TitleSearchQuery query = new TitleSearchQuery(CriteriaMode.MASTER);
        List<Object> parameters = new ArrayList<Object>();
        // The four refused cases are an unknown property, a property of the LICENSE field type, a
        // REGEX operator on status, and status with no value at all.
        for (ExpValue criteria : new ExpValue[] { title("noSuchField", LogicalOperator.EQUAL, FieldType.PMM_TITLE, "1"),
                title("licenseId", LogicalOperator.EQUAL, FieldType.LICENSE, "1"),
                title("status", LogicalOperator.REGEX, FieldType.PMM_TITLE, "C.*"),
                title("status", LogicalOperator.EQUAL, FieldType.PMM_TITLE) }) {
            try {
                query.condition(criteria, parameters);
                fail("searched " + criteria.getPredicate().getFieldLeft());
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
        try {
            // A quick search of blanks only counts as empty and must raise InvalidSrchException
            // instead of running.
            TitleSearchService.quickSearch("  ", CriteriaMode.MASTER);
            fail("an empty quick search ran");
        } catch (InvalidSrchException expected) {
            // refused
        }
    }
}
