/*
 * Contract for making title copies, optionally referencing the original, and for overwriting an
 * existing copy. It also navigates both ways between an original and its copies, by entity or by
 * id; copy operations may throw TitleCopyException.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * Copies of titles (e.g. site titles) and the originals they were made from.
 */
public interface ITitleCopyService extends Service {

	Title createTitleCopy(long titleId, boolean referenceOriginal) throws TitleCopyException;

	Title createTitleCopy(Title title, boolean referenceOriginal) throws TitleCopyException;

	Title overwriteTitleCopy(long titleCopyId) throws TitleCopyException;

	Collection<Title> getTitleCopies(long titleId);

	Collection<Long> getTitleCopyIds(long titleId);

	Title getOriginalTitle(long titleCopyId);

	Long getOriginalTitleId(long titleCopyId);
}
