package com.ericsson.cms.contractmgmt.client;

/**
 * This is the list of permission names used by the contract manager.
 *
 */

public final class Permissions {

    /**
     * The private constructor means the class is never instantiated and only its constants are
     * used.
     */
    private Permissions() {
    }

    public static final String CONTRACT_VIEW = "ContractManager_View";

    public static final String CONTRACT_CREATE = "ContractManager_Create";

    public static final String CONTRACT_MODIFY = "ContractManager_Modify";

    public static final String CONTRACT_DELETE = "ContractManager_Delete";

}
