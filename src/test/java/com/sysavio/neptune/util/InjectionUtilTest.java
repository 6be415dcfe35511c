package com.sysavio.neptune.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * How InjectionUtil turns the JNDI names of the former deployment into the names this WAR's
 * beans are bound under.
 */
public class InjectionUtilTest {

    @Test
    public void theBeanNameIsTheLastPartWithoutLocalOrRemote() {
        assertEquals("UserManager", InjectionUtil.beanName("cms/UserManager/local"));
        assertEquals("PartnerUserManager", InjectionUtil.beanName("PartnerServices/PartnerUserManager"));
        assertEquals("RuleSetRevisionManagerImpl", InjectionUtil.beanName("cms/cms_rules/RuleSetRevisionManagerImpl"));
        assertEquals("Neptune:service=x.IY", InjectionUtil.beanName("cms/neptune/Neptune:service=x.IY"));
        assertEquals("LicenseManager", InjectionUtil.beanName("/cms/LicenseManager/remote/"));
    }

    @Test
    public void candidatesTryTheTypedNamesFirstThenTheGivenName() {
        List<String> names = InjectionUtil.candidateNames("cms/ConfigurationService/local", Runnable.class);
        assertEquals(Arrays.asList(
                "java:module/ConfigurationService!java.lang.Runnable",
                "java:app/cms/ConfigurationService!java.lang.Runnable",
                "java:global/cms/ConfigurationService!java.lang.Runnable",
                "java:module/ConfigurationService",
                "java:app/cms/ConfigurationService",
                "java:global/cms/ConfigurationService",
                "cms/ConfigurationService/local"), names);
    }

    @Test
    public void javaNamesAreKeptAndTheTransactionManagerHasItsServerNames() {
        assertEquals(Arrays.asList("java:/neptune/datasource"),
                InjectionUtil.candidateNames("java:/neptune/datasource", null));
        List<String> names = InjectionUtil.candidateNames("java:/TransactionManager", null);
        assertTrue(names.toString(), names.contains("java:jboss/TransactionManager"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aBlankNameIsRefused() {
        InjectionUtil.injectInstance(" ", Runnable.class);
    }
}
