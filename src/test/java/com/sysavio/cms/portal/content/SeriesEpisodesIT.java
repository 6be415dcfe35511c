package com.sysavio.cms.portal.content;

import static com.sysavio.cms.title.search.TitleSearchIT.partner;
import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static com.sysavio.cms.title.search.TitleSearchIT.title;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sysavio.neptune.server.dispatcher.RpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall.BoxedLong;

/**
 * PC10: the title view's series tab (ISeriesTitleService) lists a season's episodes, through the
 * console's dispatcher, with the columns of conf/contentMgmt/episodeFields.xml: the episode whose
 * document names the series and season (seriesDocumentId, seasonAssetId, as the title manager's
 * association marks it) is listed, another episode of the partner is not. (Associating through
 * the tab answers with the partner's series lists, whose given query is Oracle's.)
 */
public class SeriesEpisodesIT {

    static final String N = "sa" + System.nanoTime();
    static final String PATH = "service/content/title/ISeriesTitleService";
    static final String SERVICE = "com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService";

    @Test
    public void aSeasonListsItsEpisodes() throws Exception {
        long partner = partner("series");
        sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        try {
            long season = sql("SELECT nextval('mdm_asset_seq')");
            long series = sql("SELECT document_id FROM pmm_title WHERE id = ?", stored("", "<Series assetId=\""
                    + sql("SELECT nextval('mdm_asset_seq')") + "\"><Fields><Name>" + N + "-show</Name></Fields><Season assetId=\"" + season + "\"><Fields><Name>" + N
                    + "-one</Name></Fields></Season></Series>", partner));
            stored(" seriesDocumentId=\"" + series + "\" seasonAssetId=\"" + season + "\"",
                    "<Package><Fields><Name>" + N + "-ep</Name></Fields></Package>", partner);
            stored("", "<Package><Fields><Name>" + N + "-other</Name></Fields></Package>", partner);

            RpcCall episodes = RpcCall.admin(PATH, SERVICE, "getEpisodeTitles", new BoxedLong(series), new BoxedLong(season));
            assertTrue(episodes.body, episodes.ok() && episodes.body.contains(N + "-ep") && episodes.body.contains("\"Title\"")
                    && !episodes.body.contains(N + "-other"));
        } finally {
            sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /** A title of the partner whose document holds the body under its documentId, as the metadata manager stores it. */
    static long stored(String attributes, String body, long partner) throws Exception {
        long id = title("<ECMFSpec/>", partner, "COMMITTED", "NONE", null);
        sql("UPDATE mdm_metadata m SET document = XMLPARSE(DOCUMENT '<ECMFSpec documentId=\"' || m.document_id || '\"' || ? || '>' || ? || '</ECMFSpec>')"
                + " FROM pmm_title t WHERE t.id = ? AND m.document_id = t.document_id", attributes, body, id);
        return id;
    }
}
