package com.sysavio.watchpoint.pmm.title.search;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;

/**
 * Writes title search results as a CSV export: a header line of the column display names, then
 * one line per result row with the values of the columns in column order.
 */
public class ExportHelper {

    private static final String SEPARATOR = ",";
    private static final String LINE_END = "\r\n";
    private static final String STATUS = "status";

    private final Writer writer;
    private final List<ColumnInfo> columns;
    private CriteriaMode criteriaMode = CriteriaMode.MASTER;
    private SiteType siteType;

    public ExportHelper(OutputStream out, Charset charset, List<ColumnInfo> columns) {
        this.writer = new OutputStreamWriter(out, charset);
        this.columns = columns;
    }

    public ExportHelper(OutputStream out, String charset, List<ColumnInfo> columns) {
        this(out, Charset.forName(charset), columns);
    }

    public void setCriteriaMode(CriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }

    public void setSiteType(SiteType siteType) {
        this.siteType = siteType;
    }

    /** Writes the line of column display names. */
    public void addHeader() throws IOException {
        StringBuilder line = new StringBuilder();
        for (ColumnInfo column : columns) {
            if (line.length() > 0) {
                line.append(SEPARATOR);
            }
            line.append(escape(column.getDisplayName()));
        }
        writer.write(line.append(LINE_END).toString());
        writer.flush();
    }

    /** Writes one line per row; a multi-valued column holds its values separated by ",". */
    public void handleRecords(List<TitleSearchResult.SearchRow> rows) throws IOException {
        for (TitleSearchResult.SearchRow row : rows) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    line.append(SEPARATOR);
                }
                String value = i < row.getFields().size() ? row.getCSVs(i) : null;
                line.append(escape(toText(columns.get(i), value)));
            }
            writer.write(line.append(LINE_END).toString());
        }
        writer.flush();
    }

    /** In site mode a site's status is stored by ordinal: it is written by its name. */
    private String toText(ColumnInfo column, String value) {
        if (value != null && criteriaMode == CriteriaMode.SITE && siteType != null
                && column.getFieldType() == FieldType.SITE && STATUS.equals(column.getFieldName())
                && value.matches("\\d+")) {
            int ordinal = Integer.parseInt(value);
            Enum<?>[] statuses = siteType == SiteType.DISTRIBUTION_SITE ? DistributionStatus.values()
                    : TrackingStatus.values();
            if (ordinal < statuses.length) {
                return statuses[ordinal].name();
            }
        }
        return value;
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(SEPARATOR) || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    /** A column of the export: the search column with the name shown in the header. */
    public static class ColumnInfo extends SearchColumn {

        private static final long serialVersionUID = 1L;

        private final String displayName;

        public ColumnInfo(String displayName, boolean quickInfo, String name, String sectionName,
                FieldType fieldType, String dataType, boolean multiValued) {
            super(sectionName, name, fieldType, dataType, multiValued);
            this.displayName = displayName;
            setQuickInfoField(quickInfo);
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
