/*
 * Builds the contract manager's document entities from an uploaded file: each public factory
 * creates an empty entity of one document type and passes it to a shared generic helper, which
 * stores the file's name and full contents; no state is kept between calls.
 */
package com.ericsson.cms.contractmgmt.server;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.Document;
import com.ericsson.ejb.LicenseDocuments;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Converts the console's objects into contract manager entities.
 */
public final class ObjectsConverter {

    private ObjectsConverter() {
    }

    /**
     * @return a new document of the holder with the name and bytes of the uploaded file
     */
    public static CopyHolderDocuments createCopyRightHolderDocuments(UiDocument uiDocument, File file) throws IOException {
        return fill(new CopyHolderDocuments(), uiDocument, file);
    }

    public static ContractDocuments createContractDocuments(UiDocument uiDocument, File file) throws IOException {
        return fill(new ContractDocuments(), uiDocument, file);
    }

    public static DealDocuments createDealDocuments(UiDocument uiDocument, File file) throws IOException {
        return fill(new DealDocuments(), uiDocument, file);
    }

    public static LicenseDocuments createLicenseDocuments(UiDocument uiDocument, File file) throws IOException {
        return fill(new LicenseDocuments(), uiDocument, file);
    }

    /**
     * Returns the same instance it was given, typed as the caller's subtype, so no factory needs a
     * cast.
     */
    private static <T extends Document> T fill(T document, UiDocument uiDocument, File file) throws IOException {
        document.setFileName(file.getName());
        // Reads the whole file into memory; an empty file gives a zero-length array, and a read
        // failure throws before anything is returned.
        document.setFileBytes(Files.readAllBytes(file.toPath()));
        return document;
    }
}
