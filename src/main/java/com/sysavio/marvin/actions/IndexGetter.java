/*
 * Reads the index once, lazily, inside the synchronized getInstance, and keeps it as an
 * unmodifiable list. If reading fails, IllegalStateException propagates and instance stays null,
 * so the next call tries again.
 */
package com.sysavio.marvin.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The names of the action classes in this package, read once from the resource
 * com/sysavio/marvin/actions/actions.index (one simple class name a line, # starts a comment).
 */
public class IndexGetter {

	static final String INDEX_RESOURCE = "com/sysavio/marvin/actions/actions.index";

	private static IndexGetter instance;

	private final List<String> classList;

	private IndexGetter(List<String> classList) {
		// Wraps the list so that callers of getClassList cannot change it.
		this.classList = Collections.unmodifiableList(classList);
	}

	public static synchronized IndexGetter getInstance() {
		if (instance == null) {
			instance = new IndexGetter(read());
		}
		return instance;
	}

	public List<String> getClassList() {
		return classList;
	}

	private static List<String> read() {
		List<String> names = new ArrayList<String>();
		// The path is taken from the class path root, with no leading slash, as
		// ClassLoader.getResourceAsStream expects.
		InputStream in = IndexGetter.class.getClassLoader().getResourceAsStream(INDEX_RESOURCE);
		if (in == null) {
			throw new IllegalStateException("Missing action index " + INDEX_RESOURCE);
		}
		// Reads as UTF-8; try-with-resources closes the reader and the stream on both success and
		// failure.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed before the test, so blank lines and indented "#" lines are
				// skipped, and "  Foo  " is stored as "Foo". Duplicates are kept.
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					names.add(line);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read action index " + INDEX_RESOURCE, e);
		}
		return names;
	}
}
