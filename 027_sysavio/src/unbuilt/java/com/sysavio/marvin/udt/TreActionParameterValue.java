package com.sysavio.marvin.udt;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * TreActionParameterValue holds the name and value of an action parameter,
 * together with its id and create/update dates.
 */
@XmlRootElement(name = "actionParameterValue")
public class TreActionParameterValue implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 9185053015578608441L;
	
	/** The action parameter value id. */
	private Integer valueId;
	
	/** The name. */
	private String name;
	
	/** The value. */
	private String value;
	
	/** The create date. */
	private Date createDate;
	
	/** The update date. */
	private Date updateDate;
	
	/**
	 * default constructor
	 */
	public TreActionParameterValue(){}
	
	/**
	 * Constructor
	 * @param name
	 * @param value
	 * @throws IOException
	 */
	public TreActionParameterValue(String name, String value)
		throws IOException
	{
		// Goes through the setters, so a subclass that overrides them gets the same behaviour
		// here.
		setName(name);
		setValue(value);
	}
	
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Applies to getValue even though the doc comment sits in between. With nillable, a null value
	 * is written as an element marked xsi:nil rather than left out.
	 */
	@XmlElement(nillable=true)
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * @param valueId the valueId to set
	 */
	public void setValueId(Integer valueId) {
		this.valueId = valueId;
	}
	
	/**
	 * @return the value id
	 */
	@XmlAttribute
	public Integer getValueId() {
		return valueId;
	}

	/**
	 * Sets the create date.
	 *
	 * @param createDate the new create date
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Gets the create date.
	 *
	 * @return the create date
	 */
	@XmlElement(nillable=true)
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Sets the update date.
	 *
	 * @param updateDate the new update date
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Gets the update date.
	 *
	 * @return the update date
	 */
	@XmlElement(nillable=true)
	public Date getUpdateDate() {
		return updateDate;
	}
	
	/**
	 * Sets the name.
	 *
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@XmlElement(nillable=true)
	public String getName()
	{
		return name;
	}

}
