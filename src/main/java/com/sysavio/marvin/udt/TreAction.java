package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * TreAction is used to specify the action that the action handlers perform.
 * The method name corresponds to the function to be executed and the parameters to
 * TreActionParameterValue objects that storing the name and the actual value for the
 * parameter.
 */
@XmlRootElement(name="action")
public class TreAction implements Serializable, Cloneable {
	private static final long serialVersionUID = -4963467575846938276L;

	private Integer actionId;
	private String method;
	private List<TreActionParameterValue> params;
	private Integer order;
	private Date createDate;
	private Date updateDate;

	public TreAction() {
	}

	/**
	 * The list is kept as given, not copied.
	 */
	public TreAction(String method, List<TreActionParameterValue> params) {
		this.method = method;
		this.params = params;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@XmlElement(nillable = true)
	public String getMethod() {
		return method;
	}

	public void setParams(List<TreActionParameterValue> params) {
		this.params = params;
	}

	/**
	 * Serialized wrapped, as a params element holding one param element per value.
	 */
	@XmlElementWrapper(name = "params", nillable = true)
	@XmlElement(name = "param", nillable = true)
	public List<TreActionParameterValue> getParams() {
		return params;
	}

	public void setActionId(Integer actionId) {
		this.actionId = actionId;
	}

	/**
	 * Written as an XML attribute, not a child element.
	 */
	@XmlAttribute
	public Integer getActionId() {
		return actionId;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	@XmlElement(nillable = true)
	public Integer getOrder() {
		return order;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement(nillable = true)
	public Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@XmlElement(nillable = true)
	public Date getUpdateDate() {
		return updateDate;
	}

	@Override
	public TreAction clone(){
		// The copy carries only method and params, each param cloned. actionId, order and dates
		// stay null. A null params stays null in the copy.
		if (params == null) {
			return new TreAction(this.method, null);
		}
		List<TreActionParameterValue> paramsClone = new ArrayList<TreActionParameterValue>();
		for(TreActionParameterValue pv : params){
			paramsClone.add(pv.clone());
		}
		return new TreAction(this.method, paramsClone);
	}
}
