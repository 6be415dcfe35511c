/*
 * Asks the application server's HTTP management interface for the status attribute of the cms.war
 * deployment and expects the text "OK" in quotes. The credentials come from system properties with
 * built-in defaults. They are supplied through a JVM-wide default Authenticator, which answers the
 * server's authentication challenge when the connection is made.
 */
package com.sysavio.cms;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * ST1: once scripts/start.sh has run, the application server reports the WAR as deployed, with no
 * failure, through its HTTP management interface on this machine.
 */
public class DeploymentIT
{
	@Test
	public void warIsDeployed() throws Exception
	{
		final String user = System.getProperty("cms.mgmt.user", "cmsadmin");
		final String password = System.getProperty("cms.mgmt.password", "cms-Admin-1");
		Authenticator.setDefault(new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(user, password.toCharArray());
			}
		});
		// The management port moves with the same offset as the server, so -Dcms.port.offset=100
		// gives 10090.
		int port = 9990 + Integer.getInteger("cms.port.offset", 0);
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port
			+ "/management/deployment/cms.war?operation=attribute&name=status").openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream())
		{
			// The attribute value comes back as a JSON string, so the expected text keeps its
			// quotes.
			assertEquals("\"OK\"", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
		}
	}
}
