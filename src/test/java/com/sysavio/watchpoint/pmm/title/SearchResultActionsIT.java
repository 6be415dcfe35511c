package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.portal.content.client.rpc.title.ContentClassCheck;
import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleService;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleDeleteService;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleNormalizationRuleService;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIItemAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.title.search.TitleSearchIT;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * PC9: the console's actions on selected title search results, each called as its action class
 * (client/services/title) calls it through the dispatcher, on titles stored as TitleManagerIT
 * stores them: delete (ITitleDeleteService; a title in a pitch list is refused), target sites
 * (ITitleSitesService.target by site names: a site copy is made), run normalization rule
 * (ITitleNormalizationRuleService: the run request goes to queue/EventQueue and the rule set runs
 * on the titles), satellite/terrestrial pitch top/bottom (IPitchScheduleService: the pitch work
 * order reaches the workflow engine stand-in with the queue and position), add titles to offer
 * (IOffersTitleService: the offer references them) and bulk edit's check that the titles share
 * one content class (ContentClassCheck), before the title view opens them in batch mode and saves
 * the edited field on every title, keeping the rest (ITitleViewService.batchUpdateTitleMetadata). Run
 * template and the Excel export are TemplateWorkOrderIT's (CS24) and ContentScreensRpcIT's.
 */
public class SearchResultActionsIT {

