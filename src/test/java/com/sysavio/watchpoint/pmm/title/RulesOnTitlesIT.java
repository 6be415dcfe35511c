package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRule;
import com.sysavio.cms.rules.ui.client.data.customrules.UiCustomRuleParameter;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Normalization rule sets run on stored titles (TitleManagerIT's titles: a document in the metadata
 * store, a row in pmm_title), through a rule set whose one rule appends a suffix to /Fields/Name
 * (NormalizationActions.append). EN3: the bulk job (EventHandlerJob.runRulesAsync) started as the
 * workflow engine starts it, a RunNormalizationRule message (ruleSetId, titleIds) posted by the
 * engine stand-in to the DeviceService (RunNormalizaitonRuleMessageHandler, correlation id
 * "wfs" + message key); and its crash recovery: a request whose correlation id has saved state
 * (tre_bulkExecution*, BulkExecutionDao) runs the saved titles, not the requested ones. RU7: the
 * preview of an unsaved rule set on a title ("service/rules/IUiRulesPreviewService" previewRuleSpec:
 * EventHandler.testNormalization on a copy of the title, both documents built in the TTV
 * specification for the preview pages), which saves nothing; and previewRule, the same run shown as
 * a difference (TitleCompareService through TitleCompareServiceProxy, UITitleCompareDataBuilder).
 * PC10: the title view's compare (ITitleViewService.compareTitles of two stored titles) and its rules
 * preview of a saved rule set (IRulesPreviewService.previewRule), both shown as that difference.
 */
public class RulesOnTitlesIT {

    private static final String RULES = "service/rules/uiRulesService";
    private static final String RULES_IFACE = "com.sysavio.cms.rules.ui.client.UiRulesService";
    private static final String APPEND = "com.sysavio.marvin.actions.NormalizationActions.append(String, String, String,"
            + " Boolean, String, EvaluatorResults, Title)";
    static final String SUFFIX = "-normalized";

    @BeforeClass
    public static void store() throws Exception {
        if (TitleManagerIT.context == null) {
            TitleManagerIT.startTheMetadataStore();
        }
    }

