package com.sysavio.watchpoint.pmm.title;

import java.util.Map;

/**
 * The title lacks a value for some of the key fields of a specification, so its metadata in that
 * specification cannot be made.
 */
public class TitleWithPartialSpecKeysException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final Long titleId;
	private final Map<String, String> specIdentifiers;

	public TitleWithPartialSpecKeysException(Long titleId, Map<String, String> specIdentifiers)
	{
		super("Title [" + titleId + "] has empty specification key fields: " + specIdentifiers);
		this.titleId = titleId;
		this.specIdentifiers = specIdentifiers;
	}

	public Long getTitleId()
	{
		return titleId;
	}

	public Map<String, String> getSpecIdentifiers()
	{
		return specIdentifiers;
	}
}
