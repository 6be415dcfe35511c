package com.ericsson.neptune.i18n;

public class ThreadScopeLocaleHolder {
}
