/*
 * Wraps a repeated lookupKey element as a list of strings that is created on first access. Keys
 * keep document order, and duplicates are not removed.
 */
package com.sysavio.cms.services.resources;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupKeysType", propOrder = {
    "lookupKeies"
})
public class LookupKeysType {

    @XmlElement(name = "lookupKey")
    protected List<String> lookupKeies;

    public List<String> getLookupKeies() {
        if (lookupKeies == null) {
            lookupKeies = new ArrayList<String>();
        }
        return this.lookupKeies;
    }

}
