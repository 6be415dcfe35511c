package com.sysavio.metadatamanager.customfield.model;

import com.sysavio.metadatamanager.enums.CustomFieldOptionsEnum;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Entity;

/**
 * JPA object for the mdm_custom_field table
 *
 */
@XmlRootElement(name = "customField")
@Entity
public class CustomField implements Serializable{

	/**
	 * The JAXB annotations sit on the getters, so these fields are not read directly when
	 * marshalling.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String displayName;
	private String dataType;
	private int fieldType;
	private String multiValue;
	private String jobParameter;
	private String jobScheduleParameter;
	private CustomFieldGroup group;
	
	/**
	 * @return the id
	 */
	@XmlElement
	public Long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * @return the fieldType as enum
	 */
	public CustomFieldOptionsEnum getFieldTypeEnum() {
		// An unset fieldType is 0, so this resolves whatever id 0 maps to.
		return CustomFieldOptionsEnum.fromId(fieldType);		
	}
	
	/**
	 * @return the name
	 */
	@XmlElement
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the displayName
	 */
	@XmlElement
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	/**
	 * @return the dataType
	 */
	@XmlElement
	public String getDataType() {
		return dataType;
	}
	/**
	 * @param dataType the dataType to set
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	/**
	 * @return the fieldType
	 */
	@XmlElement
	public int getFieldType() {
		return fieldType;
	}
	/**
	 * @param fieldType the fieldType to set
	 */
	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}
	
	
	/**
	 * @return the jobParameter
	 */
	@XmlElement
	public String getJobParameter() {
		return jobParameter;
	}
	/**
	 * @param jobParameter the jobParameter to set
	 */
	public void setJobParameter(String jobParameter) {
		this.jobParameter = jobParameter;
	}
	/**
	 * @return the jobScheduleParameter
	 */
	@XmlElement
	public String getJobScheduleParameter() {
		return jobScheduleParameter;
	}
	/**
	 * @param jobScheduleParameter the jobScheduleParameter to set
	 */
	public void setJobScheduleParameter(String jobScheduleParameter) {
		this.jobScheduleParameter = jobScheduleParameter;
	}
	/**
	 * @return the group
	 */
	@XmlTransient
	public CustomFieldGroup getGroup() {
		return group;
	}
	/**
	 * @param group the group to set
	 */
	public void setGroup(CustomFieldGroup group) {
		this.group = group;
	}
	
	
	/**
	 * @return the multiValue
	 */
	@XmlElement
	public String getMultiValue() {
		return multiValue;
	}
	/**
	 * @param multiValue the multiValue to set
	 */
	public void setMultiValue(String multiValue) {
		this.multiValue = multiValue;
	}
	/**
	 * The hash uses only the name, ignoring case as equals does. A null name hashes to 0.
	 */
	@Override
	public int hashCode() {
		if (name != null) {
			int h = 0;
			for (char c : name.toCharArray()) {
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
			}
			return h;
		}
		return 0;
	}
	
	/**
	 * Two fields are equal when their names match ignoring case and either both ids are null or
	 * both ids hold the same value. A saved field never equals an unsaved one of the same name. A
	 * field with a null name equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof CustomField)) {
			return false;
		}
		
		CustomField other = (CustomField) obj;
		if (name != null && other.name != null && name.equalsIgnoreCase(other.name)) {
			if (id != null && other.id != null) {
				if (id.longValue() == other.id.longValue()) {
					return true;
				}
				
			} else if ((id == null && other.id == null)) {
				return true;
			}
		}
		return false;		
	}
	
	public String getFieldPath() {
		// The name is inserted unquoted. For example, name "rating" gives
		// "/Fields/CustomFields/CustomField[@name=rating]/@value".
		return "/Fields/CustomFields/CustomField[@name=" + this.getName() + "]/@value";
	}
	
	public String getParentFieldPath() {
		return "/Fields/CustomFields/CustomField[@name=" + this.getName() + "]";
	}
	
	
}
