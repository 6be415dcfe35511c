/*
 * Runs the spec options importer end to end against the database and the running console. It
 * writes a one-variable specification to a temporary file, runs the importer's main on that file's
 * path, and then asks the admin RPC genre service for the option's value. Old rows are cleared
 * first, so only this run's import can make the genre appear.
 */
package com.sysavio.content.contentclass;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ericsson.converter.util.DBUtils;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * CL7: the spec options importer (ImportOptionsMain main) on a small spec: the options of its
 * genre field become genres in the database that db.properties names (the started program's),
 * which the console's genre service (GWT-RPC UiGenreConfigService.getGenre) then serves.
 */
public class ImportOptionsMainIT {

    /**
     * This value is the option's text in the spec, the key of the delete and the argument of the
     * RPC lookup, so all three must agree.
     */
    private static final String GENRE = "cl7-drama";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void specOptionsBecomeGenres() throws Exception {
        // Clearing any earlier row keeps a leftover from a previous run from satisfying the final
        // check.
        try (PreparedStatement delete = DBUtils.getDBConnection(null).prepareStatement("delete from pmm_genre where genre = ?")) {
            delete.setString(1, GENRE);
            delete.executeUpdate();
        }
        File spec = folder.newFile("definition.xml");
        Files.write(spec.toPath(), ("<specification name=\"ECMF\" converterClass=\"\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><title><name>PACKAGE</name><metadata>"
                + "<variable xsi:type=\"stringVariableType\" name=\"Genre\" displayName=\"Genre\" xpath=\"/Fields/Genres/Genre/Value\">"
                + "<options><option name=\"genre.drama\">" + GENRE + "</option></options></variable>"
                + "</metadata></title></specification>").getBytes(StandardCharsets.UTF_8));

        // The main takes the spec path as its only argument.
        ImportOptionsMain.main(new String[] { spec.getPath() });

        RpcCall genre = RpcCall.admin("service/content/metadataconfig/UiGenreConfigService",
                "com.sysavio.cms.portal.content.client.metadataconfig.service.UiGenreConfigService", "getGenre", GENRE);
        // The response body is the failure message, so a failed call or a body without the genre
        // shows what the server returned.
        assertTrue(genre.body, genre.ok() && genre.body.contains(GENRE));
    }
}
