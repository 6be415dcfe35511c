/*
 * Writes two GWT interface sources into a temporary package folder p and runs the builder's main
 * on their paths, which writes I18nHello.java and I18nLabels.java beside them. The test checks the
 * proxy text: delegation to the GWT interface, arguments passed in order to the override lookup, a
 * replaced author tag, and getString only for the ConstantsWithLookup interface. It then fills the
 * ##resourceGroup## placeholder and compiles all four sources with the system compiler against the
 * test classpath.
 */
package com.sysavio.cms.portal.ui.client.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TU7: the GWT messages proxy generator CLI ({@link GwtMessagesProxyClassBuilder#main}) run on a
 * Messages and a ConstantsWithLookup interface: each proxy delegates to the GWT interface, passes
 * the arguments on to the run-time override, and compiles once the resource group is filled in.
 */
public class GwtMessagesProxyClassBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generatesCompilableProxies() throws Exception {
        File dir = tmp.newFolder("p");
        // The javadoc author tag is there to check that the proxy carries the generator's own
        // instead, and greet's two parameters check that argument order is kept.
        Path hello = write(dir, "Hello.java", "package p;\n\nimport com.google.gwt.i18n.client.Messages;\n\n"
                + "/**\n * @author someone\n */\npublic interface Hello extends Messages {\n"
                + "    String greet(String name, int count);\n\n    String title();\n}\n");
        Path labels = write(dir, "Labels.java", "package p;\n\nimport com.google.gwt.i18n.client.ConstantsWithLookup;\n\n"
                + "public interface Labels extends ConstantsWithLookup {\n    String ok();\n}\n");

        GwtMessagesProxyClassBuilder.main(new String[] {hello.toString(), labels.toString()});

        String helloProxy = read(dir, "I18nHello.java");
        assertTrue(helloProxy, helloProxy.contains("public class I18nHello"));
        assertTrue(helloProxy, helloProxy.contains("messages.greet(name,count)"));
        assertTrue(helloProxy, helloProxy.contains("messageUtil.getMessage(\"greet\",defVal,name,count)"));
        assertTrue(helloProxy, helloProxy.contains("@author GwtMessagesProxyClassBuilder"));
        // A Messages interface gets no lookup method; only the ConstantsWithLookup proxy has
        // getString.
        assertTrue(helloProxy, !helloProxy.contains("getString(String key)"));
        String labelsProxy = read(dir, "I18nLabels.java");
        assertTrue(labelsProxy, labelsProxy.contains("public String getString(String key)"));
        assertTrue(labelsProxy, labelsProxy.contains("import java.util.MissingResourceException;"));

        // the generated classes are Java once ##resourceGroup## is replaced by a group name
        for (String name : new String[] {"I18nHello.java", "I18nLabels.java"}) {
            // The placeholder is not valid Java, so a string literal stands in before compiling.
            write(dir, name, read(dir, name).replace("##resourceGroup##", "\"content\""));
        }
        // -proc:none keeps annotation processors on the classpath from running, and the null
        // streams send compiler output to the standard streams.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-d",
                tmp.newFolder("classes").toString(), "-cp", System.getProperty("java.class.path"),
                hello.toString(), labels.toString(), new File(dir, "I18nHello.java").toString(),
                new File(dir, "I18nLabels.java").toString());
        assertEquals(0, rc);
    }

    private static Path write(File dir, String name, String text) throws Exception {
        return Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }
}
