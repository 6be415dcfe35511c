package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.w3c.util.DateParser;

/**
 * Base field holds the node details from within the metadata xml. It encapsulates the xpath location within the xml,
 * the data value and data type, and it also holds information about the indexes describing the
 * location within the xml where multiple nodes exist
 */
public abstract class FieldBase implements IField {

    /**
     * xpath node location within xml
     */
    protected String ttvXPath;

    /**
     * value of field
     */
    protected String value;


    /**
     * large value of field
     */
    protected String largeValue;

    /**
     * Converted date value
     */
    protected Date dateValue;

    /**
     * Converted integer value
     */
    protected Long intValue;

    /**
     * Converted float value
     */
    protected Float floatValue;
    /**
     * Directions or way points to get to the location within the xml where there are multiple nodes
     */
    protected List<Integer> indices;

    protected Asset root;


    protected long id;

    /**
     * Datatype of the field, e.g. string, integer, float, boolean, time, date
     */
    protected String dataType;

    /**
     * Holds a reference to the parent asset
     */
    protected Asset parentAsset;

    /**
     * Starts true. setValue sets it false when the text cannot be converted to dataType. getValue
     * and getTypedValue then return the raw text instead of a typed value.
     */
    protected Boolean parsable = Boolean.TRUE;

    private static final Logger logger = Logger.getLogger(Field.class);

    public FieldBase() {
        indices = new ArrayList<Integer>();
    }

    /**
     * The text is stored first, so setTtvXPath converts it under the resolved data type.
     */
    public FieldBase(String ttvxpath, String value) {
        this();
        this.value = value;
        setTtvXPath(ttvxpath);
    }

    /**
     * The xpath is set first so the mapping can resolve a data type. A non-null dataType from the
     * source then replaces it, and setValue converts under the final type.
     */
    public FieldBase(IField field) {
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
    }

    @Override
    public String getTtvXPath() {
        return ttvXPath;
    }

    /**
     * Changing the xpath re-resolves dataType and converts the held text again. value is non-null
     * only for string-like types or unparsable text, because successful typed conversions clear
     * it.
     */
    @Override
    public void setTtvXPath(String ttvXPath) {
        this.ttvXPath = ttvXPath;
        checkAndSetDataType();
        if (value != null) {
            //need to set value to extract values properly
            setValue(value);
        }
    }

    /**
     * Typed values are formatted back to text. A typed field with no converted value returns ""
     * while parsable, and its raw text after a failed conversion. Any exception, including a null
     * dataType, falls back to the stored text.
     */
    @Override
    public String getValue() {
        //return the value accordingly
        try {
            if (dataType.equals("integer")) {
                if (intValue != null) {
                    return String.valueOf(intValue);
                } else if (!parsable) {
                    return getStringValue();
                } else {
                    return "";
                }
            } else if (dataType.equals("float")) {
                if (floatValue != null) {
                    return String.valueOf(floatValue);
                } else if (!parsable) {
                    return getStringValue();
                } else {
                    return "";
                }
            } else if (dataType.equals("date")) {
                if (dateValue != null) {
                    // Local time zone, no milliseconds, no zone suffix, e.g.
                    // "2010-03-01T14:05:00".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    return sdf.format(dateValue);
                } else if (!parsable) {
                    return getStringValue();
                } else {
                    return "";
                }
            } else {
                return getStringValue();
            }
        } catch (Exception e) {
            return getStringValue();
        }
    }

    /**
     * largeValue is non-empty only when the text exceeded 2000 characters. Otherwise value holds
     * the whole text.
     */
    private String getStringValue() {
        if (largeValue != null && !largeValue.equals("")) {
            // The value is larger than 2000 characters
            return largeValue;
        } else {
            // The value is not larger than 2000 characters
            return value;
        }
    }

