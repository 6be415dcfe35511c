/*
 * Checks how a title specification uses CategoryOptionProvider. Before the tests, the JNDI
 * initial-context factory system property is pointed at this class's Factory, and afterwards the
 * earlier value is restored. Meanwhile each InitialContext returns a proxy that answers
 * getCategoryPathList with two paths. read formats the specification with a variable type and
 * unmarshals it. One test expects the two paths as string options, and the other expects an
 * integer variable to be refused.
 */
package com.ericsson.cms.categorymgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationReader;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationValidationException;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

/**
 * CT6: a title specification names CategoryOptionProvider as the option provider of a variable;
 * SpecificationReader loads it through the specification's class loader and fills the variable's
 * options with the category paths that the CategoryManager bean (cms/CategoryManager/local, here
 * a naming context holding a list of paths) returns. A non-string variable refuses the string
 * options.
 */
public class CategoryOptionProviderTest {

    /**
     * The single %s is the variable's xsi:type, which read fills through String.format; everything
     * else, including the provider class name, is the same in both tests.
     */
    private static final String SPEC = "<specification name=\"s\" converterClass=\"c\"><title><name>Package</name>"
            + "<alias>Package</alias><metadata><variable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
            + "xsi:type=\"%s\" name=\"Category\" displayName=\"Category\" xpath=\"/Fields/Category\"><options>"
            + "<optionProvider>" + CategoryOptionProvider.class.getName() + "</optionProvider></options></variable>"
            + "</metadata></title></specification>";

    /**
     * The factory property as it was before the tests, or null when it was unset, so that restore
     * can put it back.
     */
    private static String oldFactory;

    /** Naming context of the test: every bean name finds the category manager. */
    public static class Factory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> env) throws NamingException {
            // The proxy answers only getCategoryPathList, with a fresh mutable list on each call;
            // any other method of the bean interface throws, so an unexpected call fails the test.
            Object manager = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {ICategoryManagerLocal.class}, (p, m, a) -> {
                        if (m.getName().equals("getCategoryPathList")) {
                            return new ArrayList<>(Arrays.asList("Movies", "Movies/Drama"));
                        }
                        throw new UnsupportedOperationException(m.getName());
                    });
            // InitialContext(true) skips the lazy default initialisation, and the overridden
            // lookup returns the proxy for any name, not only the bean name.
            return new InitialContext(true) {
                @Override
                public Object lookup(String name) {
                    return manager;
                }
            };
        }
    }

    @BeforeClass
    public static void naming() {
        // setProperty returns the earlier value, which is kept for restore; the property has to be
        // set before any test reads a specification.
        oldFactory = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
    }

    @AfterClass
    public static void restore() {
        // Clears the property instead of setting it to null, because System.setProperty rejects a
        // null value.
        if (oldFactory == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, oldFactory);
        }
    }

    @Test
    public void specOptionsAreTheCategoryPaths() throws Exception {
        Specification spec = read("stringVariableType");
        // The first metadata entry is the Category variable; its options are copied into a list so
        // they can be read by index.
        List<VariableOption<?>> options = new ArrayList<>(
                ((SimpleVariable<?>) spec.getRootTitleConf().getMetadata().get(0)).getOptions());
        // There is one option for each path the proxy returns; the second, Movies/Drama, serves as
        // both name and value.
        assertEquals(2, options.size());
        assertEquals("Movies/Drama", options.get(1).getName());
        assertEquals("Movies/Drama", options.get(1).getValue());
    }

    @Test
    public void integerVariableRefusesCategoryPaths() {
        try {
            read("integerVariableType");
            fail("string options on an integer variable");
        } catch (SpecificationValidationException e) {
            // The message must end with the provider's class name and the expected Long type,
            // which shows that the string options were refused for their type.
            assertTrue(e.getMessage(), e.getMessage().endsWith(CategoryOptionProvider.class.getName()
                    + ", expecting option values of type: java.lang.Long"));
        }
    }

    private static Specification read(String type) throws SpecificationValidationException {
        // Unmarshals the formatted specification, encoded as UTF-8 bytes, with the test's class
        // loader and a null third argument.
        return new SpecificationReader().unmarshal(
                new ByteArrayInputStream(String.format(SPEC, type).getBytes(StandardCharsets.UTF_8)),
                CategoryOptionProviderTest.class.getClassLoader(), null);
    }
}
