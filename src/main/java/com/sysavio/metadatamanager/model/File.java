/*
 * A FILE-typed item whose getters read single values from fixed FieldName paths. Each getter takes
 * the first field at its path and returns that field's typed value, or a default or null when the
 * field is absent. Fields added without indices get one index of 1 for each element in their path.
 */
package com.sysavio.metadatamanager.model;

import java.util.ArrayList;

public class File extends Item {

    public File() {
        setType(ItemType.FILE);
    }

    @Override
    public void addField(Field field) {
        if (field.getIndices() == null || field.getIndices().size() == 0) {
            // For "/tns:Fields/tns:Locator/tns:Uri" the pieces are "", "tns:Fields", "tns:Locator"
            // and "tns:Uri", which gives the indices [1, 1, 1].
            String[] parts = field.getTtvXPath().split("/");
            // split drops trailing empty strings, so a path made only of slashes yields no pieces
            // and is rejected.
            if (parts.length == 0) {
                throw new IllegalArgumentException("Field (" + field + ") has invalid name");
            } else {
                ArrayList<Integer> indices = new ArrayList<Integer>();
                for (String s : parts) {
                    // The empty piece before the leading slash and any attribute step get no
                    // index.
                    if (s.equals("") || s.startsWith("@")) {
                        continue;
                    }
                    // Every element node of a file field gets index 1
                    indices.add(new Integer(1));
                }
                field.setIndices(indices);
            }
        }
        super.addField(field);
    }

    public boolean isOriginal() {
        Field field = getFirstField(FieldName.TYPE.toString());
        if (field != null) {
            // The file counts as original only if its TYPE field holds exactly FileType.ORIGINAL's
            // text. A file with no TYPE field is not original.
            return (FileType.ORIGINAL.toString().equals(field.getValue())) ? true : false;
        }
        return false;
    }

    public void setFileType(FileType fileType) {
        Field field = getFirstField(FieldName.TYPE.toString());
        if (field == null) {
            // A missing TYPE field is created empty and passed through addField, which gives it
            // indices, before its value is set.
            field = new Field(FieldName.TYPE.toString(), null);
            addField(field);
        }
        field.setValue(fileType.toString());
    }

    public String getURL() {
        return (String) getFieldValue(FieldName.FILE_URL.toString());
    }

    public String getName() {
        return (String) getFieldValue(FieldName.FILE_NAME.toString());
    }

    public String getMIMEType() {
        return (String) getFieldValue(FieldName.MIME_TYPE.toString());
    }

    public String getResolution() {
        return (String) getFieldValue(FieldName.RESOLUTION.toString());
    }

    public String getSize() {
        Object value = getFieldValue(FieldName.FILE_SIZE.toString());
        if (value == null) {
            // A file with no size field reports "0".
            return "0";
        } else {
            return (String) value;
        }
    }

    public int getWidth() {
        Object value = getFieldValue(FieldName.WIDTH.toString());
        if (value == null) {
            return 0;
        } else {
            return (Integer) value;
        }
    }
    public int getHeight() {
        Object value = getFieldValue(FieldName.HEIGHT.toString());
        if (value == null) {
            return 0;
        } else {
            return (Integer) value;
        }
    }

    public String getDuration() {
        return (String) getFieldValue(FieldName.DURATION.toString());
    }

    public String getBitrate() {
        return (String) getFieldValue(FieldName.BITRATE.toString());
    }

    public String getAspectratio() {
        return (String) getFieldValue(FieldName.ASPECTRATIO.toString());
    }
    
    /**
     * Returns null both when no field exists at the path and when getTypedValue itself returns
     * null.
     */
    private Object getFieldValue(String path) {
        Field field = getFirstField(path);
        if (field!=null) {
            return field.getTypedValue();
        }
        return null;       
    }
}
