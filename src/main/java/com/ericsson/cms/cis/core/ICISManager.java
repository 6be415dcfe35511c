package com.ericsson.cms.cis.core;

import javax.ejb.Local;

/**
 * Answers the CIS requests of a distribution site (JNDI cms/CISManager/local).
 */
@Local
public interface ICISManager {

    /** The reply (SOAP body XML) to the request (SOAP body XML) of the site. */
    String processRequest(int siteId, String requestXml);
}
