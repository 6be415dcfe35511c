-- Settings of the contract manager. A *.seed.sql file loads after every schema file,
-- so after neptune.sql, which creates CMS_SETTING_GROUP and CMS_SETTING.
-- com.ericsson.cms.contractmgmt: the schema file of the REST validate call, in
--   <product>/conf/contractManager/ (ContractManagerResourceBean.validate).
-- com.ericsson.cms.email: the SMTP server of the change and reminder mails (MailServiceProperties).
INSERT INTO CMS_SETTING_GROUP (GROUP_PATH, PARENT_PATH) VALUES
    ('com.ericsson.cms.contractmgmt', 'com.ericsson.cms'),
    ('com.ericsson.cms.email', 'com.ericsson.cms')
ON CONFLICT (GROUP_PATH) DO NOTHING;

INSERT INTO CMS_SETTING (SETTING_NAME, SETTING_VALUE, CMS_SETTING_GROUP_ID)
    SELECT S.NAME, S.VALUE, G.SETTINGGROUPID
    FROM (VALUES ('com.ericsson.cms.contractmgmt', 'contract_xsd_file', 'ContractManager.xsd'),
                 ('com.ericsson.cms.email', 'mail_smtp_host', '127.0.0.1'),
                 ('com.ericsson.cms.email', 'mail_smtp_port', '2525'),
                 ('com.ericsson.cms.email', 'mail_from', 'cms@localhost'),
                 ('com.ericsson.cms.email', 'mail_from_name', 'Contract Manager')) AS S (GRP, NAME, VALUE),
         CMS_SETTING_GROUP G
    WHERE G.GROUP_PATH = S.GRP
ON CONFLICT (CMS_SETTING_GROUP_ID, SETTING_NAME) DO NOTHING;
