package com.sysavio.watchpoint.pmm.title.validation;

import com.sysavio.workflow.core.service.Service;

/**
 * The title checks of the product as a registered service.
 */
public interface ITitleValidationService extends Service, com.sysavio.watchpoint.pmm.core.ITitleValidationService {
}
