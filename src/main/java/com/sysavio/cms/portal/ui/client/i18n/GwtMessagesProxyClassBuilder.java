/*
 * A command-line tool that turns each GWT i18n interface named in the arguments into a delegating
 * class, prints it and writes it next to the source as I18n<Name>.java. Each line is classified by
 * regular expression and then rewritten: the interface line becomes a class header with the
 * messages and messageUtil fields, each String method gets a body, and other lines pass through
 * with GWT i18n imports removed. The static isConstantsWithLookup flag is set while the lines are
 * read and checked after the last line, when a getString method and an import are added.
 */
package com.sysavio.cms.portal.ui.client.i18n;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

/**
 * Build proxy class for GWT <code>Messages</code>, <code>Constants</code> and <code>ConstantsWithLookup</code>, which
 * uses dynamic resource bundle to get value for originally static stored resources.
 * 
 * The generated class delegates to the original interface created via GWT and contains a
 * <code>##resourceGroup##</code> placeholder for the resource group.
 * 
 */
public class GwtMessagesProxyClassBuilder {

    /**
     * A pattern for interface declaration.
     */
    private static final String INTERFACE_DECLARATION_PATTERN = "interface\\s+(.*)\\s+extends\\s+(\\S+)";

    /**
     * A pattern for method declaration.
     */
    private static final String METHOD_DECLARATION_PATTERN = "String\\s+(.*)\\s*\\((.*)\\)";

    /**
     * Needed only by the generated getString method, which catches this exception.
     */
    private static final String IMPORT_MISSING_RES_EXCEPTION = "import java.util.MissingResourceException;" + "\n";

    private static final String TOOL_NAME = GwtMessagesProxyClassBuilder.class.getSimpleName();

    private static final String[] IGNORED_LINES = new String[] {"import com.google.gwt.i18n.client.Messages",
            "import com.google.gwt.i18n.client.ConstantsWithLookup", "import com.google.gwt.i18n.client.Constants"};

    /**
     * Shared between processInterfaceDeclaration and processFile, and reassigned only when an
     * interface line is seen, so a file without one keeps the previous file's value.
     */
    private static boolean isConstantsWithLookup;

    private GwtMessagesProxyClassBuilder() {

    }

    /**
     * Main method.
     * 
     * @param args Arguments specified the source files to be proxied.
     * @throws IOException Throw when I/O problem occur.
     */
    public static void main(String[] args) throws IOException {
        for (String srcFile : args) {
            processFile(srcFile);
        }
    }


    private static void processFile(final String filePath) throws IOException {
        final File file = new File(filePath);
        // A missing path is reported on stderr and skipped, so the other arguments are still
        // processed.
        if (!file.exists()) {
            System.err.println("file not found:" + filePath);
            return;
        }
        final StringBuilder sb = new StringBuilder(500);

        LineIterator it = FileUtils.lineIterator(file);
        try {
            while (it.hasNext()) {
                String line = it.nextLine();
                processLine(sb, line);
            }
        } finally {
            it.close();
        }

        if (isConstantsWithLookup) {
            // The last closing brace is the interface's own, which now closes the generated class,
            // so getString goes just before it.
            int bracketIndex = sb.lastIndexOf("}");
            sb.insert(bracketIndex, generateGetStringMethod());
            // Placed before the first "import" text in the buffer so it sits with the other
            // imports.
            int firstImportIndex = sb.indexOf("import");
            sb.insert(firstImportIndex, IMPORT_MISSING_RES_EXCEPTION);
        }

        System.out.println(sb.toString());
        Path p = Paths.get(filePath);
        String fileName = file.getName();
        // For example, "AppMessages.java" becomes "AppMessages", and the proxy file is
        // "I18nAppMessages.java" in the same directory.
        fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        String proxyFileName = String.format("I18n%s.java", fileName);
        Path proxyFilePath = p.resolveSibling(proxyFileName);

        // getBytes uses the platform default charset.
        Files.write(proxyFilePath, sb.toString().getBytes());
    }

    private static void processLine(StringBuilder sb, String line) {
        switch (parseLineType(line)) {
            case INTERFACE:
                sb.append(processInterfaceDeclaration(line));
                break;
            case METHOD:
                sb.append(processMethodDeclaration(line));
                break;
            default:
                sb.append(processCommonLine(line));
        }
        // Every input line adds a line separator, so a dropped import still leaves an empty line.
        sb.append(System.lineSeparator());

    }

    private static boolean isInterfaceDeclaration(String line) {
        Pattern pattern = Pattern.compile(INTERFACE_DECLARATION_PATTERN);
        return pattern.matcher(line).find();
    }

