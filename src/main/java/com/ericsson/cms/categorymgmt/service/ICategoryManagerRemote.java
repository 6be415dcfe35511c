package com.ericsson.cms.categorymgmt.service;

import javax.ejb.Remote;

/**
 * Remote view of the category manager.
 */
@Remote
public interface ICategoryManagerRemote extends ICategoryManager {
}
