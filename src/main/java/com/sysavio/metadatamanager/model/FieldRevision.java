package com.sysavio.metadatamanager.model;

/**
 * A field that records the revision in which it was added and the one in which it was marked
 * deleted.
 */
public class FieldRevision extends FieldBase implements IField {

    private int revisionNumber;

    /* *****************************************************
     *  Revision information for the field.
     */
    private int addRevision;      // Revision in which Field was added
    private int deleteRevision;   // Revision in which Field was marked deleted

    /**
     * A new field belongs to revision 1 and starts with deleteRevision 0.
     */
    public FieldRevision() {
        super();
        init(1);
    }

    protected void init(int addRevisionNum) {
        this.revisionNumber = addRevisionNum;
        this.addRevision = addRevisionNum;
        this.deleteRevision = 0;
    }

    /**
     * init is not called here, so all three revision numbers stay 0.
     */
    public FieldRevision(String ttvxpath, String value) {
        super(ttvxpath, value);
    }

    /**
     * An existing FieldRevision keeps its add and delete revisions and only takes the new revision
     * number. Any other field starts as added in the new revision. The setup order matches
     * FieldBase(IField), so the data type is settled before the value is converted.
     */
    public FieldRevision(IField field, NextRevision nextRevision) {
        setTtvXPath(field.getTtvXPath());
        if (field.getDataType() != null) {
            this.dataType = field.getDataType();
        }
        setValue(field.getValue());
        setIndices(field.getIndices());
        if (field.getRoot() != null) {
            setRoot(field.getRoot());
        }
        if (field.getParentAsset() != null) {
            setParentAsset(field.getParentAsset());
        }
        if (field instanceof FieldRevision) {
            setRevisionNumber(nextRevision.getRevisionNumber());
            setAddRevision(((FieldRevision) field).getAddRevision());
            setDeleteRevision(((FieldRevision) field).getDeleteRevision());
        } else {
            init(nextRevision.getRevisionNumber());
        }
    }

    /**
     * Return a string representation of the field.
     */
    @Override
    public String toString() {
        return "[" + id + "] " + "(" + getAddRevision() + "," + getDeleteRevision() + "," + getRevisionNumber() + ")" + getTtvXPath() + ", " + getValue() + "," + getStoredIndices();
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    /**
     * @return the revision in which this field was added
     */
    public int getAddRevision() {
        return addRevision;
    }

    /**
     * @param addRevision the revision in which this field was added
     */
    public void setAddRevision(int addRevision) {
        this.addRevision = addRevision;
    }

    /**
     * @return the revision in which this field was marked deleted
     */
    public int getDeleteRevision() {
        return deleteRevision;
    }

    /**
     * @param deleteRevision the revision in which this field was marked deleted
     */
    public void setDeleteRevision(int deleteRevision) {
        this.deleteRevision = deleteRevision;
    }
}
