-- The licence usage audit rows that ValidateLicenseMonitorAudit checks (PostgreSQL), in the
-- column order it reads them: wfs.cms_license_audit (id, type, usage encrypted and Base64
-- encoded, create and update date) and wfs.cms_audit_trail (id_ of the audit row, its type and
-- the Base64 SHA-1 of "usage-createdate").
CREATE SCHEMA IF NOT EXISTS wfs;

CREATE TABLE IF NOT EXISTS wfs.cms_license_audit (
    id         BIGINT PRIMARY KEY,
    type       VARCHAR(255) NOT NULL,
    usage      TEXT NOT NULL,
    createdate TIMESTAMP NOT NULL,
    updatedate TIMESTAMP NOT NULL
);

CREATE TABLE IF NOT EXISTS wfs.cms_audit_trail (
    id_  BIGINT NOT NULL,
    type VARCHAR(255) NOT NULL,
    hash VARCHAR(255) NOT NULL
);
