-- Sites tables: the sites and their graph, distribution options, site partners, site resources,
-- MSOs and their override history, and the site titles. Mapped by Sites.hbm.xml and
-- SiteTitles.hbm.xml of com.ericsson.cms.sites.core.entities.
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence;

CREATE TABLE IF NOT EXISTS sites_site (
    id                       INTEGER PRIMARY KEY,
    site_type                VARCHAR(32) NOT NULL,
    name                     VARCHAR(255) NOT NULL UNIQUE,
    description              VARCHAR(4000),
    external_id              VARCHAR(255),
    active                   BOOLEAN,
    alert_delay_period       INTEGER,
    metadata_format          VARCHAR(255),
    distribution_option      VARCHAR(32),
    dist_template_name       VARCHAR(255),
    export_plugin_name       VARCHAR(255),
    cis_mode                 VARCHAR(32),
    action_on_failure        VARCHAR(32),
    retry_attempt            INTEGER,
    retry_wait_time          INTEGER,
    partial_depends_on_dist  BOOLEAN,
    partial_offer_dist       BOOLEAN
);

CREATE TABLE IF NOT EXISTS sites_site_relation (
    parent_id  INTEGER NOT NULL REFERENCES sites_site (id),
    child_id   INTEGER NOT NULL REFERENCES sites_site (id),
    PRIMARY KEY (parent_id, child_id)
);

CREATE TABLE IF NOT EXISTS sites_site_dist_param (
    site_id  INTEGER NOT NULL REFERENCES sites_site (id),
    name     VARCHAR(255) NOT NULL,
    value    VARCHAR(4000),
    PRIMARY KEY (site_id, name)
);

CREATE TABLE IF NOT EXISTS sites_site_export_param (
    site_id  INTEGER NOT NULL REFERENCES sites_site (id),
    name     VARCHAR(255) NOT NULL,
    value    VARCHAR(4000),
    PRIMARY KEY (site_id, name)
);

CREATE TABLE IF NOT EXISTS sites_site_lookup_key (
    site_id     INTEGER NOT NULL REFERENCES sites_site (id),
    idx         INTEGER NOT NULL,
    lookup_key  VARCHAR(255),
    PRIMARY KEY (site_id, idx)
);

CREATE TABLE IF NOT EXISTS sites_site_depends_on (
    site_id             INTEGER NOT NULL REFERENCES sites_site (id),
    idx                 INTEGER NOT NULL,
    depends_on_site_id  INTEGER NOT NULL,
    PRIMARY KEY (site_id, idx)
);

CREATE TABLE IF NOT EXISTS sites_site_resource (
    id             BIGINT PRIMARY KEY,
    site_id        INTEGER REFERENCES sites_site (id),
    resource_id    BIGINT,
    group_name     VARCHAR(255),
    resource_type  VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS sites_sitepartner (
    site_id             INTEGER PRIMARY KEY REFERENCES sites_site (id),
    provider_id         VARCHAR(255),
    lookup_key          VARCHAR(255),
    context_id          BIGINT,
    contact_first_name  VARCHAR(255),
    contact_last_name   VARCHAR(255),
    contact_email       VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS sites_sitepartner_property (
    site_id  INTEGER NOT NULL REFERENCES sites_sitepartner (site_id),
    idx      INTEGER NOT NULL,
    name     VARCHAR(255),
    value    VARCHAR(4000),
    PRIMARY KEY (site_id, idx)
);

CREATE TABLE IF NOT EXISTS sites_mso (
    id           INTEGER PRIMARY KEY,
    name         VARCHAR(255) UNIQUE,
    description  VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS sites_mso_site (
    mso_id   INTEGER NOT NULL REFERENCES sites_mso (id),
    site_id  INTEGER NOT NULL REFERENCES sites_site (id),
    PRIMARY KEY (mso_id, site_id)
);

CREATE TABLE IF NOT EXISTS sites_mso_override_history (
    id                       BIGINT PRIMARY KEY,
    site_title_id            BIGINT,
    mso_id                   INTEGER,
    mso_name                 VARCHAR(255),
    field_xpath              VARCHAR(4000),
    search_value             VARCHAR(4000),
    replacement_value        VARCHAR(4000),
    time_applied             TIMESTAMP,
    distributed_version      VARCHAR(255),
    action_display_name_key  VARCHAR(255)
);

-- titleid is the id of the site copy (a pmm_title of pmm.sql), with no foreign key to it. status is the ordinal of DistributionStatus (3 = DISTRIBUTED).
CREATE TABLE IF NOT EXISTS sites_distsitetitle (
    titleid                     BIGINT PRIMARY KEY,
    site_id                     INTEGER NOT NULL REFERENCES sites_site (id),
    status                      INTEGER,
    status_updated_time         TIMESTAMP,
    failure_reason              VARCHAR(4000),
    distributed_version         VARCHAR(255),
    changed_after_distribution  BOOLEAN NOT NULL DEFAULT FALSE,
    attempts                    INTEGER NOT NULL DEFAULT 0
);
-- attempts: the distribution retries made after failures (the site's action on failure).
ALTER TABLE sites_distsitetitle ADD COLUMN IF NOT EXISTS attempts INTEGER NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS sites_tracksitetitle (
    id                   BIGINT PRIMARY KEY,
    site_title_id        BIGINT NOT NULL,
    site_id              INTEGER NOT NULL REFERENCES sites_site (id),
    status               VARCHAR(32),
    status_updated_time  TIMESTAMP
);

-- The status plug-in (IStatusPlugin id) that monitors a site, per status type (StatusPluginManager).
CREATE TABLE IF NOT EXISTS sites_site_status_plugin (
    site_id      INTEGER NOT NULL REFERENCES sites_site (id),
    plugin_type  VARCHAR(32) NOT NULL,
    plugin_id    VARCHAR(255) NOT NULL,
    monitoring   BOOLEAN NOT NULL DEFAULT FALSE,
    PRIMARY KEY (site_id, plugin_type)
);
