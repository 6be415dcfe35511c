package com.ericsson.neptune.usermgmt.sync;

public interface IUserSynchronizer {
}
