package com.sysavio.neptune.widgettoolkit.server.locale;

public class ClientLocaleProvider {
}
