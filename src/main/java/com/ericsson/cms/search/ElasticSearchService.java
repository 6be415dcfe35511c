/*
 * Holds one transport client under this object's lock: start opens it, stop closes and clears it,
 * and getClient reopens it on demand. advancedSearch picks the index, builds the list of source
 * fields, turns the criteria tree into a query with toQuery, fetches one page and maps each hit to
 * a row whose values follow the field list. toQuery turns ExpList nodes into bool clauses and leaf
 * predicates into term, terms, range, wildcard, prefix, regexp or exists queries, wrapped in
 * must_not when a predicate is negated.
 */
package com.ericsson.cms.search;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateComplex;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.neptune.es.CmsTransportClient;

/**
 * Searches the Elasticsearch title indexes: a criteria tree becomes a bool query over the title
 * documents (one per title, its id the title id; a field of a metadata section is named
 * "section.field"), and each hit gives a row with the searched columns (or fields) in order.
 * The connection comes from ${com.sysavio.cms.product.dir}/conf/contentMgmt/ElasticSearch.properties.
 */
public class ElasticSearchService implements IElasticSearchService {

    private static final Logger logger = Logger.getLogger(ElasticSearchService.class);

    public static final String SERVICE_NAME = IElasticSearchService.class.getName();

    /**
     * Relative to the product directory, which start prepends, falling back to the working
     * directory.
     */
    private static final String PROPERTIES = "conf" + File.separator + "contentMgmt" + File.separator + "ElasticSearch.properties";
    private static final String ID = "id";
    /**
     * Used when the requested page size is zero or negative.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    private CmsTransportClient client;

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public synchronized void start() {
        // Only builds a client when none is open, so repeated starts keep a single connection.
        if (client == null) {
            client = new CmsTransportClient(System.getProperty("com.sysavio.cms.product.dir", ".") + File.separator + PROPERTIES);
        }
    }

    @Override
    public synchronized void stop() {
        if (client != null) {
            client.close();
            // Clearing the field lets a later getClient open a new connection after stop.
            client = null;
        }
    }

    /**
     * Shares the lock with start and stop, so callers never see a client mid-change; the nested
     * start call works because Java monitors are reentrant.
     */
    private synchronized CmsTransportClient getClient() {
        if (client == null) {
            start();
        }
        return client;
    }

    @Override
    public TitleSearchResult advancedSearch(ExpNode rootNode, SearchParameters params) {
        // The criteria mode takes precedence over the title index type when both are set.
        String index = params.getCriteriaMode() != null ? ElasticSearchUtil.getElasticSearchIndexName(params.getCriteriaMode())
                : ElasticSearchUtil.getElasticSearchIndexName(params.getTitleIndexType());
        // Search columns come first and plain fields after, and row values keep this order; a
        // column with section "meta" and field "title" followed by field "id" gives ["meta.title",
        // "id"].
        List<String> fields = new ArrayList<String>();
        for (SearchColumn column : params.getSearchColumns()) {
            fields.add(fieldName(column.getSectionType(), column.getFieldName()));
        }
        for (SearchParameters.FieldInfo field : params.getFields()) {
            fields.add(field.getName());
        }
        int size = params.getPageSize() > 0 ? params.getPageSize() : DEFAULT_PAGE_SIZE;
        // Without a criteria tree the search matches every document in the index.
        QueryBuilder query = rootNode == null ? QueryBuilders.matchAllQuery() : toQuery(rootNode);
        CmsTransportClient esClient = getClient();
        SearchResponse response;
        try {
            // an index that the title sync has not made yet holds no titles
            response = esClient.getTransportClient().prepareSearch(index).setIndicesOptions(IndicesOptions.lenientExpandOpen())
                    .setQuery(query).setSize(size)
                    .setFetchSource(fields.toArray(new String[fields.size()]), null)
                    .get(TimeValue.timeValueMillis(esClient.getSettings().getReadTimeoutMs()));
        } catch (ElasticsearchException e) {
            // Wraps the failure with the index, host and port so the caller can tell which search
            // and cluster failed.
            throw new IllegalStateException("Elasticsearch search of " + index + " at " + esClient.getSettings().getHost()
                    + ":" + esClient.getSettings().getPort() + " failed: " + e.getMessage(), e);
        }
        List<SearchRow> rows = new ArrayList<SearchRow>();
        for (SearchHit hit : response.getHits().getHits()) {
            Map<String, Object> source = hit.getSourceAsMap();
            List<Object> values = new ArrayList<Object>();
            for (String field : fields) {
                // When the source holds no "id" field, the hit's document id stands in, since that
                // id is the title id.
                values.add(ID.equals(field) && source.get(ID) == null ? hit.getId() : getValue(source, field));
            }
            // The document id must parse as a long; any other id makes parseLong throw
            // NumberFormatException.
            rows.add(new SearchRow(Long.parseLong(hit.getId()), values));
        }
        long total = response.getHits().getTotalHits();
        logger.debug("Search of " + index + " found " + total + " titles");
        // The last argument is true when more titles matched than were returned; 25 matches with a
        // page size of 10 give 10 rows, a total of 25 and true.
        return new TitleSearchResult(rows, total, total > rows.size());
    }

    /**
     * A null or empty section gives the bare field, so ("", "title") gives "title" and ("meta",
     * "title") gives "meta.title".
     */
    static String fieldName(String section, String field) {
        return section == null || section.isEmpty() ? field : section + "." + field;
    }

