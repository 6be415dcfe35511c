/*
 * Writes distribution site titles to a UTF-8 CSV file: one header row, then one row per title. The
 * columns come from the "targetedTitlesColumns" table configuration, fetched from the injected
 * spec manager. The header and value loops walk the same column list and skip the same thumbnail
 * column, so header cells and data cells stay aligned. The id, status, status update time and
 * failure reason columns read from the site title. Every other column reads the first matching
 * field of the first asset found along the column's TitleSection lineage, and encodeValue applies
 * CSV quoting to text cells.
 */
package com.ericsson.cms.sites.export.csv;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.export.ISiteExporter;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CSVExporter implements ISiteExporter
{

    private static Logger logger = Logger.getLogger(CSVExporter.class);   //Logger
    private static final String TABLE_NAME = "targetedTitlesColumns";
    private static final char DELIMITER = ',';

    private static final String COLUMN_NAME_ID = "id";
    private static final String COLUMN_NAME_STATUS = "status";
    private static final String COLUMN_NAME_DIST_FAILED_REASON = "distributionFailureReason";
    private static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
    private static final String COLUMN_NAME_STATUS_UPDATE_TIME = "statusUpdateTime";

    /**
     * Resolves the message keys built from status names into display text in the CSV.
     */
    private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("site", "com.ericsson.cms.sites.ui.client.i18n.SitesConstants", null);
    private IAssetSpecificationManager specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);

    /**
     * Only logs the map; no setting is kept, so exports behave the same whatever is passed.
     */
    @Override
    public void setParams(Map<String, String> params)
    {
        logger.info("params : " + params);
    }

    @Override
    public void exportTitles(DistributionSite distSite, Collection<DistributionSiteTitle> siteTitles, String filePath)
    {
        logger.info(distSite);
        // The configuration is read once per export, and its column list drives both the header
        // row and every value row.
        Table table = specManager.getTableConfiguration(TABLE_NAME);
        // Try-with-resources closes the writer and stream on success and on failure, and text is
        // encoded as UTF-8 whatever the platform default is.
        try (OutputStream os = new FileOutputStream(new File(filePath)); BufferedWriter out = new BufferedWriter(new OutputStreamWriter(os, Charset.forName("UTF-8"))))
        {
            // add headers
            StringBuilder sb = new StringBuilder();
            for (Column col : table.getColumns())
            {
                String columnName = col.getMethodName();
                // A column carrying a TitleSection attribute is keyed by its parameter instead of
                // its method name; the value loop applies the same rule, so the thumbnail skip
                // drops the same cell in both.
                if (col.getColumnAttribute("TitleSection") != null)
                {
                    columnName = col.getParameter();
                }
                if (COLUMN_NAME_THUMBNAIL.equals(columnName))
                {
                    continue;
                }
                // A delimiter is added only once the row already holds text, so no comma leads the
                // row.
                if (sb.length() > 0)
                {
                    sb.append(DELIMITER);
                }
                // The header shows the column's display name, not the key used to pick values.
                encodeValue(sb, col.getColumnName());
            }
            out.write(sb.toString());
            out.newLine();

            // add values
            for (DistributionSiteTitle dst : siteTitles)
            {
                logger.info("Got distribution site title: " + dst);
                Title title = dst.getTitle();
                Asset rootAsset = title.getAsset();
                sb = new StringBuilder();
                for (Column col : table.getColumns())
                {
                    String columnName = col.getMethodName();
                    // A fresh list per column; it stays empty for columns without a TitleSection.
                    List<String> assetTypes = new ArrayList<>();
                    if (col.getColumnAttribute("TitleSection") != null)
                    {
                        columnName = col.getParameter();
                        String sectionName = col.getColumnAttribute("TitleSection");
                        // Each slash-separated part becomes one step of the lineage path, so a
                        // section "X/Y" gives the list [X, Y].
                        String[] sectionNameParts = sectionName.split("/");
                        for (String sectionNamePart : sectionNameParts)
                        {
                            assetTypes.add(sectionNamePart);
                        }
                    }
                    if (COLUMN_NAME_THUMBNAIL.equals(columnName))
                    {
                        continue;
                    }
                    if (sb.length() > 0)
                    {
                        sb.append(DELIMITER);
                    }
                    if (COLUMN_NAME_ID.equals(columnName))
                    {
                        // The id and, below, the update time are appended raw, without encodeValue
                        // quoting.
                        sb.append(title.getId());
                    }
                    else
                    if (COLUMN_NAME_STATUS.equals(columnName))
                    {
                        // The message key is the status enum name lowercased with spaces turned
                        // into underscores.
                        sb.append(messageUtil.getMessageValue(dst.getStatus().name().toLowerCase().replaceAll(" ", "_")));
                    }
                    else if (COLUMN_NAME_STATUS_UPDATE_TIME.equals(columnName))
                    {
                        sb.append(dst.getStatusUpdatedTime());
                    }
                    else
                    if (COLUMN_NAME_DIST_FAILED_REASON.equals(columnName))
                    {
                        // String.valueOf turns a null reason into the text "null" rather than
                        // failing in encodeValue.
                        encodeValue(sb, String.valueOf(dst.getFailureReason()));
                    }
                    else
                    {
                        // Only the first asset on the lineage is read; when none is found, the
                        // cell is left empty after its delimiter.
                        List<Asset> assets = rootAsset.getAllAssetsWithLineage(assetTypes);
                        if (!assets.isEmpty())
                        {
                            Asset asset = assets.get(0);
                            Field field = asset.getFirstField(columnName);
                            if (field != null)
                            {
                                encodeValue(sb, field.getValue());
                            }
                            else
                            {
                                sb.append("");
                            }
                        }
                    }
                }
                out.write(sb.toString());
                out.newLine();
            }
        }
        catch (Exception e)
        {
            // Any failure, I/O or lookup, is logged and rethrown unchecked, so the caller sees the
            // export fail.
            logger.error("Exception occured exporting titles : " + e, e);
            throw new RuntimeException(e);
        }
        logger.info(filePath);
    }

    /**
     * Appends value as a CSV cell: quotes are doubled, CR and LF become spaces, and the cell is
     * wrapped in quotes once a delimiter or quote appears. value must be non-null, since its
     * length is read. Tracing a"b: after 'a', the '"' inserts an opening quote at startIndex, then
     * appends two quotes, and 'b' plus the closing quote give "a""b".
     */
    private void encodeValue(StringBuilder sb, String value)
    {
        boolean wrapWithQuotes = false;
        // The cell's start position is recorded so the opening quote can be inserted before
        // characters already appended.
        int startIndex = sb.length();
        for (int i = 0; i < value.length(); i++)
        {
            char chr = value.charAt(i);
            if (!wrapWithQuotes && (chr == DELIMITER || chr == '"'))
            {
                wrapWithQuotes = true;
                sb.insert(startIndex, '"');
            }
            if (chr == '"')
            {
                sb.append('"');
            }
            // Line breaks are replaced rather than quoted, so each title stays on one output line.
            if (chr == '\r' || chr == '\n')
            {
                sb.append(' ');
            }
            else
            {
                sb.append(chr);
            }
        }
        if (wrapWithQuotes)
        {
            sb.append('"');
        }
    }
}
