package com.sysavio.neptune.widgettoolkit.server.remote;

/**
 * A GWT-RPC service implementation served by the dispatcher under its relative path (for example
 * "service/category/categoryManagerService"). Implementations are found with
 * java.util.ServiceLoader
 * (META-INF/services/com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService).
 */
public interface NeptuneRemoteService {

    /**
     * @return the path, below the module base, that the service answers
     */
    String getRelativePath();

    /**
     * @return the class whose methods serve the calls
     */
    Class<?> getServiceImplementation();
}
