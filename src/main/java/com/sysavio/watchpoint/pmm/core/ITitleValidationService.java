package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * A check of titles that TitleService runs when it validates a title; implementations are found
 * through java.util.ServiceLoader (META-INF/services).
 */
public interface ITitleValidationService
{
	List<TitleValidationMessage> validate(Title title, boolean isDraft);
}
