package com.sysavio.cms.services.titles;

import static org.junit.Assert.assertEquals;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.sysavio.cms.services.ContentRest;

/**
 * Title REST jobs as far as they go without a title (titles are made only behind the refused
 * licence, see TitleCreateIT), through the title manager of the PMM platform:
 * CS7, the workflow callbacks (PUT v1/content/titles/{id}/status/{status} and
 * .../workorderid/{wo}/eventtype/{t}) answer 200 with the reason they did nothing: a title that is
 * not active, an id that is not positive; CS5, the thumbnail of a title that does not exist is 404.
 */
public class TitleRestIT {

    private static final long NO_TITLE = 987654321L;

    @Test
    public void workflowCallbacksOnTitlesThatAreNotActive() throws Exception {
        JSONObject status = new JSONObject(ContentRest.admin("PUT", "/v1/content/titles/" + NO_TITLE + "/status/2", null).body);
        assertEquals("Title Id [" + NO_TITLE + "] is not active.", status.getString("msg"));
        assertEquals("Title id is 0 or negative.",
                new JSONObject(ContentRest.admin("PUT", "/v1/content/titles/0/status/2", null).body).getString("msg"));

        ContentRest retry = ContentRest.admin("PUT", "/v1/content/titles/" + NO_TITLE + "/workorderid/5/eventtype/DISTRIBUTE", null);
        assertEquals(retry.toString(), 200, retry.status);
        assertEquals("Title Id [" + NO_TITLE + "] is not active.", new JSONObject(retry.body).getString("msg"));
    }

    @Test
    public void thumbnailOfAMissingTitle() throws Exception {
        assertEquals(404, ContentRest.call("GET", "/v1/content/titles/" + NO_TITLE + "/thumbnail", "admin", "admin",
                "image/jpeg", null).status);
    }
}
