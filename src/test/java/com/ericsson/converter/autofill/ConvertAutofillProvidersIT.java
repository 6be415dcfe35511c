package com.ericsson.converter.autofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ericsson.converter.util.DBUtils;
import com.ericsson.neptune.rest.RestCall;

/**
 * CL4: the autofill provider converter (ConvertAutofillProviders main) on a small spec and
 * properties file: the providers become settings of the group
 * com.ericsson.cms.contentmgmt.autofill in the started program's database (read back through the
 * settings REST), and the written copies of both files lose them. The tool's database is the one
 * that db.properties names (the database of scripts/start.sh).
 */
public class ConvertAutofillProvidersIT {

    private static final String GROUP = "com.ericsson.cms.contentmgmt.autofill";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void providersMoveFromTheFilesToTheSettings() throws Exception {
        Connection connection = DBUtils.getDBConnection(null);
        try (PreparedStatement delete = connection.prepareStatement("delete from cms_setting_group where group_path = ?")) {
            delete.setString(1, GROUP);
            delete.executeUpdate();
        }
        File in = folder.newFolder("in");
        File out = new File(folder.getRoot(), "out");
        Files.write(new File(in, "definition.xml").toPath(), ("<specification><title name=\"Package\"/>"
                + "<autofillProviders><provider name=\"afp.duration\" javaClass=\"com.example.DurationProvider\"/>"
                + "<provider name=\"afp.noLabel\" javaClass=\"com.example.OtherProvider\"/></autofillProviders>"
                + "</specification>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(in, "ecmf.properties").toPath(),
                "afp.duration=Run time\ntitle.label=Title\n".getBytes(StandardCharsets.UTF_8));

        ConvertAutofillProviders.main(new String[] { in.getPath(), out.getPath(), "definition.xml", "ecmf.properties" });

        String spec = new String(Files.readAllBytes(new File(out, "definition.xml").toPath()), StandardCharsets.UTF_8);
        assertFalse(spec, spec.contains("autofillProviders"));
        assertTrue(spec, spec.contains("<title name=\"Package\""));
        Properties props = new Properties();
        try (FileReader reader = new FileReader(new File(out, "ecmf.properties"))) {
            props.load(reader);
        }
        assertEquals(null, props.getProperty("afp.duration"));
        assertEquals("Title", props.getProperty("title.label"));

        RestCall settings = RestCall.admin("GET", "/settings/" + GROUP, null);
        assertEquals(settings.toString(), 200, settings.status);
        // the label comes from the properties file; a provider without one takes its name
        assertTrue(settings.body, settings.body.contains("Run time"));
        assertTrue(settings.body, settings.body.contains("com.example.DurationProvider"));
        assertTrue(settings.body, settings.body.contains("afp.noLabel"));
        assertTrue(settings.body, settings.body.contains("providers.provider[1].javaClass"));
    }
}
