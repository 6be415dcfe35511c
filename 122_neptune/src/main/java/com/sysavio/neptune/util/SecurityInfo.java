package com.sysavio.neptune.util;

public class SecurityInfo {
}
