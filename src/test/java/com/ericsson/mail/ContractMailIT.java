package com.ericsson.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ericsson.contractManagerRest.ContractManagerRestIT;

/**
 * CM8: a copyright holder created through the contract REST bulk ingest (CopyrightHolderManager)
 * is mailed by MailUtil over SMTP to its contacts that ask to be notified, and to no other. The
 * SMTP server is GreenMail standalone on 127.0.0.1:2525 (setting group com.ericsson.cms.email);
 * its mailboxes are read through its API (port: system property cms.greenmail.api.port, 2580).
 */
public class ContractMailIT {

    static final String API = "http://127.0.0.1:" + Integer.getInteger("cms.greenmail.api.port", 2580) + "/api/user/";

    @Test
    public void theNotifiedContactIsMailedAndTheOtherIsNot() throws Exception {
        String name = "MAIL-" + System.nanoTime();
        String notified = name + "-yes@cms.local";
        String silent = name + "-no@cms.local";
        String[] bulk = ContractManagerRestIT.call("POST", "/bulk", "application/xml", "<resources>"
                + contact("c1", notified, true) + contact("c2", silent, false)
                + "<copyrightHolder id=\"h1\"><name>" + name + "</name><address>a</address><affiliation>b</affiliation>"
                + "<contactId>c1</contactId><contactId>c2</contactId></copyrightHolder></resources>");
        assertEquals(bulk[1], "200", bulk[0]);

        String inbox = "";
        for (int i = 0; i < 20 && !inbox.contains("Copyright Holder created"); i++) {
            Thread.sleep(500);
            inbox = inbox(notified);
        }
        assertTrue(inbox, inbox.contains("\"subject\":\"Copyright Holder created\""));
        assertTrue(inbox, inbox.contains("Copyright Holder " + name + " was created"));
        assertEquals("[]", inbox(silent));
    }

    private static String contact(String id, String email, boolean notify) {
        return "<contact id=\"" + id + "\"><targetClass>copyrightHolder</targetClass><name>N</name><email>" + email
                + "</email><notify>" + notify + "</notify></contact>";
    }

    private static String inbox(String email) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + email + "/messages/INBOX").openConnection();
        if (connection.getResponseCode() != 200) {
            return "[]";
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
