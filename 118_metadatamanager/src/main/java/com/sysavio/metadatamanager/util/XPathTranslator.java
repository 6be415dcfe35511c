package com.sysavio.metadatamanager.util;

public class XPathTranslator {
}
