/*
 * Contract converting between titles and DOM documents. A title can be rendered with a default or
 * given specification, or in TTV or ECMF form, and a document can be read back into a title or
 * only its title ids; every method may throw TitleDocumentActionException.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Titles as metadata documents (of a specification, TTV or ECMF) and back.
 */
public interface ITitleDocumentManager {

	Document getDocument(Title title) throws TitleDocumentActionException;

	Document getDocument(Title title, Specification specification) throws TitleDocumentActionException;

	Document getTTVDocument(Title title) throws TitleDocumentActionException;

	Document getECMFDocument(Title title) throws TitleDocumentActionException;

	Title getTitle(Document document) throws TitleDocumentActionException;

	List<Long> getTitleIDs(Document document) throws TitleDocumentActionException;
}
