package com.sysavio.cms.portal.ui.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * The title UI's RPC services through the console's dispatcher. TU4: the regex check that the
 * criteria editor runs, on an invalid pattern, a match and a miss.
 */
public class TitleUiRpcIT {

    private static final String REGEX_PATH = "service/rules/uiRegexValidator";
    private static final String REGEX = "com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidator";

    @Test
    public void regexIsValidatedAndTriedOnASample() throws Exception {
        assertEquals("//OK[0,1,[\"java.lang.Boolean/476441737\"],0,7]",
                RpcCall.admin(REGEX_PATH, REGEX, "validateRegex", "a[b").body);
        assertEquals("//OK[1,1,[\"java.lang.Boolean/476441737\"],0,7]",
                RpcCall.admin(REGEX_PATH, REGEX, "tryRegex", "a.c", "abc").body);
        assertEquals("//OK[0,1,[\"java.lang.Boolean/476441737\"],0,7]",
                RpcCall.admin(REGEX_PATH, REGEX, "tryRegex", "a.c", "abd").body);
    }
}
