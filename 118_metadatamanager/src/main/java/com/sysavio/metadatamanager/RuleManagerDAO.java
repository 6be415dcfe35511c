package com.sysavio.metadatamanager;

public class RuleManagerDAO {
}
