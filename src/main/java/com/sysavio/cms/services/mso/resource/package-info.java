/**
 * Gives package elements that name no namespace this one, written namespace-qualified.
 */
@XmlSchema(namespace = "http://satv.ericsson.org/cms/services", elementFormDefault = XmlNsForm.QUALIFIED)
package com.sysavio.cms.services.mso.resource;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
