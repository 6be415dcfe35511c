package com.sysavio.cms.rules.ui.client;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Shared object that contains LICENSE data results.  There is no data
 * transfer if the caller is up to date, indicated with a null tree
 * and needsUpdate flag
 */
public class LicensingDataProviderResults implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This stays false with the no-arg constructor, which GWT RPC also needs, meaning the caller
	 * is current and tree is null.
	 */
	private boolean needsUpdate=false;
    private Date lastUpdateDate;
    private LicenseTreeObject tree;


    /**
     * Constructor to use that will indicate no update is needed.
     */
    public LicensingDataProviderResults () {}


    /**
     * Sets parameters from licennse object for UI return
     *
     * @param lastUpdateDate
     * @param tree
     */
    public LicensingDataProviderResults(Date lastUpdateDate,
                                        LicenseTreeObject tree) {
        super();
        // This is set even when tree is null, so needsUpdate, not the tree, says whether data
        // changed.
        needsUpdate=true;
        this.lastUpdateDate = lastUpdateDate;
        this.tree = tree;
    }


    /**
     * @return the needsUpdate
     */
    public boolean needsUpdate() {
        return needsUpdate;
    }


    /**
     * @return the lastUpdateDate
     */
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }


    /**
     * @return the tree
     */
    public LicenseTreeObject getTree() {
        return tree;
    }

}
