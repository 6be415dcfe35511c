/*
 * Turns service failures into display strings. The overload for RuleServiceException gives one
 * message for each reason, using getMessage to pick a localized text by error code and param to
 * fill in its arguments. The overload for schedule exceptions maps each reason entry instead. Both
 * overloads share one lazily created messages instance.
 */
package com.sysavio.cms.rules.ui.client.error;

import com.sysavio.cms.rules.ui.client.common.UiInvalidScheduleException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the reasons of a refused rules request into the messages shown to the user.
 */
public final class ErrorMessageBuilder {

	/**
	 * Created on first use by getMessages and then reused by every call.
	 */
	private static I18nRuleServiceErrorMessages messages;

	private ErrorMessageBuilder() {
	}

	private static I18nRuleServiceErrorMessages getMessages() {
		if (messages == null) {
			messages = new I18nRuleServiceErrorMessages();
		}
		return messages;
	}

	/**
	 * One message a reason; an unknown error code gives the default message.
	 */
	public static List<String> getErrorMessages(RuleServiceException e) {
		List<String> result = new ArrayList<String>();
		// With a null or empty reason list the caller still gets exactly one message, the default
		// one.
		if (e.getReason() == null || e.getReason().isEmpty()) {
			result.add(getMessages().defaultErrorMessage());
			return result;
		}
		// Messages follow the order of the reasons.
		for (UIRuleServiceErrorMessage reason : e.getReason()) {
			result.add(getMessage(reason.getErrorCode(), reason.getParameters()));
		}
		return result;
	}

	/**
	 * One message a reason: the localized one for a known code, else the scheduler's own text.
	 */
	public static List<String> getErrorMessages(UiInvalidScheduleException e) {
		List<String> result = new ArrayList<String>();
		// A map with no entries gives an empty list, unlike the other overload.
		for (Map.Entry<String, String> reason : e.getReasons().entrySet()) {
			// Only errInvalidSchedule is localized here. Any other key shows the scheduler's
			// value, or the default message when that value is null.
			if ("errInvalidSchedule".equals(reason.getKey())) {
				result.add(getMessages().errInvalidSchedule());
			} else if (reason.getValue() != null) {
				result.add(reason.getValue());
			} else {
				result.add(getMessages().defaultErrorMessage());
			}
		}
		return result;
	}

	/**
	 * Compares the code against each known key in turn. An unknown or null code falls through to
	 * the default message. For example, errJobIsSecheduledCantDelete with parameters ["a"] fills
	 * its second argument with "".
	 */
	private static String getMessage(String code, List<String> params) {
		I18nRuleServiceErrorMessages m = getMessages();
		if ("errJobIsSecheduledNeedSchedulable".equals(code)) {
			return m.errJobIsSecheduledNeedSchedulable(param(params, 0));
		} else if ("errJobIsSecheduledCantDelete".equals(code)) {
			return m.errJobIsSecheduledCantDelete(param(params, 0), param(params, 1));
		} else if ("errInvalidSchedule".equals(code)) {
			return m.errInvalidSchedule();
		} else if ("errScheduleDeleteNotPermitted".equals(code)) {
			return m.errScheduleDeleteNotPermitted(param(params, 0));
		} else if ("errScheduleModifyNotAuthorized".equals(code)) {
			return m.errScheduleModifyNotAuthorized(param(params, 0));
		} else if ("errSiteModifyNotAuthorized".equals(code)) {
			return m.errSiteModifyNotAuthorized(param(params, 0));
		}
		return m.defaultErrorMessage();
	}

	/**
	 * A null list or an index past the end gives "", so a short parameter list never throws; for
	 * example, a list of size 1 with i = 1 returns "".
	 */
	private static String param(List<String> params, int i) {
		return params != null && i < params.size() ? params.get(i) : "";
	}
}
