-- Metadata enhancement (com.ericsson.cms.me.service.MEManager): subscription profiles, the
-- fields they enhance, and the candidates found per enhancement request.
CREATE TABLE IF NOT EXISTS me_subscription_profile (
    id           BIGSERIAL PRIMARY KEY,
    name         VARCHAR(255) NOT NULL UNIQUE,
    plugin_name  VARCHAR(255) NOT NULL,
    force_conflict_resolution  BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS me_profile_field (
    profile_id        BIGINT NOT NULL REFERENCES me_subscription_profile (id) ON DELETE CASCADE,
    field_identifier  VARCHAR(255) NOT NULL,
    display_name      VARCHAR(255),
    data_type         VARCHAR(32) NOT NULL DEFAULT 'string',
    PRIMARY KEY (profile_id, field_identifier)
);

-- status: AVAILABLE, SELECTED or IGNORED (UiCacheResultStatus)
CREATE TABLE IF NOT EXISTS me_cache_result (
    id           BIGSERIAL PRIMARY KEY,
    request_key  VARCHAR(64) NOT NULL,
    profile_id   BIGINT NOT NULL,
    title_id     BIGINT,
    remote_id    VARCHAR(255),
    title        VARCHAR(1024),
    ranking      INTEGER NOT NULL DEFAULT 0,
    status       VARCHAR(16) NOT NULL,
    created      TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE INDEX IF NOT EXISTS me_cache_result_request ON me_cache_result (request_key);

CREATE TABLE IF NOT EXISTS me_cache_result_value (
    result_id         BIGINT NOT NULL REFERENCES me_cache_result (id) ON DELETE CASCADE,
    field_identifier  VARCHAR(255) NOT NULL,
    value             VARCHAR(4000),
    PRIMARY KEY (result_id, field_identifier)
);