    /** The value of a field, following "a.b" into nested objects. */
    @SuppressWarnings("unchecked")
    private static Object getValue(Map<String, Object> source, String field) {
        // An exact key is tried first, since a source map may hold a dotted name as a flat key.
        if (source.containsKey(field)) {
            return source.get(field);
        }
        // Otherwise descends at the first dot: "a.b.c" checks "a.b.c", then looks for "b.c" inside
        // a, then for "c" inside b. A leading dot or a non-map parent gives null.
        int dot = field.indexOf('.');
        if (dot > 0 && source.get(field.substring(0, dot)) instanceof Map) {
            return getValue((Map<String, Object>) source.get(field.substring(0, dot)), field.substring(dot + 1));
        }
        return null;
    }

    static QueryBuilder toQuery(ExpNode node) {
        if (node instanceof ExpList) {
            ExpList list = (ExpList) node;
            BoolQueryBuilder bool = QueryBuilders.boolQuery();
            // Only an OR operator, ignoring case, builds should clauses; any other operator, null
            // included, ANDs the children as must clauses.
            boolean or = ExpList.OR.equalsIgnoreCase(list.getOperator());
            for (ExpNode child : list.getNodes()) {
                if (or) {
                    bool.should(toQuery(child));
                } else {
                    bool.must(toQuery(child));
                }
            }
            // Makes at least one should clause required; an empty list adds no clauses at all, and
            // an empty bool query matches every document.
            if (or && !list.getNodes().isEmpty()) {
                bool.minimumShouldMatch(1);
            }
            return bool;
        }
        if (node instanceof ExpValue) {
            return toQuery(((ExpValue) node).getPredicate());
        }
        // Any other ExpNode subclass is rejected.
        throw new IllegalArgumentException("Unsupported criteria node " + node.getClass().getName());
    }

    private static QueryBuilder toQuery(Predicate predicate) {
        // The children of a complex predicate are always ANDed, and the predicate's own not flag
        // negates the whole group.
        if (predicate instanceof PredicateComplex) {
            BoolQueryBuilder bool = QueryBuilders.boolQuery();
            for (Predicate child : ((PredicateComplex) predicate).getChildren()) {
                bool.must(toQuery(child));
            }
            return negate(bool, predicate);
        }
        String field = fieldName(predicate.getFieldLeftSectionType(), predicate.getFieldLeft());
        List<String> values = predicate instanceof PredicateRightValue ? ((PredicateRightValue) predicate).getValue()
                : new ArrayList<String>();
        // Single-valued operators use only the first value, while IN and NOTIN take the whole
        // list; a predicate without right values gets null here.
        String value = values == null || values.isEmpty() ? null : values.get(0);
        QueryBuilder query;
        LogicalOperator operator = predicate.getOperator();
        switch (operator) {
        case EQUAL:
            query = QueryBuilders.termQuery(field, value);
            break;
        case NOTEQUAL:
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(field, value));
            break;
        case IN:
            query = QueryBuilders.termsQuery(field, values);
            break;
        case NOTIN:
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(field, values));
            break;
        case LESSTHAN:
            query = QueryBuilders.rangeQuery(field).lt(value);
            break;
        case LESSTHANEQUAL:
            query = QueryBuilders.rangeQuery(field).lte(value);
            break;
        case GREATERTHAN:
            query = QueryBuilders.rangeQuery(field).gt(value);
            break;
        case GREATERTHANEQUAL:
            query = QueryBuilders.rangeQuery(field).gte(value);
            break;
        case ISEMPTY:
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(field));
            break;
        case ISNOTEMPTY:
            query = QueryBuilders.existsQuery(field);
            break;
        case CONTAINS:
            // Escaped before wrapping, so searching for "a*b" gives "*a\*b*" and the star is
            // matched literally.
            query = QueryBuilders.wildcardQuery(field, "*" + escape(value) + "*");
            break;
        case DOESNOTCONTAIN:
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.wildcardQuery(field, "*" + escape(value) + "*"));
            break;
        case STARTSWITH:
            query = QueryBuilders.prefixQuery(field, value);
            break;
        case DOESNOTSTARTWITH:
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.prefixQuery(field, value));
            break;
        case ENDSWITH:
            query = QueryBuilders.wildcardQuery(field, "*" + escape(value));
            break;
        case DOESNOTENDWITH:
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.wildcardQuery(field, "*" + escape(value)));
            break;
        case REGEX:
            query = QueryBuilders.regexpQuery(field, value);
            break;
        case GREATERTHANTODAY:
            // Date math rounded to the day, so the comparison is made against today's day
            // boundaries rather than the current instant.
            query = QueryBuilders.rangeQuery(field).gt("now/d");
            break;
        case LESSTHANTODAY:
            query = QueryBuilders.rangeQuery(field).lt("now/d");
            break;
        case EQUALTOTODAY:
            // Covers today from its start up to, but not including, the start of tomorrow.
            query = QueryBuilders.rangeQuery(field).gte("now/d").lt("now+1d/d");
            break;
        case NOTGREATERTHANTODAY:
            query = QueryBuilders.rangeQuery(field).lte("now/d");
            break;
        default:
            // Operators without a case above are rejected rather than ignored.
            throw new IllegalArgumentException("Operator " + operator + " is not supported by the title search");
        }
        return negate(query, predicate);
    }

    private static QueryBuilder negate(QueryBuilder query, Predicate predicate) {
        // Only Boolean.TRUE negates; null and false leave the query as it is. A negated NOTEQUAL
        // therefore becomes a must_not around a must_not.
        return Boolean.TRUE.equals(predicate.getNot()) ? QueryBuilders.boolQuery().mustNot(query) : query;
    }

    private static String escape(String value) {
        // Backslashes are escaped first so the backslashes added before * and ? are not doubled; a
        // null value becomes empty, so CONTAINS then builds "**".
        return value == null ? "" : value.replace("\\", "\\\\").replace("*", "\\*").replace("?", "\\?");
    }
}
