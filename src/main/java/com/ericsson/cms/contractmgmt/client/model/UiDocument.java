/*
 * Carries one document's key, file name, parent id and owner type between browser and server over
 * GWT RPC; it holds data only, and every field stays null until its setter is called.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A document attached to a copyright holder, contract, deal or licence.
 */
public class UiDocument implements IsSerializable {

    private Long key;
    private String fileName;
    private Long parentId;
    private UiDocumentType documentType;

    /**
     * GWT RPC needs this no-argument constructor to rebuild the object on the receiving side.
     */
    public UiDocument() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public UiDocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(UiDocumentType documentType) {
        this.documentType = documentType;
    }
}
