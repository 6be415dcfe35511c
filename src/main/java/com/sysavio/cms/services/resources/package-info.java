/**
 * Places every JAXB type in this package in the service namespace, with elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://satv.ericsson.org/cms/services", elementFormDefault = XmlNsForm.QUALIFIED)
package com.sysavio.cms.services.resources;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
