/*
 * Runs a saved title search and writes its results to an export file, then replies with an
 * acknowledgement that names the file. performOperationBody checks that the requested file lies
 * under the JVM temp directory and loads the saved search. It picks a series or master column
 * table, turns the saved display columns into export column descriptions and writes a header. It
 * then fetches results in pages of 10000 and hands each page's rows to ExportHelper. If the
 * content server reports the node checked in hasContentServerNode, the finished file is also
 * uploaded there.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.cms.service.api.content.ContentServerClient;
import com.sysavio.cms.contentmgmt.titlelist.model.DataType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchPersistenceService;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.title.search.entities.TitleSearchResultColumn;
import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.XpathNodeCardinality;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper;
import com.sysavio.watchpoint.pmm.title.search.ExportHelper.ColumnInfo;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.sysavio.watchpoint.pmm.util.TableConfigExt;
import com.sysavio.watchpoint.pmm.util.TableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ExecuteSavedSearchMessageHandler extends AbstractMessageHandler {
    private Logger logger = Logger.getLogger(ExecuteSavedSearchMessageHandler.class);

    /**
     * Message keys that performOperationBody requires: the saved search id, parsed as an Integer,
     * and the export file path.
     */
    private static final String SAVED_SEARCH_ID = "searchId";
    private static final String EXPORT_FILE_NAME = "resultsFilename";

    private static final String SUCCESS = "success";
    private static final String SEARCHRESULTFILE = "searchResultFile";
    private static final String QUICK_INFO = "quickInfo";
    /**
     * Table configuration names. The series table is chosen when any saved column belongs to a
     * series section, and the same choice selects the series_titles or master_titles index.
     */
    private static final String SEARCH_RESULTS_TABLE = "SearchResultsColumns";
    private static final String SERIES_SEARCH_RESULTS_TABLE = "SeriesSearchResultsColumns";
    /**
     * Saved columns with either of these names are dropped before export.
     */
    private static final String THUMBNAIL_COLUMN = "thumbnail";
    /**
     * Column attribute that marks a table column as an asset field; its value is compared with the
     * section part of a saved column name.
     */
    private static final String ASSET_TYPE_IN_TABLE_COLUMN = "TitleSection";
    private static final String TITLE_ID = "id";
    private static final String STATUS = "status";
    /**
     * Extra export column inserted right after any status column.
     */
    private static final String MISSING_CONTENT_NAME = "missingContent";
    private static final String MISSING_CONTENT_DISPLAYNAME = "Missing Content";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static ContentServerClient contentServerClient;

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage inMessage,
                                               WorkflowMessage outMessage) throws Exception {
        return performOperationBody(inMessage, outMessage);
    }

    private boolean hasContentServerNode() {
        String nodeInfo = getContentServerClient().getNodesInfo();
        logger.debug("nodes information:" + nodeInfo);
        // True only when the node info text is non-empty and contains the exact quoted pair
        // "Node":"ct1"; a null or empty reply counts as no node.
        if (StringUtils.isNotEmpty(nodeInfo) && nodeInfo.contains("\"Node\":\"ct1\"")) {
            return true;
        } else {
            return false;
        }
    }

    /*
        A title series search has columns whose names start with
        "SERIES/" or "SERIES|".
     */
    private boolean isSeriesSearch(TitleSearch ts) {
        // Returns on the first series column, so an empty column list gives false.
        for (int i = 0; i < ts.getDisplayCols().size(); i++) {
            TitleSearchResultColumn col = ts.getDisplayCols().get(i);
            boolean isSeries = col.getName().startsWith("SERIES/") || col.getName().startsWith("SERIES|");
            if (isSeries) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list, so the saved search's own column list is not changed, and keeps the order
     * of the remaining columns, e.g. [thumbnail, id, quickInfo, status] becomes [id, status].
     */
    private List<TitleSearchResultColumn> removeInexportableFields(List<TitleSearchResultColumn> displayCols) {
        List<TitleSearchResultColumn> newSearchResultColumn = new ArrayList<>();
        for (int i = 0; i < displayCols.size(); i++) {
            String columnName = displayCols.get(i).getName();
            if (columnName.equals(THUMBNAIL_COLUMN) || columnName.equals(QUICK_INFO)) {
                //Skip these columns.
                continue;
            } else {
                TitleSearchResultColumn dc = displayCols.get(i);
                // Add a copy of the column rather than the original object.
                TitleSearchResultColumn copy = new TitleSearchResultColumn(dc.getId(), dc.getName(), dc.getOrder(), dc.getTs());
                newSearchResultColumn.add(copy);
            }
        }
        return newSearchResultColumn;
    }

    /**
     * Maps each kept saved column to an export ColumnInfo, in order. A name with a pipe is an
     * asset field split into section and field, with its data type read from the mapping reader
     * and its multi-value flag from the schema. Any other name is a title field, typed integer for
     * "id" and string otherwise.
     */
    private List<ColumnInfo> convertSelectedColumnToColumnInfo(List<TitleSearchResultColumn> displayCols, List<Column> allDisplayColumns) throws SearchValidationException {
        List<ColumnInfo> displayColInfo = new ArrayList<>();
        for (TitleSearchResultColumn sc : displayCols) {
            String name = sc.getName();
            boolean isMultiValued = false;
            // This name is from the get method of class TitleSearchResultColumn
            FieldType fieldType;
            String sectionType, fieldName, dataType;
            if (name.contains("|")) {
                fieldType = FieldType.ASSET;
                // Only the first two parts are used; text after a second pipe is ignored.
                String[] split = name.split("\\|");
                sectionType = split[0];
                fieldName = split[1];
                isMultiValued = isMultiField(sectionType, fieldName);
                dataType = DataTypeMappingReader.getInstance().determineDataType(fieldName);
            } else {
                fieldType = FieldType.PMM_TITLE;
                sectionType = "";
                fieldName = name;
                dataType = fieldName.equals("id") ? "integer" : "string";
            }

            // get column display name from Table settings
            String displayName = "";
            // Looks for the table column with the same section and field. A title field has an
            // empty section, so it only matches columns without the TitleSection attribute,
            // compared by method name. If several match, the last one wins; if none match, the
            // header is empty.
            for (Column column : allDisplayColumns) {
                String colAssetType = "", colField = "";
                if (column.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN) != null) {
                    colAssetType = column.getColumnAttribute(ASSET_TYPE_IN_TABLE_COLUMN);
                    colField = column.getParameter();
                } else {
                    colField = column.getMethodName();
                }
                if (colAssetType.equals(sectionType) && colField.equals(fieldName)) {
                    displayName = column.getColumnName();
                }
            }
            displayColInfo.add(new ColumnInfo(displayName, false, fieldName, sectionType, fieldType, dataType, isMultiValued));

            // For example, saved columns [id, status] yield three export columns: id, status,
            // Missing Content.
            if (fieldName.equals(STATUS)) {
                // Here add the missing content as a field to export
                displayColInfo.add(new ColumnInfo(MISSING_CONTENT_DISPLAYNAME, false, MISSING_CONTENT_NAME, null,
                    FieldType.PMM_TITLE, DataType.STRING.name(), true));
            }
        }
        return displayColInfo;
    }

    /**
     * Asks the search schema for the cardinality of each node on the path and reports multi-valued
     * if any node past the section allows more than one value.
     */
    private boolean isMultiField(String sectionType, String fieldName) throws SearchValidationException {
        // Get XPath node cardinality from searchable schema
        SearchSchemaHelper helper = new SearchSchemaHelper();
        List<XpathNodeCardinality> nodes = helper.getXpathCardinality(sectionType, fieldName);
        // Check the nodes after sectionType
        int index = sectionType.split("/").length;
        for (int i = index; i < nodes.size(); i++) {
            XpathNodeCardinality node = nodes.get(i);
            if (node.getCardinality() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the named table from the table configuration file with the UI specification; its
     * columns supply the export headers.
     */
    private Table getTable(String tableName) {
    /* Get columns from Table settings */
        TableConfigExt configuration = TableConfigExt.getInstance();
        Map<String, String> runtimeProperties = new HashMap<String, String>();
        runtimeProperties.put("specificationName", "UI");

        File tableFile = TableConfigHelper.getTableConfigFile();
        Table table = configuration.getTable(tableName, tableFile, runtimeProperties);
        return table;
    }

    /**
     * Created on first use and then kept in the static field, so every handler instance shares one
     * client.
     */
    private static ContentServerClient getContentServerClient() {
        if(null == contentServerClient) {
            contentServerClient = new ContentServerClient();
        }

        return contentServerClient;
    }

    private WorkflowMessage performOperationBody(WorkflowMessage inMessage, WorkflowMessage outMessage) throws Exception {
        Util.validateRequired(inMessage, new String[]{SAVED_SEARCH_ID, EXPORT_FILE_NAME});

        // A non-numeric id makes Integer.valueOf throw NumberFormatException before any file is
        // touched.
        Integer searchId = Integer.valueOf(Util.getStringValueTrimmed(inMessage, SAVED_SEARCH_ID));
        String resultsFileName = Util.getStringValueTrimmed(inMessage, EXPORT_FILE_NAME);

        ITitleSearchPersistenceService titleSearchPersistenceService =
                ServiceRegistry.getDefault().lookup(ITitleSearchPersistenceService.class);
        final File outputFile = new File(resultsFileName);
        // Both paths are made canonical so that ".." parts and links are resolved before the
        // prefix test, e.g. "/tmp/../etc/x" becomes "/etc/x" and is refused when the temp dir is
        // /tmp. Path.startsWith compares whole name elements, so "/tmpx/a" does not pass for
        // "/tmp".
        File exportDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        if (!outputFile.getCanonicalFile().toPath().startsWith(exportDir.toPath())) {
            throw new IllegalArgumentException("Results file " + resultsFileName + " is outside of " + exportDir);
        }
        File parentDir = outputFile.getParentFile();
        // Missing parent directories are created so the stream below can open the file.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        ExportHelper exportHelper;

        // The stream is closed when the block ends. Any failure inside is rethrown wrapped in a
        // RuntimeException, while the path check above throws its IllegalArgumentException
        // unwrapped.
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            TitleSearch ts = titleSearchPersistenceService.getTitleSearch(searchId);
            // To determine which display table column definition to use for the header of the export file.
            String tablename = isSeriesSearch(ts)? SERIES_SEARCH_RESULTS_TABLE : SEARCH_RESULTS_TABLE;
            Table table = this.getTable(tablename);
            List<Column> allDisplayColumns = table.getColumns();
            // Remove the columns that cannot be exported
            List<TitleSearchResultColumn> savedSearchColumns = this.removeInexportableFields(ts.getDisplayCols());
            List<ColumnInfo> selectedDisplayColumns = this.convertSelectedColumnToColumnInfo(savedSearchColumns, allDisplayColumns);
            // Each ColumnInfo also serves as a SearchColumn, so the same descriptions tell the
            // search service which fields to return.
            List<SearchColumn> scs = new ArrayList<>();
            for (ColumnInfo ci : selectedDisplayColumns) {
                scs.add(ci);
            }
            exportHelper = new ExportHelper(outputStream, UTF8, selectedDisplayColumns);
            // The header is written first, so the file holds at least the header even when no rows
            // come back.
            exportHelper.addHeader();
            List<Long> partnerIds = SearchPartnerProvider.getParnterIds(ts.getUserName());
            ITitleSearchService srvc = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

            // Get max_result_window setting from ES to determine the loop count
            int max_result_window = ElasticSearchSettingsUtil.getIndexMaxResultWindow(tablename.equals(SERIES_SEARCH_RESULTS_TABLE) ?
                    "series_titles" : "master_titles");
            // The page count is the index window divided by the page size, rounded down. A window
            // of 50000 gives 5 pages at offsets 0, 10000, 20000, 30000 and 40000; a window under
            // 10000 gives none.
            int searchCount = max_result_window / 10000;

            for (int i = 0; i < searchCount; i++) {
                // Set the page offset and size for this run
                ts.getFilter().setPageInfo(new PagingInfo(i * 10000, 10000));
                TitleSearchResult searchResults = srvc.getSearchResults(ts.getFilter(), partnerIds, scs);
                exportHelper.handleRecords(searchResults.getRows());
                //Stop the search when there are no more results
                if (!searchResults.hasMoreResults()) {
                    break;
                }
            }

            if (hasContentServerNode()) {
                this.logger.debug("Has content server node, uploading search result file to content server node");
                // The same path is given as both the local file and the upload name.
                getContentServerClient().uploadFileByFileUploader(resultsFileName, resultsFileName);
            }
            // A fresh ack built from the request replaces the outMessage passed in; success is set
            // only after the export and any upload have finished.
            outMessage = WorkflowMessageFactory.createAckMessage(inMessage);
            outMessage.putValue(SUCCESS, "true");
            outMessage.putValue(SEARCHRESULTFILE, resultsFileName);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return outMessage;
    }
}
