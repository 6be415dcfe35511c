-- The permission module of the scheduler: no module provider declares it, yet the code checks its
-- permissions (Scheduler_<name>: the scheduling screens' Permissions, the rules console's schedule
-- panels, RuleManagerImpl's Scheduler_Delete before it deletes a rule set's schedule). A *.seed.sql
-- file loads after neptune.sql; the module manager grants Administrator every
-- permission when the application starts.
INSERT INTO CMS_MODULE (MODULENAME, DISPLAYNAME) VALUES ('Scheduler', 'Scheduler')
ON CONFLICT (MODULENAME) DO NOTHING;

INSERT INTO CMS_PERMISSION (PERMISSIONNAME, DISPLAYNAME, MODULEID)
    SELECT P.NAME, P.NAME, M.MODULEID
    FROM CMS_MODULE M, (VALUES ('View'), ('Create'), ('Modify'), ('Delete'), ('Execute')) AS P (NAME)
    WHERE M.MODULENAME = 'Scheduler'
ON CONFLICT (MODULEID, PERMISSIONNAME) DO NOTHING;

-- Settings of the scheduler, group com.ericsson.cms.scheduler: scheduler.createWorkOrders.throttling,
-- the seconds between two work-order requests (SchedulerPropertiesReader, and the rules bulk job
-- EventHandlerJob between titles).
INSERT INTO CMS_SETTING_GROUP (GROUP_PATH, PARENT_PATH) VALUES
    ('com.ericsson.cms.scheduler', 'com.ericsson.cms')
ON CONFLICT (GROUP_PATH) DO NOTHING;

INSERT INTO CMS_SETTING (SETTING_NAME, SETTING_VALUE, CMS_SETTING_GROUP_ID)
    SELECT 'scheduler.createWorkOrders.throttling', '1', G.SETTINGGROUPID
    FROM CMS_SETTING_GROUP G
    WHERE G.GROUP_PATH = 'com.ericsson.cms.scheduler'
ON CONFLICT (CMS_SETTING_GROUP_ID, SETTING_NAME) DO NOTHING;
