package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.services.ContentRest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PM18: progress tracking. The workflow engine reports a title's progress with the device message
 * UpdateMaterialProgress (UpdateMaterialProgressMessageHandler, ProgressManager writes a
 * pmm_progress_item); the content services REST reads the title's history back
 * (GET v1/events/{titleId}/activities, TitleManager.getTitleHistory), oldest first. A title that
 * does not exist gets no progress: the handler's error comes back as the SOAP fault.
 */
public class ProgressTrackingIT {

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        TitleManagerIT.startTheMetadataStore();
    }

    static String progress(long titleId, String status, String value, boolean success) throws Exception {
        return TitleManagerIT.device("UpdateMaterialProgress", "<value name=\"titleId\">" + titleId
                + "</value><value name=\"status\">" + status + "</value><value name=\"value\">" + value
                + "</value><value name=\"success\">" + success + "</value><value name=\"sourceId\">pt-it</value>");
    }

    @Test
    public void recordsProgressAndReadsTheHistoryBack() throws Exception {
        long title = TitleManagerIT.title(TitleManagerIT.NAME + "-progress");
        String first = progress(title, "Ingested", "pt-first", true);
        assertTrue(first, first.contains("type=\"ack\""));
        assertTrue(progress(title, "Encoded", "pt-second", false).contains("type=\"ack\""));
        String unknown = progress(title + 1000000000L, "Ingested", "pt-none", true);
        assertTrue(unknown, !unknown.contains("type=\"ack\"") && unknown.contains("No row with the given identifier"));

        ContentRest history = ContentRest.admin("GET", "/v1/events/" + title + "/activities", null);
        assertEquals(history.body, 200, history.status);
        int ingested = history.body.indexOf("\"action\":\"Ingested\"");
        int encoded = history.body.indexOf("\"action\":\"Encoded\"");
        assertTrue(history.body, ingested >= 0 && encoded > ingested && history.body.contains("\"description\":\"pt-second\"")
                && history.body.contains("\"user\":\"pt-it\"") && !history.body.contains("pt-none"));
    }
}
