-- Scheduler tables: jobs and their schedule rules, work-order schedules, past executions
-- (mapped by com/ericsson/cms/scheduler/entities/Scheduler.hbm.xml), and the
-- tables of Quartz 1.8's JDBC job store (QRTZ_*, PostgreSQL) that QuartzScheduler runs on
-- (com/ericsson/cms/scheduler/quartz/pg.job.quartz.properties).
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence;

CREATE TABLE IF NOT EXISTS sch_schedule_rule (
    id          BIGINT PRIMARY KEY,
    start_date  TIMESTAMP,
    end_date    TIMESTAMP,
    rule_type   VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS sch_schedule_rule_param (
    id           BIGINT PRIMARY KEY,
    value        VARCHAR(4000),
    param_order  INTEGER NOT NULL,
    rule_id      BIGINT REFERENCES sch_schedule_rule (id)
);

CREATE TABLE IF NOT EXISTS sch_job (
    id                       BIGINT PRIMARY KEY,
    name                     VARCHAR(255) NOT NULL,
    rule_id                  BIGINT UNIQUE REFERENCES sch_schedule_rule (id),
    associated_entity_type   VARCHAR(255),
    association_description  VARCHAR(2000),
    callback_class           VARCHAR(255),
    active                   BOOLEAN NOT NULL DEFAULT TRUE,
    batches                  INTEGER NOT NULL DEFAULT 0,
    job_limit                INTEGER NOT NULL DEFAULT 0,
    ignore_invalid_schedule  BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS sch_job_entity (
    job_id     BIGINT NOT NULL REFERENCES sch_job (id),
    entity_id  BIGINT NOT NULL,
    PRIMARY KEY (job_id, entity_id)
);

CREATE TABLE IF NOT EXISTS sch_job_disabled_time (
    job_id         BIGINT NOT NULL REFERENCES sch_job (id),
    disabled_time  BIGINT NOT NULL,
    PRIMARY KEY (job_id, disabled_time)
);

CREATE TABLE IF NOT EXISTS sch_wo_job (
    id             BIGINT PRIMARY KEY,
    job_id         BIGINT UNIQUE REFERENCES sch_job (id),
    template_name  VARCHAR(255),
    priority       VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS sch_wo_job_mapping (
    wo_job_id  BIGINT NOT NULL REFERENCES sch_wo_job (id),
    name       VARCHAR(255) NOT NULL,
    value      VARCHAR(4000),
    PRIMARY KEY (wo_job_id, name)
);

CREATE TABLE IF NOT EXISTS sch_past_execution (
    id                       BIGINT PRIMARY KEY,
    job_id                   BIGINT REFERENCES sch_job (id),
    original_execution_time  TIMESTAMP,
    execution_time           TIMESTAMP,
    enabled                  BOOLEAN NOT NULL DEFAULT TRUE,
    finished                 BOOLEAN NOT NULL DEFAULT FALSE,
    stale                    BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS sch_past_execution_data (
    execution_id  BIGINT NOT NULL REFERENCES sch_past_execution (id),
    data_key      VARCHAR(255) NOT NULL,
    data_value    BYTEA,
    PRIMARY KEY (execution_id, data_key)
);

-- Quartz 1.8 JDBC job store.
CREATE TABLE IF NOT EXISTS qrtz_job_details (
    job_name           VARCHAR(200) NOT NULL,
    job_group          VARCHAR(200) NOT NULL,
    description        VARCHAR(250),
    job_class_name     VARCHAR(250) NOT NULL,
    is_durable         BOOL NOT NULL,
    is_volatile        BOOL NOT NULL,
    is_stateful        BOOL NOT NULL,
    requests_recovery  BOOL NOT NULL,
    job_data           BYTEA,
    PRIMARY KEY (job_name, job_group)
);

CREATE TABLE IF NOT EXISTS qrtz_job_listeners (
    job_name      VARCHAR(200) NOT NULL,
    job_group     VARCHAR(200) NOT NULL,
    job_listener  VARCHAR(200) NOT NULL,
    PRIMARY KEY (job_name, job_group, job_listener),
    FOREIGN KEY (job_name, job_group) REFERENCES qrtz_job_details (job_name, job_group)
);

CREATE TABLE IF NOT EXISTS qrtz_triggers (
    trigger_name    VARCHAR(200) NOT NULL,
    trigger_group   VARCHAR(200) NOT NULL,
    job_name        VARCHAR(200) NOT NULL,
    job_group       VARCHAR(200) NOT NULL,
    is_volatile     BOOL NOT NULL,
    description     VARCHAR(250),
    next_fire_time  BIGINT,
    prev_fire_time  BIGINT,
    priority        INTEGER,
    trigger_state   VARCHAR(16) NOT NULL,
    trigger_type    VARCHAR(8) NOT NULL,
    start_time      BIGINT NOT NULL,
    end_time        BIGINT,
    calendar_name   VARCHAR(200),
    misfire_instr   SMALLINT,
    job_data        BYTEA,
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (job_name, job_group) REFERENCES qrtz_job_details (job_name, job_group)
);

CREATE TABLE IF NOT EXISTS qrtz_simple_triggers (
    trigger_name     VARCHAR(200) NOT NULL,
    trigger_group    VARCHAR(200) NOT NULL,
    repeat_count     BIGINT NOT NULL,
    repeat_interval  BIGINT NOT NULL,
    times_triggered  BIGINT NOT NULL,
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE IF NOT EXISTS qrtz_cron_triggers (
    trigger_name     VARCHAR(200) NOT NULL,
    trigger_group    VARCHAR(200) NOT NULL,
    cron_expression  VARCHAR(120) NOT NULL,
    time_zone_id     VARCHAR(80),
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE IF NOT EXISTS qrtz_blob_triggers (
    trigger_name   VARCHAR(200) NOT NULL,
    trigger_group  VARCHAR(200) NOT NULL,
    blob_data      BYTEA,
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE IF NOT EXISTS qrtz_trigger_listeners (
    trigger_name      VARCHAR(200) NOT NULL,
    trigger_group     VARCHAR(200) NOT NULL,
    trigger_listener  VARCHAR(200) NOT NULL,
    PRIMARY KEY (trigger_name, trigger_group, trigger_listener),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE IF NOT EXISTS qrtz_calendars (
    calendar_name  VARCHAR(200) NOT NULL PRIMARY KEY,
    calendar       BYTEA NOT NULL
);

CREATE TABLE IF NOT EXISTS qrtz_paused_trigger_grps (
    trigger_group  VARCHAR(200) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS qrtz_fired_triggers (
    entry_id           VARCHAR(95) NOT NULL PRIMARY KEY,
    trigger_name       VARCHAR(200) NOT NULL,
    trigger_group      VARCHAR(200) NOT NULL,
    is_volatile        BOOL NOT NULL,
    instance_name      VARCHAR(200) NOT NULL,
    fired_time         BIGINT NOT NULL,
    priority           INTEGER NOT NULL,
    state              VARCHAR(16) NOT NULL,
    job_name           VARCHAR(200),
    job_group          VARCHAR(200),
    is_stateful        BOOL,
    requests_recovery  BOOL
);

CREATE TABLE IF NOT EXISTS qrtz_scheduler_state (
    instance_name      VARCHAR(200) NOT NULL PRIMARY KEY,
    last_checkin_time  BIGINT NOT NULL,
    checkin_interval   BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS qrtz_locks (
    lock_name  VARCHAR(40) NOT NULL PRIMARY KEY
);

INSERT INTO qrtz_locks (lock_name) VALUES ('TRIGGER_ACCESS') ON CONFLICT DO NOTHING;
INSERT INTO qrtz_locks (lock_name) VALUES ('JOB_ACCESS') ON CONFLICT DO NOTHING;
INSERT INTO qrtz_locks (lock_name) VALUES ('CALENDAR_ACCESS') ON CONFLICT DO NOTHING;
INSERT INTO qrtz_locks (lock_name) VALUES ('STATE_ACCESS') ON CONFLICT DO NOTHING;
INSERT INTO qrtz_locks (lock_name) VALUES ('MISFIRE_ACCESS') ON CONFLICT DO NOTHING;
