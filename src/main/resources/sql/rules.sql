-- Tables of the rules engine (persistence unit rulesds, mapping com/sysavio/marvin/udt/Rules.hbm.xml).
create sequence if not exists hibernate_sequence;

create table if not exists tre_package (
    packageid integer primary key,
    name varchar(64) not null unique,
    createdate timestamp,
    updatedate timestamp,
    version integer
);

-- eventid is the ordinal of TreEvent.
create table if not exists tre_event (
    eventid integer primary key,
    name varchar(64) not null unique,
    description varchar(255),
    createdate timestamp,
    updatedate timestamp
);

create table if not exists tre_ruleset (
    rulesetid integer primary key,
    ruleset_type varchar(8) not null default 'RS',
    uuid varchar(64),
    version integer,
    rulename varchar(255),
    packageid integer references tre_package(packageid),
    titlefilter bytea,
    runonglobal boolean,
    enabled boolean,
    isemailnotify boolean not null default false,
    ignoreinvalidschedule boolean not null default false,
    batches integer not null default 0,
    joblimit integer not null default 0,
    createdate timestamp,
    updatedate timestamp,
    order_ integer,
    ts_doc_version integer,
    tsv_ruleset tsvector
);
create index if not exists tre_ruleset_uuid on tre_ruleset(uuid);
create index if not exists tre_ruleset_fts on tre_ruleset using gin(tsv_ruleset);

create table if not exists tre_ruleset_event (
    rulesetid integer not null references tre_ruleset(rulesetid) on delete cascade,
    eventid integer not null references tre_event(eventid),
    primary key (rulesetid, eventid)
);

create table if not exists tre_ruleset_site (
    rulesetid integer not null references tre_ruleset(rulesetid) on delete cascade,
    siteid integer not null,
    primary key (rulesetid, siteid)
);

create table if not exists tre_ruleset_mso (
    rulesetid integer not null references tre_ruleset(rulesetid) on delete cascade,
    msoid integer not null,
    primary key (rulesetid, msoid)
);

create table if not exists tre_rule (
    ruleid integer primary key,
    rulesetid integer references tre_ruleset(rulesetid) on delete cascade,
    rule_order integer,
    rule_type varchar(8) not null,
    conditions bytea,
    classname varchar(1000),
    createdate timestamp,
    updatedate timestamp,
    version integer
);

create table if not exists tre_action (
    actionid integer primary key,
    ruleid integer references tre_rule(ruleid) on delete cascade,
    action_order integer,
    method varchar(2000),
    createdate timestamp,
    updatedate timestamp
);

create table if not exists tre_actionparametervalue (
    valueid integer primary key,
    actionid integer references tre_action(actionid) on delete cascade,
    param_order integer,
    name varchar(255),
    value text,
    createdate timestamp,
    updatedate timestamp
);

create table if not exists tre_customruleparameter (
    parameterid integer primary key,
    ruleid integer references tre_rule(ruleid) on delete cascade,
    param_order integer,
    paramkey varchar(255),
    value text
);

-- Fields compared in rule conditions (RuleManagerImpl.isFieldUsedInRules).
create table if not exists tre_predicate (
    predicateid serial primary key,
    fieldleft varchar(2000),
    fieldright varchar(2000)
);

create table if not exists tre_ruleset_revision (
    rulesetid integer not null,
    revision integer not null,
    username varchar(255),
    createdate timestamp not null default now(),
    description varchar(2000),
    details json,
    primary key (rulesetid, revision)
);

create table if not exists tre_bulkExecution (
    correlationId varchar(255) primary key,
    finished integer not null default 0,
    updatedate timestamp not null default now()
);

create table if not exists tre_bulkExecution_General (
    correlationId varchar(255) not null references tre_bulkExecution(correlationId) on delete cascade,
    titleId numeric(19) not null
);

create table if not exists tre_bulkExecution_ContentProc (
    correlationId varchar(255) not null references tre_bulkExecution(correlationId) on delete cascade,
    titleId numeric(19) not null,
    ruleSetId numeric(10) not null
);

create table if not exists tre_bulkExecution_FailedTitles (
    correlationId varchar(255) not null references tre_bulkExecution(correlationId) on delete cascade,
    titleId numeric(19) not null
);

insert into tre_package (packageid, name, createdate, updatedate, version) values
    (1, 'VALIDATION', now(), now(), 0),
    (2, 'NORMALIZATION', now(), now(), 0),
    (3, 'TARGETING', now(), now(), 0),
    (4, 'PROCESSING', now(), now(), 0),
    (5, 'PRIORITIZATION', now(), now(), 0),
    (6, 'LICENSING', now(), now(), 0),
    (7, 'MSOOVERRIDE', now(), now(), 0)
on conflict do nothing;

insert into tre_event (eventid, name, createdate, updatedate) values
    (0, 'INGESTED', now(), now()),
    (1, 'UICREATED', now(), now()),
    (2, 'UIUPDATED', now(), now()),
    (3, 'NORMALIZED', now(), now()),
    (4, 'SCHEDULE', now(), now()),
    (5, 'TARGETED', now(), now()),
    (6, 'PURGE', now(), now()),
    (7, 'DELETED', now(), now())
on conflict do nothing;
