package com.sysavio.metadatamanager.specimpl.odgorf;

import com.sysavio.metadatamanager.specimpl.RuleManagerBase;

/**
 * Rule manager for the OdgOrf spec; uses the behaviour of RuleManagerBase as is.
 *  
 */
public class OdgOrfRuleManager extends RuleManagerBase {}
