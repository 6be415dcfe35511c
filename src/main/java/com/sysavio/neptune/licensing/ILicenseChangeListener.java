/*
 * Callback contract: implementers receive a Properties object through hanldeLicenceFileChange.
 */
package com.sysavio.neptune.licensing;

import java.util.Properties;

public interface ILicenseChangeListener {

	public void hanldeLicenceFileChange(Properties prop);
}
