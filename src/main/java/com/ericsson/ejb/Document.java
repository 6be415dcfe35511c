/*
 * Holds the generated id, the file name and the raw bytes that document entities share. As a
 * mapped superclass it has no table of its own: each entity that extends it gets ID_DOCUMENT,
 * FILE_NAME and FILE_BYTES as columns in its own table.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Attached file stored in the database, shared by the documents of each level.
 */
@MappedSuperclass
public abstract class Document implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idDocument;
    private String fileName;
    private byte[] fileBytes;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_DOCUMENT", unique = true, nullable = false)
    public Long getIdDocument() {
        return this.idDocument;
    }

    public void setIdDocument(final Long idDocument) {
        this.idDocument = idDocument;
    }

    @Column(name = "FILE_NAME", length = 255)
    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    @Column(name = "FILE_BYTES")
    public byte[] getFileBytes() {
        return this.fileBytes;
    }

    public void setFileBytes(final byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }
}
