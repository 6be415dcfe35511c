package com.sysavio.metadatamanager.model;

public class SeriesInfo {
}
