-- Content classes (com.sysavio.content.contentclass.entities, ContentClass.hbm.xml).
-- Loaded before sql/pmm.sql, so partner ids are not constrained here.
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence;

CREATE TABLE IF NOT EXISTS cms_content_class (
    id             BIGINT PRIMARY KEY,
    name           VARCHAR(255) NOT NULL UNIQUE,
    description    VARCHAR(4000),
    version        VARCHAR(64),
    is_default     BOOLEAN NOT NULL DEFAULT FALSE,
    type           VARCHAR(32) NOT NULL DEFAULT 'Package',
    special_usage  VARCHAR(32) NOT NULL DEFAULT 'None',
    metadata       BYTEA
);

CREATE TABLE IF NOT EXISTS cms_content_class_partner (
    id                BIGINT PRIMARY KEY,
    content_class_id  BIGINT NOT NULL REFERENCES cms_content_class (id),
    partner_id        BIGINT NOT NULL,
    metadata          BYTEA,
    UNIQUE (content_class_id, partner_id)
);

-- The ids are the ordinals of ContentClass.Type.
CREATE TABLE IF NOT EXISTS cms_content_class_type (
    id    INTEGER PRIMARY KEY,
    name  VARCHAR(32) NOT NULL
);
INSERT INTO cms_content_class_type (id, name) VALUES (0, 'Package'), (1, 'Series'), (2, 'Category'), (3, 'Offer')
    ON CONFLICT (id) DO NOTHING;

-- One row: when a content class or content class partner last changed.
CREATE TABLE IF NOT EXISTS cms_content_class_update (
    id           INTEGER PRIMARY KEY,
    update_date  TIMESTAMP NOT NULL
);
INSERT INTO cms_content_class_update (id, update_date) VALUES (1, now()) ON CONFLICT (id) DO NOTHING;

-- The tenant's default content class (REST title ingest without a content class uses it).
INSERT INTO cms_content_class (id, name, is_default, type, special_usage)
    SELECT nextval('hibernate_sequence'), 'Default', TRUE, 'Package', 'None'
    WHERE NOT EXISTS (SELECT 1 FROM cms_content_class WHERE is_default);

-- Lookup keys (com.sysavio.content.lookupkey.entities, LookupKey.hbm.xml).
CREATE TABLE IF NOT EXISTS cms_lookup_key (
    id           BIGINT PRIMARY KEY,
    name         VARCHAR(255) NOT NULL UNIQUE,
    description  VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS cms_lookup_key_asset_type (
    lookup_key_id  BIGINT NOT NULL REFERENCES cms_lookup_key (id) ON DELETE CASCADE,
    asset_type     VARCHAR(255) NOT NULL,
    PRIMARY KEY (lookup_key_id, asset_type)
);

-- The default lookup key: LookupKeyService refuses to delete id 1. The sequence is moved past it.
INSERT INTO cms_lookup_key (id, name, description) VALUES (1, 'Default', 'Default lookup key') ON CONFLICT (id) DO NOTHING;
SELECT setval('hibernate_sequence', (SELECT GREATEST(last_value, 1) FROM hibernate_sequence));
