-- Contract manager (persistence unit ContractManagerRealm) and category manager
-- (CategoryManagerRealm) tables, PostgreSQL.

CREATE SEQUENCE cm_audit_seq;

CREATE SEQUENCE cm_contact_seq;

CREATE TABLE cm_audit (
    audit_id bigint NOT NULL,
    audit_message varchar(2000),
    user_name varchar(100),
    audit_type bigint,
    audit_action bigint,
    createdate timestamp NOT NULL,
    PRIMARY KEY (audit_id)
);

CREATE SEQUENCE cm_custom_lic_field_value_seq;

CREATE TABLE cm_custom_lic_field_value (
    id_value bigint NOT NULL,
    id_licensedetails bigint,
    id_copyrightholder bigint,
    id_contract bigint,
    id_license bigint,
    id_field bigint NOT NULL,
    id_deal bigint,
    value varchar(50),
    PRIMARY KEY (id_value)
);

CREATE TABLE cm_contract (
    id_contract bigserial,
    name varchar(255),
    external_id varchar(255),
    creation_date timestamp,
    effective_date timestamp,
    expiry_date timestamp,
    active boolean,
    deal_expiry_reminder bigint,
    id_contract_type bigint,
    id_copyrightholder bigint,
    PRIMARY KEY (id_contract)
);

CREATE TABLE cm_contract_contacts (
    id_contact bigint NOT NULL,
    name varchar(255),
    email varchar(255),
    mobile varchar(50),
    office varchar(50),
    work varchar(50),
    notify char(1),
    id_contract bigint,
    PRIMARY KEY (id_contact)
);

CREATE TABLE cm_contract_documents (
    id_document bigserial,
    file_name varchar(255),
    file_bytes bytea,
    id_contract bigint,
    PRIMARY KEY (id_document)
);

CREATE TABLE cm_contract_type (
    id_type bigserial,
    type varchar(255),
    PRIMARY KEY (id_type)
);

CREATE TABLE cm_copy_holder_contacts (
    id_contact bigint NOT NULL,
    name varchar(255),
    email varchar(255),
    mobile varchar(50),
    office varchar(50),
    work varchar(50),
    notify char(1),
    id_copyrightholder bigint,
    PRIMARY KEY (id_contact)
);

CREATE TABLE cm_copy_holder_documents (
    id_document bigserial,
    file_name varchar(255),
    file_bytes bytea,
    id_copyrightholder bigint,
    PRIMARY KEY (id_document)
);

CREATE TABLE cm_copyright_holder (
    id_copyrightholder bigserial,
    name varchar(255),
    external_id varchar(255),
    address varchar(1000),
    affiliation varchar(255),
    PRIMARY KEY (id_copyrightholder)
);

CREATE TABLE cm_currency (
    id_currency bigserial,
    name varchar(100),
    symbol varchar(20),
    PRIMARY KEY (id_currency)
);

CREATE TABLE cm_deal (
    id_deal bigserial,
    name varchar(255),
    external_id varchar(255),
    creation_date timestamp,
    effective_date timestamp,
    expiry_date timestamp,
    active boolean,
    license_expiry_reminder bigint,
    id_deal_type bigint,
    id_contract bigint,
    PRIMARY KEY (id_deal)
);

CREATE TABLE cm_deal_contacts (
    id_contact bigint NOT NULL,
    name varchar(255),
    email varchar(255),
    mobile varchar(50),
    office varchar(50),
    work varchar(50),
    notify char(1),
    id_deal bigint,
    PRIMARY KEY (id_contact)
);

CREATE TABLE cm_deal_documents (
    id_document bigserial,
    file_name varchar(255),
    file_bytes bytea,
    id_deal bigint,
    PRIMARY KEY (id_document)
);

CREATE TABLE cm_deal_type (
    id_type bigserial,
    type varchar(255),
    PRIMARY KEY (id_type)
);

CREATE TABLE cm_delivery_method (
    id_delivery_method bigserial,
    delivery_method varchar(255),
    PRIMARY KEY (id_delivery_method)
);

CREATE TABLE cm_device (
    id_device bigserial,
    device_name varchar(255),
    id_platform bigint,
    PRIMARY KEY (id_device)
);

CREATE TABLE cm_distribution_management (
    id_distribution_management bigserial,
    id_licensedetails bigint,
    delivery_cost numeric(19,4),
    delivery_date timestamp,
    due_date timestamp,
    return_date timestamp,
    metadata_format varchar(255),
    id_delivery_method bigint,
    id_media bigint,
    id_ownership bigint,
    PRIMARY KEY (id_distribution_management)
);

CREATE TABLE cm_field (
    id_field bigserial,
    name varchar(255),
    type varchar(50),
    screen_name varchar(50),
    required boolean,
    dropdown boolean,
    default_value varchar(50),
    min_chars integer,
    max_chars integer,
    field_order integer,
    PRIMARY KEY (id_field)
);

CREATE TABLE cm_field_dropdown (
    id_field_dropdown bigserial,
    id_field bigint,
    value varchar(50),
    PRIMARY KEY (id_field_dropdown)
);

