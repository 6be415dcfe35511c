package com.sysavio.metadatamanager.util;

public class DateParseException extends Exception {
}
