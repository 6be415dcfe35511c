package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * This interface defines a service, which provides a common access to TTV
 * specifications. 
 */
public interface ISpecificationManager extends Service {

    /**
     * @return All specifications, which are supported/available within the current workflow.
     */
    Collection<Specification> getAllSpecifications();

    /**
     * @param name TTV Specification name.
     * @return Specification identified by the given name. Null, if no such
     *         specification has been found.
     */
    Specification getSpecificationByName(String name);

    /**
     * Get reference to one of the Specifications used by the workflow to
     * convert metadata between t he specification native format and the
     * TTV.SDK format. This method is supposed to be used by the workflow
     * specific UI.
     *
     * @return User Interface specification.
     */
    public Specification getUISpecification();

    /**
     * Add given specification definition. This is primarily used for caching.
     * 
     * @param specification Specification definition.
     */
    public void addSpecification(Specification specification);
}
