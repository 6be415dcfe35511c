package com.sysavio.workflow.core.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Serializable;

import org.junit.Test;

/**
 * Workflow library: the service registry finds a service by name and by a type it implements
 * (the one registered under the type's name first), replaces a service registered again under a
 * name, forgets an unregistered one and refuses a service without a name.
 */
public class ServiceRegistryTest {

    static class Named implements Service, Serializable {
        private static final long serialVersionUID = 1L;

        public String getServiceName() {
            return getClass().getName();
        }

        public void start() {
        }

        public void stop() {
        }
    }

    @Test
    public void looksUpByNameAndType() {
        ServiceRegistry registry = new ServiceRegistry();
        Named other = new Named();
        Named byType = new Named();
        registry.register("other", other);
        registry.register(Serializable.class.getName(), byType);
        assertSame(other, registry.lookup("other"));
        assertSame(byType, registry.lookup(Serializable.class));

        Named again = new Named();
        registry.register("other", again);
        assertSame(again, registry.lookup("other"));

        registry.unregister(byType);
        assertSame(again, registry.lookup(Serializable.class));
        registry.unregister(again);
        assertNull(registry.lookup(Serializable.class));
        assertNull(registry.lookup("other"));
        assertNull(registry.lookup((String) null));
    }

    @Test
    public void refusesAServiceWithoutName() {
        try {
            ServiceRegistry.getDefault().register(null, new Named());
            fail("registered a service without name");
        } catch (IllegalArgumentException expected) {
            // a service is found by its name
        }
    }
}
