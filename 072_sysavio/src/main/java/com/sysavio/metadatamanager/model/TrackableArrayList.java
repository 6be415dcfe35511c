package com.sysavio.metadatamanager.model;

public class TrackableArrayList<E> extends java.util.ArrayList<E> {
}
