package com.ericsson.contractManagerRest;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * REST application of the contract manager. ContractManagerResourceBean reads the resource kind
 * and id from the path below this application's path (/copyrightholder/5, /contract/document/7),
 * so it is served by an application of its own; a new bean serves each request.
 */
@ApplicationPath("contractmanager")
public class ContractManagerApplication extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(ContractManagerResourceBean.class);
        return classes;
    }
}
