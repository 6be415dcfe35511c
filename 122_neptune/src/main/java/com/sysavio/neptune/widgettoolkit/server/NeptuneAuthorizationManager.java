package com.sysavio.neptune.widgettoolkit.server;

public class NeptuneAuthorizationManager {
}
