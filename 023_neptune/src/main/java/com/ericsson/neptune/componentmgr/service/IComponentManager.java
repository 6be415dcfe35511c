package com.ericsson.neptune.componentmgr.service;

public interface IComponentManager {
}
