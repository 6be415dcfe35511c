package com.sysavio.neptune.authorization.service;

public interface IModuleManager {
}
