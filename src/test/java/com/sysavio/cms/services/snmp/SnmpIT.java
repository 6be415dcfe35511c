package com.sysavio.cms.services.snmp;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;

import org.junit.Test;

import com.sysavio.cms.services.ContentRest;

/**
 * CS19: the SNMP/JMX bridge (GET snmp/mbeanname) answers a platform MBean attribute of the server
 * as JSON, and 500 for an MBean that does not exist.
 */
public class SnmpIT {

    @Test
    public void mbeanAttributeAsJson() throws Exception {
        ContentRest vm = ContentRest.admin("GET", "/snmp/mbeanname?mbeanName=java.lang:type=Runtime&attribute=SpecVendor", null);
        assertEquals(vm.toString(), 200, vm.status);
        assertEquals("\"" + ManagementFactory.getRuntimeMXBean().getSpecVendor() + "\"", vm.body);

        assertEquals(500, ContentRest.admin("GET", "/snmp/mbeanname?mbeanName=java.lang:type=Nothing&attribute=X", null).status);
    }
}
