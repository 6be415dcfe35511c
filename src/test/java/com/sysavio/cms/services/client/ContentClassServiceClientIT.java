package com.sysavio.cms.services.client;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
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
 * the seeded default content class to the file; an export of two classes (without metadata,
 * self-closed) is imported again class by class, and a class deleted meanwhile comes back. The
 * tool runs in a JVM of its own (it calls System.exit).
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

    @Test
    public void reimportsItsExportOfTwoClasses() throws Exception {
        long id = sql("select nextval('hibernate_sequence')");
        String name = "it-cc-" + id;
        sql("insert into cms_content_class (id, name, type) values (?, ?, 'Package')", id, name);
        File file = new File(folder.getRoot(), "two.xml");
        Cli export = Cli.run(ContentClassServiceClient.class, "-action", "export", "-serverURL", Cli.SERVER_URL,
                "-username", "admin", "-password", "admin", "-contentClassIds", "1," + id, "-file", file.getPath());
        assertEquals(export.toString(), 0, export.exitCode);
        sql("delete from cms_content_class where id = ?", id);

        Cli reimport = Cli.run(ContentClassServiceClient.class, "-action", "import", "-serverURL", Cli.SERVER_URL,
                "-username", "admin", "-password", "admin", "-partner", "ignore", "-file", file.getPath());
        assertTrue(reimport.output, reimport.output.contains("The content class Default was imported successfully")
                && reimport.output.contains("The content class " + name + " was imported successfully"));
        assertEquals(1, sql("select count(*) from cms_content_class where name = ?", name));
    }
}