    /*
        Gets the value of the field as the appropriate Object type based on the field's dataType.
        This Object can then be cast to the appropriate type
     */
    @Override
    public Object getTypedValue() {
        // An unset typed field yields "" here, which fails parsing below and so returns null.
        String value = getValue();
        if (value == null) {
            return null;
        }

        try {
            // Unparsable text is returned as a String whatever the dataType, so callers may get a
            // String for an integer field.
            if (!parsable) {
                logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " + this.value + " returning unparseable value");
                return value;
            } else if (dataType.equals("string")) {
                return value;
            } else if (dataType.equals("integer")) {
                return Long.parseLong(value);
            } else if (dataType.equals("boolean")) {
                return Boolean.parseBoolean(value);
            } else if (dataType.equals("float")) {
                return Float.parseFloat(value);
            } else if (dataType.equals("time")) {
                //todo: parse out time here.
                return value;
            } else if (dataType.equals("date")) {
                return DateUtil.convertDate(value);
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " + this.value + " returning null");
            return null;
        }
    }

    /*
         Sets the value of the field based on the Object typing passed in. The object will be type checked
         based on the appropriate dataType and handled accordingly
     */
    @Override
    public void setTypedValue(Object value) {
        // A Date becomes ISO 8601 text without milliseconds. Any other type, such as Integer,
        // passes null to setValue.
        String stringValue = null;
        if (value instanceof Date) {
            stringValue = DateParser.getIsoDateNoMillis((Date) value);
        } else if (value instanceof Boolean || value instanceof Long || value instanceof Float) {
            stringValue = value.toString();
        } else if (value instanceof String) {
            stringValue = value.toString();
        }
        setValue(stringValue);
    }

    /**
     * On success the matching typed field is set, value is cleared for integer, float and date,
     * and parsable is true. Bad text, null text for a typed type or a null dataType all land in
     * the catch. There the raw text is kept, all typed fields are cleared and parsable becomes
     * false.
     */
    @Override
    public void setValue(String value) {
        try {
            if (dataType.equals("integer")) {
                intValue = Long.parseLong(value);
                this.value = null;

            } else if (dataType.equals("float")) {
                floatValue = Float.parseFloat(value);
                this.value = null;

            } else if (dataType.equals("date")) {
                dateValue = DateUtil.convertDate(value);
                this.value = null;

            } else {
                // String, time, etc
                setStringValue(value);
            }
            parsable = true;
        } catch (Exception e) {
            logger.debug("There was an error converting the value into the specified datatype. Defaulting to Error");
            setStringValue(value);

            //put the unparseable value in the value and the largeValue attributes
            intValue = null;
            floatValue = null;
            dateValue = null;
            parsable = false;

        }
    }

    /**
     * Example: 2500 characters puts the full text in largeValue and the first 2000 in value.
     * Shorter or null text sets largeValue to "" so getStringValue falls back to value.
     */
    private void setStringValue(String text) {
        if (text != null && text.length() > 2000) {
            // The value is larger than 2000 characters
            largeValue = text;
            value = text.substring(0, 2000);
        } else {
            largeValue = "";
            value = text;
        }
    }

    @Override
    public List<Integer> getIndices() {
        return indices;
    }

    @Override
    public void setIndices(List<Integer> indices) {
        this.indices = indices;
    }

    @Override
    public Asset getRoot() {
        return root;
    }

    @Override
    public void setRoot(Asset xmlNode) {
        this.root = xmlNode;
    }

    /**
     * Each index gets a "#" prefix: [1,3,2] gives "#1#3#2", and an empty list gives "".
     */
    @Override
    public String getStoredIndices() {
        StringBuilder sb = new StringBuilder();
        for (Integer index : indices) {
            sb.append("#");
            try {
                sb.append(index);
            } catch (Exception e) {
                // Ignore
            }
        }
        return sb.toString();
    }

    /**
     * Inverse of getStoredIndices. The empty token before the first "#" is skipped, and unparsable
     * parts add null. Entries are appended to the current list rather than replacing it.
     */
    private void setStoredIndices(String value) {
        String[] split = value.split("#");
        boolean first = true;
        for (String index : split) {
            if (first) {
                first = false;
                continue;
            }
            try {
                indices.add(Integer.parseInt(index));
            } catch (Exception e) {
                indices.add(null);
            }
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
        checkAndSetDataType();
        if (value != null) {
            setValue(getStringValue());
        }
    }

    // Check it's data against the known map of data types to nodes
    protected void checkAndSetDataType() {
        if (ttvXPath == null || ttvXPath.equals("")) {
            // Can't check yet
            return;
        }
        // Check data type
        DataTypeMappingReader tdtmr = DataTypeMappingReader.getInstance();
        String type = tdtmr.determineDataType(ttvXPath);
        if (type != null && !type.equals("")) {
            dataType = type;
        } else if ((dataType == null || dataType.equals(""))) {
            // Seems an unknown field has been passed in and there's no data type. So set it to string
            dataType = "string";
        }

    }

    @Override
    public Asset getParentAsset() {
        return parentAsset;
    }

    @Override
    public void setParentAsset(Asset parentAsset) {
        this.parentAsset = parentAsset;
    }

    /**
     * Return a string representation of the field.
     */
    @Override
    public String toString() {
        return "[" + id + "] " + getTtvXPath() + ", " + getValue() + " " + getStoredIndices();
    }

    private String getLargeValue() {
        return largeValue;
    }

    private void setLargeValue(String largeValue) {
        this.largeValue = largeValue;
    }

    public Boolean getParsable() {
        return parsable;
    }

    public void setParsable(Boolean parsable) {
        this.parsable = parsable;
    }

    public String getTtvXPathWithIndices() {
        return buildTtvXPathWithIndices(ttvXPath, indices);
    }

    public static String buildTtvXPathWithIndices(String ttvXPath, List<Integer> indices) {
        StringTokenizer strTok = new StringTokenizer(ttvXPath, "/");
        int i = 0;
        String result = "";
        while (strTok.hasMoreTokens()) {
            String token = strTok.nextToken();
            if (i > 0) {
                result += "/";
            }
            if (!token.startsWith("@")) {
                token = token + "[" + indices.get(i) + "]";
                i++;
            }
            result += token;
        }
        return result;
    }

    /**
     * Only objects whose direct superclass is FieldBase can match. When both ids are positive,
     * only the ids are compared. Otherwise dataType, xpath, value and indices must all be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().getSuperclass().equals(FieldBase.class)) {
            return false;
        }
        FieldBase f = (FieldBase) obj;
        if ((f.id > 0) && (id > 0)) {
            return (f.id == id);
        } else {
            return (nullSafeEquals(f.dataType, dataType) && nullSafeEquals(f.getTtvXPath(), getTtvXPath()) && nullSafeEquals(f.getValue(), getValue()) && indicesEqual(f.getIndices()));
        }
    }

    @Override
    public int hashCode() {
        // Only the path, which equal fields share: a stored field keeps the path of its id.
        return ttvXPath == null ? 0 : ttvXPath.hashCode();
    }

    private static boolean nullSafeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Compared element by element; a null entry in indicesToCompare throws NullPointerException.
     */
    private boolean indicesEqual(List<Integer> indicesToCompare) {
        if (indicesToCompare.size() != indices.size()) {
            return false;
        }

        for (int i = 0; i < indices.size(); i++) {
            if (!indicesToCompare.get(i).equals(indices.get(i))) {
                return false;
            }
        }
        return true;
    }
}
