package com.sysavio.neptune.infoprovider;

import java.util.Map;

/**
 * Contributes entries to the server information map that the console reads at start. Providers
 * are found with java.util.ServiceLoader
 * (META-INF/services/com.sysavio.neptune.infoprovider.IServerInfoProvider).
 */
public interface IServerInfoProvider {

    Map<String, String> getInfo();
}
