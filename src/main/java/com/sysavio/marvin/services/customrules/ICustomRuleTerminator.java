/*
 * Local EJB contract for the startup service that swaps custom rules in rule sets for standard
 * rules read from XML files.
 */
package com.sysavio.marvin.services.customrules;

import javax.ejb.Local;

/**
 * The interface for the CustomRuleTerminator.
 *
 */
@Local
public interface ICustomRuleTerminator {

    public static final String OBJECT_NAME = "Rules:service=com.sysavio.marvin.services.customrules.ICustomRuleTerminator";

    /**
     * The implementation runs this once at startup, and it only calls replaceCustomRules.
     */
    public abstract void start() throws Exception;

    public abstract void replaceCustomRules();

}
