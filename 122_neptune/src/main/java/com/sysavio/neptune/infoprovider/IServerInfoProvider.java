package com.sysavio.neptune.infoprovider;

public interface IServerInfoProvider {
}
