/*
 * JAXB binding for a field's options element, which holds a sequence of option entries bound by
 * field access.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaxbOptions", propOrder = {
    "option"
})
public class JaxbOptions {

    @XmlElement(required = true)
    protected List<JaxbOption> option;

    // Never returns null; the list is created on first call and the same live list is handed back
    // each time.
    public List<JaxbOption> getOption() {
        if (option == null) {
            option = new ArrayList<JaxbOption>();
        }
        return this.option;
    }

}
