/*
 * Runs the custom-fields CLI twice in separate JVMs through Cli. The first run imports a file with
 * one group and one field, written into a JUnit temporary folder. The second run exports
 * everything into another file, and the test asserts on that file's text. A millisecond suffix
 * keeps the group and field names unique per run, and the group gets a random UUID.
 */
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
 * CL2 and CS13: the custom-fields CLI (CustomFieldsServiceClient main) against the started
 * program: a group imported from a small file (resteasy/customfieldsservice/customfieldsimport,
 * stored by the metadata manager's custom field persistence through the ICustomFieldManager
 * service) comes back in the export file, with the ids the database gave it.
 */
public class CustomFieldsServiceClientIT {

    /**
     * JUnit makes a fresh folder for each test and removes it afterwards, so the in and out files
     * never outlast a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void importedGroupComesBackInTheExport() throws Exception {
        String suffix = Long.toString(System.currentTimeMillis());
        File in = folder.newFile("in.xml");
        // One group under the asset path /Movie with a single-valued string field; the N flags
        // leave it out of job parameters.
        Files.write(in.toPath(), ("<customFields><customFieldGroup><name>itGroup" + suffix + "</name><displayName>IT group " + suffix + "</displayName>"
                + "<assetPath>/Movie</assetPath><uuid>" + java.util.UUID.randomUUID() + "</uuid><customField><name>itField" + suffix
                + "</name><displayName>IT field</displayName><dataType>string</dataType><fieldType>1</fieldType>"
                + "<multiValue>N</multiValue><jobParameter>N</jobParameter><jobScheduleParameter>N</jobScheduleParameter>"
                + "</customField></customFieldGroup></customFields>").getBytes(StandardCharsets.UTF_8));
        Cli imported = Cli.run(CustomFieldsServiceClient.class, "-action", "import", "-serverURL", Cli.SERVER_URL,
                "-username", "admin", "-password", "admin", "-file", in.getPath());
        // The import must exit with 0 before the export runs, or the export check below would mean
        // nothing.
        assertEquals(imported.toString(), 0, imported.exitCode);

        File out = new File(folder.getRoot(), "out.xml");
        Cli exported = Cli.run(CustomFieldsServiceClient.class, "-action", "export", "-serverURL", Cli.SERVER_URL,
                "-username", "admin", "-password", "admin", "-file", out.getPath());
        assertEquals(exported.toString(), 0, exported.exitCode);
        String xml = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* cross lines; the field must carry a numeric id that appears before its name
        // in the export.
        assertTrue(xml, xml.matches("(?s).*<customField>.*<id>\\d+</id>.*<name>itField" + suffix + "</name>.*"));
        assertTrue(xml, xml.contains("<displayName>IT group " + suffix + "</displayName>"));
    }
}
