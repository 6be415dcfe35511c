/*
 * Builds parameterised PostgreSQL for one title search. The constructor fixes the joins and the
 * base WHERE for the criteria mode. The chained filters (partners, titles, sites, siteStatus,
 * where) each append an AND clause to the shared where text and push its values onto
 * whereParameters in marker order. select, count or countBySite then emit the statement and copy
 * those values into the caller's list, with select adding its column values before them and its
 * sort and paging values after, so every value lines up with its ?. Filters must be applied before
 * a statement is produced, or they reach only later statements.
 */
package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateComplex;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.pg.PgConditionBuilder;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQL of one title search over the stored titles: the pmm_title rows (t) of the criteria mode
 * (master titles, series titles or site copies; logically deleted titles never), their metadata
 * documents (mdm: mdm_metadata, or mdm_metadata_copy for site copies) and the distribution site
 * row of a site copy (st), whose status and its time are a site copy's distribution status.
 * Metadata criteria (FieldType.ASSET) are the metadata manager's PostgreSQL conditions on the
 * document; title and site criteria name the title's properties. Every value is a parameter.
 */
class TitleSearchQuery {

    /**
     * Maps API property names to SQL columns, some of them in the site copy's st row; a property
     * absent here cannot be filtered or sorted on (titleColumn throws), while selecting it yields
     * NULL.
     */
    private static final Map<String, String> TITLE_COLUMNS = new HashMap<String, String>();
    /**
     * Read only in SITE mode, where these properties take the site copy's row instead:
     * distributionStatus becomes st.status, an ordinal, rather than t.distribution_status.
     */
    private static final Map<String, String> SITE_COLUMNS = new HashMap<String, String>();
    /**
     * Properties bound as Long and never matched case-insensitively.
     */
    private static final List<String> NUMBERS = Arrays.asList("id", "contentClassId", "partnerId", "documentId",
            "originalId", "distributionSiteId");
    /**
     * Properties bound as Timestamp, selected through to_char and never matched
     * case-insensitively.
     */
    private static final List<String> DATES = Arrays.asList("lastModifiedTime", "retirementDate", "createDate",
            "distributionDate", "statusUpdateTime", "distributionStatusUpdatedTime");
    /**
     * A title without a metadata row leaves mdm.document NULL, so xpath_exists gives NULL;
     * COALESCE turns it into FALSE, placing such titles among the non-series titles instead of
     * dropping them from every mode.
     */
    private static final String SERIES_ROOT = "COALESCE(xpath_exists('/ECMFSpec/Series', mdm.document), FALSE)";

    static {
        TITLE_COLUMNS.put("id", "t.id");
        TITLE_COLUMNS.put("contentClassId", "t.content_class_id");
        TITLE_COLUMNS.put("partnerId", "t.partner_id");
        TITLE_COLUMNS.put("status", "t.status");
        TITLE_COLUMNS.put("distributionStatus", "t.distribution_status");
        TITLE_COLUMNS.put("processingStatus", "t.processing_status");
        TITLE_COLUMNS.put("externalLocation", "t.external_location");
        TITLE_COLUMNS.put("documentId", "t.document_id");
        TITLE_COLUMNS.put("originalId", "t.original_id");
        TITLE_COLUMNS.put("originalVersion", "t.original_version");
        TITLE_COLUMNS.put("lastModifiedTime", "t.last_modified_time");
        TITLE_COLUMNS.put("retirementDate", "t.retirement_date");
        TITLE_COLUMNS.put("createDate", "t.create_date");
        TITLE_COLUMNS.put("distributionDate", "t.distribution_date");
        TITLE_COLUMNS.put("distributionSiteId", "st.site_id");
        TITLE_COLUMNS.put("statusUpdateTime", "st.status_updated_time");
        TITLE_COLUMNS.put("distributionFailureReason", "st.failure_reason");
        SITE_COLUMNS.put("distributionStatus", "st.status");
        SITE_COLUMNS.put("distributionStatusUpdatedTime", "st.status_updated_time");
    }

