package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Converts metadata of a specification; the class is named in the specification and made by
 * Specification.getMetadataConverter.
 */
public interface IMetadataConverter {
}
