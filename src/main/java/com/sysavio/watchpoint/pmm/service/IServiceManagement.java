package com.sysavio.watchpoint.pmm.service;

import com.sysavio.watchpoint.pmm.entities.Service;

import java.util.List;

/**
 * Management of the service containers.
 */
public interface IServiceManagement {

	List<Service> getAllActiveServices();
}
