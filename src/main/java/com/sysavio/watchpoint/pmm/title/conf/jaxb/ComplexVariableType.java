package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for complexVariableType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "complexVariableType", propOrder = { "variable" })
public class ComplexVariableType
	extends VariableType {

	// Entries may be any VariableType subclass, including ComplexVariableType, so variables can
	// nest. Subclass entries are told apart in the XML by xsi:type.
	@XmlElement(required = true)
	protected List<VariableType> variable;
	// Null when the attribute is absent. isShowCollapsed reads that as false.
	@XmlAttribute
	protected Boolean showCollapsed;

	/**
	 * Gets the value of the variable property.
	 * <p/>
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the variable property.
	 * <p/>
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getVariable().add(newItem);
	 * </pre>
	 * <p/>
	 * <p/>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link VariableType }
	 */
	public List<VariableType> getVariable() {
		// Null after unmarshalling when no variable element was present. It is created here so
		// callers always get a list.
		if (variable == null) {
			variable = new ArrayList<>();
		}
		return this.variable;
	}

	public boolean isShowCollapsed() {
		if (showCollapsed == null) {
			return false;
		} else {
			return showCollapsed;
		}
	}

	public void setShowCollapsed(Boolean value) {
		this.showCollapsed = value;
	}

}
