package com.ericsson.contractManagerRest;

public class ContractManagerResourceBean implements ContractManagerResource {

    /**
     * Each top-level kind gets document, contact and custom-field constants, except LICENSE, which
     * has no contact constant.
     */
    private enum ResourceType {
        COPYRIGHT_HOLDER, COPYRIGHT_HOLDER_DOCUMENT, COPYRIGHT_HOLDER_CONTACT, COPYRIGHT_HOLDER_CUSTOM_FIELD,
        CONTRACT, CONTRACT_DOCUMENT, CONTRACT_CONTACT, CONTRACT_CUSTOM_FIELD,
        DEAL, DEAL_DOCUMENT, DEAL_CONTACT, DEAL_CUSTOM_FIELD,
        LICENSE, LICENSE_DOCUMENT, LICENSE_CUSTOM_FILED
    }

    /**
     * Reordering constants changes their ordinal() values.
     */
    private enum Type {
        COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD
    }

}
