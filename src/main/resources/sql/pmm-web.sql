-- Settings of the PMM console component (group com.ericsson.cms.pmm.ui, read by
-- com.sysavio.cms.pmm.server.UIPropertyProvider): alert portlet refresh period (ms), date format
-- and text length, and the most alerts listed.
INSERT INTO CMS_SETTING_GROUP (GROUP_PATH, PARENT_PATH) VALUES
    ('com.ericsson.cms.pmm.ui', 'com.ericsson.cms.pmm')
ON CONFLICT (GROUP_PATH) DO NOTHING;

INSERT INTO CMS_SETTING (SETTING_NAME, SETTING_VALUE, CMS_SETTING_GROUP_ID)
    SELECT S.NAME, S.VALUE, G.SETTINGGROUPID
    FROM (VALUES ('pmm.portlets.refreshTime', '60000'),
                 ('pmm.portlets.alertDateFormat', 'yyyy-MM-dd'),
                 ('pmm.portlets.alerts.maxLength', '255'),
                 ('pmm.portlets.alerts.upperLimit', '20')) AS S (NAME, VALUE),
         CMS_SETTING_GROUP G
    WHERE G.GROUP_PATH = 'com.ericsson.cms.pmm.ui'
ON CONFLICT (CMS_SETTING_GROUP_ID, SETTING_NAME) DO NOTHING;
