package com.sysavio.metadatamanager.specimpl.ttv.schema;

public class SpecLoader {
}
