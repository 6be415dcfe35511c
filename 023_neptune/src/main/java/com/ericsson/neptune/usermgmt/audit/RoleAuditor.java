package com.ericsson.neptune.usermgmt.audit;

public class RoleAuditor {
}
