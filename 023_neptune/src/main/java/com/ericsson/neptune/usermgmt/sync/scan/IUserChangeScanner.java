package com.ericsson.neptune.usermgmt.sync.scan;

public interface IUserChangeScanner {
}
