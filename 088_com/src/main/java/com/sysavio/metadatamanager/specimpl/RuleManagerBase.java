package com.sysavio.metadatamanager.specimpl;

public class RuleManagerBase {
}
