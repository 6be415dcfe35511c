package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;

import org.hibernate.Query;

/**
 * Sets the processing status of a title in the database without loading the title.
 */
public final class ProcessingStatusUpdater {

	private ProcessingStatusUpdater() {
	}

	/**
	 * @throws IllegalArgumentException when no title has the id.
	 */
	@Transactional
	public static void updateProcessingStatus(Long titleId, TitleProcessingStatus status) {
		Query query = HibernateContext.getContext().getCurrentSession()
				.createQuery("update Title t set t.processingStatus = :status where t.id = :id");
		query.setParameter("status", status);
		query.setParameter("id", titleId);
		if (query.executeUpdate() == 0) {
			throw new IllegalArgumentException("No title with id " + titleId);
		}
	}
}