    private final boolean site;

    private final String from;
    /**
     * A NULL status still passes; NULL <> 'DELETED' alone would be NULL and drop the row.
     */
    private final StringBuilder where = new StringBuilder("(t.status IS NULL OR t.status <> 'DELETED')");
    /**
     * Values of the ? markers in where, in the same order.
     */
    private final List<Object> whereParameters = new ArrayList<Object>();

    TitleSearchQuery(CriteriaMode mode) {
        site = mode == CriteriaMode.SITE;
        // Both joins are LEFT, so a title without metadata or without a distribution site row
        // still appears, with NULL mdm and st columns.
        from = " FROM pmm_title t LEFT JOIN " + (site ? "mdm_metadata_copy" : "mdm_metadata")
                + " mdm ON mdm.document_id = t.document_id LEFT JOIN sites_distsitetitle st ON st.titleid = t.id";
        // Site copies are the rows with an original_id; otherwise only originals remain, and
        // SERIES keeps those whose document has the series root while every other mode keeps the
        // rest.
        if (site) {
            where.append(" AND t.original_id IS NOT NULL");
        } else {
            where.append(" AND t.original_id IS NULL AND ").append(mode == CriteriaMode.SERIES ? "" : "NOT ").append(SERIES_ROOT);
        }
    }

    /** Only titles of these partners; null or empty: of any partner. */
    TitleSearchQuery partners(Collection<Long> partnerIds) {
        // An empty list would give "IN ()", so it is treated like null.
        if (partnerIds != null && !partnerIds.isEmpty()) {
            where.append(" AND t.partner_id IN ").append(markers(partnerIds, whereParameters));
        }
        return this;
    }

    /** Only these titles (none for an empty list); null: any. */
    TitleSearchQuery titles(Collection<Long> titleIds) {
        // Unlike partners, an empty list matches nothing, written as " AND FALSE" instead of an
        // empty IN list.
        if (titleIds != null) {
            where.append(titleIds.isEmpty() ? " AND FALSE" : " AND t.id IN " + markers(titleIds, whereParameters));
        }
        return this;
    }

    /** Only site copies on these sites (none for an empty list); null: on any site. */
    TitleSearchQuery sites(Collection<Integer> siteIds, SiteType siteType) {
        if (siteIds == null) {
            return this;
        }
        // Tracking sites are found through sites_tracksitetitle with EXISTS; any other site type
        // filters on the joined distribution site id.
        if (siteIds.isEmpty()) {
            where.append(" AND FALSE");
        } else if (siteType == SiteType.TRACKING_SITE) {
            where.append(" AND EXISTS (SELECT 1 FROM sites_tracksitetitle tr WHERE tr.site_title_id = t.id AND tr.site_id IN ")
                    .append(markers(siteIds, whereParameters)).append(")");
        } else {
            where.append(" AND st.site_id IN ").append(markers(siteIds, whereParameters));
        }
        return this;
    }

    /** Only site copies in this distribution status (its ordinal); null: in any. */
    TitleSearchQuery siteStatus(Integer status) {
        if (status != null) {
            where.append(" AND st.status = ?");
            // The value is the ordinal that st.status holds, not the status name.
            whereParameters.add(status);
        }
        return this;
    }

    /** Only titles where the criteria tree holds; null: any. */
    TitleSearchQuery where(ExpNode criteria) {
        if (criteria != null) {
            where.append(" AND ").append(condition(criteria, whereParameters));
        }
        return this;
    }

