/*
 * Writes an asset list to a new text file in a given folder and returns that file's absolute path.
 * export gets the path from generateFilePath, opens a writer on it, and prints the list's id,
 * name, description and content class. It then prints one block per mapped asset, holding the
 * asset id and the title id, with each block followed by an empty line. An IOException while
 * opening the file reaches the caller as the cause of an AssetListExporterException.
 */
package com.sysavio.cms.contentmgmt.titlelist.plugins.barker;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * implementation of {@link IAssetListExporter} used for persisting asset list contents to a file
 *
 */
public class BarkerExporter implements IAssetListExporter {

    @Override
    public String export(AssetList assetList, String dirPath) throws AssetListExporterException {
        String filePath = generateFilePath(assetList.getId(), dirPath);
        FileWriter outFile = null;
        try {
            outFile = new FileWriter(filePath);
        } catch (IOException e) {
            // The exception is built without a cause, so initCause attaches the IOException to
            // keep the original failure in the stack trace.
            AssetListExporterException expException = new AssetListExporterException();
            expException.initCause(e);
            throw expException;
        }
        PrintWriter out = new PrintWriter(outFile);

        out.println("Id : " + assetList.getId());
        out.println("Name : " + assetList.getName());
        out.println("Description : " + assetList.getDescription());
        out.println("Content Class : " + assetList.getContentClass());
        out.println("Assets : ");
        for(AssetListAssetMap assetMap : assetList.getAssetsMap()) {
            out.println(" Asset Id: " + assetMap.getAssetId());
            out.println(" Title Id: "+ assetMap.getTitle().getId());
            out.println("");
        }

        // Closing flushes the PrintWriter buffer into the file and releases it; without this, the
        // returned file could be empty or cut short.
        out.close();

        return filePath;
    }

    /**
     * Generate a unique filename for the specified asset list.
     *
     * @param id
     *            asset list id
     * @param folderPath
     *            path of the folder for placing the exported file
     */
    private String generateFilePath(long id, String folderPath) {

        String EXPORT_FILENAME_PREFIX = "TitleList";
        String EXPORT_FILENAME_DELIMITER = "_";
        String EXPORT_FILENAME_EXTEN = ".txt";

        // For example, id 42 at millisecond count 12345 gives TitleList_42_12345.txt, so two
        // exports of the same list get different names only when their millisecond counts differ.
        final String fileName = EXPORT_FILENAME_PREFIX + EXPORT_FILENAME_DELIMITER + id
                        + EXPORT_FILENAME_DELIMITER
                        + Calendar.getInstance().getTimeInMillis()
                        + EXPORT_FILENAME_EXTEN;

        // File joins the folder and name with the platform separator, and getAbsolutePath resolves
        // a relative folder against the working directory.
        File f = new File(folderPath, fileName);

        return f.getAbsolutePath();
    }
}