CREATE TABLE cm_frequency (
    id_frequency bigserial,
    description varchar(255),
    PRIMARY KEY (id_frequency)
);

CREATE TABLE cm_language (
    id_language bigserial,
    language varchar(255),
    PRIMARY KEY (id_language)
);

CREATE TABLE cm_license (
    id_license bigserial,
    name varchar(255),
    external_id varchar(255),
    content_provider varchar(255),
    notes varchar(2000),
    creation_date timestamp,
    effective_date timestamp,
    expiry_date timestamp,
    active boolean,
    all_assets boolean,
    id_license_type bigint,
    id_deal bigint,
    PRIMARY KEY (id_license)
);

CREATE TABLE cm_license_details (
    id_licensedetails bigserial,
    id_license bigint,
    delivery_location varchar(255),
    delivery_location_id bigint,
    id_platform bigint,
    id_device bigint,
    id_currency bigint,
    ae_ad_removal boolean,
    ae_content_edit boolean,
    ae_content_security boolean,
    ae_fingerprinting boolean,
    ae_quality_check boolean,
    ae_transcoding boolean,
    ae_watermarking boolean,
    pr_actual_license_fee numeric(19,4),
    pr_actual_retail_price numeric(19,4),
    pr_deemed_retail_price numeric(19,4),
    pr_guaranteed_buy_rate numeric(19,4),
    pr_guaranteed_subscribers bigint,
    pr_installment_plan numeric(19,4),
    pr_installment_plan_required boolean,
    pr_lost_buys numeric(19,4),
    pr_minimum_license_fee numeric(19,4),
    pr_overage numeric(19,4),
    pr_overage_required boolean,
    pr_revenue_share numeric(19,4),
    pr_revenue_share_required boolean,
    pr_tiered_pricing_required boolean,
    pr_upfront_payment numeric(19,4),
    pr_upfront_payment_required boolean,
    sm_effective_date timestamp,
    sm_expiry_date timestamp,
    sm_poster_art_required boolean,
    sm_preview_required boolean,
    PRIMARY KEY (id_licensedetails)
);

CREATE TABLE cm_license_documents (
    id_document bigserial,
    file_name varchar(255),
    file_bytes bytea,
    id_license bigint,
    PRIMARY KEY (id_document)
);

CREATE TABLE cm_license_type (
    id_type bigserial,
    type varchar(255),
    PRIMARY KEY (id_type)
);

CREATE TABLE cm_media (
    id_media bigserial,
    media_type varchar(255),
    PRIMARY KEY (id_media)
);

CREATE TABLE cm_meta_format (
    id_meta_format bigserial,
    meta_format varchar(255),
    PRIMARY KEY (id_meta_format)
);

CREATE TABLE cm_ownership (
    id_ownership bigserial,
    ownership varchar(255),
    PRIMARY KEY (id_ownership)
);

CREATE TABLE cm_platform (
    id_platform bigserial,
    description varchar(255),
    PRIMARY KEY (id_platform)
);

CREATE TABLE cm_revenue_pricing (
    id_revenue_pricing bigserial,
    id_licensedetails bigint,
    id_currency bigint,
    type varchar(50),
    from_dt timestamp,
    to_dt timestamp,
    price numeric(19,4),
    penalty numeric(19,4),
    threshold numeric(19,4),
    PRIMARY KEY (id_revenue_pricing)
);

CREATE TABLE cm_sm_assets (
    id_asset varchar(50) NOT NULL,
    id_license bigint NOT NULL,
    PRIMARY KEY (id_asset, id_license)
);

ALTER TABLE cm_custom_lic_field_value ADD FOREIGN KEY (id_licensedetails) REFERENCES cm_license_details (id_licensedetails);

ALTER TABLE cm_custom_lic_field_value ADD FOREIGN KEY (id_copyrightholder) REFERENCES cm_copyright_holder (id_copyrightholder);

ALTER TABLE cm_custom_lic_field_value ADD FOREIGN KEY (id_contract) REFERENCES cm_contract (id_contract);

ALTER TABLE cm_custom_lic_field_value ADD FOREIGN KEY (id_license) REFERENCES cm_license (id_license);

ALTER TABLE cm_custom_lic_field_value ADD FOREIGN KEY (id_field) REFERENCES cm_field (id_field);

ALTER TABLE cm_custom_lic_field_value ADD FOREIGN KEY (id_deal) REFERENCES cm_deal (id_deal);

ALTER TABLE cm_contract ADD FOREIGN KEY (id_contract_type) REFERENCES cm_contract_type (id_type);

ALTER TABLE cm_contract ADD FOREIGN KEY (id_copyrightholder) REFERENCES cm_copyright_holder (id_copyrightholder);

ALTER TABLE cm_contract_contacts ADD FOREIGN KEY (id_contract) REFERENCES cm_contract (id_contract);

ALTER TABLE cm_contract_documents ADD FOREIGN KEY (id_contract) REFERENCES cm_contract (id_contract);

ALTER TABLE cm_copy_holder_contacts ADD FOREIGN KEY (id_copyrightholder) REFERENCES cm_copyright_holder (id_copyrightholder);

