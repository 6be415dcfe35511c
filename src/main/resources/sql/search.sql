-- How far the Elasticsearch title indexes are synced with pmm_title (ElasticSearchTitleSyncCleanupService):
-- the last modified time and id of the last title indexed.
CREATE TABLE IF NOT EXISTS es_title_sync (
    name           VARCHAR(64) PRIMARY KEY,
    last_modified  TIMESTAMP NOT NULL,
    last_id        BIGINT NOT NULL
);
