package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.sysavio.metadatamanager.model.FieldName;

/**
 * The XPaths of the fields of a file asset that the file handlers set.
 */
final class FileFieldNames {

    static final String FILE_URI_XPATH = FieldName.FILE_URL.toString();
    static final String FILE_SIZE_XPATH = FieldName.FILE_SIZE.toString();

    private FileFieldNames() {
    }
}
