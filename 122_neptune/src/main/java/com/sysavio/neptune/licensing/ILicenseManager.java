package com.sysavio.neptune.licensing;

public interface ILicenseManager {
}
