-- Title lists of the plug-in types (com.sysavio.cms.contentmgmt.titlelist.entities,
-- TitleList.hbm.xml). Title ids are not constrained here.
CREATE SEQUENCE IF NOT EXISTS hibernate_sequence;

CREATE TABLE IF NOT EXISTS cms_title_list (
    id                BIGINT PRIMARY KEY,
    name              VARCHAR(255) NOT NULL,
    type              VARCHAR(255) NOT NULL,
    content_class_id  BIGINT,
    description       VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS cms_title_list_metadata (
    id             BIGINT PRIMARY KEY,
    title_list_id  BIGINT REFERENCES cms_title_list (id) ON DELETE CASCADE,
    name           VARCHAR(255) NOT NULL,
    data_type      VARCHAR(32),
    string_value   VARCHAR(4000),
    integer_value  BIGINT,
    float_value    REAL,
    date_value     TIMESTAMP,
    time_value     VARCHAR(32),
    boolean_value  BOOLEAN,
    image_value    BYTEA
);

CREATE TABLE IF NOT EXISTS cms_title_list_element (
    id             BIGINT PRIMARY KEY,
    title_list_id  BIGINT REFERENCES cms_title_list (id) ON DELETE CASCADE,
    position       INTEGER,
    title_id       BIGINT NOT NULL,
    asset_id       BIGINT
);

CREATE TABLE IF NOT EXISTS cms_title_list_element_metadata (
    id                     BIGINT PRIMARY KEY,
    title_list_element_id  BIGINT REFERENCES cms_title_list_element (id) ON DELETE CASCADE,
    name                   VARCHAR(255) NOT NULL,
    data_type              VARCHAR(32),
    string_value           VARCHAR(4000),
    integer_value          BIGINT,
    image_value            BYTEA
);