    /** The ids of the titles and the value of each column, sorted and paged. */
    String select(List<SearchColumn> columns, SortingInfo sort, PagingInfo paging, List<Object> parameters) {
        // The select list's markers come first in the text, so its values are added to parameters
        // first.
        StringBuilder sql = new StringBuilder("SELECT t.id");
        for (SearchColumn column : columns) {
            // In SITE mode the two site properties come from st, distributionStatus as its status
            // name through a CASE on the ordinal.
            sql.append(", ").append(site && isTitleField(column.getFieldType()) && SITE_COLUMNS.containsKey(column.getFieldName())
                    ? siteColumn(column.getFieldName(), parameters) : column(column, parameters));
        }
        sql.append(from).append(" WHERE ").append(where);
        // Placed after the select list's values and before the sort and paging values, the order
        // in which their markers appear.
        parameters.addAll(whereParameters);
        sql.append(" ORDER BY ");
        // A null or empty sort name leaves t.id as the only sort key.
        if (sort != null && sort.getSortItemName() != null && !sort.getSortItemName().isEmpty()) {
            if (isTitleField(sort.getFieldType())) {
                sql.append(titleColumn(sort.getSortItemName()));
            } else {
                // xpath returns an array of nodes; its first element is the sort key, and a title
                // without that value sorts last.
                sql.append("(CAST(xpath(?, mdm.document) AS text[]))[1]");
                parameters.add(valueXpath(sort.getAssetType(), sort.getSortItemName()));
            }
            sql.append(sort.getOrder() == SortOrder.DESCENDING ? " DESC NULLS LAST, " : " ASC NULLS LAST, ");
        }
        // t.id always ends the ORDER BY, so ties keep a fixed order and pages neither overlap nor
        // skip rows.
        sql.append("t.id");
        // A count of 0 or less means no LIMIT or OFFSET; a negative start is clamped to 0.
        // Example: count 50, start 100 gives LIMIT 50 OFFSET 100.
        if (paging != null && paging.getMaxRecordCount() > 0) {
            sql.append(" LIMIT ? OFFSET ?");
            parameters.add(Integer.valueOf(paging.getMaxRecordCount()));
            parameters.add(Integer.valueOf(Math.max(0, paging.getStartIndex())));
        }
        return sql.toString();
    }

    /** How many titles there are. */
    String count(List<Object> parameters) {
        parameters.addAll(whereParameters);
        return "SELECT count(*)" + from + " WHERE " + where;
    }

    /** How many site copies there are on each distribution site. */
    String countBySite(List<Object> parameters) {
        parameters.addAll(whereParameters);
        // Titles without a distribution site row have a NULL st.site_id and are left out.
        return "SELECT st.site_id, count(*)" + from + " WHERE " + where + " AND st.site_id IS NOT NULL GROUP BY st.site_id";
    }

    /**
     * One marker per value: three values give "(?, ?, ?)"; an empty collection gives "()", which
     * every caller guards against.
     */
    private static String markers(Collection<?> values) {
        StringBuilder sql = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        return sql.append(")").toString();
    }

    /**
     * Adds the values as it writes the markers, so it must be called where those markers fall in
     * the text.
     */
    private static String markers(Collection<?> values, List<Object> parameters) {
        parameters.addAll(values);
        return markers(values);
    }

    private static boolean isTitleField(FieldType type) {
        return type == FieldType.PMM_TITLE || type == FieldType.SITE;
    }

    private static String titleColumn(String property) {
        String column = TITLE_COLUMNS.get(property);
        if (column == null) {
            throw new IllegalArgumentException("The title search knows no title field " + property);
        }
        return column;
    }

    /** A column's value: the metadata field's values (text[]), or the title property (dates as text). */
    private static String column(SearchColumn column, List<Object> parameters) {
        // Title properties that no column stores read as NULL, and dates are rendered as text in
        // one fixed format.
        if (isTitleField(column.getFieldType())) {
            String sql = TITLE_COLUMNS.get(column.getFieldName());
            if (sql == null) {
                // a property that no title stores (such as missingContent) has no value
                return "CAST(NULL AS text)";
            }
            return DATES.contains(column.getFieldName()) ? "to_char(" + sql + ", 'YYYY-MM-DD HH24:MI:SS')" : sql;
        }
        // Fields of any other type have no value in this search and read as NULL rather than
        // failing the query.
        if (column.getFieldType() != null && column.getFieldType() != FieldType.ASSET) {
            return "CAST(NULL AS text)";
        }
        // The xpath is bound as a parameter; the column yields all of the field's values as a text
        // array.
        parameters.add(valueXpath(column.getSectionType(), column.getFieldName()));
        return "CAST(xpath(?, mdm.document) AS text[])";
    }

