package com.sysavio.watchpoint.pmm.title.license;

import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitor;

/**
 * Title usage licence: creating a master title is allowed only under a valid licence whose
 * master-title limit is not reached. Without a valid licence it refuses.
 */
public final class LicenseManager {

	private static final LicenseManager instance = new LicenseManager();

	private LicenseManager() {
	}

	public static LicenseManager getInstance() {
		return instance;
	}

	/**
	 * @throws IllegalStateException (with the InvalidLicenseException as cause) without a valid
	 *             licence, or when the licence's master-title limit is reached.
	 */
	public void canCreateMasterTitle(LicenseFilter filter) {
		LicenseMonitor monitor = LicenseMonitor.getInstance();
		Long max;
		try {
			max = monitor.getMaxMasterTitleCount();
		} catch (InvalidLicenseException e) {
			throw new IllegalStateException("No valid licence to create master titles (content class "
					+ filter.getContentClassName() + ")", e);
		}
		if (max != null && monitor.getMasterTitleCount() >= max.longValue()) {
			throw new IllegalStateException("The licensed number of master titles (" + max + ") is reached");
		}
	}
}
