-- Where the work-order cleanup (WorkorderCleaner, through CleanupQueryServiceImpl) stopped: one row
-- per cleanup kind, the epoch milliseconds of the last title update handled, kept as text.
CREATE TABLE IF NOT EXISTS cms_wocleaner_bookmarker (
    name        VARCHAR(64) PRIMARY KEY,
    value       VARCHAR(32),
    createdate  TIMESTAMP NOT NULL,
    updatedate  TIMESTAMP NOT NULL
);
