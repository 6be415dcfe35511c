/*
 * JAXB binding for the asset metadata element, a sequence of field entries read and written by
 * direct field access.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaxbAssetMetadata", propOrder = {
    "field"
})
public class JaxbAssetMetadata {

    @XmlElement(required = true)
    protected List<JaxbField> field;

    // Creates the list on first use and returns the live list, so it is never null and callers add
    // to it directly.
    public List<JaxbField> getField() {
        if (field == null) {
            field = new ArrayList<JaxbField>();
        }
        return this.field;
    }

}
