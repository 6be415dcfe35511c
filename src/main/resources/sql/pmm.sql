-- PMM (watchpoint) tables: partners, contexts, services, title lists and schedules, titles,
-- progress, title properties, jobs and saved title searches. Mapped by the *.hbm.xml files of
-- com.sysavio.watchpoint.pmm.entities and ...entities.titlefilter.
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence;

CREATE TABLE IF NOT EXISTS pmm_context (
    id              BIGINT PRIMARY KEY,
    kind            VARCHAR(32) NOT NULL,
    container_type  VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS pmm_container_property (
    id          BIGINT PRIMARY KEY,
    name        VARCHAR(255) NOT NULL,
    value       VARCHAR(4000),
    context_id  BIGINT REFERENCES pmm_context (id)
);

CREATE TABLE IF NOT EXISTS pmm_partner (
    id               BIGINT PRIMARY KEY,
    name             VARCHAR(255) NOT NULL,
    type             VARCHAR(32) NOT NULL,
    provider_id      VARCHAR(255),
    context_id       BIGINT UNIQUE REFERENCES pmm_context (id),
    notes            VARCHAR(4000),
    is_active        INTEGER NOT NULL DEFAULT 1,
    is_tenant        INTEGER DEFAULT 0,
    is_email_notify  INTEGER DEFAULT 0,
    is_success_notify INTEGER DEFAULT 0,
    lookup_key       VARCHAR(255),
    thumbnail        BYTEA,
    affiliation_code VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS pmm_partner_child (
    parent_id  BIGINT NOT NULL REFERENCES pmm_partner (id),
    child_id   BIGINT NOT NULL UNIQUE REFERENCES pmm_partner (id)
);

CREATE TABLE IF NOT EXISTS pmm_partner_contact (
    id          BIGINT PRIMARY KEY,
    partner_id  BIGINT UNIQUE REFERENCES pmm_partner (id),
    first_name  VARCHAR(255),
    last_name   VARCHAR(255),
    email       VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS pmm_partner_user (
    id          BIGINT PRIMARY KEY,
    partner_id  BIGINT NOT NULL REFERENCES pmm_partner (id),
    user_name   VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS pmm_partner_thumbnail (
    partner_id  BIGINT PRIMARY KEY REFERENCES pmm_partner (id),
    thumbnail   BYTEA
);

CREATE TABLE IF NOT EXISTS pmm_service (
    id          BIGINT PRIMARY KEY,
    name        VARCHAR(255) NOT NULL,
    lookup_key  VARCHAR(255),
    context_id  BIGINT UNIQUE REFERENCES pmm_context (id),
    is_active   INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS pmm_service_partner (
    service_id  BIGINT NOT NULL REFERENCES pmm_service (id),
    partner_id  BIGINT NOT NULL REFERENCES pmm_partner (id),
    PRIMARY KEY (service_id, partner_id)
);

CREATE TABLE IF NOT EXISTS pmm_title (
    id                   BIGINT PRIMARY KEY,
    content_class_id     BIGINT,
    partner_id           BIGINT,
    status               VARCHAR(32),
    distribution_status  VARCHAR(32),
    processing_status    VARCHAR(32),
    external_location    VARCHAR(1024),
    document_id          BIGINT,
    original_id          BIGINT,
    original_version     VARCHAR(64),
    last_modified_time   TIMESTAMP,
    retirement_date      TIMESTAMP,
    create_date          TIMESTAMP,
    distribution_date    TIMESTAMP
);
-- The metadata manager reads titles under its own column names (oracle.OriginalCheckQuery,
-- assetkey.PgQueryBuilder): the same values as document_id, original_id and id.
ALTER TABLE pmm_title ADD COLUMN IF NOT EXISTS mdmdocid BIGINT GENERATED ALWAYS AS (document_id) STORED;
ALTER TABLE pmm_title ADD COLUMN IF NOT EXISTS originaltitle_id BIGINT GENERATED ALWAYS AS (original_id) STORED;
ALTER TABLE pmm_title ADD COLUMN IF NOT EXISTS id_ BIGINT GENERATED ALWAYS AS (id) STORED;
-- The work-order cleanup (wocleanup.constants.SqlConstants) and the series fields (SeriesFieldsBuilder)
-- read the status as its TitleStatus ordinal (5 = DELETED) and the last update time under their own names.
ALTER TABLE pmm_title ADD COLUMN IF NOT EXISTS titlestatusid INTEGER GENERATED ALWAYS AS (CASE status
    WHEN 'DRAFT' THEN 0 WHEN 'COMMITTED' THEN 1 WHEN 'READY' THEN 2 WHEN 'APPROVED' THEN 3
    WHEN 'RETIRED' THEN 4 WHEN 'DELETED' THEN 5 WHEN 'PLANNED' THEN 6 END) STORED;
ALTER TABLE pmm_title ADD COLUMN IF NOT EXISTS updatedate TIMESTAMP GENERATED ALWAYS AS (last_modified_time) STORED;

CREATE TABLE IF NOT EXISTS pmm_title_version_status (
    title_id  BIGINT NOT NULL REFERENCES pmm_title (id),
    version   VARCHAR(64) NOT NULL,
    status    VARCHAR(32),
    PRIMARY KEY (title_id, version)
);

-- type: TitleListType ordinal (0 title list, 1 planner, 2 pitch schedule); status: ScheduleStatus ordinal.
CREATE TABLE IF NOT EXISTS pmm_asset_list (
    id                 BIGINT PRIMARY KEY,
    type               INTEGER NOT NULL,
    is_active          INTEGER NOT NULL DEFAULT 1,
    name               VARCHAR(255),
    description        VARCHAR(4000),
    schedule_date      TIMESTAMP,
    status             INTEGER,
    source_partner_id  BIGINT,
    context_id         BIGINT
);

CREATE TABLE IF NOT EXISTS pmm_asset_list_title (
    asset_list_id  BIGINT NOT NULL REFERENCES pmm_asset_list (id),
    title_id       BIGINT NOT NULL REFERENCES pmm_title (id),
    position       INTEGER NOT NULL,
    PRIMARY KEY (asset_list_id, position)
);

CREATE TABLE IF NOT EXISTS pmm_progress_item (
    id                     BIGINT PRIMARY KEY,
    title_id               BIGINT REFERENCES pmm_title (id),
    asset_list_id          BIGINT,
    name                   VARCHAR(255),
    value                  VARCHAR(4000),
    is_success             INTEGER DEFAULT 1,
    is_active              INTEGER DEFAULT 1,
    item_timestamp         TIMESTAMP,
    title_revision         VARCHAR(64),
    source_component_name  VARCHAR(255),
    source_entity_name     VARCHAR(255),
    source_id              VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS pmm_title_property (
    id             BIGINT PRIMARY KEY,
    title_id       BIGINT NOT NULL,
    asset_list_id  BIGINT,
    context_id     BIGINT,
    name           VARCHAR(255) NOT NULL,
    value          VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS pmm_title_asset_resource (
    id             BIGINT PRIMARY KEY,
    title_id       BIGINT NOT NULL,
    asset_id       BIGINT,
    resource_path  VARCHAR(1024),
    resource_type  VARCHAR(32)     -- TitleAssetResource.hbm.xml: KEY_FRAMES, STILL_IMAGE or THUMBNAIL
);

CREATE TABLE IF NOT EXISTS pmm_rule_type (
    id     BIGINT PRIMARY KEY,
    name   VARCHAR(255) NOT NULL UNIQUE,
    stage  INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS pmm_rule_type_parameter (
    id            BIGINT PRIMARY KEY,
    rule_type_id  BIGINT REFERENCES pmm_rule_type (id),
    position      INTEGER,
    name          VARCHAR(255),
    param_order   INTEGER,
    type          VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS pmm_job (
    id             BIGINT PRIMARY KEY,
    name           VARCHAR(255) NOT NULL,
    owner_id       BIGINT,
    template_name  VARCHAR(255),
    priority       VARCHAR(32),
    rule_type_id   BIGINT REFERENCES pmm_rule_type (id)
);

CREATE TABLE IF NOT EXISTS pmm_job_parameter (
    id      BIGINT PRIMARY KEY,
    job_id  BIGINT REFERENCES pmm_job (id),
    name    VARCHAR(255),
    value   VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS pmm_rule_parameter (
    id        BIGINT PRIMARY KEY,
    job_id    BIGINT REFERENCES pmm_job (id),
    position  INTEGER,
    value     VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS pmm_title_search (
    id         INTEGER PRIMARY KEY,
    name       VARCHAR(255),
    user_name  VARCHAR(255),
    shared     INTEGER DEFAULT 0,
    filter     BYTEA
);

CREATE TABLE IF NOT EXISTS pmm_title_search_column (
    id               INTEGER PRIMARY KEY,
    title_search_id  INTEGER REFERENCES pmm_title_search (id) ON DELETE CASCADE,
    name             VARCHAR(255),
    col_order        INTEGER
);

-- Metadata configuration lists.
CREATE TABLE IF NOT EXISTS pmm_app_type (
    app_type     VARCHAR(255) PRIMARY KEY,
    notes        VARCHAR(4000),
    create_date  TIMESTAMP
);

CREATE TABLE IF NOT EXISTS pmm_content_advisory (
    content_advisory  VARCHAR(255) PRIMARY KEY,
    description       VARCHAR(4000),
    create_date       TIMESTAMP
);

CREATE TABLE IF NOT EXISTS pmm_genre (
    genre        VARCHAR(255) PRIMARY KEY,
    description  VARCHAR(4000),
    create_date  TIMESTAMP
);

CREATE TABLE IF NOT EXISTS pmm_product (
    product_code  VARCHAR(255) PRIMARY KEY,
    description   VARCHAR(4000),
    create_date   TIMESTAMP
);

CREATE TABLE IF NOT EXISTS pmm_rating (
    id             BIGINT PRIMARY KEY,
    rating         VARCHAR(255) NOT NULL,
    rating_system  VARCHAR(255),
    description    VARCHAR(4000),
    create_date    TIMESTAMP,
    UNIQUE (rating, rating_system)
);

CREATE TABLE IF NOT EXISTS pmm_studio (
    display_name       VARCHAR(255) PRIMARY KEY,
    organization_code  VARCHAR(255),
    organization_name  VARCHAR(255),
    description        VARCHAR(4000),
    create_date        TIMESTAMP
);
