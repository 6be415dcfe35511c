package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;

import java.util.Collection;

/**
 * A title provider as configured (the default one, or one of a plug-in).
 */
public class TitleProvider extends AbstractTitleProvider {

	public TitleProvider(String id, String name, ITitleSearchStrategy searchStrategy, Collection<String> supportedFormats) {
		super(id, name, searchStrategy, supportedFormats);
	}
}
