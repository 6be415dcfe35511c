-- Metadata manager (com.sysavio.metadatamanager): asset documents, revisions, asset keys,
-- custom fields and validation rule sets. PostgreSQL.

-- Ids of assets (documents and the assets inside them): oracle.AssetIdGen
CREATE SEQUENCE IF NOT EXISTS mdm_asset_seq;

-- Latest document of every original asset tree (MDMTable.MASTER), of every copy (COPY) and
-- every saved revision (REVISION); pg.Pg*Metadata, oracle.GetMetadata
CREATE TABLE IF NOT EXISTS mdm_metadata (
    document_id BIGINT PRIMARY KEY,
    document    XML NOT NULL
);
CREATE TABLE IF NOT EXISTS mdm_metadata_copy (
    document_id BIGINT PRIMARY KEY,
    document    XML NOT NULL
);
CREATE TABLE IF NOT EXISTS mdm_metadata_revision (
    document_id BIGINT NOT NULL,
    revision    NUMERIC(19,0) NOT NULL,
    document    XML NOT NULL,
    PRIMARY KEY (document_id, revision)
);

-- Revision information of root assets (model.RootAssetRevision, RootAssetRevision.hbm.xml)
CREATE SEQUENCE IF NOT EXISTS mdm_rootassetrevision_seq;
CREATE TABLE IF NOT EXISTS mdm_rootassetrevision (
    id                BIGINT PRIMARY KEY,
    asset_id          BIGINT NOT NULL,
    revisionnumber    INTEGER NOT NULL,
    revision_source   VARCHAR(255),
    revision_comment  VARCHAR(4000),
    revision_time     TIMESTAMP,
    external_revision VARCHAR(255),
    draft             BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE INDEX IF NOT EXISTS idx_mdm_rootassetrevision_asset ON mdm_rootassetrevision (asset_id);

-- Asset keys: the identifier values of every asset as JSON (assetkey.IdDAO); one unique index
-- per specification, idx_unique_mdm_identifier_<spec>, made by FUNC_CREATE_MDM_AI_IDX. The ids are
-- NUMERIC: IdDAO reads array_agg(asset_id) as BigDecimal[]
CREATE TABLE IF NOT EXISTS mdm_asset_identifier (
    document_id NUMERIC(19,0) NOT NULL,
    asset_id    NUMERIC(19,0) NOT NULL,
    keys        JSON NOT NULL
);
CREATE INDEX IF NOT EXISTS idx_mdm_asset_identifier_doc ON mdm_asset_identifier (document_id);
CREATE INDEX IF NOT EXISTS idx_mdm_asset_identifier_asset ON mdm_asset_identifier (asset_id);

-- Failures of index creation (see IdDAO.addUniqueIndex)
CREATE SCHEMA IF NOT EXISTS wfs;
CREATE TABLE IF NOT EXISTS wfs.install_table (
    id         BIGSERIAL PRIMARY KEY,
    created    TIMESTAMP NOT NULL DEFAULT now(),
    object     VARCHAR(255),
    message    TEXT
);

-- Creates the unique index index_name on mdm_asset_identifier over the given key expressions
-- (e.g. '(keys->''Fields''->>''Id'')'); returns 0, or 1 after logging the failure in
-- wfs.install_table.
CREATE OR REPLACE FUNCTION FUNC_CREATE_MDM_AI_IDX(index_name TEXT, expressions TEXT)
RETURNS INTEGER AS $$
BEGIN
    EXECUTE format('CREATE UNIQUE INDEX IF NOT EXISTS %I ON mdm_asset_identifier (%s)', index_name, expressions);
    RETURN 0;
EXCEPTION WHEN OTHERS THEN
    INSERT INTO wfs.install_table (object, message) VALUES (index_name, SQLERRM);
    RETURN 1;
END;
$$ LANGUAGE plpgsql;

-- Custom fields (customfield.model, CustomField.hbm.xml)
CREATE TABLE IF NOT EXISTS mdm_custom_field_group (
    group_id     BIGSERIAL PRIMARY KEY,
    name         VARCHAR(255),
    display_name VARCHAR(255) NOT NULL,
    asset_path   VARCHAR(1000) NOT NULL,
    uuid         VARCHAR(64) UNIQUE,
    createdate   TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE IF NOT EXISTS mdm_custom_field (
    custom_field_id        BIGSERIAL PRIMARY KEY,
    group_id               BIGINT REFERENCES mdm_custom_field_group (group_id) ON DELETE CASCADE,
    list_index             INTEGER,
    name                   VARCHAR(255) NOT NULL,
    display_name           VARCHAR(255) NOT NULL,
    data_type              VARCHAR(64),
    field_type             INTEGER NOT NULL DEFAULT 0,
    multi_value            VARCHAR(1),
    job_parameter          VARCHAR(1),
    job_schedule_parameter VARCHAR(1)
);

-- Stored validation rule sets (RuleManagerDAO): which rules of a specification are required
CREATE TABLE IF NOT EXISTS mdm_rule_set (
    spec      VARCHAR(255) NOT NULL,
    rule_set  VARCHAR(255) NOT NULL,
    rule_name VARCHAR(1000) NOT NULL,
    required  BOOLEAN NOT NULL,
    PRIMARY KEY (spec, rule_set, rule_name)
);
