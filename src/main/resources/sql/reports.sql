-- Reports single sign-on: a console session handed to the report server (persistence unit
-- ReportsRealm, entity com.sysavio.cms.portal.reports.server.entity.CMSUserSession).
CREATE TABLE IF NOT EXISTS cms_user_session (
    id             BIGSERIAL PRIMARY KEY,
    cms_session_id VARCHAR(255),
    user_name      VARCHAR(255),
    creation_date  TIMESTAMP,
    update_date    TIMESTAMP
);
