/*
 * Serves rule permission-denied messages by looking up fixed keys in one shared
 * LocalizedMessageUtil created with the name "rule".
 */
package com.sysavio.cms.rules.ui.server.util;

import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

public class LocalizedUtil {

    public static final LocalizedMessageUtil util;

    static {
        // Created once at class load, so every accessor reads from this same instance.
        util = new LocalizedMessageUtil("rule");
    }

    private LocalizedUtil() {
    }

    public static String noRuleViewPermissionMessage() {
        return util.getMessageValue("no.rule.view.permission");
    }

    public static String noRuleManagePermissionMessage() {
        return util.getMessageValue("no.rule.manage.permission");
    }
}