    /** A site copy's column value: its status as the status name, its time as text. */
    private static String siteColumn(String property, List<Object> parameters) {
        String sql = SITE_COLUMNS.get(property);
        // Only the two SITE_COLUMNS keys reach here: the time is formatted as text and the status
        // becomes its name.
        return DATES.contains(property) ? "to_char(" + sql + ", 'YYYY-MM-DD HH24:MI:SS')" : statusName(sql, parameters);
    }

    /** The name of the distribution status whose ordinal the column holds. */
    private static String statusName(String column, List<Object> parameters) {
        // For an enum of two constants this gives "CASE st.status WHEN 0 THEN ? WHEN 1 THEN ? END"
        // with the names bound in ordinal order; an ordinal not listed gives NULL.
        StringBuilder sql = new StringBuilder("CASE " + column);
        for (DistributionStatus status : DistributionStatus.values()) {
            sql.append(" WHEN ").append(status.ordinal()).append(" THEN ?");
            parameters.add(status.name());
        }
        return sql.append(" END").toString();
    }

    /** The xpath of the field's text in the document, as the metadata manager's conditions build it. */
    static String valueXpath(String section, String field) {
        String xpath = new FieldXpath(section, field).getXpath();
        String lastStep = xpath.substring(xpath.lastIndexOf('/') + 1);
        // A path whose last step is /Name gets /text() appended; one ending in an attribute such
        // as @id, or in a function step ending in "()", is kept as it is.
        return (lastStep.startsWith("@") || lastStep.endsWith("()")) ? xpath : xpath + "/text()";
    }

    String condition(ExpNode node, List<Object> parameters) {
        if (node instanceof ExpValue) {
            return condition(((ExpValue) node).getPredicate(), parameters);
        }
        // Any node that is not an ExpValue is taken to be an ExpList; another type throws
        // ClassCastException.
        ExpList list = (ExpList) node;
        if (list.isEmpty()) {
            // An empty group places no restriction.
            return "TRUE";
        }
        StringBuilder sql = new StringBuilder("(");
        for (int i = 0; i < list.getNodes().size(); i++) {
            // Children are joined with the list's own SQL operator: two children under AND give
            // "(a AND b)".
            sql.append(i == 0 ? "" : " " + list.getSqlOperator() + " ").append(condition(list.getNodes().get(i), parameters));
        }
        return sql.append(")").toString();
    }

    private String condition(Predicate predicate, List<Object> parameters) {
        if (predicate instanceof PredicateComplex) {
            // Starting with TRUE keeps the text valid when there are no children, giving "(TRUE)".
            StringBuilder sql = new StringBuilder("(TRUE");
            List<Predicate> children = ((PredicateComplex) predicate).getChildren();
            for (Predicate child : children == null ? new ArrayList<Predicate>() : children) {
                sql.append(" AND ").append(condition(child, parameters));
            }
            sql.append(")");
            return Boolean.TRUE.equals(predicate.getNot()) ? not(sql.toString()) : sql.toString();
        }
        FieldType type = predicate.getFieldTypeLhs();
        if (type == null || type == FieldType.ASSET) {
            // Metadata predicates, and those without a type, are written by the metadata manager's
            // builder, which adds its own values to parameters.
            return new ConditionBuilderFactory().getCondition(predicate, parameters, false);
        }
        if (!isTitleField(type)) {
            throw new IllegalArgumentException("The title search cannot search " + type + " fields (" + predicate.getFieldLeft() + ")");
        }
        return titleCondition(predicate, parameters);
    }

