/*
 * Holds one metadata value addressed by a path and a list of repeat indices, and stores it either
 * as a typed value or as raw text, depending on a data type looked up from the path. Text set
 * through setValue is parsed into the typed field that matches the data type, and getValue formats
 * it back. Input that fails to parse is kept as text and the field is flagged as not parsable.
 * Whenever the value changes and the root asset has registered listeners, the old and new
 * formatted values are compared and each listener is told. Text longer than 2000 characters is
 * split across two fields.
 */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.DateParseUtil;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.metadatamanager.util.TimeCodeUtil;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public abstract class FieldBase implements IField, Serializable {

	private static final long serialVersionUID = -4381785510823986771L;
	protected String ttvXPath;
	/**
	 * Holds raw text only while the field is a string or not parsable; each successful typed parse
	 * sets it to null.
	 */
	private String value;
	/**
	 * Full text when it exceeds 2000 characters, otherwise the empty string once setStringValue
	 * has run.
	 */
	private String largeValue;
	private Date dateValue;
	private Long intValue;
	private Float floatValue;
	private Boolean booleanValue;
	private Date timeValue;
	private TimeCodeType tcValue;
	protected List<Integer> indices;
	protected Asset root; // Root Asset the field applies to
	protected long id;
	protected String dataType;
	protected Asset parentAsset;
	/**
	 * False after a failed parse; getValue and getTypedValue then return the stored text instead
	 * of a typed value.
	 */
	protected Boolean parsable = true;
	private static final Logger logger = Logger.getLogger(Field.class);
	private static final String TIME_FORMAT = "HH:mm:ss";
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	
	public FieldBase() {
		indices = new ArrayList<Integer>();
	}
	
	/**
	 * The path is set before the value, so the data type is known when the text is parsed. If the
	 * path is null or empty, dataType stays null, and setValue then keeps the text as unparsable.
	 */
	public FieldBase(String ttvXPath, String value) {
		this();
		setTtvXPath(ttvXPath);
		setValue(value);
	}
	
	/**
	 * The path is set first, and it may pick a mapped type, which the source's type then replaces.
	 * The value is re-parsed from the source's formatted text. Root and parent are set only after
	 * setValue, so no listener is notified during the copy.
	 */
	public FieldBase(IField copyFromField) {
		setTtvXPath(copyFromField.getTtvXPath());
		if(copyFromField.getDataType()!=null)
			this.dataType = copyFromField.getDataType();
		setValue(copyFromField.getValue());
		setIndices(copyFromField.getIndices());
		if(copyFromField.getRoot()!=null)
			setRoot(copyFromField.getRoot());
		if(copyFromField.getParentAsset()!=null)
			setParentAsset(copyFromField.getParentAsset());
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#getTtvXPath()
	 */
	public String getTtvXPath() {
		return ttvXPath;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#setTtvXPath(java.lang.String)
	 */
	public void setTtvXPath(String ttvXPath) {
		this.ttvXPath = ttvXPath;
		checkAndSetDataType();
		// Because a typed parse clears value, the text is re-parsed under the new type only while
		// it is still held as text.
		if (value != null)
			setValue(getStringValue());
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#getValue()
	 */
	public String getValue() {
		// A typed branch with no typed value returns the raw text when parsing failed, and ""
		// otherwise. A null dataType throws here, and the catch then returns the raw text.
		try{
			if (dataType.equals("integer")) {
				if (intValue != null)
					return String.valueOf(intValue);
				else if(!parsable)
					return getStringValue();
				else
					return "";
			}
			else if (dataType.equals("float")) {
				if (floatValue != null)
					return String.valueOf(floatValue);
				else if(!parsable)
					return getStringValue();
				else
					return "";
			}
			else if (dataType.equals("date")) {
				if (dateValue != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					return sdf.format(dateValue);
				}
				else if(!parsable)
					return getStringValue();
				else
					return "";
			}
			else if (dataType.equals("time")) {
				if (timeValue != null) {
					SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
					return sdf.format(timeValue);
				}
				else if(!parsable)
					return getStringValue();
				else
					return "";
			}
			else if (dataType.equals("boolean")) {
				if (booleanValue != null) {
					return String.valueOf(booleanValue);
				}
				else if(!parsable)
					return getStringValue();
				else
					return "";
			}
			else if(dataType.equals("timecode")) {
				if(tcValue!=null) {
					return tcValue.getValue();
				}
				else if(!parsable)
					return getStringValue();
				else
					return "";
			}
			else
				return getStringValue();
		}
		catch(Exception e) {
			//There was an error parsing the value. Returning string value
			return getStringValue();
		}
	}
	
	/**
	 * Returns the full text when it was split, since value holds only its first 2000 characters.
	 */
	private String getStringValue() {
		if (largeValue != null && !largeValue.isEmpty())
			return largeValue;
		else
			return value;
	}
	
	public Object getTypedValue() {
		try {
			if(!parsable) {
				logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " + value + " returning unparseable value");
				return getStringValue();
			}
			if (dataType.equals("string")) {
				return getStringValue();
			}
			else if (dataType.equals("integer")) {
				return intValue;
			}
			else if (dataType.equals("boolean")) {
				return booleanValue;
			}
			else if (dataType.equals("float")) {
				return floatValue;
			}
			else if (dataType.equals("time")) {
				return timeValue;
			}
			else if (dataType.equals("date")) {
				return dateValue;
			}
			else if(dataType.equals("timecode")) {
				return tcValue;
			}
			else
				return null;
		}
		catch (Exception e) {
			logger.debug("For xpath: " + ttvXPath + ", dataType: " + dataType + ", value: " + value + " returning null");
			return null;
		}
	}
	
	public void setTypedValue(Object value) {
		// Strings go through parsing. Other objects are cast to the Java type of the data type, so
		// an integer field needs a Long, not an Integer.
		if (value instanceof String) {
			setValue((String)value);
		} else { 
			String originalValue=null;
			// The old value is read only if listeners exist, so that logValue has something to
			// compare against.
			if(root!=null && !root.getRegisteredListeners().isEmpty())
				originalValue = getValue();
			
			if (dataType != null) { 
				try {
					if (dataType.equals("integer")) {
						intValue = (Long)value;
						this.value = null;
					}
					else if (dataType.equals("float")) {
						floatValue = (Float)value;
						this.value = null;
					}
					else if (dataType.equals("date")) {
						dateValue = (Date)value;
						this.value = null;
					}
					else if (dataType.equals("boolean")) {
						booleanValue = (Boolean)value;
						this.value = null;
					}
					else if (dataType.equals("time")) {
						timeValue = (Date)value;
						this.value = null;
					}
					else if (dataType.equals("timecode")) {
						tcValue = (TimeCodeType)value;
						this.value = null;
					}
					else if (value instanceof Date)
						setStringValue(DateParseUtil.getIsoDateNoMillis((Date)value));
					else
						setStringValue(value != null ? value.toString() : null);
					parsable = true;
				} catch (ClassCastException ex) {
					// A wrong Java type for the data type is rethrown as a RuntimeException, and
					// the field keeps its earlier value.
					throw new RuntimeException("Data type of value doesn't match field data type. Expected data type: " 
							+ dataType + "Actual data type: " + value.getClass().getSimpleName()); 
				}
			} else { // If dataType is null, try to guess by instanceof
				// With no data type, every supported object is kept as its text. A Date is stored
				// in ISO form without milliseconds.
				if (value instanceof Date)
					setStringValue(DateParseUtil.getIsoDateNoMillis((Date)value));
				else if (value instanceof Boolean || value instanceof Long || value instanceof Float || value instanceof String || value instanceof TimeCodeType) 
					setStringValue(value.toString());
				else
					throw new RuntimeException("Data type of value is of an unsupported type. Data type of value: " 
							+ value.getClass().getSimpleName());
			}
		logValue(originalValue);
		}
	}
	
	private void logValue(String originalValue) {
		// An old and a new value that are null or "" count as equal, so clearing an empty field
		// fires no event. When root has listeners, parentAsset must be set, since its path goes to
		// each listener.
		if(root!=null && !root.getRegisteredListeners().isEmpty()) {
			String newValue = getValue();
			if(originalValue==null)
				originalValue="";
			if(newValue==null)
				newValue="";

			if(!originalValue.equals(newValue)) {
				for(ChangeListener listener : root.getRegisteredListeners()) {
					listener.handleChange(this.getTtvXPath(), this.getParentAsset().getPath(), originalValue, newValue);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#setValue(java.lang.String)
	 */
	public void setValue(String value) {
		
		// The text is trimmed before parsing, so " 42 " parses as 42 and the trimmed text is what
		// gets stored on failure.
		if(value!=null)
			value = value.trim();
		
		String originalValue=null;
		if(root!=null && !root.getRegisteredListeners().isEmpty())
			originalValue = getValue();
		
		// Every parse failure, and a null dataType or a null value for a typed field, lands in the
		// catch below.
		try {
			if (dataType.equals("integer")) {
				intValue = Long.parseLong(value);
				// A negative number on a path mapped as non-negative is treated like a parse
				// failure, so "-5" is kept as unparsable text.
				if(isNonNegative() && intValue < 0)
					throw new Exception("Invalid NonNegative"); 
				this.value = null;
			}
			else if (dataType.equals("float")) {
				floatValue = Float.parseFloat(value);
				this.value = null;
			}
			else if (dataType.equals("date")) {
				this.dateValue = DateUtil.convertDate(value);
				this.value = null;
			}
			else if (dataType.equals("boolean")) {
				// Only "true" or "false", in any case, are accepted; "yes" or "1" become
				// unparsable text.
				if (value.equalsIgnoreCase(TRUE) || value.equalsIgnoreCase(FALSE))
					booleanValue = Boolean.valueOf(value);
				else
					throw new RuntimeException("A boolean value must be true or false");
				this.value = null;
			}
			else if (dataType.equals("time")) {
				Format formatter = new SimpleDateFormat(TIME_FORMAT);
				// Text must match HH:mm:ss, for example "12:30:05". Text that cannot be parsed
				// throws a ParseException, which the catch below handles.
				timeValue = (Date)formatter.parseObject(value);
				this.value = null; 
			}
			else if (dataType.equals("timecode")) {
				if(!isTimeCodeValid(value))
					throw new Exception("Invalid TimeCode format");
				tcValue = new TimeCodeType(value);
				this.value = null; 
			}
			else
				setStringValue(value);
			parsable = true;
		}
		catch (Exception e) {
			// Every typed field is cleared so that a stale typed value can't be returned after a
			// failed parse.
			logger.debug("There was an error converting the value into the specified datatype. Defaulting to Error");
			//There was an error parsing the value
			setStringValue(value);
			intValue = null;
			floatValue = null;
			dateValue = null;
			booleanValue = null;
			timeValue = null;
			tcValue = null;
			parsable = false;
		}
		logValue(originalValue);
	}
	
	public boolean isTimeCodeValid(String value) {
		return TimeCodeUtil.getInstance().isTimeCode(value);
	}
	
	private void setStringValue(String str) {
		// A 2500-character string leaves all 2500 characters in largeValue and the first 2000 in
		// value. A short string resets largeValue to "".
		if (str != null && str.length() > 2000) {
			largeValue = str; 
			value = str.substring(0, 2000);
		}
		else {
			largeValue = "";
			value = str;
		}
	}
	

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#getIndices()
	 */
	public List<Integer> getIndices() {
		return indices;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#setIndices(java.util.List)
	 */
	public void setIndices(List<Integer> indices) {
		this.indices = indices;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#getRoot()
	 */
	public Asset getRoot() {
		return root;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#setRoot(com.sysavio.metadatamanager.model.Asset)
	 */
	public void setRoot(Asset root) {
		this.root = root;
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#getStoredIndices()
	 */
	public String getStoredIndices() {
		// Each index is prefixed with "#", so [1, 0] becomes "#1#0" and an empty list becomes "".
		StringBuilder sb = new StringBuilder();
		for(Integer index : indices) {
			sb.append("#");
			try {
				sb.append(index);
			}
			catch(Exception e) {}
		}
			
		return sb.toString();
	}
	
	private void setStoredIndices(String indices) {
		// Splitting "#1#0" gives "", "1", "0"; the leading empty piece is skipped. Pieces that
		// don't parse are added as null. Entries are appended to the current list, not replacing
		// it.
		String[] split = indices.split("#");
		boolean first = true;
		for(String index : split) {
			if(first)
				first = false;
			else {
				try {
					this.indices.add(Integer.valueOf(Integer.parseInt(index)));
				}
				catch(Exception e) {
					this.indices.add(null);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#getId()
	 */
	public long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#setId(long)
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.model.IField#getDataType()
	 */
	public String getDataType() {
		return dataType;
	}

	@Deprecated
	public void setDataType(String dataType) {
		// A type mapped for the path replaces the one passed in, after which any stored text is
		// re-parsed.
		this.dataType = dataType;
		checkAndSetDataType();
		if (value != null)
			setValue(getStringValue());
	}
	
	protected void checkAndSetDataType() {
		if(ttvXPath !=null && !ttvXPath.isEmpty()) {
			// A type mapped for the path always wins. If there is none, an existing type is kept,
			// and "string" is used only when none was set.
			String type = DataTypeMappingReader.getInstance().determineDataType(ttvXPath);
			if(type !=null && !type.isEmpty()) {
				this.dataType = type;
			}
			else if (dataType == null || dataType.isEmpty()) {
				this.dataType = "string";
			}
		}
	}
	
	protected boolean isNonNegative() {
		boolean isNonNegative =  false;
		if(ttvXPath !=null && !ttvXPath.isEmpty()) {
			isNonNegative =  DataTypeMappingReader.getInstance().isNonNegative(ttvXPath);
		}
		return isNonNegative;
	}

	public Asset getParentAsset() {
		return parentAsset;
	}

	public void setParentAsset(Asset parentAsset) {
		this.parentAsset = parentAsset;
	}
	
	public String toString() {
		return "["+id+"] " + getTtvXPath() + ", " + getValue() + " " + getStoredIndices();
	}
	
	private String getLargeValue() {
		return largeValue;
	}

	private void setLargeValue(String largeValue) {
		this.largeValue = largeValue;
	}
	
	public Boolean getParsable() {
		return this.parsable;
	}
	
	public void setParsable(Boolean parsable) {
		this.parsable = parsable;
	}
	
	public String getTtvXPathWithIndices() {
		return buildTtvXPathWithIndices(this.ttvXPath, this.indices);
	}

	public static String buildTtvXPathWithIndices(String xpath, List<Integer> indices) {
		// StringTokenizer skips empty tokens, so a leading "/" is dropped from the result.
		StringTokenizer strTok = new StringTokenizer(xpath, "/");
		String str = "";
		int i=0;
		while(strTok.hasMoreTokens()) {
			String token = strTok.nextToken();
			if(i>0)
				str += "/";
			if(!token.startsWith("@")) {
				// Only element steps take an index; "@" attribute steps do not. With indices [1,
				// 2], "a/b/@c" becomes "a[1]/b[2]/@c". The list needs one entry per element step.
				token += ("[" + indices.get(i) +"]");
				i++;
			}
			str += token;
		}
		return str;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only objects whose direct superclass is FieldBase can be equal. Two stored fields, both
		// with positive ids, are compared by id alone.
		if(obj==null || !obj.getClass().getSuperclass().equals(FieldBase.class))
			return false;
		FieldBase f = (FieldBase)obj;
		// An unsaved field is compared on data type, path, formatted value and indices.
		if(f.id>0 && this.id>0)
			return (f.id==this.id);
		else 
			return (nullSafeEquals(f.dataType, this.dataType)&& nullSafeEquals(f.getTtvXPath(), this.getTtvXPath()) && nullSafeEquals(f.getValue(), this.getValue()) && indicesEqual(f.getIndices()));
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
	 * Indices must match in both count and order.
	 */
	private boolean indicesEqual(List<Integer> indicesToCompare) {
		if(indicesToCompare.size()!=this.indices.size())
			return false;
		for(int i=0; i<indices.size(); i++) {
			if(!indicesToCompare.get(i).equals(indices.get(i)))
				return false;
		}
		return true;
	}
	
	protected void fillInClone(FieldBase clone) {
		clone.ttvXPath = ttvXPath;
		clone.value = value;
		clone.largeValue = largeValue;
		clone.dateValue = dateValue;
		clone.intValue = intValue;
		clone.floatValue = floatValue;
		clone.booleanValue = booleanValue;
		clone.timeValue = timeValue;
		clone.tcValue = tcValue;
		// The clone gets its own copy of the index list. Root and parent asset are not copied.
		clone.indices = new ArrayList<Integer>();
		for(Integer i : this.indices) {
			clone.indices.add(i);
		}
		clone.id = id;
		clone.dataType = dataType;
		clone.parsable = parsable;
	}
}
