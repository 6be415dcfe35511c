package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.entities.Job;

import java.util.List;

import org.hibernate.Criteria;

/**
 * Data access to the scheduled jobs.
 */
public interface IJobHDAO
{
    List<Job> findByCriteria(Criteria criteria);
}
