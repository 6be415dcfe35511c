/*
 * Checks a new value for a partner-related setting and rejects it when the value does not parse as
 * true while the partner management service reports partners whose names clash ignoring case. Any
 * other value passes, and the parameter-setting hooks ignore their input.
 */
package com.sysavio.cms.portal.content.server.util;

import com.sysavio.neptune.configuration.settings.entity.LocalizedString;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;
import com.sysavio.neptune.configuration.settings.validator.SettingValidator;
import com.sysavio.neptune.configuration.settings.validator.ValidationResult;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProviderIdCaseInsensitiveValidator implements SettingValidator {

	@Override
	public ValidationResult validate(SettingDefinition setting, String value) {
		ValidationResult result = new ValidationResult();

		List<List<LocalizedString>> params = new ArrayList<>();
		params.add(setting.getDisplayName());

		// The service is fetched from the default registry on every validation call instead of
		// being kept in a field.
		IPartnerManagement pmm = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

		// Boolean.parseBoolean yields true only for "true" in any letter case, so null, "",
		// "false" and other text all reach the duplicate check. Because && short-circuits, the
		// service is queried only in that case.
		if (!Boolean.parseBoolean(value) && pmm.isPartnersDuplicatedInNameCaseInsensitive()) {
			// The setting's display name goes into the message parameters alongside the English
			// text.
			result.addMessage("Unable to change the case sensitivity of Provider ID since multiple Partners have the same Provider ID which is case-insensitive.", "en", params);
			return result.fail();
		}

		return result.success();
	}

	/**
	 * Both hooks do nothing, so this validator has no configurable behaviour.
	 */
	@Override
	public void setValidatorParameters(Map<String, String> parameters) {

	}

	@Override
	public void setOtherSettingsValues(Map<String, String> parameters) {

	}

}
