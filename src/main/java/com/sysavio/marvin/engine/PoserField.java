/*
 * Wraps a precomputed value and its data type behind the IField interface, so code that reads
 * fields can consume a value for which no real field exists. State is fixed at construction.
 * getTypedValue returns the raw object, getValue renders it as text, and getParsable reports true
 * regardless of content.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.IField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class is used to hold a value for a destination xpath, such as /MediaFile[2]/@fileSize, without
 * actually creating the field. Only the value and data type can be read; all other operations are unsupported.
 */
public class PoserField implements IField {

  private Object value;

  private String dataType;

  public PoserField(String dataType, Object value) {
    this.value = value;
    this.dataType = dataType;
  }

  @Override
  public String getValue() {
    // A null value returns null before the type check, so a null with type "date" does not throw.
    if (this.value == null) {
      return null;
    }

    // The match is case-sensitive: only the exact type "date" is formatted, in the default time
    // zone with seconds precision and no zone suffix, and any other type uses toString. A new
    // SimpleDateFormat per call avoids sharing that formatter, which is not thread-safe.
    if (this.dataType != null && this.dataType.equals("date")) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      if(!(value instanceof Date)) {
        // A "date" type with any non-Date value, such as a String, fails here rather than being
        // parsed.
        throw new RuntimeException("If you say it's a date give me a date not a: " + value.getClass().toString());
      }
      return sdf.format((Date)value);
    }
    return this.value.toString();
  }

  @Override
  public Object getTypedValue() {
    return this.value;
  }

  @Override
  public String getDataType() {
    return this.dataType;
  }

  @Override
  public Boolean getParsable() {
    return true;
  }

  public void setTypedValue(Object value) {
    throw new RuntimeException("TitleField doesn't support");
  }

  @Override
  public void setValue(String value) {
    throw new RuntimeException("TitleField doesn't support");
  }

  @Override
  public List<Integer> getIndices() {
    throw new RuntimeException("TitleField doesn't support");
  }

  public void setIndices(List<Integer> indices) {
    throw new RuntimeException("TitleField doesn't support");
  }
  
  public Asset getRoot() {
    throw new RuntimeException("TitleField doesn't support");
  }

  public void setRoot(Asset root) {
    throw new RuntimeException("TitleField doesn't support");
  }

  public String getStoredIndices() {
    throw new RuntimeException("TitleField doesn't support");
  }

  public long getId() {
    throw new RuntimeException("TitleField doesn't support");
  }

  public void setId(long id) {
    throw new RuntimeException("TitleField doesn't support");
  }

  @Override
  public Asset getParentAsset() {
    throw new RuntimeException("TitleField doesn't support");
  }

  public void setParentAsset(Asset parentAsset) {
    throw new RuntimeException("TitleField doesn't support");
  }

  @Override
  public String getTtvXPath() {
    throw new RuntimeException("TitleField doesn't support");
  }

  public void setTtvXPath(String ttvXPath) {
    throw new RuntimeException("TitleField doesn't support");
  }
}
