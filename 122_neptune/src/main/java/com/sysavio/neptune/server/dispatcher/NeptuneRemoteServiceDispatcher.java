package com.sysavio.neptune.server.dispatcher;

public class NeptuneRemoteServiceDispatcher {
}
