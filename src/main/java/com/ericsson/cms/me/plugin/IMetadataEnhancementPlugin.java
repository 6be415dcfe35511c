package com.ericsson.cms.me.plugin;

import java.util.List;
import java.util.Set;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A source of metadata for titles that subscription profiles name (registered for
 * java.util.ServiceLoader).
 */
public interface IMetadataEnhancementPlugin {

	/** The name that subscription profiles use for the plug-in. */
	String getName();

	/** The fields (identifiers) whose values the plug-in supplies. */
	Set<String> getFieldIdentifiers();

	/** The parameters that a profile may set for the plug-in. */
	Set<String> getParameterNames();

	/** The candidates of the source that match the title, best first. */
	List<MetadataEnhancementMatch> search(Title title) throws Exception;
}
