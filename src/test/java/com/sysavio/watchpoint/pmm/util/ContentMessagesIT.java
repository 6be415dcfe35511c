package com.sysavio.watchpoint.pmm.util;

import static org.junit.Assert.assertTrue;

import com.sysavio.neptune.server.dispatcher.RpcCall;

import org.junit.Test;

/**
 * TU3 texts: the server-side texts of the message group "content" (LocalizedMessageUtil, bundle
 * com.sysavio.watchpoint.pmm.util.i18n.content) name the fields of the console's field tree; here
 * the file asset of each asset (FieldLookupService, key fileAssetDisplayName), which without the
 * bundle would show its key.
 */
public class ContentMessagesIT {

    @Test
    public void theFieldTreeNamesTheFileAssetByItsText() throws Exception {
        RpcCall tree = RpcCall.admin("service/title/mdmFieldProvider",
                "com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider", "getFields",
                new RpcCall.NullOf("java.util.Date"));
        assertTrue(tree.toString(), tree.ok() && tree.body.contains("\"Package.Movie.File.File Name\"")
                && !tree.body.contains("fileAssetDisplayName"));
    }
}
