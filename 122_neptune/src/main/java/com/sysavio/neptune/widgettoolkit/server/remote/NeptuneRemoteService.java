package com.sysavio.neptune.widgettoolkit.server.remote;

public interface NeptuneRemoteService {
}
