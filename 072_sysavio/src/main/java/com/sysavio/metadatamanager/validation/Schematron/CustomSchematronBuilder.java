package com.sysavio.metadatamanager.validation.Schematron;

public class CustomSchematronBuilder {
}
