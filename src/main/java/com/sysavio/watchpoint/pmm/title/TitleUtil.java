/*
 * Static helpers for titles: writing one metrics log line, finding a field value by XPath and an
 * optional section, and reading a trimmed file name from an item's URL field. TitleStatusService
 * uses getFileName to decide whether a required item is complete.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

import org.apache.log4j.Logger;

public class TitleUtil {

    private static final Logger metricsLogger = Logger.getLogger("com.sysavio.watchpoint.pmm.title.metrics");

    /**
     * Writes one line of the title metrics log: the operation, the title id and its create date.
     */
    public static void buildTitleMetricsLog(Title title, TitleOperationTypeEnum operation) {
        metricsLogger.info("operation=" + operation + ", titleId=" + title.getId()
                + ", createDate=" + title.getCreateDate());
    }

    @Deprecated
    public static void replaceMetadata(Title title, Title titleWithNewData) throws PMMException {
    }

    /**
     * Returns the value of the first field whose XPath equals fieldName, ignoring case. When
     * sectionName is non-blank, the field's parent asset type must also match it, ignoring case.
     * Returns "" when no field matches. For example, with sectionName " ", the first XPath match
     * wins whatever its parent is.
     */
    public static String getMetadataValue(Collection<Field> fields, String fieldName, String sectionName) {
        for (Field f : fields) {
            if (f.getTtvXPath().equalsIgnoreCase(fieldName)) {
                if (sectionName != null && sectionName.trim().length() > 0) {
                    if (sectionName.equalsIgnoreCase(getParentAssetType(f))) {
                        return f.getValue();
                    }
                } else {
                    return f.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Returns null for a parent that is neither a Group nor an Item; null never equals a section
     * name, so that field is skipped.
     */
    private static String getParentAssetType(Field field) {
        Asset parentAsset = field.getParentAsset();
        if (parentAsset instanceof Group) {
            return ((Group) parentAsset).getType().toString();
        } else if (parentAsset instanceof Item) {
            return ((Item) parentAsset).getType().toString();
        }
        return null;
    }

    public static String getFileName(Item item) {
        // Callers get either a trimmed, non-empty name or null. For example, " a.mxf " becomes
        // "a.mxf", and a missing field or a blank value gives null.
        Field fileNameField = item.getFirstField(FieldName.URL.toString());
        String fileName = (fileNameField != null) ? fileNameField.getValue() : null;
        if (fileName != null) {
            fileName = fileName.trim();
            if (fileName.length() == 0)
                fileName = null;
        }
        return fileName;
    }

}
