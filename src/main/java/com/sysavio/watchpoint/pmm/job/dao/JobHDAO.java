/*
 * Hibernate data access object for Job entities keyed by Long, built either with no session or
 * with a caller-supplied Hibernate session, and exposing criteria queries through IJobHDAO.
 */
package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Job;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;

public class JobHDAO extends HibernateDAO<Job, Long> implements IJobHDAO {

	public JobHDAO() {
		super(Job.class, null);
	}
	
	public JobHDAO(Session session) {
		super(Job.class, session);
	}

	@Override
	public List<Job> findByCriteria(Criteria criteria) {
		return super.findByCriteria(criteria);
	}	
}
