package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Looks up spec handlers by specification name or by metadata document.
 */

public class SpecHandlerFactory {

	/**
	 * Static and shared by all instances; each constructor replaces the whole map.
	 */
	private static Map<String, ISpecHandler> handlers;

	public SpecHandlerFactory(Map<String, ISpecHandler> handlers) {
		super();
		this.handlers = handlers;
	}
	
	public SpecHandlerFactory() {
		super();
		// The no-arg constructor discards any handlers registered earlier.
		this.handlers = new HashMap<String, ISpecHandler>();
	}


	/**
	 * Returns null when no handler is registered under this name. The handlers must have been set
	 * first, by a constructor or setHandlers.
	 */
	public static ISpecHandler getInstance(String specification) {

		return handlers.get(specification);

	}

	@Deprecated
	public static ISpecHandler getInstance(Spec specification) {

		return handlers.get(specification.toString());

	}

	/**
	 * @return the handlers
	 */
	public static Map<String, ISpecHandler> getHandlers() {
		return handlers;
	}

	/**
	 * @param handlers
	 *            the handlers to set
	 */
	public static void setHandlers(Map<String, ISpecHandler> handlers) {
		SpecHandlerFactory.handlers = handlers;
	}

	/**
	 * Returns the first handler whose getSpecAlias recognises the document, in the supplied map's
	 * iteration order. With a HashMap that order is unspecified, so if two handlers match, which
	 * one wins is not fixed.
	 */
	public static ISpecHandler getInstance(Document metadataDoc) {

		Iterator<Map.Entry<String, ISpecHandler>> it = handlers.entrySet().iterator();
		while (it.hasNext()) {
			ISpecHandler iSpecHandler = it.next().getValue();
			if (iSpecHandler.getSpecAlias(metadataDoc) != null) {
				return iSpecHandler;
			}
		}
		// Reached when the map is empty or no handler recognises the document.
		return null;

	}
}
