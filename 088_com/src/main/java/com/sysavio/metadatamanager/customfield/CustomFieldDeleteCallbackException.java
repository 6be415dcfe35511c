package com.sysavio.metadatamanager.customfield;

public class CustomFieldDeleteCallbackException extends Exception {
}
