package com.sysavio.cms.services.client;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a command-line tool's main in a JVM of its own (the tools call System.exit), with the test's
 * class path, against the started program (serverURL = http://127.0.0.1:8080+offset/cms/content,
 * to which the tools add /services).
 */
final class Cli {

    static final String SERVER_URL = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
            + "/cms/content";

    final int exitCode;
    final String output;

    private Cli(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    static Cli run(Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java")
                .getPath(), "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Cli(process.waitFor(), output);
    }

    @Override
    public String toString() {
        return exitCode + " " + output;
    }
}