    private static boolean isMethodDeclaration(String line) {
        Pattern pattern = Pattern.compile(METHOD_DECLARATION_PATTERN);
        return pattern.matcher(line).find();
    }

    /**
     * The generated method falls back to the key itself when the GWT lookup throws
     * MissingResourceException, then lets messageUtil override that default.
     */
    private static String generateGetStringMethod() {
        StringBuilder sb = new StringBuilder(200);
        sb.append("\tpublic String getString(String key) {\n");
        sb.append("\t\tString defVal = key;\n");
        sb.append("\t\ttry {\n");
        sb.append("\t\t\tdefVal=messages.getString(key);\n");
        sb.append("\t\t}catch(MissingResourceException e) { //NOSONAR \n");
        sb.append("\t\t\t//ignored\n");
        sb.append("\t\t}\n\n");
        sb.append("\t\treturn messageUtil.getMessage(key, defVal);\n");
        sb.append("\t}\n");
        return sb.toString();
    }

    /**
     * For "String greeting(String name, int count);" the greedy groups give name "greeting" and
     * "String name, int count", producing a body that calls messages.greeting(name,count) and
     * returns messageUtil.getMessage("greeting",defVal,name,count).
     */
    private static String processMethodDeclaration(String line) {
        line = line.trim();
        Pattern pattern = Pattern.compile(METHOD_DECLARATION_PATTERN);
        Matcher matcher = pattern.matcher(line);
        // find() is not checked because parseLineType has already matched this pattern on the
        // line.
        matcher.find();
        final String methodName = matcher.group(1);
        final String args = matcher.group(2);

        final StringBuilder sb = new StringBuilder(150);
        sb.append(String.format("\tpublic %s {%n", matcher.group(0)));
        List<String> argList = getParameterList(args);
        String variableArgs = String.join(",", argList);
        sb.append(String.format("\t\tString defVal= messages.%s(%s);%n", methodName, variableArgs));
        // prefix with a comma when there are arguments
        if (!"".equals(variableArgs)) {
            variableArgs = "," + variableArgs;
        }
        sb.append(String.format("\t\treturn messageUtil.getMessage(\"%s\",defVal%s);%n", methodName, variableArgs));

        sb.append("\t}\n");
        return sb.toString();
    }

    private static String processCommonLine(String line) {
        for (String ignoredLine : IGNORED_LINES) {
            if (line.contains(ignoredLine)) {
                return "";
            }
        }
        return processJavaDocAuthorLine(line);
    }

    private static String processJavaDocAuthorLine(String line) {
        if (line.contains("@author")) {
            line = line.replaceFirst("@author.+", "@author " + TOOL_NAME);
        }
        return line;
    }

    private static List<String> getParameterList(String args) {
        args = args.trim();
        List<String> argNames = new ArrayList<>();
        if ("".equals(args)) {
            return argNames;
        }
        String[] parts = args.split(",");

        for (String part : parts) {
            // Each parameter's name is taken as its last space-separated word, so "int count"
            // gives "count".
            String[] words = part.split(" ");
            argNames.add(words[words.length - 1]);
        }
        return argNames;
    }

    /**
     * For "public interface AppMessages extends Messages {" group 1 is "AppMessages", so the
     * output declares class I18nAppMessages that creates AppMessages through GWT.create. The
     * interface's opening brace is dropped with the line, and the header supplies its own.
     */
    private static String processInterfaceDeclaration(String line) {
        Pattern pattern = Pattern.compile(INTERFACE_DECLARATION_PATTERN);
        Matcher matcher = pattern.matcher(line);
        matcher.find();
        final String interfaceName = matcher.group(1);

        isConstantsWithLookup = line.contains("ConstantsWithLookup");

        StringBuilder sb = new StringBuilder(300);

        final String className = "I18n" + interfaceName;

        sb.append("import com.google.gwt.core.client.GWT;" + "\n");
        sb.append("import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;" + "\n\n");

        sb.append(String.format("public class %s { //NOSONAR %n", className));
        sb.append(String.format("\tprivate %s messages=GWT.create(%s.class);%n", interfaceName, interfaceName));
        // The resource group is left as a literal placeholder for later replacement.
        sb.append("\tprivate UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil(##resourceGroup##);" + "\n\n");

        return sb.toString();
    }

    private static LineType parseLineType(String line) {
        // The interface check comes first, so a line matching both patterns is treated as the
        // declaration.
        if (isInterfaceDeclaration(line)) {
            return LineType.INTERFACE;
        } else if (isMethodDeclaration(line)) {
            return LineType.METHOD;
        }
        return LineType.OTHER;

    }
}
