-- CIS notification registrations of the distribution sites (com.ericsson.cms.cis.core.CISManager):
-- the callout address of a remote system and the query filter of the notifications it asked for.
CREATE TABLE IF NOT EXISTS cis_notification_registration (
    id              BIGSERIAL PRIMARY KEY,
    site_id         INTEGER NOT NULL,
    identity        VARCHAR(255),
    message_id      VARCHAR(255),
    callout_message VARCHAR(255),
    address_type    VARCHAR(64),
    address         VARCHAR(2000) NOT NULL,
    query_id        VARCHAR(255),
    registered      TIMESTAMP NOT NULL,
    UNIQUE (site_id, address)
);

CREATE TABLE IF NOT EXISTS cis_notification_filter (
    registration_id  BIGINT NOT NULL REFERENCES cis_notification_registration (id),
    idx              INTEGER NOT NULL,
    name             VARCHAR(64) NOT NULL,
    value            VARCHAR(4000),
    value_is_regex   BOOLEAN,
    PRIMARY KEY (registration_id, idx)
);