ALTER TABLE cm_copy_holder_documents ADD FOREIGN KEY (id_copyrightholder) REFERENCES cm_copyright_holder (id_copyrightholder);

ALTER TABLE cm_deal ADD FOREIGN KEY (id_deal_type) REFERENCES cm_deal_type (id_type);

ALTER TABLE cm_deal ADD FOREIGN KEY (id_contract) REFERENCES cm_contract (id_contract);

ALTER TABLE cm_deal_contacts ADD FOREIGN KEY (id_deal) REFERENCES cm_deal (id_deal);

ALTER TABLE cm_deal_documents ADD FOREIGN KEY (id_deal) REFERENCES cm_deal (id_deal);

ALTER TABLE cm_device ADD FOREIGN KEY (id_platform) REFERENCES cm_platform (id_platform);

ALTER TABLE cm_distribution_management ADD FOREIGN KEY (id_licensedetails) REFERENCES cm_license_details (id_licensedetails);

ALTER TABLE cm_distribution_management ADD FOREIGN KEY (id_delivery_method) REFERENCES cm_delivery_method (id_delivery_method);

ALTER TABLE cm_distribution_management ADD FOREIGN KEY (id_media) REFERENCES cm_media (id_media);

ALTER TABLE cm_distribution_management ADD FOREIGN KEY (id_ownership) REFERENCES cm_ownership (id_ownership);

ALTER TABLE cm_field_dropdown ADD FOREIGN KEY (id_field) REFERENCES cm_field (id_field);

ALTER TABLE cm_license ADD FOREIGN KEY (id_license_type) REFERENCES cm_license_type (id_type);

ALTER TABLE cm_license ADD FOREIGN KEY (id_deal) REFERENCES cm_deal (id_deal);

ALTER TABLE cm_license_details ADD FOREIGN KEY (id_license) REFERENCES cm_license (id_license);

ALTER TABLE cm_license_details ADD FOREIGN KEY (id_platform) REFERENCES cm_platform (id_platform);

ALTER TABLE cm_license_details ADD FOREIGN KEY (id_device) REFERENCES cm_device (id_device);

ALTER TABLE cm_license_details ADD FOREIGN KEY (id_currency) REFERENCES cm_currency (id_currency);

ALTER TABLE cm_license_documents ADD FOREIGN KEY (id_license) REFERENCES cm_license (id_license);

ALTER TABLE cm_revenue_pricing ADD FOREIGN KEY (id_licensedetails) REFERENCES cm_license_details (id_licensedetails);

ALTER TABLE cm_revenue_pricing ADD FOREIGN KEY (id_currency) REFERENCES cm_currency (id_currency);


CREATE TABLE cm_license_details_language (
    id_licensedetails bigint NOT NULL REFERENCES cm_license_details (id_licensedetails),
    id_language bigint NOT NULL REFERENCES cm_language (id_language),
    PRIMARY KEY (id_licensedetails, id_language)
);

ALTER TABLE cm_sm_assets ADD FOREIGN KEY (id_license) REFERENCES cm_license (id_license);

-- Category tree; the root category has id 0.
CREATE TABLE cat_category (
    id bigserial,
    name varchar(1024) NOT NULL,
    parent_id bigint REFERENCES cat_category (id),
    internal_version bigint,
    associated_category_package bigint,
    PRIMARY KEY (id)
);

INSERT INTO cat_category (id, name, parent_id, internal_version) VALUES (0, 'root', NULL, 1);

-- Metadata schema of the categories and the choices of its fields.
CREATE TABLE cat_field_schema (
    id bigint NOT NULL,
    parent_id bigint REFERENCES cat_field_schema (id),
    name varchar(255) NOT NULL,
    data_type varchar(50) NOT NULL,
    min_occ bigint,
    max_occ bigint,
    min_len bigint,
    max_len bigint,
    required_create char(1),
    is_enabled char(1),
    is_unique char(1),
    validation_regex varchar(1000),
    PRIMARY KEY (id)
);

CREATE TABLE cat_field_default (
    id bigint NOT NULL,
    field_id bigint NOT NULL REFERENCES cat_field_schema (id),
    string_value varchar(4000),
    number_value numeric(38,10),
    date_value timestamp,
    image_value varchar(4000),
    is_default char(1),
    PRIMARY KEY (id)
);

CREATE TABLE cat_category_metadata (
    id bigserial,
    category_id bigint NOT NULL REFERENCES cat_category (id),
    field_id bigint NOT NULL REFERENCES cat_field_schema (id),
    occ_num bigint,
    string_value varchar(4000),
    number_value numeric(38,10),
    date_value timestamp,
    image_value varchar(4000),
    PRIMARY KEY (id)
);

-- Each category below the root with its path: the names from below the root down to it joined by '/'.
CREATE VIEW cat_category_view (id, path) AS
WITH RECURSIVE tree (id, path) AS (
    SELECT c.id, CAST(c.name AS text) FROM cat_category c WHERE c.parent_id = 0 AND c.id <> 0
    UNION ALL
    SELECT c.id, t.path || '/' || c.name FROM cat_category c JOIN tree t ON c.parent_id = t.id
)
SELECT id, path FROM tree;