    @Test
    public void bulkRunNormalizesTheTitlesAndResumesSavedState() throws Exception {
        String name = "en3-" + System.nanoTime();
        long requested = TitleManagerIT.title(name + "-a");
        long saved = TitleManagerIT.title(name + "-b");
        int ruleSet = save(appendRuleSet(name));
        try {
            String first = "en3a" + System.nanoTime();
            String run = run(ruleSet, requested, first);
            assertTrue(run, run.contains("type=\"ack\"") && run.contains("name=\"correlationId\">wfs" + first + "<"));
            assertEquals(name + "-a" + SUFFIX, waitFor(() -> name(requested), name + "-a" + SUFFIX));

            String key = "en3b" + System.nanoTime();
            try (Connection c = TitleManagerIT.connect();
                    PreparedStatement state = c.prepareStatement("INSERT INTO tre_bulkExecution (correlationId) VALUES (?)");
                    PreparedStatement titles = c.prepareStatement(
                            "INSERT INTO tre_bulkExecution_General (correlationId, titleId) VALUES (?, ?)")) {
                state.setString(1, "wfs" + key);
                state.executeUpdate();
                titles.setString(1, "wfs" + key);
                titles.setLong(2, saved);
                titles.executeUpdate();
            }
            assertTrue(run(ruleSet, requested, key).contains("type=\"ack\""));
            assertEquals(name + "-b" + SUFFIX, waitFor(() -> name(saved), name + "-b" + SUFFIX));
            assertEquals(name + "-a" + SUFFIX, name(requested));
        } finally {
            ObjectRpcCall.admin(RULES, RULES_IFACE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(ruleSet)));
        }
    }

    @Test
    public void previewRunsOnACopyAndSavesNothing() throws Exception {
        String name = "ru7-" + System.nanoTime();
        long title = TitleManagerIT.title(name);
        RulePreviewRequest request = new RulePreviewRequest();
        request.titleId = title;
        request.specName = "TTV";
        ObjectRpcCall preview = ObjectRpcCall.admin("service/rules/IUiRulesPreviewService",
                "com.sysavio.cms.rules.ui.client.IUiRulesPreviewService", "previewRuleSpec",
                RulePreviewRequest.class, request, boolean.class, false, UIRuleSet.class, appendRuleSet(name));
        Matcher page = Pattern.compile("cms_contentmgmt_ui/jsps/title_xml_preview\\.jsp\\?").matcher(preview.body);
        assertTrue(preview.toString(), preview.ok() && page.find() && page.find());
        assertEquals(name, name(title));
    }

    /**
     * RU7 in its diff form: the title before and after the rule, compared field by field; also for a
     * rule whose action works on what its condition matched (forMatched, the condition's field as its
     * root xpath): the field the condition matched (a field tree of the title, broken apart at that
     * xpath) is the one changed.
     */
    @Test
    public void previewShowsTheRuleChangesAsADifference() throws Exception {
        String name = "ru7d-" + System.nanoTime();
        UITitleFilterValueNode equal = new UITitleFilterValueNode();
        equal.setField("/Fields/Name");
        equal.setSectionType("PACKAGE");
        equal.setFieldType(UIFieldType.ASSET);
        equal.setSearchOperator(BaseOperator.EQUAL);
        equal.setParamType(UIParamType.VALUE);
        equal.getValues().add(name);
        UITitleFilterListNode condition = new UITitleFilterListNode(TitleFilterOperator.AND);
        condition.getList().add(equal);
        UIRuleSet matched = appendRuleSet(name);
        matched.setRules(new ArrayList<UiRule>(Arrays.asList(new UiStandardRule(condition,
                new ArrayList<UIAction>(Arrays.asList(appendAction("/Fields/Name", "true")))))));
        for (UIRuleSet ruleSet : new UIRuleSet[] { appendRuleSet(name), matched }) {
            RulePreviewRequest request = new RulePreviewRequest();
            request.titleId = TitleManagerIT.title(name);
            request.specName = "TTV";
            ObjectRpcCall preview = ObjectRpcCall.admin("service/rules/IUiRulesPreviewService",
                    "com.sysavio.cms.rules.ui.client.IUiRulesPreviewService", "previewRule",
                    RulePreviewRequest.class, request, UIRuleSet.class, ruleSet);
            assertTrue(preview.toString(), preview.ok() && preview.body.contains("\"" + name + SUFFIX + "\"")
                    && preview.body.contains("\"/Fields/Name\""));
            assertEquals(name, name(request.titleId));
        }
    }

    /** PC10: the title view's rules preview of a saved rule set (IRulesPreviewService.previewRule). */
    @Test
    public void titleViewPreviewsASavedRuleSet() throws Exception {
        String name = "pc10r-" + System.nanoTime();
        RulePreviewRequest request = new RulePreviewRequest();
        request.titleId = TitleManagerIT.title(name);
        request.specName = "TTV";
        request.ruleSetId = save(appendRuleSet(name));
        try {
            ObjectRpcCall preview = ObjectRpcCall.admin("service/content/title/IRulesPreviewService",
                    "com.sysavio.cms.portal.content.client.title.service.IRulesPreviewService", "previewRule",
                    RulePreviewRequest.class, request);
            assertTrue(preview.toString(), preview.ok() && preview.body.contains("\"" + name + SUFFIX + "\""));
            assertEquals(name, name(request.titleId));
        } finally {
            ObjectRpcCall.admin(RULES, RULES_IFACE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(request.ruleSetId)));
        }
    }

    /** PC10: the title view's compare (ITitleViewService.compareTitles): two stored titles differ in their name. */
    @Test
    public void comparesTwoStoredTitles() throws Exception {
        String name = "cmp-" + System.nanoTime();
        UIActionTitle first = new UIActionTitle();
        first.setTitleId(TitleManagerIT.title(name + "-a"));
        UIActionTitle second = new UIActionTitle();
        second.setTitleId(TitleManagerIT.title(name + "-b"));
        ObjectRpcCall compare = ObjectRpcCall.admin("service/content/title/ITitleViewService",
                "com.sysavio.cms.portal.content.client.title.service.ITitleViewService", "compareTitles",
                UIActionTitle.class, first, UIActionTitle.class, second, String.class, "TTV");
        assertTrue(compare.toString(), compare.ok() && compare.body.contains("\"" + name + "-a\"")
                && compare.body.contains("\"" + name + "-b\""));
        ObjectRpcCall same = ObjectRpcCall.admin("service/content/title/ITitleViewService",
                "com.sysavio.cms.portal.content.client.title.service.ITitleViewService", "compareTitles",
                UIActionTitle.class, first, UIActionTitle.class, first, String.class, "TTV");
        assertTrue(same.toString(), same.ok() && !same.body.contains("\"" + name + "-a\""));
    }

    /**
     * RU2/RU3 prioritization: a rule set of the PRIORITIZATION package made with the one action the
     * editor is offered (PrioritizationActions) gives a title its priority, as the workflow engine
     * asks for it (GetTitlePriority through the device SOAP service); without it the title is NORMAL.
     */
    @Test
    public void prioritizationRuleSetGivesTheTitleItsPriority() throws Exception {
        long title = TitleManagerIT.title("ru3p-" + System.nanoTime());
        ObjectRpcCall offered = ObjectRpcCall.admin("service/rules/uiActionService",
                "com.sysavio.cms.rules.ui.client.UiActionService", "getActions", Packages.class, Packages.PRIORITIZATION);
        Matcher action = Pattern.compile("\"(com\\.sysavio\\.marvin\\.actions\\.PrioritizationActions\\.[^\"]*)\"").matcher(offered.body);
        assertTrue(offered.toString(), offered.ok() && action.find());
        String priority = "<value name=\"titleId\">" + title + "</value>";
        assertTrue(TitleManagerIT.device("GetTitlePriority", priority).contains(">NORMAL<"));
        UIAction highest = new UIAction(action.group(1), -1);
        highest.setXpathFilter(null);
        highest.setAssetTypesAllowed(null);
        highest.setAssetTypesDisallowed(null);
        highest.setFieldTypesAllowed(null);
        highest.addParam("priority", "HIGHEST");
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName("ru3p-" + System.nanoTime());
        ruleSet.setPackageId(Packages.PRIORITIZATION);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        ruleSet.setRules(new ArrayList<UiRule>(Arrays.asList(new UiStandardRule(null, new ArrayList<UIAction>(Arrays.asList(highest))))));
        int id = save(ruleSet);
        try {
            String answer = TitleManagerIT.device("GetTitlePriority", priority);
            assertTrue(answer, answer.contains("type=\"ack\"") && answer.contains(">HIGHEST<"));
        } finally {
            ObjectRpcCall.admin(RULES, RULES_IFACE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
        }
    }

    /**
     * EN11: a validation rule set whose one rule is the custom rule DirectorNameValidation, with the
     * error it raises, refuses a title whose director's first and last name run over 35 characters
     * when the title is saved and validated (content arrival merges a document with the director
     * into it), and lets a title with a short director's name pass.
     */
    @Test
    public void customRuleRefusesATitleWithALongDirectorName() throws Exception {
        String name = "en11-" + System.nanoTime();
        UIAction error = new UIAction("com.sysavio.marvin.actions.ValidationActions.raiseError(String)", -1);
        error.setXpathFilter(null);
        error.setAssetTypesAllowed(null);
        error.setAssetTypesDisallowed(null);
        error.setFieldTypesAllowed(null);
        error.addParam("message", name + " director");
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName(name);
        ruleSet.setPackageId(Packages.VALIDATION);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        ruleSet.setRules(new ArrayList<UiRule>(Arrays.asList(new UiCustomRule(new ArrayList<UIAction>(Arrays.asList(error)),
                "com.sysavio.cms.rules.custom.validation.DirectorNameValidation", new ArrayList<UiCustomRuleParameter>()))));
        int id = save(ruleSet);
        try {
            String passed = arrive(name + "-short", "Ann", "Lee");
            assertTrue(passed, passed.contains("|Validation Success"));
            String refused = arrive(name + "-long", "Maximiliana Josephina", "Montgomery-Wellington");
            assertTrue(refused, refused.contains("|Validation Failure"));
        } finally {
            ObjectRpcCall.admin(RULES, RULES_IFACE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
        }
    }

    /**
     * A stored title that a document arrives for (ContentArrivalIT), whose TITLE asset (PACKAGE/TITLE,
     * where the rule reads the sources) names the director: the answer.
     */
    private static String arrive(String name, String first, String last) throws Exception {
        long title = TitleManagerIT.title(name);
        Path file = Files.createTempFile("en11", ".xml");
        Files.write(file, ("<TTVSpec xmlns:tns=\"http://www.vendor.example/TTVSchema\"><tns:Group type=\"PACKAGE\"><tns:Fields>"
                + "<tns:TTVId><tns:Id>-1</tns:Id></tns:TTVId><Name>" + name + "</Name></tns:Fields><tns:Relation type=\"ParentChild\">"
                + "<tns:Target><tns:Id>-2</tns:Id></tns:Target></tns:Relation></tns:Group><tns:Item type=\"TITLE\"><tns:Fields>"
                + "<tns:TTVId><tns:Id>-2</tns:Id></tns:TTVId><Sources><Source><Contact><FirstName>" + first + "</FirstName><LastName>"
                + last + "</LastName></Contact><Role><Name>DIRECTOR</Name></Role></Source></Sources></tns:Fields></tns:Item></TTVSpec>")
                .getBytes(StandardCharsets.UTF_8));
        try {
            return ContentArrivalIT.updateTitle(file.toString(), TitleManagerIT.column(title, "document_id"));
        } finally {
            Files.delete(file);
        }
    }

    public static UIRuleSet appendRuleSet(String name) {
        UIAction append = appendAction("", "false");
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName(name);
        ruleSet.setPackageId(Packages.NORMALIZATION);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        ruleSet.setRules(new ArrayList<UiRule>(Arrays.asList(new UiStandardRule(null, new ArrayList<UIAction>(Arrays.asList(append))))));
        return ruleSet;
    }

    /** The append of SUFFIX to /Fields/Name, on the matched fields under the root xpath when forMatched. */
    static UIAction appendAction(String rootxpath, String forMatched) {
        UIAction append = new UIAction(APPEND, -1);
        // The editor's field-selection hints (arrays) stay out: the RPC test writer sends no arrays.
        append.setXpathFilter(null);
        append.setAssetTypesAllowed(null);
        append.setAssetTypesDisallowed(null);
        append.setFieldTypesAllowed(null);
        for (String[] p : new String[][] { { "sectionType", "PACKAGE" }, { "rootxpath", rootxpath }, { "xpath", "/Fields/Name" },
                { "forMatched", forMatched }, { "value", SUFFIX }, { "matchedItems", "" }, { "title", "" } }) {
            append.addParam(p[0], p[1]);
        }
        return append;
    }

    public static int save(UIRuleSet ruleSet) throws Exception {
        ObjectRpcCall saved = ObjectRpcCall.admin(RULES, RULES_IFACE, "saveRuleSet", UIRuleSet.class, ruleSet);
        Matcher id = Pattern.compile("^//OK\\[(\\d+),").matcher(saved.body);
        assertTrue(saved.toString(), id.find());
        return Integer.parseInt(id.group(1));
    }

    /** RunNormalizationRule as the engine sends it; the key makes the correlation id. */
    private static String run(int ruleSet, long title, String key) throws Exception {
        String message = "<message xmlns=\"urn:sysavio:workflow:wpcl\" uid=\"RunNormalizationRule\" key=\"" + key
                + "\" origin=\"it-process\" type=\"control\"><response-destination>http://127.0.0.1:7070/workflow/services/"
                + "AdaptorService</response-destination><payload><value name=\"ruleSetId\">" + ruleSet
                + "</value><value name=\"titleIds\">" + title + "</value></payload></message>";
        return TitleManagerIT.send(message);
    }

    public static String waitFor(Callable<String> read, String expected) throws Exception {
        String value = read.call();
        for (int i = 0; i < 60 && !expected.equals(value); i++) {
            Thread.sleep(500);
            value = read.call();
        }
        return value;
    }

    /** The title's /Fields/Name in its stored document. */
    static String name(long title) throws Exception {
        try (Connection c = TitleManagerIT.connect(); PreparedStatement query = c.prepareStatement(
                "SELECT (xpath('//*[local-name()=''Name'']/text()', m.document))[1]::text FROM mdm_metadata m"
                        + " JOIN pmm_title t ON t.document_id = m.document_id WHERE t.id = ?")) {
            query.setLong(1, title);
            ResultSet row = query.executeQuery();
            assertTrue(row.next());
            return row.getString(1);
        }
    }
}
