package com.sysavio.marvin.udt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;

import org.hibernate.Hibernate;

/**
 * Represents a value that will be used in an analogous field of a particular
 * action. Currently, the value is stored as an object in a Blob, and can be
 * retrieved as an object. This provides great flexibility in what data is
 * stored as a value. Also, the addition of the isLiteral value gives the value
 * even more meaning, as it can help to discriminate some values during
 * deserialization.
 */
public class TreActionParameterValue implements Serializable {

	private static final long serialVersionUID = 9185053015578608441L;

	private Integer valueId;
	private String name;
	private Blob value;
	private Boolean isLiteral;
	private java.util.Date createDate;
	private java.util.Date updateDate;

	/**
	 * A constructor allowing the client code to more easily create simple
	 * instances of TreActionParameterValue objects.
	 * 
	 * @param name
	 * @param value
	 * @param isLiteral
	 * @throws IOException 
	 */
	public TreActionParameterValue(String name, Object value, boolean isLiteral) throws IOException {

		// setValueAsObject can throw IOException. If it does, construction fails before isLiteral
		// is set.
		this.setName(name);
		this.setValueAsObject(value);
		this.setIsLiteral(isLiteral);
	}

	public TreActionParameterValue() {}

	public void setValue(Blob value) {
		this.value = value;
	}

	public Blob getValue() {
		return this.value;
	}

	/**
	 * Stores obj through Java serialization. obj and everything it references must be
	 * Serializable, or NotSerializableException (an IOException) is thrown. A null obj is stored
	 * as a serialized null.
	 */
	public void setValueAsObject(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);

		this.value = Hibernate.createBlob(baos.toByteArray());
	}

	/**
	 * Any failure returns null: no blob set, unreadable bytes, or a class that cannot be loaded. A
	 * null result can therefore also mean a stored null.
	 */
	public Object getValueAsObject() {

		ObjectInputStream ois = null;
		try {

			ois = new ObjectInputStream(this.value.getBinaryStream());
			return ois.readObject();

		} catch (Exception e) {
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Boxed, so this stays null on instances built with the no-arg constructor.
	 */
	public void setIsLiteral(Boolean isLiteral) {
		this.isLiteral = isLiteral;
	}

	public Boolean getIsLiteral() {
		return this.isLiteral;
	}

	public void setValueId(Integer valueId) {
		this.valueId = valueId;
	}

	public Integer getValueId() {
		return valueId;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	public java.util.Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate;
	}

	public java.util.Date getUpdateDate() {
		return updateDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
