/*
 * Collects error message strings that JAXB writes as repeated error elements inside errors.
 * @Mapped sets how RESTEasy's mapped JSON output treats the service namespace.
 */
package com.sysavio.cms.services.resources;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jboss.resteasy.annotations.providers.jaxb.json.Mapped;
import org.jboss.resteasy.annotations.providers.jaxb.json.XmlNsMap;

/**
 * The error messages of a failed REST call, one <error> element per message.
 */
@Mapped(namespaceMap = @XmlNsMap(jsonName = "", namespace = "http://satv.ericsson.org/cms/services"))
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorsType", propOrder = {
        "errors"
})
@XmlRootElement(name = "errors")
public class Errors {

    @XmlElement(name = "error")
    protected List<String> errors;

    public List<String> getErrors() {
        // There is no setter. The list is created on the first call and the live field is
        // returned, so callers add messages through it. An empty list writes no error elements.
        if (errors == null) {
            errors = new ArrayList<String>();
        }
        return this.errors;
    }
}
