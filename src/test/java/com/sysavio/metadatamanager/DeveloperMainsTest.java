/*
 * Runs two developer mains with System.out captured, checks their printed lines, then calls the
 * same classes' path helpers directly. PgQueryBuilder's main must print JSON arrow paths that end
 * in ->> for text, plus SQL with ? placeholders. SearchSchemaHelper's main must end its output
 * with a positive count, and its xpath helpers add [1] positions to asset steps.
 */
package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

import com.sysavio.metadatamanager.assetkey.PgQueryBuilder;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;

/**
 * MM8: the metadata manager's developer mains, PgQueryBuilder (JSON key paths and the asset
 * uniqueness SQL) and SearchSchemaHelper (field complex types of the ECMF spec), run as mains, and
 * the path rules they print.
 */
public class DeveloperMainsTest {

    @Test
    public void pgQueryBuilderMainPrintsJsonPathsAndParameterisedSql() {
        String out = runMain(() -> PgQueryBuilder.main(new String[0]));
        assertTrue(out, out.contains("keys->'Fields'->'ProviderInfo'->'Identifier'->>'Id'\n"));
        assertTrue(out, out.contains("keys->'Fields'->>'AssetName'\n"));
        assertTrue(out, out.contains("SELECT 1 FROM mdm_asset_identifier WHERE keys->'Fields'->>'AssetName' = ? AND "));
        assertTrue(out, !out.contains("Batman"));
        // inside the function's string argument the quotes are doubled twice
        assertEquals("SELECT FUNC_CREATE_MDM_AI_IDX ( 'idx_o''k', '(keys->''TS_AK''->>''id''),(keys->''TS_AK''->''a''->>''@T'')');",
                PgQueryBuilder.getCreateUniqueIndexOnIdentifiersQuery("idx_o'k", Arrays.asList("/TS_AK/id", "/TS_AK/a/@T")));
    }

    @Test
    public void searchSchemaHelperMainAndXpaths() {
        String out = runMain(() -> SearchSchemaHelper.main(new String[0]));
        String[] lines = out.split("\n");
        // This reads the line before the last as a positive number. String.split drops trailing
        // empty strings, so a final newline adds no element.
        assertTrue(out, Integer.parseInt(lines[lines.length - 2].trim()) > 0);
        SearchSchemaHelper helper = new SearchSchemaHelper();
        // The lower-case asset path package/movie becomes /ECMFSpec/Package/Movie[1]: the names
        // are capitalised, the inner asset gets position 1, and the field path is appended after
        // it.
        assertEquals("/ECMFSpec/Package/Movie[1]/Fields/AssetName", helper.prepareSelectXpath("package/movie", "/Fields/AssetName"));
        // With the flag true, both steps get [1], the first one included.
        assertEquals("Package[1]/Movie[1]", helper.getCorrectedAssetPath("PACKAGE/MOVIE", true));
    }

    @Test
    public void prepareSelectXpathSelectsTheNamedCustomField() {
        // The single quotes around Genre become double quotes, [1] follows the name predicate, and
        // /@value is appended to read the field's value attribute.
        assertEquals("/ECMFSpec/Package/Fields/CustomFields/CustomField[@name=\"Genre\"][1]/@value",
                new SearchSchemaHelper().prepareSelectXpath("Package", "/Fields/CustomFields/CustomField[@name='Genre']"));
    }

    private static String runMain(Runnable main) {
        // System.out is swapped for an autoflushing buffer so all of main's prints land in it. The
        // finally block restores the old stream even if main throws, so later tests print
        // normally.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        // Carriage returns are stripped so that the checks, written with \n, also hold where
        // println writes \r\n.
        return new String(buf.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
    }
}
