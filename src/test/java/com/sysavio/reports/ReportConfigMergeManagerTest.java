/*
 * Runs the report-config merge tool end to end as a separate program and checks the customer
 * config it rewrites. merge lays out a config.properties, a customer config and a common config
 * holding one Trending Reports category under a fresh resources folder. It then starts the tool's
 * main in a child JVM whose working directory is that folder's parent, and returns the customer
 * file as the tool left it. The tests count titles in that text to check that each common trending
 * report is present once and that other categories keep their place.
 */
package com.sysavio.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RP4: runs the merge tool's main, as a program, from a working directory holding resources/.
 */
public class ReportConfigMergeManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each title also names its .cls path, so a title that a merge copied twice would be counted
	 * twice.
	 */
	private static String report(String title) {
		return "<report><title>" + title + "</title><catalogName>/T/T.cat</catalogName><reportName>/T/" + title
				+ ".cls</reportName><reportVersion>1</reportVersion></report>";
	}

	@Test
	public void mergesCommonTrendingReportsWithoutDuplicates() throws Exception {
		String merged = merge("<reportCategory name=\"Operations\">" + report("Ops") + "</reportCategory>"
				+ "<reportCategory name=\"trending reports\">" + report("A") + "</reportCategory>", report("A") + report("B"));
		// Cuts from the customer's lower-case "trending reports" category onward; the common file
		// spells it "Trending Reports", so the merge must treat the two as one category.
		String trending = merged.substring(merged.indexOf("trending reports"));
		assertEquals(merged, 1, count(trending, "<title>A</title>"));
		assertEquals(merged, 1, count(trending, "<title>B</title>"));
		assertEquals(merged, 1, count(merged, "<title>Ops</title>"));
		// Ops appearing before the trending category shows that the merge did not reorder the
		// existing categories.
		assertTrue(merged, merged.indexOf("<title>Ops</title>") < merged.indexOf("trending reports"));
	}

	@Test
	public void mergesIntoATrendingCategoryWithoutReports() throws Exception {
		// A self-closing category with no reports still has to receive the common report.
		String merged = merge("<reportCategory name=\"Trending Reports\"/>", report("B"));
		assertEquals(merged, 1, count(merged, "<title>B</title>"));
	}

	/** Runs the tool on a customer config of these categories and common trending reports. */
	private String merge(String customerCategories, String commonTrendingReports) throws Exception {
		File resources = tmp.newFolder("resources");
		Files.write(new File(resources, "config.properties").toPath(),
				"report_config_file=resources/customer.xml\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(resources, "customer.xml").toPath(), ("<reports baseURL=\"/b\">" + customerCategories
				+ "</reports>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(resources, "reports_common_config.xml").toPath(), ("<reports baseURL=\"/b\">"
				+ "<reportCategory name=\"Trending Reports\">" + commonTrendingReports + "</reportCategory></reports>")
				.getBytes(StandardCharsets.UTF_8));

		// Uses the same java binary and classpath as the test JVM; the working directory makes the
		// relative resources/ paths resolve inside tmp.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ReportConfigMergeManager.class.getName())
				.directory(tmp.getRoot()).redirectErrorStream(true).start();
		// Reading all output before waitFor stops the child from blocking on a full pipe; stderr
		// is merged in, and the text becomes the message if the exit code is not 0.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return new String(Files.readAllBytes(new File(resources, "customer.xml").toPath()), StandardCharsets.UTF_8);
	}

	private static int count(String s, String part) {
		int n = 0;
		// Searching again from i + 1 counts overlapping matches, so count("aaa", "aa") is 2; no
		// match gives 0.
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
