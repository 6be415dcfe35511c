package com.sysavio.metadatamanager.specimpl.mstv;

public class MSTVIdentifier {
}
