package com.ericsson.neptune.i18n;

public class I18nLocaleUtil {
}
