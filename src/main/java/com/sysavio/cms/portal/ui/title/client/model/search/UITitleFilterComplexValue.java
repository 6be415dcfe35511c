/*
 * Holds a filter condition on a complex field whose right-hand side is a list of nested condition
 * nodes, so a filter forms a tree. Nodes built by the full constructor always carry data type
 * COMPLEX with ignoreCase false, and getRhsType returns COMPLEX. Children can be any condition
 * node subtype, including further complex values.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

import java.io.Serializable;
import java.util.List;

public class UITitleFilterComplexValue extends UITitleFilterConditionNode implements IsSerializable, Serializable {
    public UITitleFilterComplexValue() {
        //default constructor for serialization
    }

    public UITitleFilterComplexValue(String fieldLhs, String sectionTypeLhs, BaseOperator operator, UIParamType paramType,
    		List<UITitleFilterConditionNode> children, boolean not, UIFieldType fieldTypeLhs, 
    		String fieldLhsDisplayName, String complexType, String extendedDisplayNameLhs) {

        // ignoreCase is fixed to false here because this constructor takes no such parameter.
        super(fieldLhs, sectionTypeLhs, fieldTypeLhs, operator, paramType, false, not, UIDataType.COMPLEX, fieldLhsDisplayName, complexType, extendedDisplayNameLhs);
        // The caller's list is stored as given, null included; no copy is made.
        setChildren(children);
    }

    private static final long serialVersionUID = -2371863447065375176L;
    
    /**
     * Stays null on the no-argument constructor until setChildren runs.
     */
    private List<UITitleFilterConditionNode> children;    
    
    public void setChildren(List<UITitleFilterConditionNode> children) {
        this.children = children;
    }
    
    public List<UITitleFilterConditionNode> getChildren() {
        return children;
    }

    @Override
    public RhsType getRhsType() {
        return RhsType.COMPLEX;
    }

   
}
