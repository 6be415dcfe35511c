/*
 * Tests how InjectionUtil maps JNDI names to lookups: beanName reduces a path to its bean part,
 * candidateNames orders the names to try, and injectInstance rejects blank names and resolves
 * through an InitialContext. The last test passes a stubbed context that answers only two exact
 * typed names and lists three bindings. Asking for the parent interface or no interface can
 * therefore succeed only through the listed bindings.
 */
package com.sysavio.neptune.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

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
        // Colons and equals signs inside the last segment are kept as they are, not split on.
        assertEquals("Neptune:service=x.IY", InjectionUtil.beanName("cms/neptune/Neptune:service=x.IY"));
        // Leading and trailing slashes are ignored, and a final "remote" is dropped just as
        // "local" is.
        assertEquals("LicenseManager", InjectionUtil.beanName("/cms/LicenseManager/remote/"));
    }

    @Test
    public void candidatesTryTheTypedNamesFirstThenTheGivenName() {
        // For this name and Runnable, each of the three scopes gets a typed name, then the same
        // three scopes untyped, then the given name last; only the app and global forms keep the
        // leading "cms" segment.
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
        // A name that already starts with "java:" yields itself as the only candidate.
        assertEquals(Arrays.asList("java:/neptune/datasource"),
                InjectionUtil.candidateNames("java:/neptune/datasource", null));
        // The transaction manager is the exception here: besides its given name, the candidates
        // also include the server's own binding.
        List<String> names = InjectionUtil.candidateNames("java:/TransactionManager", null);
        assertTrue(names.toString(), names.contains("java:jboss/TransactionManager"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aBlankNameIsRefused() {
        // A name made only of whitespace counts as blank.
        InjectionUtil.injectInstance(" ", Runnable.class);
    }

    interface Parent {
    }

    @Local
    interface LocalView extends Parent {
    }

    @Remote
    interface RemoteView extends Parent {
    }

    /**
     * A bean with a local and a remote view is bound only under its views' names; a caller that
     * names their parent interface, or no interface, gets the local view.
     */
    @Test
    public void aParentInterfaceFindsTheLocalViewBeforeTheRemoteOne() throws Exception {
        final Object local = new LocalView() {
        };
        final Object remote = new RemoteView() {
        };
        // Passing true defers the context's own initialization, so no naming environment is
        // needed; only lookup and list are used.
        InitialContext context = new InitialContext(true) {
            @Override
            public Object lookup(String name) throws NamingException {
                if (name.equals("java:module/CategoryManager!" + LocalView.class.getName())) {
                    return local;
                }
                if (name.equals("java:module/CategoryManager!" + RemoteView.class.getName())) {
                    return remote;
                }
                // Every other name fails, including the Parent-typed and untyped module names that
                // injectInstance would build first.
                throw new NameNotFoundException(name);
            }

            @Override
            public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
                // The remote view is listed before the local one, so picking the local view cannot
                // come from list order; the Other entry has the local interface but the wrong bean
                // name and must be skipped.
                final List<NameClassPair> bindings = Arrays.asList(
                        new NameClassPair("CategoryManager!" + RemoteView.class.getName(), null),
                        new NameClassPair("CategoryManager!" + LocalView.class.getName(), null),
                        new NameClassPair("Other!" + LocalView.class.getName(), null));
                final java.util.Iterator<NameClassPair> it = bindings.iterator();
                // Both the NamingEnumeration methods and the Enumeration methods read the same
                // iterator, so either style of iteration sees the three bindings once.
                return new NamingEnumeration<NameClassPair>() {
                    public NameClassPair next() {
                        return it.next();
                    }

                    public boolean hasMore() {
                        return it.hasNext();
                    }

                    public void close() {
                    }

                    public boolean hasMoreElements() {
                        return it.hasNext();
                    }

                    public NameClassPair nextElement() {
                        return it.next();
                    }
                };
            }
        };
        assertSame(local, InjectionUtil.injectInstance("cms/CategoryManager/local", Parent.class, context));
        // With no interface given, the same bindings still lead to the local view.
        assertSame(local, InjectionUtil.injectInstance("cms/CategoryManager/local", null, context));
    }
}
