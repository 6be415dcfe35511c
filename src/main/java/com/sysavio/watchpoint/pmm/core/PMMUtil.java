package com.sysavio.watchpoint.pmm.core;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.util.PMMProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base util class for pmm.
 * TODO: Use module specific methods when you think unrelevant methods pile up in here
 */
public class PMMUtil {

    private static final Logger logger = Logger.getLogger(PMMUtil.class);

    private static String UNMAPPED_FILE_FILTER_FIELD = "unmappedFileFilterField";

    private static String FILTER_FIELD_DELIMITER = ",";

    /**
     * This method searches the given root asset to find the
     * field that is filtering the current title ingest.
     * @param rootAsset
     * @return
     */
    public static String getPathFilterFieldValue(Asset rootAsset) {
        try {
            // The property is expected as "<assetType>,<fieldPath>", for example "Item,/a/b". Any
            // other number of comma-separated parts returns null.
            String filterField = PMMProperties.getInstance().getProperty(UNMAPPED_FILE_FILTER_FIELD);
            //which asset type and field
            String[] filterFieldBits = filterField.split(FILTER_FIELD_DELIMITER);
            if (filterFieldBits.length == 2) {
                String itemType = filterFieldBits[0];
                String ttvXpath = filterFieldBits[1];

                //get the first one
                List<Asset> assets = rootAsset.getAllAssetsOfType(itemType);
                if (assets != null && assets.size() > 0) {
                    // Only the first asset of that type is consulted.
                    Asset filterItem = assets.get(0);
                    Field field = filterItem.getFirstField(ttvXpath);
                    // Blank values are treated as absent. A non-blank value is returned untrimmed.
                    if (field != null && field.getValue() != null && field.getValue().trim().length() > 0) {
                        return field.getValue();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            logger.error("File not found for reading property " + UNMAPPED_FILE_FILTER_FIELD, e);
        } catch (IOException e) {
            logger.error("Error while reading property "+UNMAPPED_FILE_FILTER_FIELD+" from config file: ", e);
        }
        return null;
    }

}
