/*
 * Pairs each audited record kind with an English name and a numeric code. toString yields the
 * English name, and getTextByValue converts a stored code into the localized name for the current
 * locale.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;

public enum AuditTypeEnum {
    
    /**
     * Codes step by 10 and must stay in step with the switch in getTextByValue, which knows only
     * 10, 20, 30 and 40.
     */
    CONTRACT ("Contract", new Long((long) 10)),
    
    COPYRIGHT ("Copyright", new Long((long) 20)),
    
    DEAL ("Deal", new Long((long) 30)),
    
    LICENSE ("License", new Long((long) 40));
    
    private String text;
    
    private Long value;
    
    private AuditTypeEnum(String text, Long value) {
        this.text = text;
        this.value = value;
    }
    
    private AuditTypeEnum() {
        
    }
    
    @Override
    public String toString() {
        return this.text;
    }
    
    public Long getValue() {
        return this.value;
    }
    
    /**
     * A null value fails at intValue() with NullPointerException. getTextByValue(20L) returns
     * auditTypeCopyright(), and any other code, such as 15, gives auditTypeInvalidValue() followed
     * by ": 15".
     */
    public static String getTextByValue(Long value) {
        I18nContractComponentConstants constants = new I18nContractComponentConstants();
        String text = null;
        
        switch (value.intValue()) {
            case 10:
                text = constants.auditTypeContract();
                break;
            case 20:
                text = constants.auditTypeCopyright();
                break;
            case 30:
                text = constants.auditTypeDeal();
                break;
            case 40:
                text = constants.auditTypeLicense();
                break;
            default:
                text = constants.auditTypeInvalidValue() + ": " + value.toString();
        }
        return text;
    }

}
