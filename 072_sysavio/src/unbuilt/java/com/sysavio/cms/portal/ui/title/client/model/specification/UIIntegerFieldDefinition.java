/*
 * Integer field definition: a simple field whose data type is an IntegerDataType created per
 * instance, with its own list of UIIntegerOption suggestions, handed to a visitor through double
 * dispatch.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIIntegerOption;

import java.util.ArrayList;
import java.util.List;

public class UIIntegerFieldDefinition extends UISimpleFieldDefinition {

    /**
     * List of suggested values for this field.
     */
    private List<UIIntegerOption> suggestedValues = new ArrayList<UIIntegerOption>();

    private UIFieldDataType datatype = new IntegerDataType();

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }

    @Override
    public List<UIIntegerOption> getSuggestedValues() {
        return suggestedValues;
    }

    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        // Passing this with its static type picks the visitor's most specific visit overload at
        // compile time.
        visitor.visit(this);
    }
}
