-- Settings of the rules engine, group com.ericsson.cms.rules. A *.seed.sql file loads
-- after every schema file, so after neptune.sql.
-- languageConfiguration: "language:PostgreSQL text search configuration" pairs; the "default"
--   entry indexes and searches the rule sets' full-text documents (RuleSearchTextBuilder,
--   RuleManagerImpl.getRuleSets).
INSERT INTO CMS_SETTING_GROUP (GROUP_PATH, PARENT_PATH) VALUES
    ('com.ericsson.cms.rules', 'com.ericsson.cms')
ON CONFLICT (GROUP_PATH) DO NOTHING;

INSERT INTO CMS_SETTING (SETTING_NAME, SETTING_VALUE, CMS_SETTING_GROUP_ID)
    SELECT S.NAME, S.VALUE, G.SETTINGGROUPID
    FROM (VALUES ('com.ericsson.cms.rules', 'languageConfiguration', 'default:simple,en:english')) AS S (GRP, NAME, VALUE),
         CMS_SETTING_GROUP G
    WHERE G.GROUP_PATH = S.GRP
ON CONFLICT (CMS_SETTING_GROUP_ID, SETTING_NAME) DO NOTHING;