    /**
     * Computed once when the class loads, so all tests in one run share the prefix; each test adds
     * its own suffix such as "-listed" or "-bulk1" so its titles differ from the other tests'.
     */
    private static final String N = "pc9-" + System.nanoTime();

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        WorkOrderSoapIT.startTheMetadataStore();
    }

    /**
     * Boxes each primitive id into a new mutable ArrayList, the List argument the RPC services
     * take; with no arguments it returns an empty list. The tests also iterate it to check each
     * title in turn.
     */
    private static List<Long> ids(long... ids) {
        List<Long> list = new ArrayList<Long>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }

    /** The title's stored document. */
    private static String document(long titleId) throws Exception {
        // Reads the document through the title's document_id; if the title has no row, the
        // assertTrue on row.next() fails the test instead of returning null.
        try (Connection c = TitleManagerIT.connect(); PreparedStatement query = c.prepareStatement(
                "SELECT m.document::text FROM mdm_metadata m JOIN pmm_title t ON t.document_id = m.document_id WHERE t.id = ?")) {
            query.setLong(1, titleId);
            ResultSet row = query.executeQuery();
            assertTrue(row.next());
            return row.getString(1);
        }
    }

    @Test
    public void deleteRemovesTheTitleButNotOneInATitleList() throws Exception {
        long listed = TitleManagerIT.title(N + "-listed");
        long free = TitleManagerIT.title(N + "-free");
        // The list id comes from hibernate_sequence so it does not clash with ids the server hands
        // out; the list (type 2) is then linked to the listed title only, at position 0.
        long list = TitleSearchIT.sql("SELECT nextval('hibernate_sequence')");
        TitleSearchIT.sql("INSERT INTO pmm_asset_list (id, type, name) VALUES (?, 2, ?)", list, N);
        TitleSearchIT.sql("INSERT INTO pmm_asset_list_title (asset_list_id, title_id, position) VALUES (?, ?, 0)", list, listed);
        // Deleting the listed title must answer with an exception, //EX naming
        // AssociatedToTitleListUIException, while deleting the free title succeeds.
        ObjectRpcCall refused = ObjectRpcCall.admin("service/content/titleService/ITitleDeleteService",
                ITitleDeleteService.class, "delete", List.class, ids(listed), boolean.class, false);
        assertTrue(refused.toString(), refused.body.startsWith("//EX") && refused.body.contains("AssociatedToTitleListUIException"));
        ObjectRpcCall deleted = ObjectRpcCall.admin("service/content/titleService/ITitleDeleteService",
                ITitleDeleteService.class, "delete", List.class, ids(free), boolean.class, false);
        assertTrue(deleted.toString(), deleted.ok());
        // properties() answers //EX for the deleted title and still //OK for the refused one,
        // showing that the refusal left the listed title in place.
        assertTrue(TitleManagerIT.properties(free).startsWith("//EX"));
        assertTrue(TitleManagerIT.properties(listed).startsWith("//OK"));
    }

    @Test
    public void targetSitesMakesASiteCopy() throws Exception {
        long master = TitleManagerIT.title(N + "-target");
        // The site id is max(id) + 1, or 1 on an empty table; it is passed as an int in both the
        // insert and the count query.
        long site = TitleSearchIT.sql("SELECT COALESCE(max(id), 0) + 1 FROM sites_site");
        TitleSearchIT.sql("INSERT INTO sites_site (id, site_type, name, active) VALUES (?, 'DISTRIBUTION', ?, true)",
                (int) site, N + "-site");
        ObjectRpcCall target = ObjectRpcCall.admin("service/content/title/ITitleSitesService", ITitleSitesService.class,
                "target", List.class, ids(master), List.class, new ArrayList<String>(Arrays.asList(N + "-site")));
        assertTrue(target.toString(), target.ok());
        // Exactly one copy must exist: a pmm_title whose original_id is the master, linked to the
        // new site through sites_distsitetitle.
        assertEquals(1, TitleSearchIT.sql("SELECT count(*) FROM pmm_title t JOIN sites_distsitetitle d ON d.titleid = t.id"
                + " WHERE t.original_id = ? AND d.site_id = ?", master, (int) site));
    }

    @Test
    public void normalizationRuleRunsOnTheTitles() throws Exception {
        long title = TitleManagerIT.title(N + "-norm");
        // Saves a normalization rule set whose one rule appends RulesOnTitlesIT.SUFFIX to
        // /Fields/Name; save returns the id parsed from the //OK answer.
        int ruleSet = RulesOnTitlesIT.save(RulesOnTitlesIT.appendRuleSet(N));
        try {
            ObjectRpcCall sent = ObjectRpcCall.admin("service/content/TitleNormalizationRuleService",
                    ITitleNormalizationRuleService.class, "sendRuleExecutionMessage", List.class, ids(title),
                    Integer.class, ruleSet);
            assertTrue(sent.toString(), sent.ok());
            String normalized = N + "-norm" + RulesOnTitlesIT.SUFFIX;
            // The run is asynchronous, so waitFor re-reads the name up to 60 times at 500 ms
            // (about 30 s) and returns the last value read; assertEquals then shows that value if
            // the suffix never arrived.
            assertEquals(normalized, RulesOnTitlesIT.waitFor(() -> RulesOnTitlesIT.name(title), normalized));
        } finally {
            // Runs even when the wait fails, so no saved rule set is left behind to act on later
            // runs.
            ObjectRpcCall.admin("service/rules/uiRulesService", "com.sysavio.cms.rules.ui.client.UiRulesService", "deleteRuleSet", List.class,
                    new ArrayList<Integer>(Arrays.asList(ruleSet)));
        }
    }

    @Test
    public void pitchTopAndBottomReachTheEngineWithTheQueuePosition() throws Exception {
        if (!WorkOrderSoapIT.http("GET", WorkOrderSoapIT.ENGINE + "/templates", null).contains("\"Pitch to Single Receiver\"")) {
            WorkOrderSoapIT.http("POST", WorkOrderSoapIT.ENGINE + "/templates", "{\"name\":\"Pitch to Single Receiver\"}");
        }
        // WorkOrderSoapIT.title() gives a title with a tracking site, which getTrackingSites lists
        // as "WO Receiver <title>".
        long title = WorkOrderSoapIT.title();
        ObjectRpcCall sites = ObjectRpcCall.admin("service/content/pitchScheduleProvider", IPitchScheduleService.class,
                "getTrackingSites");
        assertTrue(sites.toString(), sites.ok() && sites.body.contains("\"WO Receiver " + title + "\""));
        // Two cases: Satellite with Top, and Terrestrial with Bottom. The last argument is a label
        // made of both parts, for example "Satellite Pitch Top".
        for (String[] action : new String[][] { { "Satellite", "Top" }, { "Terrestrial", "Bottom" } }) {
            ObjectRpcCall pitch = ObjectRpcCall.admin("service/content/pitchScheduleProvider", IPitchScheduleService.class,
                    "sendWorkOrderCreateMessage", List.class, ids(title), String.class, "WO Receiver " + title,
                    String.class, action[0], String.class, action[1], String.class, action[0] + " Pitch " + action[1]);
            assertTrue(pitch.toString(), pitch.ok());
            // The engine's full process listing for the title must show the site's external id
            // rcv-<title> followed by the queue name and position, in that exact JSON order.
            String processes = WorkOrderSoapIT.http("GET", WorkOrderSoapIT.ENGINE + "/processes?detail=full&titleId=" + title, null);
            assertTrue(processes, processes.contains("\"trackingSiteExternalId\":\"rcv-" + title + "\",\"queueName\":\""
                    + action[0] + "\",\"queuePosition\":\"" + action[1] + "\""));
        }
    }

    @Test
    public void addTitlesToOfferReferencesThem() throws Exception {
        long offer = TitleManagerIT.title(N + "-offer");
        long first = TitleManagerIT.title(N + "-first");
        long second = TitleManagerIT.title(N + "-second");
        String offers = "service/content/title/IOffersTitleService";
        // The check accepts two stored titles but refuses a list with 987654321, whose message
        // names that id as not active.
        ObjectRpcCall checked = ObjectRpcCall.admin(offers, IOffersTitleService.class, "parseSelectedTitlesToOfferMetadata",
                List.class, ids(first, second));
        ObjectRpcCall refused = ObjectRpcCall.admin(offers, IOffersTitleService.class, "parseSelectedTitlesToOfferMetadata",
                List.class, ids(first, 987654321L));
        assertTrue(checked + "\n" + refused, checked.ok() && !refused.ok()
                && refused.body.contains("The title [987654321] is not active and cannot be added to an offer."));
        // Only after both checks is addTitlesToOffer called; success is judged by one
        // ReferencedTitleId element per added title in the offer's stored document.
        ObjectRpcCall added = ObjectRpcCall.admin("service/content/title/IOffersTitleService", IOffersTitleService.class,
                "addTitlesToOffer", List.class, ids(first, second), Long.class, offer);
        assertTrue(added.toString(), added.ok());
        String document = document(offer);
        assertTrue(document, document.contains("<ReferencedTitleId>" + first + "</ReferencedTitleId>")
                && document.contains("<ReferencedTitleId>" + second + "</ReferencedTitleId>"));
    }

    @Test
    public void bulkEditChecksThatTheTitlesShareAContentClass() throws Exception {
        long first = TitleManagerIT.title(N + "-bulk1");
        long second = TitleManagerIT.title(N + "-bulk2");
        long other = TitleManagerIT.title(N + "-bulk3");
        // Only the first two titles are given content class 9; the third keeps the class
        // TitleManagerIT stored it with.
        TitleSearchIT.sql("UPDATE pmm_title SET content_class_id = 9 WHERE id IN (?, ?)", first, second);
        String check = "service/content/titleService/ContentClassCheck";
        ObjectRpcCall same = ObjectRpcCall.admin(check, ContentClassCheck.class, "titlesAreOfTheSameContentClass",
                List.class, ids(first, second));
        ObjectRpcCall mixed = ObjectRpcCall.admin(check, ContentClassCheck.class, "titlesAreOfTheSameContentClass",
                List.class, ids(first, other));
        // Both checks must succeed; the test does not read the answer itself, only that the
        // same-class and mixed-class calls answer differently.
        assertTrue(same + "\n" + mixed, same.ok() && mixed.ok() && !same.body.equals(mixed.body));
    }

    /**
     * A title with several values (name, display title, provider name and id, rating), a TITLE
     * item naming its director and a poster with its file.
     */
    private static long titleWithAssets(String name) throws Exception {
        // The ECMF document is parsed into a DOM; ECMFBinder turns it into the bound title
        // objects, and the first one is stored.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<ECMFSpec><Package><Fields><Name>" + name + "</Name><Title><DisplayTitle><Value>" + name + " shown</Value>"
                + "</DisplayTitle></Title><ProviderInfo><Name>" + name + " provider</Name><Identifier><Id>" + name + "-pid</Id>"
                + "</Identifier></ProviderInfo><Rating><RatingValues><RatingValue><System>MPAA</System><Value>PG</Value>"
                + "</RatingValue></RatingValues></Rating></Fields><Title><Fields><Production><Name>" + name + " director</Name></Production></Fields>"
                + "</Title><Poster><Fields><AssetName>" + name + " poster</AssetName></Fields><File><Fields><Locator><Description>"
                + "<Text>ORIGINAL</Text></Description><Uri>/content/" + name + ".jpg</Uri></Locator></Fields></File></Poster>"
                + "</Package></ECMFSpec>")));
        return TitleManagerIT.title(new ECMFBinder().bind(document).get(0));
    }

    /** Saves the bulk form with the root asset on the titles, as Save All does. */
    private static void bulkEdit(UIGroupAsset root, long... titleIds) throws Exception {
        UITitle updates = new UITitle();
        updates.setMetadata(new UITitleMetadata());
        updates.getMetadata().setRootAsset(root);
        // The two boolean flags are passed as false and true in that order, matching the Save All
        // call; an //EX answer fails the edit's assert.
        ObjectRpcCall edit = ObjectRpcCall.admin("service/content/title/ITitleViewService", ITitleViewService.class,
                "batchUpdateTitleMetadata", UITitle.class, updates, List.class, ids(titleIds), boolean.class, false,
                boolean.class, true);
        assertTrue(edit.toString(), edit.ok());
    }

    /** A field group of the form, holding the fields. */
    private static UIComplexField group(String name, UIField... fields) {
        // Adds the fields in argument order, so nested calls reproduce the document's element
        // nesting, for example Rating/RatingValues/RatingValue.
        UIComplexField group = new UIComplexField();
        group.setName(name);
        for (UIField field : fields) {
            group.addField(field);
        }
        return group;
    }

    /**
     * A field with a null value and nullify false leaves the stored value as it is; nullify true
     * asks for the field to be cleared.
     */
    private static UIStringField field(String name, String value, boolean nullify) {
        UIStringField field = new UIStringField();
        field.setName(name);
        field.setValue(value);
        field.setNullify(nullify);
        return field;
    }

    /**
     * The bulk form as the console sends it (its fields blank but the rating typed in and the
     * provider id nullified) changes the rating and clears the provider id of every title, and
     * keeps every other value, asset and file.
     */
    @Test
    public void bulkEditSavesTheEditedFieldOnEveryTitle() throws Exception {
        long first = titleWithAssets(N + "-edit1");
        long second = titleWithAssets(N + "-edit2");
        // The form mirrors the stored Fields tree with blank values. Only Rating's Value is typed
        // in, and only ProviderInfo/Identifier/Id is nullified.
        UIGroupAsset root = new UIGroupAsset();
        root.setAssetType("PACKAGE");
        root.getRootField().addField(field("Name", null, false));
        root.getRootField().addField(group("Title", group("DisplayTitle", field("Value", null, false))));
        root.getRootField().addField(group("ProviderInfo", field("Name", null, false),
                group("Identifier", field("Id", null, true))));
        root.getRootField().addField(group("Rating", group("RatingValues", group("RatingValue",
                field("System", null, false), field("Value", N + "-rated", false)))));
        bulkEdit(root, first, second);
        for (long title : ids(first, second)) {
            String name = N + (title == first ? "-edit1" : "-edit2");
            String document = document(title);
            // After the save the rating value is replaced, so PG is gone, and the whole Identifier
            // element is removed, not just left empty.
            assertTrue(document, document.contains("<System>MPAA</System><Value>" + N + "-rated</Value>")
                    && !document.contains("<Identifier>") && !document.contains(">PG<"));
            // Every other field must survive on both titles, including the TITLE item's director
            // and the poster's file Uri, which the form never mentioned.
            for (String kept : new String[] { "<Name>" + name + "</Name>", "<Value>" + name + " shown</Value>",
                    "<Name>" + name + " provider</Name>", "<Production><Name>" + name + " director</Name></Production>",
                    "<AssetName>" + name + " poster</AssetName>", "<Uri>/content/" + name + ".jpg</Uri>" }) {
                assertTrue(kept + " in " + document, document.contains(kept));
            }
        }
    }

    /**
     * A content class whose Movie and Poster have a batch minimum of one puts a new Movie and Poster
     * in the bulk form (items, as the specification's leaf child titles are built); the edit saves
     * them on every title as the form gave them.
     */
    @Test
    public void bulkEditSavesTheFormsNewMovieAndPoster() throws Exception {
        long first = TitleManagerIT.title(N + "-assets1");
        long second = TitleManagerIT.title(N + "-assets2");
        UIGroupAsset root = new UIGroupAsset();
        root.setAssetType("PACKAGE");
        // One MOVIE and one POSTER item, each with only an AssetName of N-MOVIE or N-POSTER, are
        // added as children of the PACKAGE root; the stored titles had neither.
        for (String type : new String[] {"MOVIE", "POSTER"}) {
            UIStringField name = new UIStringField();
            name.setName("AssetName");
            name.setValue(N + "-" + type);
            UIItemAsset asset = new UIItemAsset();
            asset.setAssetType(type);
            asset.getRootField().addField(name);
            root.addChild(asset);
        }
        bulkEdit(root, first, second);
        for (long title : ids(first, second)) {
            String document = document(title);
            // Each stored document must now contain a Movie and a Poster element (with attributes)
            // whose Fields begin with the AssetName the form gave.
            assertTrue(document, document.matches(".*<Movie [^>]*><Fields><AssetName>" + N + "-MOVIE</AssetName>.*")
                    && document.matches(".*<Poster [^>]*><Fields><AssetName>" + N + "-POSTER</AssetName>.*"));
        }
    }
}
