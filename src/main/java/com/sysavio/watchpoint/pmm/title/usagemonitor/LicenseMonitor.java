/*
 * Counts titles with Hibernate queries on HibernateContext's current session and reads numeric
 * limits from the licence manager, looked up by name. Master titles are those with no originalId
 * and site titles those with one. The distributed and ingested counts include only titles changed
 * or created since the start of the current month. Limit getters return null when the licence sets
 * no value, and threshold getters turn that case into 0 as well.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;

import java.util.Calendar;
import java.util.Date;

import org.hibernate.Query;

/**
 * Title usage against the licence: master titles and site titles in the library, titles
 * distributed and titles ingested in the current calendar month, with the licence's limits and
 * warning thresholds. Without a valid licence the limits are refused (InvalidLicenseException)
 * and the thresholds are 0.
 */
public final class LicenseMonitor {

	private static final String LICENSE_MANAGER = "cms/LicenseManager/local";

	private static final String MAX_MASTER_TITLES = "MaxMasterTitleCount";
	private static final String MAX_SITE_TITLES = "MaxSiteTitleCount";
	private static final String MAX_DISTRIBUTED_TITLES = "MaxDistributionTitleCount";
	private static final String MAX_INGESTED_TITLES = "MaxIngestTitleCount";
	private static final String THRESHOLD_MASTER_TITLES = "ThresholdMasterTitleCount";
	private static final String THRESHOLD_SITE_TITLES = "ThresholdSiteTitleCount";
	private static final String THRESHOLD_DISTRIBUTED_TITLES = "ThresholdDistributionTitleCount";
	private static final String THRESHOLD_INGESTED_TITLES = "ThresholdIngestTitleCount";

	/**
	 * Created eagerly and shared; the class keeps no fields besides this one, so callers share no
	 * mutable state through it.
	 */
	private static final LicenseMonitor instance = new LicenseMonitor();

	private LicenseMonitor() {
	}

	public static LicenseMonitor getInstance() {
		return instance;
	}

	@Transactional
	public long getMasterTitleCount() {
		// Master and site counts together cover every title, since originalId is either null or
		// not.
		return count("select count(t) from Title t where t.originalId is null", null);
	}

	@Transactional
	public long getSiteTitleCount() {
		return count("select count(t) from Title t where t.originalId is not null", null);
	}

	@Transactional
	public long getDistributionTitleCount() {
		// Both conditions apply: a title distributed earlier but modified this month is counted,
		// while a distributed title last changed before the 1st is not.
		Query query = HibernateContext.getContext().getCurrentSession().createQuery(
				"select count(t) from Title t where t.distributionStatus = :status and t.lastModifiedTime >= :since");
		query.setParameter("status", TitleDistributionStatus.DISTRIBUTED);
		query.setParameter("since", startOfMonth());
		return ((Number) query.uniqueResult()).longValue();
	}

	@Transactional
	public long getIngestTitleCount() {
		// Goes through the shared count helper because its only parameter is named since.
		return count("select count(t) from Title t where t.createDate >= :since", startOfMonth());
	}

	public Long getMaxMasterTitleCount() throws InvalidLicenseException {
		return getLicenseNumber(MAX_MASTER_TITLES);
	}

	public Long getMaxSiteTitleCount() throws InvalidLicenseException {
		return getLicenseNumber(MAX_SITE_TITLES);
	}

	public Long getMaxDistributionTitleCount() throws InvalidLicenseException {
		return getLicenseNumber(MAX_DISTRIBUTED_TITLES);
	}

	public Long getMaxIngestTitleCount() throws InvalidLicenseException {
		return getLicenseNumber(MAX_INGESTED_TITLES);
	}

	public long getThresholdMasterTitleCount() {
		return getThreshold(THRESHOLD_MASTER_TITLES);
	}

	public long getThresholdSiteTitleCount() {
		return getThreshold(THRESHOLD_SITE_TITLES);
	}

	public long getThresholdDistributionTitleCount() {
		return getThreshold(THRESHOLD_DISTRIBUTED_TITLES);
	}

	public long getThresholdIngestTitleCount() {
		return getThreshold(THRESHOLD_INGESTED_TITLES);
	}

	/**
	 * @return the number the licence sets for the key, null when it sets none.
	 * @throws InvalidLicenseException without a valid licence.
	 */
	private Long getLicenseNumber(String key) throws InvalidLicenseException {
		// Resolved through InjectionUtil on every call, not kept in a field.
		ILicenseManager licenseManager = InjectionUtil.injectInstance(LICENSE_MANAGER, ILicenseManager.class);
		String value = licenseManager.getProperty(key);
		// Missing or blank values mean no limit (null), and surrounding spaces are trimmed, so "
		// 500 " gives 500. A non-numeric value throws NumberFormatException, which neither this
		// method nor getThreshold catches.
		return (value == null || value.trim().length() == 0) ? null : Long.valueOf(value.trim());
	}

	private long getThreshold(String key) {
		try {
			Long threshold = getLicenseNumber(key);
			// A value the licence does not set becomes 0, the same as an invalid licence.
			return threshold == null ? 0L : threshold.longValue();
		} catch (InvalidLicenseException e) {
			return 0L;
		}
	}

	private static long count(String hql, Date since) {
		Query query = HibernateContext.getContext().getCurrentSession().createQuery(hql);
		// since is bound only when given, so a query without a :since parameter must be passed
		// null.
		if (since != null) {
			query.setParameter("since", since);
		}
		// HQL count returns a Number (a Long under Hibernate); it is widened through Number so the
		// cast does not depend on the exact type.
		return ((Number) query.uniqueResult()).longValue();
	}

	/**
	 * Midnight on the 1st of the current month in the default time zone; for example, any call on
	 * the 17th gives the 1st at 00:00:00.000 of that month.
	 */
	private static Date startOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
