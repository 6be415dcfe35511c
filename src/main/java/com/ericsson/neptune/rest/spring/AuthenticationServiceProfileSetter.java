package com.ericsson.neptune.rest.spring;

import com.sysavio.neptune.usermgmt.internal.LocalUserConfigurationFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

/**
 * loads the spring xml file named after the factory class which produces the IAuthenticationService implementation.
 */
public class AuthenticationServiceProfileSetter implements BeanFactoryPostProcessor {

    private static Logger logger = Logger.getLogger(AuthenticationServiceProfileSetter.class);

    /** the class name of the factory which produces the specific IAuthenticationService implementation. */
    private String factoryClassName;

    public AuthenticationServiceProfileSetter() {}

    public void setFactoryClassName(String factoryClassName) {
        this.factoryClassName = factoryClassName;
    }

    /**
     * loads the bean definitions from "classpath*:&lt;factory class name&gt;.xml" into the given bean factory.
     * <p/>
     * if no factory class name is set, LocalUserConfigurationFactory is used.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        String clz = null;
        if (StringUtils.isBlank(factoryClassName)) {
            logger.info("no implementation defined for IAuthenticationServcie, will use the default "
                    + LocalUserConfigurationFactory.class.getName());
            clz = LocalUserConfigurationFactory.class.getName();
        } else {
            clz = factoryClassName.trim();
        }

        // the cast requires a bean factory that is also a BeanDefinitionRegistry, otherwise a
        // ClassCastException is thrown. definitions registered here exist before any singleton is
        // created.
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader((BeanDefinitionRegistry) beanFactory);
        // classpath*: collects every matching file on the classpath, so several jars may
        // contribute; when none matches, n is 0 and no error is raised. a blank name loads
        // "<LocalUserConfigurationFactory's full name>.xml".
        int n = reader.loadBeanDefinitions("classpath*:" + clz + ".xml");
        logger.info("load " + n + " beans from [" + clz + ".xml]");
    }
}
