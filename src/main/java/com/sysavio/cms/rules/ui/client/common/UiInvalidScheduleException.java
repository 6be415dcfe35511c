package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.HashMap;
import java.util.Map;

/**
 * The schedule of a rule set is not valid: the reasons, error code to default message, as the
 * scheduler gave them.
 */
public class UiInvalidScheduleException extends NeptuneException {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> reasons = new HashMap<String, String>();

	public UiInvalidScheduleException() {
	}

	public UiInvalidScheduleException(Map<String, String> reasons) {
		this.reasons = new HashMap<String, String>(reasons);
	}

	public Map<String, String> getReasons() {
		return reasons;
	}
}
