package com.sysavio.marvin.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.sysavio.marvin.actions.NormalizationActions;

/**
 * EN12: the rules developer mains, run as their code implies, each in its own JVM: JarThing lists
 * the @Action methods of the annotated classes of bin/actions/Actions.jar under the working
 * directory (here a jar of the engine's action classes that load outside the server); SchemaThing's main does nothing, and
 * TreeConversion prints the tree of SchemaThing's names (none: SchemaThing prints that no TTVSpec.xsd is on the
 * class path); Testie
 * prints its table-row class and fails to find the record class it reflects on.
 */
public class RulesDeveloperMainsTest {

    @Test
    public void jarThingListsTheActionsOfTheJar() throws Exception {
        Path dir = Files.createTempDirectory("jarthing");
        File jar = dir.resolve("bin/actions/Actions.jar").toFile();
        jar.getParentFile().mkdirs();
        File classes = new File(NormalizationActions.class.getResource("NormalizationActions.class").toURI()).getParentFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // ProcessingActions is left out: its static configuration lookup needs the server.
            for (File f : classes.listFiles((d, n) -> n.endsWith(".class") && !n.startsWith("ProcessingActions"))) {
                out.putNextEntry(new JarEntry("com/sysavio/marvin/actions/" + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        String out = run(dir.toFile(), JarThing.class.getName());
        assertTrue(out, out.startsWith("Hello world\n"));
        assertTrue(out, out.contains("\ncom.sysavio.marvin.actions.NormalizationActions\n")
                && out.contains("\ncom.sysavio.marvin.actions.ValidationActions\n"));
        assertTrue(out, out.contains("\n    append(java.lang.String, java.lang.String, java.lang.String, java.lang.Boolean,"
                + " java.lang.String, com.sysavio.marvin.engine.EvaluatorResults, com.sysavio.watchpoint.pmm.entities.Title)\n"));
        assertTrue(out, !out.contains("com.sysavio.marvin.actions.IndexGetter"));
    }

    @Test
    public void schemaThingAndTestieMains() throws Exception {
        File here = new File(".");
        assertEquals("", run(here, SchemaThing.class.getName()));
        String tree = run(here, "com.sysavio.cms.rules.ui.server.TreeConversion");
        assertTrue(tree, tree.endsWith("\n") && tree.contains("SchemaThing.<init>"));
        String out = run(here, "com.sysavio.cms.rules.ui.server.Testie");
        assertTrue(out, out.startsWith("com.sysavio.cms.rules.ui.client.common.rulelisting.TableRow\n")
                && out.contains("ClassNotFoundException: com.sysavio.cms.rules.ui.client.common.rulelisting.RuleRecord"));
    }

    /** Runs the class's main in a JVM with this test's class path; stdout and stderr together. */
    private static String run(File workingDirectory, String mainClass) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), mainClass).directory(workingDirectory).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