    /**
     * A condition on a title property. A negated test (not equal, not in, does not contain...)
     * holds for a title that has no value.
     */
    private String titleCondition(Predicate predicate, List<Object> parameters) {
        String property = predicate.getFieldLeft();
        // In SITE mode the site properties read st; every other property must be in TITLE_COLUMNS.
        String column = site && SITE_COLUMNS.containsKey(property) ? SITE_COLUMNS.get(property) : titleColumn(property);
        LogicalOperator operator = predicate.getSearchComplientOperator();
        switch (operator) {
        // Emptiness is tested as NULL, so an empty string does not count as empty.
        case ISNULL:
        case ISEMPTY:
            return column + " IS NULL";
        case ISNOTNULL:
        case ISNOTEMPTY:
            return column + " IS NOT NULL";
        case EQUAL:
            return compare(predicate, column, "=", parameters);
        case NOTEQUAL:
            // Negated tests wrap the positive one in not(), so a title whose column is NULL passes
            // them.
            return not(compare(predicate, column, "=", parameters));
        case LESSTHAN:
            return compare(predicate, column, "<", parameters);
        case GREATERTHAN:
            return compare(predicate, column, ">", parameters);
        case LESSTHANEQUAL:
            return compare(predicate, column, "<=", parameters);
        case GREATERTHANEQUAL:
            return compare(predicate, column, ">=", parameters);
        case IN:
            return in(predicate, column, parameters);
        case NOTIN:
            return not(in(predicate, column, parameters));
        case CONTAINS:
            return like(predicate, column, "%", "%", parameters);
        case DOESNOTCONTAIN:
            return not(like(predicate, column, "%", "%", parameters));
        case STARTSWITH:
            return like(predicate, column, "", "%", parameters);
        case DOESNOTSTARTWITH:
            return not(like(predicate, column, "", "%", parameters));
        case ENDSWITH:
            return like(predicate, column, "%", "", parameters);
        case DOESNOTENDWITH:
            return not(like(predicate, column, "%", "", parameters));
        default:
            throw new IllegalArgumentException("The title search cannot test " + property + " with " + operator);
        }
    }

    private static String not(String condition) {
        // For a NULL column the test is NULL; COALESCE makes it FALSE, so NOT turns it into TRUE.
        return "NOT COALESCE(" + condition + ", FALSE)";
    }

    private static List<String> values(Predicate predicate) {
        List<String> values = predicate instanceof PredicateRightValue ? ((PredicateRightValue) predicate).getValue() : null;
        // A test needs at least one value and no null among them; otherwise
        // IllegalArgumentException names the field and operator.
        if (values == null || values.isEmpty() || values.contains(null)) {
            throw new IllegalArgumentException("The test of " + predicate.getFieldLeft() + " with "
                    + predicate.getOperator() + " needs a value");
        }
        return values;
    }

    private boolean ignoresCase(Predicate predicate) {
        // upper() is applied only to text, so numbers, dates and a site status, bound as Long,
        // Timestamp and an ordinal, are compared exactly.
        return predicate.getIgnoreCase() && !NUMBERS.contains(predicate.getFieldLeft())
                && !DATES.contains(predicate.getFieldLeft()) && !isSiteStatus(predicate.getFieldLeft());
    }

    private boolean isSiteStatus(String property) {
        return site && "distributionStatus".equals(property);
    }

    /** The value in the property's type; a site copy's status as the ordinal that st.status holds. */
    private Object typedValue(String property, String text) {
        // The status name is trimmed; an unknown name makes valueOf throw
        // IllegalArgumentException.
        return isSiteStatus(property) ? Integer.valueOf(DistributionStatus.valueOf(text.trim()).ordinal()) : value(property, text);
    }

    private String compare(Predicate predicate, String column, String operator, List<Object> parameters) {
        // Only the first value is used.
        parameters.add(typedValue(predicate.getFieldLeft(), values(predicate).get(0)));
        return ignoresCase(predicate) ? "upper(" + column + ") " + operator + " upper(?)" : column + " " + operator + " ?";
    }

