package com.sysavio.neptune.util;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Finds deployed EJBs and other JNDI resources by the names that callers pass.
 * <p>
 * Callers use the names of the former deployment: {@code cms/<Bean>/local},
 * {@code cms/<module>/<Bean>}, {@code PartnerServices/<Bean>} or
 * {@code cms/neptune/<Bean name>}. The application is one WAR named {@code cms}, so every bean
 * is bound by the container under {@code java:module/<Bean>[!<interface>]},
 * {@code java:app/cms/<Bean>[!<interface>]} and {@code java:global/cms/<Bean>[!<interface>]}.
 * The bean name is the last part of the given name once a trailing {@code local} or
 * {@code remote} is dropped. Names that start with {@code java:} are looked up as they are.
 */
public final class InjectionUtil {

    private static final Logger logger = Logger.getLogger(InjectionUtil.class);

    private static final String APPLICATION_NAME = "cms";

    private InjectionUtil() {
    }

    /**
     * Looks up the resource bound under the given name.
     */
    public static <T> T injectInstance(String jndiName) {
        return injectInstance(jndiName, null, null);
    }

    /**
     * Looks up the bean of the given name that offers the given interface.
     */
    public static <T> T injectInstance(String jndiName, Class<T> type) {
        return injectInstance(jndiName, type, null);
    }

    /**
     * Looks up the bean implemented by the given bean class that offers the given interface.
     */
    public static <T> T injectInstance(Class<?> beanClass, Class<T> type) {
        return injectInstance(beanClass.getSimpleName(), type, null);
    }

    /**
     * Looks up the bean of the given name that offers the given interface through the given
     * context; a new InitialContext is used when it is null.
     */
    public static <T> T injectInstance(String jndiName, Class<T> type, InitialContext context) {
        if (jndiName == null || jndiName.trim().isEmpty()) {
            throw new IllegalArgumentException("No JNDI name given");
        }
        InitialContext ctx = context;
        try {
            if (ctx == null) {
                ctx = new InitialContext();
            }
        } catch (NamingException e) {
            throw new RuntimeException("Cannot create the naming context", e);
        }
        NamingException last = null;
        for (String name : candidateNames(jndiName.trim(), type)) {
            try {
                Object found = ctx.lookup(name);
                if (found != null && (type == null || type.isInstance(found))) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Found " + jndiName + " as " + name);
                    }
                    return cast(found);
                }
            } catch (NamingException e) {
                last = e;
            }
        }
        Object view = findView(ctx, beanName(jndiName.trim()), type == null ? Object.class : type);
        if (view != null) {
            return cast(view);
        }
        throw new RuntimeException("Cannot find " + jndiName
                + (type == null ? "" : " (" + type.getName() + ")"), last);
    }

    /**
     * The bean's view whose interface extends the given type (a caller may name a parent
     * interface of the bean's local or remote one, or no interface), a local view before a
     * remote one.
     */
    private static Object findView(InitialContext ctx, String beanName, Class<?> type) {
        Object remote = null;
        ClassLoader loader = (type == Object.class ? InjectionUtil.class : type).getClassLoader();
        try {
            NamingEnumeration<NameClassPair> bindings = ctx.list("java:module");
            while (bindings.hasMore()) {
                String name = bindings.next().getName();
                if (name.startsWith(beanName + "!")) {
                    Object found = ctx.lookup("java:module/" + name);
                    if (!type.isInstance(found)) {
                        continue;
                    }
                    if (!Class.forName(name.substring(beanName.length() + 1), false, loader)
                            .isAnnotationPresent(Remote.class)) {
                        return found;
                    }
                    remote = found;
                }
            }
        } catch (NamingException | ClassNotFoundException e) {
            logger.debug("Cannot list the views of " + beanName, e);
        }
        return remote;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object found) {
        return (T) found;
    }

    /**
     * The names under which the resource may be bound, in the order they are tried.
     */
    static List<String> candidateNames(String jndiName, Class<?> type) {
        List<String> names = new ArrayList<String>();
        if (jndiName.startsWith("java:")) {
            names.add(jndiName);
            String rest = jndiName.substring("java:".length());
            if (rest.startsWith("/")) {
                rest = rest.substring(1);
            }
            if (rest.equals("TransactionManager")) {
                names.add("java:/TransactionManager");
                names.add("java:jboss/TransactionManager");
            } else if (rest.equals("UserTransaction")) {
                names.add("java:comp/UserTransaction");
                names.add("java:jboss/UserTransaction");
            }
            return names;
        }
        String beanName = beanName(jndiName);
        if (type != null) {
            names.add("java:module/" + beanName + "!" + type.getName());
            names.add("java:app/" + APPLICATION_NAME + "/" + beanName + "!" + type.getName());
            names.add("java:global/" + APPLICATION_NAME + "/" + beanName + "!" + type.getName());
        }
        names.add("java:module/" + beanName);
        names.add("java:app/" + APPLICATION_NAME + "/" + beanName);
        names.add("java:global/" + APPLICATION_NAME + "/" + beanName);
        names.add(jndiName);
        return names;
    }

    /**
     * The bean name in a name of the former deployment: "cms/SiteManager/local" gives
     * "SiteManager", "cms/cms_rules/RuleSetRevisionManagerImpl" gives
     * "RuleSetRevisionManagerImpl", "cms/neptune/Neptune:service=x.IY" gives
     * "Neptune:service=x.IY".
     */
    static String beanName(String jndiName) {
        String name = jndiName;
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.endsWith("/local") || name.endsWith("/remote")) {
            name = name.substring(0, name.lastIndexOf('/'));
        }
        int slash = name.lastIndexOf('/');
        return slash < 0 ? name : name.substring(slash + 1);
    }
}
