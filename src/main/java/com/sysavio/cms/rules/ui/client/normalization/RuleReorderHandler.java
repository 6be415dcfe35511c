package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.shared.EventHandler;

/**
 * Told when the user moves a normalization rule to another position.
 */
public interface RuleReorderHandler extends EventHandler {

	void reorder(RuleReorderEvent event);
}