    private String in(Predicate predicate, String column, List<Object> parameters) {
        // An explicitly empty list matches nothing; this is checked before values(), which would
        // throw on it.
        if (predicate instanceof PredicateRightValue && ((PredicateRightValue) predicate).getValue() != null
                && ((PredicateRightValue) predicate).getValue().isEmpty()) {
            return "FALSE"; // in none of no values, such as the offer content classes where there are none
        }
        List<Object> typed = new ArrayList<Object>();
        for (String value : values(predicate)) {
            typed.add(typedValue(predicate.getFieldLeft(), value));
        }
        if (ignoresCase(predicate)) {
            StringBuilder sql = new StringBuilder("upper(" + column + ") IN (");
            for (int i = 0; i < typed.size(); i++) {
                sql.append(i == 0 ? "upper(?)" : ", upper(?)");
            }
            parameters.addAll(typed);
            return sql.append(")").toString();
        }
        return column + " IN " + markers(typed, parameters);
    }

    private String like(Predicate predicate, String column, String prefix, String suffix, List<Object> parameters) {
        // Backslash is escaped first so the escapes added for % and _ are not doubled, making the
        // user's wildcards literal under LIKE's default backslash escape. Example: "5%_a" with
        // CONTAINS binds "%5\%\_a%".
        String value = values(predicate).get(0).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // A site status is matched by its name through the CASE, whose values are bound before the
        // pattern; other columns are cast to text so numbers and times can match too.
        String text = isSiteStatus(predicate.getFieldLeft()) ? statusName(column, parameters) : "CAST(" + column + " AS text)";
        parameters.add(prefix + value + suffix);
        return ignoresCase(predicate) ? "upper(" + text + ") LIKE upper(?)" : text + " LIKE ?";
    }

    /** The value in the property's type: a number, a time (yyyy-MM-dd[ HH:mm:ss] or milliseconds), else text. */
    static Object value(String property, String text) {
        // Numbers and times are parsed from the trimmed text; other text is returned untrimmed.
        String value = text.trim();
        if (NUMBERS.contains(property)) {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("The title field " + property + " takes a number, not " + text);
            }
        }
        if (DATES.contains(property)) {
            // Nine or more digits are read as epoch milliseconds; an eight-digit value such as
            // 20200105 goes on to the patterns and fails there.
            if (value.matches("\\d{9,}")) {
                return new Timestamp(Long.parseLong(value));
            }
            for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" }) {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                // Non-lenient parsing rejects out-of-range fields such as month 13; times are read
                // in the JVM's default time zone.
                format.setLenient(false);
                try {
                    // parse ignores text after the pattern, so the length must equal the pattern's
                    // without quotes: 19 for both time forms, 10 for the date. Example:
                    // "2020-01-05 10:00" has 16 characters, matches none and throws.
                    if (value.length() == pattern.replace("'", "").length()) {
                        return new Timestamp(format.parse(value).getTime());
                    }
                } catch (ParseException e) {
                    // the next pattern
                }
            }
            throw new IllegalArgumentException("The title field " + property + " takes a time (yyyy-MM-dd[ HH:mm:ss]), not " + text);
        }
        return text;
    }

    /** The document xpath of a metadata field, as the metadata manager's PostgreSQL conditions build it. */
    private static final class FieldXpath extends PgConditionBuilder {

        FieldXpath(String section, String field) {
            // The EQUAL ASSET predicate only gives the builder the section and field to build the
            // path from.
            super(new Predicate(field, section, FieldType.ASSET, LogicalOperator.EQUAL, false));
        }

        /**
         * Redeclaring the protected method in this nested class lets valueXpath in the enclosing
         * class call it, since the inherited one is declared in another package.
         */
        @Override
        protected String getXpath() {
            return super.getXpath();
        }
    }
}
