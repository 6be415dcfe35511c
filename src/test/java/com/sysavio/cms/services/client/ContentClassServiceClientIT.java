package com.sysavio.cms.services.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CL1: the content-class CLI (ContentClassServiceClient main, action export) against the started
 * program: serverURL + "/services" reaches the content services REST at /cms/content/services,
 * "ALL" takes the id list of resteasy/contentclassservice/contentclassids and the export writes
 * the seeded default content class to the file. The tool runs in a JVM of its own (it calls
 * System.exit).
 */
public class ContentClassServiceClientIT {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportAllWritesTheDefaultContentClass() throws Exception {
        File file = new File(folder.getRoot(), "contentclasses.xml");
        Cli cli = Cli.run(ContentClassServiceClient.class, "-action", "export", "-serverURL", Cli.SERVER_URL,
                "-username", "admin", "-password", "admin", "-contentClassIds", "ALL", "-file", file.getPath());
        assertEquals(cli.toString(), 0, cli.exitCode);
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<contentclass-list>"));
        assertTrue(xml, xml.matches("(?s).*<contentClass default=\"true\"\\s+name=\"Default\".*type=\"Package\".*"));
    }
}
