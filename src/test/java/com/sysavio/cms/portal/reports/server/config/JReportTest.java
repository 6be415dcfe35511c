/*
 * Builds a small report folder tree in a temporary folder, starts FolderReportServer on it as a
 * separate JVM listening on 1129, then runs JReport.main in a second JVM and checks the catalog it
 * prints. The java helper starts both processes with this test's own classpath and merges stderr
 * into stdout, so one stream holds all output. The dump runs only after the server's first line
 * says it is serving, and the server is destroyed in finally so the port is freed even when an
 * assertion fails.
 */
package com.sysavio.cms.portal.reports.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jet.server.api.rmi.FolderReportServer;

/**
 * RP3: the catalog dump (JReport.main) lists the categories and reports that the report server
 * stand-in serves from a folder tree. JReport reaches the server at its fixed localhost:1129.
 */
public class JReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The command is five fixed entries followed by args, and the child runs with dir as its
	 * working directory.
	 */
	private static Process java(Class<?> main, File dir, String... args) throws Exception {
		// Only the program's own BasicConfigurator set-up, which logs everything, DEBUG included.
		String[] cmd = new String[5 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-Dlog4j.defaultInitOverride=true";
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		cmd[4] = main.getName();
		System.arraycopy(args, 0, cmd, 5, args.length);
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
	}

	/**
	 * Binding a loopback socket and closing it at once is the probe; any exception, such as the
	 * port already being bound, counts as taken.
	 */
	private static boolean portFree(int port) {
		try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void dumpListsCatalogFoldersAndTheirReports() throws Exception {
		// JReport always dials 1129, so a busy port skips the test instead of failing it.
		assumeTrue("the report server port 1129 is taken", portFree(1129));
		File root = tmp.newFolder("workspace");
		File ops = new File(root, "Ops");
		File daily = new File(ops, "Daily");
		File empty = new File(root, "Empty");
		// mkdirs on daily also creates Ops, its parent.
		assertTrue(daily.mkdirs() && empty.mkdirs());
		new File(ops, "Ops.cat").createNewFile();
		new File(ops, "WorkOrders.cls").createNewFile();
		// The upper-case extension is expected to be listed as a report too.
		new File(ops, "Sales.CLS").createNewFile();
		new File(daily, "Daily.cat").createNewFile();
		new File(daily, "Ingest.cls").createNewFile();
		// Empty holds a report but no .cat file, and the asserts below expect neither Empty nor
		// Lost in the dump, which gives "Found 2 categories".
		new File(empty, "Lost.cls").createNewFile();

		Process server = java(FolderReportServer.class, tmp.getRoot(), root.getPath(), "1129");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
			// readLine blocks until the server prints, so the dump cannot start before the server
			// is up; null means the server exited without output.
			String first = in.readLine();
			assertTrue(String.valueOf(first), first != null && first.contains("serving"));

			Process dump = java(JReport.class, tmp.getRoot());
			// Reading to end of stream before waitFor drains the pipe so the child cannot stall on
			// a full buffer.
			String out = new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(out, dump.waitFor(60, TimeUnit.SECONDS));
			assertEquals(out, 0, dump.exitValue());

			assertTrue(out, out.contains("Found 2 categories"));
			assertTrue(out, out.contains("Name: Ops, Number of reports: 2"));
			assertTrue(out, out.contains("Title: Sales, Name: /Ops/Sales.CLS, Catalog: /Ops/Ops.cat"));
			assertTrue(out, out.contains("Title: WorkOrders, Name: /Ops/WorkOrders.cls, Catalog: /Ops/Ops.cat"));
			assertTrue(out, out.contains("Name: Daily, Number of reports: 1"));
			assertTrue(out, out.contains("Title: Ingest, Name: /Ops/Daily/Ingest.cls, Catalog: /Ops/Daily/Daily.cat"));
			// The nested Daily category must be printed after its parent Ops.
			assertTrue(out, out.indexOf("Name: Ops,") < out.indexOf("Name: Daily,"));
			assertFalse(out, out.contains("Lost"));
		} finally {
			server.destroy();
			server.waitFor(10, TimeUnit.SECONDS);
		}
	}
}
