package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about complex field used for filter definition.
 * 
 * @see SearchOperator
 */
public class UITitleFilterComplexValue extends UITitleFilterValueNode implements
		IsSerializable, Serializable {

	private static final long serialVersionUID = -2371863447065375176L;
	
	/** List of children for complex node. */
	private List<UITitleFilterValueNode> children;

	/**
	 * No-argument constructor needed for serialization. Here children stays null until setChildren
	 * is called, and values keeps the empty list from the parent.
	 */
	public UITitleFilterComplexValue() {
		
	}
	
	/**
	 * Constructor to define search filter used to search for the title.
	 * 
	 * @param fieldLhs Field name used for search on left hand side.
	 * @param sectionType Section used in search on left hand side.  The section identifies Technical Data, Editorial Data, etc.
	 * @param operator Search operator to be used for field comparison.
	 * @param paramType Specifies type for parameter on right hand side of operator.
	 * @param children List of filter nodes added to complex node.
         * @param not Node filter is negated.
	 * @param fieldType Field type being search (PMM_TITLE, ASSET).
	 * */
	public UITitleFilterComplexValue(String fieldLhs, String sectionType,
			SearchOperator operator, ParamType paramType, 
			List<UITitleFilterValueNode> children, boolean not, UITitleFilterFieldType fieldType) {
		super.fieldLhs = fieldLhs;
		searchOperator = operator;
		this.sectionType = sectionType;
		// A complex node always starts with an empty values list, whereas the parent constructor
		// stores whatever list it is given, including null.
		values = new ArrayList<String>();
		this.paramType = paramType;
		// The list is kept by reference, not copied, so later changes made by the caller show up
		// in this node.
		this.children = children;
		this.not = not;
		// fieldType is private in the parent class, so it can only be set through the setter.
		setFieldType( fieldType );
	}
	
	/**
	 * Set the list of children to be added to the complex node.
	 * @param children List of Title filter nodes to be added to complex node.
	 */
	public void setChildren(List<UITitleFilterValueNode> children) {
		this.children = children;
	}
	
	/**
	 * Get list of children nodes.
	 * @return List of children nodes.
	 */
	public List<UITitleFilterValueNode> getChildren() {
		return children;
	}
}
